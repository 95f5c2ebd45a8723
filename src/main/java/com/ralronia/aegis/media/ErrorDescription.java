package com.ralronia.aegis.media;

/**
 * What went wrong with loading or playing a video: the player's error code, its message and the
 * HTTP status of the failed request (-1 when no request failed).
 */
public class ErrorDescription {

    public final int errorCode;
    public final String errorMsg;
    public final int httpStatusCode;

    public ErrorDescription(int errorCode, String errorMsg, int httpStatusCode) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.httpStatusCode = httpStatusCode;
    }

    @Override
    public String toString() {
        return "Error " + errorCode + ": " + errorMsg + (httpStatusCode == -1 ? "" : " (HTTP " + httpStatusCode + ")");
    }
}

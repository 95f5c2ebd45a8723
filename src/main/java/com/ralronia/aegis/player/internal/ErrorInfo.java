package com.ralronia.aegis.player.internal;

/**
 * What failed behind a player error: its kind, the HTTP status (-1 when no request failed), the
 * address that failed and the server's reply or the stack trace.
 */
public class ErrorInfo {

    public final String name;
    public final int statusCode;
    public final String url;
    public final String response;

    public ErrorInfo(String name, int statusCode, String url, String response) {
        this.name = name;
        this.statusCode = statusCode;
        this.url = url;
        this.response = response;
    }

    @Override
    public String toString() {
        return name + " " + statusCode + " " + url + "\n" + response;
    }
}

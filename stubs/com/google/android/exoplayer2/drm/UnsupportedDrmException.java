package com.google.android.exoplayer2.drm;

/**
 * Stand-in for ExoPlayer 2.x's UnsupportedDrmException (see FrameworkMediaDrm).
 */
public final class UnsupportedDrmException extends Exception {

    public static final int REASON_UNSUPPORTED_SCHEME = 1;
    public static final int REASON_INSTANTIATION_ERROR = 2;

    public final int reason;

    public UnsupportedDrmException(int reason, Exception cause) {
        super(cause);
        this.reason = reason;
    }
}

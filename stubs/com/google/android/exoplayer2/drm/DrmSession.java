package com.google.android.exoplayer2.drm;

/**
 * Stand-in for ExoPlayer 2.x's DrmSession; only its error type is used here.
 */
public interface DrmSession {

    class DrmSessionException extends Exception {
        public DrmSessionException(Throwable cause) {
            super(cause);
        }
    }
}

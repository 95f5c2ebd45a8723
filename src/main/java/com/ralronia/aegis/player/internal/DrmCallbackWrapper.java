package com.ralronia.aegis.player.internal;

import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.MediaDrmCallback;

/**
 * The licence server's callback as the DRM session uses it; a failed request comes back as a
 * DrmCallbackException saying which request failed.
 */
final class DrmCallbackWrapper implements MediaDrmCallback {

    private final HttpMediaDrmCallback callback;

    DrmCallbackWrapper(HttpMediaDrmCallback callback) {
        this.callback = callback;
    }

    /** A licence server request that failed: requestType 2 for a key request; the cause is why. */
    static final class DrmCallbackException extends Exception {
        final int requestType;

        DrmCallbackException(int requestType, Throwable cause) {
            super(cause);
            this.requestType = requestType;
        }
    }
}

package com.google.android.exoplayer2.drm;

/**
 * Stand-in for ExoPlayer 2.x's MediaDrmCallback (how a DRM session reaches the licence server).
 * The stand-in player decrypts nothing, so no request is made through it.
 */
public interface MediaDrmCallback {
}

package com.google.android.exoplayer2.drm;

/**
 * Stand-in for ExoPlayer 2.x's KeysExpiredException: the DRM keys of a session have expired.
 */
public final class KeysExpiredException extends Exception {
}

package com.google.android.exoplayer2.drm;

/**
 * Stand-in for ExoPlayer 2.x's FrameworkMediaCrypto (a type parameter only).
 */
public final class FrameworkMediaCrypto {

    private FrameworkMediaCrypto() {
    }
}

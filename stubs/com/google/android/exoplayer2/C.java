package com.google.android.exoplayer2;

import java.util.UUID;

/**
 * Stand-in for ExoPlayer 2.x's constants (the old 2.x API; see SimpleExoPlayer).
 */
public final class C {

    /** The Widevine DRM scheme. */
    public static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

    /** A duration that is not known (the stand-in's manifest named none). */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private C() {
    }
}

package com.google.android.exoplayer2.util;

import android.os.Build;

/**
 * Stand-in for ExoPlayer 2.x's Util (only the SDK level is used).
 */
public final class Util {

    public static final int SDK_INT = Build.VERSION.SDK_INT;

    private Util() {
    }
}

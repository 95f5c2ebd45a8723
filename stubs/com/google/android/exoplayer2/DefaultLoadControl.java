package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2.x's DefaultLoadControl. The stand-in player reads only the manifest,
 * so there is no buffering to control.
 */
public class DefaultLoadControl {

    public DefaultLoadControl() {
    }
}

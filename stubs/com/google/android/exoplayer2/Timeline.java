package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2.x's Timeline: the one period of a prepared source, passed to
 * ExoPlayer.EventListener.onTimelineChanged. The app reads nothing from it.
 */
public final class Timeline {

    Timeline() {
    }
}

package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer 2.x's TrackSelectionArray: one selection (or null) per renderer.
 */
public final class TrackSelectionArray {

    public final int length;
    private final TrackSelection[] selections;

    public TrackSelectionArray(TrackSelection... selections) {
        this.selections = selections;
        this.length = selections.length;
    }

    public TrackSelection get(int index) {
        return selections[index];
    }
}

package com.google.android.exoplayer2.source;

/**
 * Stand-in for ExoPlayer 2.x's TrackGroupArray.
 */
public final class TrackGroupArray {

    public final int length;
    private final TrackGroup[] groups;

    public TrackGroupArray(TrackGroup... groups) {
        this.groups = groups;
        this.length = groups.length;
    }

    public TrackGroup get(int index) {
        return groups[index];
    }

    /** The index of the given group (the same object), or -1. */
    public int indexOf(TrackGroup group) {
        for (int i = 0; i < length; i++) {
            if (groups[i] == group) {
                return i;
            }
        }
        return -1;
    }
}

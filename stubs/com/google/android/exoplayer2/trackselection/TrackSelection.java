package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;

/**
 * Stand-in for ExoPlayer 2.x's TrackSelection: the track of a group a renderer plays.
 */
public interface TrackSelection {

    interface Factory {
        TrackSelection createTrackSelection(TrackGroup group, int track);
    }

    TrackGroup getTrackGroup();

    int getSelectedIndexInTrackGroup();

    Format getSelectedFormat();
}

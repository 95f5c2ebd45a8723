package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;

/**
 * Stand-in for ExoPlayer 2.x's FixedTrackSelection: always the one given track.
 */
public final class FixedTrackSelection implements TrackSelection {

    private final TrackGroup group;
    private final int track;

    public FixedTrackSelection(TrackGroup group, int track) {
        this.group = group;
        this.track = track;
    }

    public static final class Factory implements TrackSelection.Factory {
        public Factory() {
        }

        @Override
        public TrackSelection createTrackSelection(TrackGroup group, int track) {
            return new FixedTrackSelection(group, track);
        }
    }

    @Override
    public TrackGroup getTrackGroup() {
        return group;
    }

    @Override
    public int getSelectedIndexInTrackGroup() {
        return track;
    }

    @Override
    public Format getSelectedFormat() {
        return group.getFormat(track);
    }
}

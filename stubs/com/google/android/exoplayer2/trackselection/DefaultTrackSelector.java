package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer 2.x's DefaultTrackSelector (see MappingTrackSelector).
 */
public class DefaultTrackSelector extends MappingTrackSelector {

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
        super(adaptiveTrackSelectionFactory);
    }
}

package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.TrackGroupArray;

/**
 * Stand-in for ExoPlayer 2.x's MappingTrackSelector. The stand-in player hands it the track
 * groups of each renderer (selectTracks); each renderer plays track 0 of its first group unless
 * an override names another. An override re-selects and tells the player, which reports
 * onTracksChanged.
 */
public abstract class MappingTrackSelector {

    private final TrackSelection.Factory trackSelectionFactory;
    private MappedTrackInfo mappedTrackInfo;
    private SelectionOverride[] overrides;
    private TrackSelectionArray selections;
    private Runnable invalidationListener;

    protected MappingTrackSelector(TrackSelection.Factory trackSelectionFactory) {
        this.trackSelectionFactory = trackSelectionFactory;
    }

    /** Picks track trackIndex of group groupIndex; the factory makes the selection. */
    public static final class SelectionOverride {
        final TrackSelection.Factory factory;
        final int trackIndex;
        final int groupIndex;

        public SelectionOverride(TrackSelection.Factory factory, int trackIndex, int groupIndex) {
            this.factory = factory;
            this.trackIndex = trackIndex;
            this.groupIndex = groupIndex;
        }
    }

    /** The track groups of each renderer; every track of them is handled. */
    public static final class MappedTrackInfo {
        public final int length;
        private final TrackGroupArray[] rendererTrackGroups;

        MappedTrackInfo(TrackGroupArray[] rendererTrackGroups) {
            this.rendererTrackGroups = rendererTrackGroups;
            this.length = rendererTrackGroups.length;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return rendererTrackGroups[rendererIndex];
        }

        public int getTrackFormatSupport(int rendererIndex, int groupIndex, int trackIndex) {
            return RendererCapabilities.FORMAT_HANDLED;
        }
    }

    /** Null until the player has read its source's tracks. */
    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return mappedTrackInfo;
    }

    public final void setSelectionOverride(int rendererIndex, TrackGroupArray groups,
            SelectionOverride override) {
        if (mappedTrackInfo == null || mappedTrackInfo.getTrackGroups(rendererIndex) != groups) {
            return;
        }
        overrides[rendererIndex] = override;
        select();
        if (invalidationListener != null) {
            invalidationListener.run();
        }
    }

    /**
     * Stand-in plumbing (not the library's API): the player's renderers' track groups in, the
     * selections out; invalidationListener runs after an override changes them.
     */
    public final TrackSelectionArray selectTracks(TrackGroupArray[] rendererTrackGroups,
            Runnable invalidationListener) {
        this.mappedTrackInfo = new MappedTrackInfo(rendererTrackGroups);
        this.overrides = new SelectionOverride[rendererTrackGroups.length];
        this.invalidationListener = invalidationListener;
        select();
        return selections;
    }

    /** Stand-in plumbing: the current selections, or null before selectTracks. */
    public final TrackSelectionArray getSelections() {
        return selections;
    }

    private void select() {
        TrackSelection[] result = new TrackSelection[mappedTrackInfo.length];
        for (int r = 0; r < result.length; r++) {
            TrackGroupArray groups = mappedTrackInfo.getTrackGroups(r);
            SelectionOverride override = overrides[r];
            if (override != null && override.groupIndex < groups.length
                    && override.trackIndex < groups.get(override.groupIndex).length) {
                result[r] = override.factory.createTrackSelection(groups.get(override.groupIndex),
                        override.trackIndex);
            } else if (groups.length > 0) {
                result[r] = trackSelectionFactory.createTrackSelection(groups.get(0), 0);
            }
        }
        selections = new TrackSelectionArray(result);
    }
}

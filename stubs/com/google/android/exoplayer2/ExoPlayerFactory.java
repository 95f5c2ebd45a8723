package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

/**
 * Stand-in for ExoPlayer 2.x's ExoPlayerFactory: builds the stand-in SimpleExoPlayer. Call it on
 * a thread with a Looper; the player's events come back on that thread.
 */
public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(RenderersFactory renderersFactory,
            MappingTrackSelector trackSelector) {
        return new SimpleExoPlayer(trackSelector);
    }

    public static SimpleExoPlayer newSimpleInstance(Context context,
            MappingTrackSelector trackSelector, DefaultLoadControl loadControl) {
        return new SimpleExoPlayer(trackSelector);
    }
}

package com.google.android.exoplayer2.upstream;

import android.content.Context;

/**
 * Stand-in for ExoPlayer 2.x's DefaultDataSourceFactory: the segment data source of a DASH
 * source. The stand-in player loads no segments.
 */
public final class DefaultDataSourceFactory {

    public DefaultDataSourceFactory(Context context, DefaultBandwidthMeter listener,
            DefaultHttpDataSourceFactory baseDataSourceFactory) {
    }
}

package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2.x's DefaultBandwidthMeter. The stand-in player loads only manifests,
 * so there is no bandwidth to estimate.
 */
public final class DefaultBandwidthMeter {

    public DefaultBandwidthMeter() {
    }
}

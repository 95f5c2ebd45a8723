package com.google.android.exoplayer2.source;

/**
 * Stand-in for ExoPlayer 2.x's MediaSource. The stand-in sources are ManifestMediaSources, which
 * the stand-in player prepares.
 */
public interface MediaSource {
}

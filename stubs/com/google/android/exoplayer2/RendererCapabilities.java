package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2.x's RendererCapabilities: the format support value that
 * MappedTrackInfo reports for a track its renderer fully handles.
 */
public interface RendererCapabilities {

    int FORMAT_HANDLED = 4;
}

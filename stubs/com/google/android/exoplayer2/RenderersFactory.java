package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2.x's RenderersFactory. The stand-in player decodes nothing, so a
 * factory only travels to ExoPlayerFactory.
 */
public interface RenderersFactory {
}

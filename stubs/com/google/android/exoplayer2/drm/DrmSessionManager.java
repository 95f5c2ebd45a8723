package com.google.android.exoplayer2.drm;

/**
 * Stand-in for ExoPlayer 2.x's DrmSessionManager. The stand-in player decodes nothing, so a
 * manager only travels to DefaultRenderersFactory.
 */
public interface DrmSessionManager<T> {
}

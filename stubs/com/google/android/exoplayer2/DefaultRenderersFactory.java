package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.drm.DrmSessionManager;

/**
 * Stand-in for ExoPlayer 2.x's DefaultRenderersFactory (see RenderersFactory).
 */
public class DefaultRenderersFactory implements RenderersFactory {

    public DefaultRenderersFactory(Context context, DrmSessionManager<?> drmSessionManager,
            int extensionRendererMode) {
    }
}

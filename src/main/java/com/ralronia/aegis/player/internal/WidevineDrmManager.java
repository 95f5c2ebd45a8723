package com.ralronia.aegis.player.internal;

import android.os.Handler;

import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallback;

import java.util.HashMap;
import java.util.UUID;

/** The Widevine sessions of a DASH player: the scheme, the device's DRM and the licence server. */
final class WidevineDrmManager<T> implements DrmSessionManager<T> {

    private final UUID uuid;
    private final FrameworkMediaDrm mediaDrm;
    private final MediaDrmCallback callback;

    WidevineDrmManager(UUID uuid, FrameworkMediaDrm mediaDrm, MediaDrmCallback callback,
            HashMap<String, String> keyRequestParameters, Handler eventHandler, Object eventListener) {
        this.uuid = uuid;
        this.mediaDrm = mediaDrm;
        this.callback = callback;
    }
}

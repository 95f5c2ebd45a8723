package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

/**
 * Stand-in for ExoPlayer 2.x's HttpMediaDrmCallback (the licence server address and the data
 * source to reach it). The stand-in player decrypts nothing, so no licence is requested.
 */
public class HttpMediaDrmCallback implements MediaDrmCallback {

    public HttpMediaDrmCallback(String defaultLicenseUrl, DefaultHttpDataSourceFactory dataSourceFactory) {
    }
}

package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;

import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import java.io.IOException;
import java.net.URI;

/**
 * Stand-in plumbing (not part of ExoPlayer's API): the common part of the stand-in DASH and HLS
 * sources. load() fetches the manifest, reports the load to the source listener on its handler,
 * and parses it (subclasses) into a duration and the video and audio renditions. The stand-in
 * player calls load() off its own thread.
 */
public abstract class ManifestMediaSource implements MediaSource {

    private static final int DATA_TYPE_MANIFEST = 4;
    private static final int TRACK_TYPE_UNKNOWN = -1;

    private final Uri uri;
    private final DefaultHttpDataSourceFactory dataSourceFactory;
    private final Handler eventHandler;
    private final AdaptiveMediaSourceEventListener eventListener;

    protected ManifestMediaSource(Uri uri, DefaultHttpDataSourceFactory dataSourceFactory,
            Handler eventHandler, AdaptiveMediaSourceEventListener eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    /** What a manifest says: duration in ms (C.TIME_UNSET if none) and the renditions. */
    public static final class Manifest {
        public final long durationMs;
        public final TrackGroupArray videoGroups;
        public final TrackGroupArray audioGroups;

        public Manifest(long durationMs, TrackGroupArray videoGroups, TrackGroupArray audioGroups) {
            this.durationMs = durationMs;
            this.videoGroups = videoGroups;
            this.audioGroups = audioGroups;
        }
    }

    public final Manifest load() throws IOException {
        final DataSpec dataSpec = new DataSpec(uri);
        final long startMs = SystemClock.elapsedRealtime();
        post(new Runnable() {
            @Override
            public void run() {
                eventListener.onLoadStarted(dataSpec, DATA_TYPE_MANIFEST, TRACK_TYPE_UNKNOWN, null, 0,
                        null, 0, 0, startMs);
            }
        });
        try {
            final String text = dataSourceFactory.readText(dataSpec);
            Manifest manifest = parse(text);
            final long endMs = SystemClock.elapsedRealtime();
            post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onLoadCompleted(dataSpec, DATA_TYPE_MANIFEST, TRACK_TYPE_UNKNOWN, null,
                            0, null, 0, 0, endMs, endMs - startMs, text.length());
                }
            });
            return manifest;
        } catch (final IOException e) {
            final long endMs = SystemClock.elapsedRealtime();
            post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onLoadError(dataSpec, DATA_TYPE_MANIFEST, TRACK_TYPE_UNKNOWN, null, 0,
                            null, 0, 0, endMs, endMs - startMs, 0, e, false);
                }
            });
            throw e;
        }
    }

    protected abstract Manifest parse(String text) throws IOException;

    /** Reads a resource the manifest names, relative to the manifest's address. */
    protected final String readRelative(String reference) throws IOException {
        Uri resolved;
        try {
            resolved = Uri.parse(URI.create(uri.toString()).resolve(reference.trim()).toString());
        } catch (IllegalArgumentException e) {
            throw new ParserException("bad reference " + reference);
        }
        return dataSourceFactory.readText(new DataSpec(resolved));
    }

    protected static int parseInt(String value) {
        if (value == null) {
            return -1;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void post(Runnable event) {
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(event);
        }
    }
}

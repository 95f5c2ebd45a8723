package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ManifestMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for ExoPlayer 2.x's HlsMediaSource. Reads the playlist: a master playlist's variants
 * (BANDWIDTH, RESOLUTION) form the video group and its AUDIO renditions (LANGUAGE) the audio
 * group; the duration is the sum of the #EXTINF segments of the media playlist (the first
 * variant's, for a master playlist). Text that is not an M3U playlist is a ParserException.
 */
public final class HlsMediaSource extends ManifestMediaSource {

    private static final Pattern SEGMENT = Pattern.compile("#EXTINF:\\s*(\\d+(?:\\.\\d+)?)");

    public HlsMediaSource(Uri manifestUri, DefaultHttpDataSourceFactory dataSourceFactory,
            Handler eventHandler, AdaptiveMediaSourceEventListener eventListener) {
        super(manifestUri, dataSourceFactory, eventHandler, eventListener);
    }

    @Override
    protected Manifest parse(String text) throws IOException {
        if (!text.trim().startsWith("#EXTM3U")) {
            throw new ParserException("not an HLS playlist");
        }
        List<Format> variants = new ArrayList<>();
        List<Format> audio = new ArrayList<>();
        String firstVariant = null;
        boolean variantUriNext = false;
        for (String raw : text.split("\n")) {
            String line = raw.trim();
            if (line.startsWith("#EXT-X-STREAM-INF:")) {
                String attributes = line.substring("#EXT-X-STREAM-INF:".length());
                int width = -1;
                int height = -1;
                String resolution = attribute(attributes, "RESOLUTION");
                if (resolution != null && resolution.indexOf('x') > 0) {
                    width = parseInt(resolution.substring(0, resolution.indexOf('x')));
                    height = parseInt(resolution.substring(resolution.indexOf('x') + 1));
                }
                variants.add(new Format(parseInt(attribute(attributes, "BANDWIDTH")), width, height, null));
                variantUriNext = true;
            } else if (line.startsWith("#EXT-X-MEDIA:")) {
                String attributes = line.substring("#EXT-X-MEDIA:".length());
                if ("AUDIO".equals(attribute(attributes, "TYPE"))) {
                    audio.add(new Format(-1, -1, -1, attribute(attributes, "LANGUAGE")));
                }
            } else if (variantUriNext && !line.isEmpty() && !line.startsWith("#")) {
                if (firstVariant == null) {
                    firstVariant = line;
                }
                variantUriNext = false;
            }
        }
        String mediaPlaylist = text;
        if (firstVariant != null) {
            mediaPlaylist = readRelative(firstVariant);
        } else if (variants.isEmpty()) {
            // A media playlist is itself the one video rendition.
            variants.add(new Format(-1, -1, -1, null));
        }
        TrackGroupArray videoGroups = variants.isEmpty() ? new TrackGroupArray()
                : new TrackGroupArray(new TrackGroup(variants.toArray(new Format[variants.size()])));
        TrackGroupArray audioGroups = audio.isEmpty() ? new TrackGroupArray()
                : new TrackGroupArray(new TrackGroup(audio.toArray(new Format[audio.size()])));
        return new Manifest(segmentsDurationMs(mediaPlaylist), videoGroups, audioGroups);
    }

    private static long segmentsDurationMs(String playlist) throws ParserException {
        if (!playlist.trim().startsWith("#EXTM3U")) {
            throw new ParserException("not an HLS playlist");
        }
        Matcher m = SEGMENT.matcher(playlist);
        double seconds = 0;
        boolean any = false;
        while (m.find()) {
            seconds += Double.parseDouble(m.group(1));
            any = true;
        }
        return any ? Math.round(seconds * 1000) : C.TIME_UNSET;
    }

    /** An attribute of an HLS tag: NAME=value or NAME="value", comma separated. */
    private static String attribute(String attributes, String name) {
        Matcher m = Pattern.compile("(?:^|,)" + name + "=(?:\"([^\"]*)\"|([^,]*))").matcher(attributes);
        if (!m.find()) {
            return null;
        }
        return m.group(1) != null ? m.group(1) : m.group(2);
    }
}

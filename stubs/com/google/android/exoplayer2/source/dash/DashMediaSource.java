package com.google.android.exoplayer2.source.dash;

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

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for ExoPlayer 2.x's DashMediaSource. Reads the MPD: mediaPresentationDuration, and
 * each video or audio AdaptationSet as a group of its Representations (bandwidth, width,
 * height, lang). Text that is not an MPD is a ParserException.
 */
public final class DashMediaSource extends ManifestMediaSource {

    private static final Pattern MPD = Pattern.compile("<MPD\\b([^>]*)>");
    private static final Pattern ADAPTATION_SET =
            Pattern.compile("<AdaptationSet\\b([^>]*)>(.*?)</AdaptationSet>", Pattern.DOTALL);
    private static final Pattern REPRESENTATION = Pattern.compile("<Representation\\b([^>]*)>");
    private static final Pattern DURATION = Pattern.compile(
            "P(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+(?:\\.\\d+)?)S)?)?");

    public DashMediaSource(Uri manifestUri, DefaultHttpDataSourceFactory manifestDataSourceFactory,
            DefaultDashChunkSource.Factory chunkSourceFactory, Handler eventHandler,
            AdaptiveMediaSourceEventListener eventListener) {
        super(manifestUri, manifestDataSourceFactory, eventHandler, eventListener);
    }

    @Override
    protected Manifest parse(String text) throws ParserException {
        Matcher mpd = MPD.matcher(text);
        if (!mpd.find()) {
            throw new ParserException("not a DASH manifest");
        }
        long durationMs = parseDuration(attribute(mpd.group(1), "mediaPresentationDuration"));
        List<TrackGroup> video = new ArrayList<>();
        List<TrackGroup> audio = new ArrayList<>();
        Matcher set = ADAPTATION_SET.matcher(text);
        while (set.find()) {
            String setAttributes = set.group(1);
            String kind = attribute(setAttributes, "contentType") + " " + attribute(setAttributes, "mimeType");
            String language = attribute(setAttributes, "lang");
            List<Format> formats = new ArrayList<>();
            Matcher representation = REPRESENTATION.matcher(set.group(2));
            while (representation.find()) {
                String attributes = representation.group(1);
                kind += " " + attribute(attributes, "mimeType");
                formats.add(new Format(parseInt(attribute(attributes, "bandwidth")),
                        parseInt(attribute(attributes, "width")), parseInt(attribute(attributes, "height")),
                        language));
            }
            if (formats.isEmpty()) {
                continue;
            }
            TrackGroup group = new TrackGroup(formats.toArray(new Format[formats.size()]));
            if (kind.contains("video")) {
                video.add(group);
            } else if (kind.contains("audio")) {
                audio.add(group);
            }
        }
        return new Manifest(durationMs, new TrackGroupArray(video.toArray(new TrackGroup[video.size()])),
                new TrackGroupArray(audio.toArray(new TrackGroup[audio.size()])));
    }

    private static String attribute(String attributes, String name) {
        Matcher m = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(attributes);
        return m.find() ? m.group(1) : null;
    }

    /** An ISO 8601 duration such as PT1M30.5S, in ms; C.TIME_UNSET if absent or unreadable. */
    private static long parseDuration(String value) {
        if (value == null) {
            return C.TIME_UNSET;
        }
        Matcher m = DURATION.matcher(value.trim());
        if (!m.matches()) {
            return C.TIME_UNSET;
        }
        double seconds = number(m.group(1)) * 86400 + number(m.group(2)) * 3600
                + number(m.group(3)) * 60 + number(m.group(4));
        return Math.round(seconds * 1000);
    }

    private static double number(String value) {
        return value == null ? 0 : Double.parseDouble(value);
    }
}

package com.appunite.ffmpeg;

import java.util.Locale;

/**
 * Stand-in for appunite ffmpeg's stream description: one track of the opened source (see
 * FFmpegPlayer).
 */
public class FFmpegStreamInfo {

    public enum CodecType {
        UNKNOWN, VIDEO, AUDIO, SUBTITLE
    }

    private final int streamNumber;
    private final CodecType mediaType;
    private final Locale language;

    FFmpegStreamInfo(int streamNumber, CodecType mediaType, Locale language) {
        this.streamNumber = streamNumber;
        this.mediaType = mediaType;
        this.language = language;
    }

    public int getStreamNumber() {
        return streamNumber;
    }

    public CodecType getMediaType() {
        return mediaType;
    }

    /** Null when the stream names no language. */
    public Locale getLanguage() {
        return language;
    }
}

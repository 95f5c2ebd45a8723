package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2.x's Format: one rendition read from a DASH or HLS manifest by the
 * stand-in media sources (see source.ManifestMediaSource). Unknown numbers are -1.
 */
public final class Format {

    public final int bitrate;
    public final int width;
    public final int height;
    public final String language;

    public Format(int bitrate, int width, int height, String language) {
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
        this.language = language;
    }

    @Override
    public String toString() {
        return "Format(" + bitrate + ", " + width + "x" + height + ", " + language + ")";
    }
}

package com.ralronia.aegis.media;

/**
 * Represents a video, audio or text track of a media item.
 */
public final class Track {

    /** Type constant for tracks of unknown type. */
    public static final int TYPE_UNKNOWN = -1;
    /** Type constant for audio tracks. */
    public static final int TYPE_AUDIO = 1;
    /** Type constant for video tracks. */
    public static final int TYPE_VIDEO = 2;
    /** Type constant for subtitle / text tracks. */
    public static final int TYPE_SUBTITLE = 3;
    /** Type constant for a combined audio and video track. */
    public static final int TYPE_COMBINED = 4;

    /**
     * Id for the track.
     */
    public final int id;

    /**
     * The type of the track. One of the {@link #TYPE_VIDEO}, {@link #TYPE_AUDIO}, 
     * {@link #TYPE_SUBTITLE}, {@link #TYPE_COMBINED} or {@link #TYPE_UNKNOWN}.
     */
    public final int type;

    /**
     * Height of the video.
     */
    public final int height;

    /**
     * Width of the video.
     */
    public final int width;

    /**
     * Bitrate of the track.
     */
    public final int bitrate;

    /**
     * Language associated with the track, or {@code null}.
     */
    public final String language;

    /**
     * Values are stored as given with no range checks, so type may hold a number outside the TYPE_
     * constants.
     */
    public Track(int id, int type, int height, int width, int bitrate, String language) {
        this.id = id;
        this.type = type;
        this.height = height;
        this.width = width;
        this.bitrate = bitrate;
        this.language = language;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        Track that = (Track) obj;

        // Two null languages count as equal, and a null language never equals a non-null one.
        boolean languageEquals = ((this.language == null && that.language == null)
                || (this.language != null && that.language != null && this.language.equals(that.language)));

        // All six fields must match; tracks sharing an id but differing in any other field are not
        // equal.
        return (this.id == that.id && this.type == that.type && this.bitrate == that.bitrate
                && this.width == that.width && this.height == that.height && languageEquals);
    }

    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + type;
        result = 31 * result + height;
        result = 31 * result + width;
        result = 31 * result + bitrate;
        result = 31 * result + (language != null ? language.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        String typeString;
        switch (type) {
            case TYPE_AUDIO:
                typeString = "aud";
                break;
            case TYPE_VIDEO:
                typeString = "vid";
                break;
            case TYPE_SUBTITLE:
                typeString = "txt";
                break;
            case TYPE_COMBINED:
                typeString = "comb";
                break;
            // TYPE_UNKNOWN and any value outside the constants both print as "unknown".
            default:
                typeString = "unknown";
                break;
        }
        // Integer division by 1024, e.g. a bitrate of 1536000 prints as 1500kbps and anything
        // under 1024 prints as 0kbps; a null language prints as "null".
        return id + ": " + typeString + ", " + language + ", " + width + " x " + height + ", " + (bitrate / 1024) + "kbps";
    }
}

package com.altelin.android.constants;

import java.io.Serializable;

/**
 * The kind of file a content item opens. Rows name it in their file_type column ("pdf", "mp4",
 * "videocipher", ...) and assets by their extension; the launchers switch on it. It travels in
 * intents as a Serializable extra ("FILE_TYPE").
 */
public enum FileType implements Serializable {
    NONE, ELP, PDF, IGN, ECM, URL, MP3, MP4, SWF, ETX, VIDEO_CIPHER;

    /**
     * The type for a file_type value or an extension, in any case, with or without a leading dot;
     * "video_cipher", "video-cipher" and "videocipher" all name VIDEO_CIPHER. NONE when the text
     * is null or names no type.
     */
    public static FileType getEnum(String extension) {
        if (extension == null) {
            return NONE;
        }
        String name = extension.trim();
        if (name.startsWith(".")) {
            name = name.substring(1);
        }
        name = name.replace("-", "").replace("_", "");
        for (FileType type : values()) {
            if (type.name().replace("_", "").equalsIgnoreCase(name)) {
                return type;
            }
        }
        return NONE;
    }
}

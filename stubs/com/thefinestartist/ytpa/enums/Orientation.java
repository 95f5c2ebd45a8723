package com.thefinestartist.ytpa.enums;

/**
 * Stand-in for ytpa's screen orientation choice for YouTubePlayerActivity (extra "orientation").
 */
public enum Orientation {
    AUTO,
    ONLY_LANDSCAPE
}

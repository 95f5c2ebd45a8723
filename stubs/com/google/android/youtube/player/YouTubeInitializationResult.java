package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API's initialization result (see YouTubePlayerView).
 */
public enum YouTubeInitializationResult {
    SUCCESS,
    /** The provider is not shown in a YouTubeBaseActivity, so it has no host to play in. */
    INTERNAL_ERROR
}

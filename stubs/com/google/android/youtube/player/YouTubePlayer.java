package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API's player (the YouTube app's service, not served
 * here). The stand-in player is YouTubePlayerView's: it shows which video is cued or playing and
 * reaches no network.
 */
public interface YouTubePlayer {

    enum PlayerStyle {
        DEFAULT
    }

    /** Something that can make a player (YouTubePlayerView). */
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult error);
    }

    /** Loads the video without playing it. */
    void cueVideo(String videoId);

    /** Loads the playlist without playing it. */
    void cuePlaylist(String playlistId);

    /** Loads the video and plays it. */
    void loadVideo(String videoId);

    void setFullscreen(boolean fullscreen);

    void setPlayerStyle(PlayerStyle style);
}

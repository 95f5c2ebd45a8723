package com.altelin.ignitor.youtubeplayer;

/**
 * Static container for the developer key passed to the YouTube player.
 */
public class DeveloperKey {
	/**
	 * Passed unchanged to YouTubePlayerView.initialize in AltelinYouTubePlayerActivity.
	 */
	public static final String DEVELOPER_KEY = "";
}

/*
 * An activity plays a YouTube video or playlist named by the incoming intent's data URI, but only
 * when the intent carries the IS_ALTELIN extra. initPlayer sets the layout, starts the player view
 * with this activity as listener, and parses the link into videoId and isPlaylist.
 * onInitializationSuccess then cues that id and goes fullscreen. Links matching neither pattern
 * play the default videoId.
 */
package com.altelin.ignitor.youtubeplayer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.altelin.ignitor.R;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

public class AltelinYouTubePlayerActivity extends YouTubeFailureRecoveryActivity {
	private String weblink;
	String simpleVideoType1 = "http://www.youtube.com/watch?feature=player_detailpage&v=";
	String simpleVideoType2 = "http://www.youtube.com/watch?v=";
	String playListVideoType = "http://www.youtube.com/playlist?list=";
	private String videoId = "wKJ9KzGQq0w";
	private boolean isPlaylist = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		try
		{
			Intent i = getIntent();
			// Only intents carrying the IS_ALTELIN extra are played. Others show a toast and close.
			if(!i.hasExtra("IS_ALTELIN")){
				Toast.makeText(this, "Invalid URL", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}

			Uri data = i.getData();
			// A missing data URI makes toString throw, and the catch below turns that into the
			// same toast and finish.
			weblink = data.toString();
			System.out.println("-----weblink----"+data.toString());
			
		}catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "Invalid URL", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Runs once the URI has been read.
		initPlayer();
	}
	
	private void initPlayer() {
		setContentView(R.layout.playerview_demo);
		YouTubePlayerView youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);
		youTubeView.initialize(DeveloperKey.DEVELOPER_KEY, this);
		if (checkIfSimpleVideo(weblink)) {
			// Matching is literal, so a link must contain one of the exact http prefixes declared
			// above.
			videoId = getVideoId(weblink);
		} else if (checkIfPlaylist(weblink)) {
			videoId = getPlaylistId(weblink);
			isPlaylist = true;
		} 
	}
	
	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider,
			YouTubePlayer youTubePlayer, boolean wasRestored) {
		// A restored player keeps its own video and state, so nothing is cued again.
		if (!wasRestored) {
			if (isPlaylist) {
				youTubePlayer.cuePlaylist(videoId);
			} else {
				youTubePlayer.cueVideo(videoId);
			}
			youTubePlayer.setFullscreen(true);
		}
	}
	
	@Override
	protected YouTubePlayer.Provider getYouTubePlayerProvider() {
		// Returns the same view that initPlayer initialized.
		return (YouTubePlayerView) findViewById(R.id.youtube_view);
	}
	
	private boolean checkIfSimpleVideo(String link) {
		if (link.contains(simpleVideoType1) || link.contains(simpleVideoType2)) {
			return true;
		}

		return false;
	}

	private String getVideoId(String link) {
		if (link.contains("&")) {
			String[] t = link.split("&");
			link = t[0];
		}
		if (link.contains(simpleVideoType1)) {
			link = link.replace(simpleVideoType1, "");
		} else if (link.contains(simpleVideoType2)) {
			link = link.replace(simpleVideoType2, "");
		}
		return link;
	}
	
	private boolean checkIfPlaylist(String link) {
		if (link.contains(playListVideoType)) {
			return true;
		}
		return false;
	}
	
	private String getPlaylistId(String link) {
		// Any text after the prefix is kept, including further query parameters.
		return link.replace(playListVideoType, "");
	}
}

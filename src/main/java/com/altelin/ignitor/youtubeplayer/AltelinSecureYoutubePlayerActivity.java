/*
 * A YouTube player activity marks its window secure and reads the content id, content type and
 * file path extras from its intent. It records viewing time: recording starts in onResume and is
 * stopped and saved in onPause. It also keeps the player out of fullscreen and ignores
 * startActivity calls.
 */
package com.altelin.ignitor.youtubeplayer;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.altelin.android.content.AltelinCatalog;
import com.altelin.lib.UsageRecorder;
import com.google.android.youtube.player.YouTubePlayer;
import com.thefinestartist.ytpa.YouTubePlayerActivity;

public class AltelinSecureYoutubePlayerActivity extends YouTubePlayerActivity {
	
	protected UsageRecorder mUsageRecorder;
	
	protected String mContentUri = "";
	protected String mFilePath = "";
	protected String mClassType = "";
	
	protected boolean mAllowRecording = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUsageRecorder = new UsageRecorder(this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);
		// getStringExtra returns null for a missing extra, replacing the empty-string defaults.
		mContentUri = getIntent().getStringExtra("CONTENT_ID");
		mClassType = getIntent().getStringExtra("content_type");
		mFilePath = getIntent().getStringExtra("FilePath");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mAllowRecording) {
			this.mUsageRecorder.startUsageRecording();
		}
	}
	
	@Override
	protected void onPause() {
		updateUsageRecording();
		super.onPause();
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider,
			YouTubePlayer youTubePlayer, boolean wasRestored) {
		super.onInitializationSuccess(provider, youTubePlayer, wasRestored);
		// Fullscreen is turned off each time the player initializes.
		youTubePlayer.setFullscreen(false);
	}

	/**
	 * The empty body means intents passed to this activity's startActivity(Intent) launch nothing.
	 */
	@Override
	public void startActivity(Intent intent) {
		
	}
	
	protected void updateUsageRecording()
	{
		// With no current book, only content types containing "assessment" are saved, using a
		// fixed id in place of the book id; otherwise no entry is added.
		if (mAllowRecording && AltelinCatalog.getinstance().getCurrentBook() != null) {
			this.mUsageRecorder.stopAndAddUsageEntry(this.mContentUri, mFilePath, AltelinCatalog
					.getinstance().getCurrentBook().getBookId(), mClassType,
					getFileType());
		} else if (mAllowRecording && mClassType != null && mClassType.contains("assessment")) {
			this.mUsageRecorder.stopAndAddUsageEntry(this.mContentUri, mFilePath,
					"00000000-0000-0000-0000-000000000000", mClassType,
					getFileType());
		}
	}

	/**
	 * Tags every saved usage entry; a subclass can override it to tag entries differently.
	 */
	protected String getFileType() {
		return "youtube_link";
	}
}

package com.altelin.ignitor.youtubeplayer;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

/**
 * Base of the YouTube player screens: when the player can't be initialised, it says why and offers
 * to try again with the subclass's player provider.
 */
public abstract class YouTubeFailureRecoveryActivity extends YouTubeBaseActivity
		implements YouTubePlayer.OnInitializedListener {

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
		new AlertDialog.Builder(this)
				.setMessage("There was an error initializing the YouTube player (" + errorReason + ")")
				.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getYouTubePlayerProvider().initialize(DeveloperKey.DEVELOPER_KEY, YouTubeFailureRecoveryActivity.this);
					}
				})
				.setNegativeButton("Close", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.show();
	}

	/** The view or fragment whose player this screen shows. */
	protected abstract YouTubePlayer.Provider getYouTubePlayerProvider();
}

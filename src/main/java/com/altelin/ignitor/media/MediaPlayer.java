/*
 * Plays a video from the launch intent in a VideoView, optionally streaming protected files
 * through a local server. Each onStart resolves the intent data on a background task, and playback
 * starts when that task finishes. onPause saves the position, and onStop tears down playback and
 * the server. A generation counter, bumped in onStop, lets a task that finishes late stop its own
 * server and drop its result instead of touching the view.
 */
package com.altelin.ignitor.media;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import c3.e1.w0.EncContentInfo;
import c3.e1.w0.NCIS;

import com.altelin.android.constants.Constants;
import com.altelin.android.lib.utils.FileUtils;
import com.altelin.ignitor.R;
import com.altelin.lib.AbstractUsageRecorderActivity;
import com.altelin.mediaserver.EncryptedMediaStreamingServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.UUID;

public class MediaPlayer extends AbstractUsageRecorderActivity {
	private VideoView mVideoView;
	private int currentPosition = 0;
	/**
	 * Written by getFinalUri on the background thread and read on the main thread, hence volatile.
	 */
	private volatile EncryptedMediaStreamingServer server = null;
	private String mSecure;
	/**
	 * Incremented by each onStop; a playback task captures it at start and acts only if it is
	 * still unchanged.
	 */
	private int mGeneration = 0;
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		setContentView(R.layout.videoview);
		mVideoView = (VideoView) findViewById(R.id.surface_view);
	}

	private void startPlayer() {
		Intent intent = getIntent();
		
		mContentUri = intent.getStringExtra("CONTENT_ID");
		if (mContentUri == null) {
			mAllowRecording = false;
		}
		
		mClassType = intent.getStringExtra("content_type");
		final Intent i = intent;
		if (i != null) {
			final Uri uri = i.getData();
			final int generation = mGeneration;
			new AsyncTask<Void, Void, Uri >() {
				private EncryptedMediaStreamingServer mTaskServer;

				@Override
				protected Uri doInBackground(Void... params) {
					// get Final Uri from NCISFilePath if Open encryption is enabled
					Uri result = getFinalUri(uri);
					// Captured so onPostExecute can stop exactly the server this run created, even
					// if the shared field has since been replaced.
					mTaskServer = server;
					return result;

				}

				protected void onPostExecute(Uri result) {
					super.onPostExecute(result);
					// The activity stopped while resolving, so the shared field is cleared only if
					// it still holds this task's server, leaving a newer run's server alone.
					if (generation != mGeneration) {
						if (mTaskServer != null && mTaskServer.isRunning()) {
							mTaskServer.stop();
						}
						if (server == mTaskServer) {
							server = null;
						}
						return;
					}
					mVideoView.setVideoURI(result);
					// E.g. a video paused at 42000 ms resumes at 42000.
					mVideoView.seekTo(currentPosition);
					
					MediaController mediaController = new MediaController(MediaPlayer.this);
					mVideoView.setMediaController(mediaController);
					
					mVideoView.requestFocus();
					
					mVideoView.start();
					
					// used by getFileType()
					mFilePath = result.getPath();
				}

			}.execute();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		try {
			currentPosition = mVideoView.getCurrentPosition();
			mVideoView.pause();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		
		startPlayer();
		
		// onPostExecute is posted to this same thread, so this reset happens before the seek, and
		// a video played to its end restarts at 0.
		if(currentPosition == mVideoView.getDuration()) {
			currentPosition = 0;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Invalidates any playback task still in flight.
		mGeneration++;
		mVideoView.stopPlayback();
		if(server != null) {
			server.stop();
			server = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (server != null && server.isRunning()) {
			server.stop();
			server = null;
		}
	}
	
	private Uri getFinalUri(Uri uri) {
		// Without the flag the intent URI is played as is. On FileNotFoundException the original
		// URI is returned unchanged.
		if (Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
			try {
				EncContentInfo encContentInfo = NCIS.handleNCISFilePath(new File(uri.getPath()) , MediaPlayer.this);
				String filePath = encContentInfo.getOfsFilePath();
				if (encContentInfo.getEncKey() != null) {
					
					// encrypted content is streamed through a local server guarded by a random token
					mSecure = UUID.randomUUID().toString();
					server = new EncryptedMediaStreamingServer(filePath, encContentInfo.getEncKey());
					
					server.setSecure(mSecure);
					
					server.start();
					
					uri = Uri.parse("http://" + server.getHost() + ":" + server.getServerPort() + "?secure=" + mSecure);
					
				} else {
					uri = Uri.parse(filePath);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		return uri;
	}

	@Override
	protected String getFileType() {
		// mFilePath is set only once a playback task has completed.
		return FileUtils.getExtension(mFilePath);
	}
}

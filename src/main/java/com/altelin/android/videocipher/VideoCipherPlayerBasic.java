/*
 * Wraps a VdoPlayerFragment in the host activity with a seek bar, a play/pause button and a time
 * label, and limits playback to a window between a start and an end position. Outside that window
 * a dialog pauses the video and then finishes the activity. The constructor inflates the layout
 * and adds the fragment, and start() checks the video id and network before asking the fragment to
 * initialize with this object as listener. On initialization success an AsyncTask fetches an OTP
 * off the main thread and loads the video with it, and onLoaded then wires the controls and begins
 * playback. Playback callbacks keep the seek bar, time label and progress dialog in step, and the
 * host activity must forward its pause, resume, back and destroy events.
 */
package com.altelin.android.videocipher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.altelin.android.lib.utils.NetworkUtils;
import com.altelin.library.R;
import com.ralronia.aegis.media.ErrorDescription;
import com.ralronia.aegis.media.Track;
import com.ralronia.aegis.player.VdoPlayer;
import com.ralronia.aegis.player.VdoPlayerFragment;

import java.io.UnsupportedEncodingException;

/**
 * A simplistic RalroNia player
 * <p><code>
 * VideoCipherPlayerBasic plbas = new VideoCipherPlayerBasic(mVideoId, this, (ViewGroup) mRoot, startPosition, endPosition)
 * <br>plbas.start()
 * </code></p>
 *
 * <p>You *must* override onPause, onResume, onBackPressed and onDestroy in your activity.
 *
 */
@SuppressWarnings("deprecation")
public class VideoCipherPlayerBasic implements VdoPlayer.InitializationListener, VdoPlayer.PlaybackEventListener, SeekBar.OnSeekBarChangeListener {
    static final String TAG = "VideoCipherPlayerBasic";

    private Activity mActivity;
    private String mVideoId;
    private View mPlayerlayout;
    private VdoPlayerFragment playerFragment;
    private VdoPlayer mPlayer;
    private ProgressDialog pDial;
    /**
     * Last playWhenReady value reported by onPlayerStateChanged; the play/pause click listener,
     * onResume and onProgress read this cached flag instead of asking the player.
     */
    private boolean playWhenReady;

    // controls
    private View mControlsView;
    private SeekBar mSeekBar;
    private Button mPlayPauseButton;
    private TextView mCurrentTimeView;

    /**
     * Built on the first position outside the window and reused afterwards, so repeated progress
     * callbacks show a single dialog.
     */
    private AlertDialog demoDialog;
    private boolean isDemo;
    /**
     * The allowed window is compared against seek bar and player progress, which are in
     * milliseconds; the constructor always replaces these defaults of 0 and one minute.
     */
    private long startPosition = 0;
    private long endPosition = 60000;

    public VideoCipherPlayerBasic(String videoId, Activity activity, ViewGroup container, long startPosition, long endPosition) {
        super();
        this.mActivity = activity;
        this.mVideoId = videoId;
        this.startPosition = startPosition;
        this.endPosition = endPosition;

        // inflate player video layout in player activity layout container
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Because a non-null container is passed, the inflated layout is attached to it and the
        // returned view is the container itself, so the player layout is found by id inside it.
        View view = inflater.inflate(R.layout.player_layout, container);
        mPlayerlayout = view.findViewById(R.id.vdo_player_layout);

        // programatically add fragment
        FragmentManager fm = mActivity.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        playerFragment = new VdoPlayerFragment();
        // add the new fragment into the layout container
        ft.add(R.id.vdo_fragment_container, playerFragment);
        // commit() schedules the transaction rather than running it at once, so the fragment is
        // added after the constructor returns.
        ft.commit();

        mControlsView = mPlayerlayout.findViewById(R.id.controls);
        mSeekBar = (SeekBar) mControlsView.findViewById(R.id.seek_bar);
        mPlayPauseButton = (Button) mControlsView.findViewById(R.id.play_pause);
        mCurrentTimeView = (TextView) mControlsView.findViewById(R.id.current_time);
        mPlayPauseButton.setEnabled(false);   // neutralize all initial player controls until initialization success
    }

    @Override
    public void onInitializationSuccess(VdoPlayer.PlayerHost playerHost, VdoPlayer vdoPlayer, boolean wasRestored){
        Log.d(TAG, "success");
        Log.d(TAG, "videoid-" + mVideoId + " onInitializationSuccess");

        // add listeners, customize player layout, etc if required
        mPlayer = vdoPlayer;
        mPlayer.addPlaybackEventListener(this); // add a playback listener
        String t1 = DateUtils.formatElapsedTime(mPlayer.getDuration() / 1000);
        mCurrentTimeView.setText("00:00/" + t1);
        mSeekBar.setOnSeekBarChangeListener(this);
        // Seek bar units are milliseconds, so progress values map straight onto player positions;
        // onLoaded sets the maximum again once the video is loaded.
        mSeekBar.setMax((int) mPlayer.getDuration());
        mPlayPauseButton.setEnabled(true);    // enable player controls

        // fetch OTP and load a VdoInitParams object
        getOtpAndStartPlayer(vdoPlayer);
    }

    @Override
    public void onInitializationFailure(VdoPlayer.PlayerHost playerHost, ErrorDescription errorDescription){
        Log.e(TAG, "onInitializationFailure: errorCode = " + errorDescription.errorCode + ": " + errorDescription.errorMsg);
        Toast.makeText(mActivity, "initialization failure: " + errorDescription.errorMsg, Toast.LENGTH_LONG).show();
        Log.d(TAG, "videoid-" + mVideoId + " onInitializationFailure");
        dismissProgressDialog();
    }

    /**
     * Must be called after construction. A null or empty id or no connectivity ends with a toast
     * and no initialization, so no player callbacks follow.
     */
    public void start() {
        if (mVideoId == null || mVideoId.isEmpty()) {
            Toast.makeText(mActivity, "Not a valid videoId", Toast.LENGTH_SHORT).show();
            return;
        }
        Log.d(TAG, "videoid-" + mVideoId);
        Log.d(TAG, "videoid-" + mVideoId + " stream");
        if (NetworkUtils.hasNetworkConectivity(mActivity)) {
            Log.d(TAG, "videoid-" + mVideoId + " stream");
            playerFragment.initialize(this);
        } else {
            Toast.makeText(mActivity, "Unable to connect internet. Please check your network connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only swaps the button icon; playback itself is changed through the player in the click
     * listener or the lifecycle methods.
     */
    public void play() {
        mPlayPauseButton.setBackgroundResource(android.R.drawable.ic_media_pause);
    }

    public void stop() {
        if (mPlayer != null) {
            mPlayer.stop();
        }
    }

    public void pause() {
        mPlayPauseButton.setBackgroundResource(android.R.drawable.ic_media_play);
    }

    /**
     * Relies on the cached flag, so a player already set to play is left alone.
     */
    public void onResume() {
        // resume playback if not currently playing
        if (mPlayer != null && !playWhenReady) {
            mPlayer.setPlayWhenReady(true);
        }
    }

    public void onBackPressed() {
        close();
    }

    public void onPause() {
        // pause playback
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(false);
        }
    }

    /**
     * Dismisses both dialogs before releasing the player so neither stays attached to the
     * finishing activity.
     */
    public void onDestroy() {
        dismissProgressDialog();
        if (demoDialog != null && demoDialog.isShowing()) {
            demoDialog.dismiss();
        }
        close();
    }

    public void close() {
        // ensure player is closed or it might continue running
        if (mPlayer != null) {
            // Stop comes before release, so the player is halted before its resources are freed.
            mPlayer.stop();
            mPlayer.release();
        }
    }

    /* Get OTP and start playing video */
    private void getOtpAndStartPlayer(final VdoPlayer vdoPlayer) {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog();
            }

            @Override
            protected String doInBackground(Void... voids) {
                // Blocking network call; a null or empty result is treated as failure in
                // onPostExecute.
                String otp = RalroNiaAPIAdapter.getOtpForVideoId(mVideoId);
                return otp;
            }

            @Override
            protected void onPostExecute(String otp) {
                super.onPostExecute(otp);
                if (otp == null || otp.isEmpty()) {
                    // otp could not be retrieved
                    Toast.makeText(mActivity, "Otp not received" + mVideoId, Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "Otp not received-videoid-" + mVideoId);
                    logVideoInfo();
                    dismissProgressDialog();
                    return;
                }
                // otp fetched successfully, load video
                // playback info is a base64 encoded json string with the key-value pair videoId="<video id>"
                Log.d(TAG, "Video id: " + mVideoId);
                Log.d(TAG, "videoid-" + mVideoId + " received otp");

                // For id abc the text is {videoId:"abc"}, which is then Base64 encoded from its
                // UTF-8 bytes; Base64.DEFAULT wraps long output and ends it with a newline.
                String playbackInfo = "{videoId:\"" + mVideoId + "\"}";
                try {
                    playbackInfo = Base64.encodeToString(playbackInfo.getBytes("UTF-8"), Base64.DEFAULT);
                    VdoPlayer.VdoInitParams vdoParams = VdoPlayer.VdoInitParams.createParamsWithOtp(otp, playbackInfo);
                    // load the video
                    vdoPlayer.load(vdoParams);
                } catch (UnsupportedEncodingException e) {
                    // Every Java platform must support UTF-8, so this branch is not expected to
                    // run.
                    e.printStackTrace();
                }
            }
        };
        task.execute();
    }

    private void logVideoInfo() {
        Log.d(TAG, mVideoId);
    }

    /**
     * ProgressDialog.show creates and displays the dialog on first use, and later calls reshow the
     * same instance. Cancelling is switched off so the user cannot dismiss it while the video
     * streams.
     */
    private void showProgressDialog() {
        if (pDial == null) {
            pDial = ProgressDialog.show(mActivity, null, "Streaming video. Please wait..!");
        }
        if (!pDial.isShowing()) {
            pDial.show();
        }
        pDial.setCancelable(false);
        pDial.setCanceledOnTouchOutside(false);
    }

    private void dismissProgressDialog() {
        if (pDial != null && pDial.isShowing()) {
            pDial.dismiss();
        }
    }

    /**
     * Returns true when progress lies outside the range from startPosition to endPosition, showing
     * the end dialog and pausing playback. With a window of 0 to 60000, progress 60001 triggers
     * it, while exactly 60000 does not.
     */
    private boolean demoSetup(long progress) {
        boolean demo = false;
        // stop playing when demo ends
        if (startPosition > progress || endPosition < progress) {
            if (demoDialog == null) {
                demoDialog = new AlertDialog.Builder(mActivity)
                        .setMessage("Demo ends here. Please purchase the video")
                        .setPositiveButton("Purchase", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                mActivity.finish();
                            }
                        })
                        .setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                mActivity.finish();
                            }
                        })
                        .create();
            }
            if (!demoDialog.isShowing()) {
                demoDialog.show();
            }
            mPlayer.setPlayWhenReady(false);
            demo = true;
        }
        return demo;
    }

    private void setPlayerTime(int progress) {
        // Shows the position over the total duration, both passed in milliseconds to
        // VideoCipherPlayer.digitalClockTime.
        mCurrentTimeView.setText(VideoCipherPlayer.digitalClockTime(progress) + "/" + VideoCipherPlayer.digitalClockTime((int) mPlayer.getDuration()));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        setPlayerTime(progress);
        Log.d(TAG, "videoid-" + mVideoId + " progresschanged");

        Log.d(TAG, "onProgressChanged:progress: " + progress);

        // stop playing when demo ends
        if (!demoSetup(progress)) {
            if (fromUser) {
                // seek to the position selected by the user
                mPlayer.seekTo(progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playBackState) {
        this.playWhenReady = playWhenReady;
        // sync with local playWhenReady
        if (playWhenReady) {
            mPlayPauseButton.setBackgroundResource(android.R.drawable.ic_media_pause);
        } else {
            mPlayPauseButton.setBackgroundResource(android.R.drawable.ic_media_play);
        }
        switch (playBackState) {
            case VdoPlayer.STATE_BUFFERING:
                Log.d(TAG, "buffering started");
                showProgressDialog();
                break;

            case VdoPlayer.STATE_READY:
                dismissProgressDialog();
                break;
        }
    }

    @Override
    public void onSeekTo(long position) {
        Log.i(TAG, "onSeekTo: " + String.valueOf(position));
    }

    @Override
    public void onProgress(long progress) {
        // stop playing when demo ends
        if (demoSetup(progress) || playWhenReady == false) {
            return;
        }
        // setProgress calls onProgressChanged with fromUser false, which updates the label and
        // checks the window again without seeking.
        mSeekBar.setProgress((int) progress);
        setPlayerTime((int) progress);
    }

    @Override
    public void onPlaybackSpeedChanged(float speedMultiplier) {
    }

    @Override
    public void onBufferUpdate(long bufferTime) {
        // Secondary progress marks how far the buffer reaches on the seek bar.
        mSeekBar.setSecondaryProgress((int) bufferTime);
    }

    @Override
    public void onLoading(VdoPlayer.VdoInitParams vdoInitParams) {
        Log.i(TAG, "onLoading");
        showProgressDialog();
    }

    @Override
    public void onLoaded(VdoPlayer.VdoInitParams vdoInitParams) {
        Log.i(TAG, "onLoaded");
        dismissProgressDialog();
        mCurrentTimeView.setText("00:00/" + VideoCipherPlayer.digitalClockTime((int) mPlayer.getDuration()));
        mSeekBar.setMax((int) mPlayer.getDuration());
        mSeekBar.setEnabled(true);
        mSeekBar.setOnSeekBarChangeListener(this);
        mPlayPauseButton.setEnabled(true);
        mPlayer.setPlayWhenReady(true);
        setPlayerTime(0);
        mPlayPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer != null) {
                    if (playWhenReady) {
                        mPlayer.setPlayWhenReady(false);
                    } else {
                        mPlayer.setPlayWhenReady(true);
                    }
                }
            }
        });
    }

    @Override
    public void onLoadError(VdoPlayer.VdoInitParams vdoInitParams, ErrorDescription errorDescription) {
        Log.i(TAG, "onLoadError");
        dismissProgressDialog();
    }

    @Override
    public void onMediaEnded(VdoPlayer.VdoInitParams vdoInitParams) {
        Log.i(TAG, "onMediaEnded");
    }

    @Override
    public void onError(VdoPlayer.VdoInitParams vdoInitParams, ErrorDescription errorDescription) {
        // Shows the player's error text and clears the progress dialog so the screen does not stay
        // blocked.
        Log.e(TAG, "onError code " + errorDescription.errorCode + ": " + errorDescription.errorMsg);
        Toast.makeText(mActivity, errorDescription.errorMsg, Toast.LENGTH_SHORT).show();
        dismissProgressDialog();
    }

    @Override
    public void onTracksChanged(Track[] selectedVideoTracks, Track[] selectedAudioTracks) {
        Log.i(TAG, "onTracksChanged");
    }

}

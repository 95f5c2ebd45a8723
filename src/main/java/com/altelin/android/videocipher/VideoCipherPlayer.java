/*
 * Embeds a VdoPlayerFragment in an activity to stream one video and drives its custom controls,
 * access checks and usage recording. The constructor inflates the layout and adds the fragment;
 * start() checks the access window or demo allowance and network, then initializes the fragment.
 * onInitializationSuccess registers this object for playback events and either fetches an OTP on
 * an AsyncTask and loads it, or reloads cached params. onLoaded enables the controls. Progress and
 * state callbacks keep the seek bar, time text and progress dialog in step, and stop demo playback
 * outside its range. setUsageRecording must run before initialization, because the callbacks use
 * both recorders and accumulate usage intervals in startDuration/endDuration.
 */
package com.altelin.android.videocipher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.datamanagers.AccessControlManager;
import com.altelin.android.datamanagers.VdoDownloadManger;
import com.altelin.android.datamodels.AccessInfo;
import com.altelin.android.datamodels.VdoDownloadModel;
import com.altelin.android.lib.utils.NetworkUtils;
import com.altelin.content.syncmanager.TimeSynchronizer;
import com.altelin.ignitor.StoreFragmentActivity;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.lib.UsageRecorder;
import com.altelin.lib.VideoUsageRecorder;
import com.altelin.library.R;
import com.ralronia.aegis.media.ErrorDescription;
import com.ralronia.aegis.media.Track;
import com.ralronia.aegis.player.VdoPlayer;
import com.ralronia.aegis.player.VdoPlayerFragment;

import java.io.File;
import java.io.UnsupportedEncodingException;

/**
 *         This is helper class for Video cipher player.
 **/

public class VideoCipherPlayer implements VdoPlayer.InitializationListener, VdoPlayer.PlaybackEventListener, SeekBar.OnSeekBarChangeListener {
    final static String TAG = "VideoCipherPlayer";
    final static String OTP_URL = "https://api.ralronia.com/v2/otp/?video=";

    // replace with your client-secret key here
    final static String VALUE_CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    final static String KEY__CLIENT_SECRET = "clientSecretKey";
    private String otp = "";
    private UsageRecorder mUsageRecorder;
    private static final String VIDEO_CIPHER_DOWNLOADS_PATH = IgnitorApplication.getInstance().getExternalFilesDir(null).getPath();
    private VdoPlayerFragment playerFragment;
    /**
     * Set once the OTP arrives; later initializations (after onRestart/onResume) reload these
     * params instead of fetching a new OTP.
     */
    private VdoPlayer.VdoInitParams vdoParams;
    private Activity mActivity;
    private VdoPlayer mPlayer;
    private View mPlayerlayout;
    private View mControlsView;
    private SeekBar mSeekBar;
    private Button mPlayPauseButton;
    private TextView mCurrentTimeView;
    private String mVideoId;
    private ProgressDialog pDial;
    /**
     * Mirrors the player's last reported playWhenReady; onProgress only updates the UI and the
     * play/pause button chooses its action from this value.
     */
    private boolean playWhenReady;
    /**
     * Bounds, in milliseconds of player time, of the usage interval currently being watched; each
     * flush passes them to updateUsage and moves startDuration forward.
     */
    private long startDuration = 0, endDuration = 0;
    /**
     * isRestart is set by onRestart and consumed by onResume to re-initialize the fragment.
     */
    private boolean isRestart, isBuffering = false;
    /**
     * Ensures updateViewCount increments the stored count at most once per instance, even when
     * onLoaded fires again after a restart.
     */
    private boolean isViewCountUpdated;
    /**
     * Last position reported while playing; onLoaded seeks here, so a reload resumes where
     * playback stopped (0 on the first load).
     */
    private int currentPosition = 0;
    private AccessInfo accessInfo;
    /**
     * Set by hasAccess when the date window has passed but views remain; enables the position
     * limit checks in demoSetup.
     */
    private boolean isDemo;
    /**
     * Built lazily on the first out-of-range position and reused so repeated progress callbacks
     * don't stack dialogs.
     */
    private AlertDialog demoDialog;
    private VideoUsageRecorder usageRecorder;
    /*
    seekbar
     */
    private boolean isSeeking;

    /*
    ----------------------- playback speed-----------------------------
     */
    private final static float allowedSpeedList[] =
            {0.5f, 0.75f, 1f, 1.25f, 1.5f, 1.75f, 2f};
    /**
     * Parallel to allowedSpeedList: label i names speed i, and chosenSpeedIndex indexes both (its
     * default 2 is "1x").
     */
    private final static CharSequence allowedSpeedStrList[] =
            {"0.5x", "0.75x", "1x", "1.25x", "1.5x", "1.75x", "2x"};

    private Button speedControlButton;
    // chosen speed
    private int chosenSpeedIndex = 2;

    /**
     * Content id handed to stopAndAddUsageEntry when the player closes.
     */
    private String contentUri;


    /**
     * Inflating with a non-null root attaches player_layout to container and returns the
     * container, so the lookups below search inside it. Play/pause stays disabled until
     * onInitializationSuccess.
     */
    public VideoCipherPlayer(String videoId, Activity context, ViewGroup container, AccessInfo accessInfo) {
        mActivity = context;
        mVideoId = videoId;
        this.accessInfo = accessInfo;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.player_layout, container);

        mPlayerlayout = view.findViewById(R.id.vdo_player_layout);
        addPlayerFragment();
        mControlsView = mPlayerlayout.findViewById(R.id.controls);
        mSeekBar = (SeekBar) mControlsView.findViewById(R.id.seek_bar);
        mPlayPauseButton = (Button) mControlsView.findViewById(R.id.play_pause);
        mCurrentTimeView = (TextView) mControlsView.findViewById(R.id.current_time);
        speedControlButton = (Button) mControlsView.findViewById(R.id.speed_control_button);
        mPlayPauseButton.setEnabled(false);
        // Returning true consumes every touch; only ACTION_DOWN toggles, so one tap flips the
        // controls once.
        mPlayerlayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_DOWN){
                    toggleControlViewVisibility();
                }

                return true;
            }
        });
        // One-shot hide 5000 ms after construction, regardless of whether the user has toggled the
        // controls meanwhile; the Handler binds to the constructing thread's Looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mControlsView.setVisibility(View.GONE);
            }
        },5000);
    }


    /**
     * commit() is asynchronous, so the fragment is attached later on the main thread; start() uses
     * the instance directly.
     */
    private void addPlayerFragment() {
        FragmentManager fm = mActivity.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        playerFragment = new VdoPlayerFragment();
        ft.add(R.id.vdo_fragment_container, playerFragment);
        ft.commit();

    }

    private void removePlayerFragment() {
        if (playerFragment != null) {
            FragmentManager fm = mActivity.getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(playerFragment);
            ft.commit();
        }
    }

    /**
     * Flips only between VISIBLE and GONE; a view left INVISIBLE is not changed.
     */
    private void toggleControlViewVisibility() {
        if(mControlsView.getVisibility()==View.VISIBLE){
            mControlsView.setVisibility(View.GONE);
        }else if(mControlsView.getVisibility()==View.GONE){
            mControlsView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Creates both recorders; onInitializationSuccess, onPlayerStateChanged, seeks and close all
     * dereference them.
     */
    public void setUsageRecording(String contentId,String bookId){
        this.contentUri = contentId;
        usageRecorder=new VideoUsageRecorder(mActivity,contentId,bookId);
        mUsageRecorder = new UsageRecorder(mActivity);

    }
    @SuppressLint("NewApi")
    private static boolean isActivityFinished() {
        Context mContext = null;
        boolean result = false;
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            if (activity.isFinishing()
                    || activity.isDestroyed()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Posted to the UI thread so it can be called from any callback. The dialog is created once
     * and reused; back can cancel it, outside touches cannot.
     */
    private void showProgressDialog() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pDial == null) {
                    pDial = ProgressDialog.show(mActivity, null, "Streaming video. Please wait..!");
                }
                pDial.setCancelable(true);
                if (!pDial.isShowing()) {
                    pDial.show();
                }
                pDial.setCanceledOnTouchOutside(false);
            }
        });

    }

    /**
     * Made non-cancelable so the user has to choose one of the two buttons.
     */
    private void showWarningDialog(String message, String positiveBtnText, DialogInterface.OnClickListener positiveListener, String negativeBtnText, DialogInterface.OnClickListener negitiveListener) {
        AlertDialog dlg = new AlertDialog.
                Builder(mActivity).
                setTitle(null).
                setMessage(message).
                setPositiveButton(positiveBtnText, positiveListener).
                setNegativeButton(negativeBtnText, negitiveListener).
                show();
        dlg.setCancelable(false);
    }

    /**
     * The date bounds are multiplied by 1000, so they are treated as seconds against the synced
     * time in milliseconds; e.g. startDate 1000 becomes 1,000,000 ms. Outside the window,
     * remaining views (numberOfTimes > viewCount) switch on demo mode and still grant access;
     * otherwise the Buy/No thanks dialog appears. A null accessInfo returns false with no dialog.
     */
    private boolean hasAccess() {
        long curTime = TimeSynchronizer.getInstance(mActivity).getTodayDate();
        if (accessInfo != null) {
            if ((accessInfo.startDate * 1000) <= curTime && curTime <= (accessInfo.endDate * 1000)) {
                return true;
            } else {
                if (accessInfo.numberOfTimes > accessInfo.viewCount) {
                    isDemo = true;
                    return true;
                }
                dismissProgressDialog();
                String message = "Either access to this item has been expired or you do not have access to this item. Please click buy to purchase this item.";
                DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The application context is not an activity, so starting an activity from
                        // it requires FLAG_ACTIVITY_NEW_TASK.
                        Intent launchStore = new Intent(IgnitorApplication.getContext(), StoreFragmentActivity.class);
                        launchStore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        IgnitorApplication.getContext().startActivity(launchStore);
                        mActivity.finish();
                    }
                };
                DialogInterface.OnClickListener negitive = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mActivity.finish();
                    }
                };
                showWarningDialog(message, "Buy", positive, "No thanks", negitive);
            }

        }
        return false;
    }

    /**
     * In demo mode a position before startPosition or after endPosition shows the purchase dialog,
     * pauses the player and returns true so the caller skips its normal update. E.g. range
     * 0..60000 with 61000 gives true; 30000 gives false. Both dialog buttons finish the activity.
     */
    private boolean demoSetup(long timeInMillis) {
        boolean demoActive = false;
        if (isDemo) {
            if (accessInfo.startPosition > timeInMillis || accessInfo.endPosition < timeInMillis) {
                if (demoDialog == null) {
                    demoDialog = new AlertDialog.Builder(mActivity).
                            setMessage("Demo ends here. Please purchase the video").
                            setPositiveButton("Purchase", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    mActivity.finish();
                                }
                            }).
                            setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    mActivity.finish();
                                }
                            }).create();
                }
                if (!demoDialog.isShowing()) {
                    demoDialog.show();
                }
                mPlayer.setPlayWhenReady(false);
                demoActive = true;
            }
        }
        return demoActive;
    }

    /**
     * The outcome arrives asynchronously through onInitializationSuccess or
     * onInitializationFailure after initialize(this).
     */
    public void start() {
        if (mVideoId == null || mVideoId.isEmpty()) {
            Toast.makeText(mActivity, "Not a valid videoId", Toast.LENGTH_SHORT).show();
            return;
        }
        Log.d(TAG, "videoid-" + mVideoId);
        if (hasAccess()) {
            Log.d(TAG, "videoid-" + mVideoId + " hasaccess");
            // When a completed download exists only a toast is shown and nothing is played or
            // initialized.
            if (isOfflineVideoReady()) {
                Log.d(TAG, "videoid-" + mVideoId + " play offline");
                Toast.makeText(mActivity,"Offline player not avaialable at this time",Toast.LENGTH_SHORT).show();
            } else {
                if (NetworkUtils.hasNetworkConectivity(mActivity)) {
                    Log.d(TAG, "videoid-" + mVideoId + " stream");
                    playerFragment.initialize(this);
                } else {
                    showDialog("Unable to connect internet. Please check your network connection");
                }

            }
        }


    }

    /**
     * Plain message with an OK button that just dismisses it.
     */
    private void showDialog(String message) {
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        };
        AlertDialog dialog = new AlertDialog.Builder(mActivity).setMessage(message).setPositiveButton("Ok", okListener).create();
        dialog.show();
    }

    /**
     * Ready only when a download record exists for this id and its status is exactly "completed".
     */
    private boolean isOfflineVideoReady() {
        VdoDownloadModel vdoDownloadModel = VdoDownloadManger.findByVideoId(mVideoId);
        return vdoDownloadModel != null && vdoDownloadModel.downloadStatus.equals("completed");
    }


    /**
     * Only swaps the button icon; the player's state is not touched.
     */
    public void play() {
        mPlayPauseButton.setBackgroundResource(android.R.drawable.ic_media_pause);
    }

    /**
     * Does nothing before initialization succeeds, since mPlayer is set only there.
     */
    public void stop() {
        if (mPlayer != null) {
            mPlayer.stop();
        }

    }

    /**
     * Icon change only, like play().
     */
    public void pause() {
        mPlayPauseButton.setBackgroundResource(android.R.drawable.ic_media_play);
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread, doInBackground on a worker, so the
     * network OTP request stays off the UI thread. A null or empty OTP only produces a toast and
     * log lines; nothing is loaded.
     */
    private void getOtpAndStartPlayer(final VdoPlayer vdoPlayer) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog();
            }

            @Override
            protected String doInBackground(Void... params) {
                String otp;
                otp = RalroNiaAPIAdapter.getOtpForVideoId(mVideoId);
                return otp;
            }

            @Override
            protected void onPostExecute(String otp) {
                super.onPostExecute(otp);
                if (otp != null && !otp.isEmpty()) {
                    Log.d(TAG, "Video id: " + mVideoId);
                    Log.d(TAG, "videoid-" + mVideoId + " received otp");
                    // Playback info is the JSON-like string with the video id, Base64-encoded from
                    // UTF-8; e.g. id abc gives { videoId:"abc" } before encoding.
                    String info = "{ videoId:\"" + mVideoId + "\" }";
                    try {
                        String playbackInfo = Base64.encodeToString(info.getBytes("UTF-8"), Base64.DEFAULT);
                        vdoParams = VdoPlayer.VdoInitParams.createParamsWithOtp(otp, playbackInfo);
                        vdoPlayer.load(vdoParams);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(mActivity, "Otp not received" + mVideoId, Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "Otp not received-" + "videoid-" + mVideoId);
                    logVideoInfo();
                }
            }
        }.execute();

    }

    private void logVideoInfo() {
        Log.d(TAG, mVideoId);
    }

    /**
     * No effect when the dialog was never created or is already hidden.
     */
    private void dismissProgressDialog() {
        if (pDial != null && pDial.isShowing()) {
            pDial.dismiss();
        }
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // This also runs for the programmatic setProgress in onProgress. Only a user seek starts
        // a new usage interval.
        Log.d(TAG, "videoid-" + mVideoId + " progresschanged");
        Log.d(TAG, "onProgressChanged:progress: " + progress);
        // Demo limits are checked before anything else, so an out-of-range drag is stopped without
        // seeking.
        if (isDemo) {
            if (demoSetup(progress)) {
                return;
            }
        }
        // A user seek closes the current interval at the player's position and opens a new one at
        // the target; e.g. playing from 10000 to 25000 then dragging to 40000 records (10000,
        // 25000) and sets startDuration to 40000.
        if (fromUser) {
            isSeeking = true;
            endDuration = mPlayer.getCurrentTime();
            usageRecorder.updateUsage(startDuration,endDuration);
            startDuration = progress;

            setPlayerTime(progress);
            mPlayer.seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Only acts after onRestart; playWhenReady is cleared so onProgress ignores updates until the
     * player reports playing again.
     */
    public void onResume() {
        if (isRestart) {
            isRestart = false;
            playWhenReady = false;
            playerFragment.initialize(this);
        }
    }

    /**
     * onBackPressed, onDestroy and onStop all funnel into close().
     */
    public void onBackPressed() {
        close();
    }

    public void onPause() {

    }


    public void onDestroy() {
        close();
    }

    /**
     * mPlayer is cleared before recording, so only the first of several close() calls (e.g. onStop
     * then onDestroy) flushes usage. Any exception from the recorders or the catalog lookup is
     * caught and printed.
     */
    public void close() {
        dismissProgressDialog();
        try {
            if (mPlayer != null) {
                endDuration = mPlayer.getCurrentTime();
                mPlayer=null;

                usageRecorder.updateUsage(startDuration, endDuration);
                mUsageRecorder.stopAndAddUsageEntry(contentUri, null, AltelinCatalog.getinstance().getCurrentBook().getBookId(),
                        "videocipher", "animation");
                usageRecorder.endUsage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * videoid will be the folder name where the media is stored
     */
    private static String getVideoFolderPath(String folderName) {
        // The folder sits under the app's internal files directory and is created if missing; the
        // path is returned even if mkdirs fails.
        String fullPath = IgnitorApplication.getContext().getFilesDir().getAbsolutePath();
        fullPath += "/" + folderName;
        File baseDirectory = new File(fullPath);
        if (!baseDirectory.exists()) {
            baseDirectory.mkdirs();
        }
        return baseDirectory.getAbsolutePath();
    }

    public View getmPlayerlayout() {
        return mPlayerlayout;
    }


    /**
     * Runs from onLoaded; the flag keeps re-loads after a restart from counting another view, and
     * the new count is persisted through AccessControlManager.
     */
    public void updateViewCount() {
        if (!isViewCountUpdated) {
            isViewCountUpdated = true;
            accessInfo.viewCount++;
            AccessControlManager.update(accessInfo);
        }
    }

    /**
     * Takes effect only until the first OTP fetch, since later initializations reuse cached
     * vdoParams.
     */
    public void setVideoId(String videoId) {
        mVideoId = videoId;
    }

    /**
     * Duration is in milliseconds; dividing by 1000 feeds formatElapsedTime, e.g. 125000 shows
     * "00:00/02:05". The seek bar max is the duration in ms, so progress values are positions in
     * ms.
     */
    @Override
    public void onInitializationSuccess(VdoPlayer.PlayerHost playerHost, VdoPlayer vdoPlayer, boolean b) {
        Log.d(TAG, "success");
        Log.d(TAG, "videoid-" + mVideoId + " onInitializationSuccess");

        mPlayer = vdoPlayer;
        mPlayer.addPlaybackEventListener(this);
        String duration = DateUtils.formatElapsedTime(mPlayer.getDuration() / 1000);
        mCurrentTimeView.setText("00:00/" + duration);
        usageRecorder.startUsage((int) mPlayer.getDuration());
        mUsageRecorder.startUsageRecording();
        mSeekBar.setOnSeekBarChangeListener(this);
        mSeekBar.setMax((int) mPlayer.getDuration());
        mPlayPauseButton.setEnabled(true);

        // First initialization fetches an OTP; re-initialization after a restart loads the cached
        // params directly.
        if (vdoParams == null) {
            getOtpAndStartPlayer(vdoPlayer);
        } else {
            mPlayer.load(vdoParams);
        }
    }

    @Override
    public void onInitializationFailure(VdoPlayer.PlayerHost playerHost, ErrorDescription errorDescription) {
        Log.e(TAG, "onInitializationFailure: errorCode = " + errorDescription.errorCode + ": " + errorDescription.errorMsg);
        Toast.makeText(mActivity, "initialization failure: " + errorDescription.errorMsg, Toast.LENGTH_LONG).show();
        Log.d(TAG, "videoid-" + mVideoId + " onInitializationFailure");
        dismissProgressDialog();
    }

    /**
     * Any report with playWhenReady false closes the usage interval, e.g. start 0 and pause at
     * 30000 records (0, 30000) and moves startDuration to 30000.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playBackState) {

        this.playWhenReady = playWhenReady;
        if (playWhenReady) {
            mPlayPauseButton.setBackgroundResource(android.R.drawable.ic_media_pause);

        } else {
            mPlayPauseButton.setBackgroundResource(android.R.drawable.ic_media_play);
            endDuration = mPlayer.getCurrentTime();
            usageRecorder.updateUsage(startDuration, endDuration);
            startDuration = endDuration;
        }
        // Buffering shows the progress dialog and STATE_READY dismisses it; other states leave it
        // as is.
        switch (playBackState) {
            case VdoPlayer.STATE_BUFFERING:
                isBuffering = true;
                Log.d(TAG, isBuffering ? "buffering started" : "buffering stopped");
                if (isBuffering) {
                    showProgressDialog();
                }
                break;
            case VdoPlayer.STATE_READY:
                isBuffering = false;
                dismissProgressDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSeekTo(long positionMillis) {
        Log.i(TAG, "onSeekTo: " + String.valueOf(positionMillis));
    }

    /**
     * Demo limits are checked on every tick; while playing the position is saved for resume and
     * pushed to the seek bar, whose listener sees fromUser false and does not seek.
     */
    @Override
    public void onProgress(long millis) {
        if (isDemo) {
            if (demoSetup(millis)) {
                return;
            }
        }
        if (playWhenReady) {
            currentPosition = (int) millis;
            mSeekBar.setProgress((int) millis);
            setPlayerTime((int) millis);
        }
    }

    /**
     * Formats both position and duration with digitalClockTime, e.g. 65000 of 3725000 gives
     * "01:05/01:02:05".
     */
    private void setPlayerTime(int millis) {
        mCurrentTimeView.setText(digitalClockTime(millis) + "/" + digitalClockTime((int) mPlayer.getDuration()));
    }

    /**
     * Buffered position in ms, shown as the bar's secondary progress on the same scale as
     * progress.
     */
    @Override
    public void onBufferUpdate(long bufferTime) {
        mSeekBar.setSecondaryProgress((int) bufferTime);
    }

    @Override
    public void onPlaybackSpeedChanged(float speed) {
        Log.i(TAG, "onPlaybackSpeedChanged " + speed);
        updateSpeedControlButton();
    }

    /**
     * Passing null makes the controls visible while the progress dialog shows.
     */
    @Override
    public void onLoading(VdoPlayer.VdoInitParams vdoInitParams) {
        Log.i(TAG, "onLoading");
        updateErrorView(null);
        showProgressDialog();
    }

    /**
     * Seeks to the saved position, starts playback, counts the view and only now attaches the
     * button listeners, so the buttons do nothing before the first load.
     */
    @Override
    public void onLoaded(VdoPlayer.VdoInitParams vdoInitParams) {
        Log.i(TAG, "onLoaded");
        dismissProgressDialog();
        // enabling UI

        mSeekBar.setMax((int) mPlayer.getDuration());
        mSeekBar.setEnabled(true);
        mSeekBar.setOnSeekBarChangeListener(this);
        mPlayPauseButton.setEnabled(true);
        mPlayer.seekTo(currentPosition);
        mPlayer.setPlayWhenReady(true);
        setPlayerTime(0);
        updateViewCount();
        updateSpeedControlButton();
        speedControlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer != null) {
                    if (v == speedControlButton) {

                        showSpeedControlDialog();
                    }
                }
            }
        });
        // Toggles from the mirrored playWhenReady; the icon is updated later by
        // onPlayerStateChanged, not here.
        mPlayPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

    /**
     * Maps the player's real speed to the nearest preset, e.g. 1.3 gives index 3 "1.25x"; the
     * button is hidden when no player exists or speed control is unsupported.
     */
    private void updateSpeedControlButton() {
        if (mPlayer != null && mPlayer.isSpeedControlSupported()) {
            speedControlButton.setVisibility(View.VISIBLE);
            float speed = mPlayer.getPlaybackSpeed();

            // get the value which is hopefully the closest one in array
            chosenSpeedIndex = getClosestFloatIndex(allowedSpeedList, speed);
            speedControlButton.setText(allowedSpeedStrList[chosenSpeedIndex]);
        } else {
            speedControlButton.setVisibility(View.GONE);
        }
    }

    private void updateAll() {
        updateSpeedControlButton();
    }

    /**
     * Refreshes the speed button only when the controls were hidden.
     */
    public void show() {
        if (!controllerVisible()) {
            mControlsView.setVisibility(View.VISIBLE);
            updateAll();
        }
    }

    /**
     * Both branches end with the controls visible: with an error they are set GONE and show()
     * makes them visible and refreshes the speed button; without one they are set VISIBLE and
     * show() does nothing more.
     */
    private void updateErrorView(@Nullable ErrorDescription errorDescription) {

        if (errorDescription != null) {
            mControlsView.setVisibility(View.GONE);
            show();
        } else {
            mControlsView.setVisibility(View.VISIBLE);
            show();
        }
    }

    public boolean controllerVisible() {
        return mControlsView.getVisibility() == View.VISIBLE;
    }

    /**
     * Linear scan keeping the smallest distance; the strict < keeps the lower index on ties, e.g.
     * 0.625 picks 0.5 (index 0). refArray must be non-empty.
     */
    public int getClosestFloatIndex(float[] refArray, float comp) {
        float dist = Math.abs(refArray[0] - comp);
        int index = 0;
        // sequential search
        for (int i = 1; i < refArray.length; i++) {
            float currDist = Math.abs(refArray[i] - comp);
            if (currDist < dist) {
                index = i;
                dist = currDist;
            }
        }
        return index;
    }

    /**
     * Preselects chosenSpeedIndex; picking an item sets the speed, and the button label follows
     * through onPlaybackSpeedChanged.
     */
    private void showSpeedControlDialog() {
        new AlertDialog.Builder(mActivity)
                .setSingleChoiceItems(allowedSpeedStrList, chosenSpeedIndex,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (mPlayer != null) {
                                    float speed = allowedSpeedList[which];
                                    // setting playback speed
                                    mPlayer.setPlaybackSpeed(speed);
                                    mPlayer.setPlaybackSpeed(speed);
                                }
                                dialog.dismiss();
                            }
                        }
                ).setTitle("Choose playback speed").show();
    }

    /**
     * Shows the error text and leaves the controls visible through updateErrorView.
     */
    @Override
    public void onLoadError(VdoPlayer.VdoInitParams vdoInitParams, ErrorDescription errorDescription) {
        Log.i(TAG, "onLoadError");
        Toast.makeText(mActivity, errorDescription.toString(), Toast.LENGTH_SHORT).show();
        dismissProgressDialog();
        updateErrorView(errorDescription);
    }

    @Override
    public void onMediaEnded(VdoPlayer.VdoInitParams vdoInitParams) {
        Log.i(TAG, "onMediaEnded");

    }

    /**
     * Reports the message and clears the progress dialog; player state and controls are left
     * unchanged.
     */
    @Override
    public void onError(VdoPlayer.VdoInitParams vdoInitParams, ErrorDescription errorDescription) {
        Log.e(TAG, "onError code " + errorDescription.errorCode + ": " + errorDescription.errorMsg);
        Toast.makeText(mActivity, errorDescription.errorMsg, Toast.LENGTH_SHORT).show();
        dismissProgressDialog();
    }

    @Override
    public void onTracksChanged(Track[] tracks, Track[] tracks1) {
        Log.i(TAG, "onTracksChanged");

    }

    /**
     * Integer division drops milliseconds; hours appear only when above zero, minutes always. E.g.
     * 3725000 gives sec 3725, hrs 1, min 2, sec 5, so "01:02:05"; 65000 gives "01:05".
     */
    static String digitalClockTime(int tot) {
        int sec = tot / 1000;
        int hrs = sec / 3600;
        int min = (sec - (hrs * 60 * 60)) / 60;
        sec = sec - hrs * 60 * 60 - min * 60;
        String timeThumb = "";

        if (hrs > 0) {
            if (hrs < 10) {
                timeThumb += "0" + hrs + ":";
            } else {
                timeThumb += hrs + ":";
            }
        }
        if (min > 0) {
            if (min < 10) {
                timeThumb += "0" + min + ":";
            } else {
                timeThumb += min + ":";
            }
        } else {
            timeThumb += "00:";
        }
        if (sec < 10) {
            timeThumb += "0" + sec;
        } else {
            timeThumb += sec;
        }
        return timeThumb;
    }

    public void onStop() {
        close();
    }

    /**
     * Marks the instance so the following onResume re-initializes the player fragment.
     */
    public void onRestart() {
        isRestart = true;
    }
}

/*
 * Plays one local audio file inside the in-place frame, with a play/pause button, a seek bar and a
 * time label. initialize inflates the layout and binds the controls. start creates a MediaPlayer,
 * and playMp3 resolves the path, prepares the player and starts it; the path goes through NCISNew
 * when Constants.CHIP_TYPE_OPEN_ENCRYPTED is set. While audio plays, a background updater thread
 * moves the seek bar once a second and hides the frame after a few visible ticks, and
 * onProgressChanged turns seek bar changes into seeks and label text. Completion asks the
 * controller to close the player, and close releases the MediaPlayer through stopAudio.
 */
package com.altelin.android.content.manager;

import android.graphics.Point;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import c3.e1.w0.EncContentInfo;
import c3.e1.w0.NCISNew;

import com.altelin.android.constants.Constants;
import com.altelin.android.lib.pojos.Session;
import com.altelin.lib.IInPlaceConsumer;
import com.altelin.livepage.utils.Content;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Plays one audio file in the in-place frame with a seek bar and play/pause button. The duration
 * fields and seek bar values are whole seconds, and MediaPlayer works in milliseconds.
 */
public class InPlaceAudioPlayer extends AbstractInplaceContentPlayer implements
        SeekBar.OnSeekBarChangeListener,
        MediaPlayer.OnCompletionListener {

    /**
     * Created anew in each start, then released and set to null by stopAudio; the click listener,
     * onPause and onResume do nothing while it is null.
     */
    private MediaPlayer mp;
    private ImageButton mPlayPauseButton, close;
    private SeekBar mSeekBar;
    private TextView currentTime;
    private long totalDurationSeconds;
    private long currentPositionSeconds;
    private Session session;
    private String mtopicName = null;
    /**
     * Counts updater ticks spent with both the frame and the holder visible; once it passes 3 the
     * frame is hidden and the count restarts at 0.
     */
    private int timeToHideDisplay = 0;
    /**
     * Position in whole seconds, written by the updater thread and read by the UI runnable that
     * thread posts.
     */
    private int pos=0;
    /**
     * Volatile so each updater loop reads the latest thread that startPlayProgressUpdater stored,
     * not a cached value.
     */
    private volatile Thread thread=null;

    public InPlaceAudioPlayer(IInPlaceConsumer controller, Content content, String topicName) {
        super(controller, content, Type.AUDIO_PLAYER);
        mtopicName = topicName;
    }
    @Override
    public void initialize() {
        super.initialize();

        try {

            // Inflated without a parent and attached to inPlaceHolder below; the findViewById
            // calls that follow go through the activity, so they find these controls only after
            // that addView.
            final View audio_layout = mActivity.getLayoutInflater().inflate(R.layout.in_place_audio, null);

            inPlaceFrameLayout.findViewById(R.id.top_control).setVisibility(View.GONE);
            mContainer.setBackgroundResource(0);
            inPlaceHolder.addView(audio_layout);
            inPlaceHolder.setVisibility(View.VISIBLE);
            inPlaceFrameLayout.setVisibility(View.VISIBLE);

            final TextView topicName = (TextView) mActivity.findViewById(R.id.Topic_name_audio_file_id);
            final TextView subTopicName = (TextView) mActivity.findViewById(R.id.sub_topic_name_audio_file_id);
            // The content data must be a Content.ExternalFile; any other type throws
            // ClassCastException, which the catch below absorbs, leaving the later controls
            // unbound.
            Content.ExternalFile extFile = (Content.ExternalFile) mContent.getData();
            subTopicName.setText(extFile.getDisplayName());
            topicName.setText("");
            mPlayPauseButton = (ImageButton) mActivity.findViewById(R.id.play_pause_in_audio_play);
            mPlayPauseButton.setOnClickListener(mp3PlayPauseOnClickListener);

            currentTime = (TextView) mActivity.findViewById(R.id.audio_time_status_id);
            mSeekBar = (SeekBar) mActivity.findViewById(R.id.seekBar_audio_bar);
            mSeekBar.setOnSeekBarChangeListener(this);

            close = (ImageButton) mActivity.findViewById(R.id.bt_audio_close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mController.closePlayer();
                }
            });

        } catch (Exception e) {

            e.fillInStackTrace();

        }

    }

    @Override
    public void start() {
        super.start();
        // A new MediaPlayer on each start; the completion listener is set before playback so that
        // the end of the track closes the player.
        mp = new MediaPlayer();
        mp.setOnCompletionListener(this);
        playMp3(filePath);
    }

    private void playMp3(String path) {
        try {
            mp.reset();
            // path must contain a '/': for "/a/b/song.mp3", lastIndexOf gives 4, so the directory
            // is "/a/b" and the name is "song.mp3". Without a '/', substring(0, -1) throws
            // StringIndexOutOfBoundsException, which none of these catches handle.
            int lastCharacter = path.lastIndexOf("/");
            String path1 = path.substring(0, lastCharacter);
            String path2 = path.substring(lastCharacter + 1);
            File dir = new File(path1);
            // Creates any missing parent directories before the File is built from them.
            dir.mkdirs();
            File file = new File(dir, path2);
            String filePath = file.getAbsolutePath();

            // Handling Open encrypted files.
            if (Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
                // Passes the path with mContent.getSrc() removed, and playback then opens the file
                // path returned in EncContentInfo instead of the original one.
                EncContentInfo encContentInfo = NCISNew
                        .handleNCISDynamicFilePath(file, filePath.replace(mContent.getSrc(), ""),
                                mContent.isPackage(), mActivity);
                filePath = encContentInfo.getOfsFilePath();

            }

            FileInputStream inputStream = new FileInputStream(new File(filePath));
            // MediaPlayer takes its own reference to the descriptor during setDataSource, so the
            // stream can be closed right after this call.
            mp.setDataSource(inputStream.getFD());
            inputStream.close();

            // prepare blocks until the source is ready; getDuration below only gives the track
            // length after it.
            mp.prepare();

            mp.start();
            mSeekBar.setProgress(0);
            // Milliseconds become whole seconds, truncated: 185400 ms gives a seek bar maximum of
            // 185 and a label of "00:00/03:05".
            totalDurationSeconds = (mp.getDuration()/1000);
            mSeekBar.setMax((int) (totalDurationSeconds));
            currentTime.setText(getDurationString(0, (int) (totalDurationSeconds)));
            // Set after setProgress(0), so the pause icon replaces the play icon that
            // onProgressChanged shows at progress 0.
            mPlayPauseButton.setImageResource(R.drawable.audioplayer_pause_btn);
            // Must follow mp.start, because the updater starts a thread only while mp.isPlaying is
            // true.
            startPlayProgressUpdater();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private View.OnClickListener mp3PlayPauseOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Pauses when playing; otherwise resumes and starts a fresh updater thread, which
            // makes any older updater leave its loop.
            if (mp != null && mp.isPlaying()) {

                if (mp != null) {
                    mp.pause();
                    mPlayPauseButton.setImageResource(R.drawable.audioplayer_play_btn);
                }
            } else {
                if (mp != null) {
                    mp.start();
                    mPlayPauseButton.setImageResource(R.drawable.audioplayer_pause_btn);
                    startPlayProgressUpdater();
                }

            }
        }
    };

    /**
     * Starts a background thread only when mp is playing and its position is still before the end.
     * The new thread is stored in thread, so an earlier updater stops at its next loop check.
     */
    public void startPlayProgressUpdater() {

        try {
            if (mp != null && mp.isPlaying()) {
                if (mp.getCurrentPosition() < mp.getDuration()) {

                    thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The loop ends when playback stops or a newer updater thread
                                // replaces this one. If mp is nulled or released by stopAudio,
                                // this check throws and the outer catch ends the thread.
                                while (thread == Thread.currentThread() && mp.isPlaying()) {

                                    try {

                                        // Read on this thread but applied on the UI thread, where
                                        // the SeekBar must be changed; the posted setProgress also
                                        // fires onProgressChanged, which refreshes the time label.
                                        pos = mp.getCurrentPosition() / 1000;
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mSeekBar.setProgress(pos);
                                            }
                                        });
                                        // Counts only while both the frame and the holder are
                                        // shown; after the fourth such tick, about four seconds,
                                        // the frame is hidden and counting restarts.
                                        if(inPlaceFrameLayout.getVisibility() == View.VISIBLE && inPlaceHolder.getVisibility() == View.VISIBLE) {
                                            timeToHideDisplay ++;
                                        }

                                        if(timeToHideDisplay > 3) {
                                            mActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    inPlaceFrameLayout.setVisibility(View.GONE);
                                                }
                                            });

                                            timeToHideDisplay = 0;
                                        }

                                        // One tick per second, matching the whole-second units of
                                        // the seek bar.
                                        Thread.sleep(1000);
                                    } catch (Exception e) {
                                        // A failing tick is not rethrown; the loop condition alone
                                        // decides whether another tick runs.
                                        e.fillInStackTrace();
                                    }
                                }

                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                        }
                    });
                    thread.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Stops and releases the player, then nulls mp so that the listeners and lifecycle methods
     * skip it. If stop or release throws, the exception is printed and mp keeps its value.
     */
    public void stopAudio() {
        try {
            if (mp != null) {
                mp.stop();
                mp.release();
                mp = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Posts closePlayer to the UI thread through runOnUiThread.
     */
    private void checkAudioPlayerToClose() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mController.closePlayer();
            }
        });
    }

    /**
     * Formats "mm:ss/mm:ss": 75 and 605 seconds give "01:15/10:05". Minutes are not carried into
     * hours, so 3725 seconds shows as "62:05".
     */
    private String getDurationString(int currentSeconds, int totalSeconds) {
        return handleNumber(currentSeconds / 60) + ":" + handleNumber(currentSeconds % 60) + "/" + handleNumber(totalSeconds / 60) + ":" + handleNumber(totalSeconds % 60);
    }

    /**
     * Pads a single digit with a leading zero: 7 gives "07", while 12 stays "12".
     */
    private String handleNumber(int number) {
        return number < 10 ? "0" + number : "" + number;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Called both for user drags and for the updater's setProgress, but only a user change
        // seeks; dragging to 42 calls seekTo(42000).
        currentPositionSeconds = progress;
        if (fromUser) {
            mp.seekTo((int) currentPositionSeconds * 1000);
        }
        if (progress == 0) {
            mPlayPauseButton.setImageResource(R.drawable.audioplayer_play_btn);
        }
        currentTime.setText(getDurationString((int) currentPositionSeconds, (int) totalDurationSeconds));
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        checkAudioPlayerToClose();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mp != null) {
            mp.pause();
            mPlayPauseButton.setImageResource(R.drawable.audioplayer_play_btn);
            startPlayProgressUpdater();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mp != null) {
            mp.start();
            mPlayPauseButton.setImageResource(R.drawable.audioplayer_pause_btn);
            startPlayProgressUpdater();
        }

    }

    @Override
    public void close() {
        super.close();
        stopAudio();
    }

    @Override
    public void setPlayerMode(Mode mode) {
        // For every mode, the margins center a 350 by 110 area in the parent. A 1280x800 parent
        // gives vlWidth 930, so left and right margins of 465, and vlHeight 690, so top and bottom
        // margins of 345.
        Point size = mController.getParentSize();
        int pHeight = size.y;
        int pWidth = size.x;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) inPlaceFrameLayout.getLayoutParams();
        int actionbarHeight = 110;
        int actionbarWidth = 350;
        int vlWidth = pWidth - actionbarWidth;
        int vlHeight = (pHeight - actionbarHeight);
        params.leftMargin = vlWidth / 2;
        params.rightMargin = params.leftMargin;
        params.topMargin = vlHeight / 2;
        params.bottomMargin = params.topMargin;
        currentPlayerMode = mode;
        mContainer.requestLayout();
    }

}

/*
 * Plays one MP3 file in a control bar that is inserted into the activity's audio container, with a
 * play/pause button, a seek bar, an elapsed/total time label and a close button. It also records
 * how long the content was used. Callers construct it, call initialize() to inflate and bind the
 * views, and then call start(), which creates the MediaPlayer and begins playback. A background
 * thread polls the player once a second and posts the position to the seek bar on the UI thread,
 * and onProgressChanged keeps the time label in step. The close button, back press and end of
 * playback all lead to close(), which releases the player, stores the usage entry and removes the
 * bar.
 */
package com.altelin.ignitor;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import c3.e1.w0.EncContentInfo;
import c3.e1.w0.NCISNew;

import com.altelin.android.constants.Constants;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.lib.pojos.Session;
import com.altelin.ignitor.application.ContentItem;
import com.altelin.lib.UsageRecorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class AudioPlayer implements SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener
{
    private static final String TAG = "Mediaplayer";
    private final ContentItem mContent;
    private final Activity mActivity;
    private final String filePath;
    private final String contentId;
    private final String bookId;
    private TextView currentTime;
    private SeekBar mSeekBar;
    private int timeToHideDisplay = 0;
    private MediaPlayer mp;
    private ImageButton mPlayPauseButton;
    private ImageButton close;
    /**
     * Playback position in whole seconds, written by the progress thread and read by the runnable
     * it posts to the UI thread.
     */
    private int pos = 0;
    /**
     * Whole seconds after integer division, also used as the seek bar maximum, so bar progress is
     * measured in seconds.
     */
    private long mp3TotalDurationSec;
    private long mp3CurrentPositionSec;
    private Session s;
    /**
     * Volatile because the progress loop compares it with its own thread; assigning a newer thread
     * makes any older loop exit on its next pass.
     */
    private volatile Thread thread = null;
    /**
     * Captured in onPause so that onResume restarts playback only if audio was playing before the
     * pause.
     */
    private boolean mWasPlaying = false;
    private View mAudioLayout;

    protected UsageRecorder mUsageRecorder;
    protected String mContentUri = "";
    protected String mFilePath = "";
    protected String mClassType = "";
    protected boolean mAllowRecording = true;
    private String mtopicName;
    private String bookID;
    private ViewGroup mLayoutContainer;

    /**
     * Only stores values here; no views or player exist until initialize() and start() run.
     */
    public AudioPlayer(Activity activity, ContentItem content, String topicName,
            String filePath)
    {
        mtopicName = topicName;
        mActivity = activity;
        mContent = content;
        this.filePath = filePath;
        this.contentId = content.getUri();
        this.bookId = content.getBookId();
    }

    /**
     * Must run before start(), since playMp3 writes to the seek bar, time label and button bound
     * here; any exception is swallowed, leaving later fields null.
     */
    public void initialize()
    {
        try
        {
            mUsageRecorder = new UsageRecorder(mActivity);
            /* UsageRecorder data */
            mContentUri = mContent.getUri();
            mFilePath = filePath;
            mClassType = "audio";
            bookID = mContent.getBookId();

            LayoutInflater mLayoutInflater = mActivity.getLayoutInflater();
            // Inflated with no parent, so its size and bottom-centre placement come from the
            // params passed to addView below.
            mAudioLayout = mLayoutInflater.inflate(R.layout.in_place_audio, null);
            mLayoutContainer = (ViewGroup) mActivity.findViewById(R.id.audio_container);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER | Gravity.BOTTOM);
            mLayoutContainer.addView(mAudioLayout, params);
            // These two labels are looked up through the whole activity rather than the inflated
            // bar; the topic label is cleared and the subtopic label shows the content name.
            TextView topicName = (TextView) mActivity
                    .findViewById(R.id.Topic_name_audio_file_id);
            TextView subTopicName = (TextView) mActivity
                    .findViewById(R.id.sub_topic_name_audio_file_id);
            subTopicName.setText(mContent.getName());
            topicName.setText("");
            mPlayPauseButton = (ImageButton) mAudioLayout
                    .findViewById(R.id.play_pause_in_audio_play);
            mPlayPauseButton.setOnClickListener(mp3PlayPauseOnClickListener);

            currentTime = (TextView) mAudioLayout.findViewById(R.id.audio_time_status_id);

            mSeekBar = (SeekBar) mAudioLayout.findViewById(R.id.seekBar_audio_bar);
            mSeekBar.setOnSeekBarChangeListener(this);
            close = (ImageButton) mAudioLayout.findViewById(R.id.bt_audio_close);
            close.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    updateUsageRecording();
                    close();
                }
            });
        }
        catch (Exception e)
        {
            e.fillInStackTrace();
        }
    }

    /**
     * Creates a new MediaPlayer on each call and attaches the completion listener before playback,
     * so the end of the track leads to checkAudioPlayerToClose().
     */
    public void start()
    {
        /* Start MP3 music */
        mp = new MediaPlayer();
        mp.setOnCompletionListener(this);
        playMp3(filePath);
        // Usage timing starts only if the player is still open after playback is attempted.
        // updateUsageRecording() stops it and stores the entry.
        if (mAllowRecording && mp != null)
        {
            mUsageRecorder.startUsageRecording();
        }
    }

    private void playMp3(String path)
    {

        try
        {
            // Splits the path at its last slash, for example "/a/b/song.mp3" gives directory
            // "/a/b" and name "song.mp3".
            int lastCharacter = path.lastIndexOf("/");
            String path1 = path.substring(0, lastCharacter);
            String path2 = path.substring(lastCharacter + 1);
            File dir = new File(path1);
            // Creates the parent directory if it is missing; the boolean result is ignored.
            dir.mkdirs();
            File file = new File(dir, path2);
           
            String filePath = file.getAbsolutePath();
 
        
           // When this constant is set, the file is passed to NCISNew, and a non-empty path it
           // returns replaces the one that gets opened.
           if(Constants.CHIP_TYPE_OPEN_ENCRYPTED)
           {
            EncContentInfo endEnc;
            endEnc = NCISNew.handleNCISDynamicFilePath(file,
                    mContent.getParentPath(), mContent.isPackage(), mActivity);

            if (!endEnc.getOfsFilePath().isEmpty())
            {
                filePath = endEnc.getOfsFilePath();
            }
           }

            FileInputStream inputStream = new FileInputStream(new File(filePath));
            // The stream is closed in finally whether setDataSource succeeds or throws.
            try
            {
                mp.setDataSource(inputStream.getFD());
            }
            finally
            {
                inputStream.close();
            }
            // prepare() is synchronous and blocks the calling thread until the player is ready.
            mp.prepare();
            mp.start();

            mSeekBar.setProgress(0);
            // Example: a 185600 ms track gives 185 seconds, a seek bar maximum of 185 and the
            // label "00:00/03:05".
            mp3TotalDurationSec = mp.getDuration() / 1000;
            mSeekBar.setMax((int) mp3TotalDurationSec);
            currentTime.setText(getDurationString(0, (int) mp3TotalDurationSec));
            mPlayPauseButton.setImageResource(R.drawable.audioplayer_pause_btn);

            // Runs after mp.start(), because the updater spawns a thread only while isPlaying() is
            // true.
            startPlayProgressUpdater();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            // Only an IOException releases the player and removes the bar, and the nulled mp makes
            // start() skip usage recording; the other two exception types are just logged.
            e.printStackTrace();
            mp.release();
            mp = null;
            if (mLayoutContainer != null && mAudioLayout != null)
            {
                mLayoutContainer.removeView(mAudioLayout);
            }
        }
    }

    /**
     * Toggles on the player's state; resuming starts a fresh updater because the previous loop
     * ends once playback pauses.
     */
    private View.OnClickListener mp3PlayPauseOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (mp.isPlaying())
            {
                if (mp != null)
                {
                    mp.pause();
                    mPlayPauseButton.setImageResource(R.drawable.audioplayer_play_btn);
                }
            }
            else
            {
                if (mp != null)
                {
                    mp.start();
                    mPlayPauseButton.setImageResource(R.drawable.audioplayer_pause_btn);
                    startPlayProgressUpdater();
                }
            }
        }
    };

    /**
     * Starts a polling thread only when the player is playing and not yet at its end. Each second
     * the thread converts the position to seconds and posts setProgress to the UI thread. That
     * call reaches onProgressChanged with fromUser false, which updates the label without seeking.
     */
    public void startPlayProgressUpdater()
    {
        try
        {
            if (mp != null)
            {
                if (mp.isPlaying() && mp.getCurrentPosition() < mp.getDuration())
                {
                    thread = new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {

                            try
                            {
                                // Ends when playback stops or pauses, or when a newer updater has
                                // replaced this thread in the field.
                                while (mp.isPlaying() && thread == Thread.currentThread())
                                {
                                    try
                                    {
                                        pos = mp.getCurrentPosition() / 1000;
                                        mActivity.runOnUiThread(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                mSeekBar.setProgress(pos);
                                            }
                                        });
                                        // A one-second sleep matches the seek bar's one-second
                                        // units.
                                        Thread.sleep(1000);
                                    }
                                    catch (Exception e)
                                    {
                                        e.fillInStackTrace();
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                                // If mp has been nulled by stopAudio, the loop condition throws,
                                // and this catch ends the thread.
                                e.printStackTrace();
                            }
                        }
                    });

                    thread.start();
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when mp is already null, so repeated close() calls are harmless; the player is
     * nulled after release so other methods treat it as gone.
     */
    public void stopAudio()
    {
        try
        {
            if (mp != null)
            {
                mp.stop();
                mp.release();
                mp = null;
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Posts to the UI thread because close() removes views from the activity's layout.
     */
    private void checkAudioPlayerToClose()
    {
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                close();
                updateUsageRecording();
            }
        });
    }

    /**
     * Formats seconds as mm:ss/mm:ss, e.g. current 65 and total 185 give "01:05/03:05"; minutes
     * are not wrapped, so 3725 gives "62:05".
     */
    private String getDurationString(int current, int total)
    {
        return (handleNumber(current / 60)
                + ":" + handleNumber(current % 60) + "/"
                + handleNumber(total / 60) + ":"
                + handleNumber(total % 60));
    }

    private String handleNumber(int i)
    {
        if (i < 10)
        {
            return "0" + i;
        }
        return i + "";
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Called both for the updater's setProgress calls and for user drags; only drags seek,
        // converting seconds back to milliseconds.
        mp3CurrentPositionSec = progress;
        if (fromUser)
        {
            mp.seekTo((int) mp3CurrentPositionSec * 1000);
        }
        // playMp3 resets progress to 0 before it sets the pause icon, so in that path the pause
        // icon is what stays.
        if (progress == 0)
        {
            mPlayPauseButton.setImageResource(R.drawable.audioplayer_play_btn);
        }
        currentTime.setText(getDurationString((int) mp3CurrentPositionSec,
                (int) mp3TotalDurationSec));
    }

    public void onPause()
    {
        if (mp != null)
        {
            // Remembers whether the player was playing before pausing it, so onResume can restore
            // that state.
            mWasPlaying = mp.isPlaying();
            mp.pause();
            mPlayPauseButton.setImageResource(R.drawable.audioplayer_play_btn);
            startPlayProgressUpdater();
        }
    }

    public void onResume()
    {
        // Resumes only when the player still exists and was playing at the last onPause.
        if (mp != null && mWasPlaying)
        {
            mp.start();
            mPlayPauseButton.setImageResource(R.drawable.audioplayer_pause_btn);
            startPlayProgressUpdater();
        }
    }

    /**
     * Stops and releases the player, stores the usage entry, then detaches the bar from its
     * container.
     */
    public void close()
    {
        stopAudio();
        updateUsageRecording();
        if (mLayoutContainer != null && mAudioLayout != null)
        {
            mLayoutContainer.removeView(mAudioLayout);
        }
    }

    /**
     * Returns true only while a player exists, meaning the bar was closed and consumed the back
     * press; false leaves the press to the caller.
     */
    public boolean onBackPressed()
    {
        boolean isHandled = false;
        if (mp != null)
        {
            close();
            isHandled = true;
        }
        return isHandled;
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        checkAudioPlayerToClose();
    }

    /* support for usage recording */
    protected void updateUsageRecording()
    {
        // Stores usage only when the catalog has a current book, and takes the book id from that
        // book rather than from the content item.
        if (mAllowRecording && AltelinCatalog.getinstance().getCurrentBook() != null)
        {
            mUsageRecorder.stopAndAddUsageEntry(mContentUri, mFilePath, AltelinCatalog
                    .getinstance().getCurrentBook().getBookId(), mClassType,
                    getFileType());
        }
    }

    /**
     * This fixed value is the file type passed with every usage entry.
     */
    private String getFileType()
    {
        return "mp3";
    }

}

/*
 * Plays a protected video through an FFmpeg-backed player in a landscape screen, and can show a
 * related PDF (classroom questions or faculty notes) in a movable side panel. onCreate looks up
 * the PDF paths, wires the controls and creates the player. setDataSource then works out the file
 * path and key and asks the player to load. The player's callbacks (onFFDataSourceLoaded,
 * onFFUpdateTime, onFFResume, onFFPause, onFFSeeked) drive the play button, the seek bar and the
 * resume logic, sharing mPlay, mCurrentTimeUs and isHomeButtonClicked with the user actions. The
 * position is saved per content URI on destroy and offered for resume on the next launch, while
 * watched ranges are recorded as milestones on a usage entry.
 */
package com.altelin.ignitor.video;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.GestureDetectorCompat;
import android.util.DisplayMetrics;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import c3.e1.w0.EncContentInfo;
import c3.e1.w0.NCIS;

import com.appunite.ffmpeg.FFmpegDisplay;
import com.appunite.ffmpeg.FFmpegError;
import com.appunite.ffmpeg.FFmpegListener;
import com.appunite.ffmpeg.FFmpegPlayer;
import com.appunite.ffmpeg.FFmpegStreamInfo;
import com.appunite.ffmpeg.NotPlayingException;
import com.artifex.mupdf.MuPDFFragment;
import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.lib.pojos.ContentLogicalEntry;
import com.altelin.android.lib.pojos.ContentPhysicalEntry;
import com.altelin.android.lib.pojos.ProductiveUsageEntry;
import com.altelin.android.lib.pojos.Session;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.ignitor.application.ContentItem;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.common.app.assessment.parser.QuestionPaperParser2;
import com.altelin.lib.AbstractUsageRecorderActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

/**
 * Serves as its own click, player, seek-bar, item-selection and gesture listener, so one instance
 * receives both the UI events and the player callbacks.
 */
public class VideoActivity extends AbstractUsageRecorderActivity implements
		View.OnClickListener, FFmpegListener, SeekBar.OnSeekBarChangeListener,AdapterView.OnItemSelectedListener,GestureDetector.OnGestureListener{
	/**
	 * Cast to FFmpegDisplay when the player is built, so the layout's video_view must implement
	 * that interface; its width and height also scale swipe gestures.
	 */
	private View mVideoView;
	/**
	 * Flipped at once by resumePause, then set to its settled value by onFFResume (true) or
	 * onFFPause (false).
	 */
	protected boolean mPlay = false;

	/**
	 * Last position reported by the player, in microseconds; saved as the resume point and divided
	 * by 1,000,000 for milestones.
	 */
	private long mCurrentTimeUs;
	/**
	 * Set by onFFUpdateTime. The seek bar max and usage.duration both use it as seconds.
	 */
	private long mTotalVideoDurationSec;

	private Session session;
	private ProductiveUsageEntry usage;
	private String url;
	private String contentURI;
	/**
	 * Index into videoMap; set by setVideoPlaylistInfo and advanced by handleVideoPlayList.
	 */
	private int currentVideoPosition;
	/**
	 * Passed unchanged to the player with every load.
	 */
	private int mAudioStreamNo = -1;
	/**
	 * Same value as the "None" row that onFFDataSourceLoaded puts in the subtitle cursor.
	 */
	private int mSubtitleStreamNo = -2;
	private boolean iSVideoCompleted = false;
	/**
	 * Column layout for the stream cursors built in onFFDataSourceLoaded: display name, then
	 * stream number.
	 */
	private static final String[] PROJECTION = { MediaStore.Video.Media.TITLE,
		"_id" };
	/**
	 * Preferences file holding resume positions, one long per content URI.
	 */
	private static String VIDEO_STATE_PREFERENCES="Video_State_Preferences";
	private String videoName;
	/**
	 * Keyed by position in the asset query result; positions with no physical entry get no key, so
	 * get can return null.
	 */
	private HashMap<Integer,VideoInfo> videoMap;
	private ArrayList<VideoAsset> videoAssetList;
	private ProgressDialog pDial;
	private SeekBar volumeSeekbar = null;
	private SeekBar mPlayerSeekBar;
	private ImageButton mMuteButton;
	private AudioManager audioManager = null;
	private boolean isControlBarVisible = true;
	/**
	 * Stream volume saved by muteaudio and written back by unMuteAudio.
	 */
	private int audioAtInstance;
	/**
	 * Slider position saved by muteaudio and restored by unMuteAudio.
	 */
	private int volumeSeekbarProgress;
	private boolean mute = false;
	private TextView currentTime;
	private TextView totalTime;
	private ImageButton mPlayPauseButton;
	/**
	 * While true, resumePause flips mPlay without calling the player, so nothing starts behind the
	 * resume dialog.
	 */
	boolean isResumeBoxVisible = false;
	private boolean isTopicBrowser = false;

	/**
	 * Set in onPause; onResume then reloads the source, and onFFSeeked toggles playback once and
	 * clears it.
	 */
	private boolean isHomeButtonClicked =false;
	HashMap<String, ArrayList<VideoAsset>> videoAssetMapper;
	private String classRoomQuestionsPath = "";
	private String actualClassRoomQuestionsFilepath;
	/**
	 * Key handed to the player under "ignkey"; setDataSource replaces it on every load.
	 */
	private String key = "testtest";
	private String caricatureName = null;
	private FFmpegPlayer mMpegPlayer;
	/**
	 * Resume position in microseconds read from preferences; -1 means none was found.
	 */
	private long savedStateTime = -1;
	private View mScaleButton;
	private VolumeChangeListener mVolumeChangeListener;
	/**
	 * Latch that lets the watermark jump only once per window in each minute of playback.
	 */
	private boolean isRandom = false;
	private int width, height;
	private TextView dynaText;
	private Random random;
	private DisplayMetrics displaymetrics;
	private ImageView caricatureView;
	private LinearLayout menuLayout;
	private LinearLayout bottomLayout;
	private RelativeLayout pdfLayout;
	private FrameLayout videoLayout;
	private Button pdfCloseBtn;
	private Button pdfMaxBtn;
	private Button restoreClassroomQuestionsPdfBtn;
	private Button pdfRestoreBtn;
	private Button pdfNextPage;
	private Button pdfPrevPage;
	private TextView pagerView;
	private MuPDFFragment pdfFragment;
	private boolean isMaxVideoLengthSet = false;
	/**
	 * Y coordinate the panel is held to during drag events; nothing in this class assigns it after
	 * its declaration.
	 */
	private float pdf_y = 0f;
	private View mControlsView;
	private Handler mControlBarVisibilityHandler;
    private Runnable mHideContolBar;
    private String facultyNotesPath = "";
    private String actualFacultyNotesFilepath;
	public final String TAG = "VideoActivity";
	private boolean launchFromInbox = false;
	/**
	 * The first PDF fragment is added to the container and every later one replaces it.
	 */
	private boolean fragmentAttached = false;
	private boolean showingClassroomQuestions = false;
	private boolean showingFacultyNotes = false;
	public final static int CASE_SFM = 1;
	public final static int CASE_CAL = 2;
	public ProgressDialog progressDialog;
	public QuestionPaperParser2 parser;
	private Button restoreFacultyNotesPdfBtn;
	
	/**
	 * Order matters here: the window feature is requested before super.onCreate and
	 * setContentView, and every findViewById below needs the content view set first.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DITHER);
		super.onCreate(savedInstanceState);
		
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().setBackgroundDrawable(null);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		Intent intent = getIntent();
		launchFromInbox = intent.getBooleanExtra("INBOX", false);
		// From the inbox the classroom-questions lookup is skipped and the path keeps its initial
		// value.
		if(!launchFromInbox)
			classRoomQuestionsPath = getClassRoomQuestionsPath();
		
		if(Constants.BUILD_NAME == BuildName.GT)
			facultyNotesPath = getFacultyNotesPath();
		
		Log.d("Paths", "Classroom qtns path: " + actualClassRoomQuestionsFilepath);
		Log.d("Paths", "Faculty Notes path: " + actualFacultyNotesFilepath);
		Log.d("Classroom","Actual classroom qstns path: "+actualClassRoomQuestionsFilepath);
		Log.d("Classroom","Classroom qstns path: "+classRoomQuestionsPath);
		// The launch path and content id are copied into the base class's fields before any usage
		// is recorded.
		url = intent.getStringExtra("LAUNCH_FILE_PATH");
		contentURI = intent.getStringExtra("CONTENT_ID");
		mClassType = intent.getStringExtra("content_type");
		mContentUri = contentURI;
		mFilePath = url;
		Log.d("Classroom","Video uri: "+contentURI);
		// Defaults to true; when true, reaching the end of the video makes onFFUpdateTime toggle
		// playback.
		isTopicBrowser = intent.getBooleanExtra("IS_TOPIC_BROWSER", true);

		caricatureName = intent.getStringExtra("IMAGE_NAME");
		setContentView(R.layout.video_surfaceview);
		pdfLayout = (RelativeLayout) findViewById(R.id.pdf_layout);
		videoLayout = (FrameLayout) findViewById(R.id.video_layout);
		bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
		menuLayout = (LinearLayout) findViewById(R.id.menuLayout);
		if(Constants.BUILD_NAME == BuildName.GT)
			menuLayout.setGravity(Gravity.CENTER);
		
        // The detector only receives events through the onTouchEvent override near the end of the
        // class.
        mGestureDetector = new GestureDetectorCompat(this, this);
        

		mPlayerSeekBar = (SeekBar) findViewById(R.id.video_seekbar);
		mPlayerSeekBar.setOnSeekBarChangeListener(this);

		// Shown while a seek runs and dismissed in onFFSeeked.
		pDial = new ProgressDialog(this);
		pDial.setMessage("Loading ...");
		pDial.setCancelable(false);

		mPlayPauseButton = (ImageButton) findViewById(R.id.play_pause);
		mPlayPauseButton.setOnClickListener(this);

		mMuteButton = (ImageButton)findViewById(R.id.volume_mute_button);
		mMuteButton.setOnClickListener(this);

		pdfCloseBtn = (Button) findViewById(R.id.pdf_close_btn);
		pdfCloseBtn.setOnClickListener(this);

		pdfMaxBtn = (Button) findViewById(R.id.pdf_maximize_btn);
		pdfMaxBtn.setOnClickListener(this);

		pdfNextPage = (Button) findViewById(R.id.pdf_next_btn);
		pdfNextPage.setOnClickListener(this);

		pdfPrevPage = (Button) findViewById(R.id.pdf_prev_btn);
		pdfPrevPage.setOnClickListener(this);

		pagerView = (TextView) findViewById(R.id.pdf_pager);
		
		pdfRestoreBtn = (Button) findViewById(R.id.pdf_restore_btn);
		pdfRestoreBtn.setOnClickListener(this);

		restoreClassroomQuestionsPdfBtn = (Button) findViewById(R.id.restoreClassroomQuestionsPdf);
		restoreClassroomQuestionsPdfBtn.setVisibility(View.VISIBLE);
		restoreClassroomQuestionsPdfBtn.setOnClickListener(this);

		restoreFacultyNotesPdfBtn = (Button) findViewById(R.id.restoreFacultyPdf);
		restoreFacultyNotesPdfBtn.setOnClickListener(this);

		mScaleButton = findViewById(R.id.scale_type);
		mScaleButton.setOnClickListener(this);

		currentTime = (TextView) findViewById(R.id.current_time);
		totalTime = (TextView) findViewById(R.id.total_time_clip);

		mControlsView =  findViewById(R.id.controls);

		// Routes the hardware volume keys to the music stream, the same stream the slider
		// controls.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		volumeSeekbar = (SeekBar) findViewById(R.id.volume_seekbar);
		// The slider is synced before its listener is attached, so this first setProgress does not
		// write the volume back.
		initVolumeControls();
		mVolumeChangeListener = new VolumeChangeListener();
		volumeSeekbar.setOnSeekBarChangeListener(mVolumeChangeListener);
		mVideoView = findViewById(R.id.video_view);

		// On the GT build drawDynamicText must run here, because the watermark code in
		// onProgressChanged uses the fields it sets.
		if(Constants.BUILD_NAME == BuildName.GT){
			((ImageView)findViewById(R.id.logo)).setVisibility(View.VISIBLE);
			drawDynamicText();
			if(caricatureName != null)
				drawCaricatureImage();
		}else{
			((ImageView)findViewById(R.id.logo)).setVisibility(View.GONE);
		}


		// Built after the views because it needs the display view; callbacks are routed to this
		// activity.
		mMpegPlayer = new FFmpegPlayer((FFmpegDisplay) mVideoView, this);
		mMpegPlayer.setMpegListener(this);

		// The video layout is the drop target and the PDF panel's touch listener starts the drag.
		videoLayout.setOnDragListener(new MyDragListener());
		bottomLayout.setOnDragListener(null);
		pdfLayout.setOnTouchListener(new MyTouchListener());
		// Each restore button is hidden when its PDF path is not an existing file.
		if(!(new File(classRoomQuestionsPath).exists()))
			restoreClassroomQuestionsPdfBtn.setVisibility(View.GONE);

		if(!(new File(facultyNotesPath).exists()))
			restoreFacultyNotesPdfBtn.setVisibility(View.GONE);
		
		// The source is loaded and usage is prepared before the resume check, which seeks on the
		// player.
		setDataSource();
		setVideoStatePreferences();
		mControlBarVisibilityHandler = new Handler();
		mHideContolBar = new Runnable() {
	        @Override
	        public void run() {
	        	// Fades the controls over 2000 ms and marks them hidden so the next tap brings
	        	// them back.
	        	mControlsView.animate().alpha(0.0f).setDuration(2000);
	        	isControlBarVisible = false;
	        }
	    };

	}

	/**
	 * Sets the slider range and position from AudioManager's music stream; any exception is
	 * printed and leaves the slider unchanged.
	 */
	private void initVolumeControls() {

		try
		{
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			volumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	/**
	 * A tap on visible controls queues the hide at once; otherwise it fades them in and schedules
	 * the hide 5000 ms later.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if(isControlBarVisible){
			mControlBarVisibilityHandler.post(mHideContolBar);
		}
		else{
			showControlBar();
			isControlBarVisible = true;
			mControlBarVisibilityHandler.postDelayed(mHideContolBar, 5000);
		}
		return false;
	}

	/**
	 * Minimum displacement in pixels before a scroll counts as a swipe.
	 */
	private static final int SWIPE_THRESHOLD = 50;
	
	/**
	 * Measures the displacement from the gesture's first event e1 to the current event e2, not the
	 * per-call distance, and acts only on the dominant axis past the threshold.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		
		float diffY = e2.getY() - e1.getY();
		float diffX = e2.getX() - e1.getX();
		
		if (Math.abs(diffX) > Math.abs(diffY)) {
            if (Math.abs(diffX) > SWIPE_THRESHOLD) {
                onSwipeHorizontal(diffX);
            }
        } else {
            if (Math.abs(diffY) > SWIPE_THRESHOLD) {
                onSwipeVertical(diffY);
            }
        }
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	/**
	 * Goes through the volume listener so the stream volume, the slider and the mute icon change
	 * together.
	 */
	private void onSwipeVertical(float deltaY)
	{
		mVolumeChangeListener.onProgressChanged(volumeSeekbar, extractDeltaScale(mVideoView.getHeight(), deltaY, volumeSeekbar), true);
	}
	
	/**
	 * Passes fromUser as true, so onProgressChanged records a milestone and seeks.
	 */
	private void onSwipeHorizontal(float deltaX)
	{
		onProgressChanged(mPlayerSeekBar, extractDeltaScale(mVideoView.getWidth(), deltaX, mPlayerSeekBar), true);
	}

	/**
	 * Turns a pixel displacement into seek-bar units in proportion to the space available. For the
	 * player bar with width 1000, delta 250, max 600 and progress 100, the result is 100 + 0.25 ×
	 * 600 = 250. For the volume bar the sign is inverted, because screen y grows downward: height
	 * 500, delta -100, max 15 and progress 5 give 5 + 0.2 × 15 = 8.
	 */
	private int extractDeltaScale(int availableSpace, float deltaX, SeekBar seekBar)
	{
		float newProgress;
		float currentProgress = seekBar.getProgress();
		float maxProgress = seekBar.getMax();
		if(seekBar == mPlayerSeekBar)
		{
			if(deltaX < 0)
			{
				newProgress = currentProgress + (deltaX/availableSpace) * maxProgress;
			}
			else
			{
				newProgress = currentProgress + (deltaX/availableSpace) * maxProgress;
			}
		}
		else
		{
			if(deltaX > 0)
			{
				newProgress = currentProgress - (deltaX/availableSpace) * maxProgress;
			}
			else
			{
				newProgress = currentProgress + Math.abs(deltaX/availableSpace) * maxProgress;
			}
		}
		
		// Casting truncates toward zero and negatives clamp to 0; there is no upper clamp here.
		return (int)newProgress > 0 ? (int)newProgress : 0;
	}
	
	/**
	 * Saves the volume and slider position before zeroing them so unMuteAudio can put them back.
	 */
	private void muteaudio() {
		audioAtInstance = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		volumeSeekbarProgress = volumeSeekbar.getProgress();
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		volumeSeekbar.setProgress(0);
		mMuteButton.setImageResource(R.drawable.volume_mute_icon);
	}
	/**
	 * Restores the stream first, then the slider; the slider change also reaches the volume
	 * listener.
	 */
	private void unMuteAudio() {
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioAtInstance, 0);
		mMuteButton.setImageResource(R.drawable.volume_icon);
		volumeSeekbar.setProgress(volumeSeekbarProgress);
	}

	/**
	 * Uses the sixth "/"-separated piece of the content URI, lowercased, plus ".png". A leading
	 * "/" yields an empty first piece, so "/1/2/3/4/Math/v" gives "math.png". A URI with fewer
	 * pieces throws.
	 */
	private String getCaricatureName(){
		String name = null;
		if(contentURI != null){
			String[] split = contentURI.split("/");
			name = split[5].toLowerCase() + ".png";	
		}
		return name;
	}

	private SharedPreferences sharedpreferencesState;
	/**
	 * Positions of zero or less, including the -1 written after completion, skip the prompt.
	 * Otherwise the flag is set before resumePause, so that call only flips mPlay and leaves the
	 * player as it is while the dialog is up.
	 */
	private void setVideoStatePreferences() {

		sharedpreferencesState = getSharedPreferences(VIDEO_STATE_PREFERENCES, Context.MODE_PRIVATE);
		if(sharedpreferencesState.contains(contentURI)){
			savedStateTime = sharedpreferencesState.getLong(contentURI, -1);
		}

		if(savedStateTime > 0) {

			isResumeBoxVisible = true;
			resumePause();
			new AlertDialog.Builder(VideoActivity.this)
			.setCancelable(false)
			.setTitle("IGNITOR video player")
			.setMessage("Do you want to resume the video?")

			.setPositiveButton("Resume",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {

					isResumeBoxVisible = false;
					if(pDial!=null)
						pDial.show();
					// Seeks to the saved microseconds; the progress dialog closes in onFFSeeked.
					mMpegPlayer.seek(savedStateTime);
					resumePause();
				}
			}
					)

					.setNegativeButton("Restart",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							isResumeBoxVisible = false;
							resumePause();
						}
					}
							)
							.show();

		}

	}

	/**
	 * First tries a PNG named after the sixth URI piece in the app's private caricature directory.
	 * Otherwise it reads the intent's image name from the mount point's caricature directory,
	 * through NCIS when the chip is open-encrypted or as a plain file. A read failure leaves the
	 * drawable null, so the view is cleared.
	 */
	private void drawCaricatureImage() {

		caricatureView = (ImageView)findViewById(R.id.caricature);
		String[] split = contentURI.split("/");
		String course = split[5];
		File imgFile = new  File("/data/data/" + getPackageName() + "/caricature/"+ course +".png");
		Log.d("Caricature", "Caricature file path: " + imgFile.getAbsolutePath());
		if(imgFile.exists()){
			Log.d("Caricature", "caricature exists");
			Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
			caricatureView.setImageBitmap(myBitmap);
		}else{
			Log.d("Caricature", "caricature does not exists");
			Drawable d = null;
			File caricatureDir = new File(DeviceUtils.getEduchipMountPoint(this)+"/caricature");
			File caricatureFile = new File(caricatureDir, caricatureName);
			try {
				InputStream is = null;
				if (Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
					is = NCIS.getNCIS(caricatureFile, this, null);
				} else {
					is = new FileInputStream(caricatureFile);
				}
				d = Drawable.createFromStream(is, caricatureName);
				if (is != null)
					is.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			caricatureView.setImageDrawable(d);
		}
	}

	/**
	 * Sets the watermark text to the user ID and records the screen size and the Random that
	 * onProgressChanged uses to place it.
	 */
	private void drawDynamicText() {

		dynaText = (TextView)findViewById(R.id.user_identifier);
		String user= "";
		user += DeviceUtils.getUserID(this, "Video Player");
		dynaText.setText(user);
		dynaText.setTextSize(11);
		dynaText.setTextColor(Color.parseColor("#000000"));
		displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics) ;
		width = displaymetrics.widthPixels;
		height = displaymetrics.heightPixels;
		random = new Random();

	}
	
	/**
	 * Finds the first logical entry of class faculty-notes among the siblings of uri (same parent,
	 * pattern parent + "/%"), then reads its physical src, swaps ".elp" for ".pdf" and prefixes
	 * the mount point. For "/a/b/video1" the pattern is "/a/b/%". On an open-encrypted chip it
	 * returns getOfsFilePath for the relative src, still setting actualFacultyNotesFilepath. It
	 * returns an empty string when either query finds no row, closing the cursors on each return.
	 */
	private String getFacultyNotesFilePath(String uri){
		String filePath = "";
		String parentUri = uri.substring(0, uri.lastIndexOf("/"));
		
		Log.d("facultynotes", "Original uri: " + uri);
		Log.d("facultnotes","Parent URI: "+parentUri);
		Cursor cr = getContentResolver().query(
				ContentLogicalEntry.CONTENT_URI,
				ContentLogicalEntry.PROJECTION,
				"uri LIKE ? and class= ?",
				new String[] { parentUri +"/%", "faculty-notes" }, null);

		if (cr != null && cr.moveToFirst()) {
			String facultyNotesUri = cr.getString(cr
					.getColumnIndex("uri"));
			Cursor contentPhysicalTable = getContentResolver().query(
					ContentPhysicalEntry.CONTENT_URI,
					ContentPhysicalEntry.PROJECTION,
					"uri=?",
					new String[] { facultyNotesUri }, null);
			if (contentPhysicalTable != null
					&& contentPhysicalTable.moveToFirst()) {
				filePath = contentPhysicalTable
						.getString(contentPhysicalTable
								.getColumnIndex("src"));
				if(!contentPhysicalTable.isClosed())
					contentPhysicalTable.close();
				filePath = filePath.replace(".elp", ".pdf");
				String dir = DeviceUtils
						.getEduchipMountPoint(VideoActivity.this);
				// Falls back to a fixed app-data directory when no mount point is reported.
				if (dir == null)
					dir = "/data/data/com.b2c.cengage/";
				actualFacultyNotesFilepath = dir + filePath;
				try {
					if (Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
						EncContentInfo encContentInfo = NCIS
								.handleNCISFilePath(
										new File(filePath),
										VideoActivity.this);
						filePath = encContentInfo.getOfsFilePath();
						if(!cr.isClosed())
							cr.close();
						return filePath;
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				if(!cr.isClosed())
					cr.close();
				filePath = actualFacultyNotesFilepath;
			}
			else {
				if(contentPhysicalTable != null && !contentPhysicalTable.isClosed())
					contentPhysicalTable.close();
				if(!cr.isClosed())
					cr.close();
				filePath = "";
			}
		} else
			{
			if(cr != null && !cr.isClosed())
				cr.close();
			filePath = "";
			}
		return filePath;
	}

	/**
	 * Scans the current item's parent assets for the first one typed faculty-notes. A missing file
	 * path is filled from the physical table and cached on the item through setFilePath. With no
	 * parent, or an empty asset list, it falls back to the database query above.
	 */
	private String getFacultyNotesPath(){
		Log.d("facultynotes", "Calling getFacultyNotesPath");
		String filePath = "";
		ContentItem currentContextItem = ((IgnitorApplication) getApplication()).currentContextItem;
		ContentItem parentNode = currentContextItem != null ? currentContextItem.getParentNode() : null;
		if ((parentNode == null || ( parentNode.getAssetArrayList().size() == 0)))
			return getFacultyNotesFilePath(currentContextItem.getUri());
		else {
			for (ContentItem item : parentNode.getAssetArrayList()) 
			{
				Log.d("facultynotes", "In for loop: " + item.getName() + " Type: "+item.getType());
				if (item.getType().equalsIgnoreCase("faculty-notes")) {
					Log.d("facultynotes", "In if: " + item.getName() + " Type: "+item.getType());
					String dir = DeviceUtils.getEduchipMountPoint(VideoActivity.this);
					if (dir == null)
						dir = "/data/data/com.b2c.cengage/";
					filePath = item.getFilePath();
					if (filePath == null || filePath.isEmpty()) {
						ContentPhysicalEntry contentEntry;
						if (item.isFromStaticContentProvider())
							contentEntry = ContentPhysicalEntry
							.getContentPhysical(this, item.getUri());
						else
							contentEntry = ContentPhysicalEntry
							.getContentPhysical(this,
									item.getUri(), null);
						if (contentEntry != null) {
							filePath = contentEntry.src;
							item.setFilePath(filePath);
						}
					}
					// From here the steps match getFacultyNotesFilePath: swap the extension,
					// prefix the mount point, and return the getOfsFilePath path on an encrypted
					// chip or the prefixed path otherwise.
					filePath = filePath.replace(".elp", ".pdf");
					actualFacultyNotesFilepath = dir + filePath;
					Log.d("facultynotes", "Path: " + actualFacultyNotesFilepath);
					try {
						if (Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
							EncContentInfo encContentInfo = NCIS
									.handleNCISFilePath(new File(filePath),
											VideoActivity.this);
							filePath = encContentInfo.getOfsFilePath();
							return filePath;
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					Log.d("facultynotes", "Path: " + actualFacultyNotesFilepath);
					return actualFacultyNotesFilepath;
				}
			}
			// An empty string from here means no asset of that type was found.
			Log.d("facultynotes", "Faculty Notes not present");
		}
		return "";
	}
	
	/**
	 * Same lookup as getFacultyNotesFilePath with class classroom-questions, but the src is used
	 * as stored, with no extension swap.
	 */
	private String getClassRooomQuestionsFilePath(String uri){

		String filePath = "";
		String parentUri = uri.substring(0, uri.lastIndexOf("/"));
		
		Log.d("Classroom", "Original uri: " + uri);
		Log.d("Classroom","Parent URI: "+parentUri);
			Cursor cr = getContentResolver().query(
					ContentLogicalEntry.CONTENT_URI,
					ContentLogicalEntry.PROJECTION,
					"uri LIKE ? and class= ?",
					new String[] { parentUri +"/%", "classroom-questions" }, null);

			if (cr != null && cr.moveToFirst()) {
				String classroomqueestionsuri = cr.getString(cr
						.getColumnIndex("uri"));
				Cursor contentPhysicalTable = getContentResolver().query(
						ContentPhysicalEntry.CONTENT_URI,
						ContentPhysicalEntry.PROJECTION,
						"uri=?",
						new String[] { classroomqueestionsuri }, null);
				if (contentPhysicalTable != null
						&& contentPhysicalTable.moveToFirst()) {
					filePath = contentPhysicalTable
							.getString(contentPhysicalTable
									.getColumnIndex("src"));
					if(!contentPhysicalTable.isClosed())
						contentPhysicalTable.close();
					String dir = DeviceUtils
							.getEduchipMountPoint(VideoActivity.this);
					if (dir == null)
						dir = "/data/data/com.b2c.cengage/";
					actualClassRoomQuestionsFilepath = dir + filePath;
					try {
						if (Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
							EncContentInfo encContentInfo = NCIS
									.handleNCISFilePath(
											new File(filePath),
											VideoActivity.this);
							filePath = encContentInfo.getOfsFilePath();
							if(!cr.isClosed())
								cr.close();
							return filePath;
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					if(!cr.isClosed())
						cr.close();
					filePath = actualClassRoomQuestionsFilepath;
				}
				else {
					if(contentPhysicalTable != null && !contentPhysicalTable.isClosed())
						contentPhysicalTable.close();
					if(!cr.isClosed())
						cr.close();
					filePath = "";
				}
			} else 
			{
				if(cr!=null && !cr.isClosed())
					cr.close();
				filePath = "";
			}
		return filePath;
	}

	/**
	 * Falls back to the database query only when the parent or its asset list is null; an empty
	 * list loops zero times and yields an empty string.
	 */
	private String getClassRoomQuestionsPath(){
		Log.d("Classroom", "Calling getClassroom");
		String filePath = "";
		ContentItem currentContextItem = ((IgnitorApplication) getApplication())
		.currentContextItem;
		ContentItem parentNode = currentContextItem != null ? currentContextItem.getParentNode() : null;
		if ((parentNode == null || ( parentNode.getAssetArrayList() ==null))) {
			return getClassRooomQuestionsFilePath(currentContextItem.getUri());
		} else {
			for (ContentItem item : parentNode.getAssetArrayList()) {
				Log.d("Classroom", "In for loop: " + item.getName() + " Type: "+item.getType());
				if (item.getType()
						.equalsIgnoreCase("classroom-questions")) {
					Log.d("Classroom", "In if: " + item.getName() + " Type: "+item.getType());
					String dir = DeviceUtils
							.getEduchipMountPoint(VideoActivity.this);
					if (dir == null)
						dir = "/data/data/com.b2c.cengage/";
					filePath = item.getFilePath();
					if (filePath == null || filePath.isEmpty()) {
						ContentPhysicalEntry contentEntry;
						if (item.isFromStaticContentProvider())
							contentEntry = ContentPhysicalEntry
							.getContentPhysical(this,
									item.getUri());
						else
							contentEntry = ContentPhysicalEntry
							.getContentPhysical(this,
									item.getUri(), null);
						if (contentEntry != null) {
							filePath = contentEntry.src;
							item.setFilePath(filePath);
						}
					}
					// The extension is kept here, unlike the faculty-notes path.
					actualClassRoomQuestionsFilepath = dir + filePath;
					Log.d("Classroom", "Path: " + actualClassRoomQuestionsFilepath);
					try {
						if (Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
							EncContentInfo encContentInfo = NCIS
									.handleNCISFilePath(new File(filePath),
											VideoActivity.this);
							filePath = encContentInfo.getOfsFilePath();
							return filePath;
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					Log.d("Classroom", "Path: " + actualClassRoomQuestionsFilepath);
					return actualClassRoomQuestionsFilepath;

				}
			}
		}
		return "";
	}

	/**
	 * Shows the panel and disables both restore buttons. After one second the timer clears the
	 * classroom flag and re-enables that button, so switching later reloads the other PDF, while
	 * this button stays disabled until the panel is closed. The fragment is rebuilt only when
	 * faculty notes are not already showing. The path is put on the activity's own intent under
	 * "pdf_path", and the prefixed path wins over the lookup result when set.
	 */
	private void showFacultyNotes(){
		pdfLayout.setVisibility(View.VISIBLE);
		restoreFacultyNotesPdfBtn.setEnabled(false);
		restoreClassroomQuestionsPdfBtn.setEnabled(false);
		CountDownTimer aCounter = new CountDownTimer(1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {}
			@Override
			public void onFinish() {
				showingClassroomQuestions = false;
				restoreClassroomQuestionsPdfBtn.setEnabled(true);
			}
		};
		aCounter.start();
		
		if(!showingFacultyNotes)
		{
			showingFacultyNotes = true;
			Log.d("PDFF", "Showing faculty notes");
			Intent intent = getIntent();
			if (actualFacultyNotesFilepath != null) {
				intent.putExtra("pdf_path", actualFacultyNotesFilepath);
			} else {
				intent.putExtra("pdf_path", facultyNotesPath);
			}
			pdfFragment = new MuPDFFragment();
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			if(fragmentAttached){
				transaction.replace(R.id.pdfContainer, pdfFragment);
			}else{
				fragmentAttached = true;
				transaction.add(R.id.pdfContainer, pdfFragment);
			}
			transaction.commit();
		}
	}
	
	/**
	 * Mirror image of showFacultyNotes with the roles of the two PDFs and their flags swapped.
	 */
	private void showClassroomQuestions(){
		pdfLayout.setVisibility(View.VISIBLE);
		restoreClassroomQuestionsPdfBtn.setEnabled(false);
		restoreFacultyNotesPdfBtn.setEnabled(false);
		CountDownTimer aCounter = new CountDownTimer(1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {}
			@Override
			public void onFinish() {
				showingFacultyNotes = false;
				restoreFacultyNotesPdfBtn.setEnabled(true);
			}
		};
		aCounter.start();

		if(!showingClassroomQuestions)
		{
			showingClassroomQuestions = true;
			Intent intent = getIntent();
			if (actualClassRoomQuestionsFilepath != null) {
				intent.putExtra("pdf_path", actualClassRoomQuestionsFilepath);
			} else {
				intent.putExtra("pdf_path", classRoomQuestionsPath);
			}
			pdfFragment = new MuPDFFragment();
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			if(fragmentAttached){
				transaction.replace(R.id.pdfContainer, pdfFragment);
			}else{
				fragmentAttached = true;
				transaction.add(R.id.pdfContainer, pdfFragment);
			}
			transaction.commit();
		}
	}

	/**
	 * Builds videoMap from the animation assets under the grandparent of the current item and
	 * records the current item's index in currentVideoPosition. It needs both a parent and a
	 * grandparent to be present.
	 */
	private void setVideoPlaylistInfo(){

		ContentItem currentContextItem = ((IgnitorApplication)
				this.getApplication()).currentContextItem;
		String type = currentContextItem.getType();
		ContentItem parentNode = currentContextItem.getParentNode();
		String accordionItemUri = parentNode.getParentNode().getUri();
		String dir = DeviceUtils.getEduchipMountPoint(this);
		if (dir == null)
			dir = "/data/data/com.b2c.cengage/";
		videoMap = new HashMap<Integer,VideoInfo>();
		ArrayList<String> assetLogical = getAssetLogical(accordionItemUri);
		int length = assetLogical.size();
		for (int i = 0; i < length; i++) {
			if(contentURI.equalsIgnoreCase(assetLogical.get(i)))
			{
				currentVideoPosition = i;
			}
			ContentPhysicalEntry contentPhysical = ContentPhysicalEntry
					.getContentPhysical(this, assetLogical.get(i));
			if(contentPhysical != null){
				VideoInfo videoInfo = new VideoInfo();
				videoInfo.setUrl(dir+contentPhysical.getValues().get("src").toString());
				videoInfo.setContentURI(assetLogical.get(i));
				videoMap.put(i, videoInfo);
			}
		}
	}

	/**
	 * Reads column 1 of each row of a static-content query for class animation with a uri prefix;
	 * a null cursor yields an empty list.
	 */
	private ArrayList<String> getAssetLogical(String parentUri){
		ArrayList<String> videoAssetList = new ArrayList<String>();
		Cursor cr = ContentLogicalEntry.queryFromStatic(this,"class=? AND uri LIKE ?",
				new String[]{"animation",parentUri+"%"});
		if(cr != null)
			cr.moveToFirst();

		if (cr != null && cr.moveToFirst()) {
			do {

				String contentUri = cr.getString(1);
				videoAssetList.add(contentUri);
			} while (cr.moveToNext());
		}
		if(cr != null)
			cr.close();
		return videoAssetList;
	}

	/**
	 * Closes the watched range at the current second and saves usage with the session and book id,
	 * which needs usage set by setDataSource. It then pauses if playing and marks the pause so
	 * onResume reloads.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.d("VideoActivity","On pause");
		updateMileStone(start_duration, mCurrentTimeUs / 1000 / 1000);
		usage.updateProductiveUsage(this, session, AltelinCatalog.getinstance().getCurrentBook().getBookId());
		if(mPlay)
		resumePause();
		isHomeButtonClicked =true;

	}
	
	@Override
	protected String getFileType()
	{
		return "ign";
	}

	/**
	 * The first onResume after onCreate does nothing here, because the flag is only set by
	 * onPause; a finished video is not reloaded either. An open PDF is sent back to the page saved
	 * in preferences.
	 */
	@Override
	protected void onResume(){
		super.onResume();
		Log.d("VideoActivity", "On resume");
		if(isHomeButtonClicked && !iSVideoCompleted) {
			setDataSourceAndResumeState();
		}
		if(showingClassroomQuestions || showingFacultyNotes){
			pdfFragment.gotoPage(getPreferences(Context.MODE_PRIVATE).getInt("page_no", 0));
		}
	}

	/**
	 * Resets the saved PDF page so the next launch starts at page 0, then releases the player.
	 */
	@Override
	protected void onDestroy() {
		saveCurrentPage(0);
		super.onDestroy();
		closeVideoPlayer();
	}

	/**
	 * The listener is detached before stop so no callbacks reach this activity during or after
	 * shutdown; the resume state is saved last.
	 */
	private void closeVideoPlayer() {
		mMpegPlayer.setMpegListener(null);
		mMpegPlayer.stop();
		stop();
		saveVideoState();
	}

	/**
	 * A finished video stores -1 so the next launch offers no resume; otherwise the microsecond
	 * position is stored. commit writes synchronously.
	 */
	private void saveVideoState() {
		SharedPreferences.Editor editor = sharedpreferencesState.edit();
		if(iSVideoCompleted)
			editor.putLong(contentURI,-1);
		else
			editor.putLong(contentURI, mCurrentTimeUs);
		editor.commit();
	}

	/**
	 * On an open-encrypted chip the path and key come from EncContentInfo. Keys of 8 bytes or less
	 * are read as characters in the platform charset. Longer keys become an unsigned hex string,
	 * left-padded to 32 digits because BigInteger drops leading zeros: a 16-byte key starting 0x0A
	 * gives 31 digits. Otherwise the key is read from "<path without extension>.ign_key", with a
	 * built-in default when that file is absent. After loading, the usage entry for this content
	 * and book is fetched, or created when none exists.
	 */
	private void setDataSource() {

		try {
			if (Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
				EncContentInfo encContentInfo = NCIS.handleNCISFilePath(new File(url), VideoActivity.this);
				url					= encContentInfo.getOfsFilePath();
				byte[] key1 			= encContentInfo.getEncKey();
				if(key1.length <= 8){
					key = new String(key1);
				}else {
					key = new BigInteger(1, key1).toString(16);
					fixKey();
				}
			} else {
				File keyFile = new File(getNameWithoutExtension(url) + ".ign_key");
				if (!keyFile.exists())
					key = "testtest";
				else
					key = getFileData(keyFile).trim();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}


		videoName = new File(url).getName();
		setDataSource(this.url);
		usage = ProductiveUsageEntry.getProductiveUsage(this, contentURI,
				AltelinCatalog.getinstance().getCurrentBook().getBookId());

		if(usage==null){
			usage = new ProductiveUsageEntry(this);
			usage.uri = contentURI;
			usage.book_id = AltelinCatalog.getinstance().getCurrentBook().getBookId();
		}
	}

	/**
	 * Left-pads with zeros to 32 characters, so "abc" gets 29 zeros in front; longer keys are left
	 * unchanged.
	 */
	private void fixKey() {

		int len_key = key.length();
		String temp = "";
		if(len_key<32){
		for(int i=0;i< 32 - len_key;i++)
		 temp+="0";
		}
		key = temp+key;

	}



	/**
	 * Resets the play button and mPlay before loading, so onFFDataSourceLoaded starts from the
	 * paused state. The options carry a subtitle font path and the key.
	 */
	private void setDataSource(String url) {
		HashMap<String, String> opts = new HashMap<String, String>();
		opts.put("ass_default_font_path", new File(new File("/mnt/sdcard"),
				"DroidSansFallback.ttf").getAbsolutePath());
		opts.put("ignkey", this.key);
		mPlayPauseButton.setImageResource(android.R.drawable.ic_media_play);
		mPlayPauseButton.setEnabled(true);
		mPlay = false;
		System.out.print(" loading file : path : "+ url);
		mMpegPlayer.setDataSource(url, opts, -1, mAudioStreamNo,
				mSubtitleStreamNo);
	}

	/**
	 * Exceptions from any branch, including pdfFragment calls before any PDF has been shown, are
	 * printed and swallowed.
	 */
	@Override
	public void onClick(View v) {
		try {
			switch(v.getId())
			{
			case R.id.play_pause:
				resumePause();
				break;
			case R.id.volume_mute_button:
				if (mute) {
					mute = false;
					unMuteAudio();
				}
				else {
					mute = true;
					muteaudio();
				}
				break;
			case R.id.scale_type:
				break;
			// Hides the panel without removing the fragment and re-enables the button of whichever
			// PDF is flagged as showing.
			case R.id.pdf_close_btn:
				pdfLayout.setVisibility(View.GONE);
				if(showingClassroomQuestions)
					restoreClassroomQuestionsPdfBtn.setEnabled(true);
				if(showingFacultyNotes)
					restoreFacultyNotesPdfBtn.setEnabled(true);
				break;
			case R.id.restoreClassroomQuestionsPdf:
				showClassroomQuestions();
				break;
			case R.id.restoreFacultyPdf:
				showFacultyNotes();
				break;
			// Pauses through the player directly, so mPlay changes only when onFFPause arrives.
			case R.id.pdf_maximize_btn:
				mMpegPlayer.pause();
				maximizePdf();
				break;
			case R.id.pdf_next_btn:
				pdfFragment.gotoNextPage();
				break;
			case R.id.pdf_prev_btn:
				pdfFragment.gotoPrevPage();
				break;
			// Saves the page, puts the panel back at 500 px wide with margins in a new fragment,
			// restores dragging and resumes the player.
			case R.id.pdf_restore_btn:
				saveCurrentPage(pdfFragment.getCurrPage());
				pdfMaxBtn.setVisibility(View.VISIBLE);
				pdfCloseBtn.setVisibility(View.VISIBLE);
				pdfRestoreBtn.setVisibility(View.INVISIBLE);
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(500, FrameLayout.LayoutParams.MATCH_PARENT);
				layoutParams.setMargins(50,50 , 0, 150);
				pdfLayout.setLayoutParams(layoutParams);
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				pdfFragment = new MuPDFFragment();
				ft.replace(R.id.pdfContainer,pdfFragment);
				ft.commit();
				pdfLayout.setX(50);
				pdfLayout.setY(50);
				pdfLayout.setOnTouchListener(new MyTouchListener());
				mMpegPlayer.resume();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the activity's private preferences under "page_no", which onResume reads back.
	 */
	private void saveCurrentPage(int page){
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("page_no", page);
		edit.commit();
	}
	/**
	 * Saves the page, fills the screen with a new fragment, and removes the touch listener so the
	 * panel cannot be dragged while maximized.
	 */
	private void maximizePdf() {
		saveCurrentPage(pdfFragment.getCurrPage());
		pdfMaxBtn.setVisibility(View.GONE);
		pdfCloseBtn.setVisibility(View.GONE);
		pdfRestoreBtn.setVisibility(View.VISIBLE);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(0, 0, 0, 0);
		pdfLayout.setLayoutParams(layoutParams);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		pdfFragment = new MuPDFFragment();
		ft.replace(R.id.pdfContainer,pdfFragment);
		ft.commit();
		pdfLayout.setX(50);
		pdfLayout.setY(50);
		pdfLayout.setOnTouchListener(null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("CheckStartActivity", "onActivityResult and resultCode = " + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The first update after a load sets the bar's maximum in seconds, so 754,000,000 µs gives
	 * 754. Setting the progress calls onProgressChanged with fromUser false, which refreshes the
	 * labels without seeking. usage.duration is filled only while it is still zero.
	 */
	@Override
	public void onFFUpdateTime(long currentTimeUs, long videoDurationUs,
			boolean isFinished) {
		if (!isMaxVideoLengthSet) {
			mTotalVideoDurationSec = videoDurationUs / 1000 / 1000;
			mPlayerSeekBar.setMax((int) mTotalVideoDurationSec);
			isMaxVideoLengthSet = true;
		}
		mCurrentTimeUs = currentTimeUs;
		iSVideoCompleted = isFinished;
		if(usage.duration == 0) usage.duration = mTotalVideoDurationSec;
		int progress = (int) (currentTimeUs / 1000 / 1000);
		mPlayerSeekBar.setProgress(progress);
		// At the end of a topic-browser video the length flag is cleared and playback toggled off.
		if (isFinished && isTopicBrowser) {
			isMaxVideoLengthSet = false;
			resumePause();
		}
	}

	/**
	 * "Yes" moves to the next index and reloads; a missing map entry throws and is printed,
	 * leaving the current video. "No" releases the player and finishes.
	 */
	private void handleVideoPlayList() {
		new AlertDialog.Builder(VideoActivity.this)
		.setCancelable(false).setTitle("IGNITOR video player")
		.setMessage("Do you want to move to the next topic ?")

		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog,int which) {

				currentVideoPosition++;
				try {
					url = videoMap.get(currentVideoPosition).getUrl();
					contentURI = videoMap.get(currentVideoPosition).getContentURI();
					setDataSource();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
				)

				.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						closeVideoPlayer();
						finish();
					}
				}
						)

						.show();
	}
	/**
	 * Parses "mm:ss" into seconds, so "12:34" gives 754; a non-numeric part throws
	 * NumberFormatException.
	 */
	private int getTotalTime(String endtime){
		String[] spli = endtime.split(":");
		int minute = Integer.parseInt(spli[0]);
		int sec = Integer.parseInt(spli[1]);
		int minutesec = minute*60;
		int totalTimeSec = minutesec+sec;
		return totalTimeSec;
	}

	/**
	 * Formats seconds as mm:ss: 754 gives "12:34". Minutes do not wrap into hours, so 3725 gives
	 * "62:05".
	 */
	private String getTotalDurationString(int totalDurationSeconds) {
		StringBuilder sb = new StringBuilder();
		int minutes = totalDurationSeconds/60;
		String minutesStr = handleNumber(minutes);
		String secondsStr = handleNumber(totalDurationSeconds%60);
		sb.append(minutesStr);
		sb.append(":");
		sb.append(secondsStr);

		return sb.toString();
	}

	private String getDurationString(int sec) {

		StringBuilder sb = new StringBuilder();
		int minutes = sec/60;
		String minutesStr = handleNumber(minutes);
		String secondsStr = handleNumber(sec%60);
		sb.append(minutesStr);
		sb.append(":");
		sb.append(secondsStr);

		return sb.toString();
	}

	/**
	 * Pads values below 10 with one zero, so 5 becomes "05".
	 */
	private String handleNumber(int i) {
		return i<10?"0"+i:i+"";
	}

	/**
	 * On error, shows the formatted message and finishes the activity when the dialog is
	 * cancelled. On success it enables and shows the controls, lists audio and subtitle streams by
	 * language display name into cursors that start with a "None" subtitle row, then toggles
	 * playback through resumePause.
	 */
	@Override
	public void onFFDataSourceLoaded(FFmpegError err, FFmpegStreamInfo[] streams) {
		if (err != null) {
			String error = getResources().getString(
					R.string.main_could_not_open_stream);
			error = String.format(error, err.getMessage());
			AlertDialog.Builder dlg_err = new AlertDialog.Builder(this);
			dlg_err.setTitle(R.string.app_name)
			.setMessage(error)
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					VideoActivity.this.finish();
				}
			}).show();
		} else {
			mPlayPauseButton.setImageResource(android.R.drawable.ic_media_play);
			mPlayPauseButton.setEnabled(true);

			mControlsView.setVisibility(View.VISIBLE);

			currentTime.setVisibility(View.VISIBLE);
			totalTime.setVisibility(View.VISIBLE);

			MatrixCursor aCursor = new MatrixCursor(PROJECTION);
			MatrixCursor subCursor = new MatrixCursor(PROJECTION);
			subCursor.addRow(new Object[] { "None", -2 });
			for (FFmpegStreamInfo streamInfo : streams) {
				final FFmpegStreamInfo.CodecType codecType = streamInfo
						.getMediaType();
				final Locale language = streamInfo.getLanguage();
				final String name = language == null ? getString(R.string.unknown)
						: language.getDisplayLanguage();
				if (FFmpegStreamInfo.CodecType.AUDIO.equals(codecType)) {
					aCursor.addRow(new Object[] { name,
							streamInfo.getStreamNumber() });
				} else if (FFmpegStreamInfo.CodecType.SUBTITLE
						.equals(codecType)) {
					subCursor.addRow(new Object[] { name,
							streamInfo.getStreamNumber() });
				}
			}
			resumePause();
			aCursor.close();
			subCursor.close();
		}
	}

	/**
	 * Uses the API 14 flags where available, the API 11 flags otherwise, and does nothing below
	 * API 11.
	 */
	private void displaySystemMenu(boolean show) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			displaySystemMenu14(show);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			displaySystemMenu11(show);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void displaySystemMenu11(boolean show) {
		if (show) {
			mVideoView.setSystemUiVisibility(View.STATUS_BAR_VISIBLE);
		} else {
			mVideoView.setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void displaySystemMenu14(boolean show) {
		if (show) {
			mVideoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		} else {
			mVideoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
	}

	/**
	 * Disables the button until onFFResume or onFFPause re-enables it, and flips mPlay
	 * immediately. When paused with the resume dialog up, only the flag changes.
	 */
	public void resumePause() {
		Log.d("VideoActivity", "Resume or Pause");
		mPlayPauseButton.setEnabled(false);
		if (mPlay) {
			Log.d("VideoActivity", "Pausing...");
			mMpegPlayer.pause();
		} else if (!isResumeBoxVisible) {
			Log.d("VideoActivity", "Resuming...");
			mMpegPlayer.resume();
			displaySystemMenu(true);
		}
		mPlay = !mPlay;
	}

	/**
	 * Shows the pause icon and dims the system bars to low profile while playing.
	 */
	@Override
	public void onFFResume(NotPlayingException result) {
		mPlayPauseButton.setImageResource(android.R.drawable.ic_media_pause);
		mPlayPauseButton.setEnabled(true);
		displaySystemMenu(false);
		mPlay = true;
	}

	@Override
	public void onFFPause(NotPlayingException err) {
		mPlayPauseButton.setImageResource(android.R.drawable.ic_media_play);
		mPlayPauseButton.setEnabled(true);
		mPlay = false;
	}

	/**
	 * Only hides the control bar; the player itself is stopped in closeVideoPlayer.
	 */
	@SuppressWarnings("deprecation")
	private void stop() {

		mControlsView.setVisibility(View.GONE);
	}

	@Override
	public void onFFStop() {

	}

	/**
	 * After a reload from onPause, the first completed seek toggles playback once and clears the
	 * flag.
	 */
	@Override
	public void onFFSeeked(NotPlayingException result) {
		if (pDial != null){
			pDial.dismiss();
			if(isHomeButtonClicked) {
				resumePause();
				isHomeButtonClicked = false;
			}

		}
	}

	/**
	 * Second at which the current watched range began; moved to the target on each user seek.
	 */
	private long start_duration;

	/**
	 * Takes the usage entry's last session on first use, or a new one, and appends {start, end}
	 * when end is at least start and both are non-negative. Start 30 and end 95 give {30, 95]; a
	 * backward range records nothing.
	 */
	private void updateMileStone(Long start, Long end) {
		System.out.println("start: " + start + ", end: " + end);
		if (session == null) {
			// first time
			session = usage.getMileStone();
		}
		// append to the last session if available
		if (session == null) {
			// no available sessions, create a new one
			session = new Session();
		}
		if (end >= start) {
			if (end >= 0 && start >= 0) {
				Long[] m = { start, end };
				session.addMileStone(m);
			}
		}
	}



	/**
	 * Refreshes both time labels on every change. A user change closes the watched range at the
	 * current second, opens a new one at the target and seeks. On the GT build the watermark shows
	 * during seconds 0 to 5 of each minute, jumping once per window to a random spot; each jump
	 * shrinks the range by 20 px on each axis while it is above 20.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		
		currentTime.setText(getDurationString(progress));
		totalTime.setText(getTotalDurationString((int)mTotalVideoDurationSec));
		mPlayerSeekBar.setProgress(progress);

		if(fromUser){
			
			updateMileStone(start_duration, mCurrentTimeUs / 1000 / 1000);
			start_duration = progress;
			if(pDial != null)
				pDial.show();
			// The long literals keep the product out of int overflow: 3000 s × 1,000,000 exceeds
			// Integer.MAX_VALUE.
			long timeUs = progress*1000L*1000L;
			mMpegPlayer.seek(timeUs);
		}
		
		// dynaText, random, width and height are set only by drawDynamicText, which runs only on the
		// GT build. This block must stay behind the same check.
		if(Constants.BUILD_NAME == BuildName.GT){
			if ((progress % 60) <= 5) {
				if (!isRandom) {
					isRandom = true;
					if (width > 20) {
						width -= 20;
					}
					if (height > 20) {
						height -= 20;
					}

					dynaText.setX(random.nextInt(width));
					dynaText.setY(random.nextInt(height));
					dynaText.setVisibility(View.VISIBLE);
				}

			} else {
				isRandom = false;
				dynaText.setVisibility(View.INVISIBLE);
			}	
		}
		

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Path and content URI of one playlist entry.
	 */
	class VideoInfo{

		private String url;
		private String contentURI;

		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public String getContentURI() {
			return contentURI;
		}
		public void setContentURI(String contentURI) {
			this.contentURI = contentURI;
		}

	}

	/**
	 * Writes the stream volume for every change, user or programmatic, and shows the mute icon
	 * exactly when the level is 0.
	 */
	class VolumeChangeListener implements SeekBar.OnSeekBarChangeListener
	{

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			volumeSeekbar.setProgress(progress);
			if (progress == 0) {
				mMuteButton.setImageResource(R.drawable.volume_mute_icon);
			} else {
				mMuteButton.setImageResource(R.drawable.volume_icon);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}
	}


	/**
	 * Reloads the source with a fresh key and usage, shows progress, seeks to the last known
	 * position and toggles playback; onFFSeeked then toggles once more, because
	 * isHomeButtonClicked is still set.
	 */
	private void setDataSourceAndResumeState() {

		setDataSource();
		if(pDial != null)
			pDial.show();
		mMpegPlayer.seek(mCurrentTimeUs);
		resumePause();

	}

	@Override
	public void onItemSelected(AdapterView<?> parentView,
			View selectedItemView, int position, long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parentView) {

	}

	
	private GestureDetectorCompat mGestureDetector;
	/**
	 * Feeds each touch to the gesture detector first, then lets the base class handle it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    this.mGestureDetector.onTouchEvent(event);
	    // Be sure to call the superclass implementation
	    return super.onTouchEvent(event);
	}
	
	/**
	 * Starts from alpha 0 so the controls fade in over 2000 ms even when they are partly visible.
	 */
	private void showControlBar() {
		mControlsView.setAlpha(0.0f);
        mControlsView.animate().alpha(1.0f).setDuration(2000);
	}
	
	/**
	 * On ACTION_DOWN starts a drag that carries the panel itself as local state with a shadow of
	 * its image; the clip data is empty because only the local state is used.
	 */
	private final class MyTouchListener implements View.OnTouchListener {
		public boolean onTouch(View view, MotionEvent motionEvent) {
			Log.d("VideoActivity", "On pdf touch " + motionEvent.getAction());
			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				Log.d("VideoActivity", "Touch event action down");
				ClipData data = ClipData.newPlainText("", "");
				View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(
						view);
				view.startDrag(data, shadowBuilder, view, 0);

				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Hides the panel during the drag and holds it at pdf_y on move events. On drop it re-parents
	 * the panel into the container at a clamped position, and it always returns true so every drag
	 * event keeps arriving.
	 */
	class MyDragListener implements View.OnDragListener {
		
		@Override
		public boolean onDrag(View v, DragEvent event) {
			int action = event.getAction();

			Log.d("VideoActivity", "Drag action: " + action);
			View view = (View) event.getLocalState();
			if (view != null)
				switch (event.getAction()) {
				case DragEvent.ACTION_DRAG_STARTED:
					view.setVisibility(View.INVISIBLE);
					view.setY(pdf_y);
					break;
				case DragEvent.ACTION_DRAG_EXITED:
					view.setY(pdf_y);
					break;
				case DragEvent.ACTION_DROP:
					// Dropped, reassign View to ViewGroup
					view = (View) event.getLocalState();
					view.setX(event.getX());
					// A view can have only one parent, so it is removed from its owner before
					// being added to the container.
					ViewGroup owner = (ViewGroup) view.getParent();
					owner.removeView(view);
					FrameLayout container = (FrameLayout) v;
					view.setX(getX(event.getX(), view.getWidth(), container));
					view.setY(gety(event.getY(), view.getHeight(), container));
					container.addView(view);
					view.setVisibility(View.VISIBLE);
					break;
				case DragEvent.ACTION_DRAG_ENDED:
					view.setVisibility(View.VISIBLE);
					break;
				case DragEvent.ACTION_DRAG_LOCATION:
					view.setY(pdf_y);
					break;
				case DragEvent.ACTION_DRAG_ENTERED:
					view.setY(pdf_y);
					break;
				default:
					break;
				}
			return true;
		}

		/**
		 * Centres the panel on the drop x, then keeps it inside the container with a 10 px margin.
		 * With a container spanning 0 to 1280, width 500 and drop x 1200, newX is 950; 950 + 500
		 * exceeds 1280, so it becomes 770.
		 */
		private float getX(float x, float view_width, View container) {
			float newX = x - view_width / 2;
			if (newX + view_width > container.getRight()) {
				newX = container.getRight() - view_width - 10;
			} else if (newX < container.getLeft()) {
				newX = container.getLeft() + 10;
			}
			return newX;
		}

		/**
		 * Same centring and 10 px clamping as getX, on the vertical axis.
		 */
		private float gety(float y, float view_height, View container) {
			float newY = y - view_height / 2;
			if (newY + view_height > container.getBottom()) {
				newY = container.getBottom() - view_height - 10;
			} else if (newY < container.getTop()) {
				newY = container.getTop() + 10;
			}
			return newY;
		}
	}
	
	
	 /**
	  * Reads at most 32 characters; a shorter file leaves NUL characters in the rest of the
	  * buffer, which String.trim in setDataSource removes. It returns null when the file does not
	  * exist.
	  */
	 public static String getFileData(File dataFile) {

			String data = null;
			if(dataFile.exists()){

				FileReader fr = null;
				char[] ret= new char[32];
				try {
					fr = new FileReader(dataFile);
					fr.read(ret);
					fr.close();

				} catch (IOException e) {
					e.printStackTrace();
					if(fr != null)
						try {
							fr.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
				}
				if(ret != null)
					data = new String(ret);
			}
			return data;
		}
	 
	 public static String getNameWithoutExtension(File file)
	    {
	        return file == null ? null : getNameWithoutExtension(file.getAbsolutePath());
	    }
	    
	 /**
	  * Cuts at the last '.' anywhere in the path, so "/x/video.mp4" gives "/x/video"; a path
	  * without a dot is returned as is.
	  */
	 public static String getNameWithoutExtension(String path)
	    {
	        int startIndex = path.lastIndexOf('.');
	        return startIndex != -1 ? path.substring(0, startIndex) : path;
	    }

}

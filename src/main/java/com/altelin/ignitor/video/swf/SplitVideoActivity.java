/*
 * Plays one lecture video through FFmpegPlayer and shows a timed slide beside it, switching slides
 * as playback moves from second to second. onCreate reads the launch path and content uri, parses
 * slidedata.xml from the video's folder into a second-to-file table, builds the views and player,
 * and ends in setDataSource, which resolves the decryption key and hands the file to the player.
 * The player then calls back: onFFDataSourceLoaded starts playback through resumePause, and
 * onFFUpdateTime moves the seek bar and swaps the SWF fragment or slide image whenever the file
 * for the current second changes. Each seek, whether from the seek bar or the slide list, closes
 * the watched range as a milestone in the session, and onPause writes it through the usage entry.
 * mPlay, mCurrentTimeUs and start_duration are shared by these paths.
 */
package com.altelin.ignitor.video.swf;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnDragListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import c3.e1.w0.EncContentInfo;
import c3.e1.w0.NCIS;

import com.appunite.ffmpeg.FFmpegError;
import com.appunite.ffmpeg.FFmpegListener;
import com.appunite.ffmpeg.FFmpegPlayer;
import com.appunite.ffmpeg.FFmpegStreamInfo;
import com.appunite.ffmpeg.FFmpegStreamInfo.CodecType;
import com.appunite.ffmpeg.FFmpegSurfaceView;
import com.appunite.ffmpeg.NotPlayingException;
import com.altelin.android.constants.Constants;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.lib.pojos.ContentLogicalEntry;
import com.altelin.android.lib.pojos.ContentPhysicalEntry;
import com.altelin.android.lib.pojos.ProductiveUsageEntry;
import com.altelin.android.lib.pojos.Session;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.android.video.annotations.NoteAnnotation;
import com.altelin.android.video.annotations.NoteDialog;
import com.altelin.android.video.annotations.NotesListDialog;
import com.altelin.android.video.annotations.PageModel;
import com.altelin.android.video.annotations.SlidesListDialog;
import com.altelin.ignitor.application.ContentItem;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitor.video.R;
import com.altelin.ignitor.video.VideoAsset;
import com.altelin.common.app.assessment.parser.QuestionPaperParser2;
import com.altelin.lib.AltelinSecureActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Acts as its own listener for the player, the play button, the seek bar and video touches, so all
 * playback state lives in the fields below.
 */
@SuppressLint("WrongViewCast")
public class SplitVideoActivity extends AltelinSecureActivity implements
		OnClickListener, FFmpegListener,
		SeekBar.OnSeekBarChangeListener, OnItemSelectedListener,
		OnTouchListener {

	public static final int CASE_SFM = 1;

	public static final int CASE_CAL = 2;

	/**
	 * Column names for the MatrixCursor rows built in onFFDataSourceLoaded: the display title
	 * first, then the stream number as _id.
	 */
	private static final String[] PROJECTION = new String[] { "title",
			"_id" };

	/**
	 * Flipped at once by resumePause and then set to the player's real state by onFFResume and
	 * onFFPause.
	 */
	protected boolean mPlay = false;

	/**
	 * Stream numbers passed unchanged to FFmpegPlayer.setDataSource; -2 is also the number given
	 * to the "None" subtitle row.
	 */
	private int mAudioStreamNo = -1;
	private int mSubtitleStreamNo = -2;

	private FFmpegPlayer mMpegPlayer;
	private FFmpegSurfaceView mVideoView;
	private boolean iSVideoCompleted = false;

	private Button mPlayPauseButton;
	private View mScaleButton;

	private SeekBar mSeekBar;

	private TextView currentTime;

	/**
	 * Microseconds, from the latest onFFUpdateTime; used to end milestones (divided by 1000 twice
	 * to get seconds) and to seek back after a pause.
	 */
	private long mCurrentTimeUs;
	/**
	 * Seconds, set once from the first update so the seek bar maximum is not reset later.
	 */
	private long mTotalVideoDurationSec;

	private View mControlsView;

	private String url;
	private String content_dir;
	private String contentURI;
	private String videoName;
	private boolean showBar = true;
	private ProductiveUsageEntry usage;
	private String actualClassRoomQuestionsFilepath;

	/**
	 * Keyed by slide file name in order of first appearance; a later slide with the same file name
	 * replaces the value but keeps the key's original place.
	 */
	private LinkedHashMap<String, SlideData> slidesMap;

	/**
	 * Maps each whole second of playback to the lowercase file name of the slide shown during that
	 * second.
	 */
	private SparseArray<String> swfPlaylist;

	private SharedPreferences sharedpreferencesState;
	private static String VIDEO_STATE_PREFERENCES = "Video_State_Preferences";

	private RelativeLayout menuLayout;
	private ProgressDialog pDial;
	/**
	 * Playlist index to playable path and uri; filled only when launched from the topic browser.
	 */
	private HashMap<Integer, VideoInfo> videoMap;
	private int currentVideoPosition;
	HashMap<String, ArrayList<VideoAsset>> videoAssetMapper;
	/**
	 * File name of the slide now on screen; onResume sets it to "" so the next update reloads the
	 * slide into the new fragment.
	 */
	private String currentSwf;
	private AltelinSWFPlayerFragment swfFragment;
	public QuestionPaperParser2 parser;
	public ProgressDialog progressDialog;
	private PageModel pageModel;

	private float pdf_y = 0;
	/**
	 * Start, in seconds, of the range being watched now; each seek closes the range and moves this
	 * to the seek target.
	 */
	private long start_duration = 0;
	private ImageView slideImage;
	private FrameLayout swfContainer;
	private FrameLayout slideContainer;
	private LinearLayout videoLayout;
	private LinearLayout bottomLayout;
	private File slide_data_xml;
	private boolean isTopicBrowser = false;
	/**
	 * Set by onPause; tells onResume to reload and seek back, and onFFSeeked to resume playback
	 * once and clear it.
	 */
	private boolean isHomeButtonClicked = false;
	/**
	 * Default key when no key file exists; setDataSource replaces it before the player is given
	 * the file.
	 */
	private String key = "testtest";
	private long savedStateTime = -1;
	/**
	 * Guards the one-time setup of the seek bar maximum in onFFUpdateTime.
	 */
	private boolean isMaxVideoLengthSet = false;
	private Session session;

	@Override
	public void onCreate(Bundle icicle) {
		// Window features must be requested before setContentView, which runs further down.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DITHER);
		super.onCreate(icicle);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().setBackgroundDrawable(null);
		// Layout assumes landscape, with the video and slide side by side.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		Intent intent = getIntent();
		// load file path
		url = intent.getStringExtra("LAUNCH_FILE_PATH");
		// content uri
		contentURI = intent.getStringExtra("CONTENT_ID");

		Log.d("Classroom", "Video uri: " + contentURI);
		// get content directory
		content_dir = new File(url).getParent();

		slide_data_xml = new File(content_dir, "slidedata.xml");
		// Defaults to true when the extra is absent, so the playlist is built unless the caller
		// turns it off.
		isTopicBrowser = intent.getBooleanExtra("IS_TOPIC_BROWSER", true);
		// Parsed before the player exists, so swfPlaylist is ready for the first onFFUpdateTime.
		parseSlidesData();

		pageModel = new PageModel(contentURI, 1);
		pageModel.load(this);

		setContentView(R.layout.split_video_view);
		videoLayout = (LinearLayout) findViewById(R.id.video_layout);
		bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
		menuLayout = (RelativeLayout) findViewById(R.id.menuLayout);
		swfFragment = (AltelinSWFPlayerFragment) getFragmentManager()
				.findFragmentById(R.id.swf_fragment);

		mSeekBar = (SeekBar) findViewById(R.id.seek_bar);
		mSeekBar.setOnSeekBarChangeListener(this);
		pDial = new ProgressDialog(this);
		pDial.setMessage("Loading ...");
		pDial.setCancelable(false);

		mPlayPauseButton = (Button) findViewById(R.id.play_pause);
		mPlayPauseButton.setOnClickListener(this);
		mScaleButton = findViewById(R.id.scale_type);
		mScaleButton.setOnClickListener(this);
		currentTime = (TextView) findViewById(R.id.current_time);
		mControlsView = findViewById(R.id.controls);
		swfContainer = (FrameLayout) findViewById(R.id.swf_fragment_container);
		slideContainer = (FrameLayout) findViewById(R.id.slide_container);
		slideImage = (ImageView) findViewById(R.id.slide_image);
		mVideoView = (FFmpegSurfaceView) findViewById(R.id.video_view);
		mVideoView.setOnTouchListener(this);
		// The player renders into mVideoView and reports load, time, pause, resume and seek events
		// back through the listener set next.
		mMpegPlayer = new FFmpegPlayer(mVideoView, this);
		mMpegPlayer.setMpegListener(this);

		if(isTopicBrowser){
			setVideoPlaylistInfo();
		}
		// Runs last because it uses the play button and the player created above.
		setDataSource();
	}

	/**
	 * Fills swfPlaylist and slidesMap from slidedata.xml; if the file cannot be opened both stay
	 * empty, so no slide is shown for any second.
	 */
	private void parseSlidesData() {
		swfPlaylist = new SparseArray<String>();
		slidesMap = new LinkedHashMap<String, SlideData>();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setValidating(false);

			XmlPullParser parser = factory.newPullParser();
			InputStream raw = null;
			try {
				// Encrypted content is read through NCIS.getNCIS; otherwise the file is read
				// directly.
				if (Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
					raw = NCIS.getNCIS(slide_data_xml, this, null);
				} else {
					raw = new FileInputStream(slide_data_xml);
				}
			} catch (FileNotFoundException fe) {
				fe.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (raw == null) {
				return;
			}
			parser.setInput(raw, "UTF-8");

			int eventType = parser.getEventType();
			String tagName = null;
			SlideData slideData = null;
			// Holds the trimmed text of the most recent TEXT event, which the next end tag stores
			// in the slide.
			String content = null;
			List<SlideData> slideList = new ArrayList<SlideData>();
			try {

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.TEXT:
					content = parser.getText().trim();
					break;

				case XmlPullParser.START_TAG:
					// End tags are matched against this last start tag name, not the closing
					// element's own name.
					tagName = parser.getName();
					if (tagName.equalsIgnoreCase("Slide")) {
						slideData = new SlideData();
					}
					break;

				case XmlPullParser.END_TAG:

					// A closing Slide element still sees tagName as its last child's name; when
					// that child is Slide_Title, the null check below stops the slide being added
					// twice.
					if (tagName.equalsIgnoreCase("Slide")) {

					} else if (tagName.equalsIgnoreCase("Lecture_Id")) {
						slideData.setLecture_id(content);

					} else if (tagName	.equalsIgnoreCase("Slide_id")) {
						slideData.setSlide_id(content);

					} else if (tagName .equalsIgnoreCase("Slide_File_Name")) {
						// Drops the "Media/" prefix and lowercases, e.g. "Media/Intro.SWF" becomes
						// "intro.swf", which is later resolved against content_dir.
						String swfFileName = new String(content).replace("Media/", "");
						swfFileName = swfFileName.toLowerCase();
						slideData.setSlide_file_name(swfFileName);
						System.out.println("0000>> " + swfFileName);
					} else if (tagName.equalsIgnoreCase("Slide_In_Time")) {
						// Times are whole seconds; a non-numeric value throws
						// NumberFormatException, which none of the catch clauses below handle.
						slideData.setSlide_in_time(Integer.parseInt(content));
					} else if (tagName .equalsIgnoreCase("Slide_Out_Time")) {
						slideData.setSlide_out_time(Integer.parseInt(content));
					} else if (tagName.equalsIgnoreCase("Slide_Title")
							&& slideData != null) {
						slideData.setSlide_title(content);
						// A slide is kept only when its title closes, so a Slide without
						// Slide_Title never reaches the playlist.
						slideList.add(slideData);
						slideData = null;

					}
					break;

				default:
					break;
				}
				eventType = parser.next();
			}
			} finally {
				// Closes the stream even when parsing throws.
				raw.close();
			}
			// Expands each slide into one entry per second, inclusive: in-time 10 and out-time 12
			// map seconds 10, 11 and 12. Where ranges overlap, a later slide wins for the shared
			// seconds, because append replaces an existing key.
			for (SlideData slide : slideList) {
				for (int i = slide.getSlide_in_time(); i <= slide
						.getSlide_out_time(); i++) {
					swfPlaylist.append(i, slide.getSlide_file_name());
					slidesMap.put(slide.getSlide_file_name(), slide);

				}
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the slide list; choosing one closes the current watched range, starts a new one at the
	 * slide's in-time and seeks there, with the progress dialog shown until onFFSeeked dismisses
	 * it.
	 */
	public void showSlideTOC(View view) {
		final SlidesListDialog dialog = new SlidesListDialog(this, slidesMap);
		OnItemClickListener onSlideClick = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				dialog.dismiss();
				String fileName = (String) a.getItemAtPosition(position);
				SlideData slide = slidesMap.get(fileName);
				int progress = slide.getSlide_in_time();
				updateMileStone(start_duration, mCurrentTimeUs / 1000 / 1000);
				start_duration = progress;
				if (pDial != null) {
					pDial.show();
				}
				// Seconds to microseconds in long arithmetic: a slide at 90 s gives 90,000,000.
				long usec = progress * 1000L * 1000L;
				mMpegPlayer.seek(usec);
			}

		};
		dialog.show();
		dialog.setOnSlideSelectListener(onSlideClick);
	}

	public void backToTOC(View view) {
		finish();
	}

	/**
	 * Starts the course screen in a new task with CLEAR_TOP and closes this activity; if it cannot
	 * be started the exception is printed and this activity stays open.
	 */
	public void backToBooks(View view) {
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setComponent(new ComponentName("com.b2c.cengage",
					"com.altelin.ignitor.CourceScreenActivity"));
			startActivity(intent);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the forum activity with names taken from the content tree.
	 */
	public void askADoubt(View view) {

		ContentItem item = ((IgnitorApplication) getApplication()).currentContextItem;
		String subject_name = "";
		String chapter_name = "";
		String topic_name = item.getName();

		// Walks up to the root: for topic T under chapter C under subject S, the loop ends with
		// subject S and chapter C. If the start item has no parent, both stay empty; if its parent
		// is the root, chapter equals the topic.
		while (item.getParentNode() != null) {
			subject_name = item.getParentNode().getName();
			chapter_name = item.getName();
			item = item.getParentNode();

		}

		try {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.putExtra("subject_name", subject_name);
			intent.putExtra("chapter_name", chapter_name);
			intent.putExtra("doubt_image", "NA");
			intent.putExtra("topic_name", topic_name);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);

			intent.setComponent(new ComponentName("com.b2c.cengage",
					"com.altelin.forum.AltelinForumActivity"));
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates a new note stamped with the current time and user and opens it in an editable
	 * NoteDialog bound to the shared pageModel.
	 */
	public void addNote(View view) {
		NoteAnnotation annot = new NoteAnnotation(new PageModel(contentURI,
				1));
		annot.setCreated(System.currentTimeMillis());
		annot.setUpdated(System.currentTimeMillis());
		annot.setContentURI(contentURI);
		annot.setUser_id((String.valueOf(DeviceUtils.getUserID(this,
				SplitVideoActivity.class.getName()))));
		NoteDialog noteDial = new NoteDialog(this, pageModel, true);
		noteDial.setAnnotation(annot);
		noteDial.show();
	}

	public void showNotes(View view) {
		NotesListDialog dial = new NotesListDialog(this, pageModel, contentURI);
		dial.show();
	}

	/**
	 * Finds the classroom-questions file next to the given uri: the parent is everything before
	 * the last '/' (e.g. "a/b/c" gives "a/b"), so the uri must contain '/'. Returns "" when no
	 * logical or physical entry matches.
	 */
	private String getClassRooomQuestionsFilePath(String URI) {
		String actualFilePath = "";
		String parentURI = URI.substring(0, URI.lastIndexOf("/"));

		Log.d("Classroom", "Original uri: " + URI);
		Log.d("Classroom", "Parent URI: " + parentURI);

		Cursor cr = getContentResolver().query(
				ContentLogicalEntry.CONTENT_URI,
				ContentLogicalEntry.PROJECTION,
				"uri LIKE ? and class= ?",
				new String[] { parentURI + "/%", "classroom-questions" }, null);
		if (cr != null && cr.moveToFirst()) {
			String classroomqueestionsuri = cr.getString(cr
					.getColumnIndex("uri"));

			Cursor contentPhysicalTable = getContentResolver().query(
					ContentPhysicalEntry.CONTENT_URI,
					ContentPhysicalEntry.PROJECTION,
					"uri=?",
					new String[] { classroomqueestionsuri }, null);

			if (contentPhysicalTable != null && contentPhysicalTable.moveToFirst()) {

				String filePath = contentPhysicalTable
						.getString(contentPhysicalTable
								.getColumnIndex("src"));
				// Removes every "/educhip" from the mount point before prepending it to the stored
				// src path.
				String educhipMountPoint = DeviceUtils.getEduchipMountPoint(this).
						replace("/educhip", "");
				// Set on every match, even when the encrypted branch below returns a different
				// path.
				actualClassRoomQuestionsFilepath = educhipMountPoint + filePath;
				try {
					// For encrypted content the path returned by NCIS is used instead of the
					// mount-based one.
					if (Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
						File file = new File(filePath);
						EncContentInfo info = NCIS
								.handleNCISFilePath(file, this);
						return info.getOfsFilePath();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				actualFilePath = actualClassRoomQuestionsFilepath;
			}
		}

		return actualFilePath;
	}

	/**
	 * Builds videoMap from every animation asset under the current item's grandparent, so the
	 * current item needs two ancestors.
	 */
	private void setVideoPlaylistInfo() {
		// get contentItem from applications....
		ContentItem contentItem = ((IgnitorApplication) this.getApplication()).currentContextItem;
		contentItem.getType();

		String uri = contentItem.getParentNode().getParentNode().getUri();
		videoMap = new HashMap<Integer, SplitVideoActivity.VideoInfo>();
		ArrayList<String> videolist = getAssetLogical(uri);

		for (int i = 0, size = videolist.size(); i < size; i++) {
			// Records the index of the entry matching this video's uri; if several match the last
			// wins, and if none match it stays at its earlier value.
			if (contentURI.equalsIgnoreCase(videolist.get(i))) {
				currentVideoPosition = i;
			}
			ContentPhysicalEntry contentPhysical = ContentPhysicalEntry
					.getContentPhysical(this, videolist.get(i));

			VideoInfo videoInfo = new VideoInfo();
			String educhipMountPoint = DeviceUtils.getEduchipMountPoint(this).
					replace("/educhip", "");
			// Playable path is the mount point without "/educhip" followed by the entry's src
			// value.
			videoInfo.setUrl(educhipMountPoint + contentPhysical.getValues().get("src").toString());
			videoInfo.setContentURI(videolist.get(i));
			videoMap.put(i, videoInfo);

		}

	}

	/**
	 * Returns the uris of the animation assets below the given uri.
	 */
	private ArrayList<String> getAssetLogical(String parentURI) {
		ArrayList<String> videoAssetList = new ArrayList<String>();
		// The LIKE pattern is the parent uri followed by "%", a plain prefix match with no
		// separator added.
		Cursor cr = ContentLogicalEntry.queryFromStatic(this, "class=? AND uri LIKE ?",
				new String[] { "animation", parentURI+"%" });
		if (cr != null) {
			cr.moveToFirst();
		}
		if (cr != null && cr.moveToFirst()) {
			do {
				// Reads column index 1 of the result as the asset uri.
				String contentUri = cr.getString(1);
				videoAssetList.add(contentUri);
			} while (cr.moveToNext());
		}
		if (cr != null) {
			cr.close();
		}
		return videoAssetList;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the range watched so far and stores usage for the current book before the
		// activity leaves the screen.
		updateMileStone(start_duration, mCurrentTimeUs / 1000 / 1000);
		usage.updateProductiveUsage(this, session, AltelinCatalog.getinstance()
				.getCurrentBook().getBookId());
		isHomeButtonClicked = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After a pause the player is reloaded and moved back to the last reported time.
		if(isHomeButtonClicked){
			setDataSourceAndResumeState();
		}
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// A fresh SWF fragment replaces the old one on every resume; currentSwf is cleared so the
		// next update reloads the slide into it.
		swfFragment = new AltelinSWFPlayerFragment();
		ft.replace(R.id.swf_fragment_container, swfFragment);
		currentSwf = "";
		ft.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeVideoPlayer();
	}

	private void closeVideoPlayer() {
		// Listener is detached before stop, so callbacks raised while stopping no longer reach the
		// activity.
		mMpegPlayer.setMpegListener(null);
		mMpegPlayer.stop();
		stop();
	}

	/**
	 * Resolves the playback path and key, hands them to the player, then loads or creates the
	 * usage entry for this content and book.
	 */
	private void setDataSource() {
		// get info about ignitor encryption key
		try {
			if (Constants.CHIP_TYPE_OPEN_ENCRYPTED) {

				EncContentInfo info = NCIS
						.handleNCISFilePath(new File(url), this);
				url = info.getOfsFilePath();

				byte[] bi = info.getEncKey();
				// Keys of up to 8 bytes are used as characters; longer keys become unsigned hex
				// through BigInteger(1, ...), which drops leading zero digits, so fixKey pads them
				// back.
				if (bi.length <= 8) {
					key = new String(bi);

				} else {
					key = new BigInteger(1, bi).toString(16);
					fixKey();
				}
			} else {
				// search for key
				File keyFile = new File(getNameWithoutExtension(url)
						+ ".ign_key");
				if (!keyFile.exists()) {
					key = "testtest";
				} else {
					// trim removes the '\0' characters getFileData leaves when the file holds
					// fewer than 32 characters.
					key = getFileData(keyFile).trim();
				}
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		// Taken after the encrypted branch may have replaced url.
		videoName = new File(url).getName();
		setDataSource(url);
		usage = ProductiveUsageEntry.getProductiveUsage(this, contentURI,
				AltelinCatalog.getinstance().getCurrentBook().getBookId());
		if (usage == null) {
			usage = new ProductiveUsageEntry(this);
			usage.uri = contentURI;
		}
	}

	/**
	 * Left-pads key with '0' to 32 characters: a 16-byte key whose hex form has 31 digits gains
	 * one leading zero. Keys of 32 or more characters are left as they are.
	 */
	private void fixKey() {
		String tempKey = key;
		int strLen = tempKey.length();
		String padChar = "";

		if (strLen < 32) {
			for (int i = 0; i < 32 - strLen; i++) {
				padChar = padChar + "0";
			}
		}
		
		tempKey = padChar + tempKey;
		key = tempKey;
	}
	/**
	 * Passes the subtitle font path and the key as player options; resets the button and mPlay to
	 * the stopped state, so the resumePause in onFFDataSourceLoaded starts playback.
	 */
	private void setDataSource(String url) {

		HashMap<String, String> options = new HashMap<String, String>();

		options.put("ass_default_font_path",
				new File(new File("/mnt/sdcard"),
						"DroidSansFallback.ttf").getAbsolutePath());
		options.put("ignkey", key);
		
		mPlayPauseButton
				.setBackgroundResource(android.R.drawable.ic_media_play);
		mPlayPauseButton.setEnabled(true);
		mPlay = false;

		mMpegPlayer.setDataSource(url, options, -1, mAudioStreamNo,
				mSubtitleStreamNo);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		try {
			// Exceptions from toggling playback are caught and printed instead of leaving the
			// click handler.
			if (id == R.id.play_pause) {
				resumePause();
			} else if (id == R.id.scale_type) {
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("CheckStartActivity",
				"onActivityResult and resultCode = " + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onFFUpdateTime(long usTime, long usLength, boolean finished) {
		// The seek bar maximum is set once, from the first update, in seconds: usLength 125,000,000
		// gives 125.
		if(!isMaxVideoLengthSet){
			mTotalVideoDurationSec = (usLength) / 1000 / 1000;
		mSeekBar.setMax((int) mTotalVideoDurationSec);
			isMaxVideoLengthSet = true;
		}
		// Called repeatedly by the player with the position and length in microseconds, plus a
		// finished flag.
		mCurrentTimeUs = usTime;
		iSVideoCompleted = finished;
		
		// Fills in the usage duration on the first update that sees it still zero.
		if (usage.duration == 0) {
			usage.duration = mTotalVideoDurationSec;
		}
		// Truncates to whole seconds: 12,900,000 µs is second 12, the key used for both the seek
		// bar and the slide table.
		int seconds = (int) (usTime / 1000 / 1000);
		mSeekBar.setProgress(seconds);

		// Null for seconds with no slide; once a slide has been shown, such seconds leave it on
		// screen.
		String currSwf = swfPlaylist.get(seconds);
		// Reloads only when the file changes, compared without case, so consecutive seconds of the
		// same slide do nothing.
		if (currentSwf == null
				|| (currSwf != null && !currSwf.equalsIgnoreCase(currentSwf))) {

			if (currSwf.endsWith(".swf") || currSwf.endsWith(".SWF")) {
				slideImage.setVisibility(View.GONE);
				swfContainer.setVisibility(View.VISIBLE);
				swfFragment.loadSwf("file://" + content_dir + "/" + currSwf);

			} else {
				slideImage.setVisibility(View.VISIBLE);
				swfContainer.setVisibility(View.GONE);
				File file = new File(content_dir, currSwf);
				Drawable drawable = null;
					try {
						InputStream is;
						if (Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
							is = NCIS.getNCIS(file, this, null);
						} else {
							is = new FileInputStream(file);
						}
						try {
						// Drawable.createFromStream returns null if decoding fails, which clears
						// the image view below.
						drawable = Drawable
								.createFromStream(
										is,
										currSwf);
						} finally {
							is.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					slideImage.setImageDrawable(drawable);

			}
			// Remembered so the next update can tell whether the slide changed.
			currentSwf = currSwf;

		}

	}

	/**
	 * Formats "mm:ss/mm:ss": 75 and 600 give "01:15/10:00"; minutes are not wrapped at 60, so 3725
	 * gives "62:05".
	 */
	private String getDurationString(int curTime, int endTime) {
		return handleNumber(curTime / 60) + ":"
				+ handleNumber(curTime % 60) + "/"
				+ handleNumber(endTime / 60) + ":"
				+ handleNumber(endTime % 60);
	}

	/**
	 * Pads values below 10 with one leading zero: 7 gives "07", 42 stays "42".
	 */
	private String handleNumber(int tempDur) {
		String nu = "";
		if (tempDur < 10) {
			nu = "0" + tempDur;
		} else {
			nu = "" + tempDur;
		}
		return nu;
	}

	@Override
	public void onFFDataSourceLoaded(FFmpegError err, FFmpegStreamInfo[] mediaInfo) {
		// On a load error the dialog shows the player's message, and cancelling it closes the
		// activity.
		if (err != null) {
			String format = getResources().getString(
					R.string.main_could_not_open_stream);
			String message = String.format(format, err.getMessage());

			AlertDialog.Builder build = new AlertDialog.Builder(this);
			build.setTitle(R.string.app_name)
					.setMessage(message)
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {

							finish();
						}
					}).show();
		} else {
			mPlayPauseButton
					.setBackgroundResource(android.R.drawable.ic_media_play);
			mPlayPauseButton.setEnabled(true);

			mControlsView.setVisibility(View.VISIBLE);
			currentTime.setVisibility(View.VISIBLE);

			MatrixCursor mc = new MatrixCursor(PROJECTION);
			MatrixCursor sc = new MatrixCursor(PROJECTION);
			sc.addRow(new Object[] { "None", -2 });

			// Streams with no language get the "unknown" label; audio and subtitle rows carry the
			// player's stream number.
			for (FFmpegStreamInfo si : mediaInfo) {
				CodecType mediaType = si.getMediaType();

				Locale lang = si.getLanguage();
				String languageName = null;
				if (lang == null) {
					languageName = getString(R.string.unknown);
				} else {
					languageName = lang.getDisplayLanguage();
				}

				if (CodecType.AUDIO.equals(mediaType)) {
					mc.addRow(new Object[] { languageName,
							si.getStreamNumber() });
				} else if (CodecType.SUBTITLE.equals(mediaType)) {
					sc.addRow(new Object[] { languageName,
							si.getStreamNumber() });
				}

			}
			// Starts playback, since setDataSource left mPlay false.
			resumePause();

			mc.close();
			sc.close();
		}
	}

	/**
	 * API 14 and up use SYSTEM_UI_FLAG_VISIBLE, 11 to 13 use STATUS_BAR_VISIBLE, and older
	 * versions leave the system bars alone.
	 */
	private void displaySystemMenu(boolean visible) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			displaySystemMenu14(visible);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			displaySystemMenu11(visible);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void displaySystemMenu11(boolean visible) {
		if (visible) {
			mVideoView.setSystemUiVisibility(View.STATUS_BAR_VISIBLE);
		} else {
			mVideoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void displaySystemMenu14(boolean visible) {
		if (visible) {
			mVideoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		} else {
			mVideoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
	}

	/**
	 * Disables the button until onFFResume or onFFPause re-enables it, so a second tap cannot send
	 * another command before the player answers.
	 */
	public void resumePause() {
		mPlayPauseButton.setEnabled(false);
		if (mPlay) {
			mMpegPlayer.pause();
		} else {
			mMpegPlayer.resume();
			displaySystemMenu(true);
		}

		mPlay = !mPlay;
	}

	/**
	 * Shows the pause icon and dims the system bars once playback has actually started.
	 */
	@Override
	public void onFFResume(NotPlayingException err) {
		mPlayPauseButton
				.setBackgroundResource(android.R.drawable.ic_media_pause);
		mPlayPauseButton.setEnabled(true);
		displaySystemMenu(false);
		mPlay = true;
	}

	@Override
	public void onFFPause(NotPlayingException err) {
		mPlayPauseButton
				.setBackgroundResource(android.R.drawable.ic_media_play);
		mPlayPauseButton.setEnabled(true);
		mPlay = false;
	}

	private void stop() {
		mControlsView.setVisibility(View.GONE);
	}

	@Override
	public void onFFStop() {
	}

	/**
	 * Closes the dialog opened before each seek; after a seek made by setDataSourceAndResumeState,
	 * playback is toggled once more and the flag cleared so later seeks only close the dialog.
	 */
	@Override
	public void onFFSeeked(NotPlayingException result) {
		if (pDial != null) {
			pDial.dismiss();
		  if(isHomeButtonClicked){
			  resumePause();
			  isHomeButtonClicked = false;
		  }
		}
	}

	/**
	 * Adds {start, end} in seconds to the session, loading the session from usage or creating one
	 * the first time. Ranges that run backwards or hold negative values are dropped: at 95 s with
	 * a start of 30, {30, 95} is stored.
	 */
	private void updateMileStone(Long startDuration, Long endDuration) {
		if (session == null) {
			session = usage.getMileStone();
		}
		if (session == null) {
			session = new Session();
		}

		if (endDuration < startDuration || endDuration < 0 || startDuration < 0) {
			return;
		}

		Long[] currentMileStone = { startDuration, endDuration };
		session.addMileStone(currentMileStone);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Updates the time text for both user and player changes; only user changes seek.
		currentTime.setText(getDurationString(progress, (int) mTotalVideoDurationSec));

			// Each progress step reported during a drag closes a milestone and issues its own
			// seek.
			if (fromUser) {
				updateMileStone(start_duration, mCurrentTimeUs / 1000 / 1000);
				start_duration = progress;
				if (pDial != null) {
					pDial.show();
				}
				long usec = progress * 1000L * 1000L;
				mMpegPlayer.seek(usec);
			}
	}

	@Override
	public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
			int position, long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parentView) {
	}

	/**
	 * Toggles the controls between VISIBLE and INVISIBLE, which keeps their layout space; returns
	 * false so the touch is not consumed.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
			// toggle the playback controls
			if(showBar) {
				mControlsView.setVisibility(View.INVISIBLE);
			} else {
				mControlsView.setVisibility(View.VISIBLE);
			}
			showBar = !showBar;
		return false;
	}

	/**
	 * Reads at most 32 characters into a fixed buffer; unfilled slots stay '\0'. Returns null when
	 * the file does not exist.
	 */
	public static String getFileData(File keyFile) {
		String keyData = null;
		if (keyFile.exists()) {
			char ret[] = new char[32];

			FileReader fr = null;
			try {
				fr = new FileReader(keyFile);
				fr.read(ret);
				fr.close();
			} catch (IOException e) {
				e.printStackTrace();
				try {
					if (fr != null) {
						fr.close();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (ret != null) {
				keyData = new String(ret);
			}
		}
		return keyData;
	}


	/**
	 * Reloads the source, then seeks to the last reported time with the progress dialog showing
	 * until onFFSeeked.
	 */
	private void setDataSourceAndResumeState() {
		setDataSource();
		if (pDial != null) {
			pDial.show();
		}
		mMpegPlayer.seek(mCurrentTimeUs);
		resumePause();

	}

	/**
	 * Keeps the dragged view at pdf_y while dragging; on drop it moves the view into the target
	 * container, centred on the drop point and held 10 px inside its bounds.
	 */
	class MyDragListener implements OnDragListener {

		@Override
		public boolean onDrag(View v, DragEvent event) {
			final int action = event.getAction();
			View view = (View) event.getLocalState();

			// Handles each of the expected events
			switch (action) {

			case DragEvent.ACTION_DRAG_STARTED:
				view.setY(pdf_y);
				break;

			case DragEvent.ACTION_DRAG_ENTERED:
				view.setY(pdf_y);// to keep PDF at same y position
				break;

			case DragEvent.ACTION_DRAG_LOCATION:
				view.setY(pdf_y);
				break;

			case DragEvent.ACTION_DRAG_EXITED:
				view.setY(pdf_y);
				break;

			case DragEvent.ACTION_DROP:
				// Initialize View: getting view from event object
				view = (View) event.getLocalState();
				view.setX(event.getX());
				ViewGroup owner = (ViewGroup) view.getParent();

				// Remove View From Owner
				owner.removeView(view);
				FrameLayout container = (FrameLayout) v;

				// Add View to Target
				view.setX(getX(event.getX(), view.getWidth(), container));
				view.setY(gety(event.getY(), view.getHeight(), container));
				container.addView(view);
				view.setVisibility(View.VISIBLE);
				break;

			case DragEvent.ACTION_DRAG_ENDED:
				// Falls through into default, which only breaks.
				view.setVisibility(View.VISIBLE);

			default:
				break;
			}
			return true;
		}

		/**
		 * Centres on the drop point: x 100 with width 80 gives 60; if the container's right edge
		 * is 120, 60 + 80 exceeds it, so x becomes 120 - 80 - 10 = 30.
		 */
		private float getX(float myPosition, float width, View questionPaperView) {
			float expected_x = 0;
			expected_x = myPosition - width / 2.f;

			if (expected_x + width > questionPaperView.getRight()) {
				expected_x = questionPaperView.getRight() - width - 10.f;
			} else if (expected_x < questionPaperView.getLeft()) {
				expected_x = questionPaperView.getLeft() + 10;
			}
			return expected_x;
		}

		/**
		 * Same rule as getX for the vertical axis, using the container's top and bottom.
		 */
		private float gety(float myPosition, float height, View questionPaperView) {
			float expected_y = 0;
			expected_y = myPosition - height / 2.f;

			if (expected_y + height > questionPaperView.getBottom()) {
				expected_y = questionPaperView.getBottom() - height - 10.f;
			} else if (expected_y < questionPaperView.getTop()) {
				expected_y = questionPaperView.getTop() + 10;
			}
			return expected_y;
		}
	}

	/**
	 * Playable path and content uri for one playlist entry in videoMap.
	 */
	class VideoInfo {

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
	 * Cuts at the last '.', so "/a/b/video.mp4" gives "/a/b/video"; with no dot the path is
	 * returned as is.
	 */
	public static String getNameWithoutExtension(String pathname) {
		int lastIndex = pathname.lastIndexOf('.');
		return lastIndex != -1 ? pathname.substring(0, lastIndex) : pathname;
	}

	/**
	 * Returns null for a null file; otherwise works on the absolute path.
	 */
	public static String getNameWithoutExtension(File file) {
		return file == null ? null : getNameWithoutExtension(file
				.getAbsolutePath());
	}
}

/*
 * Shows one book's chapters and the topics of the selected chapter, opens each content item in a
 * viewer chosen by its type, and mirrors asset download progress in the views. onCreate and init
 * resolve the book from the catalog singleton's current course. An accessible, packaged epub is
 * handed to TOCActivity; any other book gets its action bar drawn and a ReadDB task started.
 * ReadDB reads the table of contents through a new TocDbAdapter off the UI thread, then calls
 * setUI on first load or refreshUI on reload, and both build the chapter list and a ChapterDrawer
 * for the current chapter. onResume registers for EventBus events, a download-finished local
 * broadcast and an application-level progress Handler, and onPause removes all three. A tapped
 * item goes through setContentItem; a streamable item without a URL is fetched asynchronously, and
 * the reply event is routed to launchFile.
 */
package com.altelin.ignitor;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.Toast;

import c3.e1.w0.NCIS;

import com.altelin.android.assetmanagement.AssetDownloadEvent;
import com.altelin.android.assetmanagement.AssetManager;
import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.constants.ContentConstant;
import com.altelin.android.constants.FileType;
import com.altelin.android.content.BookUsageTableManager;
import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.AltelinCourse;
import com.altelin.android.content.html5apps.conceptmap.ConceptMap;
import com.altelin.android.content.manager.PageNavigationHistory;
import com.altelin.android.content.providers.ContentDynamicContentProvider;
import com.altelin.android.datamanagers.AccessControlManager;
import com.altelin.android.datamanagers.TocDbAdapter;
import com.altelin.android.datamodels.AccessInfo;
import com.altelin.android.lib.pojos.DownloadEntry;
import com.altelin.android.lib.pojos.ProductiveUsageEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.NetworkUtils;
import com.altelin.android.lib.utils.ThirdPartyContentLauncher;
import com.altelin.android.lib.utils.Utils;
import com.altelin.common.app.assessment.AssessmentApplicationActivity;
import com.altelin.ignitor.adapters.ChapterListAdapter;
import com.altelin.ignitor.adapters.LicenseDetailsAdapter;
import com.altelin.ignitor.application.ContentItem;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitor.application.Preferences;
import com.altelin.ignitor.config.Features;
import com.altelin.ignitor.navigation.BookListDrawer;
import com.altelin.ignitor.video.VideoActivity;
import com.altelin.ignitor.views.CustomLinearLayoutManager;
import com.altelin.ignitorreader.ignitorlite.epub.BookController;
import com.altelin.lib.AltelinSecureActivity;
import com.altelin.lib.VdoStreamEvent;
import com.altelin.lib.WeblinkEvent;
import com.altelin.ui.CircularProgressView;
import com.altelin.ignitor.views.TextView;
import com.radaee.edutor.SimplePdfReaderActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Also acts as a SlidingDrawer listener; both callbacks only swap the book-drawer icon between its
 * open and closed images.
 */
public class TopicBrowserActivity extends AltelinSecureActivity implements SlidingDrawer.OnDrawerCloseListener, SlidingDrawer.OnDrawerOpenListener {

	/**
	 * Set to this in onCreate and used as the Context for dialogs, adapters and usage lookups; it
	 * is null before onCreate runs.
	 */
	public  Context context = null;

	private Button chapters_list_sticker;
	/**
	 * Guid of a chapter to preselect; setCurrentParentNode nulls it after the first match so later
	 * redraws do not jump back to it.
	 */
	private String recommendedChapterId;
	/**
	 * Drives drawChapterTopics: null is a normal launch, "toc" draws the chapter drawer, "lp"
	 * opens the first live-page asset of the preselected chapter; any other value draws nothing.
	 */
	private String recommendedLaunch;
	private boolean fromRecommendations = false;
	private Button chapters_btn;
	/**
	 * These labels are both shown in the popup and compared case-insensitively on click to pick
	 * the action, so changing a label changes the matching too.
	 */
	private static final String DELETE = "Delete";
	private static final String DOWNLOAD = "Download";
	private DrawerLayout mDrawerLayout;

	private ActionBarDrawerToggle mDrawerToggle;

	private BookListDrawer mBookListDrawer;

	private BookController mEpubBookController;
	private DrawerLayout drawer;
	private LinearLayout leftDrawer;
	private FrameLayout mainView;
	public TextView nextHeaderName, previousHeaderName;
	public ImageView currentHeaderIcon;

	private String selectedBookId;
	private boolean isPortrait;

	private LinearLayout chapterLayout;

	/**
	 * Chapter whose topics the ChapterDrawer shows; handleData first sets a placeholder root,
	 * which drawChapterList or setCurrentParentNode replaces with a real chapter once ReadDB has
	 * loaded.
	 */
	private ContentItem tocCurrentParentNode = null;
	/**
	 * Root of the loaded table of contents whose children are the chapters; it is null until the
	 * first ReadDB finishes and is assigned on the background thread.
	 */
	private ContentItem tocParentNode=null;
	private AltelinCatalog catalog;
	private AltelinCourse currentCourse;
	private boolean shouldShowSubjects = false;
	private String contentCategory;
	private String courseName;
	private boolean isContentLoaded = false;
	private ListView chaptersList;
	private AltelinBook currentBook;

	/**
	 * Passed to the book-level CircularProgressView in drawActionBar: a single-colour bar is shown
	 * and the numeric percentage is hidden.
	 */
	public static final boolean SHOW_PROGRESS_BAR = true;
	public static final boolean SHOW_PROGRESS_NUMBER = false;

	private String bookPackagePath;
	private HashMap<Integer, AltelinBook> bookMapByIndex = new HashMap<Integer, AltelinBook>();
	private String element_uri;
	private String element_name;
	private String element_icon;

	/**
	 * Two-digit, 1-based chapter number: chapter index 0 gives "01" and index 11 gives "12".
	 */
	private String indexString = "01";

	/**
	 * While false, setContentItem skips the new-content bookkeeping but still launches the item;
	 * setContentItem and redrawUI set it back to true.
	 */
	private boolean shouldLaunchAsset = true;
	private boolean isReviewMode = false;

	private RelativeLayout actionBarLayout;

	private boolean mDrawerOpen = false;

	private ListView mDrawerList;
	private ChapterListAdapter mChapterListAdapter;

	private Menu menu;

	/**
	 * Set in onDestroy so that ReadDB.onPostExecute leaves the views alone when the task finishes
	 * after the activity is gone.
	 */
	private boolean isActivityDestroyed = false;
	private String DRMMessage;

	private AlertDialog.Builder builder;

	private boolean isContent = true;

	static final public boolean IS_GT = false;

	/**
	 * Caches decoded icons by file; only successful decodes are stored, so a missing icon file is
	 * retried on every call.
	 */
	private HashMap<File, Drawable> mDrawableCache = new HashMap<File, Drawable>();
	private HashMap<String, ContentItem> downloadedAssetMap = new HashMap<String, ContentItem>();
	private HashMap<String, DownloadEntry> downloadedEntryMap = new HashMap<String, DownloadEntry>();
	private ArrayList<ContentItem> tempDownloadedGuids;
	/**
	 * Both maps are filled by evaluateRulesAndBadges on the ReadDB background thread and replaced
	 * on every reload.
	 */
	private HashMap<String, ArrayList<String>> guidAwardMap;
	private HashMap<String, String> guidActionMap;
	private AlertDialog dialog;
	private PasswordDialog loginDialog;
	private MenuItem mBookDrawerMenuIcon;
	/**
	 * One progress dialog shared by the loading screen and the link-generation message; it is
	 * created lazily and dismissed by onPause, refreshUI, setUI and the stream events.
	 */
	private ProgressDialog pDial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.context = this;
		// The launching intent must carry extras: getExtras() returns null otherwise and these
		// reads would throw.
		shouldShowSubjects = getIntent().getExtras().getBoolean("showCourses");
		contentCategory = getIntent().getExtras().getString("KEY_CONTENT_CATEGORY");
		selectedBookId = getIntent().getExtras().getString("KEY_SELECTED_BOOK_ID");
		recommendedLaunch = getIntent().getExtras().getString("fromRecommendations");
		recommendedChapterId = getIntent().getExtras().getString("chapterId");
		// Any non-empty "fromRecommendations" extra counts; the exact value is kept in
		// recommendedLaunch for drawChapterTopics.
		if(recommendedLaunch!=null&&!recommendedLaunch.isEmpty()){
			fromRecommendations = true;
		}
		// If there is no current course or no book with this id, nothing is drawn and the screen
		// stays empty.
		catalog = AltelinCatalog.getinstance();
		currentCourse = catalog.getCurrentCourse();
		if (currentCourse != null) {
			currentBook = currentCourse.getBookById(selectedBookId);
			if (currentBook != null) {
				catalog.setCurrentBook(currentBook);
				// init repeats the lookup and then chooses between the epub hand-off and the
				// table-of-contents screen.
				init(selectedBookId);
			}
		}

	}
	
	/*
	 * Launch epub book landing screen
	 */
	private void launchEpub(String bookpath) {
		// Replaces this screen with the epub table of contents. The catalog is marked as a package
		// with this path before the start so the next screen can read it, and finish() drops this
		// activity from the back stack.
		Intent intent = new Intent(getApplicationContext(), TOCActivity.class);

		AltelinCatalog.getinstance().setPackage(true);
		AltelinCatalog.getinstance().setContentItemPath(bookpath);
		 mEpubBookController = new BookController(bookpath, true);
		intent.putExtra("bookpath", bookpath);
		intent.putExtra("DIRECT_LAUNCH_FROM_SHELF", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

	/**
	 * Undoes what onResume set up so a paused screen gets no progress messages, events or
	 * broadcasts; an open loading dialog is closed first and the chapter drawer is paused.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(pDial!=null&&pDial.isShowing()){
			pDial.dismiss();
		}
		if(chapterDrawer!=null){
			chapterDrawer.onPause();
		}
			((IgnitorApplication) getApplicationContext()).bookDownloadProgress = null;
			EventBus.getDefault().unregister(this);
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
			// Audio started by launchFile does not keep playing once the screen leaves the
			// foreground.
			resetAudioPlayer();
	}

	/**
	 * Closes and forgets the current player; launchFile calls this before opening anything, so at
	 * most one player is held at a time.
	 */
	private void resetAudioPlayer() {
		if (mAudioPlayer != null) {
			mAudioPlayer.close();
			mAudioPlayer = null;
		}

	}

	/**
	 * Takes the epub route only if the book type is "epub", the user has access, and the asset
	 * manager knows a package location; otherwise the book's fields are copied and the TOC screen
	 * is built.
	 */
	private void init(String selectedBookId) {
		currentCourse = catalog.getCurrentCourse();
		if (currentCourse != null) {
			currentBook = currentCourse.getBookById(selectedBookId);
			if (currentBook != null) {
				catalog.setCurrentBook(currentBook);
				if (currentBook.getBookType().equalsIgnoreCase("epub") && AccessControlManager.hasAccess(selectedBookId)
						&& AssetManager.getInstance().getBookPackageLocation(selectedBookId) != null) {
					launchEpub(AssetManager.getInstance().getBookPackageLocation(selectedBookId));
				} else {
					getBookData();
					updateUI();
				}
			}
		}
	}

	/**
	 * Index-based variant that looks the book up in the course's index map and always builds the
	 * TOC screen, without the epub check.
	 */
	private void init(int selectedBookIndex) {
		currentCourse = catalog.getCurrentCourse();
		if (currentCourse != null) {
			currentBook = currentCourse.getBookFromBookMapByIndex(selectedBookIndex);
			if (currentBook != null) {
				catalog.setCurrentBook(currentBook);
				getBookData();
				updateUI();
			}
		}
	}

	/**
	 * element_uri holds the book id; it is the key used to filter download events and handler
	 * messages for this book.
	 */
	private void getBookData() {
		element_uri = currentBook.getBookId();
		element_name = currentBook.getDisplayName();
		element_icon = currentBook.getIcon();
		courseName = currentCourse.getCourseName();
		bookMapByIndex = currentCourse.getBookMapByIndex();
	}

	private void updateUI() {
		drawActionBar();
		handleData();
	}

	/**
	 * Portrait and landscape use different action-bar layouts. The custom view must be set before
	 * the findViewById calls below, which resolve views inside it.
	 */
	@SuppressLint("NewApi")
	private void drawActionBar() {
		ActionBar actionBar = getActionBar();

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				actionBar.setCustomView(R.layout.topic_browser_action_bar_layout_port);
		} else {
				actionBar.setCustomView(R.layout.topic_browser_action_bar_layout);
		}
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);

		GradientDrawable gr = new GradientDrawable();
		gr.setColor(Color.parseColor("#00a9e0")); // Changes this drawbale to use a single color instead of a
													// gradient
		gr.setShape(GradientDrawable.RECTANGLE);
		// The stroke width is 0, so the stroke colour draws nothing visible.
		gr.setStroke(0, Color.parseColor("#003865"));
		actionBar.setBackgroundDrawable(gr);

		actionBarLayout = (RelativeLayout) findViewById(R.id.actionBarBaground);
		// Changing font for the book name in action bar
		TextView actionBarTitleView = (TextView) findViewById(R.id.actionBarTitle);
		actionBarTitleView.setText(element_name);
		// One build name gets a different font and a 20sp title; every other build uses the Roboto
		// regular font.
		if (Constants.BUILD_NAME == BuildName.CENGAGE) {
			actionBarTitleView.setSummerRegularFont(this);
			actionBarTitleView.setTextSize(20);
		} else
			actionBarTitleView.setFont_Roboto_Regular(this);
		CircularProgressView circularProgressView = (CircularProgressView) findViewById(R.id.download_progress_book);
		circularProgressView.setShowPercentage(SHOW_PROGRESS_NUMBER);
		circularProgressView.showSingleColorWhileDownload(SHOW_PROGRESS_BAR);
	}

	/**
	 * Sets up the book's root node and reads its contents from the DB in the background
	 */
	private void handleData() {
		// The loading screen goes up before the background read. The placeholder root carries the
		// book's name, icon and "/"+book id uri, and ReadDB(false) later calls setUI, which
		// inflates the full layout.
		setLoadingScreen();
		tocCurrentParentNode = new ContentItem();
		tocCurrentParentNode.setName(element_name);
		tocCurrentParentNode.setUri("/" + element_uri);
		tocCurrentParentNode.setIcon(element_icon);
		tocCurrentParentNode.setType("subject");

		new ReadDB(false).execute();

	}

	/**
	 * Non-cancelable loading dialog. It shares pDial with showProgressDailog, so the later call
	 * decides the message and the cancel behaviour.
	 */
	private void setLoadingScreen() {
		if (pDial == null) {
			pDial = new ProgressDialog(this);
		}
		pDial.setMessage("Loading content please wait...");
		pDial.setCancelable(false);
		if (pDial != null && !pDial.isShowing()) {

			pDial.show();
		}
	}
	
	/**
	 * Unlike the loading screen this dialog can be cancelled with back, but not by touching
	 * outside it; setContentItem uses it while a stream URL is fetched.
	 */
	private void showProgressDailog(String message) {
		if (pDial == null) {
			pDial = new ProgressDialog(this);
		}
		pDial.setMessage(message);
		pDial.setCancelable(true);
		pDial.setCanceledOnTouchOutside(false);
		if (pDial != null && !pDial.isShowing()) {

			pDial.show();
		}
	}


	private void removeProgressDialog() {
		if (pDial != null) {
			pDial.dismiss();
		}
	}

	/**
	 * Returns false when no power-chip location is configured, otherwise whether that file exists
	 * on disk.
	 */
	private boolean checkIfPowerChipExists() {
		String path = Constants.getPowerChipLocation();
		if (path == null) {
			return false;
		}
		File powerChip = new File(path);

		return powerChip.exists();
	}
	
	@SuppressLint("ResourceType")
	private void handleIcon(ImageView element, File iconsDir) {
		File subjectIconFile = new File(iconsDir, element_icon);
		Drawable icon = null;	
		if (mDrawableCache.containsKey(subjectIconFile)) {
			icon = mDrawableCache.get(subjectIconFile);
		} else {
			InputStream is;
			try {
				if (Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
					is = NCIS.getNCIS(subjectIconFile, context, null);
				} else {
					is = new FileInputStream(subjectIconFile);
				}
				icon = Drawable.createFromStream(is, element_icon);
				mDrawableCache.put(subjectIconFile, icon);
			} catch (FileNotFoundException e) {
				is = context.getResources().openRawResource(R.drawable.text_book);
				icon = Drawable.createFromStream(is, element_icon);
				e.printStackTrace();
			}
		}
		element.setImageDrawable(icon);
	}

	/**
	 * A target id maps to the guids of every chapter view it feeds. Each guid tags a progress
	 * view, and guid+"cancel" tags its cancel icon. Progress strictly between 0 and 100 shows
	 * both; 0 or 100 hides them. For example, 45 shows the ring at 45 and the cancel icon, and 100
	 * hides both. chapterDrawer must exist whenever the map holds the target.
	 */
	private void updateProgressForTargetIds(String targetGuid, int progress) {
		if (mTocDbAdapter != null) {
			if (mTocDbAdapter.getTargetIdToGuidMap() != null && targetGuid!=null&&!targetGuid.isEmpty()) {
				HashMap<String, ArrayList<String>> map = mTocDbAdapter.getTargetIdToGuidMap();
				if (map.containsKey(targetGuid)) {
					ArrayList<String> list = map.get(targetGuid);
					for (String guid : list) {
						CircularProgressView view = (CircularProgressView) chapterDrawer.chapterLayout
								.findViewWithTag(guid);
						ImageView cancel = (ImageView) chapterDrawer.chapterLayout
								.findViewWithTag(guid + "cancel");
						if (view != null) {
							if (progress > 0 && progress < 100) {
								view.setVisibility(View.VISIBLE);
								view.setProgress(progress);
							} else {
								view.setVisibility(View.GONE);
							}
						}
						if (cancel != null) {
							if (progress > 0 && progress < 100) {
								cancel.setVisibility(View.VISIBLE);
							} else {
								cancel.setVisibility(View.GONE);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Same show and hide rule as updateProgressForTargetIds, applied to the book-level ring and
	 * cancel button in the action bar.
	 */
	private void updateBookProgressForBook(int progress) {
		CircularProgressView progressView = (CircularProgressView) findViewById(R.id.download_progress_book);
		ImageView cancelBtn = (ImageView) findViewById(R.id.cancel_button_book);
		if (progressView != null) {
			if (progress > 0 && progress < 100) {
				progressView.setVisibility(View.VISIBLE);
				progressView.setProgress(progress);
			} else {
				progressView.setVisibility(View.GONE);
			}
		}
		if (cancelBtn != null) {
			if (progress > 0 && progress < 100) {
				cancelBtn.setVisibility(View.VISIBLE);
			} else {
				cancelBtn.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * On the download-finished broadcast, an epub book that now has a package location switches to
	 * the epub screen. Anything else reloads the TOC, unless a ReadDB is already running.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (AssetManager.getInstance().getBookPackageLocation(selectedBookId) != null
					&& currentBook.getBookType().equalsIgnoreCase("epub")) {
				launchEpub(AssetManager.getInstance().getBookPackageLocation(selectedBookId));
			} else if (!isAsyncRunning) {
				setLoadingScreen();
				new ReadDB(true).execute();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The isRegistered check keeps a second register call from running when onResume runs
		// without a matching onPause.
		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("com.altelin.download.finished"));
		((IgnitorApplication) getApplicationContext()).bookDownloadProgress = new AssetDownloadHandler();
		// Another screen may have changed the catalog's current book; if so this screen re-inits
		// for it. On the first resume after onCreate, isAsyncRunning is already true because
		// ReadDB.onPreExecute ran inside execute(), so no second load starts.
		String book_id = AltelinCatalog.getinstance().getCurrentBook().getBookId();
		if (currentBook != null && !currentBook.getBookId().equals(book_id)) {
			selectedBookId = book_id;
			init(selectedBookId);
		} else if (!isAsyncRunning) {
			setLoadingScreen();
			new ReadDB(true).execute();
		}
	}

	/**
	 * Reply to a stream-link request. A null url means the fetch failed and only the dialog is
	 * closed. Otherwise the url is stored as the item's file path, so setContentItem can launch it
	 * directly next time, and the item is opened.
	 */
	public void onEvent(WeblinkEvent urlEvent) {
		if (urlEvent.url == null) {
			removeProgressDialog();
		} else if (mTocDbAdapter != null) {
			HashMap<String, ContentItem> guidMap = mTocDbAdapter.getmGuidContentItemMap();
			if (guidMap != null && guidMap.containsKey(urlEvent.guid)) {
				ContentItem item = guidMap.get(urlEvent.guid);
				item.setFilePath(urlEvent.url);
				removeProgressDialog();
				launchFile(urlEvent.url, item.getUri(), item.getType(), item,item.isPackage());
			}
		}
	}
	
	/**
	 * Same flow as the weblink reply, but the video id is passed as the launch path and is not
	 * stored on the item.
	 */
	public void onEvent(VdoStreamEvent vdoEvent) {
		if (vdoEvent.vdoId == null) {
			removeProgressDialog();
		} else if (mTocDbAdapter != null) {
			HashMap<String, ContentItem> guidMap = mTocDbAdapter.getmGuidContentItemMap();
			if (guidMap != null && guidMap.containsKey(vdoEvent.guid)) {
				ContentItem item = guidMap.get(vdoEvent.guid);
				removeProgressDialog();
				launchFile(vdoEvent.vdoId, item.getUri(), item.getType(), item,item.isPackage());
			}
		}
	}
	
	/**
	 * Only events for this book are handled. Toasts and view changes are posted with
	 * runOnUiThread, and any exception is printed and dropped.
	 */
	public void onEvent(final AssetDownloadEvent event) {
		try {
			if (element_uri.equalsIgnoreCase(event.bookId)) {
				if (event.status.equals(AssetDownloadEvent.Status.DOWNLOAD_INITIATED)) {
					// Refreshes the adapter's download queue on the posting thread before the UI
					// work is queued.
					mTocDbAdapter.setDownloadQueue();
					runOnUiThread(new Runnable(){
						@Override
						public void run(){
							if (event.guid != null && mTocDbAdapter != null) {
								ContentItem item = mTocDbAdapter.getmGuidContentItemMap().get(event.guid);
								if (item != null) {
									// One build name shows a longer start message that points to
									// the notifications.
									if (Constants.BUILD_NAME == BuildName.ORIENT_BLACK_SWAN) {
										Toast.makeText(TopicBrowserActivity.this,
												"Download started " + item.getName()
														+ ". Please check notifications on your phone for status",
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(TopicBrowserActivity.this,
												"Download initiated for " + item.getName(), Toast.LENGTH_SHORT).show();
									}
								}
							}
							// A target id equal to the book id means a whole-book download.
							// Progress 1 falls inside the shown range (0,100), so the ring appears
							// before the first real progress message arrives.
							if (element_uri.equalsIgnoreCase(event.targetId)) {
								updateBookProgressForBook(1);// start downloading
							} else {
								updateProgressForTargetIds(event.targetId, 1);// start downloading
							}
						}});
				} else if (event.status.equals(AssetDownloadEvent.Status.DOWNLOAD_FAILED)) {
					runOnUiThread(new Runnable(){
						@Override
						public void run(){
							Toast.makeText(TopicBrowserActivity.this, "Content Not Available", Toast.LENGTH_SHORT).show();
						}});
				} else if (event.status.equals(AssetDownloadEvent.Status.NO_NETWORK)) {
					runOnUiThread(new Runnable(){
						@Override
						public void run(){
							Toast.makeText(TopicBrowserActivity.this, "Network not available", Toast.LENGTH_SHORT).show();
						}});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Selects the chapter whose uri equals the "current_chapter_id" extra; if several match, the
	 * last wins. A match at index 4 sets indexString to "05" and selects row 4. Only the selection
	 * and the current chapter change; the topics are not redrawn here.
	 */
	@Override
	protected void onNewIntent(Intent intent) {

		String chapterId = intent.getStringExtra("current_chapter_id");
		if (chapterId != null && tocParentNode != null) {
			ArrayList<ContentItem> childrenArrayList = tocParentNode.getChildrenArrayList();
			int position = -1;
			for (int i = 0; i < childrenArrayList.size(); i++) {
				ContentItem contentItem = childrenArrayList.get(i);
				if (contentItem.getUri().equals(chapterId)) {
					position = i;
				}
			}
			if (position != -1) {
				ContentItem contentItem = childrenArrayList.get(position);
				tocCurrentParentNode = contentItem;
				position += 1;
				if (position < 10)
					indexString = "0" + position;
				else
					indexString = "" + position;
				mChapterListAdapter.setSelectedPosition(position-1,false);
				chaptersList.smoothScrollToPosition(position-1);
			}
		}
	}

	/**
	 * Called when the password dialog is cancelled. It refreshes the stored usage of the
	 * application's current item (0 when none is recorded), then redraws topics and book usage.
	 * tocParentNode must already be loaded for the redraw.
	 */
	private void redrawUI() {
		shouldLaunchAsset = true;
		ContentItem contentItem = ((IgnitorApplication) getApplication()).currentContextItem;
		if (contentItem != null && tocParentNode != null) {
			ProductiveUsageEntry productiveUsage = ProductiveUsageEntry.getProductiveUsage(context,
					contentItem.getUri(), AltelinCatalog.getinstance().getCurrentBook().getBookId());
			if (productiveUsage == null) {
				contentItem.setProductiveUsage(0);
			} else
				contentItem.setProductiveUsage(productiveUsage.status);
		}
		drawChapterTopics(tocParentNode.getChildrenArrayList());
		mChapterListAdapter.notifyDataSetChanged();
		writeSubjectProductiveUsage();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// State is intentionally not saved
	}

	// Handles BooksDrawer selection
	public void onBookSelected(AltelinBook book) {

		selectedBookId = book.getBookId();

		init(selectedBookId);
	}

	@Override
	public void onDrawerClosed() {
		ImageView rightDrawer = (ImageView) findViewById(R.id.top_bar_book_drawer);
		rightDrawer.setImageResource(R.drawable.book_drawer_icon);
	}

	@Override
	public void onDrawerOpened() {
		ImageView rightDrawer = (ImageView) findViewById(R.id.top_bar_book_drawer);
		rightDrawer.setImageResource(R.drawable.book_drawer_menu_close);

	}

	/**
	 * Null until the first ReadDB has finished.
	 */
	public ContentItem getTocParentNode() {
		return tocParentNode;
	}

	/**
	 * Kept so resetAudioPlayer can close it before the next launch and on pause.
	 */
	private AudioPlayer mAudioPlayer;
	/**
	 * A new adapter is created by every ReadDB run on the background thread; event handlers
	 * null-check it because events can arrive before the first load.
	 */
	private TocDbAdapter mTocDbAdapter;
	/**
	 * Set in ReadDB.onPreExecute and cleared in onPostExecute only while the activity is alive; it
	 * keeps onResume and the broadcast receiver from stacking reloads.
	 */
	private boolean isAsyncRunning = false;
	/**
	 * Replaced on every drawChapterTopics call for a normal or "toc" launch; progress updates find
	 * chapter views through its layout.
	 */
	private ChapterDrawer chapterDrawer;

	/**
	 * Reads rules.json and badges.json from the book folder, giving both parsers the guid-to-item
	 * map. It needs mTocDbAdapter to have read its data, so ReadDB calls it last.
	 */
	private void evaluateRulesAndBadges() {
		String rulesFilePath = currentBook.getBookFilePath() + "/" + "rules.json";
		RulesParser rulesParser = new RulesParser(rulesFilePath, currentBook.getBookId(), this,
				mTocDbAdapter.getmGuidContentItemMap());
		guidActionMap = rulesParser.getGuidActionMap();
		String badgesFilePath = currentBook.getBookFilePath() + "/" + "badges.json";
		BadgesParser badgesParser = new BadgesParser(badgesFilePath, currentBook.getBookId(), this,
				mTocDbAdapter.getmGuidContentItemMap());
		guidAwardMap = badgesParser.getGuidBadgeMap();
	}

	/**
	 * isRedraw selects refreshUI, which keeps the inflated layout, over setUI, which inflates it;
	 * only the first load passes false.
	 */
	class ReadDB extends AsyncTask<Void, Void, Void> {
		private boolean isRedraw = false;

		protected ReadDB(boolean isRedraw) {
			this.isRedraw = isRedraw;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The access-info cache is built only when the book has none yet.
			HashMap<String, AccessInfo> map = currentBook.getAccessInfoCacheMap();
			if (map == null) {
				currentBook.buildCache();
			}
			mTocDbAdapter = new TocDbAdapter(TopicBrowserActivity.this, selectedBookId, currentBook);
			// "MY TESTS" reads only practice-test data and "MY BOOKS" reads the full TOC; for any
			// other category no read is made before getParentNode.
			if (contentCategory.equals("MY TESTS")) {
				mTocDbAdapter.readPracticeTestData();
			} else if (contentCategory.equals("MY BOOKS")) {
				mTocDbAdapter.readData();
			}

			// Assigned off the UI thread; the UI reads it only after onPostExecute.
			tocParentNode = mTocDbAdapter.getParentNode();
			AltelinCatalog.getinstance().buildAccessinfoCache(currentBook, false);
			evaluateRulesAndBadges();
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			isContentLoaded = true;
			// After destruction the views are not touched and isAsyncRunning stays true.
			if (!isActivityDestroyed) {
				if (isRedraw)
					refreshUI();
				else
					setUI();
				isAsyncRunning = false;
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the thread that calls execute() before the background work
			// starts, so the flag is already true when execute() returns on the UI thread.
			isAsyncRunning = true;
		}

	}
	
	/**
	 * For CONTENT_DOWNLOAD_CODE, arg1 is the progress and the bundle carries bookid, target_guid and type;
	 * messages for other books are dropped. For VDO_DOWNLOAD_CODE, only target_guid is read and the book
	 * id is not checked.
	 */
	class AssetDownloadHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == IgnitorApplication.CONTENT_DOWNLOAD_CODE) {
					int progress = msg.arg1;
					String mBookId = msg.getData().getString("bookid", null);
					// equalsIgnoreCase(null) is false, so a message without a book id is dropped
					// as well.
					if (element_uri.equalsIgnoreCase(mBookId)) {
						String targetGuid = msg.getData().getString("target_guid", null);
						String type = msg.getData().getString("type", null);
						// Progress is applied only when no chapter drawer exists yet or the
						// drawer has a layout; chapter views need an existing drawer.
						if ((chapterDrawer == null || chapterDrawer.chapterLayout != null)
								&& type != null && !type.isEmpty()) {
							// Chapter-level assets need a chapter drawer to find their views;
							// package assets update the book-level ring in the action bar.
							if (type.equalsIgnoreCase("online_asset") && chapterDrawer != null) {
								updateProgressForTargetIds(targetGuid, progress);
							} else if (type.equalsIgnoreCase("package_asset")) {
								updateBookProgressForBook(progress);
							}
						}
					}
				} else if (msg.what == IgnitorApplication.VDO_DOWNLOAD_CODE) {
					// Video progress goes straight to the chapter views of its target.
					int progress = msg.arg1;
					String targetGuid = msg.getData().getString("target_guid", null);
					updateProgressForTargetIds(targetGuid, progress);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * The scrim is transparent, and the toggle slides the main view with the drawer: by width ×
	 * offset to the right for the chapter drawer and to the left for the other. A 300px drawer at
	 * offset 0.5 moves it 150px. mainView, leftDrawer and chapters_btn are set only in portrait by
	 * setUI.
	 */
	private void handleNavigationBar() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout.setScrimColor(android.graphics.Color.TRANSPARENT);
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.book_drawer_icon,
				R.string.drawer_open, R.string.drawer_close) {

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				super.onDrawerSlide(drawerView, slideOffset);
				if (mainView != null) {
					if (drawerView.equals(leftDrawer))
						mainView.setTranslationX(drawerView.getWidth() * slideOffset);
					else
						mainView.setTranslationX(-(drawerView.getWidth() * slideOffset));
				}
				// Brings the moving drawer above its siblings and lays the DrawerLayout out again.
				mDrawerLayout.bringChildToFront(drawerView);
				mDrawerLayout.requestLayout();
				// The chapters button hides when the chapter drawer is fully open (offset 1) and
				// returns when it is fully closed (offset 0).
				if (drawerView.equals(leftDrawer)) {
					if (slideOffset == 0f) {
						chapters_btn.setVisibility(View.VISIBLE);
					} else if (slideOffset == 1f) {
						chapters_btn.setVisibility(View.GONE);
					}
				}

			}

			@Override
			public void onDrawerClosed(View view) {
				// The books list is one drawer; any other drawer closing brings the chapters
				// button back.
				if (view.equals(mBookListDrawer.getBooksListView())) {
					ImageView rightDrawer = (ImageView) findViewById(R.id.top_bar_book_drawer);
					rightDrawer.setImageResource(R.drawable.book_drawer_icon);
				} else {
					chapters_btn.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onDrawerOpened(View view) {
				if (view.equals(mBookListDrawer.getBooksListView())) {
					ImageView rightDrawer = (ImageView) findViewById(R.id.top_bar_book_drawer);
					rightDrawer.setImageResource(R.drawable.book_drawer_menu_close);
				} else {
					chapters_btn.setVisibility(View.GONE);
				}
			}

		};

		// Set the drawer toggle as the DrawerListener
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		try {
			mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
			// Tests screens list only books with assessments, and book screens use the course's
			// index map. Any failure here, including a missing drawer, is printed and swallowed.
			if (contentCategory.equals("MY TESTS")) {
				mBookListDrawer = new BookListDrawer(this, AltelinCatalog.getinstance().getCurrentCourse()
						.getBooksWithAssesments());
			} else if (contentCategory.equals("MY BOOKS")) {
				mBookListDrawer = new BookListDrawer(this, AltelinCatalog.getinstance().getCurrentCourse()
						.getBookMapByIndex());
			}

			mBookListDrawer.setIsAssetHeaderClickable(false);// Asset header is not clickable when in topic browser
																// screen
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inflates the book-list header with the current course's name and divider colour.
	 */
	private View getHeader(){
		final View  headerView = getLayoutInflater().inflate(R.layout.booklist_header, null);
		TextView	view =	(TextView) headerView.findViewById(R.id.booklist_header_name);
		String courseName = AltelinCatalog.getinstance().getCurrentCourse().getCourseName();
		((TextView)headerView.findViewById(R.id.booklist_course_name)).setText(courseName);
		headerView.findViewById(R.id.booklist_divider).setBackgroundColor(Color.parseColor("#006298"));
		return headerView;
	
	}
	
	/**
	 * Toggles the books drawer and keeps the action-bar icon in step with its state.
	 */
	public void handleContentMap() {
		ListView booksListView = mBookListDrawer.getBooksListView();
		ImageView rightDrawer = (ImageView) findViewById(R.id.top_bar_book_drawer);
		if (mDrawerLayout.isDrawerOpen(booksListView)) {
			mDrawerLayout.closeDrawer(booksListView);
			rightDrawer.setImageResource(R.drawable.book_drawer_icon);
		} else {
			mDrawerLayout.openDrawer(booksListView);
			rightDrawer.setImageResource(R.drawable.book_drawer_menu_close);
		}
	}

	/**
	 * Toggles the chapter drawer; leftDrawer is looked up only in portrait.
	 */
	public void handleChaptersList() {
		if (mDrawerLayout.isDrawerOpen(leftDrawer)) {
			mDrawerLayout.closeDrawer(leftDrawer);
		} else {
			mDrawerLayout.openDrawer(leftDrawer);
		}
	}
	
	/**
	 * CLEAR_TOP reuses an existing course screen in the task and removes the activities above it.
	 */
	private void handleHomeButtonClick(){
		Intent intent = new Intent(TopicBrowserActivity.this, CourseScreenActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	/**
	 * Plain message dialog whose OK button only dismisses it.
	 */
	private void showDialog(String message) {
		DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		AlertDialog dialog = new AlertDialog.Builder(this).setMessage(message).setPositiveButton("Ok", okListener).create();
		dialog.show();
	}

	/**
	 * Third-party items go to their launcher, and "header" items open nothing. Other items first
	 * lose their new-content mark. A viewer is then picked by file type or path suffix, in the
	 * order below, and the first match wins. MP3 plays in place and returns. A built intent is
	 * started after a usage broadcast, behind a password dialog when the item has a password it
	 * has not been unlocked with. If nothing matches, a default message is shown.
	 */
	public void launchFile(String path, String contentUri, String classType, ContentItem pdfViewContent,boolean isPackage) {
		Intent intent = null;
		resetAudioPlayer();
		boolean isThirdParty = false;
		if (classType.equalsIgnoreCase("thirdparty")) {
			ThirdPartyContentLauncher.launch(context, pdfViewContent.getExtras());
			return;
		} else if (!pdfViewContent.getType().equalsIgnoreCase("header")) {

			if (pdfViewContent.isNewContent()) {
				pdfViewContent.setNewContent(false);
				ContentItem temp = pdfViewContent;
				ContentValues cV = getContentValues(temp);
				int userId = DeviceUtils.getUserID(this,"NEW_CONTENT");
				// Stores the cleared flag for this user, book and item uri.
				getContentResolver().update(ContentDynamicContentProvider.CONTENT_URI, cV,
						"user_id = ? and book_id = ? and uri =? ",
						new String[] { userId + "", temp.getBookId(), temp.getUri() });
				// Walks up the ancestors, lowering each new-content count by one. A parent at 3
				// drops to 2; a parent at 1 (or 0) becomes 0 and loses its new flag.
				for (; temp.getParentNode() != null; temp = temp.getParentNode()) {
					if (temp.getParentNode().getNoOfNewContent() > 1)
						temp.getParentNode().setNoOfNewContent(temp.getParentNode().getNoOfNewContent() - 1);
					else {
						temp.getParentNode().setNoOfNewContent(0);
						temp.getParentNode().setNewContent(false);
					}
				}
			}
			// Local content: resolve the path inside the book package
			if (!pdfViewContent.isStreamable() && !pdfViewContent.getType().equalsIgnoreCase("weblink")) {
				// The path argument is replaced by the package-relative location, and the catalog
				// is told where the content lives for the viewer.
				path = pdfViewContent.getParentPath() + pdfViewContent.getFilePath();
				AltelinCatalog.getinstance().setPackage(isPackage);
				AltelinCatalog.getinstance().setContentItemPath(pdfViewContent.getParentPath());
			}
			// The video id is the item's file path, or the launch path when that is empty; for
			// streamed videos the path is the id from VdoStreamEvent.
			if (pdfViewContent.getFileType() != null && pdfViewContent.getFileType().equals(FileType.VIDEO_CIPHER)) {
				intent = new Intent(this, VideoCipherActivity.class);
				intent.putExtra("VDO_ID", pdfViewContent.getFilePath());
				if(pdfViewContent.getFilePath()==null || pdfViewContent.getFilePath().isEmpty()){
					intent.putExtra("VDO_ID", path);
				}
				intent.putExtra("guid", pdfViewContent.getGuid());
				intent.putExtra("CONTENT_URI", pdfViewContent.getUri());
				intent.putExtra("BOOK_ID", pdfViewContent.getBookId());
			}else if (FileType.ELP.equals(pdfViewContent.getFileType()) || path.endsWith(".elp")
					|| pdfViewContent.getClassType().equals(ContentConstant.ContentTypes.LIVE_PAGE)) {
				// Live pages also open here because of their class type, whatever their extension.
				intent = new Intent(this, AltelinSWFPlayerActivity.class);
				intent.putExtra("IS_ALTELIN", true);
				intent.putExtra("CONTENT_ID", contentUri);
				intent.setData(Uri.parse(path));
				intent.putExtra("content_type", classType);
			} else if (FileType.PDF.equals(pdfViewContent.getFileType()) || path.endsWith(".pdf")) {// Depending on
																															// the
																															// type of
																															// file the
																															// file is
																															// opened
				intent = new Intent(this, SimplePdfReaderActivity.class);
				// Chosen by PDF file type or a ".pdf" suffix once the earlier branches have not
				// matched.
				intent.putExtra("IS_ALTELIN", true);
				intent.putExtra("CONTENT_ID", contentUri);
				intent.setData(Uri.parse(path));
				intent.putExtra("content_type", classType);
			} else if (FileType.IGN.equals(pdfViewContent.getFileType()) || path.endsWith(".ign")) {
				// Video files are refused with a message when the feature flag is off.
				if (!Features.isVideoEnabled()) {
					Toast.makeText(this, R.string.feature_disabled, Toast.LENGTH_SHORT).show();
					return;
				}
				intent = new Intent(this, VideoActivity.class);
				intent.setData(Uri.parse(path));
				intent.putExtra("LAUNCH_FILE_PATH", path);
				intent.putExtra("CONTENT_ID", contentUri);
				intent.putExtra("content_type", classType);
			} else if (FileType.ECM.equals(pdfViewContent.getFileType()) || path.endsWith(".ecm")) {// Depending on the
																															// type of file the
																															// file is opened
				intent = new Intent(this, ConceptMap.class);
				// Concept-map files get both the data URI and an explicit LAUNCH_FILE_PATH extra.
				intent.setData(Uri.parse(path));
				intent.putExtra("LAUNCH_FILE_PATH", path);
				intent.putExtra("CONTENT_ID", contentUri);
				intent.putExtra("content_type", classType);
			} else if(pdfViewContent.getClassType().equals(ContentConstant.ContentTypes.WEBLINK)||path.contains("youtube.com")
					||path.contains(".html")||path.contains(".htm")||FileType.URL.equals(pdfViewContent.getFileType())){//Enhanced weblink support
				// Weblink class type, a file type of URL, or an .html/.htm or video-site path all
				// open the in-app browser with book paths and the user id.
				intent = new Intent(this, SafeBrowserActivity.class);
				intent.putExtra("IS_ALTELIN", true);
				intent.putExtra("BOOK_FILE_PATH",  currentBook.getBookFilePath());
				intent.putExtra("CONTENT_FILE_PATH", AltelinCatalog.getinstance().getContentPath());
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("BOOK_ID", currentBook.getBookId());
				intent.putExtra("CONTENT_ID", contentUri);
				intent.putExtra("content_type", classType);
				intent.setData(Uri.parse(path));
				intent.putExtra("user_id", DeviceUtils.getUserID(IgnitorApplication.getInstance(),getClass().getName()));
			}
			else if (FileType.MP3.equals(pdfViewContent.getFileType()) || path.endsWith(".mp3")) {
				// Audio plays in a player held by this activity rather than a new screen, so the
				// method returns before the broadcast and password steps.
				mAudioPlayer = new AudioPlayer(this, pdfViewContent, pdfViewContent.getName(), path);
				mAudioPlayer.initialize();
				mAudioPlayer.start();
				return;
			} else if (FileType.MP4.equals(pdfViewContent.getFileType()) || path.endsWith(".mp4") ||
					path.endsWith(".flv") || path.endsWith(".wmv") || path.endsWith(".x-flv") ||path.endsWith(".webm") || path.endsWith(".3gp")
					){
				// Video formats open an explicit component named by package and class rather than
				// an activity in this code.
				intent = new Intent();
				intent.setComponent(new ComponentName("com.b2c.cengage", "com.altelin.ignitor.media.MediaPlayer"));
				intent.setData(Uri.parse(path));
				intent.putExtra("LAUNCH_FILE_PATH", path);
				intent.putExtra("CONTENT_ID", contentUri);
				intent.putExtra("content_type", classType);
			}  else if (FileType.SWF.equals(pdfViewContent.getFileType()) || path.endsWith(".swf")) {
				// SWF content opens an explicit external player component with the package flag
				// and both book and content paths.
				intent = new Intent();
				intent.setComponent(new ComponentName("com.altelin.common.app.swfplayer",
						"com.altelin.common.app.swfplayer.AltelinSWFPlayerActivity"));
				intent.setData(Uri.parse(path));
				intent.putExtra("IS_PACKAGE",pdfViewContent.isPackage());
				intent.putExtra("BOOK_FILE_PATH", currentBook.getBookFilePath());
				intent.putExtra("CONTENT_FILE_PATH", AltelinCatalog.getinstance().getContentPath());
				intent.putExtra("LAUNCH_FILE_PATH", path);
				intent.putExtra("CONTENT_ID", contentUri);
				intent.putExtra("content_type", classType);
				if (FileType.SWF.equals(pdfViewContent.getFileType()) || path.endsWith(".swf")) {
					intent.putExtra("IS_FLASH", true);
				} else {
					intent.putExtra("IS_FLASH", false);
				}
			} else if (FileType.ETX.equals(pdfViewContent.getFileType()) || path.endsWith(".etx")) {
			// Quizzes open QuizActivity with logical and physical paths. Other ETX tests open the
			// assessment screen, where an attempted test is marked as not the first attempt, and
			// review mode also asks for explanations with the attempt time.
			if(classType.equalsIgnoreCase("assessment-quiz")){
				intent = new Intent(this, QuizActivity.class);
				intent.putExtra("LOGICAL_PATH", pdfViewContent.getUri());
				intent.putExtra("PHYSICAL_PATH", path);
				intent.putExtra("DISPLAY_NAME", pdfViewContent.getName());
				intent.putExtra("CONTENT_TYPE", pdfViewContent.getType());
				intent.putExtra("BOOK_FILE_PATH", currentBook.getBookFilePath());
				intent.putExtra("BOOK_ID", pdfViewContent.getBookId());
				intent.putExtra("GUID", pdfViewContent.getGuid());
				intent.putExtra("IS_PACKAGE", pdfViewContent.isPackage());
				intent.putExtra("TARGET_ID",pdfViewContent.getTargetId());
				intent.putExtra("SRC", pdfViewContent.getFilePath());
			}else{
				intent = new Intent(this, AssessmentApplicationActivity.class);
				intent.putExtra("CONTENT_ID", contentUri);
				intent.putExtra("BOOK_ID", AltelinCatalog.getinstance().getCurrentBook().getBookId());

				intent.putExtra("from_toc", true);
				intent.putExtra("HAS_PASSWORD", false);
				intent.putExtra("content_type", classType);
				if (pdfViewContent.isTestAttempted())
					intent.putExtra("FIRST_ATTEMPT", false);
				if (isReviewMode() && pdfViewContent != null && pdfViewContent.isTestAttempted()) {
					intent.putExtra("LAUNCH_EXPLANATIONS", true);
					intent.putExtra("LAST_MODIFIED", pdfViewContent.getTestAttemptedTime());
				}
				intent.setData(Uri.parse(path));
			}

			}
			if (intent != null) {

				// Usage-tracker broadcast with the item uri and path.
				// FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in stopped apps get it too.
				Intent broadcastIntent = new Intent();
				broadcastIntent.putExtra("LAUNCH_FILE_URI", contentUri);
				broadcastIntent.putExtra("LAUNCH_FILE_NAME", path);

				broadcastIntent.setAction("com.b2c.cengage.com.altelin.intent.action.USAGE_TRACKER");
				broadcastIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Password items are gated per guid through ContentUnlocker. The dialog keeps both
				// intents and the item so its submit handler can finish the launch later.
				if(pdfViewContent.getContentPassword()!=null&&!pdfViewContent.getContentPassword().isEmpty()&&!ContentUnlocker.isContentUnlocked(getApplicationContext(),pdfViewContent.getGuid())){
					loginDialog = new PasswordDialog(this);
					loginDialog.show();
					loginDialog.setCancelable(false);
					loginDialog.header.setText("Please enter password to continue");
					loginDialog.login.setText("Submit");
					loginDialog.passwordInput.setHint("xxxxxxxxxxxxxxx");
					loginDialog.passwordCheck = pdfViewContent.getContentPassword();
					loginDialog.intent = intent;
					loginDialog.broadcastIntent = broadcastIntent;
					loginDialog.item = pdfViewContent;
					final ContentItem item   = pdfViewContent; 
					loginDialog.login.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String password = loginDialog.passwordInput.getText()
									.toString();
							final Animation shake = AnimationUtils.loadAnimation(
									TopicBrowserActivity.this, R.anim.shake);
							if (password != null && !password.trim().equals("")) {

								// The check is an exact, case-sensitive match on the untrimmed
								// input, so "abc " does not match "abc"; only the empty test
								// trims.
								if (loginDialog.passwordCheck.equals(password)) {

									try {
										sendBroadcast(loginDialog.broadcastIntent);
										if (loginDialog.item != null)
											((IgnitorApplication) getApplication()).currentContextItem = loginDialog.item;
										try {
											startActivity(loginDialog.intent);
											// The unlock is recorded only after startActivity
											// returns, so a launch that throws leaves the item
											// locked.
											ContentUnlocker.unlockContent(getApplicationContext(), item.getGuid());
											loginDialog.dismiss();
										} catch (Exception e) {
											e.printStackTrace();
											Toast.makeText(TopicBrowserActivity.this,
													"No application available",Toast.LENGTH_SHORT).show();
										}

									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											loginDialog.passwordInput.requestFocus();
											loginDialog.passwordInput
													.setAnimation(shake);
											loginDialog.passwordInput
													.setError(
															"Incorrect Password",
															null);
										}
									});

								}
							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										loginDialog.passwordInput.requestFocus();
										loginDialog.passwordInput.setAnimation(shake);
										loginDialog.passwordInput
												.setError(
														"Please enter password!",
														null);
									}
								});

							}

						}
					});
					// Cancelling closes the dialog and redraws the topics through redrawUI.
					loginDialog.loginCancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							loginDialog.dismiss();
							redrawUI();
						}
					});


				}else{
					// Without a password the broadcast is sent, and the item becomes the
					// application's current context item before the viewer starts; a start failure
					// shows a message instead.
					sendBroadcast(broadcastIntent);
					if (pdfViewContent != null)
						((IgnitorApplication) getApplication()).currentContextItem = pdfViewContent;
					try {
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(this, "No application available",Toast.LENGTH_SHORT).show();
					}
				}
			}else if(!isThirdParty){
				 // No viewer matched the type or path.
				 Toast.makeText(this, R.string.default_message, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	/**
	 * Reload path after ReadDB(true): refreshes the book download controls, redraws the chapter
	 * list with the adapter's current selection passed in, and closes the loading dialog.
	 */
	private void refreshUI(){
		setBookDownloadOptionsButton();
		int pos = 0;
		if(mChapterListAdapter!=null){
			pos = mChapterListAdapter.getSelectedPos();
		}
		drawChapterList(pos);
		if(pDial!=null){
		pDial.dismiss();
		}
	}

	private void setBookDownloadOptionsButton() {
		final ImageView optionsButton = (ImageView) findViewById(R.id.options_btn);
		CircularProgressView progressView = (CircularProgressView) findViewById(R.id.download_progress_book);
		ImageView cancelBtn = (ImageView) findViewById(R.id.cancel_button_book);
		// The book ring and cancel button stay visible while a download entry exists for the book
		// id.
		if (mTocDbAdapter.getDownloadedEntryMap().containsKey(element_uri)) {
			cancelBtn.setVisibility(View.VISIBLE);
			progressView.setVisibility(View.VISIBLE);
		} else {
			cancelBtn.setVisibility(View.GONE);
			progressView.setVisibility(View.GONE);
		}

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cancel button hides at once and pauses the whole-book download.
				v.setVisibility(View.GONE);
				AssetManager manager = AssetManager.getInstance();
				manager.pauseDownload(element_uri);
			}
		});
		// The options button is hidden only when downloads are disabled or the book is fully
		// downloaded with a download count of 0.
		if (mTocDbAdapter.isDownloadEnabled() && !(tocParentNode.isCompletelyDownloaded() && tocParentNode.getDownloadCount() == 0)) {
			optionsButton.setVisibility(View.VISIBLE);
			optionsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					final ListPopupWindow listPopupWindow = new ListPopupWindow(context);
					listPopupWindow.setModal(true);
					String[] items = new String[] { DOWNLOAD, DELETE };
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
							android.R.layout.simple_list_item_1, items) {
						@Override
						public android.widget.TextView getView(int position, View convertView,
								ViewGroup parent) {
							android.widget.TextView view = (android.widget.TextView) super.getView(position,
									convertView, parent);

							// linksClickable is used as an enabled flag and grey text shows a
							// disabled row. Fully downloaded with count > 0 disables Download.
							// Partly downloaded with count > 0 enables both. Not downloaded with
							// count 0 disables Delete.
							if (tocParentNode.isCompletelyDownloaded() && tocParentNode.getDownloadCount() > 0) {
								if (position == 0) {
									view.setTextColor(Color.LTGRAY);
									view.setLinksClickable(false);
								} else {
									view.setTextColor(Color.BLACK);
									view.setLinksClickable(true);
								}
							} else if (!tocParentNode.isCompletelyDownloaded() && tocParentNode.getDownloadCount() > 0) {
								if (position == 0) {
									view.setTextColor(Color.BLACK);
									view.setLinksClickable(true);
								} else {
									view.setTextColor(Color.BLACK);
									view.setLinksClickable(true);
								}
							} else if (!tocParentNode.isCompletelyDownloaded() && tocParentNode.getDownloadCount() == 0) {
								if (position == 0) {
									view.setTextColor(Color.BLACK);
									view.setLinksClickable(true);
								} else {
									view.setTextColor(Color.LTGRAY);
									view.setLinksClickable(false);
								}
							}
							return view;
						}
					};
					listPopupWindow.setContentWidth(Utils.dpToPx(120));
					listPopupWindow.setAdapter(adapter);
					listPopupWindow.setAnchorView(optionsButton);
					listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
							// The row's label selects the action, and its linksClickable flag from
							// getView decides whether anything happens.
							String text = ((android.widget.TextView) view).getText().toString();
							final AssetManager manager = AssetManager.getInstance();
							if (text.equalsIgnoreCase(DOWNLOAD)) {
								if (((android.widget.TextView) view).getLinksClickable()) {
									// Requests a download for the whole book: the book id serves
									// as target, book and guid, and the uri is a blank string.
									manager.fetchDownloadUrl(new AssetManager.AssetInfo(element_uri, element_uri, " ", element_uri,
											false));
								}
							} else if (text.equalsIgnoreCase(DELETE)) {
								if (((android.widget.TextView) view).getLinksClickable()) {
									// One build name reuses the logout dialog layout with its
									// texts and colours replaced; other builds use a themed
									// AlertDialog.
									if (Constants.BUILD_NAME == BuildName.ORIENT_BLACK_SWAN) {
										final Dialog deleteDialog = new Dialog(context);
										deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
										deleteDialog.setContentView(R.layout.logout_custom_dialog);
										LinearLayout titleLayout = (LinearLayout) deleteDialog
												.findViewById(R.id.logoutTitleLayout);
										android.widget.TextView tv = (android.widget.TextView) deleteDialog
												.findViewById(R.id.Do_you_want_logout);
										tv.setText("Are you sure you want to delete the selected item?");
										tv.setGravity(Gravity.CENTER_HORIZONTAL);
										titleLayout.setBackgroundColor(Color.parseColor("#00a9e0"));
										Button okButton = (Button) deleteDialog.findViewById(R.id.logout_ok_button);
										okButton.setBackgroundColor(Color.parseColor("#003865"));
										okButton.setText("DELETE");
										Button cancelButton = (Button) deleteDialog
												.findViewById(R.id.logout_cancel_button);
										cancelButton.setBackgroundColor(Color.parseColor("#003865"));
										cancelButton.setText("CANCEL");
										okButton.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												// The row view captured from the click is checked
												// again before deleting every download id of the
												// book.
												if (((android.widget.TextView) view).getLinksClickable()) {
													manager.deleteAssetFiles(tocParentNode.getDownloadIds(), element_uri);
												}
												deleteDialog.dismiss();
											}
										});
										cancelButton.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												deleteDialog.dismiss();
											}
										});
										deleteDialog.show();
									} else {
										AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
												context, android.R.style.Theme_Holo_Light));
										String titleStr = "Are you sure you want to delete the entire book?";
										// The positive button is labelled "Cancel" and does
										// nothing; deletion sits on the negative button.
										builder.setTitle("Delete selected item?").setMessage(titleStr)
												.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int id) {
														// User cancelled the dialog
													}
												}).setNegativeButton("Delete", new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int id) {
														if (((android.widget.TextView) view).getLinksClickable()) {
															manager.deleteAssetFiles(tocParentNode.getDownloadIds(),
																	element_uri);
														}
													}
												});
										builder.setCancelable(true).create().show();
									}
								}
							}
							listPopupWindow.dismiss();
						}
					});
					listPopupWindow.show();
				}
			});
		} else {
			optionsButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void setUI() {
		// Inflates the full screen, so it runs only on the first load. Portrait-only views are
		// looked up only in portrait and stay null in landscape.
		setContentView(R.layout.activity_topic_browser_screen);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mainView = (FrameLayout) findViewById(R.id.main_view);
			chapters_btn = (Button) findViewById(R.id.chapters_btn);
			chapters_btn.bringToFront();
			leftDrawer = (LinearLayout) findViewById(R.id.layout_one);
			chapters_list_sticker = (Button) findViewById(R.id.chapters_list_sticker);
			chapters_list_sticker.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handleChaptersList();
				}
			});
			chapters_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					chapters_btn.setVisibility(View.GONE);
					handleChaptersList();
				}
			});
		}

		// Action bar buttons
		ImageView licenseDrawerButton = (ImageView) findViewById(R.id.info_button);
		ImageView rightDrawerButton = (ImageView) findViewById(R.id.top_bar_book_drawer);
		ImageView backHomeButton = (ImageView) findViewById(R.id.homescreen_backbtn);
		backHomeButton.setVisibility(View.VISIBLE);
		// The book download controls are set up before the drawer and chapter list are drawn.
		setBookDownloadOptionsButton();
		backHomeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handleHomeButtonClick();
			}
		});
		// One build name hides the licence button; every other build shows it.
		if (Constants.BUILD_NAME == BuildName.CENGAGE) {
			licenseDrawerButton.setVisibility(View.GONE);
		} else {
			licenseDrawerButton.setVisibility(View.VISIBLE);
		}

		licenseDrawerButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Passing the touch to onTouchEvent keeps normal click handling; the helper only
				// changes the button's transparency.
				boolean result = v.onTouchEvent(event);
				Utils.makeButtonTransparent(v, event, 0.3);
				return result;
			}
		});

		licenseDrawerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					builder = new AlertDialog.Builder(TopicBrowserActivity.this);
					View view = getLayoutInflater().inflate(R.layout.license_info_drawer, null);
					builder.setView(view);
					view.findViewById(R.id.license_closeBtn).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The dialog field is assigned below before the dialog is shown, so it
							// is set by the time the close button can be tapped.
							dialog.dismiss();
						}
					});
					RecyclerView licenseInfo = (RecyclerView) view.findViewById(R.id.license_info_drawer);
					CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
					// The licence list shows one row per chapter of the loaded TOC.
					LicenseDetailsAdapter details = new LicenseDetailsAdapter(context, tocParentNode.getChildrenArrayList());
					licenseInfo.setLayoutManager(layoutManager);
					licenseInfo.setAdapter(details);
					dialog = builder.create();
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		rightDrawerButton.setVisibility(View.VISIBLE);
		rightDrawerButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = v.onTouchEvent(event);
				Utils.makeButtonTransparent(v, event, 0.3);
				return result;
			}
		});

		rightDrawerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleContentMap();
			}
		});
		// Must follow setContentView, because it looks up the DrawerLayout in the new layout.
		handleNavigationBar();
		((TextView) findViewById(R.id.course_header_name)).setText(courseName);
		((TextView) findViewById(R.id.course_header_name)).setBackgroundColor(Color.parseColor("#006298"));
		((TextView)findViewById(R.id.booklist_course_name)).setText(courseName);
		((TextView) findViewById(R.id.asset_header_name)).setText("CHAPTERS");
		// Draw the chapter list
		drawChapterList(0);
		// The loading dialog shown by handleData closes once the list is drawn.
		if(pDial!=null){
			pDial.dismiss();
		}
	}

	/**
	 * With no chapters the screen shows a message and finishes. The start chapter is the saved
	 * epub chapter position, reset to 0 when out of range, then moved forward past empty chapters
	 * but never past the last. With 5 chapters and a saved 7 it starts at 0; if chapters 0 and 1
	 * are empty and 2 has assets, it lands on 2.
	 */
	private void drawChapterList(int pos) {
		// Get the current parent node which is to be displayed
		ArrayList<ContentItem> childrenArrayList = tocParentNode.getChildrenArrayList();
		if (childrenArrayList != null && childrenArrayList.size() > 0) {
			chaptersList = (ListView) findViewById(R.id.chapters_list);
			mChapterListAdapter = new ChapterListAdapter(context, R.layout.chapters_layout, R.id.element_index,
					R.id.booklist_element_name, childrenArrayList, selectedBookId);
			if (chaptersList != null)
				chaptersList.setAdapter(mChapterListAdapter);
			int epubChapterPosition = Preferences.getInstance(this).getEpubChapterPosition(selectedBookId);
			if (epubChapterPosition >= childrenArrayList.size()) {
				epubChapterPosition = 0;
			}
			// Skip chapters without assets or sub-chapters
			while (epubChapterPosition < childrenArrayList.size() - 1
					&& childrenArrayList.get(epubChapterPosition).getNoOfAssets() == 0
					&& childrenArrayList.get(epubChapterPosition).getNoOfChildren() == 0) {
				epubChapterPosition++;
			}
			mChapterListAdapter.setSelectedPosition(epubChapterPosition,false);
			tocCurrentParentNode = childrenArrayList.get(epubChapterPosition);
			mChapterListAdapter.notifyDataSetChanged();
			// Book usage is written for book screens only, not for tests.
			if (!contentCategory.equalsIgnoreCase("MY TESTS"))
				writeSubjectProductiveUsage();

			drawChapterTopics(childrenArrayList);
		} else {
			Toast.makeText(this, "No chapters available", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Normal launches recompute the orientation flag before building the chapter drawer, while
	 * "toc" reuses the last value. "lp" opens a recommended asset instead of drawing, and any
	 * other value does nothing.
	 */
	private void drawChapterTopics(ArrayList<ContentItem> childrenArrayList) {
		if (recommendedLaunch == null) {
			setCurrentParentNode();
			isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? true : false;
			chapterDrawer = new ChapterDrawer(tocCurrentParentNode, R.id.layout_content, this, contentCategory,
					childrenArrayList, downloadedAssetMap, mTocDbAdapter.getDownloadedEntryMap(),
					mTocDbAdapter.getBookPackagePath(), element_uri, isPortrait);
		}  else if (recommendedLaunch.equals("toc")) {
			setCurrentParentNode();
			chapterDrawer = new ChapterDrawer(tocCurrentParentNode, R.id.layout_content, this, contentCategory,
					childrenArrayList, downloadedAssetMap, mTocDbAdapter.getDownloadedEntryMap(),
					mTocDbAdapter.getBookPackagePath(), element_uri, isPortrait);
		} else if (recommendedLaunch.equals("lp")) {
			setCurrentParentNode();
			launchFromRecommendations(tocCurrentParentNode);
		}
		
	}

	/**
	 * Matches recommendedChapterId by guid and clears it on the match, so only the first call
	 * honours it. With no match the current chapter is left alone. A match at index 9 gives
	 * indexString "10" and selects row 9.
	 */
	private void setCurrentParentNode() {
		ArrayList<ContentItem> chapters = tocParentNode.getChildrenArrayList();
		int position = -1;
		for (int i = 0; i < chapters.size(); i++) {
			ContentItem contentItem = chapters.get(i);
			if (contentItem.getGuid().equals(recommendedChapterId)) {
				recommendedChapterId = null;
				position = i;
			}
		}
		if (position != -1) {
			ContentItem contentItem = chapters.get(position);
			tocCurrentParentNode = contentItem;
			position += 1;
			if (position < 10)
				indexString = "0" + position;
			else
				indexString = "" + position;
			mChapterListAdapter.setSelectedPosition(position - 1,false);
			chaptersList.smoothScrollToPosition(position - 1);
		}
	}

	/**
	 * Opens the first live-page primary asset of the chapter's first child through setContentItem;
	 * the child list and that asset list must not be empty.
	 */
	private void launchFromRecommendations(ContentItem contentItem) {

		ArrayList<ContentItem> childrenItems = contentItem.getChildrenArrayList();

		if (childrenItems != null) {

			ContentItem item = childrenItems.get(0).getPrimaryAssetList("live-page").get(0);
			setContentItem(item);
		}
	}

	private void writeSubjectProductiveUsage() {
		// updateUsageTask reads the array as usage, book id, then Altelin id.
		String prod[] = new String[3];
		// Average usage of the whole tree, computed as in getProductiveUsage.
		prod[0] = Integer.toString(getProductiveUsage(tocParentNode));
		prod[1] = currentBook.getBookId();
		prod[2] = DeviceUtils.getAltelinID(this,"NEW_CONTENT");
		new BookUsageTableManager(context).updateUsageTask(prod);
	}

	/**
	 * Recursive average. The node's own stored status plus every child's and asset's result is
	 * divided by the number of children plus the test-type assets. Status 0, children returning 50
	 * and 100, and one live-page asset returning 30 give 180 / 3 = 60, with integer division
	 * truncating. Other assets add to the sum but not the divisor; with neither children nor test
	 * assets, the node's own status is returned.
	 */
	private int getProductiveUsage(ContentItem contentItem) {
		int productiveUsage = 0;
		int testAssetCount = 0;
		ProductiveUsageEntry usage = ProductiveUsageEntry.getProductiveUsage(this, contentItem.getUri(),
				AltelinCatalog.getinstance().getCurrentBook().getBookId());
		if (usage == null)
			productiveUsage = 0;
		else
			productiveUsage = (int) usage.status;
		for (ContentItem child : contentItem.getChildrenArrayList()) {
			productiveUsage += getProductiveUsage(child);
		}
		for (ContentItem asset : contentItem.getAssetArrayList()) {
			productiveUsage += getProductiveUsage(asset);
			if (asset.getType().equalsIgnoreCase("live-page")
					|| asset.getType().equalsIgnoreCase("header")
					|| asset.getType().equalsIgnoreCase("assessment-insti-tests")
					|| asset.getType().equalsIgnoreCase("assessment-quiz")
					|| asset.getType().equalsIgnoreCase("assessment-iit")
					|| asset.getType().equalsIgnoreCase("assessment-practice-tests")
					|| asset.getType().equalsIgnoreCase("assessment-subjective-test")
					|| asset.getType().equalsIgnoreCase("assessment-mock")) {
				testAssetCount++;
			}
		}
		if ((testAssetCount + contentItem.getChildrenArrayList().size()) > 0)
			productiveUsage /= (testAssetCount + contentItem.getChildrenArrayList().size());
		return productiveUsage;
	}

	/**
	 * Inaccessible items, and local items not yet downloaded, only show a message. A streamable
	 * item with a stored path launches at once. Without one, the network is required and a link is
	 * requested, and the reply arrives as a WeblinkEvent or VdoStreamEvent that finishes the
	 * launch.
	 */
	public synchronized void setContentItem(final ContentItem contentItem) {
		if (contentItem.isAccessible()) {
			if(!contentItem.isStreamable() && !contentItem.isDownloaded()){
				Toast.makeText(this, "Content not downloaded", Toast.LENGTH_SHORT).show();
			}else{
				if (shouldLaunchAsset) {
					shouldLaunchAsset = false;
					if (contentItem.isNewContent()) {
						ContentItem temp = contentItem;
						ContentValues cV = getContentValues(temp);
						int userId = DeviceUtils.getUserID(this,"NEW_CONTENT");
						getContentResolver().update(ContentDynamicContentProvider.CONTENT_URI, cV,
								"user_id = ? and book_id = ? and uri =? ",
								new String[] { userId + "", temp.getBookId(), temp.getUri() });
						for (; temp.getParentNode() != null; temp = temp.getParentNode()) {
							if (temp.getParentNode().getNoOfNewContent() > 1)
								temp.getParentNode().setNoOfNewContent(
										temp.getParentNode().getNoOfNewContent() - 1);
							else {
								temp.getParentNode().setNoOfNewContent(0);
								temp.getParentNode().setNewContent(false);
							}
						}
					}
	
				}
	
				((IgnitorApplication) getApplication()).currentContextItem = contentItem;
				if (contentItem.isStreamable()) {
					if(contentItem.getFilePath()!=null&&!contentItem.getFilePath().isEmpty()){
						launchFile(contentItem.getFilePath(), contentItem.getUri(), contentItem.getType(), contentItem,contentItem.isPackage());
					}else if(!NetworkUtils.hasNetworkConectivity(this)){
						showDialog("Unable to connect internet. Please check your network connection");
						return;
					}else{
						showProgressDailog("Generating download link");
						AssetManager.getInstance().fetchDownloadUrl(
								new AssetManager.AssetInfo(contentItem.getTargetId(), element_uri, contentItem.getUri(), contentItem
										.getGuid(), true));
					}
				} else if (contentItem.getClassType() == ContentConstant.ContentTypes.WEBLINK&&
						contentItem.getFilePath()!=null&&contentItem.getFilePath().isEmpty()) // first time launch
				{
					if(!NetworkUtils.hasNetworkConectivity(this)){
						showDialog("Unable to connect internet. Please check your network connection");
						return;
					}else{
						showProgressDailog("Generating download link");
						AssetManager.getInstance().fetchDownloadUrl(
								new AssetManager.AssetInfo(contentItem.getTargetId(), element_uri, contentItem.getUri(), contentItem
										.getGuid(), true));
					}
				} else {
					launchFile(contentItem.getFilePath(), contentItem.getUri(), contentItem.getType(), contentItem,contentItem.isPackage());
				}
				shouldLaunchAsset = true;
			}
			
		} else {
			Toast.makeText(this, "Content not accessible", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Holds only the item's current is_new_content flag; launchFile clears the flag before calling
	 * this, so the stored value is false there.
	 */
	private ContentValues getContentValues(ContentItem tempContentItem) {
		ContentValues bookDetailsRecord = new ContentValues();
		bookDetailsRecord.put("is_new_content", Boolean.valueOf(tempContentItem.isNewContent()));
		return bookDetailsRecord;
	}

	/**
	 * Lets the chapter list pick a chapter by 0-based position: index 0 gives "01", and the topics
	 * are redrawn. A pending recommended chapter still takes over inside drawChapterTopics.
	 */
	public void setCurrentParentNode(ContentItem contentItem, int position) {

		tocCurrentParentNode = contentItem;
		position += 1;
		if (position < 10)
			indexString = "0" + position;
		else
			indexString = "" + position;
		drawChapterTopics(tocParentNode.getChildrenArrayList());
	}

	public void closeDrawers() {
	}

	public void setEnableDraw(boolean check) {
	}

	/**
	 * launchFile reads this to ask the assessment screen for explanations on attempted tests.
	 */
	public boolean isReviewMode() {
		return isReviewMode;
	}

	public void setReviewMode(boolean isReviewMode) {
		this.isReviewMode = isReviewMode;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static tab selection is reset so the next chapter drawer starts on tab 0. The flag
		// stops a late ReadDB from touching views, and the shared page history is cleared.
		ChapterDrawer.setTabSelected(0);
		isActivityDestroyed = true;
		if (PageNavigationHistory.getPgNavHistory() != null)
			PageNavigationHistory.getPgNavHistory().clear();
	}
}

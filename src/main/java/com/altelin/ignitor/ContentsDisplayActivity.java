/*
 * Shows one book's content tree and launches its items. onCreate either hands an epub that has
 * access and a downloaded package straight to the TOC screen and finishes, or starts ReadDB.
 * ReadDB reads the tree through TocDbAdapter in the background, evaluates rules and badges, and
 * records subject usage, then builds or refreshes the header and RecyclerView. List taps reach
 * handleContentItemOnClick, which guards against double launches, clears new-content markers, asks
 * for a link when needed, and calls launchFile to pick a viewer by file type or extension,
 * sometimes behind a password dialog. Between onResume and onPause the activity listens for bus
 * events and a finished-download broadcast, and isAsyncRunning with reloadAgain keeps loads to one
 * at a time.
 */
package com.altelin.ignitor;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.altelin.android.assetmanagement.AssetDownloadEvent;
import com.altelin.android.assetmanagement.AssetManager;
import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.constants.ContentConstant;
import com.altelin.android.constants.FileType;
import com.altelin.android.content.BookUsageTableManager;
import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.html5apps.conceptmap.ConceptMap;
import com.altelin.android.content.providers.ContentDynamicContentProvider;
import com.altelin.android.datamanagers.AccessControlManager;
import com.altelin.android.datamanagers.BadgesInfoManager;
import com.altelin.android.datamanagers.TocDbAdapter;
import com.altelin.android.datamodels.AccessInfo;
import com.altelin.android.datamodels.BadgesInfo;
import com.altelin.android.lib.pojos.ProductiveUsageEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.NetworkUtils;
import com.altelin.android.lib.utils.ThirdPartyContentLauncher;
import com.altelin.common.app.assessment.AssessmentApplicationActivity;
import com.altelin.ignitor.adapters.ContentListAdapter;
import com.altelin.ignitor.adapters.ContentsRecyclerAdapter;
import com.altelin.ignitor.application.ContentItem;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitor.config.Features;
import com.altelin.ignitor.video.VideoActivity;
import com.altelin.ignitorreader.ignitorlite.epub.BookController;
import com.altelin.lib.VdoStreamEvent;
import com.altelin.lib.WeblinkEvent;
import com.radaee.edutor.SimplePdfReaderActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class ContentsDisplayActivity extends AppCompatActivity
{

	/**
	 * The book on show, taken from the catalog's current book in onCreate. Most methods read its
	 * id, type or file path, so it must be set before any load or launch.
	 */
	private AltelinBook altelinBook;
	/**
	 * Root of the content tree. onCreate fills a placeholder from the book, and each ReadDB run
	 * replaces it with the parent node read from the database.
	 */
	private ContentItem bookNode;
	/**
	 * Created anew on each ReadDB run. Event handlers and download updates use its guid-to-item
	 * map to find tapped or downloading items. It stays null until the first load reaches
	 * doInBackground, which is why the event handlers check it.
	 */
	private TocDbAdapter mContentAdapter;
	/**
	 * Maps a guid to a list of strings built by BadgesParser. A tap on an item whose guid is a key
	 * here shows a locked toast, and the map is also handed to the recycler adapter.
	 */
	private HashMap<String, ArrayList<String>> guidAwardMap;
	/**
	 * Guid-to-action map built by RulesParser from rules.json, replaced on each load.
	 */
	private HashMap<String, String> guidActionMap;
	/**
	 * Dialog for the tree load. It is created once on first use and reused by later ReadDB runs.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Dialog shown while a download link is fetched. It is dismissed when a WeblinkEvent or
	 * VdoStreamEvent for the request arrives.
	 */
	private ProgressDialog pDial;
	private TextView collapsedTitle;
	private TextView bookName;
	private TextView bookGrade;
	private TextView bookUsageProgressText;
	private ProgressBar bookUsageProgress;
	private ImageView bookCover;
	private ContentsRecyclerAdapter contentsRecyclerAdapter;
	private RecyclerView contentsRecycler;
	private ContentListAdapter contentListAdapter;
	/**
	 * Launch guard. It is cleared on a tap and restored after 5 seconds and in onResume.
	 */
	private boolean shouldLaunchAsset = true;
	private boolean isReviewMode = false;
	/**
	 * True from ReadDB.onPreExecute until the end of its onPostExecute, both on the UI thread. The
	 * receiver and onResume read it so that they don't start a second load while one runs.
	 */
	private boolean isAsyncRunning = false;
	/** A download finished while a load ran, perhaps after it read the database: load once more. */
	private boolean reloadAgain = false;
	/**
	 * Set just before a player activity is started without a password, so that onResume on return
	 * skips its reload.
	 */
	private boolean cameOutFromPlayer;
	/**
	 * Player for mp3 items, which play inside this activity. resetAudioPlayer closes it before
	 * each launch, and onKeyDown hands it the back key.
	 */
	private AudioPlayer mAudioPlayer;
	/**
	 * Defaults to "-", which initUI treats as no grade.
	 */
	private String grade = "-";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before any content is added to the window, so this
		// comes before setContentView.
		this
				.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow()
				.setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contents_display);
		setTitle(null);
		// Font loaded from assets. For one build only it is applied to the collapsed title here
		// and to the name and grade in initUI.
		face = Typeface.createFromAsset(getAssets(), "fonts/Summer_Regular.ttf");
		collapsedTitle = (TextView) findViewById(R.id.toolbar_title);
		if (Constants.BUILD_NAME == BuildName.CENGAGE) {
			collapsedTitle.setTypeface(face);
			collapsedTitle.setTextSize(20);
		}
		CollapsingToolbarLayout collapsingToolbarLayout=(CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
		collapsingToolbarLayout.setCollapsedTitleTextAppearance(R.style.collapsedappbar);
		AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
		Toolbar mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
		// The toolbar becomes the action bar so the up arrow shows. onSupportNavigateUp turns a
		// tap on it into a back press.
		setSupportActionBar(mActionBarToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

		String book_id = getIntent().getStringExtra("book_id");
		if (book_id == null) {
			altelinBook = AltelinCatalog.getinstance().getCurrentBook();
		} else {
			altelinBook = AltelinCatalog.getinstance().getCurrentBook();
		}
		// Placeholder root, so the book's name, id and icon exist before the database load
		// replaces bookNode.
		bookNode = new ContentItem();
		bookNode.setName(altelinBook.getDisplayName());
		bookNode.setUri(altelinBook.getBookId());
		bookNode.setIcon(altelinBook.getIcon());
		bookNode.setBookId(altelinBook.getBookId());
		bookNode.setType("subject");
		// Three conditions must all hold: the book type is epub (case-insensitive), access is
		// granted, and a package location exists. Then launchEpub finishes this activity.
		// Otherwise the tree is loaded with reDraw false, so onPostExecute calls initUI to build
		// the views the first time.
		if (altelinBook.getBookType().equalsIgnoreCase("epub") && AccessControlManager.hasAccess(altelinBook.getBookId()) && AssetManager.getInstance().getBookPackageLocation(altelinBook.getBookId()) != null){
			launchEpub(AssetManager.getInstance().getBookPackageLocation(altelinBook.getBookId()));
		} else {
			new ReadDB(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	Typeface face;

	/**
	 * The up arrow acts as back. The hardware back key itself is handled in onKeyDown.
	 */
	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}
	/**
	 * Records package mode and the package path in the catalog and constructs a BookController
	 * before starting the TOC screen with the path. The new-task and clear-top flags start it
	 * fresh, and finish() keeps back from returning here.
	 */
	private void launchEpub(String bookpath){

		Intent intent= new Intent(getApplicationContext(), TOCActivity.class);
		AltelinCatalog.getinstance().setPackage(true);
		AltelinCatalog.getinstance().setContentItemPath(bookpath);
		new BookController(bookpath, true);
		intent.putExtra("bookpath", bookpath);
		intent.putExtra("DIRECT_LAUNCH_FROM_SHELF", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	

	/**
	 * Stores the rolled-up usage of the whole tree through BookUsageTableManager. The array order
	 * is usage value, book id, then user id.
	 */
	private void writeSubjectProductiveUsage() {
		String userId = DeviceUtils.getAltelinID(this, "NEW_CONTENT");
		String usageValues[] = new String[] {
				Integer.toString(getProductiveUsage(bookNode)),
				altelinBook.getBookId(), userId };
		BookUsageTableManager bookUsageTM = new BookUsageTableManager(this);
		bookUsageTM.updateUsageTask(usageValues);
	}

	/**
	 * Recursive average. The node's own status plus each child's and each asset's result is
	 * summed, then divided by the number of children plus test-type assets. For example, own
	 * status 0, chapters at 60 and 80, one quiz asset at 50 and one video asset at 30 give a sum
	 * of 220 and a divisor of 3, so the result is 73 after integer division. A missing usage entry
	 * counts as 0. Lookups use the catalog's current book id.
	 */
	private int getProductiveUsage(ContentItem contentItem) {
		int productiveUsage = 0;
		ProductiveUsageEntry usage = ProductiveUsageEntry.getProductiveUsage(
				this, contentItem.getUri(), AltelinCatalog.getinstance()
						.getCurrentBook().getBookId());
		int testAssetCount = 0;
		if (usage == null) {
			productiveUsage = 0;
		} else {
			productiveUsage = (int) usage.status;
		}
		for (ContentItem childItem : contentItem.getChildrenArrayList()) {
			productiveUsage += getProductiveUsage(childItem);
		}
		for (ContentItem childItem : contentItem.getAssetArrayList()) {
			productiveUsage += getProductiveUsage(childItem);
			// Only assets of these types add to the divisor. Other assets still add their usage to
			// the sum.
			if (childItem.getType().equalsIgnoreCase("live-page")
					|| childItem.getType().equalsIgnoreCase("header")
					|| childItem.getType().equalsIgnoreCase("assessment-insti-tests")
					|| childItem.getType().equalsIgnoreCase("assessment-quiz")
					|| childItem.getType().equalsIgnoreCase("assessment-iit")
					|| childItem.getType().equalsIgnoreCase("assessment-practice-tests")
					|| childItem.getType().equalsIgnoreCase("assessment-subjective-test")
					|| childItem.getType().equalsIgnoreCase("assessment-mock")) {
				testAssetCount++;
			}
		}
		// A leaf with no children and no counted assets has divisor 0, so its own status is
		// returned unchanged, which also avoids division by zero.
		int divisor = testAssetCount + contentItem.getChildrenArrayList().size();
		if (divisor > 0) {
			productiveUsage = productiveUsage / (divisor);
		}
		return productiveUsage;
	}

	public boolean isReviewMode() {
		return isReviewMode;
	}

	public void setReviewMode(boolean isReviewMode) {
		this.isReviewMode = isReviewMode;
	}

	/**
	 * Redraws every row of the list. It needs initUI to have run first, since both fields are set
	 * there.
	 */
	public void reloadAdapter()
	{
		contentsRecycler.invalidate();
		contentsRecyclerAdapter.notifyDataSetChanged();
	}
	/**
	 * Loads the tree off the UI thread. reDraw chooses between building the views (initUI) and
	 * handing the new root to the existing adapter (refreshUI).
	 */
	private class ReadDB extends AsyncTask<Void, Void, Void>
	{
		boolean reDraw=false;

		private ReadDB(boolean isRedraw){
			reDraw=isRedraw;
		}
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Created lazily and reused. Touches outside the dialog don't dismiss it while
			// loading.
			if (mProgressDialog == null) mProgressDialog = new ProgressDialog(
					ContentsDisplayActivity.this);
			mProgressDialog.setMessage("Loading content...");
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
			// Set on the UI thread before the background work starts, so a broadcast arriving
			// during the load sees it.
			isAsyncRunning = true;
		}

		@Override
		protected Void doInBackground(Void... arg0)
		{
			// Get the Access data
			HashMap<String, AccessInfo> accessInfoHashMap = altelinBook.getAccessInfoCacheMap();
			// The access cache is built only when the book has none yet.
			if (accessInfoHashMap == null) {
				altelinBook.buildCache();
			}

			// A new adapter reads the current database state. mContentAdapter and bookNode are
			// written on the background thread and read on the UI thread after onPostExecute.
			mContentAdapter = new TocDbAdapter(
					ContentsDisplayActivity.this, altelinBook);
			mContentAdapter.readData();
			bookNode = mContentAdapter.getParentNode();
			AltelinCatalog.getinstance().buildAccessinfoCache(altelinBook, false);
			// Must follow readData, because both parsers take the guid map that readData fills.
			evaluateRulesAndBadges();
			return null;
		}
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);

			if (mProgressDialog != null) mProgressDialog.dismiss();
			// An inaccessible book only shows the reason as a toast. The UI is still built below.
			if (!bookNode.isAccessible()) {

				AccessInfo accessInfo = AccessControlManager
						.getAccessData(bookNode.getBookId());
				handleAccessInfoExpiry(accessInfo);
			}
			// Writes usage on the UI thread after every load, initial or redraw.
			writeSubjectProductiveUsage();
			// refreshUI only gives the new root to the existing adapter, so a redraw relies on
			// initUI having run in an earlier load.
			if (reDraw) {
				refreshUI();
			} else {
				initUI();
			}
			isAsyncRunning = false;
			// A download finished during this run. One more redraw load follows, and several
			// finishes during one run collapse into this single reload.
			if (reloadAgain) {
				reloadAgain = false;
				new ReadDB(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}



	/**
	 * Reads rules.json and badges.json from the book's folder. Each parser receives the guid map
	 * so it can resolve items by guid. Runs on ReadDB's background thread.
	 */
	private void evaluateRulesAndBadges() {
		String filePath = altelinBook.getBookFilePath() + "/rules.json";
		RulesParser parser = new RulesParser(filePath, altelinBook.getBookId(),
				this, mContentAdapter.getmGuidContentItemMap());
		guidActionMap = parser.getGuidActionMap();
		filePath = altelinBook.getBookFilePath() + "/badges.json";
		BadgesParser badgesParser = new BadgesParser(filePath, altelinBook.getBookId(), this,
				mContentAdapter.getmGuidContentItemMap());
		guidAwardMap = badgesParser.getGuidBadgeMap();
	}

	/**
	 * Binds the header views, sets the cover by subject, fills in name, usage and grade, then
	 * creates the recycler adapter with the root, the package path and the award map.
	 */
	private void initUI()
	{
		bookCover = (ImageView) findViewById(R.id.book_cover);
		bookName = (TextView) findViewById(R.id.book_name);
		bookGrade = (TextView) findViewById(R.id.book_grade);
		bookUsageProgress = (ProgressBar) findViewById(R.id.book_usage_progress);
		bookUsageProgressText=(TextView) findViewById(R.id.book_usage_progress_text);
		int bookCoverId=getBookIconId(altelinBook.getSubject());
		bookCover.setImageResource(bookCoverId);
		if (Constants.BUILD_NAME == BuildName.CENGAGE) {
			bookName.setTypeface(face);
			bookName.setTextSize(20);
			bookName.setTextColor(Color.parseColor("#FFFFFF"));
			bookGrade.setTypeface(face);
			bookGrade.setTextSize(18);
		}

		bookName.setText(bookNode.getName());
		// The root's productive usage is cast to int for both the bar and the label, e.g. 73 gives
		// "73% Complete".
		bookUsageProgress.setProgress((int)bookNode.getProductiveUsage());
		bookUsageProgressText.setText((int)bookNode.getProductiveUsage() + "% Complete");
		grade=altelinBook.getAcademicClass();
		// Shown only when the grade is not null, not "-" and not empty. Otherwise bookGrade keeps
		// whatever text the layout gives it.
		if(grade!=null &&(!grade.equalsIgnoreCase("-")&&!grade.isEmpty())) {
			bookGrade.setText("Class " + grade);
		}

		contentsRecycler =(RecyclerView) findViewById(R.id.contents_recycler);
		contentsRecyclerAdapter=new ContentsRecyclerAdapter(this,bookNode, mContentAdapter.getBookPackagePath(),guidAwardMap);
		contentsRecycler.setAdapter(contentsRecyclerAdapter);
		contentsRecycler.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
		// With no item animator, row changes such as progress updates redraw without change
		// animations.
		contentsRecycler.setItemAnimator(null);

	}

	/**
	 * The subject is trimmed and lowercased first, so " Physics " matches "physics". Unknown
	 * subjects get the default icon, and a null subject throws at trim().
	 */
	private int getBookIconId(String subject) {
		switch (subject.trim().toLowerCase()) {
			case "maths":
			case "mathematics":
				return R.drawable.maths_book_icon;

			case "chemistry":
				return R.drawable.chemistry_book_icon;

			case "physics":
				return R.drawable.physics_book_icon;

			case "biology":
				return R.drawable.biology_book_icon;

			case "economics":
				return R.drawable.economics_book_icon;

			case "english":
				return R.drawable.english_book_icon;

			case "hindi":
				return R.drawable.hindi_book_icon;

			case "history":
				return R.drawable.history_book_icon;

			case "geography":
				return R.drawable.geography_book_icon;

			case "science":
				return R.drawable.science_book_icon;

			case "social":
				return R.drawable.social_book_icon;

			default:
				return R.drawable.default_book_icon;
		}
	}




	/**
	 * Swaps the root in the existing adapter, which must have been created by initUI.
	 */
	private void refreshUI()
	{
		contentsRecyclerAdapter.setBookNode(bookNode);
	}

	/**
	 * Only these three states show a toast; any other state passes silently. accessInfo must not
	 * be null.
	 */
	private void handleAccessInfoExpiry(AccessInfo accessInfo)
	{
		switch (accessInfo.getAccessForGuid()) {
			case EXPIRED:
				makeToast("This book has expired");
				break;
			case NOT_STARTED:
				makeToast("This book license is not started yet");
				break;
			case NOT_LICENSED:
				makeToast("This book is not licensed");
				break;
		}
	}

	private void makeToast(String message)
	{
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	private void updateBookDownloadProgress(int progressVCount){

	}

	/**
	 * Fires on the download-finished broadcast. A newly available epub package switches to the
	 * TOC. Otherwise the tree is reloaded, or, while a load is already running, once more after it.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// launchEpub finishes this activity, so no reload follows that branch.
			if(AssetManager.getInstance().getBookPackageLocation(altelinBook.getBookId())!=null &&
					altelinBook.getBookType().equalsIgnoreCase("epub"))
			launchEpub(AssetManager.getInstance().getBookPackageLocation(altelinBook.getBookId()));
			else if(!isAsyncRunning) new ReadDB(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else reloadAgain = true;
		}
	};



	/**
	 * Clears the progress handler and unregisters from the bus and the broadcast, so events reach
	 * this activity only while it is resumed. onResume registers them again.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		((IgnitorApplication) getApplicationContext()).bookDownloadProgress = null;
		EventBus.getDefault().unregister(this);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		shouldLaunchAsset = true;

		// Shows a toast for each badge the manager returns for this book, then updateBadges marks
		// each one notified.
		showBadgesToasts((ArrayList<BadgesInfo>) new BadgesInfoManager().getBadges(altelinBook.getBookId()));

		// EventBus throws if the same subscriber registers twice, hence the check.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("com.altelin.download.finished"));
		((IgnitorApplication)getApplicationContext()).bookDownloadProgress = new AssetDownloadHandler();
		String book_id = AltelinCatalog.getinstance().getCurrentBook().getBookId();
		// Reloads only when no book is shown or the catalog's current book differs from it, no
		// load is running, and the activity isn't returning from a player.
		if((altelinBook==null || !altelinBook.getBookId().equals(book_id)) && !isAsyncRunning && !cameOutFromPlayer)
		{
			cameOutFromPlayer = false;
			new ReadDB(true).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Every return from the stopped state finishes this instance and starts a new one with the
	 * same intent, so onCreate runs again from scratch.
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		finish();
		startActivity(getIntent());
	}

	/**
	 * One long toast per badge. A null list shows nothing and updates nothing.
	 */
	private void showBadgesToasts(ArrayList<BadgesInfo> badgesOfChapter) {
		if (badgesOfChapter != null) {
			for (int i = 0; i < badgesOfChapter.size(); i++) {
				Toast.makeText(this,
						"Congrats!! you got " + badgesOfChapter.get(i).badge_name,
						Toast.LENGTH_LONG).show();
			}
			updateBadges(badgesOfChapter);
		}
	}

	/**
	 * Sets is_notified to 1 on each badge and saves it through a new manager.
	 */
	private void updateBadges(ArrayList<BadgesInfo> badgesOfChapter) {
		for (BadgesInfo i : badgesOfChapter) {
			BadgesInfoManager infoManger = new BadgesInfoManager();
			i.is_notified = 1;
			infoManger.update(i);
		}
	}

	/**
	 * A null url only dismisses the link dialog. Otherwise the url is stored on the item found by
	 * guid, so a later tap on a streamable item finds a non-empty path and launches directly, and
	 * the item is launched now. Events for unknown guids are ignored.
	 */
	public void onEvent(WeblinkEvent event) {

		if (event.url == null) {
			removeProgressDialog();
		} else {
			if (mContentAdapter == null)
				return;
			HashMap<String, ContentItem> guidMap = mContentAdapter
					.getmGuidContentItemMap();
			if (guidMap != null && guidMap.containsKey(event.guid)) {

				ContentItem item = guidMap.get(event.guid);
				item.setFilePath(event.url);
				removeProgressDialog();
				launchFile(event.url, item.getUri(),item.getType(),item,
					item.isPackage());
			}
		}

	}

	/**
	 * A null video id only dismisses the link dialog. Otherwise the id is passed to launchFile as
	 * the path, and it is not stored on the item.
	 */
	public void onEvent(VdoStreamEvent event) {

		if (event.vdoId == null) {
			removeProgressDialog();
		} else {
			if (mContentAdapter == null)
				return;
			HashMap<String, ContentItem> guidMap = mContentAdapter
					.getmGuidContentItemMap();
			if (guidMap != null && guidMap.containsKey(event.guid)) {

				ContentItem item = guidMap.get(event.guid);
				removeProgressDialog();
				launchFile(event.vdoId,
						item.getUri(), item.getType(), item, item.isPackage());
			}
		}

	}


    private void updateBookProgressForBook(int progressMessage){
		
	}

	private void updateProgressForTargetIds(String targetGuid,
			int progressMessage)
    {
	}



	/**
	 * EventBus delivers onEvent on the posting thread, so every UI change is posted with
	 * runOnUiThread. The first block runs for every event: one for the book itself goes to the
	 * book progress, and others go to the recycler adapter. The status handling below runs only
	 * for events of this book.
	 */
	public void onEvent(AssetDownloadEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(altelinBook.getBookId().equalsIgnoreCase(event.targetId))
                {
                    updateBookDownloadProgress(event.progress);
                }
                else if(contentsRecyclerAdapter != null)
                {
                    contentsRecyclerAdapter.postUpdate(event);
                }
            }
        });
        try {
            if (altelinBook.getBookId().equalsIgnoreCase(event.bookId)) {
                if (event.status.equals(AssetDownloadEvent.Status.DOWNLOAD_INITIATED)) {
                    // Runs on the posting thread, before the UI work is queued.
                    mContentAdapter.setDownloadQueue();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (event.guid != null && mContentAdapter != null) {
                                ContentItem item = mContentAdapter.getmGuidContentItemMap().get(event.guid);
                                if (item != null) {
                                    // One build words the toast differently and points to the
                                    // phone's notifications.
                                    if (Constants.BUILD_NAME == BuildName.ORIENT_BLACK_SWAN) {
                                        makeToast("Download started " + item.getName() + ". Please check notifications on your phone for status");
                                    } else {
                                        makeToast("Download initiated for " + item.getName());
                                    }
                                    contentsRecyclerAdapter.updateStatus(item);
                                }
                            }
                            if (altelinBook.getBookId().equalsIgnoreCase(event.targetId)) {
                                updateBookProgressForBook(1);
                            } else {
                                updateProgressForTargetIds(event.targetId, 1);
                                if (contentsRecyclerAdapter != null) {
                                    Log.d("Main Activity", event.guid + " : " + event.targetId + " : " + String.valueOf(event.progress));
                                    contentsRecyclerAdapter.updateProgress(event.guid, event.progress, event.status.toString());
                                }
                            }
                        }
                    });
                } else if (event.status.equals(AssetDownloadEvent.Status.DOWNLOAD_PROGRESS)) {
                    // Progress is only logged here; rows are updated through postUpdate in the
                    // first block.
                    Log.d("Main Activity", event.guid + " : " + event.targetId + " : " + String.valueOf(event.progress));
                } else if (event.status.equals(AssetDownloadEvent.Status.DOWNLOAD_COMPLETED)) {
                    Log.d("Main Activity", event.guid + " : " + event.targetId + " : " + String.valueOf(event.progress));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (contentsRecyclerAdapter != null) {
                                contentsRecyclerAdapter.updateProgress(event.guid, event.progress, event.status.toString());
                            }
                        }
                    });
                } else if (event.status.equals(AssetDownloadEvent.Status.DOWNLOAD_FAILED)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            makeToast("Content Not Available");
                        }
                    });
                } else if (event.status.equals(AssetDownloadEvent.Status.NO_NETWORK)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            makeToast("Network not available");
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Any exception in the status handling is printed and swallowed, so one bad event
            // doesn't reach the bus.
            e.printStackTrace();
        }
    }

    /**
     * Reuses one dialog. Back cancels it but outside touches don't, and show() runs only when it
     * isn't already showing.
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
     * Entry point for list taps. Inaccessible items and items neither streamable nor downloaded
     * only show a toast. Otherwise the item becomes the application's current item and is launched
     * directly, or, when a link is needed first, a fetch is started whose result returns as a
     * WeblinkEvent or VdoStreamEvent that calls launchFile.
     */
    public synchronized void handleContentItemOnClick(ContentItem contentItem) {
        if (contentItem.isAccessible()) {
            if (contentItem.isStreamable() || contentItem.isDownloaded() ) {
                if (guidAwardMap.containsKey(contentItem.getGuid())) {
                    Toast.makeText(this, "Content is locked", Toast.LENGTH_SHORT)
                            .show();
                }

                // Guards against launching the same item twice in quick succession.
                if (!shouldLaunchAsset) {
                    return;
                }
                if (shouldLaunchAsset) {
                    shouldLaunchAsset = false;
                    // Re-enable launching after 5 seconds.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            shouldLaunchAsset = true;
                        }
                    }, 5000);

                    // For new content, is_new_content is written as false through the provider for
                    // this user, book and uri. Then each ancestor's count drops by one: a parent
                    // at 3 goes to 2, and a parent at 1 goes to 0 and loses its new flag.
                    if (contentItem.isNewContent()) {
                        ContentItem temp = contentItem;
                        ContentValues cV = getNewContentValues(temp);
                        int userId = DeviceUtils.getUserID(this,
                                "NEW_CONTENT");
                        getContentResolver().update(
                                ContentDynamicContentProvider.CONTENT_URI,
                                cV,
                                "user_id = ? and " + "book_id = ? and "
                                        + "uri =? ",
                                new String[]{"" + userId,
                                        temp.getBookId(),
                                        temp.getUri()});
                        while (temp.getParentNode() != null) {
                            if (temp.getParentNode().getNoOfNewContent() > 1) {
                                temp.getParentNode()
                                        .setNoOfNewContent(
                                                temp.getParentNode()
                                                        .getNoOfNewContent() - 1);
                            } else {
                                temp.getParentNode().setNoOfNewContent(0);
                                temp.getParentNode().setNewContent(false);
                            }
                            temp = temp.getParentNode();
                        }
                    }
                }
                ((IgnitorApplication) getApplication()).currentContextItem = contentItem;
                // A streamable item with a stored path, for example one filled in by an earlier
                // WeblinkEvent, launches at once. Without one it needs network to request a link.
                if (contentItem.isStreamable()) {
                    if (contentItem.getFilePath() != null && !contentItem.getFilePath().isEmpty()) {

                        launchFile(
                                contentItem.getFilePath(),
                                contentItem.getUri(), contentItem.getType(), contentItem,
                                contentItem.isPackage());
                    } else {
                        if (!NetworkUtils.hasNetworkConectivity(this)) {
                            showDialog("Unable to connect internet. Please check your network connection");
                            return;
                        }
                        showProgressDailog("Generating download link");
                        AssetManager.getInstance().fetchDownloadUrl(
                                new AssetManager.AssetInfo(contentItem.getTargetId(),
                                contentItem.getBookId(), contentItem
                                .getUri(), contentItem.getGuid(), true));

                    }
                } else {
                    // A weblink whose path is non-null but empty also needs a fetched link. Every
                    // other item launches from its stored file path.
                    if (contentItem.getClassType() == ContentConstant.ContentTypes.WEBLINK
                            && contentItem.getFilePath() != null && contentItem
                            .getFilePath().isEmpty()) {
                        if (!NetworkUtils.hasNetworkConectivity(this)) {
                            showDialog("Unable to connect internet. Please check your network connection");
                            return;
                        }
                        showProgressDailog("Generating download link");
                        AssetManager.getInstance().fetchDownloadUrl(
                                new AssetManager.AssetInfo(contentItem.getTargetId(),
                                contentItem.getBookId(), contentItem
                                .getUri(), contentItem.getGuid(), true));

                    } else {
                        launchFile(contentItem.getFilePath(),
                                contentItem.getUri(), contentItem.getType(), contentItem,
                                contentItem.isPackage());
                    }
                }
            } else {
                Toast.makeText(this, "Content not downloaded", Toast.LENGTH_SHORT)
                        .show();
            }}else {
                Toast.makeText(this,
                        "Content not accessible",
                        Toast.LENGTH_SHORT).show();
            }
	}

    /**
     * The first matching branch wins, so order matters. For example, an item of ELP type whose
     * path ends in ".pdf" goes to the ELP branch, not the PDF reader. Each branch tests the item's
     * file type or the path's extension.
     */
    public void launchFile(String path, String contentUri, String classType, ContentItem item, boolean isPackage)
    {

        resetAudioPlayer();
        Intent intent = null;
        boolean isThirdParty = false;
        // Third-party items go to their launcher and headers launch nothing. Both return before
        // any player is chosen.
        if (classType.equalsIgnoreCase("thirdparty")) {
            ThirdPartyContentLauncher.launch(this, item.getExtras());
            return;
        } else if (item.getType().equalsIgnoreCase("header")) {
            return;
        }

        if (!item.isStreamable() && !item.getType().equalsIgnoreCase("weblink"))
        {

            // For downloaded, non-weblink items the path is rebuilt as parent path plus file path.
            // The catalog records the package flag and parent path, which later launches read,
            // e.g. through getContentPath.
            path = item.getParentPath()
                    + item.getFilePath();
            AltelinCatalog.getinstance().setPackage(
                    isPackage);
            AltelinCatalog.getinstance().setContentItemPath(item.getParentPath());
        }
        // VDO_ID is the item's file path, or the passed path when that is empty, such as the id
        // that arrives with a VdoStreamEvent.
        if (item.getFileType() != null && item.getFileType().equals(FileType.VIDEO_CIPHER)){
            intent = new Intent(this,
                    VideoCipherActivity.class);

            intent.putExtra(
                    "VDO_ID",
                    item.getFilePath());
            if (item.getFilePath() == null
                    || item.getFilePath().isEmpty()) {
                intent.putExtra(
                        "VDO_ID",
                        path);
            }
            intent.putExtra("guid", item.getGuid());
            intent.putExtra("CONTENT_URI", item.getUri());
            intent.putExtra("BOOK_ID", item.getBookId());
        } else if (item.getFileType().equals(
                FileType.ELP)
                || path.endsWith(".elp")
                || item.getClassType()
                .equals(ContentConstant.ContentTypes.LIVE_PAGE)) {
            intent = new Intent(this,
                    AltelinSWFPlayerActivity.class);

            intent.putExtra("IS_ALTELIN",
                    true);
            intent.putExtra(
                    "CONTENT_ID",
                    contentUri);
            intent.setData(Uri.parse(path));
            intent.putExtra(
                    "content_type",
                    classType);
        } else if (item.getFileType().equals(
                FileType.PDF)
                || path.endsWith(".pdf")) {
            intent = new Intent(this,
                    SimplePdfReaderActivity.class);

            intent.putExtra("IS_ALTELIN",
                    true);
            intent.putExtra(
                    "CONTENT_ID",
                    contentUri);
            intent.setData(Uri.parse(path));
            intent.putExtra(
                    "content_type",
                    classType);

        } else if ((item.getFileType().equals(
                FileType.IGN)
                && !path.contains(".htm")) || path.endsWith(".ign")) {
            // When the video feature is off, a toast is shown and nothing launches.
            if (Features.isVideoEnabled()) {
                intent = new Intent(this,
                        VideoActivity.class);
                intent.setData(Uri.parse(path));
                intent.putExtra(
                        "LAUNCH_FILE_PATH",
                        path);
                intent.putExtra(
                        "CONTENT_ID",
                        contentUri);
                intent.putExtra(
                        "content_type",
                        classType);
            } else {
                Toast.makeText(this, R.string.feature_disabled,
                        Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (item.getFileType().equals(
                FileType.ECM)
                || path.endsWith(".ecm")) {
            intent = new Intent(this,
                    ConceptMap.class);
            intent.setData(Uri.parse(path));
            intent.putExtra(
                    "LAUNCH_FILE_PATH",
                    path);
            intent.putExtra(
                    "CONTENT_ID",
                    contentUri);
            intent.putExtra(
                    "content_type",
                    classType);
        } else if (item.getClassType().equals(
                ContentConstant.ContentTypes.WEBLINK)
                || path.contains("youtube.com")
                || path.contains(".html")
                || path.contains(".htm")
                || item.getFileType().equals(
                FileType.URL)) {
            intent = new Intent(this,
                    SafeBrowserActivity.class);
            intent.putExtra("IS_ALTELIN",
                    true);
            intent.putExtra(
                    "BOOK_FILE_PATH",
                    altelinBook.getBookFilePath());
            intent.putExtra(
                    "CONTENT_FILE_PATH",
                    AltelinCatalog.getinstance()
                            .getContentPath());
            // Started as a new task, unlike the other launches.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(
                    "BOOK_ID",
                    altelinBook.getBookId());
            intent.putExtra(
                    "CONTENT_ID",
                    contentUri);
            intent.putExtra(
                    "content_type",
                    classType);
            intent.setData(Uri.parse(path));
            intent.putExtra(
                    "user_id",
                    DeviceUtils
                            .getUserID(
                                    IgnitorApplication
                                            .getInstance(),
                                    getClass().getName()));
        } else if (item.getFileType().equals(
                FileType.MP3)
                || path.endsWith(".mp3")) {
            // mp3 plays inside this activity, so no intent is built and no usage broadcast is
            // sent.
            mAudioPlayer = new AudioPlayer(this, item, item.getName(),
                    path);
            mAudioPlayer.initialize();
            mAudioPlayer.start();
            return;
        } else if (item.getFileType().equals(
                FileType.MP4)
                || path.endsWith(".mp4")
                || path.endsWith(".flv")
                || path.endsWith(".wmv")
                || path.endsWith(".x-flv")
                || path.endsWith(".webm")
                || path.endsWith(".3gp")) {
            // Names a component by package and class. If it isn't installed, startActivity throws
            // and the catch below shows "No application available".
            intent = new Intent();
            intent.setComponent(new ComponentName(
                    "com.b2c.cengage",
                    "com.altelin.ignitor.media.MediaPlayer"));
            intent.setData(Uri.parse(path));
            intent.putExtra(
                    "LAUNCH_FILE_PATH",
                    path);
            intent.putExtra(
                    "CONTENT_ID",
                    contentUri);
            intent.putExtra(
                    "content_type",
                    classType);

        } else if (item.getFileType().equals(
                FileType.SWF)
                || path.endsWith(".swf")) {
            intent = new Intent();
            intent.setComponent(new ComponentName(
                    "com.altelin.common.app.swfplayer",
                    "com.altelin.common.app.swfplayer.AltelinSWFPlayerActivity"));
            intent.setData(Uri.parse(path));
            intent.putExtra(
                    "IS_PACKAGE",
                    item.isPackage());
            intent.putExtra(
                    "BOOK_FILE_PATH",
                    altelinBook.getBookFilePath());
            intent.putExtra(
                    "CONTENT_FILE_PATH",
                    AltelinCatalog.getinstance()
                            .getContentPath());
            intent.putExtra(
                    "LAUNCH_FILE_PATH",
                    path);
            intent.putExtra(
                    "CONTENT_ID",
                    contentUri);
            intent.putExtra(
                    "content_type",
                    classType);

            if (item.getFileType().equals(
                    FileType.SWF)
                    || path.endsWith(".swf")) {
                intent.putExtra(
                        "IS_FLASH",
                        true);
            } else {
                intent.putExtra(
                        "IS_FLASH",
                        false);
            }
        }
        else if(item.getFileType().equals(FileType.ETX)
                || path.endsWith(".etx")){
            // ETX items of class type assessment-quiz open QuizActivity. Every other ETX item
            // opens the assessment activity.
            if(classType.equalsIgnoreCase("assessment-quiz")) {
                intent = new Intent(this,QuizActivity.class);
                intent.putExtra(
                        "LOGICAL_PATH",
                        item.getUri());
                intent.putExtra(
                        "PHYSICAL_PATH",
                        path);
                intent.putExtra(
                        "DISPLAY_NAME",
                        item.getName());
                intent.putExtra(
                        "CONTENT_TYPE",
                        item.getType());
                intent.putExtra(
                        "BOOK_FILE_PATH",
                        altelinBook.getBookFilePath());
                intent.putExtra(
                        "BOOK_ID",
                        item.getBookId());
                intent.putExtra("GUID",
                        item.getGuid());
                intent.putExtra(
                        "IS_PACKAGE",
                        item.isPackage());
                intent.putExtra(
                        "TARGET_ID",
                        item.getTargetId());
                intent.putExtra(
                        "SRC",
                        item.getFilePath());
            }
            else
            {
                intent = new Intent(this,AssessmentApplicationActivity.class);
                intent.putExtra(
                        "CONTENT_ID",
                        contentUri);
                intent.putExtra("BOOK_ID", AltelinCatalog
                        .getinstance().getCurrentBook().getBookId());
                intent.putExtra("from_toc",
                        true);
                intent.putExtra("HAS_PASSWORD",
                        false);
                intent.putExtra(
                        "content_type",
                        classType);
                // FIRST_ATTEMPT is sent only for attempted tests. Review mode together with an
                // attempt also asks for explanations and passes the attempt time.
                if(item.isTestAttempted())
                {
                    intent.putExtra("FIRST_ATTEMPT", false);
                }
                if(isReviewMode() && item.isTestAttempted())
                {
                    intent.putExtra("LAUNCH_EXPLANATIONS", true);
                    intent.putExtra("LAST_MODIFIED", item.getTestAttemptedTime());
                }
                intent.setData(Uri.parse(path));
            }
        }

        // A null intent means no branch matched. The third-party, header, mp3 and disabled-video
        // cases returned earlier.
        if (intent != null) {
            // The usage broadcast carries the content uri and path. FLAG_INCLUDE_STOPPED_PACKAGES
            // lets receivers in stopped apps get it.
            final Intent notifyIntent = new Intent();
            notifyIntent.putExtra("LAUNCH_FILE_URI", contentUri);
            notifyIntent.putExtra("LAUNCH_FILE_NAME", path);
            notifyIntent
                    .setAction("com.b2c.cengage.com.altelin.intent.action.USAGE_TRACKER");
            notifyIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

            // The password dialog appears only when the item has a non-empty password and its guid
            // isn't yet unlocked. The dialog carries the intent, the broadcast and the item so its
            // submit handler can finish the launch.
            if (item.getContentPassword() != null && !item.getContentPassword().isEmpty() && !ContentUnlocker.isContentUnlocked(getApplicationContext(), item.getGuid())) {
                final PasswordDialog loginDialog = new PasswordDialog(this);
                loginDialog.show();
                loginDialog.setCancelable(false);
                loginDialog.header.setText("Please enter password to continue");
                loginDialog.login.setText("Submit");
                loginDialog.passwordInput.setHint("xxxxxxxxxxxxxxx");
                loginDialog.passwordCheck = item.getContentPassword();
                loginDialog.intent = intent;
                loginDialog.broadcastIntent = notifyIntent;
                loginDialog.item = item;
                loginDialog.login.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String password = loginDialog.passwordInput.getText().toString();
                        final Animation shake = AnimationUtils.loadAnimation(ContentsDisplayActivity.this, R.anim.shake);
                        // Blank or whitespace-only input shows an error and shakes the field.
                        if (password.trim().equals("")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loginDialog.passwordInput.requestFocus();
                                    loginDialog.passwordInput.setAnimation(shake);
                                    loginDialog.passwordInput.setError("Please enter password!", null);
                                }
                            });
                        } else if (loginDialog.passwordCheck.equals(password)) {
                            try {
                                sendBroadcast(loginDialog.broadcastIntent);
                                if(loginDialog.item != null) {
                                    ((IgnitorApplication) getApplication()).currentContextItem = loginDialog.item;
                                }
                                try {
                                    startActivity(loginDialog.intent);
                                    // The guid is unlocked only after startActivity succeeds, so a
                                    // failed launch asks for the password again next time.
                                    ContentUnlocker.unlockContent(getApplicationContext(), item.getGuid());
                                    loginDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    makeToast("No application available");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loginDialog.passwordInput.requestFocus();
                                    loginDialog.passwordInput.setAnimation(shake);
                                    loginDialog.passwordInput.setError("Incorrect Password", null);
                                }
                            });
                        }

                    }
                });
                loginDialog.loginCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loginDialog.dismiss();
                    }
                });
            } else {
                sendBroadcast(notifyIntent);
                ((IgnitorApplication) getApplication()).currentContextItem = item;
                try {
                    // Set before starting the player, so onResume on return skips its reload.
                    cameOutFromPlayer = true;
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    makeToast("No application available");
                }
            }
        } else {
            if(!isThirdParty)
            makeToast("No resources available");
        }
    }
	

	/**
	 * Receives download progress posted through the application's bookDownloadProgress field while
	 * the activity is resumed. arg1 holds the progress and the data bundle holds the ids.
	 * Content-download messages are routed by their type string, and video-download messages
	 * always go to the target update.
	 */
	class AssetDownloadHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			try {
				String targetGuid = null;
				if (msg.what == IgnitorApplication.CONTENT_DOWNLOAD_CODE) {
					int progress = msg.arg1;
					String mBookId = msg.getData().getString("bookid", null);
					// Only messages for this book's id (case-insensitive) are handled. A missing
					// id is read as null and doesn't match.
					if (bookNode.getBookId().equalsIgnoreCase(mBookId)) {
						targetGuid = msg.getData().getString("target_guid",
								null);
						String type = msg.getData().getString("type", null);
						if (type != null && !type.isEmpty()) {
							if (type.equalsIgnoreCase("online_asset")) {
								updateProgressForTargetIds(targetGuid,progress);
							} else if (type.equalsIgnoreCase("package_asset")) {
								updateBookProgressForBook(progress);
							}
						}
					}
				} else if (msg.what == IgnitorApplication.VDO_DOWNLOAD_CODE) {
					int progress = msg.arg1;
					targetGuid = msg.getData().getString("target_guid", null);
					updateProgressForTargetIds(targetGuid,progress);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}



	/**
	 * Closes any playing audio and drops the reference, so only one player lives at a time.
	 */
	private void resetAudioPlayer() {
		if (mAudioPlayer != null) {
			mAudioPlayer.close();
			mAudioPlayer = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back with repeat count 0 goes to the audio player if one is set, otherwise finishes.
		// Repeats while back is held are consumed without action, and other keys go to the default
		// handling.
		boolean result = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			if (mAudioPlayer != null) {
				mAudioPlayer.onBackPressed();
				mAudioPlayer = null;
			} else {
				finish();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}



	/**
	 * Clears the item's new-content flag and copies only that flag.
	 */
	private ContentValues getNewContentValues(ContentItem contentItem) {
		contentItem.setNewContent(false);
		ContentValues bookDetailsRecord = new ContentValues();
		bookDetailsRecord.put("is_new_content", contentItem.isNewContent());
		return bookDetailsRecord;
	}


    /**
     * Shows the message as a long toast.
     */
    private void showDialog(String message) {
        makeToast(message);

    }



}

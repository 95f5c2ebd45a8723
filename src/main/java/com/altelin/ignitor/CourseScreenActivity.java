package com.altelin.ignitor;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.providers.BookDetailsContentProvider;
import com.altelin.android.content.providers.ContentDynamicContentProvider;
import com.altelin.android.lib.pojos.ContentLogicalEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.FileUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.android.ui.CourseScreenTabChangeListener;
import com.altelin.ignitor.application.ContentItem;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitor.application.Preferences;
import com.altelin.ignitor.fragments.ContentFragment;
import com.altelin.ignitor.fragments.HomeWorkFragment;
import com.altelin.ignitor.fragments.VideoFragment;
import com.altelin.ignitor.fragments.assessment.AssessmentParentFragment;
import com.altelin.ignitor.fragments.assessment.MockTestFragment;
import com.altelin.inbox.InboxManager;
import com.altelin.inbox.activities.InboxActivity;
import com.altelin.lib.AltelinSecureFragmentActivity;
import com.altelin.ignitor.views.TextView;
import com.altelin.ui.navigation.NavigationDrawer;
import com.viewpagerindicator.TabPageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class CourseScreenActivity extends AltelinSecureFragmentActivity implements AssessmentParentFragment.NotifyInitializationOver{

	public final  static String		KEY_SELECTED_BOOK_ID = "KEY_SELECTED_BOOK_ID";
	public final  static String		KEY_CONTENT_CATEGORY = "KEY_CONTENT_CATEGORY";

	private ArrayList<String>		bookList;
	private Button					syncButton;
	private String					courseName;
	private TextView				textView;
	private RelativeLayout			actionBarLayout;
	private ArrayList<String>		contentCategories;
	private AltelinCatalog			ec;
	private HashMap<String, String>	bookUpdateinfo;
	private BroadcastReceiver		mReceiver;
	private Animation				rotate_sync_button;
	private String					contentURI					= null;
	private String					contentNAME					= null;
	private HashMap<String, String>	bookLocationMap;
	private int						tabsCount					= 2;
	private NavigationDrawer		navigationDrawerHandler;
	private ContentFragment			tempContentFragment			= null;

	private AssessmentParentFragment tempAssessmentFragment		= null;
	private InboxManager			inboxManager;
    private AlertDialog show;

	private Fragment				storeFragment;

	private boolean					isAllBooksInitialized		= false;

	private String					DRMMessage;

	private ProgressDialog			mProgDialog;

	private FragmentPagerAdapter	adapter						= null;

	private boolean					mIsSingleCourse;

	private int						totalNumberOfValidBooks		= 0;
	private int						noOfMockTests				= 0;
	private ArrayList<ContentItem>	practiceTestList			= new ArrayList<ContentItem>();
	private ArrayList<ContentItem>	instituteTestList			= new ArrayList<ContentItem>();

	private boolean					isNoOfMockTestChanged		= false;
	private boolean                 doubleBackToExitPressedOnce = false;

	List<Fragment>					fragmentList				= new ArrayList<Fragment>();

	private ViewPager				pager						= null;
	int currentTab=0;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		if(savedInstanceState!=null && savedInstanceState.containsKey("tab"))
		{
			currentTab = savedInstanceState.getInt("tab");
		}
		if (Constants.DEBUG) {
		}
		setContentView(R.layout.activity_course_contents);
		ec = AltelinCatalog.getinstance();
		mIsSingleCourse = getSharedPreferences("LOGIN_PREFS", Context.MODE_PRIVATE).getBoolean("IS_SINGLE_COURSE", false);
		// Without a current course there is nothing to show, so the activity closes and none of
		// the setup below runs.
		if (ec.getCurrentCourse() == null) {
			finish();
		} else {
			bookList = ec.getCurrentCourse().getBookList();
			courseName = ec.getCurrentCourse().getCourseName();
			bookLocationMap = ec.getCurrentCourse().getBookLocationMap();
			bookUpdateinfo = ec.getCurrentCourse().getBookUpdateInfoMap();
			mProgDialog = new ProgressDialog(this);
			totalNumberOfValidBooks = ec.getTotalEnabledBooks();
			inboxManager = new InboxManager(this);
			SharedPreferences firstPrefs = getSharedPreferences("UNREAD_MESSAGES", Context.MODE_PRIVATE);
	        SharedPreferences.Editor firstPrefEditor = firstPrefs.edit();
	        // Assessment messages are counted separately. The general count is content plus
	        // notification plus report messages.
	        firstPrefEditor.putInt("UNREAD_ASSESSMENT_MESSAGES_COUNT", inboxManager.getUnreadMessageCount(InboxActivity.MessageType.ASSESSMENT));
	      
	        int unReadMsgsTotal = inboxManager.getUnreadMessageCount(InboxActivity.MessageType.CONTENT) + inboxManager.getUnreadMessageCount(InboxActivity.MessageType.NOTIFICATION) + inboxManager.getUnreadMessageCount(InboxActivity.MessageType.REPORTS);
	        
	        firstPrefEditor.putInt("UNREAD_MESSAGES_COUNT", unReadMsgsTotal);
	        firstPrefEditor.commit();
			initSideDrawer();
			drawActionBar();
			handleContent();
			syncBooks();
		}
	}

	private void syncBooks() {
		if (Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
			Intent intent = new Intent("com.b2c.cengage.com.altelin.sync.books");
			// FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach receivers in apps that are in
			// the stopped state.
			intent.setFlags(Intent.FLAG_RECEIVER_FOREGROUND | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			sendBroadcast(intent);
		}
	}

	@Override
	public void onBackPressed() {
		// A second back press within 5000 ms of the first closes the activity. After that the
		// first press is forgotten.
		if (doubleBackToExitPressedOnce) {
			finish();
		} else {
			doubleBackToExitPressedOnce = true;
			Toast.makeText(this, "Please click back again to exit", Toast.LENGTH_SHORT).show();
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					doubleBackToExitPressedOnce=false;
				}
			}, 5000);
		}
	}
	@Override
	public void showMockData() {
		// The flag is cleared before forwarding, so the fragment receives each change of mock data
		// only once.
		if (isNoOfMockTestChanged) {
			isNoOfMockTestChanged = false;
			tempAssessmentFragment.showMockData();
		}	
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The page is saved under "tab", which onCreate reads back into currentTab.
		if(pager!=null)
			outState.putInt("tab", pager.getCurrentItem());
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// This compares the enabled-book count with the count taken in onCreate, so the notice
		// keeps showing on every resume until the activity is recreated.
		if(totalNumberOfValidBooks != ec.getTotalEnabledBooks()){
			Toast.makeText(getApplicationContext(), "You have a book update. Please go to course screen to get access", Toast.LENGTH_LONG).show();
		}
		handleBroadcast();
		if(actionBarLayout != null){
			Log.d("Message","Setting msg count");
			super.setUnreadMessagesCount(actionBarLayout);
		}
		// If another course became current while paused, the catalog is reloaded for it. Otherwise
		// the existing data is only refreshed.
		if (courseName != null && !courseName.equals(ec.getCurrentCourse().getCourseName())) {
			init();
		} else {
			refreshData();
		}
	}

	public void checkForAnyNewBooksOrTests() {
		for (AltelinBook eb : ec.getCourse(courseName).getBooks()) {
			eb = checkBookHasNewContent(eb);
			checkForAssessments(this, eb);
		}
		if (tempContentFragment != null && tempContentFragment.getGridViewCustomeAdapter() != null) {
			tempContentFragment.getGridViewCustomeAdapter().notifyDataSetChanged();
		}
		try {
			if (tempAssessmentFragment != null) {
				if (tempAssessmentFragment.getGridViewCustomeAdapter() != null)
					tempAssessmentFragment.reload();
			} else {
				// A tab is only added here when no assessment fragment exists yet. The fragment
				// list is rebuilt from contentCategories, and the indicator is told afterwards so
				// its titles match the pager.
				HashMap<Integer, AltelinBook> bookMapByIndex = AltelinCatalog.getinstance().getCurrentCourse().getBooksWithAssesments();
				if ((bookMapByIndex.size() > 0
						|| instituteTestList.size() > 0
						|| practiceTestList.size() > 0)
						&& contentCategories != null) {
					contentCategories.add(AssessmentParentFragment.CONTENT_CATEGORY);
					tabsCount++;
					((IgnitorCourcesAdapter) adapter).setFragmentList();
					adapter.notifyDataSetChanged();
				}
			}
			TabPageIndicator tabPageIndicator = (TabPageIndicator) findViewById(R.id.indicator);
			tabPageIndicator.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// handleBroadcast registers a new receiver on every resume. The pair must stay matched, or
		// the receiver leaks or unregistering throws.
		unregisterReceiver(mReceiver);
	}

	/**
	 * Takes the name of the current course and reloads its book catalog.
	 */
	private void init() {
		courseName =  ec.getCurrentCourse().getCourseName();
		handleContent();
	}

	private void handleContent() {
		Constants.getPowerChipLocation();
		new LoadBookCatalog().execute();
	}

	@SuppressLint("NewApi")
	private void drawActionBar() {
		ActionBar actionBar = getActionBar();
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			actionBar.setCustomView(R.layout.course_activity_action_bar_layout);
		} else {
			actionBar.setCustomView(R.layout.topic_browser_action_bar_layout);
		}
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(Color.parseColor("#00a9e0"));
		actionBar.setBackgroundDrawable(drawable);
		actionBarLayout = (RelativeLayout) findViewById(R.id.actionBarBaground);
		// View.setBackground exists only from API 16, so older devices use the deprecated setter.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			actionBarLayout.setBackground(drawable);
		} else {
			actionBarLayout.setBackgroundDrawable(drawable);
		}
		textView = (TextView) findViewById(R.id.actionBarTitle);
		textView.setText(courseName);
		if (Constants.BUILD_NAME == BuildName.CENGAGE) {
			textView.setSummerRegularFont(this);
			textView.setTextSize(20);
		} else {
			textView.setFont_Roboto_Regular(this);
		}
		Button button = (Button) findViewById(R.id.courses_btn);
		rotate_sync_button = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate_sync_button.setDuration(3000);
		// A repeat count of 1 plays the turn twice, about 6 seconds in total.
		rotate_sync_button.setRepeatCount(1);
		rotate_sync_button.setRepeatMode(Animation.RESTART);
		super.addInboxButton(actionBarLayout);
	}

	public void syncerFunction(View v) {
		Toast.makeText(getApplicationContext(), "Syncing!", Toast.LENGTH_SHORT).show();
		v.startAnimation(rotate_sync_button);
		((IgnitorApplication) getApplication()).sendSyncAllBroadcast();
	}

	public void courseButtonClickHandler() {
		SharedPreferences sharedPref = getSharedPreferences("LOGIN_PREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPref.edit();
		// The stored course is cleared and the last position set to -1 before the course list
		// opens, so that list does not reopen this course.
		edit.putString("CURRENT_COURSE", null);
		edit.commit();
		Preferences.getInstance(getBaseContext()).setLastSelectedCoursePosition(-1);
		launchCourseListActivity();
	}

	private void launchCourseListActivity() {
		try {
			Intent activityLauncher = new Intent(Intent.ACTION_MAIN);
			activityLauncher.putExtra("FIRST_LAUNCH", false);
			activityLauncher.setComponent(new ComponentName("com.b2c.cengage", "com.altelin.ignitor.CoursesScreenActivity"));
			startActivity(activityLauncher);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getData(Cursor cr,Boolean isStatic) {
		practiceTestList.clear();
		instituteTestList.clear();
		// Both lists are cleared first, so they only ever hold rows from this cursor. A column
		// counts as true when its text contains "true".
		if (cr != null && cr.moveToFirst()) {
			do {
				String keyUri = "/00000000-0000-0000-0000-000000000000" + cr.getString(cr.getColumnIndex("uri"));
				ContentItem tempItem = new ContentItem();
				tempItem.setFromStaticContentProvider(isStatic);
				tempItem.setName(cr.getString(cr.getColumnIndex("name")));
				tempItem.setUri(cr.getString(cr.getColumnIndex("uri")));
				tempItem.setDataUri(keyUri);
				tempItem.setType(cr.getString(cr.getColumnIndex("class")));
				tempItem.setContentPassword(cr.getString(cr.getColumnIndex("passwd")));
				tempItem.setBookId(cr.getString(cr.getColumnIndex("book_id")));
				tempItem.setContent(cr.getString(cr.getColumnIndex("is_content")).contains("true"));
				tempItem.setAssessment(cr.getString(cr.getColumnIndex("is_assessment")).contains("true"));
				tempItem.setHomeWork(cr.getString(cr.getColumnIndex("is_homework")).contains("true"));
				tempItem.setShowInLivePage(cr.getString(cr.getColumnIndex("show_in_live_page")).contains("true"));
				tempItem.setShowInToc(cr.getString(cr.getColumnIndex("show_in_toc")).contains("true"));
				// Rows from the static provider have no file path, parent path or new-content
				// flag.
				if(!isStatic){
					tempItem.setFilePath(cr.getString(cr.getColumnIndex("src")));
					tempItem.setParentPath(cr.getString(cr.getColumnIndex("parent_path")));
					tempItem.setNewContent(cr.getString(cr.getColumnIndex("is_new_content")).contains("true"));
				}
				// Only practice, subjective and institute tests are kept. Every other class is
				// read and then dropped.
				if (tempItem.getType().equalsIgnoreCase("assessment-practice-tests") || tempItem.getType().equalsIgnoreCase("assessment-subjective-test")) {
					practiceTestList.add(tempItem);
				} else if (tempItem.getType().equalsIgnoreCase("assessment-insti-tests")) {
					instituteTestList.add(tempItem);
				}
			} while (cr.moveToNext());
		}
		
		if (cr != null) {
			cr.close();
		}
	}

	private void checkForNewMockTests() {
		Cursor cr = getContentResolver().query(ContentDynamicContentProvider.CONTENT_URI, ContentDynamicContentProvider.projection, "book_id LIKE ?", new String[] { "00000000-0000-0000-0000-000000000000" }, null);
		// Only a growing row count counts as a change. When rows are removed, or the count stays
		// the same while rows differ, the lists and the mock flag are left as they are.
		if (noOfMockTests < cr.getCount()) {
			noOfMockTests = cr.getCount();
			getData(cr,false);
			if (tempAssessmentFragment != null)
				tempAssessmentFragment.setMockButton();
			setPracticeAndInstituteTest();
			isNoOfMockTestChanged = true;
		}
		// getData always closes the cursor it is given, so this close only runs when the count did
		// not grow and getData was skipped.
		if (cr != null && !cr.isClosed()) {
			cr.close();
		}
	}

	public boolean isSingleCoursePresent() {
		return mIsSingleCourse;
	}

	private void setPracticeAndInstituteTest() {
		if (tempAssessmentFragment != null) {
			tempAssessmentFragment.practiceTestList = practiceTestList;
			tempAssessmentFragment.instituteTestList = instituteTestList;
			tempAssessmentFragment.showMockData();
		}
	}

	private void handleBookCatalog() {
		if (bookList != null && bookLocationMap != null) {
			// k numbers the books from 0 in list order, and that number is their index in the
			// course's book map.
			for (int i = 0, k = 0; i < bookList.size(); i++) {
				String infoTimeStamp, updatedTimeStamp;
				String bookId = bookList.get(i);
				String bookLocation = bookLocationMap.get(bookId);
				AltelinBook eb;
				// Books without a bookpackage.json on disk are built from their id and the name in
				// the book details provider, and they are not checked for assessments.
				if (new File(bookLocation + "/bookpackage.json").exists()) {
					eb = new AltelinBook(this, bookLocation + "/bookpackage.json");
					infoTimeStamp = FileUtils.getFileData(bookLocation + "/updateinfo.txt");
					updatedTimeStamp = bookUpdateinfo.get(bookId);
					eb.setInfoTimeStamp(infoTimeStamp);
					eb.setInfoUpdatedTimeStamp(updatedTimeStamp);
					eb.setBookFilePath(bookLocation);
					checkForAssessments(this, eb);

				} else {
					eb = new AltelinBook(this, bookId, getBooKName(bookId));
				}
				eb = checkBookHasNewContent(eb);
				eb.setBookFilePath(bookLocation);
				ec.getCourse(courseName).addBooksInBookMap(k++, eb);
			}
			ec.setCurrentCourse(ec.getCourse(courseName));
			ec.setCurrentBook(null);
			isAllBooksInitialized = true;
		}
	}

	private AltelinBook checkBookHasNewContent(AltelinBook eb) {
		String TAG = "Course Screen Activity Check Content";
		Cursor cursor = null;
		try {
			// Only rows flagged as new content for this book are read. Every field of the book is
			// overwritten on each call, so a book with no such rows is reset to zero and false.
			cursor = getContentResolver().query(ContentDynamicContentProvider.CONTENT_URI, ContentDynamicContentProvider.projection, "is_new_content LIKE ? and book_id LIKE ?  ", new String[] { "true", eb.getBookId()}, null);
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				int totalNewContent = 0;
				int totalNewAssessments = 0;
				// A non-assessment row counts as new content. An assessment row counts as a new
				// assessment, and practice or subjective tests also count as new content. For
				// example, two content rows, one practice test and one institute test give 3 new
				// content and 2 new assessments.
				while (!cursor.isAfterLast()) {
					if (cursor.getString(cursor.getColumnIndex("is_assessment")).equalsIgnoreCase("true")) {
						eb.setHasNewAssessmentContent(true);
						totalNewAssessments++;
						if (cursor.getString(cursor.getColumnIndex("class")).equalsIgnoreCase("assessment-practice-tests") || cursor.getString(cursor.getColumnIndex("class")).equalsIgnoreCase("assessment-subjective-test")) {
							eb.setHasNewContent(true);
							totalNewContent++;
						}
					} else {
						eb.setHasNewContent(true);
						totalNewContent++;
					}
					cursor.moveToNext();
				}
				eb.setNoOfNewContent(totalNewContent);
				eb.setNoOfNewAssessmentContent(totalNewAssessments);
			} else {
				eb.setHasNewContent(false);
				eb.setNoOfNewContent(0);
				eb.setNoOfNewAssessmentContent(0);
				eb.setHasNewAssessmentContent(false);
			}
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return eb;
	}

	private String getBooKName(String bookId) {
		String TAG = "Course Screen Activity";
		String altelinID = DeviceUtils.getAltelinID(this, TAG);
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(BookDetailsContentProvider.CONTENT_URI, BookDetailsContentProvider.projection, "user_id LIKE ? and book_id LIKE ?", new String[] { altelinID, bookId }, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndex("name"));
			}
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	private void checkForAssessments(Context context, AltelinBook book) {
		String fileName = "ASSESSMENTS";
		String KEY_BOOK_ID = book.getBookId();
		SharedPreferences.Editor editor;
		SharedPreferences sharedPref = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// The result is cached per book id in the "ASSESSMENTS" preferences as "true" or "false".
		// Once a value is stored, the providers are not queried again for that book.
		String flag = sharedPref.getString(KEY_BOOK_ID, "");
		String bookLocation = bookLocationMap.get(book.getBookId());
		if (new File(bookLocation + "/bookpackage.json").exists()) {
			// This also changes the catalog's current book. handleBookCatalog sets it back to null
			// after the loop.
			ec.setCurrentBook(book);
			if (flag.equals("")) {
				// Not cached yet: look for assessments in both the logical and the dynamic content
				String allowedClassPractice = String.format("'%s','%s','%s'", "assessment-insti-tests", "assessment-practice-tests", "assessment-subjective-test");
				String selectionTest = " class in (" + allowedClassPractice + ") and lower(is_assessment)=? and book_id=? ";
				String[] selectionArgs = new String[] { "true", book.getBookId() };

				Cursor cr1 = null, cr2 = null;
				try {
					cr1 = context.getContentResolver().query(ContentLogicalEntry.CONTENT_URI, new String[] { "_id" }, selectionTest, selectionArgs, " _id ASC limit 1");
					cr2 = context.getContentResolver().query(ContentDynamicContentProvider.CONTENT_URI, new String[] { "_id" }, selectionTest, selectionArgs, " _id ASC limit 1");

					// One matching row in either the logical or the dynamic content is enough, so
					// each query is limited to its first row.
					if (cr1 != null && cr1.getCount() > 0 || cr2 != null && cr2.getCount() > 0) {
						editor = sharedPref.edit();
						editor.putString(KEY_BOOK_ID, "true");
						editor.commit();
					} else {
						editor = sharedPref.edit();
						editor.putString(KEY_BOOK_ID, "false");
						editor.commit();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cr1 != null) {
						cr1.close();
					}
					if (cr2 != null) {
						cr2.close();
					}

				}
			}
			book.setHasAssessments(Boolean.valueOf(sharedPref.getString(KEY_BOOK_ID, "")));
		}
	}

	private void drawLayout() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			textView.setText("\n" + courseName);
		} else {
			textView.setText(courseName);
		}
		// The order of these titles is the order of the tabs, because setFragmentList walks this
		// list.
		contentCategories = new ArrayList<String>();
		contentCategories.add("MY BOOKS");
		if (Constants.BUILD_NAME == BuildName.ACE_DLP) {
			contentCategories.add("My Videos");
		}
		boolean hasTests = false;
		try {
			HashMap<Integer, AltelinBook> bookMapIndexTemp = AltelinCatalog.getinstance().getCurrentCourse().getBooksWithAssesments();
			if (bookMapIndexTemp != null && bookMapIndexTemp.size() > 0) {
				hasTests = true;
			} else {
				hasTests = false;
			}
		} catch (Exception e1) {
		}
		try {
			SharedPreferences tempPrefs = getSharedPreferences("ASSESSMENTS", Context.MODE_PRIVATE);
			// Tests also count as present when the "ASSESSMENTS" preferences hold this key, even
			// if no book has assessments.
			if (!hasTests && !tempPrefs.contains("00000000-0000-0000-0000-000000000000")) {
				hasTests = false;
			} else {
				hasTests = true;
			}
		} catch (Exception e1) {
		}
		if (hasTests && Constants.BUILD_NAME == BuildName.ACE) {
			contentCategories.add("MY HOMEWORKS");
		}

		if (Constants.store.isActive() && Constants.BUILD_NAME != BuildName.CENGAGE && Constants.BUILD_NAME != BuildName.OXFORD_FAZAR) {
			contentCategories.add("MY STORE");
		}
		// tabsCount is reset to the real category count every time the layout is drawn.
		tabsCount = contentCategories.size();
		adapter = new IgnitorCourcesAdapter(getSupportFragmentManager());
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		findViewById(R.id.indicatorLayout).setBackgroundColor(Color.parseColor("#00a9e0"));
		findViewById(R.id.actionBarBaground).setBackgroundColor(Color.parseColor("#00a9e0"));
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		// currentTab comes from the "tab" value restored in onCreate, so the pager reopens on the
		// page it was last showing.
		indicator.setCurrentItem(currentTab);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// getItem returns the stored fragment instance, so the listener reaches the
				// fragment that is actually on screen.
				Fragment currentFragment = adapter.getItem(arg0);
				if (currentFragment instanceof CourseScreenTabChangeListener) {
					((CourseScreenTabChangeListener) currentFragment).onFragmentSelected();
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	private void initSideDrawer() {
		if (DeviceUtils.isTeacherLogin(this)) {
			navigationDrawerHandler = new NavigationDrawer(this, Constants.NAVIGATION_MENU_ITEMS_TEACHER);
		} else {
			navigationDrawerHandler = new NavigationDrawer(this, Constants.NAVIGATION_MENU_ITEMS);
		}
		navigationDrawerHandler.initialize(R.id.drawer_layout, R.id.left_drawer);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		return navigationDrawerHandler.mDrawerToggle.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The drawer handler may be missing if onCreate finished early, so a failure here is
		// caught.
		try{
		// Sync the toggle state after onRestoreInstanceState has occurred.
		navigationDrawerHandler.mDrawerToggle.syncState();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggles
		navigationDrawerHandler.mDrawerToggle.onConfigurationChanged(newConfig);
	}

	private void handleBroadcast() {
		final IntentFilter intentFilter = new IntentFilter("com.altelin.books.info.updated");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				refreshData();
			}
		};
		registerReceiver(mReceiver, intentFilter);
	}

	private class LoadBookCatalog extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				mProgDialog.setMessage("Loading books please wait..");
				mProgDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// This runs off the main thread, so handleBookCatalog must not touch views.
			handleBookCatalog();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			HashMap<Integer, AltelinBook> bookMapByIndex = ec.getCurrentCourse().getBookMapByIndex();
			if (bookMapByIndex != null && bookMapByIndex.size() > 0) {
				drawLayout();
				new ReadMockTestFromDB().execute();
			} else {
				Toast.makeText(CourseScreenActivity.this, "No books available", Toast.LENGTH_LONG).show();
			}
			// The dialog is only dismissed while the activity still exists, because the task can
			// finish after the activity has been destroyed.
			if (!isDestroyed()) {
				mProgDialog.dismiss();
			}
		}
	}

	private void refreshData() {
		// Nothing is refreshed until LoadBookCatalog has built every book. Broadcasts or resumes
		// that come earlier are ignored.
		if (isAllBooksInitialized) {
			if (courseName.equalsIgnoreCase("All Books")) {
				ec.refreshAllCourseData(this);
			} else {
				Cursor cursor = null;
				String altelinID = DeviceUtils.getAltelinID(this, "CourseScreenActivity");
				HashMap<String, String> bookUpdateMap = new HashMap<String, String>();
				try {
					// Rows arrive newest _id first, and only the first row per book_id is kept.
					// Each book therefore gets the updated_at of its highest _id row.
					cursor = getContentResolver().query(BookDetailsContentProvider.CONTENT_URI, BookDetailsContentProvider.projection, "user_id LIKE ? and book_status LIKE ?", new String[] { altelinID, "enabled" }, "_id DESC");
					if (cursor != null) {
						cursor.moveToFirst();
						while (!cursor.isAfterLast()) {
							String book_id = cursor.getString(cursor.getColumnIndex("book_id"));
							String updatedAt = cursor.getString(cursor.getColumnIndex("updated_at"));
							if (!bookUpdateMap.containsKey(book_id)) {
								bookUpdateMap.put(book_id, updatedAt);
							}
							cursor.moveToNext();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null)
						cursor.close();
				}
				ec.getCurrentCourse().setBookUpdateinfo(bookUpdateMap);
				ec.getCurrentCourse().buildAltelinCourse(ec.getCurrentCourse());
			}
			 // This order matters. The mock-test check fills the test lists and sets the change
			 // flag before the book check may add a tab and rebuild the fragment list.
			 checkForNewMockTests();
			 checkForAnyNewBooksOrTests();

			if (tempContentFragment != null) {
				tempContentFragment.refreshView();
			}
		}
	}

	class ReadMockTestFromDB extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... voids) {
			setChildsForPracticeTests();
			return null;
		}

		public void setChildsForPracticeTests() {
			practiceTestList.clear();
			instituteTestList.clear();
			String allowedAssessments = String.format("'%s','%s','%s','%s'", "assessment-practice-tests", "assessment-insti-tests", "assessment-mock", "assessment-subjective-test");
			String s = "uri LIKE ? and  or (class in (" + allowedAssessments + ") and lower(is_assessment)=?))";
			String[] ss = new String[] { "/%", "true" };
			// noOfMockTests is set from this query, so later checks only react when the count
			// grows past it.
			Cursor cr = getContentResolver().query(ContentDynamicContentProvider.CONTENT_URI, ContentDynamicContentProvider.projection, "book_id LIKE ?", new String[] { "00000000-0000-0000-0000-000000000000" }, null);
			noOfMockTests = cr.getCount();
			getData(cr,false);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			try {
				setPracticeAndInstituteTest();
			} catch (Exception ignored) {
			}
		}

	}

	class IgnitorCourcesAdapter extends FragmentPagerAdapter {

		List<Fragment>	fragmentList	= new ArrayList<Fragment>();

		public IgnitorCourcesAdapter(FragmentManager fm) {
			super(fm);
			setFragmentList();
		}

		/**
		 * This rebuilds the list in the order of contentCategories. The content and store
		 * fragments are created once and reused across rebuilds, so getItem keeps returning the
		 * same instances.
		 */
		public void setFragmentList() {
			fragmentList = new ArrayList<Fragment>();
			for (String title : contentCategories) {
				// Titles are compared ignoring case, so "MY BOOKS" from drawLayout matches here.
				if (title.equalsIgnoreCase("My Books")) {
					if (ec.getCurrentCourse().getBookMapByIndex() == null) {
						handleContent();
					}
						if (tempContentFragment == null)
							tempContentFragment = new ContentFragment();
						fragmentList.add(tempContentFragment);
				} else if (title.equalsIgnoreCase("My Videos")) {
					fragmentList.add(new VideoFragment());
				} else if (title.equalsIgnoreCase("My Tests")) {
						tempAssessmentFragment = new AssessmentParentFragment(CourseScreenActivity.this);
					if (isNoOfMockTestChanged) {
						tempAssessmentFragment.instituteTestList = instituteTestList;
						tempAssessmentFragment.practiceTestList = practiceTestList;
						}
					fragmentList.add(tempAssessmentFragment);
				} else if (title.equalsIgnoreCase("My Homeworks")) {
					if (Constants.BUILD_NAME == BuildName.ACE) {
					fragmentList.add(new HomeWorkFragment());
					} else {
						fragmentList.add(new MockTestFragment());
					}
				} else if(title.equalsIgnoreCase("My Store")){
					if(storeFragment==null)storeFragment= StoreFragment.createInstance(Constants.store.getBaseUrl(), false);
					fragmentList.add(storeFragment);
				}
			}
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles wrap around the category count. With tabsCount 3, position 4 gives title 1.
			return contentCategories.get(position % tabsCount);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}
	}
}

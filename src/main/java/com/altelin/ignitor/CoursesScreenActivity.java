/*
 * Lists the user's courses (book catalogs) and opens the course screen for the chosen one.
 * onCreate starts background services, shows the license screen when the per-user flag asks for
 * it, and starts a LoadCourses task. That task's background step fills the static catalogList from
 * the book-details content provider and from catalog JSON files on disk. Its post-execute step
 * either opens the "All Books" course directly or calls drawCourses to show the list or a welcome
 * panel. Only one load runs at a time, and a broadcast receiver registered between onResume and
 * onPause starts reloads.
 */
package com.altelin.ignitor;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.AltelinCourse;
import com.altelin.android.content.providers.BookDetailsContentProvider;
import com.altelin.android.datamanagers.RecommendationManager;
import com.altelin.android.downloadmanager.ExecutionService;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.android.lib.utils.Utils;
import com.altelin.android.videocipher.VdoDownloaderService;
import com.altelin.ignitor.adapters.CatalogListAdapter;
import com.altelin.ignitor.application.Preferences;
import com.altelin.lib.AltelinSecureActivity;
import com.altelin.ui.ListView;
import com.altelin.ignitor.views.TextView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnTouchListener so that the welcome-panel buttons change their transparency while
 * pressed, through onTouch.
 */
public class CoursesScreenActivity extends AltelinSecureActivity implements
		View.OnTouchListener {
	private Context mContext;
	private ListView catalogListView;
	/**
	 * Static, so it is shared by every instance. onPreExecute replaces it with a new list, the
	 * background step adds to it, and the click handlers and isSingleCourse read it on the UI
	 * thread.
	 */
	private static List<AltelinCourse> catalogList;
	/**
	 * This field is only reached through the getter and setter. Because it is static, the setter
	 * changes the value seen by every instance.
	 */
	private static ArrayList<AltelinCourse> courseListInfo;
	private AlertDialog show;
	private AltelinCatalog ec;
	private CatalogListAdapter catalogListViewAdapter;
	/**
	 * Index of the row whose selection button was last hidden. Its start value of 0 makes the
	 * click handlers always try the lookup on the first click.
	 */
	private int currentSelectedItemPosition = 0;
	private String TAG = "Courses";
	private String altelinId, powerChipLocation, dynamicBooksLocation;
	private HashMap<String, String> allBooksLocationMap;
	/**
	 * validBooks holds the ids of enabled books that have a URL or an existing local folder.
	 * bookUpdateinfo maps a book id to its updated_at value. setValidBooks fills both, and the
	 * course builders read them.
	 */
	private ArrayList<String> allBooksList, validBooks;
	private HashMap<String, String> bookUpdateinfo;
	/**
	 * mProgDialog covers each load. bookAssignDialog is shown after a QR scan succeeds, and is
	 * dismissed in onPostExecute once "All Books" has books, or in onDestroy.
	 */
	private ProgressDialog mProgDialog, bookAssignDialog;
	private Button qrScanner, visitStore;
	private LinearLayout qrLayout;
	private boolean doubleBackToExitPressedOnce = false;
	private BroadcastReceiver mReceiver;
	/**
	 * Written by updateAllBooksInfo on the worker thread and read by drawCourses on the UI thread
	 * after the task finishes.
	 */
	private boolean showWelcomePanel = false;
	private ImageView tempAssessmentInboxIcon = null;
	/**
	 * loadCoursesTask is non-null while a load is running. reloadCoursesPending records that
	 * another load was requested during that run.
	 */
	private LoadCourses loadCoursesTask;
	private boolean reloadCoursesPending = false;

	/**
	 * Runs one load at a time. While a task runs, a request only sets the pending flag, and
	 * onPostExecute starts one more load afterwards. For example, three broadcasts during one load
	 * lead to exactly one extra load, not three.
	 */
	private void loadCourses() {
		if (loadCoursesTask != null) {
			reloadCoursesPending = true;
			return;
		}
		loadCoursesTask = new LoadCourses();
		loadCoursesTask.execute();
	}

	public ArrayList<AltelinCourse> getCourseListInfo() {
		return courseListInfo;
	}

	public void setCourseListInfo(ArrayList<AltelinCourse> courseListInfo) {
		CoursesScreenActivity.courseListInfo = courseListInfo;
	}

	private void startVdoDownloadService() {
		Intent vdoDownloadService = new Intent(this,
				VdoDownloaderService.class);
		startService(vdoDownloadService);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Services start before any layout work, so they run even if the activity finishes right
		// after loading.
		startServices(); // start download, execution and video download services
		ec = AltelinCatalog.getinstance();
		mContext = this;
		// drawActionBar runs before setContentView because the views it looks up belong to the
		// custom action-bar layout it sets, not to the content layout.
		drawActionBar();
		powerChipLocation = Constants.getPowerChipLocation();
		dynamicBooksLocation = "/data/data/com.b2c.cengage/books/";
		altelinId = DeviceUtils.getAltelinID(this, TAG);
		mProgDialog = new ProgressDialog(this);
		mProgDialog.setCancelable(false);
		bookAssignDialog = new ProgressDialog(this);
		bookAssignDialog.setCancelable(false);
		setContentView(R.layout.activity_catalogs_screen);
		// The flag is cleared right after the license screen is started, so it appears once per
		// user id. Its result arrives in onActivityResult with request code 1.
		if (Preferences.getInstance(this).getUserAgreementDisplay(altelinId)) {
			showLicenseDialog();
			Preferences.getInstance(this).setUserAgreementDisplay(altelinId,
					false);
		}

		catalogListView = (ListView) findViewById(R.id.catalog_list);
		qrLayout = (LinearLayout) findViewById(R.id.qr_layout);

		// Called after the list view and QR layout are found, because onPostExecute may call
		// drawCourses, which uses both.
		loadCourses();
	}

	private void startServices() {
		startDownloadService();
		startExecutionService();
		startVdoDownloadService();
	}

	private void startExecutionService() {
		Intent serviceIntent = new Intent(this, ExecutionService.class);
		startService(serviceIntent);
	}

	private void showLicenseDialog() {
		Intent licenseIntent = new Intent(this, LicenseActivity.class);
		startActivityForResult(licenseIntent, 1);
	}

	private void startDownloadService() {
		Intent mrequestdownloadiIntent = new Intent();
		// Uses an implicit intent with a package and an action instead of a class, so the service
		// that is started is resolved from that package's manifest.
		mrequestdownloadiIntent.setPackage("com.b2c.cengage");
		mrequestdownloadiIntent
				.setAction("com.b2c.cengage.com.altelin.start.download.service");
		startService(mrequestdownloadiIntent);

	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the license screen. Accepting it clears the first-login flag and
		// reloads. Cancelling it sets the flag and closes this screen. Any other result code does
		// nothing.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				Preferences.getInstance(getBaseContext()).setFirstLoginAttempt(
						false);
				loadCourses();
				if (catalogListViewAdapter != null)
					catalogListViewAdapter.notifyDataSetChanged();
			}

			if (resultCode == RESULT_CANCELED) {
				Preferences.getInstance(getBaseContext()).setFirstLoginAttempt(
						true);
				finish();
			}
		}

		// Request code 11 is the QR scanner started from the welcome panel. The dialog stays up
		// until a later load finds books in "All Books" or the activity is destroyed.
		if (requestCode == 11 && resultCode == RESULT_OK) {
			bookAssignDialog
					.setMessage("Your book is being assigned. Please wait...");
			bookAssignDialog.show();
		}
	}

	private void drawActionBar() {
		ActionBar actionbar = getActionBar();
		actionbar.setCustomView(R.layout.topic_browser_action_bar_layout);
		actionbar.setDisplayShowTitleEnabled(false);
		actionbar.setDisplayShowCustomEnabled(true);
		actionbar.setDisplayShowHomeEnabled(false);
		// One drawable is applied to both the action bar and its custom layout. A stroke width of
		// 0 draws no border.
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setColor(Color.parseColor("#00a9e0"));
		gradientDrawable.setShape(GradientDrawable.RECTANGLE);
		gradientDrawable.setStroke(0, Color.parseColor("#003865"));
		actionbar.setBackgroundDrawable(gradientDrawable);
		RelativeLayout actionbarLayout = (RelativeLayout) findViewById(R.id.actionBarBaground);

		// setBackground exists only from API 16. Older devices use the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			actionbarLayout.setBackground(gradientDrawable);
		} else {
			actionbarLayout.setBackgroundDrawable(gradientDrawable);
		}
		TextView title = (TextView) findViewById(R.id.actionBarTitle);
		if (Constants.BUILD_NAME == BuildName.OXFORD_FAZAR) {
			title.setText("");
		} else {
			title.setText("My Courses");
		}
		title.setTextSize(20);
		title.setFont_Roboto_Regular(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		catalogListView.invalidate();
		// Registers a new receiver on every resume. It pairs with the unregister call in onPause,
		// which removes the instance registered last.
		handleBroadcast();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mReceiver);
	}

	/**
	 * The adapter is created the first time the list is non-empty, and later calls refill it. If
	 * the list is empty and no adapter exists yet, no adapter is bound.
	 */
	private void drawCourses() {
		if (catalogListViewAdapter == null && catalogList.size() > 0) {
			catalogListViewAdapter = new CatalogListAdapter(this,
					R.layout.catalog_row, R.id.course_name, catalogList);
			catalogListView.setAdapter(catalogListViewAdapter);
			catalogListViewAdapter
					.setOnItemClicked(new CatalogListAdapter.onItemClicked() {

						@Override
						public void onRowItemClicked(View v, int pos) {
							if (currentSelectedItemPosition == 0
									|| currentSelectedItemPosition != pos) {

								try {
									// getChildAt takes an index among the rows currently visible,
									// not a list position. Any failure, such as a missing child,
									// is swallowed, and the stored position changes only when the
									// lookup succeeds.
									ImageButton rl = (ImageButton) catalogListView
											.getChildAt(currentSelectedItemPosition)
											.findViewById(R.id.selected_button);
									rl.setVisibility(View.INVISIBLE);
									currentSelectedItemPosition = pos;

								} catch (Exception e) {
									e.fillInStackTrace();
								}

							}
							if (catalogList == null || catalogList.size() == 0)
								return;
							AltelinCourse bookCatalog = catalogList.get(pos);
							// Sets the chosen course on the shared catalog singleton and saves its
							// position. drawCourses later replays that position.
							ec.setCurrentCourse(bookCatalog);
							Preferences
									.getInstance(getBaseContext())
									.setLastSelectedCoursePosition(
											pos);

							bookCatalog.getBookList();
							// A course opens only when both its book count and its book list are
							// positive. Otherwise a toast is shown and the screen stays.
							if (bookCatalog.getBookCount() <= 0
									|| bookCatalog.getBooks() == null
									|| bookCatalog.getBooks().size() <= 0) {
								Toast.makeText(
										CoursesScreenActivity.this,
										R.string.books_unavailable_message,
										Toast.LENGTH_LONG).show();
								return;
							} else {
								// LOGIN_PREFS is written with a synchronous commit before the
								// course screen starts, so that screen can read IS_SINGLE_COURSE
								// and CURRENT_COURSE.
								SharedPreferences pref = getSharedPreferences(
										"LOGIN_PREFS", Context.MODE_PRIVATE);
								SharedPreferences.Editor edit = pref.edit();
								edit.putBoolean("IS_SINGLE_COURSE",
										isSingleCourse());
								edit.putString("CURRENT_COURSE",
										bookCatalog.getCourseName());
								edit.commit();
							}
							launchIntent();

							// Finishing after the launch removes this screen from the back stack.
							finish();

						}

					});

			// This listener handles the replayed click in drawCourses. Unlike the row callback, it
			// clamps out-of-range positions, checks getBookMapByIndex, and does not save the
			// position.
			catalogListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View v,
								int pos, long id) {
							if (currentSelectedItemPosition == 0
									|| currentSelectedItemPosition != pos) {

								try {
									catalogListView
											.getChildAt(currentSelectedItemPosition);
								} catch (Exception e) {
									e.fillInStackTrace();
								}
							}
							if (catalogList == null || catalogList.size() == 0)
								return;
							// A position past the end falls back to the first course. For example,
							// with 3 courses, position 5 becomes 0.
							if (catalogList.size() <= pos)
								pos = 0;
							AltelinCourse bookCatalog = catalogList.get(pos);
							ec.setCurrentCourse(bookCatalog);
							bookCatalog.getBookList();
							if (bookCatalog.getBookCount() <= 0
									|| bookCatalog.getBookMapByIndex() == null
									|| bookCatalog.getBookMapByIndex().size() <= 0) {
								Toast.makeText(
										CoursesScreenActivity.this,
										R.string.books_unavailable_message,
										Toast.LENGTH_LONG).show();
								return;
							} else {
								SharedPreferences pref = getSharedPreferences(
										"LOGIN_PREFS", Context.MODE_PRIVATE);
								SharedPreferences.Editor edit = pref.edit();
								edit.putBoolean("IS_SINGLE_COURSE",
										isSingleCourse());
								edit.putString("CURRENT_COURSE",
										bookCatalog.getCourseName());
								edit.commit();
							}
							launchIntent();

							finish();

						}
					});

		} else if (catalogList.size() > 0 && catalogListViewAdapter != null) {
			// Refills the existing adapter in place, so the list view keeps the same adapter and
			// listeners across loads.
			catalogListViewAdapter.clear();
			catalogListViewAdapter.addAll(catalogList);
			catalogListViewAdapter.notifyDataSetChanged();
		}
		final android.widget.TextView tv = (android.widget.TextView) CoursesScreenActivity.this
				.findViewById(R.id.redeem_screen_welcome_text);
		// showWelcomePanel is true when the last load resolved no book location, which shows the
		// welcome panel.
		if (showWelcomePanel) {
			qrScanner = (Button) findViewById(R.id.qr_scanner);
			visitStore = (Button) findViewById(R.id.visit_store);
		} else if (this.visitStore != null) {
			// Reached when an earlier draw showed the welcome panel (so visitStore was set) and
			// this load resolved books. It switches back to the list and clears visitStore so the
			// switch happens once. It then shows the assign dialog.
			catalogListView.setVisibility(View.VISIBLE);
			visitStore.setVisibility(View.GONE);
			if (qrLayout != null) {
				qrLayout.setVisibility(View.GONE);
			}
			this.visitStore = null;
			this.bookAssignDialog
					.setMessage("Your book is being assigned. Please wait...");
			this.bookAssignDialog.show();
		}
		if (showWelcomePanel) {
			qrLayout.setVisibility(View.VISIBLE);
			catalogListView.setVisibility(View.GONE);
			// The welcome text mentions the store only when the store is active.
			if (Constants.store.isActive()) {
				tv.setText("Welcome new user. To get access to your first book either redeem a license key or visit store to purchase a digital book. ");
			} else {
				tv.setText("Welcome new user. To get access to your first book please redeem a license key.");
			}
			tv.setVisibility(View.VISIBLE);
			qrScanner.setOnTouchListener(this);
			visitStore.setOnTouchListener(this);
			qrScanner.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(CoursesScreenActivity.this,
							QrScannerActivity.class);
					// Request code 11 links this scan to the assign-dialog branch in
					// onActivityResult.
					startActivityForResult(i, 11);
				}
			});
			visitStore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// One build opens the store's base URL in a browser. Every other build opens
					// the in-app store screen.
					if (Constants.BUILD_NAME == BuildName.OXFORD_FAZAR) {
						Uri webpage = Uri.parse(Constants.store.getBaseUrl());
						Intent browser = new Intent(Intent.ACTION_VIEW,
								webpage);
						startActivity(browser);
					} else {
						Intent go = new Intent(CoursesScreenActivity.this,
								StoreFragmentActivity.class);
						startActivity(go);
					}
				}
			});
		}
		// Replays the saved selection through the item click listener, which may open that course
		// and finish. The bound is inclusive, so a saved position equal to the count gets through
		// and is then clamped to 0. For example, with 2 rows and a saved position of 2, course 0
		// is clicked.
		if (Preferences
				.getInstance(getBaseContext()).getLastSelectedCoursePosition()
				!= -1
				&& Preferences
						.getInstance(getBaseContext()).getLastSelectedCoursePosition()
						<= catalogListView.getCount()) {
			catalogListView.performItemClick(null,
					Preferences.getInstance(getBaseContext()).getLastSelectedCoursePosition(),
					0);
		}
		// Hides the store button when the store is inactive, and for two build names regardless of
		// the store.
		if (!Constants.store.isActive()) {
			if (visitStore != null) {
				visitStore.setVisibility(View.GONE);
			}
		}
		if ((Constants.BUILD_NAME == BuildName.CENGAGE
				|| Constants.BUILD_NAME == BuildName.COURSE_PREP) && visitStore != null) {
			visitStore.setVisibility(View.GONE);
		}

	}

	/**
	 * Builds a comma-separated placeholder list for SQL arguments and throws when len is below 1.
	 * For example, len 3 gives "?,?,?", and the capacity 2*3-1 = 5 matches its length exactly.
	 */
	private String makePlaceholders(int len) {
		if (len < 1) {
			throw new RuntimeException("No placeholders");
		} else {
			StringBuilder sb = new StringBuilder(len * 2 - 1);
			sb.append("?");
			for (int i = 1; i < len; i++) {
				sb.append(",?");
			}
			return sb.toString();
		}
	}

	/**
	 * Returns true for zero or one entry. handleBookCatalogs always adds "All Books", so true
	 * means that entry is the only course.
	 */
	public boolean isSingleCourse() {
		if (catalogList.size() > 1) {
			return false;
		} else {
			return true;
		}
	}

	protected void launchIntent() {
		Intent introScreenIntent = new Intent(this, CourseScreenActivity.class);
		// CLEAR_TOP with NEW_TASK reuses an existing course screen in the task, clearing the
		// activities above it.
		introScreenIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(introScreenIntent);
	}

	@Override
	public void onBackPressed() {
		// A second back press within 5000 ms exits. The posted runnable resets the flag after that
		// window.
		if (doubleBackToExitPressedOnce) {
			finish();
		} else {

			this.doubleBackToExitPressedOnce = true;
			Toast.makeText(this, "Please click back again to exit",
					Toast.LENGTH_SHORT).show();

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					doubleBackToExitPressedOnce = false;
				}
			}, 5000);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Lets the view handle the event first and returns its result, so clicks still fire. The
		// 0.3 value is passed on for the transparency change.
		boolean defaultResult = v.onTouchEvent(event);
		Utils.makeButtonTransparent(v, event, 0.3);
		return defaultResult;
	}

	/**
	 * Runs on the worker thread. setValidBooks must come first because each course builder
	 * receives validBooks and bookUpdateinfo. Disk catalogs are skipped for one build, and "All
	 * Books" is added last.
	 */
	private void handleBookCatalogs() {
		catalogList.clear();
		setValidBooks();
		if (Constants.BUILD_NAME != BuildName.OXFORD_FAZAR) {
			addCourseBooks();
		}
		addAllBooks();
	}

	@Override
	protected void onDestroy() {
		// Dismisses the dialogs so that no dialog window outlives the activity.
		if (mProgDialog != null && mProgDialog.isShowing())
			mProgDialog.dismiss();
		if (bookAssignDialog != null && bookAssignDialog.isShowing())
			bookAssignDialog.dismiss();
		super.onDestroy();
	}

	private void addAllBooks() {
		AltelinCourse bookCatalog;
		// Refreshes allBooksList and allBooksLocationMap, which also decides showWelcomePanel,
		// before building the "All Books" course from them and registering it with the singleton.
		updateAllBooksInfo();
		bookCatalog = new AltelinCourse("All Books", allBooksList,
				allBooksLocationMap, validBooks, bookUpdateinfo);
		bookCatalog = bookCatalog.buildAltelinCourse(bookCatalog);
		catalogList.add(bookCatalog);
		ec.addCourse(bookCatalog);
		RecommendationManager.buildAsync();
	}

	private void addDynamicBooks() {
		AltelinCourse bookCatalog;
		// Builds the downloaded-books course only for open encrypted chips, from the lists that
		// updateDynamicBookInfo resets.
		if (Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
			updateDynamicBookInfo();
			bookCatalog = new AltelinCourse("All Downloaded Books",
					allBooksList, allBooksLocationMap, validBooks,
					bookUpdateinfo);
			bookCatalog = bookCatalog.buildAltelinCourse(bookCatalog);
			catalogList.add(bookCatalog);
			ec.addCourse(bookCatalog);

		}
	}

	private void addCourseBooks() {
		// Scans the chip location only when it is known, and always scans the app's books folder.
		if (powerChipLocation != null) {
			getBooks(new File(powerChipLocation));
		}
		getBooks(new File(dynamicBooksLocation));
	}

	private void getBooks(File powerChip) {
		AltelinCourse ebc;
		// Matches names ending in "_catalog.json" in any letter case. listFiles returns null when
		// the folder is missing or not a directory, and then no course is added.
		File[] catalogFileList = powerChip.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.toLowerCase().endsWith("_catalog.json");
			}
		});
		if (catalogFileList != null) {
			for (File catalogFile : catalogFileList) {

				// Each catalog file becomes its own course, built against the same validBooks and
				// bookUpdateinfo.
				ebc = new AltelinCourse(catalogFile.getAbsolutePath(),
						validBooks, bookUpdateinfo);
				ebc = ebc.buildAltelinCourse(ebc);
				catalogList.add(ebc);
				ec.addCourse(ebc);
			}

		}

	}

	private class LoadCourses extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// A new list is made on the UI thread before each run, so the worker always adds
				// into an empty list.
				catalogList = new ArrayList<AltelinCourse>();
				mProgDialog.setMessage("Loading book-catalogs please wait..");
				mProgDialog.show();

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected Void doInBackground(final Void... params) {
			// Read the book details from the SD card
			SideLoadHandler.readBookDetailsFromSDcard(CoursesScreenActivity.this);
			handleBookCatalogs();
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			super.onPostExecute(result);
			// Cleared first so that the loadCourses call below can start a new task.
			loadCoursesTask = null;
			// isDestroyed exists only from API 17, so older versions skip that check.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1
					|| !isDestroyed()) {
				// Returns before dismissing the progress dialog. The next run's onPreExecute shows
				// the same dialog again.
				if (reloadCoursesPending) {
					reloadCoursesPending = false;
					loadCourses();
					return;
				}
				if (mProgDialog.isShowing())
					mProgDialog.dismiss();
				AltelinCourse bookCatalog;
				try {
					SharedPreferences pref = getSharedPreferences("LOGIN_PREFS",
							Context.MODE_PRIVATE);
					String currentCourseFromSharedPref = pref.getString(
							"CURRENT_COURSE", null);
					// Matches the saved course name case-insensitively against the loaded courses.
					// It requires a known chip location.
					if (powerChipLocation != null
							&& currentCourseFromSharedPref != null) {
						for (int i = 0; i < catalogList.size(); i++) {
							if (catalogList
									.get(i)
									.getCourseName()
									.equalsIgnoreCase(
											currentCourseFromSharedPref)) {
								ec.setCurrentCourse(catalogList.get(i));
								String absolutePath = AltelinCatalog
										.getinstance().getCurrentCourse()
										.getCourseAbsoluteLocation();
								boolean fileExists;
								if (currentCourseFromSharedPref
										.equalsIgnoreCase("All Books")) {
									fileExists = true;
								} else {
									File file = new File(absolutePath);
									fileExists = file.exists();
								}
								if (AltelinCatalog.getinstance()
										.getCurrentCourse().getCourseName() != null
										&& AltelinCatalog.getinstance()
												.getCurrentCourse()
												.getBookCount() > 0
										&& fileExists) {

								}
							}
						}
					}
					// The current course is set to "All Books". If that course has books, the
					// screen saves the preferences, opens the course screen and finishes.
					// Otherwise drawCourses shows the list or the welcome panel.
					bookCatalog = ec.getCourse("All Books");
					ec.setCurrentCourse(bookCatalog);
					if (bookCatalog.getBookCount() <= 0
							|| bookCatalog.getBooks() == null
							|| bookCatalog.getBooks().size() <= 0) {

						drawCourses();
						return;
					}
					if (bookAssignDialog.isShowing()) {
						bookAssignDialog.dismiss();
					}

					SharedPreferences pref1 = getSharedPreferences(
							"LOGIN_PREFS", Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = pref1.edit();
					edit.putBoolean("IS_SINGLE_COURSE", isSingleCourse());
					edit.putString("CURRENT_COURSE", bookCatalog.getCourseName());
					edit.commit();
					launchIntent();
					finish();

				} catch (Exception e) {
					e.fillInStackTrace();
					// Any exception in the normal path falls back to the same "All Books"
					// decision.
					bookCatalog = ec.getCourse("All Books");
					ec.setCurrentCourse(bookCatalog);
					if (bookCatalog.getBookCount() <= 0
							|| bookCatalog.getBooks() == null
							|| bookCatalog.getBooks().size() <= 0) {
						drawCourses();
						return;
					}
					SharedPreferences pref1 = getSharedPreferences(
							"LOGIN_PREFS", Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = pref1.edit();
					edit.putBoolean("IS_SINGLE_COURSE", isSingleCourse());
					edit.putString("CURRENT_COURSE", bookCatalog.getCourseName());
					edit.commit();
					launchIntent();
					finish();
				}
			}
		}
	}

	private void handleBroadcast() {
		// Each call makes a new receiver. onPause must unregister it before the next resume
		// replaces mReceiver.
		final IntentFilter theFilter = new IntentFilter("com.altelin.books.info.updated");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				loadCourses();
			}
		};
		// Any "com.altelin.books.info.updated" broadcast received while resumed starts a full
		// reload.
		registerReceiver(mReceiver, theFilter);

	}

	/**
	 * Gets all the valid books information that is all enabled books present on the user
	 */
	private void setValidBooks() {
		// When the flag is off, validBooks and bookUpdateinfo keep their earlier values, which are
		// null on the first run.
		if (Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
			/*
			 * Add the dynamic books information.
			 */
			bookUpdateinfo = new HashMap<String, String>();
			validBooks = new ArrayList<String>();
			String altelinID = DeviceUtils.getAltelinID(this, TAG);
			Cursor cursor = null;
			try {
				cursor = getContentResolver().query(
						BookDetailsContentProvider.CONTENT_URI,
						BookDetailsContentProvider.projection,
						"user_id LIKE ? and book_status LIKE ?",
						new String[] {
								altelinID,
								"enabled" },
						null);

				if (cursor != null) {
					int totalCatalogs = cursor.getCount();
					// Stores the count of all enabled rows, including rows that the checks below
					// reject.
					AltelinCatalog.getinstance().setTotalEnabledBooks(
							totalCatalogs);
					// On an empty cursor, moveToFirst leaves isAfterLast true, so the loop does
					// not run.
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						String bookUrl = cursor
								.getString(cursor
										.getColumnIndex("url"));
						String bookPath = cursor
								.getString(cursor
										.getColumnIndex("book_path"));
						String book_id = cursor
								.getString(cursor
										.getColumnIndex("book_id"));
						String updatedAt = cursor
								.getString(cursor
										.getColumnIndex("updated_at"));
						// Only the first updated_at seen for each book id is kept.
						if (!bookUpdateinfo.containsKey(book_id))
							bookUpdateinfo.put(book_id, updatedAt);
						// A book is valid if it has a URL, or if the folder bookPath/book_id
						// exists. contains skips duplicate ids.
						if (bookUrl != null && !bookUrl.isEmpty()) {
							if (!validBooks.contains(book_id)) {
								validBooks.add(book_id);
							}
						} else if (bookPath != null && !bookPath.isEmpty()
								&& new File(bookPath + '/' + book_id).exists()) {
							if (!validBooks.contains(book_id)) {
								validBooks.add(book_id);
							}
						}
						cursor.moveToNext();
					}

				}
			} catch (SQLException e) {
				Log.e(TAG, e.getMessage());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

		}
	}

	/**
	 * Populates all the books installed on the device
	 */
	private void updateAllBooksInfo() {
		// Both collections are replaced on each call. The purchased_at DESC order puts the newest
		// purchase first in allBooksList.
		allBooksList = new ArrayList<String>();
		allBooksLocationMap = new HashMap<String, String>();
		String altelinID = DeviceUtils.getAltelinID(this, TAG);
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(
					BookDetailsContentProvider.CONTENT_URI,
					BookDetailsContentProvider.projection,
					"user_id LIKE ? and book_status LIKE ?",
					new String[] { altelinID,
							"enabled" },
					"purchased_at DESC");

			if (cursor != null) {
				int totalCatalogs = cursor.getCount();
				// Only a first guess. After the loop, the welcome panel is decided by the location
				// map.
				showWelcomePanel = totalCatalogs == 0;
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String book_id = cursor
							.getString(cursor
									.getColumnIndex("book_id"));
					String bookPath = cursor
							.getString(cursor
									.getColumnIndex("book_path"));
					String bookUrl = cursor
							.getString(cursor
									.getColumnIndex("url"));
					if (!allBooksList.contains(book_id))
						allBooksList.add(book_id);
					// Books with a URL get a path whether or not the folder exists. For example,
					// bookPath "/x" and id "b1" give "/x/b1". Books without a URL get a path only
					// if the folder exists.
					if (bookUrl != null && !bookUrl.isEmpty()) {
						if (!allBooksLocationMap.containsKey(book_id)) {
							String path = new File(bookPath + '/' + book_id)
									.getPath();
							allBooksLocationMap.put(book_id, path);
						}
					} else if (bookPath != null && !bookPath.isEmpty()
							&& new File(bookPath + '/' + book_id).exists()) {
						String path = new File(bookPath + '/' + book_id)
								.getPath();
						allBooksLocationMap.put(book_id, path);
					}

					cursor.moveToNext();
				}
				// For example, 3 enabled rows with no URL and no existing folder leave the map
				// empty, so the welcome panel is shown.
				if(allBooksLocationMap.size() == 0 ){
					showWelcomePanel = true;
				}else {
					showWelcomePanel = false;
				}
			} else {
				// A null cursor also shows the welcome panel. On an SQLException, the flag keeps
				// the value it had before.
				showWelcomePanel = true;
			}
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	/**
	 * Queries the enabled books of the user which are present inside
	 * /data/data/com.b2c.cengage/books/
	 */
	private void updateDynamicBookInfo() {
		// Resets allBooksList and allBooksLocationMap, then queries enabled rows of this user
		// whose book_path matches the fixed books folder.
		allBooksList = new ArrayList<String>();
		allBooksLocationMap = new HashMap<String, String>();
		String altelinID = DeviceUtils.getAltelinID(this, TAG);
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(
					BookDetailsContentProvider.CONTENT_URI,
					BookDetailsContentProvider.projection,
					"user_id LIKE ? and book_status LIKE ? and book_path LIKE ?",
					new String[] {
							altelinID,
							"enabled",
							"/data/data/com.b2c.cengage/books/" }, null);

			if (cursor != null) {
				int totalCatalogs = cursor.getCount();
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String book_id = cursor
							.getString(cursor
									.getColumnIndex("book_id"));
					String bookPath = cursor
							.getString(cursor
									.getColumnIndex("book_path"));
					String actualCatalogPath = bookPath + book_id;

					cursor.moveToNext();
				}

			}
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}
}

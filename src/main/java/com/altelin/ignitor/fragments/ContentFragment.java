/*
 * Shows the current course's books in a grid and turns a tap on a book into either opening it in
 * TopicBrowserActivity or queuing its download. A tap goes through handleIntent. If the stored
 * file path exists, the book opens at once. If the path lies outside the app's books directory, a
 * BookDBUpdate task looks for the book there by id off the main thread, rewriting its database row
 * when found, then opens or downloads it. Otherwise handleDownload builds a DownloadEntry from the
 * book-details row, inserts or updates it in the download queue and starts the download service.
 * While the fragment is resumed, a BookDownloadHandler registered on the application object turns
 * progress messages into updates of the CircularProgressView tagged with each book id.
 */
package com.altelin.ignitor.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.AltelinCourse;
import com.altelin.android.content.providers.BookDetailsContentProvider;
import com.altelin.android.lib.pojos.DownloadEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.FileUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.android.lib.utils.Utils;
import com.altelin.android.ui.CourseScreenTabChangeListener;
import com.altelin.ignitor.CourseScreenActivity;
import com.altelin.ignitor.R;
import com.altelin.ignitor.TopicBrowserActivity;
import com.altelin.ignitor.adapters.CustomGridViewAdapter;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ui.CircularProgressView;
import com.altelin.ignitor.views.TextView;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ContentFragment extends Fragment implements AdapterView.OnItemClickListener,
		View.OnClickListener,CourseScreenTabChangeListener,CustomGridViewAdapter.onRowItemClicked{

	private LayoutInflater mInflater;
	/**
	 * Books keyed by grid position. handleIntent and BookDBUpdate read the book id from here with
	 * the same index they use for the catalog lookup, so this map must match the current course's
	 * map; refreshView reloads it from the catalog.
	 */
	HashMap<Integer, AltelinBook> bookMapByIndex;
	CustomGridViewAdapter gridViewCustomeAdapter;
	private View gridLayout;
	private GridView gridView;
	private Button mCourseButton;
	private ProgressBar pBar;
	private String courseName;
	private Context mContext;
	private String catalogName;
	private boolean shouldShowSubjects = false;

	/**
	 * Passed to the adapter and sent as the KEY_CONTENT_CATEGORY extra whenever a book is opened.
	 */
	public static final String CONTENT_CATEGORY = "MY BOOKS";
	/**
	 * Static, so it outlives fragment instances: onPause stores the first visible grid position
	 * here and refreshView restores it with setSelection.
	 */
	public static int INDEX = 0;
	public static int TOP = 0;

	/**
	 * Created fresh in each onResume and cleared in onPause; the same instance is also stored on
	 * IgnitorApplication so progress messages reach this fragment only while it is resumed.
	 */
	public Handler bookdownloadProgress;

	/**
	 * Reads the catalog singleton at construction. With no current course, bookMapByIndex stays
	 * null and drawLayout shows the content_status text instead of the grid.
	 */
	public ContentFragment() {	
		
		AltelinCourse currentCourse = AltelinCatalog.getinstance().getCurrentCourse();
		if(currentCourse !=null ){
			bookMapByIndex =currentCourse.getBookMapByIndex();
		}
		// With no current course, getCurrentCourse() returns null and the call throws; the
		// exception is caught, so courseName simply stays null.
		try {
			courseName = AltelinCatalog.getinstance().getCurrentCourse().getCourseName();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = getActivity();
		this.mInflater = inflater;
		// drawLayout finds every view through gridLayout, so the inflate must come before it.
		gridLayout = inflater.inflate(R.layout.subject_layout, null, false);
		drawLayout();		
		return gridLayout;

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}


	/**
	 * handles on click event actions
	 */
	@Override
	public void onClick(View v) {
		// Both buttons delegate to the host, which must be a CourseScreenActivity or the cast
		// throws ClassCastException.
		int ViewId = v.getId();
		if(ViewId == R.id.sync_button){
			((CourseScreenActivity) getActivity()).syncerFunction(v);
		}else if(ViewId == R.id.courses_btn){
			((CourseScreenActivity) getActivity()).courseButtonClickHandler();
		}
	}
	@Override
	public void onFragmentSelected() {
	}

	/**
	 * Adapter row callback; it follows the same path as a grid onItemClick.
	 */
	@Override
	public void onRowItemClicked(int pos) {
		handleIntent(pos);
	}


	/**
	 * The book object comes from the catalog's current course, while the id sent with the intent
	 * comes from bookMapByIndex. Both are looked up by the same position.
	 */
	private void handleIntent(int index) {
		AltelinBook bookFromBookMapByIndex = AltelinCatalog
				.getinstance().getCurrentCourse().getBookFromBookMapByIndex(index);	
		
		Boolean launchBook = false;
		// A book may launch when DeviceUtils accepts it for this device, or without that check at
		// all when Constants.CHIP_TYPE_OPEN_ENCRYPTED is false.
		if (DeviceUtils.isValidBook(mContext,bookFromBookMapByIndex.getBookId()) || !Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
			launchBook = true;
		}
		if (launchBook) {
			if (new File(bookFromBookMapByIndex.getBookFilePath()).exists()) {
				Intent intent = new Intent(mContext,TopicBrowserActivity.class);
				intent.putExtra("showCourses", shouldShowSubjects);
				intent.putExtra("selected_book_index", index);
				String bookId = bookMapByIndex.get(index).getBookId();
				intent.putExtra("KEY_SELECTED_BOOK_ID", bookId);
				intent.putExtra("KEY_CONTENT_CATEGORY", CONTENT_CATEGORY);
				startActivity(intent);
			} else {
				// A path already inside the books directory whose file is missing means the book
				// is not downloaded yet, so it goes straight to handleDownload.
				if(!bookFromBookMapByIndex.getBookFilePath().startsWith("/data/data/com.b2c.cengage/books/")){
					/*
					 * The stored path points elsewhere: check on a background thread whether the book
					 * exists in the app's books directory and correct its path in the database.
					 */
					BookUpdate tempUpdate = new BookUpdate();
					tempUpdate.status = false;
					tempUpdate.tempBook = bookFromBookMapByIndex;
					tempUpdate.index = index;
					new BookDBUpdate().execute(tempUpdate);
				}else{
					handleDownload(bookFromBookMapByIndex);
				}
			}
		}
	}

	/**
	 * This runs on the background thread of BookDBUpdate. When the book is found under the books
	 * directory by its id, only the database row is rewritten; this AltelinBook keeps its old path.
	 */
	private boolean doesBookExists(AltelinBook eb) {
		String bookFilePath = eb.getBookFilePath();
		boolean exists = false;
		if (new File(bookFilePath).exists()) {
			exists = true;
		} else {
			// Looks for an entry named by the book id in the books directory, the same place
			// handleDownload extracts to (less any extension of the id).
			if(new File("/data/data/com.b2c.cengage/books/"+eb.getBookId()).exists()){
				exists = true;
				
				updateBookDetails(eb);
			}
		}
		
		return exists;
	}
	/**
	 * Sets book_path to the books directory and is_new_book to "true" on every row matching this
	 * user and book. The ids are used as LIKE patterns. It is reached only through doesBookExists,
	 * on the BookDBUpdate background thread.
	 */
	private void updateBookDetails(AltelinBook book){
		
		ContentValues cV = new ContentValues();
		cV.put("book_path", "/data/data/com.b2c.cengage/books/");
		cV.put("is_new_book", "true");
		
		String altelinID = DeviceUtils.getAltelinID(mContext,"Content Fragment");
		mContext.getContentResolver().update(BookDetailsContentProvider.CONTENT_URI, cV,"user_id like ? and book_id like ? ", new String[]{altelinID,book.getBookId()});
	}
	
	
	private void drawLayout() {
		gridView = (GridView) gridLayout.findViewById(R.id.gridViewCustom);
		mCourseButton = (Button) gridLayout.findViewById(R.id.courses_btn);
		pBar = (ProgressBar) gridLayout.findViewById(R.id.cource_loader);
		pBar.setVisibility(View.GONE);

		// The host must be a CourseScreenActivity. The course switch button is hidden when only
		// one course exists.
		if (((CourseScreenActivity) this.getActivity())
				.isSingleCoursePresent()) {
			mCourseButton.setVisibility(View.GONE);
		} else {
			mCourseButton.setVisibility(View.VISIBLE);
		}

		mCourseButton.setOnClickListener(this);

		Button mSyncButton = (Button) gridLayout
				.findViewById(R.id.sync_button);

		// The default touch handling runs first so the click listener still fires; the button is
		// then made transparent by 0.4 as press feedback, and the default result is returned.
		mSyncButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean defaultResult = v.onTouchEvent(event);
				Utils.makeButtonTransparent(v,event,0.4);
				return defaultResult;
			}
		});

		mSyncButton.setVisibility(View.VISIBLE);
		mSyncButton.setOnClickListener(this);

		// A null or empty map leaves the grid without an adapter and shows the content_status text
		// instead.
		if (bookMapByIndex != null && bookMapByIndex.size() > 0) {
			gridView.setVisibility(View.VISIBLE);
			gridViewCustomeAdapter = new CustomGridViewAdapter(mContext,
					bookMapByIndex);
			gridViewCustomeAdapter.setOnItemClicked(this);
			getGridViewCustomeAdapter().setContentCategory(CONTENT_CATEGORY);
			// Density times 100, e.g. 1.0 gives 100 and 1.5 gives 150, so the first branch is
			// taken only below a density of 1.25.
			float scalefactor = getResources().getDisplayMetrics().density * 100;
			int number = getActivity().getWindowManager().getDefaultDisplay()
					.getWidth();
			
			if (scalefactor < 125) {
				for (int i = 3; i < 10; i++) {
					int x = number / i;
					if (225 <= x && x <= 275) {
						break;
					}
				}
			} else {

				for (int i = 3; i < 10; i++) {
					int x = number / i;
					if (275 <= x && x <= 330) {
						break;
					}
				}

			}
			gridView.setAdapter(gridViewCustomeAdapter);
			gridView.setOnItemClickListener(this);		
			
			// The ACE build uses a larger vertical spacing between grid rows
			if(Constants.BUILD_NAME == BuildName.ACE){
				gridView.setVerticalSpacing(100);
			}
		} else {

			((TextView) gridLayout.findViewById(R.id.content_status))
					.setVisibility(View.VISIBLE);
		}
	 
	}
	
	public CustomGridViewAdapter getGridViewCustomeAdapter(){
		return gridViewCustomeAdapter;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {	
		
		handleIntent(position);
		
	}

	/**
	 * Saves the scroll position and detaches the progress handler from the application, so
	 * download messages stop updating this grid.
	 */
	@Override
	public void onPause() {
		super.onPause();
		INDEX = gridView.getFirstVisiblePosition();
		bookdownloadProgress = null;
		try{
			((IgnitorApplication)mContext.getApplicationContext()).bookDownloadProgress = null;

		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * arg1 carries the progress percentage and the "bookid" data string names the book; the
	 * matching progress view is the one tagged with that id. A book download value strictly
	 * between 0 and 100, e.g. 45, marks the book as downloading and shows 45 on the ring. Any
	 * other value, such as 100, clears the flag and, if the cell is on screen, rebuilds the
	 * adapter's download map and hides the ring.
	 */
	class BookDownloadHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			String mBookId = null;
			if (msg.what == IgnitorApplication.BOOK_DOWNLOAD_CODE) {
				
				int progress = msg.arg1;
				mBookId = msg.getData().getString("bookid", null);
				AltelinBook ebook = AltelinCatalog.getinstance().getCurrentCourse().getBookById(mBookId);
				Log.e("DownloadBookStatus----------------", progress+"----------"+mBookId);
				try {
					// findViewWithTag finds only cells currently laid out in the grid; for an
					// off-screen book it returns null, and mid-download progress is then not
					// recorded on the book.
					CircularProgressView downloadProgress = (CircularProgressView) gridView.findViewWithTag(mBookId);
					if(progress > 0 && progress < 100){
						if(downloadProgress !=null){
							ebook.setDownloading(true);	
							downloadProgress.showSingleColor(true);
							ebook.setBookDownloadingPercentage(progress);
							downloadProgress.setProgress(progress);
							downloadProgress.setVisibility(View.VISIBLE);
						}
					}else{
						ebook.setDownloading(false);
						if(null!=downloadProgress && downloadProgress.getTag().toString().equalsIgnoreCase(mBookId)){
							gridViewCustomeAdapter.setBookDownloadMap();
							gridViewCustomeAdapter.notifyDataSetChanged();
							downloadProgress.setVisibility(View.GONE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			} else if (msg.what == IgnitorApplication.CONTENT_DOWNLOAD_CODE || msg.what == IgnitorApplication.VDO_DOWNLOAD_CODE) {

				try {
					int progress = msg.arg1;
					mBookId = msg.getData().getString("bookid", null);
					if (mBookId != null && !mBookId.isEmpty()) {
						CircularProgressView downloadProgress = (CircularProgressView) gridView.findViewWithTag(mBookId);
						if(downloadProgress !=null){
							downloadProgress.showSingleColor(true);
							if (progress > 0 && progress < 100) {
								downloadProgress.setProgress(progress);
								downloadProgress.setVisibility(View.VISIBLE);
							} else {
								downloadProgress.setVisibility(View.GONE);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new handler is made on each resume and registered on the application before the grid
		// is refreshed.
		bookdownloadProgress = new BookDownloadHandler();
		try{
			((IgnitorApplication)mContext.getApplicationContext()).bookDownloadProgress = bookdownloadProgress;
		}catch (Exception e) {
			e.printStackTrace();
		}
		refreshView();

	}
	/**
	 * Does nothing until drawLayout has created the adapter, which needs a non-empty book map.
	 * Otherwise it reloads books and course name from the catalog and rebuilds the adapter's data
	 * and download map.
	 */
	public  void refreshView(){

		if(gridViewCustomeAdapter !=null){
			bookMapByIndex =AltelinCatalog.getinstance().getCurrentCourse().getBookMapByIndex();
			courseName = AltelinCatalog.getinstance().getCurrentCourse().getCourseName();
			gridViewCustomeAdapter.clear();
			gridViewCustomeAdapter.setBookDownloadMap();
			gridViewCustomeAdapter.reload(bookMapByIndex);
			gridViewCustomeAdapter.notifyDataSetChanged();
			// Setting the adapter again resets the scroll position, which is why
			// setSelection(INDEX) follows it.
			gridView.setAdapter(gridViewCustomeAdapter);
			gridView.setSelection(INDEX);
		}	

	}

	/**
	 * Looks up the book-details row for this user and book and does nothing if there is none. Its
	 * hash_value, url and size become a DownloadEntry, whose request id is the hash when one is
	 * present and the book id otherwise. The same id finds any existing queue row for this user.
	 */
	private void handleDownload(
			AltelinBook bookFromBookMapByIndex) {
		String TAG = "Course Screen Activity";

		String altelinID = DeviceUtils.getAltelinID(mContext,TAG);

		Cursor cursor = null;
		Cursor cr = null;

		try {
			cursor = mContext
					.getContentResolver()
					.query(BookDetailsContentProvider.CONTENT_URI,
							BookDetailsContentProvider.projection,
							"user_id LIKE ? and book_id LIKE ?",
							new String[]{ altelinID,bookFromBookMapByIndex.getBookId()}, null);
			if (cursor != null && cursor.moveToFirst()) {
				String bookId = cursor.getString(cursor.getColumnIndex("book_id"));
				String hash_value = cursor.getString(cursor
						.getColumnIndex("hash_value"));
				// The stored url is always given a leading slash.
				String url = "/" + cursor.getString(cursor
						.getColumnIndex("url"));
				long size = cursor.getLong(cursor
						.getColumnIndex("size"));

				Long time = Calendar.getInstance().getTimeInMillis();
				// Creation time in whole seconds, e.g. 12,345,678 ms gives 12,345.
				long created_at = time / 1000;
				String processAfterDownload = "true";
				if (Utils
						.isPackage(bookId)) {
					processAfterDownload = "true";
				}
				if (url != null) {
					JSONObject tempDict = new JSONObject();
					try {
						tempDict.put("is_book", true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					DownloadEntry downloadEntry;
					// A non-empty hash sets check_hash in the JSON extra and becomes the request
					// id in place of the book id.
					if (hash_value != null && !hash_value.equalsIgnoreCase("")) {
						// check for hash value
						try {
							tempDict.put("check_hash", true);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						cr = mContext
								.getContentResolver()
								.query(DownloadEntry.CONTENT_URI,
										DownloadEntry.PROJECTION,
										"user_id LIKE ? and request_id LIKE ?",
										new String[] { "" + DeviceUtils.getUserID(mContext, ContentFragment.class.getName()),
											hash_value }, null);
						downloadEntry = new DownloadEntry(
								0,
								hash_value,
								bookId + ".zip",
								"",
								size,
								created_at,
								created_at,
								url,
								null,
								tempDict.toString(),
								"start_download",
								""
								+ DeviceUtils.getUserID(mContext, TAG),
								processAfterDownload,0,0L,null,
								"/data/data/com.b2c.cengage/books/",0L);
					} else 
					{
						cr = mContext
								.getContentResolver()
								.query(DownloadEntry.CONTENT_URI,
										DownloadEntry.PROJECTION,
										"user_id LIKE ? and request_id LIKE ?",
										new String[] { "" + DeviceUtils.getUserID(mContext, ContentFragment.class.getName()), bookId },
										null);
						downloadEntry = new DownloadEntry(
								0,
								bookId,
								bookId + ".zip",
								"",
								size,
								created_at,
								created_at,
								url,
								null, 
								tempDict.toString(),
								"start_download",
								""
								+ DeviceUtils.getUserID(mContext, TAG),
								processAfterDownload,0,0L,null,
								"/data/data/com.b2c.cengage/books/",0L);
					}

					// The book is extracted into a directory named by the book id without its
					// extension, under the books directory.
					downloadEntry.extract_des_dir = "/data/data/com.b2c.cengage/books/"
							+ FileUtils.getNameWithoutExtension(bookId);
					downloadEntry.broadcastIntent = "com.altelin.android.books.updated";
					ContentValues values = downloadEntry.getVlaues();
					if (cr != null) {
						// An existing queue row is overwritten only when its status is neither
						// start_download nor execution. A row with a null status is also left
						// alone, so a download already queued or running is not restarted.
						if (cr.getCount() > 0) {
							// update
							try {
								cr.moveToFirst();
								String status = cr.getString(cr
										.getColumnIndex("status"));
								if (status != null
										&& !status
										.equalsIgnoreCase("start_download")
										&& !status.equalsIgnoreCase("execution")) {
									if (hash_value != null
											&& !hash_value.equalsIgnoreCase("")) {
										mContext.getContentResolver()
										.update(DownloadEntry.CONTENT_URI,
												values,
												"request_id=? and user_id=?",
												new String[] { hash_value, "" +DeviceUtils.getUserID(mContext , ContentFragment.class.getName() ) });
									} else {
										mContext.getContentResolver()
										.update(DownloadEntry.CONTENT_URI,
												values,
												"request_id=? and user_id=?",
														new String[] { bookId, "" +DeviceUtils.getUserID(mContext, ContentFragment.class.getName() ) });
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							// insert downloadqueue
							try {
								mContext.getContentResolver().insert(
										DownloadEntry.CONTENT_URI, values);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				// The download service is started whenever a book-details row was found, whether
				// or not the queue row was changed.
				Intent downloadQueueServiceIntent = new Intent();
				downloadQueueServiceIntent.setAction("com.b2c.cengage.com.altelin.start.download.service");
				downloadQueueServiceIntent.setPackage("com.b2c.cengage");
				mContext.startService(downloadQueueServiceIntent);
			}
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage());
		} finally {
			// Both cursors are closed on every path; only SQLException is caught and logged.
			if (cursor != null) {
				cursor.close();
			}
			if (cr != null) {
				cr.close();
			}
		}

	}
	
	/**
	 * Shows a progress dialog on the UI thread, runs doesBookExists on a background thread, then
	 * back on the UI thread opens the book if it was found or hands it to handleDownload.
	 */
	class BookDBUpdate extends AsyncTask<BookUpdate, Void, BookUpdate>{

		ProgressDialog tempDialog = null;
			@Override
		protected void onPreExecute() {
			super.onPreExecute();
			tempDialog = new ProgressDialog(mContext);
			tempDialog.setMessage("processing...");
			tempDialog.show();
		}
		
		@Override
		protected BookUpdate doInBackground(BookUpdate... tempBooks) {
			int count = tempBooks.length;
			if(count>0){
				AltelinBook tempBook = tempBooks[0].tempBook;
				tempBooks[0].status = doesBookExists(tempBook);
			}
			// Expects exactly one BookUpdate, as handleIntent passes; its status is filled in
			// place and returned.
			return tempBooks[0];
		}
		
		@Override
		protected void onPostExecute(BookUpdate execution) {
			super.onPostExecute(execution);
			if(tempDialog != null && tempDialog.isShowing()){
				tempDialog.dismiss();
			}
			if (execution.status) {
				Intent intent = new Intent(mContext, TopicBrowserActivity.class);
				intent.putExtra("showCourses", shouldShowSubjects);
				intent.putExtra("selected_book_index", execution.index);
				// The book id comes from bookMapByIndex by the saved index, as in handleIntent.
				String bookId = bookMapByIndex.get(execution.index).getBookId();
				intent.putExtra("KEY_SELECTED_BOOK_ID", bookId);
				intent.putExtra("KEY_CONTENT_CATEGORY", CONTENT_CATEGORY);
				startActivity(intent);
			}else{
				// The book is fetched again from the catalog by index rather than taken from
				// execution.tempBook.
				AltelinBook bookFromBookMapByIndex = AltelinCatalog
						.getinstance().getCurrentCourse().getBookFromBookMapByIndex(execution.index);
				handleDownload(bookFromBookMapByIndex);
			}
		}
		
	}
	
	/**
	 * Carries the book, its grid index and the found-or-not result from handleIntent through the
	 * background check to onPostExecute.
	 */
	class BookUpdate {
		AltelinBook tempBook;
		boolean status = false;
		int index;
	}
 
}

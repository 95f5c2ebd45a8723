/*
 * Builds a sliding list of the current course's books beside an activity, showing only books whose
 * content exists on the device. The constructor filters the given map, inflates a header and binds
 * the list to an adapter. reload refills that same adapter from the catalog's current course.
 * Tapping the header toggles the list with slide animations. Tapping a book either hands it to the
 * hosting topic browser or opens the contents screen with that book made current.
 */
package com.altelin.ignitor.navigation;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.LicenseInfo;
import com.altelin.build.BuildConfig;
import com.altelin.content.syncmanager.TimeSynchronizer;
import com.altelin.ignitor.ContentsDisplayActivity;
import com.altelin.ignitor.R;
import com.altelin.ignitor.TopicBrowserActivity;
import com.altelin.ignitor.adapters.BookListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookListDrawer implements View.OnClickListener {
	private Activity mActivity;
	private ListView mBooksListView;
	private boolean isAssetHeaderClickable = true;
	/**
	 * Mirrors whether the list is shown; false after construction and updated by toggleVisibility.
	 */
	public boolean mIsOpen;

	private LinearLayout mBooklistHeader;

	private BookListAdapter mAdapter;
	private List<AltelinBook> booksList = new ArrayList<AltelinBook>();

	private Animation mSlideOutAnimation;
	private Animation mSlideInAnimation;

	public BookListDrawer(Activity activity, HashMap<Integer, AltelinBook> books) {
		this.mActivity = activity;
		mSlideOutAnimation = AnimationUtils.loadAnimation(
				mActivity, R.anim.slide_out_to_right);
		mSlideInAnimation = AnimationUtils.loadAnimation(
				mActivity, R.anim.slide_in_from_right);
		getBookList(books);
		mIsOpen = false;
		drawBookList();
	}

	private void getBookList(HashMap<Integer, AltelinBook> books) {
		// HashMap iteration order is unspecified, so the initial list order need not follow the
		// keys; books without content on disk are dropped.
		for (Map.Entry<Integer, AltelinBook> entry : books.entrySet()) {
			AltelinBook tempBook = entry.getValue();
			if (checkBookFileExists(tempBook.getBookId())) {
				booksList.add(tempBook);
			}
		}
	}

	private void drawBookList() {
		mBooksListView = (ListView) mActivity.findViewById(R.id.booklist_drawer);

		View header = getHeader();
		// The header is added before the adapter is set, which older Android list views require.
		mBooksListView.addHeaderView(header);

		mAdapter = new BookListAdapter(mActivity, R.layout.booklist_element,
				R.id.booklist_element_name, booksList);

		if(mBooksListView != null) {
			mBooksListView.setAdapter(mAdapter);
		}
		mBooksListView.setOnItemClickListener(new BookListItemClickListener());
	}

	/**
	 * Does nothing until drawBookList has created the adapter. It reads the catalog's current
	 * course rather than the map given to the constructor, applying the same on-disk filter.
	 */
	public void reload() {
		if(mAdapter != null) {
			mAdapter.clear();
			for (AltelinBook book : AltelinCatalog.getinstance().getCurrentCourse().getBooks()) {
				if (checkBookFileExists(book.getBookId())) {
					mAdapter.add(book);
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	private View getHeader() {
		View header = mActivity.getLayoutInflater().inflate(R.layout.booklist_header, null);

		TextView courseNameText = (TextView) header.findViewById(R.id.booklist_course_name);
		String courseName = AltelinCatalog.getinstance().getCurrentCourse().getCourseName();
		courseNameText.setText(courseName);

		View headerDivider = header.findViewById(R.id.booklist_divider);
		headerDivider.setBackgroundColor(mActivity.getResources().getColor(R.color.primary_color));

		mBooklistHeader = (LinearLayout) header.findViewById(R.id.asset_header);
		mBooklistHeader.setOnClickListener(this);

		return header;
	}

	public void toggleVisibility() {
		// Any state other than INVISIBLE, including GONE, counts as shown and is hidden.
		if (mBooksListView.getVisibility() == View.INVISIBLE) {
			mBooksListView.setVisibility(View.VISIBLE);
			mIsOpen = true;
			mBooksListView.startAnimation(mSlideInAnimation);
		} else {
			mIsOpen = false;
			mBooksListView.startAnimation(mSlideOutAnimation);
			mBooksListView.setVisibility(View.INVISIBLE);
		}
	}

	public ListView getBooksListView() {
		return mBooksListView;
	}

	@Override
	public void onClick(View v) {
		// Header clicks are ignored while setIsAssetHeaderClickable(false) is in effect.
		if (v.getId() == R.id.asset_header && isAssetHeaderClickable) {
			toggleVisibility();
		}
	}

	private class BookListItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position 0 is the header view
			if (position > 0) {
				mBooksListView.setItemChecked(position, true);

				// The header shifts rows by one: position 3 is adapter item 2, the third book. A
				// topic browser host is updated in place, with its content map handled before the
				// book is passed to it.
				AltelinBook selectedBook = mAdapter.getItem(position - 1);

				// if launching from topic browser activity then we dont need to start a new activity
				if (mActivity instanceof TopicBrowserActivity) {
					// on book selected
					((TopicBrowserActivity) mActivity).handleContentMap();
					((TopicBrowserActivity) mActivity).onBookSelected(selectedBook);
				} else {
					launchContentsDisplayActivity(selectedBook);
				}
			}
		}
	}

	public void setIsAssetHeaderClickable(boolean value) {
		isAssetHeaderClickable = value;
	}

	private boolean hasValidLicense(String bookId) {
		TimeSynchronizer timeSynchronizer = TimeSynchronizer.getInstance(mActivity);
		long todayDate = timeSynchronizer.getTodayDate();
		LicenseInfo licenseInfo = DeviceUtils.isLicenseValid(mActivity, bookId, todayDate);

		boolean status = licenseInfo.isLicenseStatus();
		if (!status) {
			Toast.makeText(mActivity, licenseInfo.getMessage(), Toast.LENGTH_LONG).show();
		}
		return status;
	}

	private boolean checkBookFileExists(String bookId) {
		// A book counts as present if it exists under the app's books directory or, failing that,
		// under the configured chip location.
		boolean fileExists = true;
		String path = "/data/data/com.b2c.cengage/books/" + bookId;
		File file = new File(path);
		if (!file.exists()) {
			path = BuildConfig.getPowerChipLocation() + "/" + bookId;
			File powerChipFile = new File(path);
			if (!powerChipFile.exists()) {
				fileExists = false;
			}
		}
		return fileExists;
	}

	private void launchContentsDisplayActivity(AltelinBook selectedBook) {
		// The catalog's current book is set before launch, alongside the ID passed as an extra.
		AltelinCatalog.getinstance().setCurrentBook(selectedBook);
		Intent intent = new Intent(mActivity, ContentsDisplayActivity.class);
		// CLEAR_TOP removes activities above an existing instance of the target; NEW_TASK allows
		// the launch as a new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("showCourses", false);
		intent.putExtra("KEY_SELECTED_BOOK_ID", selectedBook.getBookId());
		intent.putExtra("KEY_CONTENT_CATEGORY", "MY BOOKS");
		mActivity.startActivity(intent);
	}
}

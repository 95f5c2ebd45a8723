/*
 * Builds and caches the single "All Books" course for the current user from the book details
 * content provider. getAltelinCourse builds it once on demand, and refreshData rebuilds it after
 * the catalog refreshes its course data. Each build runs two queries over the user's enabled
 * books, which fill static lists and maps that the course constructor then receives directly. For
 * that reason both queries must finish before the course is created.
 */
package com.altelin.ignitor;

import android.content.Context;
import android.database.Cursor;

import com.altelin.android.constants.Constants;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.AltelinCourse;
import com.altelin.android.content.providers.BookDetailsContentProvider;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.ignitor.application.IgnitorApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class AltelinContentBuilder {
	private static final String TAG = AltelinContentBuilder.class.getSimpleName();
	/**
	 * Cached course; null until the first build, and replaced by each refresh.
	 */
	private static AltelinCourse altelinCourse;
	private static ArrayList<String> allBooksList;
	private static HashMap<String,String> allBooksLocationMap;
	private static ArrayList<String> validBooks;
	private static HashMap<String,String> bookUpdateinfo;

	/**
	 * Runs only when Constants.CHIP_TYPE_OPEN_ENCRYPTED is set; otherwise validBooks and
	 * bookUpdateinfo keep whatever an earlier run left, which is null before any run.
	 */
	private static void updateValidBooks() {
		if(Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
			bookUpdateinfo= new HashMap<String, String>();
			validBooks = new ArrayList<String>();
			String mUserId=DeviceUtils.getAltelinID(IgnitorApplication.getContext());
			Cursor cursor = IgnitorApplication.getContext().getContentResolver().query(BookDetailsContentProvider.CONTENT_URI, BookDetailsContentProvider.projection, "user_id LIKE ? and book_status LIKE ?", new String[] {mUserId,"enabled"},null);
			if(cursor != null){
				int totalBooks = cursor.getCount();
				// The total uses the raw row count, so a book that appears in two rows is counted
				// twice here but enters validBooks once.
				AltelinCatalog.getinstance().setTotalEnabledBooks(totalBooks);
			    cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					String bookUrl = cursor.getString(cursor.getColumnIndex("url"));
					String bookPath = cursor.getString(cursor.getColumnIndex("book_path"));
					String book_id = cursor.getString(cursor.getColumnIndex("book_id"));
                    String updatedAt = cursor.getString(cursor.getColumnIndex("updated_at"));
					// Keeps the first updated_at seen for each book_id.
					if(!bookUpdateinfo.containsKey(book_id)){
						bookUpdateinfo.put(book_id,updatedAt);
					}
					// A row with a non-empty url counts as valid without any file check; only
					// offline rows need the file bookPath/book_id to exist on disk.
					if(bookUrl != null && !bookUrl.isEmpty()) {
						if(!validBooks.contains(book_id)){
							validBooks.add(book_id);
						}
					}
					else if (bookPath != null && !bookPath.isEmpty()) { //It's an offline content entry
					    File fileObject = new File(bookPath + "/" + book_id);
					    if(fileObject.exists()){ //Check if file exists
					    	if(!validBooks.contains(book_id)){
					    		validBooks.add(book_id);
					    	}
					    }
					}
				    cursor.moveToNext();
				}
				cursor.close();
			}
		}	
	}
	
	public static ArrayList<String> getValidBooks() {
		updateValidBooks();
		return validBooks;
	}

	private static void updateAllBooksInfo() {
		allBooksList= new ArrayList<String>();
		allBooksLocationMap = new HashMap<String,String>();
		String mUserId = DeviceUtils.getAltelinID(IgnitorApplication.getContext());
		// Sorted by purchased_at DESC, so allBooksList lists the most recently purchased books
		// first, and the contains check keeps each book at its first (newest) position.
		Cursor cursor = IgnitorApplication.getContext().getContentResolver().query(BookDetailsContentProvider.CONTENT_URI, BookDetailsContentProvider.projection, "user_id LIKE ? and book_status LIKE ?", new String[] {mUserId,"enabled"},"purchased_at DESC");
		if(cursor != null){
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				String book_id = cursor.getString(cursor.getColumnIndex("book_id"));
				String bookPath = cursor.getString(cursor.getColumnIndex("book_path"));
				String bookUrl = cursor.getString(cursor.getColumnIndex("url"));
				if(!allBooksList.contains(book_id)){
					allBooksList.add(book_id);
				}
				if(bookUrl != null && !bookUrl.isEmpty()) {
					// For url rows the path is recorded without checking the file, and only the
					// first row per book is kept. Offline rows below are stored only if the file
					// exists, and they overwrite any earlier entry. For example, book_path
					// "/data/books" with book_id "42" gives "/data/books/42".
					if(!allBooksLocationMap.containsKey(book_id)){
						File fileObject = new File(bookPath + "/" + book_id);
						String contentPath = fileObject.getPath();
						allBooksLocationMap.put(book_id, contentPath);
					}
				}
				else if (bookPath != null && !bookPath.isEmpty()) { //It's an offline content entry
					File fileObject = new File(bookPath + "/" + book_id);
					if(fileObject.exists()){ //Check if file exists
						String contentPath = fileObject.getPath();
						allBooksLocationMap.put(book_id, contentPath);
					}
				}
				cursor.moveToNext();
			}
			cursor.close();
		}	
	}

	private static void buildAltelinCourse(Context context) {
		// getValidBooks must run first so that validBooks and bookUpdateinfo are current when they
		// are passed to the constructor.
		getValidBooks();
		updateAllBooksInfo();
		AltelinCourse ec = new AltelinCourse("All Books",allBooksList,allBooksLocationMap, validBooks,bookUpdateinfo);
		// The course's own buildAltelinCourse returns the instance that is then cached, added to
		// the catalog and made current.
		ec = ec.buildAltelinCourse(ec);
		altelinCourse=ec;
		AltelinCatalog.getinstance().addCourse(ec);
		AltelinCatalog.getinstance().setCurrentCourse(ec);
	}
	
	public static AltelinCourse getAltelinCourse(Context context) {
		if(altelinCourse!= null) {
			return altelinCourse;
		}
		else {
			buildAltelinCourse(context);
			return altelinCourse;
		}
	}

	/**
	 * The catalog refresh runs before the rebuild, and the rebuild replaces the cached course
	 * whether or not one existed.
	 */
	public static void refreshData(Context context) {
		AltelinCatalog.getinstance().refreshAllCourseData(context);
		buildAltelinCourse(context);
	}

}

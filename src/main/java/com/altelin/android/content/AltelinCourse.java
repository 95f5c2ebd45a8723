/*
 * Models a course as an ordered, filtered list of book ids plus a map from each id to its book
 * folder, and turns that into built AltelinBook objects. One constructor takes the lists directly,
 * and the other reads a JSON file with Gson and resolves each valid, first-seen id under a fixed
 * books folder. buildAltelinCourse then walks the ids in order and creates each book from its
 * bookpackage.json or from a stored name. It marks each book's new content from
 * ContentDynamicContentProvider and its assessment flag from a SharedPreferences cache, then
 * stores it both by id and by position. When Constants.CHIP_TYPE_OPEN_ENCRYPTED is set, the ids
 * are checked against validBooks, which must then be non-null.
 */
package com.altelin.android.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.altelin.android.constants.Constants;
import com.altelin.android.content.providers.BookDetailsContentProvider;
import com.altelin.android.content.providers.ContentDynamicContentProvider;
import com.altelin.android.lib.pojos.ContentLogicalEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.FileUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.ignitor.application.IgnitorApplication;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * A course holds an ordered list of book ids and a map from book id to book folder. After
 * buildAltelinCourse runs, it also holds the built books, both by id and by position.
 */
public class AltelinCourse {
	private String courseName;
	/**
	 * Book count set by the constructors from the filtered bookList; getBookCount returns it.
	 */
	private int size;
	private ArrayList<String> bookList = null;
	private ArrayList<String> bookNames;
	private HashMap <String, String > bookLocationMap = null;
	/**
	 * Filled together with bookMapByIndex by addBooksInBookMap; a repeated id overwrites its entry
	 * here, while the index map keeps one entry per position.
	 */
	private HashMap<String, AltelinBook> bookMapById = new HashMap<String, AltelinBook>();
	private HashMap<Integer, AltelinBook> bookMapByIndex = new HashMap<Integer, AltelinBook>();
	private String courseAbsoluteLocation = null;
	public  static final String COURSE_NAME_ALL_BOOKS = "All Books";
	
	private List<String> validBooks;
	/**
	 * The catalog singleton, captured at construction; checkForAssessments makes each book with a
	 * package file the catalog's current book.
	 */
	private AltelinCatalog ec = AltelinCatalog.getinstance();
	
	/**
	 * Book id to update timestamp; buildAltelinCourse reads it without a null check, so it must be
	 * set before building.
	 */
	private HashMap <String,String> bookUpdateinfo;
	public ArrayList<String> getBookNames() {
		return bookNames;
	}


	public void setBookNames(ArrayList<String> bookNames) {
		this.bookNames = bookNames;
	}
		
	/**
	 * Keeps the ids that pass isValidBook in input order, duplicates included; bookLocationMap is
	 * stored as given, not filtered. With filtering off, input [a, b, a] gives bookList [a, b, a]
	 * and a count of 3.
	 */
	public AltelinCourse(String courseName, ArrayList<String> bookList, HashMap <String, String > bookLocationMap , List<String> validBooks, HashMap<String,String> bookUpdateInfoMap) {
		super();
		this.bookUpdateinfo = bookUpdateInfoMap;		
		this.bookList = new ArrayList<String>();
		this.validBooks = validBooks;
		for(String book:bookList){
			if (isValidBook(book)){
				this.bookList.add(book);
	    	}
		}
		this.bookLocationMap = bookLocationMap; 
		this.setCourseName(courseName);
		this.setBookList(this.bookList);
		this.setBookLocationMap(this.bookLocationMap);
		if(this.bookList!=null){
		this.setBookCount(this.bookList.size());
		}else{
			this.setBookCount(0);
		}
	}
	
	/**
	 * With a null path every field stays at its default (bookList null, count 0); an empty or
	 * missing file also leaves bookList null, with count 0.
	 */
	public AltelinCourse(String absolutefilePath, ArrayList<String> validBooks, HashMap<String,String> bookUpdateInfoMap) {
		if (absolutefilePath!=null){
		this.bookUpdateinfo = bookUpdateInfoMap;
		this.courseAbsoluteLocation = absolutefilePath;
		this.validBooks = validBooks;
		String json = getJsonString(absolutefilePath);
		if(!TextUtils.isEmpty(json)) {
			Gson gson = new Gson();
			// The temporary course only supplies courseName and bookList; book locations are
			// rebuilt below rather than taken from the JSON.
			AltelinCourse course = gson.fromJson(json, AltelinCourse.class);
			this.setCourseName(course.getCourseName());
			
			ArrayList<String> tempBookList = course.getBookList();
			
			if(tempBookList != null) {
				
				int totalNumberOfBooks = tempBookList.size();
				
				this.bookList = new ArrayList<String>();
				
				this.bookLocationMap = new HashMap<String, String>();
				
				// Book folders are resolved under this fixed folder, not relative to the JSON
				// file's own location.
				String catalogLoc = "/data/data/com.b2c.cengage/books/";
				
				parseBooks(tempBookList,totalNumberOfBooks,catalogLoc);
				
				setBookCount(this.bookList.size());
				setBookList(this.bookList);
				setBookLocationMap(this.bookLocationMap);
			} else {
				setBookCount(0);
			}
		}
		}
		
	}
	
	/**
	 * Walks the ids in order and keeps the first occurrence of each valid id. A repeated id only
	 * replaces the stored folder when the earlier folder no longer exists on disk.
	 */
	private void parseBooks(ArrayList<String> tempBookList, int totalNumberOfBooks,String catalogLoc){
		for (int i = 0; i < totalNumberOfBooks; i++){
			
			// File.getPath collapses the double slash made by the folder's trailing slash plus
			// "/", so id "X" maps to the books folder followed by "/X".
			String bookAbsolutePath = (new File(catalogLoc + "/" + tempBookList.get(i))).getPath();
						
			if (isValidBook(tempBookList.get(i))){
				
				String bookId = tempBookList.get(i); 
				
				if (!this.bookList.contains(bookId)){
					
					this.bookList.add(bookId);
					
					this.bookLocationMap.put(tempBookList.get(i), bookAbsolutePath);
				} else {
					
					// keep the earlier location unless it no longer exists
					String oldPath = this.bookLocationMap.get(bookId);
					
					// oldPath is non-null here because the first occurrence of bookId always put
					// an entry.
					if(!(new File(oldPath).exists())){
						
						this.bookLocationMap.put(bookId, bookAbsolutePath);
					}							
				}						
			}
		}
		
	}
	/**
	 * With the flag off every id passes; with it on, only ids listed in validBooks pass.
	 */
	private boolean isValidBook(String bookId) {
		if(Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
			if(validBooks.contains(bookId)) {
				return true;
			} else {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Builds one AltelinBook per id of the given course and returns that same object. It reads this
	 * instance's bookUpdateinfo and, through checkForAssessments, this instance's bookLocationMap,
	 * so both must be non-null.
	 */
	public AltelinCourse buildAltelinCourse(AltelinCourse altelinCourse){
		List<String> bookList = altelinCourse.bookList;
		HashMap<String, String> bookLocation = altelinCourse.bookLocationMap;
		if (bookList != null && bookLocation != null) {
			// bookIndex advances in step with i, so the positions 0 to n-1 follow bookList order.
			int bookIndex = 0;
			int i=0;
			while (i < bookList.size()) {
				String bookId = bookList.get(i);
				// An id with no map entry yields null, and the check below then looks for
				// "null/bookpackage.json", which fails and so falls through to the name-based
				// build.
				String bookPath = bookLocation.get(bookId);	
				AltelinBook altelinBook = null;
				File altelinBookPackObj = new File(bookPath+"/bookpackage.json");
				if (altelinBookPackObj.exists()) {
					altelinBook = new AltelinBook(IgnitorApplication.getContext(), bookPath+"/bookpackage.json");
					String Astamp = FileUtils.getFileData(bookPath+"/updateinfo.txt");
					// May be null when the update map has no entry for this id.
					String Ustamp = bookUpdateinfo.get(bookId);
						altelinBook.setInfoTimeStamp(Astamp);
						altelinBook.setInfoUpdatedTimeStamp(Ustamp);
				} else {
					// no book package at the path: build the book from its stored name
					altelinBook = new AltelinBook(IgnitorApplication.getContext(), bookId, getBooKName(bookId));
				} 
				
				// Runs before checkForAssessments, which needs the book's id and makes it the
				// catalog's current book.
				altelinBook = checkBookHasNewContent(altelinBook);
				altelinBook.setBookFilePath(bookPath);
				checkForAssessments(IgnitorApplication.getContext(),altelinBook);
				altelinCourse.addBooksInBookMap(bookIndex++, altelinBook);
				i++;
			}
		}
		return altelinCourse;
		
	}
	
	/**
	 * Looks up the book's name for this device's user in BookDetailsContentProvider. LIKE treats %
	 * and _ in the ids as wildcards. Returns null when no row matches or an SQLException occurs,
	 * and the cursor is always closed.
	 */
	private String getBooKName(String bookId1){
		final String TAG1 = "Course Screen Activity";
	    String altelinID = DeviceUtils.getAltelinID(IgnitorApplication.getContext(), TAG1);
	    Cursor cursorBD = null;
	    try{
		cursorBD = IgnitorApplication.getContext()
				.getContentResolver()
				.query(BookDetailsContentProvider.CONTENT_URI,
						BookDetailsContentProvider.projection,
						"user_id LIKE ? and book_id LIKE ?",
						new String[] { altelinID, bookId1},
						null);
		if (cursorBD!=null && cursorBD.moveToFirst()){
			return cursorBD.getString(cursorBD.getColumnIndex("name"));
		}
	    }
		catch(SQLException e){
			Log.e(TAG1,e.getMessage());
		}
	    finally {
			if (cursorBD != null) {
				cursorBD.close();
			}
		}
		return null;
	}

	/**
	 * Counts the rows flagged new for the book and sets the book's flags and totals from them. For
	 * example, rows of a non-assessment, a practice test and an institute test give noOfNewContent
	 * 2 and noOfNewAssessmentContent 2. No rows resets all four values; an SQLException leaves
	 * them unchanged.
	 */
	private AltelinBook checkBookHasNewContent(AltelinBook eb){
		String TAG = "Course Screen Activity Check Content";
		Cursor cursorCDC = null;
		try
		{cursorCDC = IgnitorApplication
				.getContext()
				.getContentResolver()
				.query(ContentDynamicContentProvider.CONTENT_URI,
						ContentDynamicContentProvider.projection,
						"is_new_content LIKE ? and book_id LIKE ?  ",
						new String[] { "true", eb.getBookId() }, null);

		
		int noOfNewContent = 0;
		int noOfNewContentAssessments = 0;
		if (cursorCDC != null && cursorCDC.getCount() > 0 && cursorCDC.moveToFirst()) {
				
				while (!cursorCDC.isAfterLast()) {
					if (cursorCDC
							.getString(
									cursorCDC
											.getColumnIndex("is_assessment"))
							.equalsIgnoreCase("true")) {
						eb.setHasNewAssessmentContent(true);
						noOfNewContentAssessments++;
						// only practice and subjective tests also count as new content
						if (cursorCDC
								.getString(
										cursorCDC
												.getColumnIndex("class"))
								.equalsIgnoreCase("assessment-practice-tests") || 
								cursorCDC
								.getString(
										cursorCDC
												.getColumnIndex("class"))
								.equalsIgnoreCase("assessment-subjective-test")) {
							eb.setHasNewContent(true);
							noOfNewContent++;
						}

					} else {
						eb.setHasNewContent(true);
						noOfNewContent++;
					}
					cursorCDC.moveToNext();
				}
				eb.setNoOfNewContent(noOfNewContent);
				eb.setNoOfNewAssessmentContent(noOfNewContentAssessments);
		} else {
			eb.setHasNewContent(false);
			eb.setNoOfNewContent(0);
			eb.setNoOfNewAssessmentContent(0);
			eb.setHasNewAssessmentContent(false);
		}}
		catch(SQLException e){
			Log.e(TAG,e.getMessage());
		}
		finally {
			if (cursorCDC != null) {
				cursorCDC.close();
			}
		}
		return eb;
	}

	/**
	 * Only acts when the book's package file exists; otherwise hasAssessments is left untouched.
	 * The result is cached as "true" or "false" under the book id in the ASSESSMENTS preferences.
	 */
	private void checkForAssessments(Context context, AltelinBook eb){
		final String fileName = "ASSESSMENTS";
		String KEY_BOOK_ID = eb.getBookId();
		SharedPreferences sharedPref = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		String flag = sharedPref.getString(KEY_BOOK_ID, "");
		String bookPath = bookLocationMap
				.get(eb.getBookId());
		File altelinBookPackObj = new File(bookPath
				+ "/bookpackage.json");
		if (altelinBookPackObj.exists()) {
			ec.setCurrentBook(eb);
			// the assessment flag is computed once per book and cached in preferences
			if(flag.equals("")) {
			String assessmentClasses = String.format("'%s','%s','%s'",
					"assessment-insti-tests",
					"assessment-practice-tests",
					"assessment-subjective-test");
			String selectionTest = " class in ("
					+ assessmentClasses
					+ ") and lower(is_assessment)=? and book_id=? ";
			String[] selectionArgs = { "true", eb.getBookId() };
			Cursor cr=null;
			Cursor crOld = null;
			try
			{cr = context.getContentResolver().query(
					ContentLogicalEntry.CONTENT_URI,
					new String[] { "_id" },
					selectionTest, selectionArgs,
					" _id ASC limit 1");
			crOld = context.getContentResolver().query(
					ContentDynamicContentProvider.CONTENT_URI,
					new String[] { "_id" },
					selectionTest, selectionArgs,
					" _id ASC limit 1");
			// A match in either ContentLogicalEntry or the dynamic content table counts as having
			// assessments.
			if ((cr != null && cr.getCount() > 0)
					|| (crOld != null && crOld.getCount() > 0)) {

				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString(KEY_BOOK_ID, "true");
				editor.commit();
				
			} else {
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString(KEY_BOOK_ID, "false");
				editor.commit();				
			}
			}
			catch(Exception e){
				e.printStackTrace();
			}
			finally{
				if (cr != null){
					cr.close();
				}
				if (crOld != null){
					crOld.close();
				}
			}
			
			}
			// Boolean.valueOf turns "true" into true and anything else, including an empty string,
			// into false.
			eb.setHasAssessments(Boolean.valueOf(sharedPref.getString(KEY_BOOK_ID, "")));
		}
	}
	
	/**
	 * Sizes the buffer from the file length and fills it with one read, decoded with the default
	 * charset. A missing file has length 0, which gives an empty string that the constructor
	 * treats as no data.
	 */
	private String getJsonString(String filePath) {
		
		byte[] buffer = null; 
		File f = new File(filePath);
		FileInputStream is = null;
		buffer = new byte[(int) f.length()];
		try {
			is = new FileInputStream(f);
			is.read(buffer);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is!=null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return new String(buffer);
    }

	public String getCourseAbsoluteLocation(){
		return courseAbsoluteLocation;
	}
	
	/**
	 * Appends to bookList only; it changes neither the count nor bookLocationMap.
	 */
	public void addBookIids(String bookId){
		this.getBookList().add(bookId);
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public ArrayList<String> getBookList() {
		return bookList;
	}

	public void setBookList(ArrayList<String> bookList) {
		this.bookList = bookList;
	}

	public int getBookCount() {
		return size;
	}

	public void setBookCount(int size) {
		this.size = size;
	}

	public HashMap<String, String> getBookLocationMap() {
		return bookLocationMap;
	}

	public void setBookLocationMap(HashMap<String, String> bookLocationMap) {
		this.bookLocationMap = bookLocationMap;
	}
	
	/**
	 * Lazily creates an empty map, so callers never get null.
	 */
	public HashMap <String, String> getBookUpdateInfoMap() {
		if(bookUpdateinfo == null)
		{
			bookUpdateinfo = new HashMap <String, String>();
		}
		return bookUpdateinfo;
	}
	
	public void setBookUpdateinfo(HashMap <String, String> bookUpdateinfo) {
		this.bookUpdateinfo = bookUpdateinfo;
	}
	
	public void addBooksInBookMap(int i, AltelinBook eb){
		bookMapById.put(eb.getBookId(), eb);
		bookMapByIndex.put(i, eb);
	}
	
	public HashMap<Integer, AltelinBook> getBookMapByIndex() {
		return bookMapByIndex;
	}
	
	public AltelinBook getBookFromBookMapByIndex(int i) {
		return bookMapByIndex.get(i);
	}
	
	public Collection<AltelinBook> getBooks() {
		return bookMapById.values();
	}
	
	public boolean containsBookWithId(String bookId) {
		return bookMapById.containsKey(bookId);
	}
	
	public AltelinBook getBookById(String bookId) {
		return bookMapById.get(bookId);
		
	}
	/**
	 * Reads the catalog's current course, not this instance. Books with assessments are renumbered
	 * from 0 in the values' iteration order; for example, if only the book at index 1 qualifies,
	 * the result is {0: that book}.
	 */
	public HashMap<Integer, AltelinBook> getBooksWithAssesments(){
		AltelinBook book;
		int i = 0;
		HashMap<Integer, AltelinBook> assMap = new HashMap<Integer, AltelinBook>();
		Collection<AltelinBook> books = AltelinCatalog.getinstance().getCurrentCourse().getBookMapByIndex().values();
		Iterator<AltelinBook> it = books.iterator(); 
		while (it.hasNext()) {
			book = it.next();
			if(book.hasAssessments){
			assMap.put(i, book);
			i++;
			}
		}
				return assMap;
		
	}
}

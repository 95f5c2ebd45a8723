/*
 * Keeps the app-wide catalog of courses, the currently selected course and book, and a content
 * path override, all in one lazily created instance. refreshAllCourseData queries the book-details
 * content provider for the user's enabled books and collects ids, folders and timestamps. From
 * these it builds a single "All Books" course, then registers it and makes it current.
 * setCurrentBookId then selects a book: if the current course lacks it, the method switches to a
 * course whose book list holds it, loading that course's books from their bookpackage.json files
 * when none are loaded yet. The chosen book's access-info cache is then built once.
 */
package com.altelin.android.content;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.altelin.android.content.providers.BookDetailsContentProvider;
import com.altelin.android.datamanagers.AccessInfoCacheBuilder;
import com.altelin.android.datamodels.AccessInfo;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.ignitor.application.IgnitorApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The constructors are private, use getinstance() method to use AltelinCatalog
 */
public class AltelinCatalog {

	/**
	 * Keyed by course name and null until the first addCourse. getCourse, getBookName,
	 * getBookWithId and buildAndSetCourse all dereference it, so a course must be added before
	 * they are called.
	 */
	private HashMap<String, AltelinCourse> coursesList = null;
	private AltelinCourse currentCourse = null;
    private AltelinBook currentBook = null;
    /**
     * When set, this takes precedence over the current book's folder in getContentPath.
     */
    private String contentItemPath;
    private int enabledBooksCount;

    private boolean isPackage = false;
    public boolean isPackage(){
        return isPackage;
    }
    public void setPackage(final boolean isPackage){
        this.isPackage = isPackage;
    }

	private AltelinCatalog() {

	}

    private static AltelinCatalog sInstance;

	/**
	 * Created on first call. Every caller shares this one instance and its current course and
	 * book.
	 */
	public static AltelinCatalog getinstance() {
		if (sInstance == null) {
			sInstance = new AltelinCatalog();
		}
		return sInstance;
	}
	
	public void addCourse(AltelinCourse ec){
		
		if(coursesList == null){
			coursesList = new HashMap<String, AltelinCourse>();
		}
		// A course with the same name replaces the earlier one.
		coursesList.put(ec.getCourseName(), ec);
	}
	
	public HashMap<String, AltelinCourse> getCourses() {
		return coursesList;
	}

	public AltelinCourse getCourse(String courseName) {
		return coursesList.get(courseName);
	}

	public void setCurrentCourse(AltelinCourse ec){
		this.currentCourse = ec;
	}
	
	public AltelinCourse getCurrentCourse(){
		return this.currentCourse;
	}
	
	/** Should set the current book after setting current course **/
	public AltelinBook getCurrentBook() {
		return currentBook;
	}
	public void setCurrentBook(AltelinBook currentBook) {
		this.currentBook = currentBook;
	}
	
	/** Build accessinfo cache for current book */
	public void buildAccessinfoCache(AltelinBook currentBook, boolean isUpdate){
		
		if(currentBook == null) return;
		// Builds only when no cache exists, unless isUpdate forces a rebuild that replaces the old
		// map.
		if(currentBook.getAccessInfoCacheMap() == null || isUpdate){
			AccessInfoCacheBuilder aicb = new AccessInfoCacheBuilder();
			HashMap<String,AccessInfo> accessInfoCache = aicb.getCache(currentBook.getBookId());
			currentBook.setAccessInfoCacheMap(accessInfoCache);
		}
	}
	/** Should set the current book after setting current course **/
	public void setCurrentBookId(String bookId) {
		
		if (currentCourse != null) {
			// Looks in the current course first. Only a miss triggers the scan over all courses.
			AltelinBook currentBook = currentCourse.getBookById(bookId);
			if (currentBook == null){
				//Book is not in the current course: switch to the course holding it
				buildAndSetCourse(bookId);
			}
			// Looked up again because buildAndSetCourse may have changed currentCourse. If no
			// course lists the id, the current course stays as it was, and whatever its
			// getBookById returns is stored.
			this.setCurrentBook(currentCourse.getBookById(bookId));
			// Passes false, so a book that already has a cache keeps it.
			buildAccessinfoCache(this.currentBook, false);
		} else {
			Log.d("Catalog", "currentCourse is null");
		}
	}
	
	private void buildAndSetCourse(String bookId) {
		//iterate through all courses and
		//check if the courselist has book with the bookid passed
		//if yes - set that course as currently selected course.
		for (AltelinCourse ec : coursesList.values()) {
			ArrayList<String> booklist = ec.getBookList();
			if(booklist.contains(bookId)){
				// Books are loaded from disk only when the course has none in its map yet, so a
				// course that is already populated is not re-read.
				if (ec.getBookMapByIndex().size() == 0) {
					
		            for (int i=0;i<booklist.size();i++){
		            	String book_id = booklist.get(i);
		            	String bookLocation = ec.getBookLocationMap().get(book_id); 			
		               	File bookPackage = new File(bookLocation+"/bookpackage.json");
		               	if(bookPackage.exists()){
		               		AltelinBook eb = new AltelinBook(IgnitorApplication.getContext(),bookLocation+"/bookpackage.json");
		               		eb.setBookFilePath(bookLocation);
		               		// Index i keeps map positions aligned with booklist order. A book
		               		// without a bookpackage.json is skipped and leaves its index empty.
		               		ec.addBooksInBookMap(i, eb);
		               	}
		            }
		        }
				setCurrentCourse(ec);
			}
		}
	}

    public String getBookName(String bookId, Context context) {
        //iterate through all courses and
        //return the display name of the first book package found for the bookid passed
        AltelinBook requiredBook = null;
        for (AltelinCourse ec : coursesList.values()) {
            // Courses are visited in HashMap order, and the first course whose location has a
            // bookpackage.json decides the name.
            String bookLocation = ec.getBookLocationMap().get(bookId);
            File bookPackage = new File(bookLocation+"/bookpackage.json");
            if(bookPackage.exists()){
                // The whole package file is parsed just to read the display name. The book is not
                // added to any course.
                AltelinBook eb = new AltelinBook(context,bookLocation+"/bookpackage.json");
                if(eb != null){
                    eb.setBookFilePath(bookLocation);
                    requiredBook = eb;
                    break;
                }
            }
        }
        if (requiredBook != null){
            return requiredBook.getDisplayName();
        } else {
            Log.d("Catalog", "No book found for id "+bookId);
            return null;
        }
    }

    public String getContentPath(){
        // Order of precedence: the explicit content item path, then the current book's folder,
        // then an empty string when neither exists.
        return (contentItemPath != null) ? contentItemPath : (currentBook != null) ? currentBook.getBookFilePath() : "";
    }

    public void setContentItemPath(String contentItemPath) {
        this.contentItemPath = contentItemPath;
    }

    public void setTotalEnabledBooks(int enabledBooks){
        this.enabledBooksCount = enabledBooks;
    }

    public int getTotalEnabledBooks(){
        return enabledBooksCount;
    }

    public AltelinBook getBookWithId(String bookId){
        for (AltelinCourse ec : coursesList.values()) {
            // Returns the book from the first matching course in HashMap iteration order, or null
            // when no course contains it.
            if (ec.containsBookWithId(bookId)){
                return ec.getBookById(bookId);
            }
        }
        return null;
    }

    public void refreshAllCourseData(Context context){
        HashMap<String, String> bookLastUpdatedTimeStamp = new HashMap<String, String>();
        ArrayList<String> allBookList = new ArrayList<String>();
        HashMap<String,String> allBookLocationMap = new HashMap<>();
        ArrayList<String> enabledBookList = new ArrayList<String>();

        String altelinID = DeviceUtils.getAltelinID(context,
                "CourseScreenActivity");

        Cursor coursecursor = null;
        try {

            // Selects rows for this user whose status is "enabled", newest purchase first. The
            // same book id may appear in several rows.
            coursecursor = context.getContentResolver()
                    .query(BookDetailsContentProvider.CONTENT_URI,
                            BookDetailsContentProvider.projection,
                            "user_id LIKE ? and book_status LIKE ?",
                            new String[]{altelinID, "enabled"},
                            "purchased_at DESC");

            if (coursecursor != null) {
                // On an empty cursor isAfterLast is already true, so the loop is skipped and an
                // "All Books" course with empty lists is still built.
                coursecursor.moveToFirst();
                while (!coursecursor.isAfterLast()) {
                    String bookID = coursecursor.getString(coursecursor
                            .getColumnIndex("book_id"));
                    String bookPath = coursecursor.getString(coursecursor
                            .getColumnIndex("book_path"));
                    String bookURIString = coursecursor.getString(coursecursor
                            .getColumnIndex("url"));

                    String timeStamp = coursecursor.getString(coursecursor
                            .getColumnIndex("updated_at"));
                    // A book counts as enabled if it has a url, or, failing that, if its local
                    // folder bookPath/bookID exists on disk.
                    if (bookURIString != null && !bookURIString.isEmpty()) {
                        if (!enabledBookList.contains(bookID)) {
                            enabledBookList.add(bookID);
                        }
                    } else {
                        if (bookPath != null && !bookPath.isEmpty()) {
                            String bookLocation = bookPath + "/" + bookID;
                            File bookLocFile = new File(bookLocation);
                            if (bookLocFile.exists()) {
                                if (!enabledBookList.contains(bookID)) {
                                    enabledBookList.add(bookID);
                                }
                            }
                        }
                    }

                    // Only the first row per book is kept. Because of the DESC sort, that is the
                    // row with the latest purchased_at.
                    if (!bookLastUpdatedTimeStamp.containsKey(bookID)) {
                        bookLastUpdatedTimeStamp.put(bookID, timeStamp);
                    }

                    if (!allBookList.contains(bookID)) {
                        allBookList.add(bookID);
                    }

                    // Url books get a location even when the folder is absent, recorded from the
                    // first row only. Local-only books get one only when the folder exists, and a
                    // later row for the same id overwrites it.
                    if (bookURIString != null && !bookURIString.isEmpty()) {
                        if (!allBookLocationMap.containsKey(bookID)) {
                            File file = new File(bookPath + "/" + bookID);
                            String location = file.getPath();
                            allBookLocationMap.put(bookID, location);
                        }
                    } else {
                        if (bookPath != null && !bookPath.isEmpty()) {
                            File file = new File(bookPath + "/" + bookID);
                            if (file.exists()) {
                                String location = file.getPath();
                                allBookLocationMap.put(bookID, location);
                            }
                        }
                    }
                    coursecursor.moveToNext();
                }

                // Every book from the query is listed, but only enabled ones go into
                // enabledBookList, and the location map may lack books whose folder is missing.
                AltelinCourse courseAllBooks = new AltelinCourse("All Books",
                        allBookList, allBookLocationMap, enabledBookList,
                        bookLastUpdatedTimeStamp);
                courseAllBooks = courseAllBooks.buildAltelinCourse(courseAllBooks);
                addCourse(courseAllBooks);
                // Replaces any earlier "All Books" course under the same name and makes the new
                // one current. currentBook is not changed here.
                setCurrentCourse(courseAllBooks);
            }
        } catch(SQLException e){
            // A query failure is only logged. If it happens mid-loop, no course is added and the
            // previous current course remains.
            Log.e("AltelinCatalog", e.getMessage());
        } finally {
            if (coursecursor != null){
                coursecursor.close();
            }
        }
    }

}

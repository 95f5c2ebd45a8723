package com.altelin.content;

import android.content.Context;

import com.altelin.android.assetmanagement.AssetManager;
import com.altelin.android.content.BookDetailsManager;
import com.altelin.android.content.jsonmodels.AccessControlInfo;
import com.altelin.android.datamanagers.AccessControlManager;
import com.altelin.android.lib.pojos.BookEntry;
import com.altelin.android.lib.utils.FileUtils;
import com.altelin.ignitor.application.IgnitorApplication;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Merges course-level and book-level grants from one JSON payload into one BookEntry per book id.
 * It then replaces the access and book tables with that merged set and returns true only if every
 * step finished.
 */
public class AccessInfoWriter {

    Context                             mContext            = null;
    private HashMap<String, BookEntry>      mAllBooksAccessInfoList;

    public AccessInfoWriter(Context aContext) {
        mContext = aContext;
    }

    /**
     * Convert the remote json string to the corresponding POJO objects and then parse and write to DB.
     */
    public boolean parseAndWriteToDb(String aRemote) {

	AssetManager downloadManager = AssetManager.getInstance();

	// Initialize the access info array. Clear the contents
	mAllBooksAccessInfoList = new HashMap<String, BookEntry>();

	boolean lSuccess = false;

	try {

	    // Construct the master json from string
	    AccessControlInfo masterInfo = new Gson().fromJson(aRemote,
		    AccessControlInfo.class);

	    // A null courses or books array throws in the loop below. The catch then returns false
	    // before any table is disabled.
	    AccessControlInfo.Course [] coursesInfo = masterInfo.courses;

	    // Go through all the courses
	    for (AccessControlInfo.Course course : coursesInfo) {

			// The catalog file is written before this course's books are merged, so it stays on
			// disk even if a later step fails.
			writeCourseToFile(course);
			
			// Calculate book access start date, end date for all the books in the current course
			for (AccessControlInfo.Course.Book book : course.books) {
	
			    // Course books take the course dates and use the course guid as the purchased
			    // guid. They carry no items, so a null list is passed.
			    BookEntry bookEntry = new BookEntry(book.guid, "", book.infoUrl, "", -1, "", course.starts,
				    course.ends, course.assignedVia, course.onStore,
				    course.guid, course.purchasedAt,book.updatedAt);
	
			    // Add to book information to the list if it is not present,
			    // or update the values if it is present.
			    addToAllBooksAccessInfoList(bookEntry, null);
			}
	    }

	    // Go through all the books in the content info
	    AccessControlInfo.Book[] booksInfo = masterInfo.books;

	    // Books are merged only after all courses. For a book in both, this step sets the book
	    // guid as purchased guid and supplies the item list.
	    for (AccessControlInfo.Book book : booksInfo) {

		long bookStartDate = book.starts;
		long bookEndDate = book.ends;

		// Construct BookEntry with information from the book. No BookItems information for now
		BookEntry bookEntry = new BookEntry(book.guid, "", book.infoUrl, "", -1, "", book.starts,
			book.ends, book.assignedVia, book.onStore,
			book.guid, book.purchasedAt, book.updatedAt);

			ArrayList<BookEntry.BookItem> bookItemsList = new ArrayList<BookEntry.BookItem>(
					book.items.length);

			for (AccessControlInfo.Book.Item item : book.items) {
	
			    // A positive book start that is earlier than the item start replaces it. For
			    // example, book 100 and item 200 gives 100. The item object is changed in place.
			    if ((bookStartDate > 0)
				    && (bookStartDate < item.starts)){
	
					// Limit the start date of the items to the book start date.
					item.starts = bookStartDate;
			    }
	
			    // A book end later than the item end replaces it. For example, book 500 and item
			    // 300 gives 500. Both checks only widen the item window.
			    if ((bookEndDate > 0)
				    && (bookEndDate > item.ends)){
	
					// Limit item end date to book end date.
					item.ends = bookEndDate;
			    }
	
			    BookEntry.BookItem bookItem = new BookEntry.BookItem(item.guid, item.starts, item.ends,
					item.type, "", "", 
					item.startPosition, item.endPosition, 
					item.numberOfTimes, item.assignedVia, 
					item.onStore, book.guid, "");
	
			    bookItemsList.add(bookItem);
			}
	
			// Add book information to the list if it is not present,
			// or update the values if it is present.
			addToAllBooksAccessInfoList(bookEntry, bookItemsList);
	    }

	    // Disable all the previous access info rows in the database
		AccessControlManager.disableAllAccessInfo();
		
		// Disable all rows in Book tables
		BookDetailsManager.disableAllBooks(mContext);
		
		// Insert every entry from the BookEntry HashMap into the db
		for (BookEntry book : mAllBooksAccessInfoList.values()) {

			// Insert access info into DB
			AccessControlManager.insertAccessInfoFromBookEntry(book);
			BookDetailsManager.insertOrUpdateBookDetails(book, mContext);
			
			// Check if the book exists
			if (!doesBookExists(book.bookId)) {
			
			// If book doesnt exists in the file system then create an entry in Asset Download DB
				
				/*
				 *  Expected Size = 12345L as a placeholder, as the actual size is not known.
				 */
				
				downloadManager.createBookInfoDownloadEntry(book.bookId,
							book.bookHash, book.bookUrl, 12345L,
							book.updatedAt);
			
			}
			else {
				// The path matches the one doesBookExists tests.
				BookDetailsManager.updateBookStatus(mContext, mContext.getApplicationInfo().dataDir + "/" + "books/" + book.bookId, book.bookId);
			}
		}
    
	    // Return a positive result when succeeded
	    lSuccess = true;

	} catch (Exception e) {
	    // An exception thrown after the tables were disabled also lands here. Rows written before
	    // it stay, and false is returned.
	    e.printStackTrace();
	}

	return lSuccess;
    }
    
    /**
     * Writes the course information to a corresponding course_catalog.json file
     * @param pCourse the course to write
     */
    private void writeCourseToFile(AccessControlInfo.Course pCourse){
    	// Writes <courseGuid>_catalog.json holding the course name and its book guids.
    	JSONObject courseDetails = new JSONObject();
    	JSONArray bookList = new JSONArray();
    	for (AccessControlInfo.Course.Book book : pCourse.books){
    		bookList.put(book.guid);
    	}
    	try {
			courseDetails.put("bookList", bookList);
			courseDetails.put("courseName", pCourse.name);
			File booksDir = new File(mContext.getApplicationInfo().dataDir + "/books/");
			File catalogFile = new File(booksDir, pCourse.guid + "_catalog.json");
			// A guid that resolves outside the books directory, such as one containing "../",
			// throws here. That skips only this file, because the catch below stops it from
			// failing the whole parse.
			if (!isInsideDirectory(booksDir, catalogFile)) {
				throw new IOException("Invalid course id: " + pCourse.guid);
			}
	    	FileUtils.writeFileData(catalogFile, courseDetails.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    }

    private static boolean isInsideDirectory(File aDir, File aFile) throws IOException {
    	// The trailing separator stops a sibling such as "books2" from matching the "books"
    	// prefix.
    	String dirPath = aDir.getCanonicalPath() + File.separator;
    	return aFile.getCanonicalPath().startsWith(dirPath);
    }

    private void addToAllBooksAccessInfoList(BookEntry pBookEntry, ArrayList<BookEntry.BookItem> pBookItems) {

	// If book entry does not exist, then add it into list
	if (!mAllBooksAccessInfoList.containsKey(pBookEntry.bookId)) {

	    // Assign new Book Items list to this book info
	    pBookEntry.items = pBookItems;

	    // Insert book information into list
	    mAllBooksAccessInfoList.put(pBookEntry.bookId, pBookEntry);
	}

	// Else book exists in list then update the values
	else {

	    // Obtain the book information from the list
	    BookEntry bookInfo = mAllBooksAccessInfoList
		    .get(pBookEntry.bookId);

	    // Update access start date and end date values. 
	    // A start date of -1 is not considered.
	    if (pBookEntry.bookStartDate != -1){
	    	// A start of -1 is skipped so it never wins the minimum. For example, stored 100 and
	    	// new -1 keeps 100, while new 50 gives 50.
	    	bookInfo.bookStartDate = Math.min(pBookEntry.bookStartDate, bookInfo.bookStartDate);
	    }
	    // An end of -1 can never lower a stored end here.
	    bookInfo.bookEndDate = Math.max(pBookEntry.bookEndDate, bookInfo.bookEndDate);

	    // Assign the latest purchased GUID
	    bookInfo.purchasedGuid = pBookEntry.purchasedGuid;

	    // Append book items to the list
	    if (bookInfo.items != null) {
			// Because courses merge before books, a non-null stored list only ever meets a book's
			// non-null list. A course list here would be null and addAll would throw.
			bookInfo.items.addAll(pBookItems);
	    } else {
	    	bookInfo.items = pBookItems;
	    }

	    // Put the book information into the list
	    mAllBooksAccessInfoList.put(pBookEntry.bookId, bookInfo);
	}
    }

    private static boolean doesBookExists(String aBookId) {

	String bookPath = IgnitorApplication.getContext().getApplicationInfo().dataDir + "/books/"
		+ aBookId;
	File bookFile = new File(bookPath);

	// True for a file or a directory of that name.
	return bookFile.exists();
    }
}

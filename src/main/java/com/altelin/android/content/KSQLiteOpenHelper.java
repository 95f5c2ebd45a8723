/*
 * Opens a SQLCipher-encrypted database for one book and caches the open handle for reuse.
 * getReadableDatabase checks that the file exists and fetches the book's key for this device's
 * user from BookDetailsContentProvider. It may first copy the file into a per-book internal
 * folder, then opens it. close releases the cached handle. Both methods are synchronized and share
 * mDatabase and mIsInitializing.
 */
package com.altelin.android.content;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.DefaultDatabaseErrorHandler;
import android.os.Build;

import com.altelin.android.content.providers.BookDetailsContentProvider;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.FileUtils;
import com.altelin.android.lib.utils.Log;

import java.io.File;
import java.io.FileNotFoundException;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public abstract class KSQLiteOpenHelper {
	private SQLiteDatabase mDatabase = null;
	/**
	 * Set while opening, so a nested getReadableDatabase call or a close during opening throws
	 * IllegalStateException.
	 */
	private boolean mIsInitializing = false;
	private String dbPath;
	private final SQLiteDatabase.CursorFactory mFactory;
	private String TAG = "KQLOH";
	private Context mContext;
	private String bookId;

	private KSQLiteOpenHelper(String pathTodb, SQLiteDatabase.CursorFactory factory,
			int version, DatabaseErrorHandler errorHandler) {
		if (version < 1)
			throw new IllegalArgumentException("Version must be >= 1, was "
					+ version);
		if (errorHandler == null)
			throw new IllegalArgumentException(
					"DatabaseErrorHandler param value can't be null.");
		dbPath=pathTodb;
		mFactory = factory;
		
	}
	
	public KSQLiteOpenHelper(String pathTodb, SQLiteDatabase.CursorFactory factory,
			int version,Context pContext) {
		this(pathTodb, factory, version, new DefaultDatabaseErrorHandler());
		mContext=pContext;
	}
	public KSQLiteOpenHelper(String pathTodb, String bookId, SQLiteDatabase.CursorFactory factory,
			int version,Context pContext) {
		this(pathTodb, null, 1,pContext);
		this.bookId = bookId;
	}

	/**
	 * Returns the cached handle while it is open and reopens otherwise. Throws
	 * FileNotFoundException when dbPath does not exist; this check runs before any copy.
	 */
	public synchronized SQLiteDatabase getReadableDatabase() throws FileNotFoundException {
		if (mDatabase != null) {
			if (mDatabase.isOpen()) {
				return mDatabase; 
			}
			mDatabase = null;
		}

		if (mIsInitializing) {
			throw new IllegalStateException(
					"getReadableDatabase called recursively");
		}

		SQLiteDatabase db = null;
		try {
			mIsInitializing = true;
			AltelinCatalog.getinstance().getContentPath();
			File keys = new File(dbPath);
			if(!keys.exists()) {
				throw new FileNotFoundException("Keys not found");
			}
			// The key may be null when no matching book row exists.
			String key = getKey(bookId);
			// databases outside the app's books and content folders are first copied to internal storage
			if (!(dbPath.startsWith("/data/data/com.b2c.cengage/books/") || dbPath.startsWith("/data/data/com.b2c.cengage/content/"))) {
				// dbPath is replaced for good, so later opens use the copy directly.
				dbPath = getUpdatedDbPath(bookId, dbPath);
			}
			// open flags: no localized collators
			db = SQLiteDatabase.openDatabase(dbPath,key, mFactory,16);
			
			mDatabase = db;
			return mDatabase;
		} finally {
			mIsInitializing = false;
			if (db != null && db != mDatabase) {
				db.close();
			}
		}
	}
	
	/**
	 * Copies the database once to enc_keys.db in a folder named by the book id. An existing copy
	 * is reused without copying again, and a failed copy falls back to the original location.
	 */
	private String getUpdatedDbPath(String bookId, String dbLocation){
		String toc_key_datbases_path = "/data/data/com.b2c.cengage/toc_databases//"+bookId+"/enc_keys.db";
		if(!new File(toc_key_datbases_path).exists()){
		boolean fileStatus = FileUtils.copyFile(dbLocation, toc_key_datbases_path);
		if(fileStatus){
			return toc_key_datbases_path;
		}else{
			return dbLocation;
		}}
		else{
			return toc_key_datbases_path;
		}
	}
	/**
	 * Looks up the key for the book id of the catalog's current book, so the current book must be
	 * set before opening. Returns null when there is no row or an SQLException occurs.
	 */
	private String getKey(String bookId1){
		 bookId1 = AltelinCatalog.getinstance().getCurrentBook()
				.getBookId();
	    Cursor cursorBD = null;
	    String altelinID = DeviceUtils.getAltelinID(mContext, TAG);
	    try{
	    cursorBD = mContext
				.getContentResolver()
				.query(BookDetailsContentProvider.CONTENT_URI,
						BookDetailsContentProvider.projection,
						"user_id = ? and book_id =?",
						new String[] { altelinID, bookId1},
						null);
		if (cursorBD!=null && cursorBD.moveToFirst()){
			return cursorBD.getString(cursorBD.getColumnIndex("key"));
		}
	    }
		catch(SQLException e){
			Log.e(TAG,e.getMessage());
		}
	    finally {
			if (cursorBD != null) {
				cursorBD.close();
			}
		}
		return null;
	}

	/**
	 * Closing is rejected while opening is in progress; after a close, the next
	 * getReadableDatabase reopens the file.
	 */
	public synchronized void close() {
		if (mIsInitializing)
			throw new IllegalStateException("Closed during initialization");

		if (mDatabase != null && mDatabase.isOpen()) {
			mDatabase.close();
			mDatabase = null;
		}
	}

}

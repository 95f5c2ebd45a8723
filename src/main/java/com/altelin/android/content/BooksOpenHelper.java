/*
 * Opens one encrypted SQLite file through SQLCipher and keeps it open as a shared handle. A
 * singleton is created with a fixed path, and getDatabase either returns the cached open handle or
 * opens the file. A new file gets every table created at the current version. A file with an older
 * stored version is brought forward by the chained steps in onUpgrade inside one transaction, and
 * recreateBookDetails rebuilds the book table during two of those steps. Calls are serialized on
 * the instance, and close drops the handle so the next getDatabase reopens it.
 */
package com.altelin.android.content;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileNotFoundException;

import net.sqlcipher.database.SQLiteDatabase;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class BooksOpenHelper {
	/**
	 * Version stamped on new files and targeted by upgrades; each onUpgrade step moves the stored
	 * version up by one from INITIAL_VERSION, so raising this without adding a matching step
	 * leaves the version short and the upgrade transaction is never committed.
	 */
	public static final int mDatabaseVersion = 5;

	/**
	 * Cached handle shared by all callers; getDatabase reuses it while open and discards it once
	 * closed.
	 */
	private SQLiteDatabase mDatabase = null;
	private final String dbPath;
	private final SQLiteDatabase.CursorFactory mFactory;
	/**
	 * True only while getDatabase is opening; Java monitors are reentrant, so synchronized alone
	 * would not stop the same thread from re-entering.
	 */
	private boolean mIsInitializing = false;
	private int INITIAL_VERSION = 1;

	private Context mContext;
	/**
	 * Values stored in is_recommendations_cached; the schema's DEFAULT 0 matches FALSE, so new
	 * rows start as not cached.
	 */
	public static final int STATUS_RECOMMENDATIONS_CACHED_TRUE = 1;
	public static final int STATUS_RECOMMENDATIONS_CACHED_FALSE = 0;

	public static final String TABLE_BOOK_DETAILS = "book_details";
	/**
	 * ON CONFLICT REPLACE makes an insert with an existing (user_id, book_id) pair delete the old
	 * row and keep the new one instead of failing.
	 */
	public static final String CREATE_BOOK_DETAILS_TABLE = "CREATE TABLE "
			+ TABLE_BOOK_DETAILS
			+ " ( _id INTEGER PRIMARY KEY AUTOINCREMENT , "
			+ "user_id\tTEXT NOT NULL, book_id TEXT NOT NULL, name TEXT, url TEXT, hash_value TEXT, size TEXT, key TEXT, start_date TEXT NOT NULL, end_date TEXT NOT NULL, license_status INTEGER DEFAULT 0, book_status TEXT, book_path TEXT, is_new_book , purchased_at TEXT, updated_at TEXT, is_recommendations_cached INTEGER DEFAULT 0 , UNIQUE(user_id,book_id) ON CONFLICT REPLACE)";

	public static final String COLUMN_USER_ID = "user_id";
	public static final String COLUMN_IS_RECOMMENDATIONS_CACHED = "is_recommendations_cached";
	public static final String COLUMN_BOOK_ID = "book_id";
	public static final String COLUMN_PURCHASED_AT = "purchased_at";
	public static final String COLUMN_UPDATED_AT = "updated_at";
	public static final String COLUMN_BOOK_STATUS = "book_status";

	private static BooksOpenHelper instance;

	public synchronized static BooksOpenHelper getDatabaseInstance(
			Context context) {
		// Native libraries are loaded on every call, before the instance check.
		SQLiteDatabase.loadLibs(context);
		// Only the first caller's context is kept, and the path is fixed, so later contexts are
		// ignored.
		if (instance == null)
			instance = new BooksOpenHelper(
					"/data/data/com.b2c.cengage/databases/BookDetails.db", null,
					context);
		return instance;
	}

	public BooksOpenHelper(String path, SQLiteDatabase.CursorFactory factory, Context context) {
		mContext = context;
		dbPath = path;
		mFactory = factory;

	}

	/**
	 * Returns null, rather than throwing, when the file cannot be opened, so callers must check
	 * for it.
	 */
	public synchronized SQLiteDatabase getDatabase()
			throws FileNotFoundException {

		SQLiteDatabase.loadLibs(mContext);
		if (mDatabase != null) {
			if (mDatabase.isOpen()) {
				return mDatabase;
			}
			// A closed handle is dropped so that the file is opened again below.
			mDatabase = null;
		}

		if (mIsInitializing) {
			throw new IllegalStateException(
					"getDatabase is called recursively");
		}

		boolean success = false;
		SQLiteDatabase db = null;
		try {

			mIsInitializing = true;

			// Existence is checked before mkdirs, because mkdirs would otherwise make the path
			// exist.
			boolean isDbCreated = new File(dbPath).exists();
			try {
				File file = new File(dbPath);
				// mkdirs creates the path itself as a directory along with its parents; for a
				// missing database the empty directory is deleted again, leaving only the parents
				// for openOrCreateDatabase.
				file.mkdirs();
				if (!isDbCreated)
					file.delete();
				db = SQLiteDatabase.openOrCreateDatabase(file,
						"YOUR_DATABASE_KEY", null);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

			// Example: stored version 3 runs the steps for 3 and 4, ends at 5 and commits. A
			// stored 0 enters this block, but no step matches, so the transaction rolls back.
			if (isDbCreated && db.getVersion() < mDatabaseVersion) {
				db.beginTransaction();
				try {
					onUpgrade(db);
					// onUpgrade swallows its own errors and sets the version step by step; an
					// unfinished upgrade is rolled back (the file keeps its old version) and
					// retried on the next open.
					if (db.getVersion() >= mDatabaseVersion)
						db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}

			// For a new file the version is set first and the tables are created without a
			// transaction.
			if (!isDbCreated) {
				db.setVersion(mDatabaseVersion);

				db.execSQL(CREATE_BOOK_DETAILS_TABLE);
				String createContentDynamicTable = "CREATE TABLE content_dynamic"
						+ " ( _id INTEGER PRIMARY KEY AUTOINCREMENT"
						+ " , user_id\tTEXT NOT NULL, book_id\tTEXT NOT NULL, uri\tTEXT NOT NULL, class\tTEXT NOT NULL, parameters\tTEXT NOT NULL, name\tTEXT NOT NULL, is_content\tTEXT NOT NULL, is_assessment\tTEXT NOT NULL, is_homework\tTEXT NOT NULL, show_in_live_page\tTEXT NOT NULL, show_in_toc\tTEXT NOT NULL, glossary_meaning TEXT NOT NULL, passwd TEXT NOT NULL, src\tTEXT, parent_path TEXT NOT NULL , is_new_content TEXT NOT NULL, guid TEXT, is_streamable TEXT, target_guid TEXT, parent_guid TEXT, file_type TEXT, UNIQUE(user_id,book_id,uri,target_guid) ON CONFLICT REPLACE)";
				db.execSQL(createContentDynamicTable);

				String createKeysDynamicTable = "CREATE TABLE keys_dynamic"
						+ " (source_file_path\tTEXT \tNOT NULL,"
						+ "md5o\tTEXT NOT NULL,md5e\tTEXT NOT NULL, destination_file_path\tTEXT\tNOT NULL,mimetype TEXT NOT NULL,fileSize INTEGER NOT NULL,key BLOB,source_parent_file_path TEXT NOT NULL)";

				db.execSQL(createKeysDynamicTable);

				// These use IF NOT EXISTS, unlike the three tables above.
				db.execSQL("CREATE TABLE IF NOT EXISTS access_info ( _id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, guid TEXT NOT NULL, start_date INTEGER, end_date INTEGER, start_position INTEGER, end_position INTEGER, no_of_times INTEGER, view_count INTEGER, type TEXT, assigned_via TEXT, on_store INTEGER, purchased_guid TEXT, purchase_options TEXT, prerequsite TEXT, is_enabled TEXT, book_id TEXT, date_created INTEGER )");
				db.execSQL("CREATE TABLE IF NOT EXISTS recommendations ( _id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, book_id TEXT NOT NULL, guid TEXT NOT NULL, display_name TEXT , primary_tag TEXT, secondary_tag TEXT, priority INTEGER, date_created INTEGER, date_updated INTEGER )");
				db.execSQL("CREATE TABLE IF NOT EXISTS video_downloads ( _id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, video_id TEXT NOT NULL, download_status TEXT , target_id TEXT , date_created INTEGER )");
				db.execSQL("CREATE TABLE IF NOT EXISTS qr_info ( _id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, qr_code TEXT NOT NULL, target_guid TEXT NOT NULL, asset_type TEXT NOT NULL, book_id TEXT  )");
				
				db.execSQL("CREATE TABLE IF NOT EXISTS altelin_user_details ( _id INTEGER PRIMARY KEY AUTOINCREMENT, academic_class_id INTEGER, academic_class_name TEXT, center_id INTEGER, center_name TEXT, created_at TEXT, altelin_id TEXT, email TEXT, extras TEXT, institute_id INTEGER, institute_name TEXT, is_activated BOOL, last_content_purchased INTEGER, last_sign_out_at INTEGER, rollno TEXT, section_id INTEGER, section_name TEXT, updated_at TEXT, phone_number TEXT, login_mode TEXT, profile TEXT )");
				
			}

			mDatabase = db;
			success = true;
			return mDatabase;
		} finally {
			mIsInitializing = false;
			if (!success) {
				// The cached handle is never closed here; only a handle opened by this call is
				// released on failure.
				if (db != mDatabase && db != null) {
					db.close();
				}
			}
		}
	}

	/**
	 * Each block tests the version left by the one before, so one call climbs from any stored
	 * version between 1 and 4 up to 5. An exception stops the remaining steps and is only logged,
	 * leaving getDatabase to see a version below target and roll back.
	 */
	private void onUpgrade(SQLiteDatabase db) {

		try {
			if (db.getVersion() == INITIAL_VERSION) {
				String sql1 = "ALTER TABLE " + TABLE_BOOK_DETAILS + " ADD COLUMN "
						+ COLUMN_PURCHASED_AT + " TEXT";
				db.execSQL(sql1);
				String sql = "ALTER TABLE " + TABLE_BOOK_DETAILS + " ADD COLUMN "
						+ COLUMN_UPDATED_AT + " TEXT DEFAULT ' '";
				db.execSQL(sql);
				db.setVersion(db.getVersion() + 1);
			}
			if (db.getVersion() == (INITIAL_VERSION + 1)) {
				db.execSQL("CREATE TABLE IF NOT EXISTS qr_info ( _id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, qr_code TEXT NOT NULL, target_guid TEXT NOT NULL, asset_type TEXT NOT NULL, book_id TEXT  )");
				db.execSQL("CREATE TABLE IF NOT EXISTS altelin_user_details ( _id INTEGER PRIMARY KEY AUTOINCREMENT, academic_class_id INTEGER, academic_class_name TEXT, center_id INTEGER, center_name TEXT, created_at TEXT, altelin_id TEXT, email TEXT, extras TEXT, institute_id INTEGER, institute_name TEXT, is_activated BOOL, last_content_purchased INTEGER, last_sign_out_at INTEGER, rollno TEXT, section_id INTEGER, section_name TEXT, updated_at TEXT, phone_number TEXT, login_mode TEXT, profile TEXT )");
				db.setVersion(db.getVersion() + 1);
			}
			if (db.getVersion() == (INITIAL_VERSION + 2)) {
				db.execSQL("CREATE TABLE IF NOT EXISTS altelin_user_details ( _id INTEGER PRIMARY KEY AUTOINCREMENT, academic_class_id INTEGER, academic_class_name TEXT, center_id INTEGER, center_name TEXT, created_at TEXT, altelin_id TEXT, email TEXT, extras TEXT, institute_id INTEGER, institute_name TEXT, is_activated BOOL, last_content_purchased INTEGER, last_sign_out_at INTEGER, rollno TEXT, section_id INTEGER, section_name TEXT, updated_at TEXT, phone_number TEXT, login_mode TEXT, profile TEXT )");
				//recreate the book_details table
				recreateBookDetails(db);
				// Assigning INITIAL_VERSION + 3 gives the same value as adding one inside this
				// block.
				db.setVersion(INITIAL_VERSION + 3);
			}

			if (db.getVersion() == (INITIAL_VERSION + 3)) {
				db.execSQL("CREATE TABLE IF NOT EXISTS altelin_user_details ( _id INTEGER PRIMARY KEY AUTOINCREMENT, academic_class_id INTEGER, academic_class_name TEXT, center_id INTEGER, center_name TEXT, created_at TEXT, altelin_id TEXT, email TEXT, extras TEXT, institute_id INTEGER, institute_name TEXT, is_activated BOOL, last_content_purchased INTEGER, last_sign_out_at INTEGER, rollno TEXT, section_id INTEGER, section_name TEXT, updated_at TEXT, phone_number TEXT, login_mode TEXT, profile TEXT )");
				//recreate the book_details table
				recreateBookDetails(db);
				db.setVersion(INITIAL_VERSION + 4);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds book_details with the current schema by copying it into a new table and swapping
	 * names. It has no transaction of its own and relies on the one getDatabase opens.
	 */
	public void recreateBookDetails(SQLiteDatabase db)
	{
		// If a table with this name is left over, the CREATE below fails.
		String bkpTable = "bkp_"+TABLE_BOOK_DETAILS;
		String BKP_CREATE_BOOK_DETAILS_TABLE = "CREATE TABLE "
				+ bkpTable
				+ " ( _id INTEGER PRIMARY KEY AUTOINCREMENT , "
				+ "user_id\tTEXT NOT NULL, book_id TEXT NOT NULL, name TEXT, url TEXT, hash_value TEXT, size TEXT, key TEXT, start_date TEXT NOT NULL, end_date TEXT NOT NULL, license_status INTEGER DEFAULT 0, book_status TEXT, book_path TEXT, is_new_book , purchased_at TEXT, updated_at TEXT, is_recommendations_cached INTEGER DEFAULT 0 , UNIQUE(user_id,book_id) ON CONFLICT REPLACE)";

		db.execSQL(BKP_CREATE_BOOK_DETAILS_TABLE);

		// The source table must already have all seventeen listed columns, or the INSERT throws.
		// Copied rows keep their _id, and any duplicate user and book pairs collapse to the last
		// one copied.
		String bkpRecords = "INSERT INTO "+bkpTable+" (_id, user_id, book_id,name,url,hash_value,size,key,start_date, end_date,license_status,book_status,book_path,is_new_book,purchased_at, updated_at,is_recommendations_cached) "
				+ "  SELECT _id, user_id, book_id,name,url,hash_value,size,key,start_date,end_date,license_status,book_status,book_path,is_new_book,purchased_at,updated_at,is_recommendations_cached FROM "+TABLE_BOOK_DETAILS+";" ;

		db.execSQL(bkpRecords);

		// The old table must be dropped before the rename, because the new name is still taken
		// until then.
		db.execSQL("drop table "+TABLE_BOOK_DETAILS);

		db.execSQL("ALTER TABLE "+bkpTable+" RENAME TO "+TABLE_BOOK_DETAILS+" ;");

	}

	public synchronized void close() {
		// Closing while getDatabase is opening is rejected instead of leaving a half-initialized
		// handle.
		if (mIsInitializing)
			throw new IllegalStateException("Closed during initialization");

		if (mDatabase != null && mDatabase.isOpen()) {
			mDatabase.close();
			// Clearing the field makes the next getDatabase reopen the file.
			mDatabase = null;
		}
	}
}

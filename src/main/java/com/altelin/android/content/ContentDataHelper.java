package com.altelin.android.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * A book's own table of contents, the AltelinContent.db shipped in the book's folder, behind
 * EdutorcontentlogicalContentProvider and EdutorcontentphysicalContentProvider. The file comes
 * with its tables; a missing one is created empty, so a book without it lists nothing.
 */
public class ContentDataHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;

	/** Columns of the logical table (one row per node of the book's tree). */
	static final String LOGICAL_COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT NOT NULL, description TEXT,"
			+ " post_requisite TEXT, pre_requisite TEXT, acl TEXT, passwd TEXT, is_locked INTEGER, class TEXT,"
			+ " rating INTEGER, play_order INTEGER, params TEXT, status INTEGER, extras TEXT, name TEXT, uid TEXT,"
			+ " updated_at INTEGER, price REAL, tags TEXT, book_id TEXT, is_content TEXT, is_assessment TEXT,"
			+ " is_homework TEXT, show_in_live_page TEXT, show_in_toc TEXT, glossary_meaning TEXT, guid TEXT,"
			+ " target_guid TEXT, parent_guid TEXT, src TEXT, is_streamable TEXT, file_type TEXT";

	/** Columns of the physical table (the file behind each node). */
	static final String PHYSICAL_COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT NOT NULL, src TEXT,"
			+ " mime_type TEXT, nav_labeltext TEXT, nav_labelimg TEXT, extras TEXT, uid TEXT, publisher_id TEXT,"
			+ " updated_at INTEGER";

	/** Whether onCreate lays out the tables when the file is new; the providers pass true. */
	private final boolean createTables;

	/**
	 * @param dbName file name, e.g. AltelinContent.db
	 * @param dbPath the book's folder; null opens dbName in the app's databases folder
	 */
	public ContentDataHelper(Context context, boolean createTables, String dbName, String dbPath) {
		super(context, dbPath == null ? dbName : new File(dbPath, dbName).getAbsolutePath(), null, DATABASE_VERSION);
		this.createTables = createTables;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (!createTables) {
			return;
		}
		db.execSQL("CREATE TABLE IF NOT EXISTS edutorcontentlogical (" + LOGICAL_COLUMNS + ")");
		db.execSQL("CREATE TABLE IF NOT EXISTS edutorcontentphysical (" + PHYSICAL_COLUMNS + ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

package com.altelin.android.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own table of contents for downloaded packages (AltelinContentDynamic.db in the app's
 * databases folder), behind EdutorcontentlogicaldynamicContentProvider and
 * EdutorcontentphysicaldynamicContentProvider. IndexCrawler fills it from each package; the
 * logical rows carry the same columns as a book's edutorcontentlogical table.
 */
public class DynamicContentDataHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "AltelinContentDynamic.db";
	private static final int DATABASE_VERSION = 1;

	/** Whether onCreate lays out the tables of a new database file; the providers pass true. */
	private final boolean createTables;

	public DynamicContentDataHelper(Context context, boolean createTables) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.createTables = createTables;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (!createTables) {
			return;
		}
		db.execSQL("CREATE TABLE edutorcontentlogicaldynamic (" + ContentDataHelper.LOGICAL_COLUMNS + ")");
		db.execSQL("CREATE TABLE edutorcontentphysicaldynamic (" + ContentDataHelper.PHYSICAL_COLUMNS + ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

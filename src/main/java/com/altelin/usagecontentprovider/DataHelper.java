package com.altelin.usagecontentprovider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The usage database behind UsageDetailsContentProvider, DetailUsagesContentProvider and
 * ProductiveUsagesContentProvider. A new row has sync 1 until SyncService has posted it and set 0.
 */
public class DataHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "usages.db";
	private static final int DATABASE_VERSION = 1;

	/** Whether onCreate lays out the tables of a new database file; the providers pass true. */
	private final boolean createTables;

	public DataHelper(Context context, boolean createTables) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.createTables = createTables;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (!createTables) {
			return;
		}
		db.execSQL("CREATE TABLE usage_details (_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT NOT NULL,"
				+ " duration INTEGER, user_id INTEGER, count INTEGER, last_used_time TEXT, last_used_duration TEXT,"
				+ " edit TEXT, time_stamp INTEGER, sync INTEGER DEFAULT 1)");
		db.execSQL("CREATE TABLE detail_usages (_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT NOT NULL,"
				+ " start_time INTEGER, end_time INTEGER, user_id INTEGER, sync INTEGER DEFAULT 1, app_name TEXT,"
				+ " book_id TEXT, duration INTEGER, class_type TEXT, file_type TEXT, time_zone TEXT)");
		db.execSQL("CREATE TABLE productive_usages (_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT NOT NULL,"
				+ " user_id TEXT, app_name TEXT, status REAL, mile_stones TEXT, view_count INTEGER, duration INTEGER,"
				+ " sync INTEGER DEFAULT 1, book_id TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

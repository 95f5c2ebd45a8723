package com.altelin.deviceconfig.contentprovider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The device database behind ConfigContentProvider (the settings the UserManager provider answers
 * from, one row per key) and HistoryContentProvider (device events waiting for upload while sync
 * is 1).
 */
public class DataHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "deviceconfig.db";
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
		db.execSQL("CREATE TABLE config (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT NOT NULL, value TEXT,"
				+ " type TEXT, extras TEXT, sync INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id TEXT, user_id TEXT,"
				+ " tag TEXT, body TEXT, type TEXT, created_at INTEGER, updated_at INTEGER, sync INTEGER DEFAULT 1)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

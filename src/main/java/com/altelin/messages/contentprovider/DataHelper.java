package com.altelin.messages.contentprovider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The inbox database behind MessagesContentProvider, AssetsContentProvider (a message's
 * attachments) and SyncFlagsContentProvider (one row per table waiting to be synced, keyed by
 * name).
 */
public class DataHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "messages.db";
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
		db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, sender_id TEXT, recipient_id TEXT,"
				+ " subject TEXT, body TEXT, message_type TEXT, severity INTEGER, state TEXT, label TEXT,"
				+ " created_at INTEGER, updated_at INTEGER, attachments TEXT, group_id TEXT, message_id TEXT)");
		db.execSQL("CREATE TABLE assets (_id INTEGER PRIMARY KEY AUTOINCREMENT, message_id TEXT,"
				+ " attachment_file_name TEXT, attachment_content_type TEXT, attachment_file_size INTEGER,"
				+ " created_at TEXT, updated_at TEXT, archive_id TEXT, archive_type TEXT, src TEXT, mime_type TEXT,"
				+ " nav_labeltext TEXT, nav_labelimage TEXT, extras TEXT)");
		db.execSQL("CREATE TABLE sync_flags (name TEXT NOT NULL UNIQUE, time INTEGER, flag INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

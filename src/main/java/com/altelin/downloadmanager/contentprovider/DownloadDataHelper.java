package com.altelin.downloadmanager.contentprovider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The download queue behind DownloadsContentProvider: one row per requested file, moved through
 * its status (start_download, pause, execution, downloaded) by DownloadService and ExecutionQueue.
 */
public class DownloadDataHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "downloads.db";
	private static final int DATABASE_VERSION = 1;

	/** Whether onCreate lays out the table of a new database file; the provider passes true. */
	private final boolean createTables;

	public DownloadDataHelper(Context context, boolean createTables) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.createTables = createTables;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (!createTables) {
			return;
		}
		db.execSQL("CREATE TABLE downloads (_id INTEGER PRIMARY KEY AUTOINCREMENT, request_id TEXT NOT NULL,"
				+ " download_file_name TEXT, download_content_type TEXT, file_size INTEGER, created_at INTEGER,"
				+ " updated_at INTEGER, src TEXT, mime_type TEXT, extras TEXT, status TEXT, user_id TEXT,"
				+ " after_command TEXT, priority INTEGER, downloaded_at INTEGER, encrypted TEXT, destination_dir TEXT,"
				+ " downloaded_file_size INTEGER, passwd TEXT, extract_des_dir TEXT, broadcast_intent TEXT,"
				+ " broadcast_permissions TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

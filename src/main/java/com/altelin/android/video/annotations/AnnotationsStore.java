package com.altelin.android.video.annotations;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's annotations.db: one row per annotation of a content page, in the layout
 * AnnotationsAPI reads (_id, user_id, page_no, type, content_id, content, color). A note is type
 * 5 and its content is: created and last-modified times (long), width and height (float), title
 * and text (UTF).
 */
class AnnotationsStore extends SQLiteOpenHelper {

	static final String TABLE = "annotations_table";
	static final int NOTE = 5;

	private static AnnotationsStore instance;

	static synchronized SQLiteDatabase get(Context context) {
		if (instance == null) {
			instance = new AnnotationsStore(context.getApplicationContext());
		}
		return instance.getWritableDatabase();
	}

	private AnnotationsStore(Context context) {
		super(context, "annotations.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, page_no INTEGER,"
				+ " type INTEGER, content_id TEXT, content BLOB, color TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

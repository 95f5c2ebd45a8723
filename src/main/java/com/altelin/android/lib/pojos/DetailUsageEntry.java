/*
 * Models one usage record from the detail_usages provider and loads all of them. getUsages queries
 * CONTENT_URI with PROJECTION and turns each row into an entry through fromCursor, which looks up
 * columns by name rather than by position. toString renders an entry as JSON with Gson.
 */
package com.altelin.android.lib.pojos;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

public class DetailUsageEntry implements Serializable {
	
	private static final long serialVersionUID = 6325755489980008859L;

	private static final String TABLE_NAME = "detail_usages";
	private static final String AUTHORITY = "com.b2c.cengage.com.altelin.android.content.detailusagescontentprovider";
	
	public int _id;
	public String uri;//("uri")
	public int user_id;//("user_id")
	public long start_time;//("start_time")
	public long end_time;//("end_time")
	public String app_name;//("app_name")
	public String book_id;//("book_id")
	public long duration;//("duration")
	public String class_type;//("class_type")
	public String file_type;//("file_type")
	public String time_zone;//("time_zone")
	
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
	/**
	 * Includes a sync column that fromCursor never reads.
	 */
	public static final String[] PROJECTION = new String[] { "_id", "uri", "user_id", "start_time", "end_time", "app_name",
			"sync", "book_id", "duration", "class_type", "file_type", "time_zone" };  

	public DetailUsageEntry() {
	
	}
	
	public DetailUsageEntry(int _id, String uri, int user_id, long start_time, long end_time, String app_name, String book_id, long duration, String class_type, String file_type, String time_zone) {

		this._id = _id;
		this.uri = uri;
		this.user_id = user_id;
		this.start_time = start_time;
		this.end_time = end_time;
		// Appending "" turns a null app_name into the four-character string "null".
		this.app_name = app_name+"";
		this.book_id = book_id;
		this.duration = duration;
		this.class_type = class_type;
		this.file_type = file_type;
		this.time_zone = time_zone;	
	}
	
	@Override
	public String toString() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}	
	
	/**
	 * Returns null when the query returns no cursor, and an empty list when the cursor has no
	 * rows. The cursor is closed before returning.
	 */
	public static ArrayList<DetailUsageEntry> getUsages(Context context) {
		Cursor cursor = context.getContentResolver().query(CONTENT_URI, PROJECTION, null, null, null);
		ArrayList<DetailUsageEntry> usages = null;
		if(cursor != null) {
			usages = new ArrayList<DetailUsageEntry>();
			if(cursor.moveToFirst()) {
				do {
					DetailUsageEntry detailUsageEntry = fromCursor(cursor);
					usages.add(detailUsageEntry);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return usages;
	}
	/**
	 * Reads the row at the cursor's current position and neither moves nor closes the cursor.
	 * Because columns are found by name, the projection order does not matter, but each named
	 * column must be present.
	 */
	public static DetailUsageEntry fromCursor(Cursor cursor) {
		
		DetailUsageEntry detailUsageEntry = new DetailUsageEntry(
				cursor.getInt(cursor.getColumnIndex("_id")),
				cursor.getString(cursor.getColumnIndex("uri")),
				cursor.getInt(cursor.getColumnIndex("user_id")),
				cursor.getLong(cursor.getColumnIndex("start_time")),
				cursor.getLong(cursor.getColumnIndex("end_time")), 
				cursor.getString(cursor.getColumnIndex("app_name")),
				cursor.getString(cursor.getColumnIndex("book_id")),
				cursor.getLong(cursor.getColumnIndex("duration")),
				cursor.getString(cursor.getColumnIndex("class_type")),
				cursor.getString(cursor.getColumnIndex("file_type")),
				cursor.getString(cursor.getColumnIndex("time_zone")));
		return detailUsageEntry;
		
	}
}

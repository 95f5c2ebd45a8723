/*
 * Records one app usage session as a row in the detail_usages table, reached through the
 * application's content resolver. A caller runs initiate to set the app name, uri, user id, sync
 * flag 1 and a start time in whole seconds, then recordUsage to stamp the end time and insert the
 * row. getUsages rebuilds Usage objects from a cursor by column position, and toString serializes
 * the object to JSON with Gson.
 */
package com.altelin.ignitorreader.ignitorlite.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.altelin.ignitor.application.IgnitorApplication;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Usage {
	public int _id;
	public String uri;
	public String app_name;
	public long start_time;
	public long end_time;
	public String user_id;
	/**
	 * Marked transient, so Gson leaves it out of the toString JSON, while getContentValues still
	 * writes it to the table.
	 */
	public transient int sync;
	
	private static final String AUTHORITY = "com.b2c.cengage.com.altelin.android.content.detailusagescontentprovider";
	private static final String TABLE_NAME = "detail_usages";
	
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
	 /**
	  * getUsages reads columns by position in exactly this order, so any cursor passed to it must
	  * be queried with this projection.
	  */
	 public static final String[] PROJECTION = { "_id", "uri",
		"start_time", "end_time", "user_id", "sync", "app_name" };
	public Usage(int _id, String uri, String app_name, long start_time,
			long end_time, String user_id, int sync) {
		super();
		this._id = _id;
		this.uri = uri;
		this.app_name = app_name;
		this.start_time = start_time;
		this.end_time = end_time;
		this.user_id = user_id;
		this.sync = sync;
	}

	public Usage() {

	}
	/**
	 * Copies every field except _id from the argument rather than from this; recordUsage passes
	 * this.
	 */
	public ContentValues getContentValues(Usage usage) {
		ContentValues cv = new ContentValues();
		cv.put("uri", usage.uri);
		cv.put("start_time", usage.start_time);
		cv.put("end_time", usage.end_time);
		cv.put("user_id", usage.user_id);
		cv.put("sync", usage.sync);
		cv.put("app_name", usage.app_name);
		return cv;
	}

	public void initiate(String app_name, String uri, String userId) {
		setApp_name(app_name);
		setUri(uri);
		setUser_id(userId);
		setSync(1);
		setStart_time(getCurrentTimeInSeconds());
	}

	/**
	 * Meant to follow initiate; on an object built with the no-arg constructor and never
	 * initiated, the inserted row has start_time 0 and null text columns.
	 */
	public void recordUsage() {
		setEnd_time(getCurrentTimeInSeconds());
		ContentValues v = getContentValues(this);
		IgnitorApplication.getInstance()
				.getContentResolver().insert(CONTENT_URI, v);
	}

	public List<Usage> getUsages(Cursor cursor) {
		
		List<Usage> result = new ArrayList<Usage>();
		try {
			// On an empty cursor moveToFirst leaves it after the last row, so the loop is skipped
			// and an empty list is returned; an exception mid-loop returns the rows read so far,
			// and finally closes the cursor in both cases.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				int _id = cursor.getInt(0);
				String uri = cursor.getString(1);
				long start_time = cursor.getLong(2);
				long end_time = cursor.getLong(3);
				String user_id = cursor.getString(4);
				int sync = cursor.getInt(5);
				String app_name = cursor.getString(6);
				Usage usage = new Usage(_id, uri, app_name, start_time,
						end_time, user_id, sync);
				result.add(usage);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			return result;
		} finally {

			if (cursor != null)
				cursor.close();
		}
		return result;

	}

private long getCurrentTimeInSeconds(){
	// Integer division drops the fraction, e.g. 1234567 ms becomes 1234 s.
	return (Calendar.getInstance().getTimeInMillis()/1000);
}
public String getUri() {
	return uri;
}

public void setUri(String uri) {
	this.uri = uri;
}

public String getApp_name() {
	return app_name;
}

public void setApp_name(String app_name) {
	this.app_name = app_name;
}

public long getStart_time() {
	return start_time;
}

public void setStart_time(long start_time) {
	this.start_time = start_time;
}

public long getEnd_time() {
	return end_time;
}

public void setEnd_time(long end_time) {
	this.end_time = end_time;
}

public String getUser_id() {
	return user_id;
}

public void setUser_id(String user_id) {
	this.user_id = user_id;
}

public int getSync() {
	return sync;
}

public void setSync(int sync) {
	this.sync = sync;
}

@Override
public String toString() {
	
	Gson gson = new Gson();
	return gson.toJson(this);
}

}

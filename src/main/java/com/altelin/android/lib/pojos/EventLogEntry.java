/*
 * Represents one event-log row for the history content provider. The first constructor builds an
 * entry from a message, user, numeric id, type and tag. The Cursor constructor reads a row back in
 * PROJECTION's column order. getContentValues maps the fields to insert columns, and toString
 * renders them as JSON through Gson.
 */
package com.altelin.android.lib.pojos;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;

import java.util.Calendar;

public class EventLogEntry {
	private static final String AUTHORITY = "com.b2c.cengage.com.altelin.android.content.providers.historycontentprovider";

	private static final String TABLE_NAME = "history";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

	public static final String[] PROJECTION = new String[] { "_id", "event_id", "user_id", "tag", "body", "type", "created_at" };

	String event_id;

	String user_id;

	String tag;

	String body;

	String event_type;

	long event_time;

	public static enum EventLogType {
		USER, SYSTEM, BUG, CRASH, CONTENT_ERROR, TERRIBLE
	};

	public EventLogEntry(Object pMessage, String pUserId, int pEventId,
			EventLogType pEventType, String pTag) {
		user_id = pUserId;
		body = "" + pMessage.toString();
		// Prefixes the number with the user id, so user "u7" and event 3 give "u7_3"; equal
		// numbers from different users stay distinct.
		event_id = pUserId + "_" + pEventId;
		// Stored in whole seconds: 5,250 ms divides to 5.
		event_time = Calendar.getInstance().getTimeInMillis() / 1000;
		tag = pTag;
		event_type = pEventType.toString();
	}

	/**
	 * Indexes 0 to 6 follow PROJECTION's order, so the query must use that projection or fields
	 * are filled from the wrong columns.
	 */
	public EventLogEntry(Cursor pCursor) {
		pCursor.getInt(0);
		event_id = pCursor.getString(1);
		user_id = pCursor.getString(2);
		tag = pCursor.getString(3);
		body = pCursor.getString(4);
		event_type = pCursor.getString(5);
		event_time = pCursor.getLong(6);
	}

	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("event_id", event_id);
		values.put("body", body);
		values.put("user_id", user_id);
		values.put("created_at", event_time);
		values.put("type", event_type);
		values.put("tag", tag);
		// Every row written through this method is marked with sync set to 1.
		values.put("sync", 1);
		return values;
	}

	@Override
	public String toString() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}

/*
 * Describes a usage record per user and content uri: duration, use count and last-use details,
 * read from and written to the usage details provider. The column name constants drive getUsages,
 * which builds one entry per cursor row through the nine-argument constructor. They also drive
 * getContentValues, which writes the fields back under the same names. toString renders the entry
 * as JSON with Gson.
 */
package com.altelin.android.lib.pojos;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

public class UsageEntry implements Serializable {
	private static final long serialVersionUID = 6197213429121792928L;

	private static final String AUTHORITY = "com.b2c.cengage.com.altelin.android.content.usagedetailscontentprovider";
	private static final String TABLE_NAME = "usage_details";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

	// provider table column names
	public static final String ENTRY_ID = "_id";
	public static final String USER_ID = "user_id";
	public static final String URI = "uri";
	public static final String DURATION = "duration";
	public static final String COUNT = "count";
	public static final String LAST_USED_TIME = "last_used_time";
	public static final String LAST_USED_DURATION = "last_used_duration";
	public static final String EDIT = "edit";
	public static final String TIME_STAMP = "time_stamp";
	/**
	 * The INDEX constants give positions in this array, with INDEX_CONTENT_ID pointing at URI in
	 * position 0, so reordering the array shifts them. ENTRY_ID sits last, at position 8, and has
	 * no index constant.
	 */
	public static final String PROJECTION[] = { URI, DURATION, USER_ID, COUNT, LAST_USED_TIME, LAST_USED_DURATION,
			EDIT, TIME_STAMP, ENTRY_ID };

	// table column index
	public static final int INDEX_CONTENT_ID = 0;
	public static final int INDEX_DURATION = 1;
	public static final int INDEX_USER_ID = 2;
	public static final int INDEX_COUNT = 3;
	public static final int INDEX_LAST_USED_TIME = 4;
	public static final int INDEX_LAST_USED_DURATION = 5;
	public static final int INDEX_EDIT = 6;
	public static final int INDEX_TIME_STAMP = 7;

	public int _id;
	public String uri;
	public long duration;
	public int user_id;
	public int count;
	/**
	 * Stored as text even though the constructor receives a long.
	 */
	public String last_used_time;
	public String last_used_duration;
	public String edit, time_stamp;

	UsageEntry() {

	}

	public UsageEntry(int id, String uri, long duration, int user_id, int count, long last_used_time,
			long last_used_duration, int edit, long time_stamp) {
		super();
		this._id = id;
		this.uri = uri;
		this.duration = duration;
		this.user_id = user_id;
		this.count = count;
		// Appending an empty string converts the long to its decimal text, so 1500 becomes "1500".
		this.last_used_time = last_used_time + "";
		this.last_used_duration = last_used_duration + "";
	}

	public String toString() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}

	/**
	 * Columns are looked up by name, not through the INDEX constants. Returns null with no cursor,
	 * an empty list with no rows, and otherwise one entry per row.
	 */
	public static ArrayList<UsageEntry> getUsages(Context mContext) {

		ContentResolver cr = mContext.getContentResolver();
		// query all usages
		Cursor c = cr.query(CONTENT_URI, PROJECTION, null, null, null);
		ArrayList<UsageEntry> usages;

		if (c == null) {
			usages = null;
		} else {
			usages = new ArrayList<UsageEntry>();
			if (c.moveToFirst()) {
				do {

					UsageEntry u = new UsageEntry(c.getInt(c.getColumnIndex(ENTRY_ID)), c.getString(c
							.getColumnIndex(URI)), c.getLong(c.getColumnIndex(DURATION)), c.getInt(c
							.getColumnIndex(USER_ID)), c.getInt(c.getColumnIndex(COUNT)), c.getLong(c
							.getColumnIndex(LAST_USED_TIME)), c.getInt(c.getColumnIndex(LAST_USED_DURATION)),
							c.getInt(c.getColumnIndex(EDIT)), c.getInt(c.getColumnIndex(TIME_STAMP)));

					usages.add(u);
				} while (c.moveToNext());
			}
			c.close();
		}
		return usages;
	}

	/**
	 * The _id field is not written, so the provider keeps or assigns the row id. last_used_time
	 * and last_used_duration go in as strings.
	 */
	public static ContentValues getContentValues(UsageEntry usege) {
		ContentValues values = new ContentValues();
		values.put(URI, usege.uri);
		values.put(DURATION, usege.duration);
		values.put(USER_ID, usege.user_id);
		values.put(COUNT, usege.count);
		values.put(LAST_USED_TIME, usege.last_used_time);
		values.put(LAST_USED_DURATION, usege.last_used_duration);
		values.put(EDIT, usege.edit);
		values.put(TIME_STAMP, usege.time_stamp);
			
		return values;
	}

}

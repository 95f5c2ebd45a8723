/*
 * Holds a bookmark value for one user and content uri, turns it into a row for the user bookmark
 * provider, and renders itself as JSON with Gson.
 */
package com.altelin.android.lib.pojos;

import android.content.ContentValues;
import android.net.Uri;

import com.google.gson.Gson;

public class UserBookmarkEntry {

	private static final String AUTHORITY = "com.b2c.cengage.com.altelin.android.content.providers.userbookmarkcontentprovider";
	private static final String TABLE_NAME = "user_bookmark";
	/**
	 * Includes _id for queries, though no field holds it and getValues does not write it.
	 */
	public static String[] PROJECTION = { "_id", "user_id", "uri", "bookmark" };
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
	
	public int user_id;
	public String uri;
	public int bookmark;
	
	UserBookmarkEntry() {

	}
	/**
	 * Starts with no uri and a bookmark value of 0.
	 */
	public UserBookmarkEntry(int user_id) {
		this.user_id = user_id;
		this.uri = null;
		this.bookmark = 0;
	}

	public UserBookmarkEntry(int user_id, String uri, int bookmark) {
		this.user_id = user_id;
		this.uri = uri;
		this.bookmark = bookmark;
	}
	
	public ContentValues getValues(){
		ContentValues values = new ContentValues();
		values.put("user_id", user_id);
		values.put("uri", uri);
		values.put("bookmark", bookmark);
		return values;
	}
	
	public String toString(){
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}

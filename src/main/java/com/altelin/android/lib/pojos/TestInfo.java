/*
 * Holds a test's start time, end time and uri, and turns them into a row for the test
 * configurations provider, where the uri is also written as content_id.
 */
package com.altelin.android.lib.pojos;

import android.content.ContentValues;
import android.net.Uri;

public class TestInfo {

	public String end_time;
	public String start_time;
	public String uri;
	
	private static final String AUTHORITY = "com.b2c.cengage.com.altelin.common.app.assessment.contentproviders.testconfigurationscontentprovider";
	private static final String TABLE_NAME = "test_configurations";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
	public ContentValues getValues(){
		ContentValues values = new ContentValues();
		// String concatenation turns a null field into the text "null" rather than a null column.
		values.put("end_time", ""+end_time);
		values.put("start_time", ""+start_time);
		values.put("uri", ""+uri);
		values.put("content_id", ""+uri);
		return values;
	}
}

/*
 * Holds an attachment's file details and turns them into an insert row for the assets content
 * provider, linked to a message by id.
 */
package com.altelin.android.lib.pojos;

import android.content.ContentValues;
import android.net.Uri;

public class FileInfo {

	private static final String AUTHORITY = "com.b2c.cengage.com.altelin.android.content.providers.assetscontentprovider";

	private static final String TABLE_NAME = "assets";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);


	public String path, type, size, extras, name;

	public String updated_at, created_at, message_id;

	/**
	 * Also stores pMessageId in the field; each "" + writes a null field as the text "null".
	 */
	public ContentValues getValues(String pMessageId) {
		ContentValues values = new ContentValues();
		message_id = pMessageId;
		values.put("attachment_content_type", "" + type);
		values.put("src", "" + path);
		values.put("attachment_file_name", "" + name);
		values.put("attachment_file_size", "" + size);
		values.put("message_id", "" + message_id);
		return values;
	}
}

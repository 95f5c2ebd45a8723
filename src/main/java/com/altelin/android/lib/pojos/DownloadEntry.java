/*
 * Models one download-request row for the downloads provider, with constructors for the different
 * stages a request passes through. The URIs and PROJECTION describe the provider table, and
 * getVlaues maps the fields back to its column names for writes. Identity is the request_id alone:
 * equals and hashCode compare nothing else, so two entries with the same request_id count as one
 * in sets and maps.
 */
package com.altelin.android.lib.pojos;

import android.content.ContentValues;
import android.net.Uri;

public class DownloadEntry {

	/**
	 * The two status strings, together with the three online type strings below, are the values
	 * these fields take as named constants.
	 */
	public static final String STATUS_START_DOWNLOAD = "start_download";

	public static final String STATUS_EXECUTION = "execution";

	public static final String ONLINE_BOOK_INFO_TYPE = "info_package";

	public static final String ONLINE_PACKAGE_ASSET_TYPE = "package_asset";

	public static final String ONLINE_ASSET_TYPE = "online_asset";

	public static final String TABLE_NAME = "downloads";

	private static final String AUTHORITY = "com.b2c.cengage.com.altelin.android.downloadmanager.download.providers.downloadscontentprovider";

	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME);
	
	/**
	 * Same table path with a "/status" suffix; TABLE_NAME is already lower case, so toLowerCase
	 * does not change it.
	 */
	public static final Uri STATUS_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase()+ "/status");

	/**
	 * Lists all 21 columns with _id first; getVlaues writes every one of them except _id.
	 */
	public static final String[] PROJECTION = new String[] { "_id", "request_id",
			"download_file_name", "download_content_type", "file_size",
			"created_at", "updated_at", "src", "mime_type", "extras",
			"status", "user_id", "after_command", "priority",
			"downloaded_at", "encrypted", "destination_dir",
			"downloaded_file_size", "extract_des_dir", "broadcast_intent",
			"broadcast_permissions" };

	public int id;
	public String request_id;
	public String download_content_type;
	public String src;
	public long file_size;
	public String download_file_name;
	public long updated_at;
	public long created_at;
	public String extras;
	public String mime_type;
	public String status;
	public String user_id;
	public String after_command;
	public int priority;
	public long downloaded_at;
	/**
	 * Starts as "false". The full constructors overwrite it even with null, while the
	 * eleven-argument constructor keeps the default when given null.
	 */
	public String encrypted = "false";
	public String destination_dir;
	public long downloaded_file_size;
	public String extract_des_dir;
	public String broadcastIntent;
	public String broadcastPermissions;

	/**
	 * Sets every column except extract_des_dir and the two broadcast fields, which stay null.
	 */
	public DownloadEntry(int id, String request_id,
			String download_file_name, String download_content_type,
			long file_size, long created_at, long updated_at, String src,
			String mime_type, String extras, String status, String user_id,
			String after_command, int priority, long downloaded_at,
			String encrypted, String destination_dir, long downloaded_file_size) {
		this.id = id;
		this.request_id = request_id;
		this.download_content_type = download_content_type;
		this.src = src;
		this.file_size = file_size;
		this.download_file_name = download_file_name;
		this.updated_at = updated_at;
		this.created_at = created_at;
		this.extras = extras;
		this.mime_type = mime_type;
		this.status = status;
		this.user_id = user_id;
		this.after_command = after_command;
		this.priority = priority;
		this.downloaded_at = downloaded_at;
		this.encrypted = encrypted;
		this.destination_dir = destination_dir;
		this.downloaded_file_size = downloaded_file_size;
	}

	/**
	 * Same as the eighteen-argument form, plus extract_des_dir.
	 */
	public DownloadEntry(int id, String request_id,
			String download_file_name, String download_content_type,
			long file_size, long created_at, long updated_at, String src,
			String mime_type, String extras, String status, String user_id,
			String after_command, int priority, long downloaded_at,
			String encrypted, String destination_dir,
			long downloaded_file_size, String extract_des_dir) {
		this.id = id;
		this.request_id = request_id;
		this.download_content_type = download_content_type;
		this.src = src;
		this.file_size = file_size;
		this.download_file_name = download_file_name;
		this.updated_at = updated_at;
		this.created_at = created_at;
		this.extras = extras;
		this.mime_type = mime_type;
		this.status = status;
		this.user_id = user_id;
		this.after_command = after_command;
		this.priority = priority;
		this.downloaded_at = downloaded_at;
		this.encrypted = encrypted;
		this.destination_dir = destination_dir;
		this.downloaded_file_size = downloaded_file_size;
		this.extract_des_dir = extract_des_dir;
	}

	/**
	 * Sets every field in PROJECTION, the broadcast pair included.
	 */
	public DownloadEntry(int id, String request_id,
			String download_file_name, String download_content_type,
			long file_size, long created_at, long updated_at, String src,
			String mime_type, String extras, String status, String user_id,
			String after_command, int priority, long downloaded_at,
			String encrypted, String destination_dir,
			long downloaded_file_size, String extract_des_dir,
			String broadcastIntent, String broadcastPermissions) {
		this.id = id;
		this.request_id = request_id;
		this.download_content_type = download_content_type;
		this.src = src;
		this.file_size = file_size;
		this.download_file_name = download_file_name;
		this.updated_at = updated_at;
		this.created_at = created_at;
		this.extras = extras;
		this.mime_type = mime_type;
		this.status = status;
		this.user_id = user_id;
		this.after_command = after_command;
		this.priority = priority;
		this.downloaded_at = downloaded_at;
		this.encrypted = encrypted;
		this.destination_dir = destination_dir;
		this.downloaded_file_size = downloaded_file_size;
		this.extract_des_dir = extract_des_dir;
		this.broadcastIntent = broadcastIntent;
		this.broadcastPermissions = broadcastPermissions;
	}	
	
	public DownloadEntry() {
	}

	// constructor with req id and download name
	public DownloadEntry(String requestID, String downloadFileName,
			long fileSize, String src) {

		// Only the request id, file name, size and source are set; status, user_id and the other
		// fields stay at their defaults, and encrypted stays "false".
		this.request_id = requestID;
		this.download_file_name = downloadFileName;
		this.file_size = fileSize;
		this.src = src;
	}
	
	public DownloadEntry(String requestID, String downloadFileName,
			long fileSize, String src, String broadcastIntent, String broadcastPermissions) {

		this.request_id = requestID;
		this.download_file_name = downloadFileName;
		this.file_size = fileSize;
		this.src = src;
		this.broadcastIntent = broadcastIntent;
		this.broadcastPermissions = broadcastPermissions;
	}	

	/**
	 * The message id is stored as request_id, so it takes part in equals and hashCode.
	 */
	public DownloadEntry(String messageID, String downloadFileName,
			long fileSize, String src, String status, String user_id,
			String after_command, int priority, String encrypted,
			String destination_dir, long downloaded_file_size) {

		this.request_id = messageID;
		this.download_file_name = downloadFileName;
		this.file_size = fileSize;
		this.src = src;
		this.status = status;
		this.user_id = user_id;
		this.after_command = after_command;
		this.priority = priority;

		// A null argument keeps the default "false" instead of storing null.
		if (encrypted != null)
			this.encrypted = encrypted;

		this.destination_dir = destination_dir;
		this.downloaded_file_size = downloaded_file_size;
	}

	@Override
	public boolean equals(Object obj) {

		if (obj == null) {
			return false;
		}

		// Comparing classes with getClass means an instance of a subclass never equals a plain
		// DownloadEntry.
		if (getClass() != obj.getClass()) {
			return false;
		}

		final DownloadEntry myValueObject = (DownloadEntry) obj;

		// Two null request_ids are equal; a null one never equals a non-null one.
		return request_id == null ? myValueObject.request_id == null
				: request_id.equals(myValueObject.request_id);
	}

	@Override
	public int hashCode() {
		// Matches equals: a null request_id hashes to 0, the same value for every entry whose
		// request_id is null.
		return request_id == null ? 0 : request_id.hashCode();
	}
	
	/**
	 * Maps the camelCase broadcast fields to the broadcast_intent and broadcast_permissions
	 * columns. id is left out so that the provider's _id is never overwritten.
	 */
	public ContentValues getVlaues() {
		ContentValues values = new ContentValues();
		values.put("request_id", request_id);
		values.put("download_content_type", download_content_type);
		values.put("src", src);
		values.put("download_file_name", download_file_name);
		values.put("file_size", file_size);
		values.put("updated_at", updated_at);
		values.put("created_at", created_at);
		values.put("mime_type", mime_type);
		values.put("status", status);
		values.put("user_id", user_id);
		values.put("after_command", after_command);
		values.put("priority", priority);
		values.put("downloaded_at", downloaded_at);
		values.put("encrypted", encrypted);
		values.put("extras", extras);
		values.put("destination_dir", destination_dir);
		values.put("downloaded_file_size", downloaded_file_size);
		values.put("extract_des_dir", extract_des_dir);
		values.put("broadcast_intent", broadcastIntent);
		values.put("broadcast_permissions", broadcastPermissions);
		
		return values;
	}
}

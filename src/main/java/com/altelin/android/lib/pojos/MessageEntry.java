/*
 * Models one message for the messages content provider and writes it, with its attachment or asset
 * rows, through the ContentResolver. The long constructor turns incoming fields into non-null text
 * and picks the recipient by direction. When it is given a Context, it also loads the message's
 * asset rows. getValues maps the fields to column names. saveToDataBase inserts the message first,
 * then either its attachments or its assets, and adds download rows for content updates.
 */
package com.altelin.android.lib.pojos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class MessageEntry {

	public int id = 0;
	public String subject, body, label, message_type, created_at, updated_at,
			recipient_id, sender_id, state, group_id, message_id;

	private static final String AUTHORITY = "com.b2c.cengage.com.altelin.android.content.providers.messagescontentprovider";

	public static final String TABLE_NAME = "messages";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

	// Content Provider Values
	public static final String ID = BaseColumns._ID;

	public static final String SENDER_ID = "sender_id";

	public static final String RECIPIENT_ID = "recipient_id";

	public static final String SUBJECT = "subject";

	public static final String BODY = "body";

	public static final String TYPE = "message_type";

	public static final String SEVERITY = "severity";

	public static final String STATE = "state";

	public static final String LABEL = "label";

	public static final String CREATED_AT = "created_at";

	public static final String UPDATED_AT = "updated_at";

	public static final String ATTACHMENTS = "attachments";

	public static final String GROUP_ID = "group_id";

	public static final String MESSAGE_ID = "message_id";

	public static enum MessageDirection {
		SENDING, RECEIVING
	}

	public int severity = 0;

	/**
	 * Positions of the columns in PROJECTION; message_id, at position 13, has no constant of its
	 * own.
	 */
	public static final int INDEX_ID = 0;

	public static final int INDEX_SENDER_ID = 1;

	public static final int INDEX_RECIPIENT_ID = 2;

	public static final int INDEX_SUBJECT = 3;

	public static final int INDEX_BODY = 4;

	public static final int INDEX_MESSAGE_TYPE = 5;

	public static final int INDEX_SEVERITY = 6;

	public static final int INDEX_STATE = 7;

	public static final int INDEX_LABEL = 8;

	public static final int INDEX_CREATED_AT = 9;

	public static final int INDEX_UPDATED_AT = 10;

	public static final int INDEX_ATTACHMENTS = 11;

	public static final int INDEX_GROUP_ID = 12;

	/**
	 * The order must match the INDEX_ constants above, which readers use to fetch columns by
	 * position.
	 */
	public static final String[] PROJECTION = new String[] { ID, SENDER_ID, RECIPIENT_ID, SUBJECT, BODY, TYPE, SEVERITY, STATE, LABEL,
	        CREATED_AT, UPDATED_AT, ATTACHMENTS, GROUP_ID, MESSAGE_ID };

	private Attachments[] attachments;

	public AssestEntry[] assets;

	/**
	 * Starts every text field as empty text and state as "0", so the getters return no null before
	 * anything is set.
	 */
	public MessageEntry() {
		body = "";
		created_at = "";
		group_id = "";
		id = 0;
		label = "";
		message_type = "";
		recipient_id = "";
		sender_id = "";
		severity = 0;
		state = "0";
		subject = "";
		updated_at = "";
		message_id = "";

	}

	public MessageEntry(int pID, String pAttachments, String pRecipientId, String pSubject, String pBody,
	        String pMessageType, int pSeverity, String pState, String pLabel, String pCreatedAt, String pUpdatedAt,
	        String pSenderId, String pGroupId, String pMessageId, MessageDirection pMsgDirection, Context pContext,
	        String pUserId) {
		// Each "" + turns a null argument into the text "null" rather than leaving the field null.
		body = "" + pBody;
		created_at = "" + pCreatedAt;
		group_id = "" + pGroupId;
		// A pID of 0 leaves id at its default, which is also 0.
		if (pID != 0)
			id = pID;
		label = "" + pLabel;
		message_type = "" + pMessageType;

		// For a received message the current user, pUserId, is the recipient; otherwise the given
		// pRecipientId is kept.
		if (pMsgDirection == MessageDirection.RECEIVING)
			recipient_id = "" + pUserId;
		else
			recipient_id = "" + pRecipientId;

		sender_id = "" + pSenderId;
		severity = pSeverity;

		// A null argument or the text "null" in any letter case becomes state "0".
		if (pState != null && !pState.equalsIgnoreCase("null"))
			state = "" + pState;
		else
			state = "0";

		subject = "" + pSubject;
		updated_at = "" + pUpdatedAt;
		// Not prefixed with "", so a null message id stays null and is also used as the asset
		// query argument.
		message_id = pMessageId;

		// Without a Context the asset lookup is skipped and assets stays null, so hasAssets
		// returns false.
		if (pContext != null) {
			try {
				// Selects the asset rows whose message_id equals this message's id; the loop below
				// reads their columns by position 0 to 4.
				Cursor    lCursor = pContext.getContentResolver().query(AssestEntry.CONTENT_URI, AssestEntry.PROJECTION,"message_id=?",new String[] { pMessageId }, null);
				if(lCursor!=null){
					// On an empty cursor, isAfterLast is already true after moveToFirst, so the
					// loop runs zero times and assets becomes an empty array.
					lCursor.moveToFirst();
					ArrayList<AssestEntry> AssestEntryList = new ArrayList<AssestEntry>();
					while (!lCursor.isAfterLast()) {
						AssestEntry aE = new AssestEntry(lCursor.getString(0), lCursor.getString(1), lCursor.getLong(2),lCursor.getString(3), lCursor.getString(4));
						AssestEntryList.add(aE);
						lCursor.moveToNext();
					}
					lCursor.close();
					assets = AssestEntryList.toArray(new AssestEntry[AssestEntryList.size()]);
					AssestEntryList.clear();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * context is not read, and RECIPIENT_ID is taken from pUserId rather than the recipient_id
	 * field; severity is stored as text.
	 */
	public ContentValues getValues(Context context, String pUserId) {
		ContentValues values = new ContentValues();
		values.put(BODY, "" + body);
		values.put(CREATED_AT, "" + created_at.toString());
		values.put(GROUP_ID, "" + group_id);
		values.put(LABEL, "" + label);
		values.put(TYPE, "" + message_type);
		values.put(RECIPIENT_ID, "" + pUserId);
		values.put(SENDER_ID, "" + sender_id);
		values.put(SEVERITY, "" + severity);
		// Normalised again because setState can put null or "null" into the field after
		// construction.
		if (state != null && !state.equalsIgnoreCase("null"))
			values.put(STATE, "" + state);
		else
			values.put(STATE, "0");

		values.put(SUBJECT, "" + subject);
		values.put(UPDATED_AT, "" + updated_at);
		values.put(MESSAGE_ID, message_id);
		return values;
	}

	/**
	 * Returns false only when the message insert throws and pSafe is false. With pSafe true,
	 * attachments and assets are still written after a failed insert, and true is returned.
	 */
	public boolean saveToDataBase(Context pContext, String pUserId, boolean pSafe) {

		try {
			pContext.getApplicationContext().getContentResolver().insert(CONTENT_URI, getValues(pContext, pUserId));
		} catch (Exception e) {
			e.printStackTrace();
			if (!pSafe)
				return false;
		}

		// Attachments take precedence: assets are written only when attachments is null or empty.
		if (this.attachments != null && this.attachments.length > 0) {
			for (Attachments aAttachement : this.attachments) {

				// Each insert has its own try, so a failing test-info row does not stop the
				// file-info row or later attachments.
				try {
					if (aAttachement.test_info != null)
						pContext.getApplicationContext().getContentResolver().insert(TestInfo.CONTENT_URI, aAttachement.test_info.getValues());
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					if (aAttachement.file_info != null)
						pContext.getApplicationContext().getContentResolver().insert(FileInfo.CONTENT_URI, aAttachement.file_info.getValues(message_id));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else {

			if (this.assets != null) {
				for (AssestEntry aAssest : this.assets) {
					// Per-asset try: one failed asset or download insert is printed and the loop
					// moves on to the next asset.
					try {
						pContext.getApplicationContext().getContentResolver().insert(AssestEntry.CONTENT_URI, aAssest.getValues(message_id));

						// Milliseconds, used below as both time fields of the download row.
						long createTimestamp = Calendar.getInstance().getTimeInMillis();

						// Only messages of type "Content Update", compared case-insensitively,
						// also add a download row for each asset.
						if (message_type!=null && message_type.equalsIgnoreCase("Content Update")) {
							JSONObject temp = new JSONObject();
							temp.put("new_tag", false);
							temp.put("create_timestamp", true);

							// The download starts in the "start_download" state and saves under
							// the app's data folder; for user 9 and message m1 the folder ends in
							// content/9/downloads/m1/.
							DownloadEntry downloadEntry = new DownloadEntry(0, message_id, aAssest.attachment_file_name, aAssest.attachment_content_type, aAssest.attachment_file_size,
							        createTimestamp, createTimestamp, aAssest.src, aAssest.mime_type, temp.toString(), "start_download", pUserId, null, 0, 0L, null, "/data/data/" + pContext.getPackageName()+ "/content/" + pUserId + "/downloads/" + message_id + "/",
							        0L);
							// Extraction goes to the user's content folder, the one that holds the
							// downloads folder, for example content/9 for user 9.
							downloadEntry.extract_des_dir = "/data/data/" + pContext.getPackageName() + "/content/" + pUserId;
							ContentValues values = downloadEntry.getVlaues();
							pContext.getContentResolver().insert(DownloadEntry.CONTENT_URI, values);

						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return true;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getMessage_type() {
		return message_type;
	}

	public void setMessage_type(String message_type) {
		this.message_type = message_type;
	}

	public String getRecipient_id() {
		return recipient_id;
	}

	public void setRecipient_id(String recipient_id) {
		this.recipient_id = recipient_id;
	}

	public String getSender_id() {
		return sender_id;
	}

	public void setSender_id(String sender_id) {
		this.sender_id = sender_id;
	}

	public int getSeverity() {
		return severity;
	}

	public void setSeverity(int severity) {
		this.severity = severity;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getUpdated_at() {
		return updated_at;
	}

	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}

	public String getMessage_id() {
		return message_id;
	}

	public void setMessage_id(String message_id) {
		this.message_id = message_id;
	}

	/**
	 * False when assets is null, empty or its first slot is null; only the first slot is checked.
	 */
	public boolean hasAssets() {
		return !(assets == null || assets.length == 0 || assets[0] == null);

	}

}

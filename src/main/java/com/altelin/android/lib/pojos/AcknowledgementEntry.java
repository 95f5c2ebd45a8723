/*
 * Holds one message-acknowledgement record for the acknowledgements content provider. It exposes
 * the provider URI, a column projection, numeric state codes and a ContentValues conversion for
 * inserts. toString renders every instance field as JSON with Gson.
 */
package com.altelin.android.lib.pojos;

import android.content.ContentValues;
import android.net.Uri;

import com.google.gson.Gson;

import java.util.Calendar;

public class AcknowledgementEntry {

    AcknowledgementEntry() {

    }

    private static final String TABLE_NAME = "acknowledgements";
    private static final String AUTHORITY = "com.b2c.cengage.com.altelin.android.content.providers.acknowledgementscontentprovider";

    /**
     * Public and non-final, so callers can reassign or edit this array.
     */
    public static String[] PROJECTION = new String[]{
            "message_id",
            "user_id",
            "state",
            "created_at",
            "updated_at"
    };
    /**
     * device_id is stored as user_id. created_at is in seconds: 1,700,000,000,123 ms divided by
     * 1000 gives 1,700,000,000. updated_at stays 0, and message goes into extras, which getValues
     * does not write.
     */
    public AcknowledgementEntry(String message_id, int state, String device_id,
                                String message) {
        this.message_id = message_id;
        this.user_id = device_id;
        this.state = state;
        created_at = (Calendar.getInstance().getTimeInMillis()) / 1000;
        this.extras = message;
    }

    public AcknowledgementEntry(String message_id, String user_id, int state,
                                long created_at, long updated_at) {
        // Concatenating with "" turns a null id into the text "null".
        this.message_id = message_id + "";
        this.user_id = user_id;
        this.state = state;
        this.created_at = created_at;
        this.updated_at = updated_at;
    }

    /**
     * content uri for the table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + TABLE_NAME);


    /**
     * Positive codes mark progress steps and negative codes mark failures.
     */
    public static final int ACK_MESSAGE_RECIEVED = 1;
    public static final int ACK_MESSAGE_DOWNLOADED = 2;
    public static final int ACK_MESSAGE_DOWNLOAD_FAILED = -1;
    public static final int ACK_MESSAGE_EXECUTED = 3;
    public static final int ACK_MESSAGE_EXECUTION_FAILED = -2;
    public static final int ACK_MESSAGE_EXTRACTION_FAILED = -3;
    public static final int ACK_MESSAGE_READ = 4;

    public String user_id;
    public String message_id;
    public long created_at;
    public long updated_at;
    private int state;

    public String extras = null;


    /**
     * Writes the five projection columns. extras is not included, so it is never persisted through
     * this method.
     */
    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("message_id", message_id);
        values.put("user_id", user_id);
        values.put("state", state);
        values.put("created_at", created_at);
        values.put("updated_at", updated_at);
        return values;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        // Gson includes private fields such as state but skips static ones like the constants and
        // URI.
        return gson.toJson(this);
    }
}

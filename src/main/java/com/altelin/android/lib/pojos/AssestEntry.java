/*
 * Describes one message attachment for the assets content provider: its table URI, a projection,
 * and parsed per-asset extras. The five-argument constructor parses an extras JSON string into
 * AssestExtras. getValues flattens the entry into ContentValues with every value written as text.
 * isDownloaded reads the download state from the parsed extras.
 */
package com.altelin.android.lib.pojos;

import android.content.ContentValues;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class AssestEntry {

    public static final String TABLE_NAME = "assets";
    private static final String AUTHORITY = "com.b2c.cengage.com.altelin.android.content.providers.assetscontentprovider";

    /**
     * content uri for the table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + TABLE_NAME);

    public static final String MESSAGE_ID = "message_id";

    /**
     * Lists five columns, fewer than getValues writes.
     */
    public static final String[] PROJECTION = new String[]{
            MESSAGE_ID,
            "attachment_file_name",
            "attachment_file_size",
            "src",
            "extras"
    };

    public String nav_labelimage;
    public String message_id;
    public String attachment_file_name;
    public long attachment_file_size;
    public String attachment_content_type;
    public String src;

    public AssestExtras extras;
    public String updated_at;
    public String created_at;
    public String mime_type;
    public String nav_labeltext;

    public AssestEntry() {

    }

    public AssestEntry(String messageID, String attachmentFileName,
                       long fileSize, String src, String extras) {
        this.message_id = messageID;
        this.attachment_file_name = attachmentFileName;
        this.attachment_file_size = fileSize;

        // extras arrive as JSON and are parsed into AssestExtras
        if (extras != null) {
            try {

                GsonBuilder gsonb = new GsonBuilder();
                Gson gson = gsonb.create();
                this.extras = gson.fromJson(extras, AssestExtras.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.src = src;
    }

    /**
     * Also overwrites this entry's message_id with pMessageId. Appending "" stores every value as
     * text, so nulls become "null" and the size becomes its decimal digits.
     */
    public ContentValues getValues(String pMessageId) {
        ContentValues values = new ContentValues();
        this.message_id = pMessageId;
        values.put("attachment_content_type", attachment_content_type + "");
        values.put("src", src + "");
        values.put("attachment_file_name", attachment_file_name + "");
        values.put("attachment_file_size", attachment_file_size + "");
        values.put("message_id", message_id + "");
        values.put("message_id", message_id + "");
        values.put("updated_at", updated_at + "");
        values.put("created_at", created_at + "");
        values.put("mime_type", mime_type + "");
        values.put("nav_labeltext", nav_labeltext + "");
        values.put("nav_labelimage", nav_labelimage + "");
        // Stores whatever AssestExtras.toString returns.
        values.put("extras", extras + "");
        return values;
    }

    /**
     * Requires extras to be non-null. A null state returns false because the comparison runs on
     * the constant, and case is ignored.
     */
    public boolean isDownloaded() {
        return "DOWNLOADED".equalsIgnoreCase(this.extras.state);
    }
}

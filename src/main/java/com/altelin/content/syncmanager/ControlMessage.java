package com.altelin.content.syncmanager;

import android.content.Context;
import android.content.Intent;

import com.altelin.android.lib.pojos.AssestEntry;
import com.altelin.android.lib.pojos.DownloadEntry;
import com.altelin.android.lib.pojos.MessageEntry;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * A message the server sends to the device rather than to the user ("Control Message",
 * "Timetable", "Micro Scheduler"): its assets are device downloads, queued with
 * is_control_message (fetched against the device-downloads session) into the user's downloads
 * folder under the message id, and announced back with the control-message broadcast.
 */
public class ControlMessage {

    private final Context mContext;
    private final MessageEntry mMessage;
    private final int mUserId;

    public ControlMessage(Context context, MessageEntry message, int userId) {
        mContext = context;
        mMessage = message;
        mUserId = userId;
    }

    /** Queues the message's assets; true when every one is queued (or there are none). */
    public boolean handleMessage() {
        boolean handled = true;
        boolean queued = false;
        if (mMessage.assets != null) {
            for (AssestEntry asset : mMessage.assets) {
                try {
                    long now = Calendar.getInstance().getTimeInMillis();
                    JSONObject extras = new JSONObject();
                    extras.put("is_control_message", true);
                    DownloadEntry entry = new DownloadEntry(0, mMessage.message_id, asset.attachment_file_name,
                            asset.attachment_content_type, asset.attachment_file_size, now, now, asset.src,
                            asset.mime_type, extras.toString(), DownloadEntry.STATUS_START_DOWNLOAD, "" + mUserId, null, 0, 0L,
                            null, "/data/data/com.b2c.cengage/content/" + mUserId + "/downloads/"
                            + mMessage.message_id + "/", 0L);
                    entry.broadcastIntent = "com.b2c.cengage.com.altelin.android.downloaded.control.message";
                    boolean inserted = mContext.getContentResolver().insert(DownloadEntry.CONTENT_URI, entry.getVlaues()) != null;
                    queued |= inserted;
                    handled &= inserted;
                } catch (Exception e) {
                    e.printStackTrace();
                    handled = false;
                }
            }
        }
        if (queued) {
            Intent intent = new Intent("com.b2c.cengage.com.altelin.start.download.service");
            intent.setPackage("com.b2c.cengage");
            mContext.startService(intent);
        }
        return handled;
    }
}

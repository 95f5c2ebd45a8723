package com.altelin.lib;

import android.content.ContentValues;
import android.content.Context;

import com.altelin.android.lib.pojos.DetailUsageEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;

import java.util.TimeZone;

/**
 * Times one use of a content item and stores it as a detail usage (detail_usages, times in
 * milliseconds), marked for the next usage sync. Nothing is stored when the device setting turns
 * usage details off.
 */
public class UsageRecorder {

    private static final String TAG = "UsageRecorder";

    private final Context mContext;
    private long mStartTime = -1;

    public UsageRecorder(Context context) {
        mContext = context;
    }

    public void startUsageRecording() {
        mStartTime = System.currentTimeMillis();
    }

    /**
     * Stores the time since startUsageRecording for the content; a stop without a start stores
     * nothing.
     */
    public void stopAndAddUsageEntry(String contentUri, String filePath, String bookId, String classType, String fileType) {
        if (mStartTime < 0) {
            return;
        }
        long start = mStartTime;
        long end = System.currentTimeMillis();
        mStartTime = -1;
        if (!DeviceUtils.isUsageDetailsEnabled(mContext)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("uri", contentUri);
        values.put("user_id", DeviceUtils.getUserID(mContext, TAG));
        values.put("start_time", start);
        values.put("end_time", end);
        values.put("duration", end - start);
        values.put("app_name", mContext.getPackageName());
        values.put("book_id", bookId);
        values.put("class_type", classType);
        values.put("file_type", fileType);
        values.put("time_zone", TimeZone.getDefault().getID());
        values.put("sync", 1);
        try {
            mContext.getContentResolver().insert(DetailUsageEntry.CONTENT_URI, values);
            DeviceUtils.setSyncFlag(mContext, "detail_usages", true);
        } catch (Exception e) {
            Log.e(TAG, "usage not stored: " + e.getMessage());
        }
    }
}

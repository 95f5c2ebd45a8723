package com.altelin.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.IBinder;

import com.altelin.android.lib.pojos.DetailUsageEntry;

import java.util.TimeZone;

/**
 * Keeps one detail_usages row per content launch (the provider adds the current user): the
 * content's uri (LAUNCH_FILE_URI), its book (SELECTED_BOOK_ID), the launch time as start and end,
 * the launched file's type (its extension) and the device's time zone, waiting for the next usage sync (sync 1).
 */
public class DetailUsageTracker extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String uri = intent == null ? null : intent.getStringExtra("LAUNCH_FILE_URI");
        if (uri != null) {
            long now = System.currentTimeMillis();
            String file = intent.getStringExtra("LAUNCH_FILE_NAME");
            ContentValues values = new ContentValues();
            values.put("uri", uri);
            values.put("start_time", now);
            values.put("end_time", now);
            values.put("duration", 0);
            values.put("app_name", getPackageName());
            values.put("book_id", intent.getStringExtra("SELECTED_BOOK_ID"));
            values.put("file_type", file == null || file.lastIndexOf('.') < 0 ? "" : file.substring(file.lastIndexOf('.') + 1));
            values.put("time_zone", TimeZone.getDefault().getID());
            values.put("sync", 1);
            getContentResolver().insert(DetailUsageEntry.CONTENT_URI, values);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}

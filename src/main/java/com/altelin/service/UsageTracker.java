package com.altelin.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;

import com.altelin.android.lib.pojos.UsageEntry;

/**
 * Counts the launches of each content file (usage_details, one row per file and user, kept by
 * the provider for the current user): ActionListener starts it with LAUNCH_FILE_NAME for every
 * launch; the row's count goes up, its last-used time becomes now and it waits for the next
 * usage sync (sync 1).
 */
public class UsageTracker extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String file = intent == null ? null : intent.getStringExtra("LAUNCH_FILE_NAME");
        if (file != null) {
            recordLaunch(file);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void recordLaunch(String file) {
        long now = System.currentTimeMillis();
        int count = 0;
        Cursor c = getContentResolver().query(UsageEntry.CONTENT_URI, new String[]{UsageEntry.COUNT},
                UsageEntry.URI + "=?", new String[]{file}, null);
        boolean exists = false;
        if (c != null) {
            if (c.moveToFirst()) {
                exists = true;
                count = c.getInt(0);
            }
            c.close();
        }
        ContentValues values = new ContentValues();
        values.put(UsageEntry.COUNT, count + 1);
        values.put(UsageEntry.LAST_USED_TIME, "" + now);
        values.put(UsageEntry.TIME_STAMP, now);
        values.put("sync", 1);
        if (exists) {
            getContentResolver().update(UsageEntry.CONTENT_URI, values, UsageEntry.URI + "=?", new String[]{file});
        } else {
            values.put(UsageEntry.URI, file);
            values.put(UsageEntry.DURATION, 0);
            values.put(UsageEntry.LAST_USED_DURATION, "0");
            getContentResolver().insert(UsageEntry.CONTENT_URI, values);
        }
    }
}

package com.altelin.android.lib.utils;

import android.content.Context;

import com.altelin.android.lib.pojos.EventLogEntry;

/**
 * The app's logger: messages go to logcat, events are also kept in the history provider so that
 * the sync service can send them.
 */
public class Log {

    private static int eventNumber = (int) (System.currentTimeMillis() / 1000);

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, "" + msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, "" + msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, "" + msg, tr);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, "" + msg);
    }

    public static void event(Context context, String msg, EventLogEntry.EventLogType type, String tag, String userId) {
        android.util.Log.i(tag, "" + msg);
        try {
            EventLogEntry entry = new EventLogEntry(msg, userId, nextEventNumber(), type, tag);
            context.getContentResolver().insert(EventLogEntry.CONTENT_URI, entry.getContentValues());
        } catch (Exception e) {
            android.util.Log.e(tag, "event not stored", e);
        }
    }

    /** The same, for callers that know the user by number. */
    public static void event(Context context, String msg, EventLogEntry.EventLogType type, String tag, int userId) {
        event(context, msg, type, tag, String.valueOf(userId));
    }

    private static synchronized int nextEventNumber() {
        return ++eventNumber;
    }
}

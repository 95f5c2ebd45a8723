package com.altelin.ignitorreader.android.lib.utils;

/**
 * The reader's logger: the same as the app's.
 */
public class Log extends com.altelin.android.lib.utils.Log {

    public static void e(String tag, int value) {
        e(tag, String.valueOf(value));
    }

    public static void e(String tag, float value) {
        e(tag, String.valueOf(value));
    }

    /** The reader's trace messages, logged at debug level. */
    public static void ___altelinLog(String tag, String msg) {
        d(tag, msg);
    }
}

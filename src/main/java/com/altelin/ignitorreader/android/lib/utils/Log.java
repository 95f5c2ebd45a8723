package com.altelin.ignitorreader.android.lib.utils;

/**
 * The reader's logger: the same as the app's.
 */
public class Log extends com.altelin.android.lib.utils.Log {
}

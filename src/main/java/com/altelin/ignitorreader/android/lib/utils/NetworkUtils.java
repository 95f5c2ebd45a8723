package com.altelin.ignitorreader.android.lib.utils;

/**
 * The reader's network helpers: the same as the app's.
 */
public class NetworkUtils extends com.altelin.android.lib.utils.NetworkUtils {
}

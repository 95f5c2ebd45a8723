package com.altelin.ignitorreader.android.lib.utils;

/**
 * The reader's file helpers: the same as the app's.
 */
public class FileUtils extends com.altelin.android.lib.utils.FileUtils {
}

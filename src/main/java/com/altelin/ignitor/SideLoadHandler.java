/*
 * Holds a process-wide static list of AltelinCourse entries that other code reads and replaces
 * through static accessors.
 */
package com.altelin.ignitor;

import android.content.Context;

import com.altelin.android.content.AltelinCourse;

import java.io.File;
import java.util.ArrayList;

public class SideLoadHandler {
	private static final String TAG = "SIDELOADING";
	private final Context mContext;

	/**
	 * Static, so every caller shares one list. The setter replaces the reference, and the getter
	 * returns the live list rather than a copy.
	 */
	private static ArrayList<AltelinCourse> courseListInfo = new ArrayList<AltelinCourse>();

	public static ArrayList<AltelinCourse> getCourseListInfo() {
		return courseListInfo;
	}

	public static void setCourseListInfo(ArrayList<AltelinCourse> courseListInfo) {
		SideLoadHandler.courseListInfo = courseListInfo;
	}

	/**
	 * @param context
	 *            Application context
	 */
	public SideLoadHandler(Context context) {
		mContext = context;
	}

	public static void readBookDetailsFromSDcard(Context context) {
	}



	private static boolean doesBookExists(String bookId) {
		File aFile = new File("/data/data/com.b2c.publisher/books/" + bookId);
		return aFile.exists();
	}



}

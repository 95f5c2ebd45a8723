package com.altelin.ignitor.thirdparty;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class GoogleAnalyticsLogger {

	/**
	 * Only the synchronized getter reads this field, and nothing in this class ever assigns it.
	 */
	private static Tracker sTracker;
	
	// Only initialises GoogleAnalytics; no tracker is ever assigned, so this may return null.
	synchronized public static Tracker getDefaultTracker(Context context) {
	    if (sTracker == null) {
	        // Runs on every call because the field stays null; the application context avoids
	        // holding on to the caller's Activity.
	        GoogleAnalytics.getInstance(context.getApplicationContext());
	    }
	    return sTracker;
	}
	
	// Event logging is disabled.
	public static void sendEvent(Context context, String category, String action, String label) {
	}
}

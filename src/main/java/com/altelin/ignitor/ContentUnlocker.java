package com.altelin.ignitor;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers the password-protected items the user has opened with the right password, so they
 * open without asking again.
 */
public class ContentUnlocker {

	private static final String PREFS = "UNLOCKED_CONTENT";

	public static boolean isContentUnlocked(Context context, String guid) {
		return guid != null && prefs(context).getBoolean(guid, false);
	}

	public static void unlockContent(Context context, String guid) {
		if (guid != null) {
			prefs(context).edit().putBoolean(guid, true).apply();
		}
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}

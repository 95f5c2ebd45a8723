// Stand-in for Crosswalk (org.xwalk.core), not served here: switches that apply to all web views.
// REMOTE_DEBUGGING lets a desktop debugger attach to the pages (the platform's web contents
// debugging).
package org.xwalk.core;

import android.webkit.WebView;

public class XWalkPreferences {

	public static final String REMOTE_DEBUGGING = "remote-debugging";

	public static void setValue(String key, boolean enabled) {
		if (REMOTE_DEBUGGING.equals(key)) {
			WebView.setWebContentsDebuggingEnabled(enabled);
		}
	}
}

// Stand-in for Crosswalk (org.xwalk.core), not served here: the back/forward list of an XWalkView,
// that of the platform web view inside it.
package org.xwalk.core;

import android.webkit.WebView;

public class XWalkNavigationHistory {

	private final WebView webView;

	XWalkNavigationHistory(WebView webView) {
		this.webView = webView;
	}

	public void clear() {
		webView.clearHistory();
	}
}

// Stand-in for Crosswalk (org.xwalk.core), not served here: the hooks an XWalkView offers each
// load to. By default every load goes ahead as asked.
package org.xwalk.core;

import android.webkit.WebResourceResponse;

public class XWalkResourceClient {

	public XWalkResourceClient(XWalkView view) {
	}

	/** The response to use for url, or null to let the view load it itself. */
	public WebResourceResponse shouldInterceptLoadRequest(XWalkView view, String url) {
		return null;
	}

	/** True when the client has handled the navigation to url and the view should not load it. */
	public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
		return false;
	}
}

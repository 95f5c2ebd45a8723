// Stand-in for Crosswalk (org.xwalk.core), not served here: the cookies of the web views, those of
// the platform's cookie manager.
package org.xwalk.core;

import android.webkit.CookieManager;

public class XWalkCookieManager {

	/** Drops the cookies that last only for the session. */
	public void removeSessionCookie() {
		CookieManager.getInstance().removeSessionCookies(null);
	}
}

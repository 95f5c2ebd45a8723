// Stand-in for Crosswalk (org.xwalk.core), not served here: an XWalkView's settings, handed on to
// the settings of the platform web view inside it.
package org.xwalk.core;

import android.webkit.WebSettings;

public class XWalkSettings {

	private final WebSettings settings;

	XWalkSettings(WebSettings settings) {
		this.settings = settings;
	}

	public void setJavaScriptEnabled(boolean flag) {
		settings.setJavaScriptEnabled(flag);
	}

	public void setAllowFileAccess(boolean allow) {
		settings.setAllowFileAccess(allow);
	}

	public void setSupportZoom(boolean support) {
		settings.setSupportZoom(support);
	}

	public void setBuiltInZoomControls(boolean enabled) {
		settings.setBuiltInZoomControls(enabled);
	}

	public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) {
		settings.setJavaScriptCanOpenWindowsAutomatically(flag);
	}

	public void setSaveFormData(boolean save) {
		settings.setSaveFormData(save);
	}

	public void setCacheMode(int mode) {
		settings.setCacheMode(mode);
	}

	public void setAllowUniversalAccessFromFileURLs(boolean flag) {
		settings.setAllowUniversalAccessFromFileURLs(flag);
	}

	public void setMediaPlaybackRequiresUserGesture(boolean require) {
		settings.setMediaPlaybackRequiresUserGesture(require);
	}
}

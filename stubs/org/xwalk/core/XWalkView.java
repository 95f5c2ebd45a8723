// Stand-in for Crosswalk (org.xwalk.core), not served here: Crosswalk's web view, here a frame
// holding the platform's android.webkit.WebView, to which every call is handed on.
package org.xwalk.core;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class XWalkView extends FrameLayout {

	private final WebView webView;

	public XWalkView(Context context) {
		this(context, null);
	}

	public XWalkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		webView = new WebView(context);
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public XWalkSettings getSettings() {
		return new XWalkSettings(webView.getSettings());
	}

	public void addJavascriptInterface(Object object, String name) {
		webView.addJavascriptInterface(object, name);
	}

	/** Requests the view loads are first offered to the client; it may answer them itself. */
	public void setResourceClient(final XWalkResourceClient client) {
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				return client.shouldInterceptLoadRequest(XWalkView.this, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return client.shouldOverrideUrlLoading(XWalkView.this, url);
			}
		});
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	public void loadData(String data, String mimeType, String encoding) {
		webView.loadData(data, mimeType, encoding);
	}

	public void clearCache(boolean includeDiskFiles) {
		webView.clearCache(includeDiskFiles);
	}

	public XWalkNavigationHistory getNavigationHistory() {
		return new XWalkNavigationHistory(webView);
	}

	public void onDestroy() {
		removeView(webView);
		webView.destroy();
	}
}

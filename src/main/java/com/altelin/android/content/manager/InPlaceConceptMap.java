package com.altelin.android.content.manager;

import android.webkit.JavascriptInterface;

import com.altelin.android.content.html5apps.conceptmap.HTML5WebView;
import com.altelin.lib.IInPlaceConsumer;
import com.altelin.livepage.utils.Content;

/**
 * A concept map (.ecm) over the live page: the concept map page, told the map's file.
 */
public class InPlaceConceptMap extends AbstractInplaceContentPlayer {

	private HTML5WebView webView;

	public InPlaceConceptMap(IInPlaceConsumer controller, Content content) {
		super(controller, content, Type.CONCEPT_MAP);
	}

	/** What the concept map page asks for. */
	public class MapArgument {
		@JavascriptInterface
		public String getArgument() {
			return filePath;
		}

		@JavascriptInterface
		public String getPath() {
			return filePath;
		}
	}

	@Override
	public void initialize() {
		super.initialize();
		try {
			webView = new HTML5WebView(mActivity);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		webView.addJavascriptInterface(new MapArgument(), "webviewhandler");
		inPlaceHolder.addView(webView.getLayout());
		freezeLivePage();
	}

	@Override
	public void start() {
		super.start();
		webView.loadUrl(HTML5WebView.CONCEPT_MAP_PAGE);
	}

	@Override
	public void onBackPressed() {
		if (webView.inCustomView()) {
			webView.hideCustomView();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void close() {
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		super.close();
	}
}

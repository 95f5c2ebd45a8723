package com.altelin.android.content.manager;

import android.graphics.Color;
import android.webkit.WebView;

import c3.e1.w0.AltelinWebViewClient;
import c3.e1.w0.NCIS;

import com.altelin.lib.IInPlaceConsumer;
import com.altelin.livepage.utils.Content;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * A web page over the live page: a web link (its address, or a .url file holding it), a page of
 * the book's content (read through NCIS), or a web search of words selected on the page.
 */
public class InPlaceWebView extends AbstractInplaceContentPlayer {

	/** Where selected words can be looked up. */
	public enum SearchType {
		WEB("Web", "https://www.google.com/search?q="), WIKIPEDIA("Wiki", "https://en.wikipedia.org/w/index.php?search=");

		public final String label;
		final String address;

		SearchType(String label, String address) {
			this.label = label;
			this.address = address;
		}
	}

	private WebView webView;

	public InPlaceWebView(IInPlaceConsumer controller, Content content) {
		super(controller, content, Type.WEBVIEW);
	}

	/** For web searches. */
	public InPlaceWebView(IInPlaceConsumer controller) {
		super(controller, Type.WEBVIEW);
		mAllowRecording = false;
	}

	@Override
	public void initialize() {
		super.initialize();
		webView = new WebView(mActivity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new AltelinWebViewClient());
		webView.setBackgroundColor(Color.WHITE);
		inPlaceHolder.addView(webView);
		freezeLivePage();
	}

	@Override
	public void start() {
		super.start();
		webView.loadUrl(address());
	}

	/** The page to show for the item. */
	String address() {
		String path = filePath == null ? "" : filePath.trim();
		if (path.startsWith("http://") || path.startsWith("https://")) {
			return path;
		}
		if (path.endsWith(".url")) {
			try {
				InputStream in = NCIS.getNCIS(path, mActivity);
				Scanner link = new Scanner(in, "UTF-8").useDelimiter("\\A");
				String address = link.hasNext() ? link.next().trim() : "";
				in.close();
				return address;
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
		}
		return "file://" + path;
	}

	/** Looks the words up. */
	public void search(String words, SearchType type) {
		try {
			webView.loadUrl(type.address + URLEncoder.encode(words == null ? "" : words, "UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onBackPressed() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void close() {
		if (webView != null) {
			webView.stopLoading();
			webView.destroy();
			webView = null;
		}
		super.close();
	}
}

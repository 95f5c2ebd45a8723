/*
 * Drives the book WebView: when the reader skeleton page finishes loading, it asks the
 * BookController to open the book, and after that it answers the view's resource requests itself.
 * shouldInterceptRequest routes each URL by what it contains. MathJax paths are read from files on
 * disk, ignitor_assets paths come from the app's assets, and data, http(s) and .mp4 URLs are left
 * to the WebView. Everything else is streamed from the book through the controller's content
 * reader. External http(s) links open in the system browser instead of in the view.
 */
package com.altelin.ignitorreader.ignitorlite.epub;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.altelin.android.constants.EConstants;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitorreader.android.lib.utils.Log;
import com.altelin.ignitorreader.ignitorlite.view.ReaderContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import nl.siegmann.epublib.domain.Resource;

public class EpubWebViewClient extends WebViewClient {
	/**
	 * Marker substring for math library URLs, used both to route requests and to cut the relative
	 * path out of them.
	 */
	private final String mathLibraryName = "MathJax";
	private BookController controller;
	private static final String IGNITOR_ASSETS_PREFIX = "ignitor_assets";
	private Context mContext;

	public EpubWebViewClient(BookController controller, Context context) {
		super();
		this.controller = controller;
		mContext = context;
	}

	@Override
	public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
		return false;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// The controller's first flag makes this run once: later loads of the skeleton page, and
		// loads of any other page, do nothing here.
		if (url.equals(ReaderConstants.READER_SKELETON) && controller.first) {
			controller.first = false;
			controller.showTimedProgress();
			controller.openBook(controller.generatePckJson(),
					controller.openPageRequestData);
			controller.setSettingsFromPrefernces();
			controller.setCurrentPageCfi();

		}
	}

	/**
	 * True for inline data URLs, remote http(s) URLs, math library URLs and .mp4 files, which are
	 * not looked up among the book's resources.
	 */
	public boolean ignoreUrl(String url) {

		if (url.startsWith("data") || url.startsWith("http://")
				|| url.startsWith("https://") || url.contains(mathLibraryName)
				|| url.endsWith(".mp4")) {
			return true;
		}
		return false;
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		Resource r;

		if (ignoreUrl(url))
			return;

		r = controller.mResources.getByHref(controller
				.cleanResourceUrl(url));
		if (r != null) {
			// The content itself is served by shouldInterceptRequest.
			Log.d(ReaderContext.LOG_TAG, "Loading resource : " + url);
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning false lets the WebView load the URL itself, which is what happens for null and
		// for every non-http(s) link.
		boolean returnValue = false;

		// External links are opened in the system browser
		if (url != null
				&& (url.startsWith("http://") || url.startsWith("https://"))) {
			view.getContext().startActivity(
					new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			returnValue = true;
		}

		return returnValue;
	}

	public WebResourceResponse getWebResourceResponseFromAssets(String url) {
		InputStream fis;
		try {
			int startIndex = url.indexOf(IGNITOR_ASSETS_PREFIX);
			// Skips the prefix and the separator after it, so .../ignitor_assets/fonts/a.ttf
			// becomes fonts/a.ttf, which is opened relative to the assets root.
			url = url.substring(startIndex + IGNITOR_ASSETS_PREFIX.length() + 1);
			fis = IgnitorApplication.getInstance().getAssets().open(url);

		} catch (IOException e) {
			e.printStackTrace();
			Log.d("Intercept", "File not found : " + url);
			return null;
		}
		return new WebResourceResponse(null, "utf-8", fis);
	}
	
	public WebResourceResponse getWebResourceResponseFromFile(String url){
		WebResourceResponse returnValue = null;
		int startIndex;
		String filePath;
		InputStream fis;
		try {
			startIndex = url.indexOf(mathLibraryName);
			filePath = url.substring(startIndex);
			File baseDir = new File("/data/data/com.b2c.cengage/");
			File file = new File(baseDir, filePath);
			String libraryPrefix = baseDir.getCanonicalPath() + File.separator
					+ mathLibraryName;
			// Canonical paths collapse .. segments, so a path that climbs out of the library
			// folder under the base directory is rejected and ends as null.
			if (!file.getCanonicalPath().startsWith(libraryPrefix)) {
				throw new IOException("Outside library folder: " + filePath);
			}
			fis = new FileInputStream(file);
			returnValue = new WebResourceResponse(null, "utf-8", fis);
		} catch (Exception e) {
			Log.d("Intercept", "File not found ");
			returnValue = null;
		}
		
		return returnValue;
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		WebResourceResponse returnValue = null;
		// In the unencrypted-only build, video files are not intercepted and the WebView fetches
		// them itself.
		if (EConstants.BUILD_TYPE == EConstants.BuildType.UNENCRYPTED_BOOKS_ONLY
				&& (url.endsWith(".mp4") || url.endsWith(".webm"))) {
			returnValue = null;
		}

		else if (url.contains(mathLibraryName)) {
			
			// This check must come before ignoreUrl, which also matches MathJax URLs and would
			// otherwise skip them.
			returnValue = getWebResourceResponseFromFile(url);

		} else if (url.contains(IGNITOR_ASSETS_PREFIX)) {
			returnValue = getWebResourceResponseFromAssets(url);
		} else if (ignoreUrl(url)) {
			returnValue = null;
		} else {
			try {
				String mimeType = null;
				// The MIME type is chosen by extension; any other type stays null.
				if (url.endsWith(".js")) {
					mimeType = "text/javascript";
				} else if (url.endsWith(".css")) {
					mimeType = "text/css";
				} else if (url.endsWith("xhtml")) {
					mimeType = "application/xhtml+xml";
				}

				returnValue = new WebResourceResponse(mimeType, "utf-8",
						controller.getContentReader().getInputStreamFromFile(
								url, mContext));
				
			} catch (IOException e) {
				// A resource that the content reader cannot open is logged and left for the
				// WebView to handle.
				Log.d("NULL", url);
				e.printStackTrace();
				returnValue = null;
			}

		}
		return returnValue;
	}

}

package com.altelin.ignitorreader.ignitorlite.epub;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import com.altelin.ignitorreader.android.lib.utils.Log;
import com.altelin.ignitorreader.ignitorlite.view.ReaderContext;

/**
 * Passes the reader page's console messages to the log.
 */
public class EpubWebChromeClient extends WebChromeClient {

	@Override
	public boolean onConsoleMessage(ConsoleMessage message) {
		Log.d(ReaderContext.LOG_TAG, message.sourceId() + ":" + message.lineNumber() + " " + message.message());
		return true;
	}
}

// Stand-in for the Readium launcher's EdutorEpubWebView (org.readium.sdk.android.launcher), not
// served here: the web view the epub reader page (readium-shared-js) runs in, which also drew the
// rectangles of notes and highlights over the page. This one draws none; it keeps, from the page's
// reply to ReadiumSDK.iupdateNotes, which page each note lies on, so the reader can jump to it.
// The reply is {"data": [{"page": n, ...}, ...]}, one entry per bookmark the controller asked for
// (BookController.requestedBookMarks), in that order.
package org.readium.sdk.android.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.altelin.android.content.annotations.BookMark;
import com.altelin.ignitorreader.ignitorlite.epub.BookController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EdutorEpubWebView extends WebView {

	private BookController controller;
	/** Page index (in the current spine item) of each note, by its start CFI. */
	private final Map<String, Integer> notePages = new HashMap<String, Integer>();

	public EdutorEpubWebView(Context context) {
		super(context);
	}

	public EdutorEpubWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setController(BookController controller) {
		this.controller = controller;
	}

	/**
	 * Takes the page's note rectangles. With bookMark given, the reply is for that note alone;
	 * otherwise its entries follow the controller's requested bookmarks. replace drops what the
	 * earlier replies said first.
	 */
	public void populateAnnotRects(String reply, boolean replace, BookMark bookMark) throws JSONException {
		JSONArray data = new JSONObject(reply).optJSONArray("data");
		if (replace) {
			notePages.clear();
		}
		if (data == null) {
			return;
		}
		if (bookMark != null) {
			if (data.length() > 0) {
				put(bookMark, data.getJSONObject(0).getInt("page"));
			}
		} else if (controller != null && controller.requestedBookMarks != null) {
			List<BookMark> asked = controller.requestedBookMarks;
			for (int i = 0; i < data.length() && i < asked.size(); i++) {
				put(asked.get(i), data.getJSONObject(i).getInt("page"));
			}
		}
		invalidate();
	}

	private void put(BookMark bookMark, int page) {
		if (bookMark.getCfi() != null) {
			notePages.put(bookMark.getCfi(), page);
		}
	}

	/** The page the note lies on, or -1 while the page has not reported it. */
	public int getPageNumber(BookMark bookMark) {
		Integer page = bookMark.getCfi() == null ? null : notePages.get(bookMark.getCfi());
		return page == null ? -1 : page;
	}

	/** Shows the notes of this page (nothing is drawn here). */
	public void updatePageRects(int page) {
		invalidate();
	}

	/** Takes the notes off the shown page, e.g. before turning it. */
	public void resetPageRects(boolean redraw) {
		if (redraw) {
			invalidate();
		}
	}

	/** Forgets every note's page, as after a reflow. */
	public void resetAnnotRects() {
		notePages.clear();
		invalidate();
	}

	public void deleteAnnotRects(BookMark bookMark) {
		if (bookMark.getCfi() != null) {
			notePages.remove(bookMark.getCfi());
		}
		invalidate();
	}

	public void deleteAnnotRects(List<BookMark> bookMarks) {
		for (BookMark bookMark : bookMarks) {
			deleteAnnotRects(bookMark);
		}
	}
}

package com.altelin.ignitorreader.ignitorlite.epub;

import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.altelin.android.content.annotations.BookMark;
import com.altelin.ignitorreader.ignitorlite.ImageActivity;
import com.altelin.ignitorreader.ignitorlite.SearchHandler;

/**
 * What the reader page (readium-shared-js/reader.html) tells the app, as the JavaScript object
 * "LauncherUI". Calls come on the web view's bridge thread; the controller is driven on its
 * handler.
 */
public class EpubInterface {

	private final BookController controller;

	public EpubInterface(BookController controller) {
		this.controller = controller;
	}

	/** The pages shown now: {"openPages": [{idref, spineItemPageIndex, spineItemPageCount}]}. */
	@JavascriptInterface
	public void onPaginationChanged(String paginationInfo) {
		controller.onPaginationChanged(paginationInfo);
	}

	/** Answer to ReadiumSDK.reader.getCurrentPageCfi(): where the shown page starts. */
	@JavascriptInterface
	public void onCurrentPageCfi(final String idref, final String cfi) {
		controller.runOnHandler(new Runnable() {
			public void run() {
				if (idref != null && idref.equals(controller.idRef)) {
					controller.lastKnownCFI = cfi;
					controller.updateTagNumberUI(cfi);
				}
			}
		});
	}

	/** In search mode: the page opened this spine item. */
	@JavascriptInterface
	public void onSpineItemLoaded(final String idref) {
		controller.runOnHandler(new Runnable() {
			public void run() {
				controller.onSpineItemLoaded(idref);
			}
		});
	}

	/** Answer to ReadiumSDK.reader.getSpineItemCount(). */
	@JavascriptInterface
	public void onSpineItemCount(final int count) {
		controller.runOnHandler(new Runnable() {
			public void run() {
				controller.setSpineItemCount(count);
			}
		});
	}

	/** In search mode: the spine item just opened is the book's last. */
	@JavascriptInterface
	public void onLastSpineItemReached() {
		controller.runOnHandler(new Runnable() {
			public void run() {
				SearchHandler search = controller.getSearchHandler();
				if (search != null) {
					search.onLastSpineItemReached();
				}
			}
		});
	}

	/** Answer to ReadiumSDK.isearchInCurrentSpineItem: a JSON array of matches and their count. */
	@JavascriptInterface
	public void onSearchResults(final String results, final int count) {
		controller.runOnHandler(new Runnable() {
			public void run() {
				SearchHandler search = controller.getSearchHandler();
				if (search != null) {
					search.addCurrentSpineItemResults(results, count);
				}
			}
		});
	}

	/** Answer to ReadiumSDK.iupdateNotes: {"data": [{"page": n}, ...]}. */
	@JavascriptInterface
	public void onNotesUpdated(final String reply) {
		controller.runOnHandler(new Runnable() {
			public void run() {
				controller.processNoteUpdates(reply);
			}
		});
	}

	/** Answer to ReadiumSDK.iselectinit / iselect: the selected text's ends, in view pixels. */
	@JavascriptInterface
	public void onSelectionBounds(final int x1, final int y1, final int x2, final int y2) {
		controller.runOnHandler(new Runnable() {
			public void run() {
				controller.showAnnotToolBar2(x1, y1, x2, y2);
			}
		});
	}

	/**
	 * Answer to ReadiumSDK.ibookmark(): the selected range (or, with nothing selected, the start of
	 * the shown page) and its text. It becomes a mark of the kind the tool bar asked for
	 * (controller.bookMarkType); a new note opens for writing.
	 */
	@JavascriptInterface
	public void onBookmarkSelection(final String idref, final String startCfi, final String endCfi, final String text) {
		controller.runOnHandler(new Runnable() {
			public void run() {
				int type = controller.bookMarkType;
				int color = type == BookMark.TYPE_HIGHLIGHT ? controller.customBookMarkColor : 0;
				BookMark bm = new BookMark(controller.getCurrentBookID(), idref, controller.getBookPath(), idref,
						startCfi, endCfi, type, text, color);
				bm.setSectionName(controller.getSectionName(idref));
				bm.setTopicName(controller.mBook.getTitle());
				controller.addBookMark(bm);
				if (type == BookMark.TYPE_NOTE) {
					controller.mStickyNotesEnabled = false;
					controller.showNoteDialog(bm);
				} else {
					controller.showToast(type == BookMark.TYPE_BOOKMARK ? "Bookmark added" : "Marked");
				}
				controller.scheduleAnnotationRectLoading();
			}
		});
	}

	/** The reader tapped a picture of the book: it opens full screen. */
	@JavascriptInterface
	public void onImageTapped(String src) {
		Intent intent = new Intent(controller.activity, ImageActivity.class);
		intent.setData(Uri.parse(src));
		intent.putExtra("imagepath", controller.cleanResourceUrl(src));
		intent.putExtra("bookpath", controller.getBookPath());
		controller.activity.startActivity(intent);
	}
}

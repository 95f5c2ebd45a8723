package com.altelin.ignitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.annotations.BookMark;
import com.altelin.android.content.annotations.BookMarks;
import com.altelin.android.content.manager.LPViewHolder;
import com.altelin.ignitorreader.TinyEpub;
import com.altelin.ignitorreader.ignitorlite.BookmarksActivity;
import com.altelin.ignitorreader.ignitorlite.IgnitorWebServer;
import com.altelin.ignitorreader.ignitorlite.epub.BookController;
import com.altelin.ignitorreader.ignitorlite.epub.EpubInterface;
import com.altelin.ignitorreader.ignitorlite.epub.ReaderConstants;
import com.altelin.ignitorreader.ignitorlite.epub.SearchResultsActivity;
import com.altelin.ignitorreader.ignitorlite.epub.ViewHolder;
import com.altelin.ignitorreader.ignitorlite.utils.Usage;
import com.altelin.ignitorreader.ignitorlite.view.ReaderContext;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.readium.sdk.android.launcher.EdutorEpubWebView;
import org.readium.sdk.android.launcher.model.OpenPageRequest;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Reading an epub (WebViewActivity with BookController), started as the contents page starts it.
 * The reader page (readium-shared-js/reader.html) does not run here: the test sees the commands
 * the app sends it and answers as the page does, through its LauncherUI object.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebViewActivityTest.RecordingWebView.class)
public class WebViewActivityTest {

	/** Notes every address a web view loads. */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView {
		static final List<String> URLS = Collections.synchronizedList(new ArrayList<String>());

		@Implementation
		@Override
		protected void loadUrl(String url) {
			URLS.add(url);
			super.loadUrl(url);
		}
	}

	private Context ctx;
	private String bookPath;
	private ActivityController<WebViewActivity> activity;
	private WebViewActivity reader;
	private EdutorEpubWebView web;
	/** Every address the reading screen's web view loaded (commands to the page are "javascript:" ones). */
	private final List<String> sent = RecordingWebView.URLS;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		sent.clear();
		AltelinCatalog.getinstance().setCurrentBook(new AltelinBook(ctx, "b1", "Tiny Book"));
		ReaderContext.getInstance().currentBookFile = null;
		ReaderContext.getInstance().currentEpubReader = null;
		bookPath = new TinyEpub().write(new File(ctx.getFilesDir(), "tiny.epub")).getPath();

		Intent intent = new Intent(ctx, WebViewActivity.class);
		intent.putExtra("bookpath", bookPath);
		intent.putExtra("openPageRequestData", OpenPageRequest.fromContentUrl("text/ch1.xhtml", "toc.ncx").toJSON().toString());
		activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
		reader = activity.get();
		web = (EdutorEpubWebView) reader.findViewById(R.id.webview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sent.contains(ReaderConstants.READER_SKELETON);
			}
		});
		// the reader page has loaded: the book opens in it
		client().onPageFinished(web, ReaderConstants.READER_SKELETON);
		pump(2000);
		page("ch1", 0, 3);
	}

	@After
	public void tearDown() {
		IgnitorWebServer.stopServer();
	}

	@Test
	public void opensTheChapterAndTurnsPages() throws Exception {
		String open = sentWith("ReadiumSDK.reader.openBook(");
		assertTrue(open, open.contains("\"idref\":\"ch1\"") && open.contains("\"idref\":\"ch2\"")
				&& open.contains("\"contentRefUrl\":\"text\\/ch1.xhtml\""));
		sentWith("ReadiumSDK.reader.openContentUrl(\"text\\/ch1.xhtml\"");
		ViewHolder vh = BookController.getInstance().getViewHolder();
		assertEquals("Tiny Book", vh.bookNameLabel.getText().toString());
		assertEquals("Chapter One", vh.sectionNameLabel.getText().toString());
		assertEquals("Location1 of 3", vh.pageNumberLabel.getText().toString());

		reader.onClickNext(null);
		pump(2000);
		sentWith("ReadiumSDK.reader.openPageRight();");
		page("ch1", 1, 3);
		assertEquals("Location2 of 3", vh.pageNumberLabel.getText().toString());
		reader.onClickPrevious(null);
		pump(2000);
		sentWith("ReadiumSDK.reader.openPageLeft();");

		// the page's requests for the book's files are answered from the epub
		WebResourceResponse chapter = client().shouldInterceptRequest(web, ReaderConstants.ASSET_PREFIX + "OPS/text/ch1.xhtml");
		assertEquals("application/xhtml+xml", chapter.getMimeType());
		assertTrue(new Scanner(chapter.getData(), "UTF-8").useDelimiter("\\A").next().contains("Atoms are small."));
		assertNull(client().shouldInterceptRequest(web, ReaderConstants.ASSET_PREFIX + "OPS/text/ch9.xhtml"));

		reader.onClickSettings(reader.findViewById(R.id.TOC));
		Intent toc = shadowOf(reader).getNextStartedActivity();
		assertEquals(TOCActivity.class.getName(), toc.getComponent().getClassName());
		assertTrue(toc.getBooleanExtra("launch_from_book", false));
	}

	@Test
	public void theChapterOpensWithItsSourceFileAsBase() throws Exception {
		sentWith("ReadiumSDK.reader.openContentUrl(\"text\\/ch1.xhtml\", \"toc.ncx\");");
	}

	@Test
	public void theBooksFilesLeaveTheChapterShown() throws Exception {
		// the page loads a file of the book (served by shouldInterceptRequest): nothing replaces the page
		client().onLoadResource(web, ReaderConstants.ASSET_PREFIX + "OPS/text/ch2.xhtml");
		assertNull(shadowOf(web).getLastLoadData());
	}

	@Test
	public void searchResultsCloseWithNoReaderLeft() throws Exception {
		// the results screen brought back after the reader and its controller are gone
		BookController._instance = null;
		Intent intent = new Intent(ctx, SearchResultsActivity.class).putExtra("SearchPattern", "atoms");
		SearchResultsActivity closed = Robolectric.buildActivity(SearchResultsActivity.class, intent).setup().get();
		closed.findViewById(R.id.closebutton).performClick();
		assertTrue(closed.isFinishing());
		SearchResultsActivity backed = Robolectric.buildActivity(SearchResultsActivity.class, intent).setup().get();
		backed.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		backed.onBackPressed();
		assertTrue(backed.isFinishing());
	}

	@Test
	public void highlightsAndNotesAreKeptAndListed() throws Exception {
		ViewHolder vh = BookController.getInstance().getViewHolder();
		vh.tbarHighlight1.performClick();
		pump(1000);
		sentWith("ReadiumSDK.ibookmark();");
		ui().onBookmarkSelection("ch1", "/4/4:0", "/4/4:5", "Atoms");
		pump(2000);
		assertEquals("Marked", ShadowToast.getTextOfLatestToast());
		assertTrue(sentWith("ReadiumSDK.iupdateNotes(").contains("4:5"));
		ui().onNotesUpdated("{\"data\":[{\"page\":2}]}");
		pump(1000);
		BookMark highlight = BookController.getInstance().findBookMark("/4/4:0");
		assertEquals(2, web.getPageNumber(highlight));

		vh.tbarNote.performClick();
		ui().onBookmarkSelection("ch1", "/4/6:0", "/4/6:9", "Molecules");
		pump(1000);
		Dialog note = ShadowDialog.getLatestDialog();
		LinearLayout form = (LinearLayout) ((android.view.ViewGroup) note.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText("remember this");
		((Button) form.getChildAt(1)).performClick();

		List<BookMark> stored = new BookMarks(ctx).getBookMarks();
		assertEquals(2, stored.size());
		assertEquals(BookMark.TYPE_HIGHLIGHT, stored.get(0).getType());
		assertEquals(LPViewHolder.TOOLTIP_HIGHLIGHT_COLOR1, stored.get(0).getColor());
		assertEquals("Atoms", stored.get(0).getText());
		assertEquals("Chapter One", stored.get(0).getSectionName());
		assertEquals(BookMark.TYPE_NOTE, stored.get(1).getType());
		assertEquals("remember this", stored.get(1).getText());

		// the Notes button lists them, marks and sticky notes apart
		reader.onClickSettings(reader.findViewById(R.id.bookmarks_relativelayout));
		Intent list = shadowOf(reader).getNextStartedActivityForResult().intent;
		AnnotationsActivity annotations = Robolectric.buildActivity(AnnotationsActivity.class, list).setup().get();
		ShadowLooper.idleMainLooper();
		ListView marks = (ListView) annotations.findViewById(R.id.annotation_list);
		assertEquals(1, marks.getAdapter().getCount());
		assertEquals("Atoms", ((BookMark) marks.getAdapter().getItem(0)).getText());
	}

	@Test
	public void aMarkInAMissingCopyOfTheBookLeavesTheBookOpen() throws Exception {
		// a mark kept in a copy of this book that is no longer on the device
		BookController controller = BookController.getInstance();
		String gone = new File(ctx.getFilesDir(), "old/tiny.epub").getPath();
		controller.bookMarks.addBookMark(new BookMark("b1", null, gone, "ch2", "/4/4:10", "/4/4:15",
				BookMark.TYPE_BOOKMARK, "Molecules", 0));
		controller.launchBookmarks();
		ShadowActivity.IntentForResult forResult = shadowOf(reader).getNextStartedActivityForResult();
		BookmarksActivity marks = Robolectric.buildActivity(BookmarksActivity.class, forResult.intent).setup().get();
		shadowOf(marks.getListView()).performItemClick(0);
		// the reader jumps to the mark on a thread of its own
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		shadowOf(reader).receiveResult(forResult.intent, Activity.RESULT_OK, shadowOf(marks).getResultIntent());
		for (Thread jump : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(jump)) {
				jump.join(10000);
			}
		}
		pump(2000);
		assertEquals(bookPath, controller.getBookPath());
		assertEquals(View.GONE, controller.getViewHolder().pageProgress.getVisibility());
		assertTrue(sent.toString(), !sent.toString().contains("openBook(null"));
	}

	@Test
	public void searchListsEveryMatchAndOpensTheChosenOne() throws Exception {
		search("atoms");
		ui().onSearchResults("[{\"idRef\":\"ch1\",\"startCfi\":\"/4/4:0\",\"endCfi\":\"/4/4:5\",\"text\":\"Atoms are small.\"}]", 1);
		pump(1000);
		sentWith("ReadiumSDK.reader.openNextSpineItem()");
		ui().onLastSpineItemReached();
		ui().onSpineItemLoaded("ch2");
		ui().onSearchResults("[{\"idRef\":\"ch2\",\"startCfi\":\"/4/4:10\",\"endCfi\":\"/4/4:15\",\"text\":\"Molecules are atoms together.\"}]", 1);
		pump(1000);

		ShadowActivity.IntentForResult forResult = shadowOf(reader).getNextStartedActivityForResult();
		assertEquals("atoms", forResult.intent.getStringExtra("SearchPattern"));
		final SearchResultsActivity results = Robolectric.buildActivity(SearchResultsActivity.class, forResult.intent).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return results.getListAdapter().getCount() == 2;
			}
		});
		shadowOf(results.getListView()).performItemClick(1);
		assertEquals(Activity.RESULT_OK, shadowOf(results).getResultCode());
		shadowOf(reader).receiveResult(forResult.intent, Activity.RESULT_OK, shadowOf(results).getResultIntent());
		pump(2000);
		sentWith("ReadiumSDK.reader.openSpineItemElementCfi(\"ch2\",\"\\/4\\/4:10\");");
	}

	@Test
	public void searchWithNoHitSaysSo() throws Exception {
		search("zebra");
		ui().onSearchResults("[]", 0);
		ui().onLastSpineItemReached();
		ui().onSpineItemLoaded("ch2");
		ui().onSearchResults("[]", 0);
		pump(1000);
		final SearchResultsActivity results = Robolectric.buildActivity(SearchResultsActivity.class,
				shadowOf(reader).getNextStartedActivityForResult().intent).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return results.findViewById(R.id.no_matches).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(0, results.getListAdapter().getCount());
	}

	@Test
	public void searchGivesBackTheSavedOrientation() throws Exception {
		// landscape was chosen before; the reader applies it, as it does each time it comes to the front
		ctx.getSharedPreferences("ORIENTATION", Context.MODE_PRIVATE).edit().putInt("orientation", 1).commit();
		BookController.getInstance().setOrientation();
		search("quark");
		ui().onSearchResults("[]", 0);
		ui().onLastSpineItemReached();
		ui().onSpineItemLoaded("ch2");
		ui().onSearchResults("[]", 0);
		pump(1000);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());
	}

	@Test
	public void nightModeFromTheSettings() throws Exception {
		reader.onClickSettings(reader.findViewById(R.id.Settings));
		CheckBox night = (CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.settings_night_mode);
		night.setChecked(true);
		pump(1000);
		sentWith("ReadiumSDK.inight();");
		assertTrue(!BookController.getInstance().isDayMode());
		night.setChecked(false);
		pump(1000);
		sentWith("ReadiumSDK.iday();");
		assertTrue(BookController.getInstance().isDayMode());
	}

	@Test
	public void readingTimeIsLoggedWhenTheReaderLeaves() throws Exception {
		activity.pause();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Cursor c = ctx.getContentResolver().query(Usage.CONTENT_URI, Usage.PROJECTION, "uri=?",
						new String[] { "tiny.epub$$Tiny Book" }, null);
				boolean logged = c.getCount() == 1;
				c.close();
				return logged;
			}
		});
	}

	private void search(String words) throws Exception {
		ViewHolder vh = BookController.getInstance().getViewHolder();
		reader.onClickSettings(reader.findViewById(R.id.Search));
		vh.searchText.setText(words);
		vh.searchButton.performClick();
		pump(1000);
		sentWith("ReadiumSDK.reader.openFirstPageInBook();");
		ui().onSpineItemCount(2);
		ui().onSpineItemLoaded("ch1");
		pump(1000);
		sentWith("ReadiumSDK.isearchInCurrentSpineItem('" + words + "', false);");
	}

	private WebViewClient client() {
		return shadowOf(web).getWebViewClient();
	}

	private EpubInterface ui() {
		return (EpubInterface) shadowOf(web).getJavascriptInterface("LauncherUI");
	}

	/** The page's pagination report. */
	private void page(String idref, int index, int count) {
		ui().onPaginationChanged("{\"openPages\":[{\"idref\":\"" + idref + "\",\"spineItemPageIndex\":" + index
				+ ",\"spineItemPageCount\":" + count + "}]}");
		pump(2000);
	}

	/** The last command sent to the page that contains fragment. */
	private String sentWith(String fragment) {
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (sent.get(i).contains(fragment)) {
				return sent.get(i);
			}
		}
		throw new AssertionError(fragment + " not sent; sent: " + sent);
	}

	/** Runs the main looper's tasks due within the next ms, noting each address the web view loads. */
	private void pump(long ms) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = SystemClock.uptimeMillis() + ms;
		while (true) {
			if (!looper.isIdle()) {
				looper.runOneTask();
			} else {
				Duration next = looper.getNextScheduledTaskTime();
				if (next.isZero() || next.toMillis() > end) {
					return;
				}
				looper.runToNextTask();
			}
		}
	}

	private void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; sent: " + sent);
			}
			pump(0);
			Thread.sleep(20);
		}
	}
}

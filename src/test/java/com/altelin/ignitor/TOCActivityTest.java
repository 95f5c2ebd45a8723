package com.altelin.ignitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.ignitorreader.TinyEpub;
import com.altelin.ignitorreader.ignitorlite.epub.BookController;
import com.altelin.ignitorreader.ignitorlite.view.ReaderContext;
import com.altelin.testing.TestBackend;

import java.io.File;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * An epub's contents page (TOCActivity), opened as the book's contents screen opens it: the
 * chapters and topics come from the epub's own table of contents (NCX), or from toc/*.json in a
 * packaged book; a topic opens the reading screen there.
 */
@RunWith(RobolectricTestRunner.class)
public class TOCActivityTest {

	private Context ctx;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		AltelinCatalog.getinstance().setCurrentBook(new AltelinBook(ctx, "b1", "Tiny Book"));
		ReaderContext.getInstance().currentBookFile = null;
	}

	private TOCActivity open(File book) throws Exception {
		new BookController(book.getPath(), true);
		Intent intent = new Intent(ctx, TOCActivity.class);
		intent.putExtra("bookpath", book.getPath());
		intent.putExtra("DIRECT_LAUNCH_FROM_SHELF", true);
		ActivityController<TOCActivity> controller = Robolectric.buildActivity(TOCActivity.class, intent).setup();
		final TOCActivity toc = controller.get();
		TestBackend.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return toc.chapterAdapter != null || toc.isFinishing() || shadowOf(toc).peekNextStartedActivity() != null;
			}
		});
		return toc;
	}

	@Test
	public void chaptersAndTopicsFromTheEpubsNavigation() throws Exception {
		TOCActivity toc = open(new TinyEpub().write(new File(ctx.getFilesDir(), "tiny.epub")));
		assertEquals(2, toc.chapterAdapter.getCount());
		assertEquals("Chapter One", toc.chapterAdapter.getItem(0).getTitle());
		assertEquals("Chapter Two", toc.chapterAdapter.getItem(1).getTitle());
		ListView topics = toc.topicViewList;
		assertEquals(1, topics.getAdapter().getCount());

		// a topic opens the reader at that topic
		topics.measure(0, 0);
		topics.layout(0, 0, 480, 800);
		topics.getAdapter().getView(0, null, topics).findViewById(R.id.toc_tree_item_layout).performClick();
		Intent reader = shadowOf(toc).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(new File(ctx.getFilesDir(), "tiny.epub").getPath(), reader.getStringExtra("bookpath"));
		assertEquals("text/ch1.xhtml#atoms", new JSONObject(reader.getStringExtra("openPageRequestData")).getString("contentRefUrl"));
		assertTrue(toc.isFinishing());
	}

	@Test
	public void packagedBookReadsItsTocJson() throws Exception {
		TinyEpub book = new TinyEpub()
				.put("toc/chapters.json", "[{\"title\":\"Unit 1\",\"content\":\"text/ch1.xhtml\"},{\"title\":\"Unit 2\",\"content\":\"text/ch2.xhtml\"}]")
				.put("toc/1.json", "[{\"title\":\"Atoms\",\"content\":\"text/ch1.xhtml#atoms\"}]")
				.put("toc/2.json", "[{\"title\":\"Molecules\",\"content\":\"text/ch2.xhtml\"},{\"title\":\"Bonds\",\"content\":\"text/ch2.xhtml\"}]");
		TOCActivity toc = open(book.write(new File(ctx.getFilesDir(), "9781782367970.epub")));
		assertEquals("Unit 1", toc.chapterAdapter.getItem(0).getTitle());
		assertEquals(1, toc.topicViewList.getAdapter().getCount());
		toc.navigateToChapter(1);
		assertEquals(2, toc.topicViewList.getAdapter().getCount());
	}

	@Test
	public void bookWithAnEmptyTocOpensAtItsStartAndOneWithoutATocCloses() throws Exception {
		TinyEpub empty = new TinyEpub().put("OPS/toc.ncx",
				"<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\"><navMap/></ncx>");
		TOCActivity toc = open(empty.write(new File(ctx.getFilesDir(), "empty.epub")));
		Intent reader = shadowOf(toc).getNextStartedActivity();
		assertEquals("{\"idref\":\"toc\"}", reader.getStringExtra("openPageRequestData"));
		assertTrue(BookController.getInstance().hasNoToc());

		TinyEpub none = new TinyEpub();
		none.entries.remove("OPS/toc.ncx");
		none.put("OPS/content.opf", new String(none.entries.get("OPS/content.opf"), "UTF-8")
				.replace("<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>", "")
				.replace(" toc=\"ncx\"", ""));
		toc = open(none.write(new File(ctx.getFilesDir(), "none.epub")));
		TestBackend.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals("Unable to read the book", ShadowToast.getTextOfLatestToast());
		assertTrue(toc.isFinishing());
	}
}

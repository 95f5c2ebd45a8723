package com.altelin.ignitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.GridView;

import com.altelin.ignitorreader.TinyEpub;
import com.altelin.ignitorreader.android.lib.utils.FileUtils;
import com.altelin.ignitorreader.ignitorlite.BookIconInfo;
import com.altelin.ignitorreader.ignitorlite.BookIconManager;
import com.altelin.ignitorreader.ignitorlite.CatalogManager;
import com.altelin.testing.TestBackend;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The reader's shelf (ShelfManagerActivity, started by the drawers' "Epub" item): the books with
 * their covers; a ready book opens at its contents page, one that cannot be read is not opened.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfManagerActivityTest {

	private Context ctx;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		for (Class<?> c : new Class<?>[] { CatalogManager.class, BookIconManager.class }) {
			java.lang.reflect.Field f = c.getDeclaredField("gInstance");
			f.setAccessible(true);
			f.set(null, null);
		}
		File books = new File("/data/data/com.b2c.cengage", "books");
		TinyEpub tiny = new TinyEpub();
		tiny.entries.put("OPS/images/cover.jpg", TinyEpub.png(30, 40, 0x1565C0));
		tiny.write(new File(books, "bio.epub"));
		TinyEpub broken = new TinyEpub();
		broken.entries.remove("META-INF/container.xml");
		broken.write(new File(books, "broken.epub"));
		for (String name : new String[] { "bio", "broken" }) {
			FileUtils.writeFileData(new File(books, FileUtils.md5(name) + ".db"), "");
		}
		FileUtils.writeFileData(new File("/data/data/com.b2c.cengage", "books.json"),
				"{\"books\":[{\"bookName\":\"bio.epub\"},{\"bookName\":\"broken.epub\"}]}");
	}

	@Test
	public void shelfShowsCoversAndOpensAReadyBook() throws Exception {
		final ShelfManagerActivity shelf = Robolectric.buildActivity(ShelfManagerActivity.class).setup().get();
		final GridView grid = (GridView) shelf.findViewById(R.id.gridView1);
		TestBackend.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == 2;
			}
		});
		final BookIconInfo bio = (BookIconInfo) grid.getAdapter().getItem(0);
		BookIconInfo broken = (BookIconInfo) grid.getAdapter().getItem(1);
		assertEquals("bio", bio.getName());
		assertTrue(bio.isBookReadable());
		assertTrue(!broken.isBookReadable());
		grid.getAdapter().getView(0, null, grid);
		TestBackend.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return bio.getImage() != null;
			}
		});

		grid.performItemClick(null, 1, 1);
		assertEquals("Preparing book  ", ShadowToast.getTextOfLatestToast());
		grid.performItemClick(null, 0, 0);
		Intent toc = shadowOf(shelf).getNextStartedActivity();
		assertNotNull(toc);
		assertEquals(TOCActivity.class.getName(), toc.getComponent().getClassName());
		assertEquals(bio.getBookPath(), toc.getStringExtra("bookpath"));
		assertTrue(toc.getBooleanExtra("DIRECT_LAUNCH_FROM_SHELF", false));
	}
}

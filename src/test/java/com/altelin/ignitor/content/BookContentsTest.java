package com.altelin.ignitor.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altelin.android.assetmanagement.AssetManager;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.ignitor.ContentsDisplayActivity;
import com.altelin.ignitor.R;
import com.altelin.ignitor.TOCActivity;
import com.altelin.ignitor.adapters.ContentsRecyclerAdapter;
import com.altelin.ignitor.application.ContentItem;
import com.altelin.ignitorreader.TinyEpub;
import com.altelin.testing.TestBackend;
import com.altelin.testing.TestBook;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import backend.ServicesArea;

/** A book from the shelf: its chapters and items, read from the book's content database, with its badges. */
@RunWith(RobolectricTestRunner.class)
public class BookContentsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Shelf shelf;

    @Before
    public void setUp() throws Exception {
        shelf = new Shelf(tmp.newFolder("content"));
    }

    @After
    public void tearDown() {
        shelf.close();
    }

    @Test
    public void chaptersItemsAndBadges() throws Exception {
        ContentsDisplayActivity screen = open(shelf);
        RecyclerView chapters = screen.findViewById(R.id.contents_recycler);
        assertEquals("Mathematics for Grade 8", ((TextView) screen.findViewById(R.id.book_name)).getText().toString());
        assertEquals("Class 8", ((TextView) screen.findViewById(R.id.book_grade)).getText().toString());
        View numbers = chapters.getChildAt(0), fractions = chapters.getChildAt(1);
        assertEquals("Numbers", text(numbers));
        assertEquals("Fractions", text(fractions));
        // badges.json: Numbers earns "master" at once, Fractions' badge needs it completed
        assertEquals(View.VISIBLE, numbers.findViewById(R.id.master_badge).getVisibility());
        assertEquals(View.GONE, fractions.findViewById(R.id.master_badge).getVisibility());
        // a chapter without topics offers no download of its own
        assertEquals(View.GONE, fractions.findViewById(R.id.download_delete_btn).getVisibility());

        // a chapter opens to its topics' items, none downloaded yet; web links and streamed
        // videos are never downloaded
        RecyclerView items = expand(screen, 0);
        assertEquals(11, items.getChildCount());
        assertEquals("Integers page", text(items.getChildAt(0)));
        assertEquals(R.drawable.cloud_download, icon(item(items, "Integers page")));
        assertEquals(View.GONE, item(items, "Integers on the web").findViewById(R.id.download_delete_btn).getVisibility());
        assertEquals(View.GONE, item(items, "Streamed lecture").findViewById(R.id.download_delete_btn).getVisibility());

        // each of the next visits tells of the badge once (it is stored once)
        for (int visit = 0; visit < 2; visit++) {
            ShadowToast.reset();
            open(shelf);
            assertEquals(1, ShadowToast.shownToastCount());
            assertEquals("Congrats!! you got master", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aCompletionBadgeShowsAsItself() throws Exception {
        ContentsDisplayActivity screen = open(shelf);
        ContentItem book = new ContentItem(), fractions = new ContentItem();
        book.setBookId(TestBook.ID);
        fractions.setGuid(TestBook.CH2);
        fractions.setName("Fractions");
        book.addChild(fractions);
        HashMap<String, ArrayList<String>> awards = new HashMap<>();
        awards.put(TestBook.CH2, new ArrayList<>(Collections.singletonList("completion")));
        RecyclerView chapters = screen.findViewById(R.id.contents_recycler);
        chapters.setAdapter(new ContentsRecyclerAdapter(screen, book, "", awards));
        TestBackend.idleUntil(() -> chapters.getChildCount() == 1);
        assertEquals(View.GONE, chapters.getChildAt(0).findViewById(R.id.master_badge).getVisibility());
        assertEquals(View.VISIBLE, chapters.getChildAt(0).findViewById(R.id.completion_badge).getVisibility());
    }

    @Test
    public void anItemIsDownloadedOrCancelledThenDeleted() throws Exception {
        ContentsDisplayActivity screen = open(shelf);
        RecyclerView items = expand(screen, 0);
        item(items, "Integers notes").findViewById(R.id.content_name).performClick();
        assertEquals("Content not downloaded", ShadowToast.getTextOfLatestToast());

        // a tap starts the download (its icon turns to the download-in-progress one); a second
        // tap, while it runs, cancels it
        Application app = RuntimeEnvironment.getApplication();
        item(items, "Integers notes").findViewById(R.id.download_delete_btn).performClick();
        TestBackend.idleUntil(() -> ShadowToast.showedToast("Download initiated for Integers notes")
                && shadowOf(app).peekNextStartedService() != null
                && ((ImageView) item(items, "Integers notes").findViewById(R.id.download_delete_btn)).getDrawable() != null);
        while (shadowOf(app).getNextStartedService() != null) {
            // the download service has not begun yet
        }
        item(items, "Integers notes").findViewById(R.id.download_delete_btn).performClick();
        Intent stop = shadowOf(app).peekNextStartedService();
        assertEquals("com.b2c.cengage.com.altelin.stop.download.service", stop.getAction());
        assertEquals("tg-pdf1", stop.getStringExtra("request_id"));
        assertEquals(R.drawable.cloud_download, icon(item(items, "Integers notes")));
        shelf.services.run();
        assertNull(TestBook.status("tg-pdf1"));

        item(items, "Integers notes").findViewById(R.id.download_delete_btn).performClick();
        shelf.services.until(() -> "downloaded".equals(TestBook.status("tg-pdf1")));
        TestBackend.idleUntil(() -> icon(item(items, "Integers notes")) == R.drawable.delete_icon_new);
        File folder = new File(TestBook.folder("tg-pdf1"));
        assertTrue(new File(folder, "x7f3a.bin").isFile());

        item(items, "Integers notes").findViewById(R.id.download_delete_btn).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to delete?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestBackend.idleUntil(() -> !folder.exists() && icon(item(items, "Integers notes")) == R.drawable.cloud_download);
        assertNull(TestBook.status("tg-pdf1"));
    }

    @Test
    public void anEpubBookOpensItsContents() throws Exception {
        // an epub book: its package is one download, the book's own target, holding the .epub
        TinyEpub pack = new TinyEpub();
        pack.entries.clear();
        pack.put(TestBook.ID + "/info.json", "[{\"src\":\"/tiny.epub\"}]");
        pack.entries.put(TestBook.ID + "/tiny.epub", Files.readAllBytes(new TinyEpub().write(tmp.newFile("tiny.epub")).toPath()));
        pack.write(new File(ServicesArea.files, "assets/" + TestBook.ID + "/" + TestBook.ID + ".zip"));
        AssetManager.getInstance().fetchDownloadUrl(new AssetManager.AssetInfo(TestBook.ID, TestBook.ID, "/" + TestBook.ID, TestBook.ID, false));
        shelf.services.until(() -> TestBook.folder(TestBook.ID) != null);
        AltelinCatalog.getinstance().getCurrentBook().setBookType("epub");

        shelf.start(ContentsDisplayActivity.class, null);
        Intent contents = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TOCActivity.class.getName(), contents.getComponent().getClassName());
        TOCActivity toc = shelf.start(TOCActivity.class, contents).get();
        TestBackend.idleUntil(() -> toc.chapterAdapter != null || toc.isFinishing());
        assertEquals("Chapter One", toc.chapterAdapter.getItem(0).getTitle());
    }

    /** Opens the contents screen as the shelf does (the book is the catalog's current one). */
    static ContentsDisplayActivity open(Shelf shelf) throws Exception {
        ContentsDisplayActivity screen = shelf.start(ContentsDisplayActivity.class, null).get();
        RecyclerView chapters = screen.findViewById(R.id.contents_recycler);
        TestBackend.idleUntil(() -> chapters.getAdapter() != null && chapters.getChildCount() == 2);
        return screen;
    }

    /** Opens a chapter: the list of its items. */
    static RecyclerView expand(ContentsDisplayActivity screen, int chapter) throws Exception {
        View row = ((RecyclerView) screen.findViewById(R.id.contents_recycler)).getChildAt(chapter);
        row.findViewById(R.id.content_name).performClick();
        RecyclerView items = row.findViewById(R.id.child_items_list);
        TestBackend.idleUntil(() -> items.getChildCount() > 0);
        return items;
    }

    static View item(RecyclerView items, String name) {
        for (int i = 0; i < items.getChildCount(); i++) {
            if (name.equals(text(items.getChildAt(i)))) {
                return items.getChildAt(i);
            }
        }
        throw new AssertionError("no item " + name);
    }

    static String text(View row) {
        return ((TextView) row.findViewById(R.id.content_name)).getText().toString();
    }

    static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.download_delete_btn)).getDrawable()).getCreatedFromResId();
    }
}

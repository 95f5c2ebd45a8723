package com.altelin.ignitor.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.altelin.ignitor.ChapterDrawer;
import com.altelin.ignitor.R;
import com.altelin.ignitor.TopicBrowserActivity;
import com.altelin.ignitor.application.ContentItem;
import com.altelin.testing.TestBackend;
import com.altelin.testing.TestBook;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

/**
 * The older contents screen (opened from the home screen and the course screen): the chapter
 * list, and the chosen chapter's topics and items (ChapterDrawer) with each item's download and
 * its cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicBrowserTest {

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
    public void chaptersTopicsItemsAndADownloadCancelledThenDone() throws Exception {
        TopicBrowserActivity screen = openBook();

        ListView chapters = screen.findViewById(R.id.chapters_list);
        assertEquals("Numbers", ((TextView) chapters.getAdapter().getView(0, null, chapters).findViewById(R.id.element_name)).getText().toString());
        assertEquals("Fractions", ((TextView) chapters.getAdapter().getView(1, null, chapters).findViewById(R.id.element_name)).getText().toString());
        assertEquals("Numbers", ((TextView) screen.findViewById(R.id.chapter_header_name)).getText().toString());
        assertEquals("01 ", ((TextView) screen.findViewById(R.id.topic_count)).getText().toString());
        // items not on the device are grey (a streamed one is not), and do not open
        assertEquals(Color.LTGRAY, find(screen, "Integers notes").getCurrentTextColor());
        assertEquals(Color.BLACK, find(screen, "Streamed lecture").getCurrentTextColor());
        find(screen, "Integers notes").performClick();
        assertEquals("Content not downloaded", ShadowToast.getTextOfLatestToast());

        // Download from the item's options: the download is queued and shows its progress and cancel
        download(screen, "Integers notes");
        View layout = screen.findViewById(R.id.layout_content);
        TestBackend.idleUntil(() -> ShadowToast.showedToast("Download initiated for Integers notes")
                && layout.findViewWithTag("pdf1cancel").getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, layout.findViewWithTag("pdf1").getVisibility());

        // cancel (before the download service has begun): the service drops the queued download
        Application app = RuntimeEnvironment.getApplication();
        TestBackend.idleUntil(() -> shadowOf(app).peekNextStartedService() != null);
        while (shadowOf(app).getNextStartedService() != null) {
            // the download service is not started: the download stays queued
        }
        layout.findViewWithTag("pdf1cancel").performClick();
        Intent stop = shadowOf(app).peekNextStartedService();
        assertEquals("com.b2c.cengage.com.altelin.stop.download.service", stop.getAction());
        assertEquals("tg-pdf1", stop.getStringExtra("request_id"));
        assertEquals(View.GONE, layout.findViewWithTag("pdf1cancel").getVisibility());
        shelf.services.run();
        assertNull(TestBook.status("tg-pdf1"));

        // downloaded, the item turns black and opens
        download(screen, "Integers notes");
        shelf.services.until(() -> "downloaded".equals(TestBook.status("tg-pdf1"))
                && find(screen, "Integers notes").getCurrentTextColor() == Color.BLACK);
        find(screen, "Integers notes").performClick();
        assertEquals("com.radaee.edutor.SimplePdfReaderActivity", shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTopicsModelPaperIsListedBesideItsHomework() throws Exception {
        TopicBrowserActivity screen = openBook();

        ContentItem chapter = node("chapter", "Revision"), topic = node("topic", "Practice");
        chapter.addChild(topic);
        topic.addAsset(node("homework", "Homework 1"));
        topic.addAsset(node("model-paper", "Model paper 1"));
        new ChapterDrawer(chapter, R.id.layout_content, screen, "MY BOOKS", chapter.getChildrenArrayList(),
                new HashMap<>(), new HashMap<>(), "", TestBook.ID, true);
        assertNotNull(find(screen, "Model paper 1"));
    }

    /** The book's topic browser, opened as IgnitorHome and ContentFragment open a book. */
    private TopicBrowserActivity openBook() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicBrowserActivity.class)
                .putExtra("showCourses", false).putExtra("selected_book_index", 0)
                .putExtra("KEY_SELECTED_BOOK_ID", TestBook.ID).putExtra("KEY_CONTENT_CATEGORY", "MY BOOKS");
        TopicBrowserActivity screen = shelf.start(TopicBrowserActivity.class, intent).get();
        TestBackend.idleUntil(() -> find(screen, "Integers notes") != null);
        return screen;
    }

    private static ContentItem node(String type, String name) {
        ContentItem item = new ContentItem();
        item.setType(type);
        item.setName(name);
        return item;
    }

    /** The item's options button, then Download. */
    private static void download(TopicBrowserActivity screen, String name) {
        ViewGroup row = (ViewGroup) find(screen, name).getParent().getParent();
        row.getChildAt(2).performClick();
        ListPopupWindow options = ShadowListPopupWindow.getLatestListPopupWindow();
        ListView list = options.getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    /** The item's entry in the chapter's contents, or null. */
    private static com.altelin.ignitor.views.TextView find(TopicBrowserActivity screen, String name) {
        View layout = screen.findViewById(R.id.layout_content);
        return layout == null ? null : find(layout, name);
    }

    private static com.altelin.ignitor.views.TextView find(View view, String name) {
        if (view instanceof com.altelin.ignitor.views.TextView && name.equals(((TextView) view).getText().toString())) {
            return (com.altelin.ignitor.views.TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                com.altelin.ignitor.views.TextView found = find(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

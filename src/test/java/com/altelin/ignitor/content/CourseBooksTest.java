package com.altelin.ignitor.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.altelin.android.lib.utils.FileUtils;
import com.altelin.ignitor.CourseScreenActivity;
import com.altelin.ignitor.R;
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

import java.io.File;

/** The course screen's books (ContentFragment): a book on the device opens, a missing one is fetched again. */
@RunWith(RobolectricTestRunner.class)
public class CourseBooksTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Shelf shelf;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        shelf = new Shelf(tmp.newFolder("content"));
    }

    @After
    public void tearDown() {
        shelf.close();
    }

    @Test
    public void aBookOpensItsChaptersOrIsFetchedWhenItsFilesAreGone() throws Exception {
        Activity course = shelf.start(CourseScreenActivity.class, new Intent(app, CourseScreenActivity.class)).get();
        GridView books = course.findViewById(R.id.gridViewCustom);
        TestBackend.idleUntil(() -> books.getChildCount() == 1);
        assertEquals("Mathematics for Grade 8", ((TextView) books.getChildAt(0).findViewById(R.id.book_name_view)).getText().toString());

        books.getChildAt(0).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("com.altelin.ignitor.TopicBrowserActivity", open.getComponent().getClassName());
        assertEquals(TestBook.ID, open.getStringExtra("KEY_SELECTED_BOOK_ID"));
        assertEquals("MY BOOKS", open.getStringExtra("KEY_CONTENT_CATEGORY"));
        assertEquals(0, open.getIntExtra("selected_book_index", -1));

        // the book's folder is gone: the tap queues the book's download instead
        FileUtils.deleteFileOrFolder(new File("/data/data/com.b2c.cengage/books/" + TestBook.ID));
        while (shadowOf(app).getNextStartedService() != null) {
            // the services asked for before (the screen's book sync)
        }
        books.getChildAt(0).performClick();
        assertEquals("start_download", TestBook.status(TestBook.ID));
        assertEquals("com.b2c.cengage.com.altelin.start.download.service", shadowOf(app).peekNextStartedService().getAction());
        assertFalse(shadowOf(app).getNextStartedActivity() != null);
    }
}

package com.altelin.ignitor.content;

import static com.altelin.ignitor.content.BookContentsTest.expand;
import static com.altelin.ignitor.content.BookContentsTest.item;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.altelin.ignitor.ContentsDisplayActivity;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.List;

import c3.e1.w0.NCIS;

/** A tap on an item opens it in the viewer its file type names, once it is on the device. */
@RunWith(RobolectricTestRunner.class)
public class OpenItemsTest {

    private static final String USAGE = "com.b2c.cengage.com.altelin.intent.action.USAGE_TRACKER";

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
    public void eachTypeReachesItsViewer() throws Exception {
        ContentsDisplayActivity screen = BookContentsTest.open(shelf);
        // the chapter's download button fetches all its items
        ((RecyclerView) screen.findViewById(R.id.contents_recycler)).getChildAt(0).findViewById(R.id.download_delete_btn).performClick();
        shelf.services.until(() -> {
            for (String[] it : TestBook.ITEMS) {
                if (fetched(it) && !"downloaded".equals(TestBook.status(it[4]))) {
                    return false;
                }
            }
            return true;
        });
        RecyclerView items = expand(screen, 0);
        // the screen shows each of them downloaded (its last load read the database after the last download)
        TestBackend.idleUntil(() -> {
            for (String[] it : TestBook.ITEMS) {
                if (fetched(it) && BookContentsTest.icon(item(items, it[2])) != R.drawable.delete_icon_new) {
                    return false;
                }
            }
            return true;
        });

        String[][] viewers = {
                {"Integers page", "com.altelin.ignitor.AltelinSWFPlayerActivity"},
                {"Integers notes", "com.radaee.edutor.SimplePdfReaderActivity"},
                {"Integers lecture", "com.altelin.ignitor.video.VideoActivity"},
                {"Number line video", "com.altelin.ignitor.media.MediaPlayer"},
                {"Integers map", "com.altelin.android.content.html5apps.conceptmap.ConceptMap"},
                {"Counting animation", "com.altelin.common.app.swfplayer.AltelinSWFPlayerActivity"},
                {"Integers quiz", "com.altelin.ignitor.QuizActivity"},
                {"Integers on the web", "com.altelin.ignitor.SafeBrowserActivity"},
                {"Streamed lecture", "com.altelin.ignitor.VideoCipherActivity"},
        };
        for (String[] viewer : viewers) {
            int usages = usages().size();
            item(items, viewer[0]).findViewById(R.id.content_name).performClick();
            Intent started = next(screen);
            assertEquals(viewer[0], viewer[1], started.getComponent().getClassName());
            // the usage broadcast names the item's content uri
            List<Intent> sent = usages();
            assertEquals(viewer[0], usages + 1, sent.size());
            assertEquals(viewer[0], "/" + guidOf(viewer[0]), sent.get(sent.size() - 1).getStringExtra("LAUNCH_FILE_URI"));
        }

        // what the viewers are handed: the downloaded file (read through its keys when stored
        // encrypted), the web link and the video id the server named
        item(items, "Integers notes").findViewById(R.id.content_name).performClick();
        String notes = next(screen).getData().getPath();
        try (InputStream in = NCIS.getNCIS(new File(notes), app, null)) {
            assertArrayEquals(TestBook.NOTES_PDF, readAll(in));
        }
        assertFalse("stored encrypted", new File(notes).exists());
        item(items, "Number line video").findViewById(R.id.content_name).performClick();
        assertTrue(new File(next(screen).getStringExtra("LAUNCH_FILE_PATH")).isFile());
        item(items, "Integers on the web").findViewById(R.id.content_name).performClick();
        assertEquals("https://example.org/integers", next(screen).getDataString());
        item(items, "Streamed lecture").findViewById(R.id.content_name).performClick();
        assertEquals("vid-integers", next(screen).getStringExtra("VDO_ID"));

        // audio plays in the screen itself, in the player bar at its foot
        item(items, "Integers song").findViewById(R.id.content_name).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.audio_container)).getChildCount());
        assertEquals("Integers song", ((TextView) screen.findViewById(R.id.sub_topic_name_audio_file_id)).getText().toString());
    }

    @Test
    public void aLockedItemAsksForItsPasswordFirst() throws Exception {
        shelf.download("key1");
        ContentsDisplayActivity screen = BookContentsTest.open(shelf);
        RecyclerView items = expand(screen, 0);
        item(items, "Answer key").findViewById(R.id.content_name).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        EditText password = ask.findViewById(R.id.content_password_input);

        password.setText("open-sesame");
        ask.findViewById(R.id.content_password_submit).performClick();
        assertEquals("Incorrect Password", password.getError().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(usages().isEmpty());

        password.setText(TestBook.PASSWORD);
        ask.findViewById(R.id.content_password_submit).performClick();
        assertEquals("com.radaee.edutor.SimplePdfReaderActivity", next(screen).getComponent().getClassName());
        assertEquals(1, usages().size());
        assertFalse(ask.isShowing());

        // once opened with its password, it opens at once
        item(items, "Answer key").findViewById(R.id.content_name).performClick();
        assertEquals("com.radaee.edutor.SimplePdfReaderActivity", next(screen).getComponent().getClassName());
        assertEquals(ask, ShadowDialog.getLatestDialog());
        // two quick taps open it once
        item(items, "Answer key").findViewById(R.id.content_name).performClick();
        item(items, "Answer key").findViewById(R.id.content_name).performClick();
        next(screen);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** The items the chapter's download button fetches. */
    private static boolean fetched(String[] it) {
        return !it[1].equals("weblink") && !it[7].contains("s") && !it[0].equals("ws1");
    }

    private static Intent next(ContentsDisplayActivity screen) throws Exception {
        Intent[] started = new Intent[1];
        TestBackend.idleUntil(() -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null);
        // the screen takes the next tap 5 s after a launch (or when it shows again)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return started[0];
    }

    private List<Intent> usages() {
        List<Intent> all = new java.util.ArrayList<>(shadowOf(app).getBroadcastIntents());
        all.removeIf(i -> !USAGE.equals(i.getAction()));
        return all;
    }

    private static String guidOf(String name) {
        for (String[] it : TestBook.ITEMS) {
            if (it[2].equals(name)) {
                return it[0];
            }
        }
        throw new IllegalArgumentException(name);
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }
}

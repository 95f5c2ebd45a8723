package com.altelin.ignitor.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.altelin.app.filebrowser.PasswordDialog;
import com.altelin.android.constants.FileType;
import com.altelin.ignitor.R;
import com.altelin.testing.TestBackend;
import com.altelin.testing.TestBook;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The launch broadcast other screens send (inbox, alerts, concept maps, the printed codes), which
 * FileLauncher takes: a locked item first asks for its password; an item with no file is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchFileTest {

    private static final String LAUNCH_FILE = "com.b2c.cengage.com.altelin.intent.action.LAUNCH_FILE";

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
    public void aLockedItemAsksForItsPasswordThenOpens() throws Exception {
        shelf.download("key1");
        String folder = TestBook.folder("tg-key1");
        app.sendBroadcast(new Intent(LAUNCH_FILE).putExtra("CONTENT_ID", "/key1").putExtra("BOOK_ID", TestBook.ID)
                .putExtra("PHYSICAL_PATH", folder + "/answers.pdf").putExtra("PARENT_PATH", folder)
                .putExtra("FILE_TYPE", FileType.PDF));
        Intent ask = next();
        assertEquals(PasswordDialog.class.getName(), ask.getComponent().getClassName());

        assertEquals("Invalid Password!", submit(ask, "Sesame"));
        assertNull(shadowOf(app).getNextStartedActivity());

        submit(ask, TestBook.PASSWORD);
        Intent viewer = next();
        assertEquals("com.radaee.edutor.SimplePdfReaderActivity", viewer.getComponent().getClassName());
        assertEquals(folder + "/answers.pdf", viewer.getData().getPath());
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.b2c.cengage.com.altelin.intent.action.USAGE_TRACKER".equals(i.getAction())
                        && "/key1".equals(i.getStringExtra("LAUNCH_FILE_URI"))));
    }

    @Test
    public void anItemWithoutAFileIsRefused() throws Exception {
        app.sendBroadcast(new Intent(LAUNCH_FILE).putExtra("CONTENT_ID", "/ws1").putExtra("BOOK_ID", TestBook.ID));
        TestBackend.idleUntil(() -> "Filepath does not exist.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Types the password into the locked item's prompt; the toast it shows, if any. */
    private static String submit(Intent ask, String password) {
        Robolectric.buildActivity(PasswordDialog.class, ask).setup();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) prompt.findViewById(R.id.password_input_layout_password)).setText(password);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private Intent next() throws Exception {
        Intent[] started = new Intent[1];
        TestBackend.idleUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }
}

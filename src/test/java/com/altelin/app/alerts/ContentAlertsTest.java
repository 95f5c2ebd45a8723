package com.altelin.app.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.lib.pojos.ConfigEntry;
import com.altelin.android.lib.pojos.ContentLogicalEntry;
import com.altelin.android.lib.pojos.ContentPhysicalEntry;
import com.altelin.android.lib.pojos.DownloadEntry;
import com.altelin.android.lib.pojos.MessageEntry;
import com.altelin.android.lib.pojos.UserEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.ignitor.application.Preferences;
import com.altelin.testing.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContentAlertsTest {

    private static Context signIn() {
        Context ctx = RuntimeEnvironment.getApplication();
        ctx.getContentResolver().insert(UserEntry.CONTENT_URI,
                UserEntry.getContentValues(new UserEntry("ES-00042", "secret", 1, 2, 3, 4, "r7", "a@b.example")));
        Preferences.getInstance(ctx).setAltelinId("ES-00042");
        DeviceUtils.reloadUserData(ctx);
        return ctx;
    }

    private static void message(String id, String recipient, String type, String subject, String body, String state,
                                long created, String attachment) {
        MessageEntry m = new MessageEntry();
        m.message_id = id;
        m.message_type = type;
        m.subject = subject;
        m.body = body;
        m.state = state;
        m.severity = 1;
        m.created_at = String.valueOf(created);
        if (attachment != null) {
            com.altelin.android.lib.pojos.AssestEntry a = new com.altelin.android.lib.pojos.AssestEntry();
            a.attachment_file_name = attachment;
            a.src = "https://127.0.0.1/files/" + attachment;
            m.assets = new com.altelin.android.lib.pojos.AssestEntry[] {a};
        }
        m.saveToDataBase(RuntimeEnvironment.getApplication(), recipient, true);
    }

    private static ListView list(ContentAlerts activity, int rows) throws Exception {
        final ListView list = activity.getListView();
        TestBackend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        ShadowLooper.idleMainLooper();
        return list;
    }

    @Test
    public void quickTestOpensTheAlertsListOfTheUsersMessages() throws Exception {
        signIn();
        message("a1", "42", "Content", "New chapter", "Read it", "0", 300, null);
        message("a2", "42", "Alert", "Exam on Monday", "Be on time", "3", 200, null);
        message("a3", "42", "Control Message", "lock", "", "0", 400, null);
        message("a4", "42", "Timetable", "Week 3", "", "0", 400, null);
        message("a5", "42", "Content", "Removed", "", "4", 400, null);
        message("a6", "7", "Content", "Someone else's", "", "0", 400, null);

        // The reader's "Quick test" entry (WebViewActivity, BaseController.launchQuickTest).
        Intent quickTest = new Intent(Intent.ACTION_MAIN)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .setComponent(new ComponentName("com.b2c.cengage", "com.altelin.app.alerts.ContentAlerts"));
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(quickTest, 0);
        assertEquals(ContentAlerts.class.getName(), target.activityInfo.name);

        ContentAlerts activity = Robolectric.buildActivity(ContentAlerts.class, quickTest).setup().get();
        ListView list = list(activity, 2);
        TextView first = list.getChildAt(0).findViewById(R.id.field_I);
        TextView second = list.getChildAt(1).findViewById(R.id.field_I);
        assertEquals("New chapter", first.getText().toString());
        assertEquals(Typeface.BOLD, first.getTypeface().getStyle());
        assertEquals("Exam on Monday", second.getText().toString());
        assertFalse(second.getTypeface() != null && second.getTypeface().isBold());

        // Sync asks the sync service for the important data and the apps.
        activity.findViewById(R.id.sync_messages).performClick();
        TestBackend.idleUntil(() -> {
            List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
            return sent.size() >= 4 && "com.b2c.cengage.com.altelin.android.apps.updated".equals(sent.get(sent.size() - 1).getAction());
        });
    }

    @Test
    public void centreReportAsksForItsPasswordAndRefusesAWrongOne() throws Exception {
        Context ctx = signIn();
        ConfigEntry.updateConfig(ctx, new ConfigEntry("center_report_password", "term-1234", null, null));
        message("r1", "42", "centerreport", "Term 1 report", "Your report$:/Reports/term1.pdf", "downloaded", 500, "report.zip");
        ContentValues physical = new ContentValues();
        physical.put("uri", "/Reports/term1.pdf");
        physical.put("src", "https://127.0.0.1/reports/term1.pdf");
        ctx.getContentResolver().insert(ContentPhysicalEntry.DYNAMIC_CONTENT_URI, physical);

        ContentAlerts activity = Robolectric.buildActivity(ContentAlerts.class).setup().get();
        ListView list = list(activity, 1);
        View view = list.getChildAt(0).findViewById(R.id.entry_view);
        assertEquals(View.VISIBLE, view.getVisibility());
        view.performClick();
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent launch = sent.get(sent.size() - 1);
        assertEquals("com.b2c.cengage.com.altelin.intent.action.LAUNCH_FILE", launch.getAction());
        assertEquals("/Reports/term1.pdf", launch.getStringExtra("CONTENT_ID"));

        Dialog report = ShadowDialog.getLatestDialog();
        assertEquals("Term 1 report", ((TextView) report.findViewById(R.id.subject_field)).getText().toString());
        EditText password = report.findViewById(R.id.password_field);
        TextView error = report.findViewById(R.id.errorMessage);
        report.findViewById(R.id.submit).performClick();
        assertEquals("Please Enter Password", error.getText().toString());
        password.setText("term-9999");
        report.findViewById(R.id.submit).performClick();
        assertEquals("Invalid password", error.getText().toString());
        assertTrue(report.isShowing());
        password.setText("TERM-1234");
        report.findViewById(R.id.submit).performClick();
        assertFalse(report.isShowing());
        assertEquals("Thank You!", ShadowToast.getTextOfLatestToast());
    }

    /** The viewer the launcher opens for a row's item (its View button), on this app's manifest. */
    private static Intent view(ListView list, int row) throws Exception {
        list.getChildAt(row).findViewById(R.id.entry_view).performClick();
        Intent[] opened = new Intent[1];
        TestBackend.idleUntil(() -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(opened[0], 0));
        return opened[0];
    }

    @Test
    public void anAlertsAttachmentAndContentLinkOpenInTheirViewer() throws Exception {
        Context ctx = signIn();
        // the reader's book: the quick test is opened from it
        AltelinBook book = new AltelinBook(ctx, "b1", "Science");
        book.setBookFilePath("/data/data/com.b2c.cengage/books/b1");
        AltelinCatalog.getinstance().setCurrentBook(book);
        message("p1", "42", "Alert", "Timetable", "See the attachment", "downloaded", 600, "week.pdf");
        File attachment = new File("/data/data/com.b2c.cengage/content/42/downloads/p1/week.pdf");
        // a content alert's package, indexed into the downloaded items' tables
        message("p2", "42", "Content", "New notes", "Read these$:/Content/Maths/notes", "downloaded", 500, "notes.zip");
        File notes = new File("/data/data/com.b2c.cengage/content/42/Maths/notes.pdf");
        new File(book.getBookFilePath()).mkdirs();
        for (File file : new File[] { attachment, notes }) {
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        ContentLogicalEntry logical = new ContentLogicalEntry("/Content/Maths/notes");
        logical.classType = "text-book";
        ctx.getContentResolver().insert(ContentLogicalEntry.DYNAMIC_CONTENT_URI, logical.getValues());
        ContentValues physical = new ContentValues();
        physical.put("uri", "/Content/Maths/notes");
        physical.put("src", notes.getPath());
        ctx.getContentResolver().insert(ContentPhysicalEntry.DYNAMIC_CONTENT_URI, physical);

        ContentAlerts activity = Robolectric.buildActivity(ContentAlerts.class).setup().get();
        ListView list = list(activity, 2);
        Intent viewer = view(list, 0);
        assertEquals("com.radaee.edutor.SimplePdfReaderActivity", viewer.getComponent().getClassName());
        assertEquals(attachment.getPath(), viewer.getData().getPath());
        viewer = view(list, 1);
        assertEquals("com.radaee.edutor.SimplePdfReaderActivity", viewer.getComponent().getClassName());
        assertEquals(notes.getPath(), viewer.getData().getPath());
        // the inbox's viewer of a PDF attachment is registered too
        assertNotNull(ctx.getPackageManager().getActivityInfo(new ComponentName(ctx, "com.radaee.altelin.PdfActivity"), 0));
    }

    @Test
    public void eachAttachmentOfAMessageIsQueued() throws Exception {
        Context ctx = signIn();
        message("d1", "42", "Content", "Worksheets", "Solve these", "0", 700, "sheet1.pdf");
        ctx.getContentResolver().insert(com.altelin.android.lib.pojos.AssestEntry.CONTENT_URI, new com.altelin.android.lib.pojos.AssestEntry(
                "d1", "sheet2.pdf", 2048, "https://127.0.0.1/files/sheet2.pdf", null).getValues("d1"));
        ContentAlerts activity = Robolectric.buildActivity(ContentAlerts.class).setup().get();
        list(activity, 1).getChildAt(0).findViewById(R.id.entry_download).performClick();
        TestBackend.idleUntil(() -> ShadowToast.shownToastCount() == 2);
        try (Cursor c = ctx.getContentResolver().query(DownloadEntry.CONTENT_URI, null, "request_id=?", new String[] {"d1"}, null)) {
            assertEquals(2, c.getCount());
        }
    }
}

package com.altelin.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.altelin.android.content.providers.ContentDynamicContentProvider;
import com.altelin.android.lib.pojos.AssestEntry;
import com.altelin.android.lib.pojos.DownloadEntry;
import com.altelin.android.lib.pojos.TestResultEntry;
import com.altelin.app.alerts.R;
import com.altelin.common.app.assessment.AssessmentApplicationActivity;
import com.altelin.inbox.activities.InboxActivity;
import com.altelin.testing.TestBackend;

import c3.e1.w0.NCIS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InboxAttachmentsTest {

    private static ListView firstList(InboxActivity activity) throws Exception {
        ViewPager pager = activity.findViewById(R.id.mesages_pager);
        final ListView list = (ListView) pager.getChildAt(0);
        TestBackend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        ShadowLooper.idleMainLooper();
        return list;
    }

    @Test
    public void attachmentIsQueuedAndFollowsItsDownload() throws Exception {
        final Context ctx = Inbox.signIn();
        Inbox.message("m5", "Content", "Worksheet", "Solve these", "0", System.currentTimeMillis() / 1000, "notes.pdf",
                "https://127.0.0.1/files/notes.pdf");
        Intent intent = new Intent().setComponent(new ComponentName("com.b2c.cengage", InboxActivity.class.getName()));
        InboxActivity activity = Robolectric.buildActivity(InboxActivity.class, intent).setup().get();
        final ListView list = firstList(activity);

        View download = list.getChildAt(1).findViewById(R.id.download_btn);
        assertEquals(View.VISIBLE, download.getVisibility());
        download.performClick();
        TestBackend.idleUntil(() -> "IN_DOWNLOAD_QUEUE".equals(InboxActivityTest.state("m5")));
        try (Cursor c = ctx.getContentResolver().query(DownloadEntry.CONTENT_URI, new String[] {"src", "status", "destination_dir"},
                "request_id=? and user_id=?", new String[] {"m5", Inbox.USER}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("https://127.0.0.1/files/notes.pdf", c.getString(0));
            assertEquals("start_download", c.getString(1));
            assertEquals("/data/data/com.b2c.cengage/content/42/downloads/m5/", c.getString(2));
        }
        Intent service;
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!"com.b2c.cengage.com.altelin.start.download.service".equals(service.getAction()));

        // The download service marks its row done: the message follows. Its file is not in the
        // message's download folder, so the row offers the download again.
        ContentValues done = new ContentValues();
        done.put("status", "downloaded");
        ctx.getContentResolver().update(DownloadEntry.CONTENT_URI, done, "request_id=?", new String[] {"m5"});
        TestBackend.idleUntil(() -> "downloaded".equals(InboxActivityTest.state("m5")));
        TestBackend.idleUntil(() -> {
            ShadowLooper.idleMainLooper();
            return list.getChildAt(1).findViewById(R.id.download_btn).getVisibility() == View.VISIBLE
                    && list.getChildAt(1).findViewById(R.id.view_btn).getVisibility() == View.GONE;
        });
    }

    @Test
    public void finishedDownloadReachesItsMessageWhileAnotherRuns() throws Exception {
        Context ctx = Inbox.signIn();
        Inbox.message("m7", "Content", "Worksheet", "Solve these", "IN_DOWNLOAD_QUEUE", System.currentTimeMillis() / 1000,
                "notes.pdf", "https://127.0.0.1/files/notes.pdf");
        // the message's download is done; another download (not a message's) still runs
        for (String[] row : new String[][] {{"m7", "downloaded"}, {"b1", "start_download"}}) {
            ContentValues download = new ContentValues();
            download.put("request_id", row[0]);
            download.put("status", row[1]);
            download.put("user_id", Inbox.USER);
            ctx.getContentResolver().insert(DownloadEntry.CONTENT_URI, download);
        }
        Intent intent = new Intent().setComponent(new ComponentName("com.b2c.cengage", InboxActivity.class.getName()));
        Robolectric.buildActivity(InboxActivity.class, intent).setup();
        TestBackend.idleUntil(() -> "downloaded".equals(InboxActivityTest.state("m7")));
    }

    @Test
    public void assessmentAttemptedBeforeOffersReviewOrRetake() throws Exception {
        Context ctx = Inbox.signIn();
        Inbox.message("m6", "Assessment", "Weekly test", "Take it$:BOOK1/Assessment/t1.zip", "downloaded",
                System.currentTimeMillis() / 1000, "t1.zip", "https://127.0.0.1/files/t1.zip");
        ContentValues content = new ContentValues();
        content.put("user_id", 42);
        content.put("book_id", "BOOK1");
        content.put("uri", "/Assessment/t1.zip");
        String folder = "/data/data/com.b2c.cengage/assesments/42/t1";
        content.put("src", folder + "/t1.etx");
        content.put("parent_path", folder);
        content.put("is_new_content", "true");
        for (String column : new String[] {"class", "parameters", "name", "is_content", "is_assessment", "is_homework",
                "show_in_live_page", "show_in_toc", "glossary_meaning", "passwd"}) {
            content.put(column, "");
        }
        ctx.getContentResolver().insert(ContentDynamicContentProvider.CONTENT_URI, content);
        // the test's file, on the device under the name the app gives it
        File test = new File(folder, NCIS.getDynamicObfuscatedFilePath(folder + "/t1.etx", folder, ctx));
        test.getParentFile().mkdirs();
        test.createNewFile();
        ctx.getContentResolver().insert(TestResultEntry.CONTENT_URI, TestResultEntry.getContentValues(new TestResultEntry(42,
                "/Assessment/t1.zip", 7, "1", "test", 70, 1700000000000L, "", "Submitted", "u1", 1, "1", "", "BOOK1", "", "", "", "1", "")));

        // IgnitorHome's assessment-message icon
        Intent intent = new Intent().setComponent(new ComponentName("com.b2c.cengage", InboxActivity.class.getName()))
                .putExtra("ASSESSMENTS", true);
        InboxActivity activity = Robolectric.buildActivity(InboxActivity.class, intent).setup().get();
        ListView list = firstList(activity);
        android.widget.TextView takeTest = list.getChildAt(1).findViewById(R.id.take_test_text);
        assertEquals("Re-Take Test", takeTest.getText().toString());

        takeTest.performClick();
        TestBackend.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Retake this Test?".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent review = sent.stream().filter(i -> "com.b2c.cengage.com.altelin.intent.action.LAUNCH_FILE".equals(i.getAction()))
                .reduce((first, last) -> last).get();
        assertEquals("/Assessment/t1.zip", review.getStringExtra("CONTENT_ID"));
        assertEquals("BOOK1", review.getStringExtra("BOOK_ID"));
        assertTrue(review.getBooleanExtra("from_testinbox", false));
        assertTrue(review.getBooleanExtra("LAUNCH_EXPLANATIONS", false));
        assertEquals(1700000000000L, review.getLongExtra("LAST_MODIFIED", 0));
        assertEquals(folder + "/t1.etx", review.getStringExtra("PHYSICAL_PATH"));
        // FileLauncher opens the test's explanations with no book open
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AssessmentApplicationActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("BOOK1", opened.getStringExtra("BOOK_ID"));
    }

    @Test
    public void eachAttachmentOfAMessageIsQueued() throws Exception {
        Context ctx = Inbox.signIn();
        Inbox.message("m8", "Content", "Worksheets", "Solve these", "0", System.currentTimeMillis() / 1000, "sheet1.pdf",
                "https://127.0.0.1/files/sheet1.pdf");
        ctx.getContentResolver().insert(AssestEntry.CONTENT_URI,
                new AssestEntry("m8", "sheet2.pdf", 2048, "https://127.0.0.1/files/sheet2.pdf", null).getValues("m8"));
        Intent intent = new Intent().setComponent(new ComponentName("com.b2c.cengage", InboxActivity.class.getName()));
        InboxActivity activity = Robolectric.buildActivity(InboxActivity.class, intent).setup().get();
        firstList(activity).getChildAt(1).findViewById(R.id.download_btn).performClick();
        TestBackend.idleUntil(() -> ShadowToast.shownToastCount() == 2);
        try (Cursor c = ctx.getContentResolver().query(DownloadEntry.CONTENT_URI, null, "request_id=?", new String[] {"m8"}, null)) {
            assertEquals(2, c.getCount());
        }
    }
}

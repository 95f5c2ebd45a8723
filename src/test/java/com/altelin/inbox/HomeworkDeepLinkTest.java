package com.altelin.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.altelin.app.alerts.R;
import com.altelin.inbox.activities.DeeplinkActivity;
import com.altelin.inbox.activities.InboxActivity;
import com.altelin.testing.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeworkDeepLinkTest {

    @Test
    public void deepLinkOpensTheQrAssetScreenWithItsKey() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.sample-server.example/homework?key=QR42"));
        assertEquals(DeeplinkActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        DeeplinkActivity activity = Robolectric.buildActivity(DeeplinkActivity.class, link).setup().get();
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.altelin.ignitor.AssestQRScannerActivity", scan.getComponent().getClassName());
        assertEquals("QR42", scan.getStringExtra("QR_CODE"));
        assertTrue(activity.isFinishing());

        // A link without a key opens nothing.
        DeeplinkActivity bad = Robolectric.buildActivity(DeeplinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.sample-server.example/homework"))).setup().get();
        assertNull(shadowOf(bad).getNextStartedActivity());
        assertTrue(bad.isFinishing());
    }

    @Test
    public void deepLinkPassesTheWholeKeyAlone() {
        // a key with "=" in it, then another parameter of the link
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.sample-server.example/homework?key=QR4=2&utm_source=mail"));
        DeeplinkActivity activity = Robolectric.buildActivity(DeeplinkActivity.class, link).setup().get();
        assertEquals("QR4=2", shadowOf(activity).getNextStartedActivity().getStringExtra("QR_CODE"));
    }

    @Test
    public void homeworkForABookNotOnTheShelfIsRefused() throws Exception {
        Inbox.signIn();
        Inbox.message("h1", "Deeplink", "Homework/Maths/Chapter 3", "{\"data\":{\"deep_link\":\"https://app.sample-server.example/homework?key=QR42\","
                + "\"deep_link_data\":\"{\\\"asset_guid\\\":\\\"A1\\\",\\\"qr_code\\\":\\\"QR42\\\",\\\"book_ids\\\":[\\\"BOOK9\\\"]}\"}}",
                "0", System.currentTimeMillis() / 1000, null, null);
        Intent intent = new Intent().setComponent(new ComponentName("com.b2c.cengage", InboxActivity.class.getName()))
                .putExtra("ASSESSMENTS", true);
        InboxActivity activity = Robolectric.buildActivity(InboxActivity.class, intent).setup().get();
        final ListView list = (ListView) ((ViewPager) activity.findViewById(R.id.mesages_pager)).getChildAt(0);
        TestBackend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3 && list.getChildCount() > 1);
        assertEquals("HW -Chapter 3", ((TextView) list.getChildAt(1).findViewById(R.id.subject)).getText().toString());

        list.getChildAt(1).findViewById(R.id.view_btn).performClick();
        TestBackend.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "The book has not been assigned to your Bookshelf. Please check your license".equals(
                        String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertTrue(sent.stream().anyMatch(i -> "com.b2c.cengage.com.altelin.sync.books".equals(i.getAction())));
    }
}

package com.altelin.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.altelin.android.lib.pojos.DetailUsageEntry;
import com.altelin.android.lib.pojos.UsageEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.ignitor.application.Preferences;
import com.altelin.testing.StartedServices;
import com.altelin.usagecontentprovider.DetailUsagesContentProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Each content launch the app announces is counted and kept for the usage sync. */
@RunWith(RobolectricTestRunner.class)
public class UsageJobTest {

    private final StartedServices services = new StartedServices();

    @After
    public void tearDown() {
        services.destroyAll();
    }

    private void launch(Context ctx) throws Exception {
        Intent launch = new Intent("com.b2c.cengage.com.altelin.intent.action.USAGE_TRACKER");
        launch.putExtra("LAUNCH_FILE_URI", "book-7/ch-2");
        launch.putExtra("LAUNCH_FILE_NAME", "/content/book-7/ch-2.pdf");
        launch.putExtra("SELECTED_BOOK_ID", "book-7");
        ctx.sendBroadcast(launch);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        services.run();
    }

    @Test
    public void launchesAreCountedAndKeptForTheUsageSync() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Preferences.getInstance(ctx).setAltelinId("CEN-77");
        DeviceUtils.reloadUserData(ctx);

        launch(ctx);
        launch(ctx);

        try (Cursor c = ctx.getContentResolver().query(UsageEntry.CONTENT_URI,
                new String[]{"uri", "count", "user_id", "sync"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("/content/book-7/ch-2.pdf", c.getString(0));
            assertEquals(2, c.getInt(1));
            assertEquals(77, c.getInt(2));
            assertEquals(1, c.getInt(3));
        }
        try (Cursor c = ctx.getContentResolver().query(DetailUsageEntry.CONTENT_URI,
                new String[]{"uri", "book_id", "file_type", "sync"}, null, null, null)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("book-7/ch-2", c.getString(0));
            assertEquals("book-7", c.getString(1));
            assertEquals("pdf", c.getString(2));
            assertEquals(1, c.getInt(3));
        }

        // the launches of a book are deleted by its book id
        Uri book = Uri.withAppendedPath(DetailUsagesContentProvider.BOOK_ID_FIELD_CONTENT_URI, "book-7");
        assertEquals("vnd.android.cursor.item/vnd.com.altelin.android.content.providers.detail_usages",
                ctx.getContentResolver().getType(book));
        assertEquals(2, ctx.getContentResolver().delete(book, null, null));
        try (Cursor c = ctx.getContentResolver().query(DetailUsageEntry.CONTENT_URI,
                new String[]{"uri"}, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }
}

package com.altelin.android.content.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.altelin.android.lib.pojos.ConfigEntry;
import com.altelin.android.lib.pojos.ContentPhysicalEntry;
import com.altelin.android.lib.pojos.DetailUsageEntry;
import com.altelin.android.lib.pojos.DownloadEntry;
import com.altelin.android.lib.pojos.EventLogEntry;
import com.altelin.android.lib.pojos.ProfileDataEntry;
import com.altelin.android.lib.pojos.QuestionEntry;
import com.altelin.android.lib.pojos.TestInfo;
import com.altelin.android.lib.pojos.TestResultEntry;
import com.altelin.android.lib.pojos.UsageEntry;
import com.altelin.android.lib.pojos.UserEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.ignitor.application.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** Each provider through its registered authority, as the app's own classes reach it. */
@RunWith(RobolectricTestRunner.class)
public class ContentProvidersTest {

    private static final String URI_PREFIX = "content://com.b2c.cengage.com.altelin.";

    private Context ctx;
    private ContentResolver cr;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        cr = ctx.getContentResolver();
    }

    private static Uri uri(String s) {
        return Uri.parse(URI_PREFIX + s);
    }

    private static ArrayList<String> column(Cursor c, String name) {
        ArrayList<String> out = new ArrayList<String>();
        while (c.moveToNext()) {
            out.add(c.getString(c.getColumnIndexOrThrow(name)));
        }
        c.close();
        return out;
    }

    @Test
    public void settingsAndDeviceEvents() {
        ConfigEntry.updateConfig(ctx, new ConfigEntry("wifi_SSID", "lab", "wifi", null));
        ConfigEntry.updateConfig(ctx, new ConfigEntry("proxy_port", "3128", "net", null));
        assertEquals("lab", ConfigEntry.getWifiConfigs(ctx).get(0).value);
        assertEquals(2, ConfigEntry.getNumOfRows(ctx));
        assertEquals(Arrays.asList("3128"), column(cr.query(uri("android.content.providers.configcontentprovider/config/key/proxy_port"),
                null, null, null, null), "value"));
        assertEquals(1, cr.delete(ConfigEntry.CONTENT_URI, "type=?", new String[] { "net" }));

        // Log.event files a device event that waits (sync 1) for SyncService.
        Log.event(ctx, "chip removed", EventLogEntry.EventLogType.SYSTEM, "Chip", "ES-00042");
        Uri history = uri("android.content.providers.historycontentprovider/history");
        assertEquals(Arrays.asList("chip removed"), column(cr.query(history, EventLogEntry.PROJECTION, "sync=?",
                new String[] { "1" }, null), "body"));
        ContentValues sent = new ContentValues();
        sent.put("sync", 0);
        assertEquals(1, cr.update(Uri.parse(history + "/tag/Chip"), sent, null, null));
        assertEquals(0, column(cr.query(history, null, "sync=?", new String[] { "1" }, null), "body").size());
    }

    @Test
    public void usersProfilesAndCards() {
        cr.insert(UserEntry.CONTENT_URI, UserEntry.getContentValues(new UserEntry("ES-00007", "pw", 1, 1, 5, 2, "r1", "x@y.example")));
        cr.insert(UserEntry.CONTENT_URI, UserEntry.getContentValues(new UserEntry("ES-unregistered", null, 0, 0, 0, 0, null, null)));
        assertTrue(UserEntry.signInLog(ctx, "ES-00007"));
        assertEquals(2, UserEntry.getUser(ctx, "ES-00007").sign_in_count);
        assertEquals(1, DeviceUtils.getNumOfUsers(ctx));
        assertTrue(DeviceUtils.hasUnRegistered(ctx));

        ProfileDataEntry profile = new ProfileDataEntry(7, "5-B", "Asha", "p@y.example", "555");
        Uri row = cr.insert(ProfileDataEntry.CONTENT_URI, ProfileDataEntry.getContentValues(profile, 99));
        assertEquals("Asha", ProfileDataEntry.getUserProfile(ctx, 7).firstname);
        assertEquals(1, cr.delete(row, null, null));
        assertNull(ProfileDataEntry.getUserProfile(ctx, 7));

        ContentValues chip = new ContentValues();
        chip.put("cid", "c1");
        chip.put("serial", "s1");
        chip.put("free_blocks", 10);
        Uri powerchip = uri("android.content.providers.powerchipcontentprovider/powerchip");
        cr.insert(powerchip, chip);
        assertEquals(Arrays.asList("10"), column(cr.query(Uri.parse(powerchip + "/cid/c1"), null, "serial=?", new String[] { "s1" }, null), "free_blocks"));
    }

    @Test
    public void usagesAreKeptPerSignedInUser() {
        Preferences.getInstance(ctx).setAltelinId("ES-00042");
        cr.insert(UsageEntry.CONTENT_URI, UsageEntry.getContentValues(new UsageEntry(0, "b1/ch1", 30, 0, 1, 0, 0, 0, 0)));
        cr.insert(DetailUsageEntry.CONTENT_URI, values("uri", "b1/ch1", "start_time", "10", "end_time", "40"));
        Uri productive = uri("android.content.productiveusagescontentprovider/productive_usages");
        cr.insert(productive, values("uri", "b1/v1", "user_id", "42", "book_id", "b1", "duration", "5"));
        Preferences.getInstance(ctx).setAltelinId("ES-00043");
        cr.insert(UsageEntry.CONTENT_URI, UsageEntry.getContentValues(new UsageEntry(0, "b1/ch2", 60, 0, 1, 0, 0, 0, 0)));

        // Each user sees only the own rows, and new rows wait for upload.
        assertEquals(Arrays.asList("b1/ch2"), column(cr.query(UsageEntry.CONTENT_URI, UsageEntry.PROJECTION, "sync=?",
                new String[] { "1" }, null), "uri"));
        assertEquals(0, DetailUsageEntry.getUsages(ctx).size());
        Preferences.getInstance(ctx).setAltelinId("ES-00042");
        assertEquals(42, DetailUsageEntry.getUsages(ctx).get(0).user_id);
        assertEquals(1, cr.update(productive, values("duration", "9"), "user_id = ? and uri=? and book_id=?",
                new String[] { "42", "b1/v1", "b1" }));
        assertEquals(Arrays.asList("9"), column(cr.query(productive, null, null, null, null), "duration"));
    }

    @Test
    public void inboxAndSyncFlags() {
        Uri messages = uri("android.content.providers.messagescontentprovider/messages");
        Uri assets = uri("android.content.providers.assetscontentprovider/assets");
        cr.insert(messages, values("message_id", "m1", "subject", "Old", "created_at", "100"));
        cr.insert(messages, values("message_id", "m2", "subject", "New", "created_at", "200"));
        cr.insert(assets, values("message_id", "m2", "attachment_file_name", "notes.pdf"));
        assertEquals(Arrays.asList("New", "Old"), column(cr.query(messages, null, null, null, "created_at DESC"), "subject"));
        assertEquals(Arrays.asList("notes.pdf"), column(cr.query(Uri.parse(assets + "/message_id/m2"), null, null, null, null),
                "attachment_file_name"));

        DeviceUtils.setSyncFlag(ctx, "test_results", true);
        DeviceUtils.setSyncFlag(ctx, "usages", true);
        DeviceUtils.setSyncFlag(ctx, "usages", false);
        assertEquals(Arrays.asList("test_results"), DeviceUtils.getSyncFlags(ctx));
    }

    @Test
    public void theSyncFlagRowAnInsertReturnsIsServed() {
        Uri row = cr.insert(DeviceUtils.FLAG_CONTENT_URI, values("name", "messages", "flag", "1", "time", "100"));
        assertEquals(Arrays.asList("messages"), column(cr.query(row, null, null, null, null), "name"));
        assertEquals(1, cr.update(row, values("flag", "0"), "flag=?", new String[] { "1" }));
        assertEquals(Arrays.asList("0"), column(cr.query(row, null, null, null, null), "flag"));
        assertEquals(1, cr.delete(row, null, null));
        assertEquals(0, column(cr.query(DeviceUtils.FLAG_CONTENT_URI, null, null, null, null), "name").size());
    }

    @Test
    public void downloadQueue() {
        DownloadEntry book = new DownloadEntry("b1", "b1.zip", 1000, "/books/b1.zip", "start_download", "42", null, 1, null, null, 0);
        DownloadEntry asset = new DownloadEntry("a1", "a1.zip", 50, "/assets/a1.zip", "pause", "42", null, 2, null, null, 0);
        cr.insert(DownloadEntry.CONTENT_URI, book.getVlaues());
        cr.insert(DownloadEntry.CONTENT_URI, asset.getVlaues());
        // DownloadService's pick of the queue
        assertEquals(Arrays.asList("a1", "b1"), column(cr.query(DownloadEntry.CONTENT_URI, DownloadEntry.PROJECTION,
                "(status=? or status=?)", new String[] { "start_download", "pause" }, "priority DESC"), "request_id"));
        assertEquals(1, cr.update(Uri.parse(DownloadEntry.CONTENT_URI + "/request_id/b1"), values("status", "execution"), null, null));
        assertEquals(1, cr.delete(DownloadEntry.CONTENT_URI, "request_id = ? ", new String[] { "a1" }));
        assertEquals(Arrays.asList("execution"), column(cr.query(DownloadEntry.CONTENT_URI, null, null, null, null), "status"));
    }

    @Test
    public void assessmentTables() {
        cr.insert(QuestionEntry.CONTENT_URI, QuestionEntry.getContentValues(
                new QuestionEntry("q1", 3, "b1/test1", "algebra", 2, 4, QuestionEntry.STATUS_SAVED, "edit", 0, "B", null, null)));
        assertEquals("algebra", QuestionEntry.getQuestionsNormal(ctx).get(0).skills);

        cr.insert(TestResultEntry.CONTENT_URI, TestResultEntry.getContentValues(new TestResultEntry(42, "b1/test1", 8, "1",
                "quiz", 80, 1000, "[]", "Paused", "u1", 1, "1", "", "b1", "", null, null, "1", "p1")));
        assertEquals(80f, TestResultEntry.getTestScoresNormal(ctx).get(0).percentage, 0f);
        // SyncService sends only finished tests
        assertEquals(0, column(cr.query(TestResultEntry.CONTENT_URI, TestResultEntry.PROJECTION_ALL, "edit <> ? and sync=?",
                new String[] { "Paused", "1" }, null), "uri").size());

        TestInfo info = new TestInfo();
        info.uri = "b1/test1";
        info.start_time = "10";
        info.end_time = "20";
        cr.insert(TestInfo.CONTENT_URI, info.getValues());
        assertEquals(Arrays.asList("20"), column(cr.query(Uri.parse(TestInfo.CONTENT_URI + "/content_id/b1%2Ftest1"), null, null,
                null, null), "end_time"));
    }

    @Test
    public void tablesOfContentsOfDownloadedPackages() {
        Uri logical = uri("android.content.providers.edutorcontentlogicaldynamiccontentprovider/edutorcontentlogicaldynamic");
        cr.insert(logical, values("uri", "b1/ch1", "class", "text-book", "play_order", "2", "name", "Chapter 1", "guid", "g1"));
        cr.insert(logical, values("uri", "b1/ch0", "class", "text-book", "play_order", "1", "name", "Intro", "guid", "g0"));
        assertEquals(Arrays.asList("Intro", "Chapter 1"), column(cr.query(Uri.parse(logical + "/class/text-book"), null, null,
                null, "play_order ASC"), "name"));

        cr.insert(ContentPhysicalEntry.DYNAMIC_CONTENT_URI,
                new ContentPhysicalEntry("b1/ch1", "/b1/ch1.pdf", "application/pdf", "Chapter 1", null, "01", 5).getValues());
        assertEquals("/b1/ch1.pdf", ContentPhysicalEntry.getContentPhysical(ctx, "b1/ch1", "01").src);
        assertEquals(1, cr.delete(ContentPhysicalEntry.DYNAMIC_CONTENT_URI, "uri=?", new String[] { "b1/ch1" }));
    }

    @Test
    public void booksAndTheirDownloadedContent() {
        Preferences.getInstance(ctx).setAltelinId("ES-00042");
        ContentValues book = values("book_id", "b1", "name", "Physics", "start_date", "0", "end_date", "1", "book_status", "enabled");
        cr.insert(BookDetailsContentProvider.CONTENT_URI, book);
        // the same book again replaces the row; the user id comes from the signed-in user
        cr.insert(BookDetailsContentProvider.CONTENT_URI, book);
        assertEquals(Arrays.asList("ES-00042"), column(cr.query(BookDetailsContentProvider.CONTENT_URI,
                BookDetailsContentProvider.projection, "book_id=?", new String[] { "b1" }, null), "user_id"));

        cr.insert(KeysDynamicContentProvider.CONTENT_URI, values("source_file_path", "/OPS/a.html", "destination_file_path",
                "/x1", "md5o", "o", "md5e", "e", "mimetype", "text/html", "fileSize", "4", "source_parent_file_path", "/pkg"));
        assertEquals(Arrays.asList("/x1"), column(cr.query(KeysDynamicContentProvider.CONTENT_URI, null,
                "source_file_path=? and source_parent_file_path=?", new String[] { "/OPS/a.html", "/pkg" }, null),
                "destination_file_path"));

        // the reader's keys are per book; an unknown book has none
        assertNull(cr.query(uri("android.content.providers.keyscontentprovider/keys"), null, "source_file_path=?", new String[] { "/OPS/a.html" }, "nobook"));
    }

    @Test
    public void rules() {
        // a URI a provider does not match
        for (Uri bad : new Uri[] { uri("android.content.providers.configcontentprovider/settings"),
                Uri.parse(DownloadEntry.CONTENT_URI + "/1/2"), uri("android.content.usagedetailscontentprovider/usage") }) {
            try {
                cr.query(bad, null, null, null, null);
                fail(bad.toString());
            } catch (IllegalArgumentException expected) {
            }
        }
        try {
            cr.insert(Uri.parse(ConfigEntry.CONTENT_URI + "/key/x"), values("key", "x"));
            fail("insert on a column URI");
        } catch (IllegalArgumentException expected) {
        }
        // rows that break a constraint
        try {
            cr.insert(ConfigEntry.CONTENT_URI, values("value", "no key"));
            fail("config row without key");
        } catch (SQLException expected) {
        }
        try {
            cr.insert(DownloadEntry.CONTENT_URI, values("status", "start_download"));
            fail("download without request id");
        } catch (SQLException expected) {
        }
        assertEquals(0, ConfigEntry.getNumOfRows(ctx));
    }

    private static ContentValues values(String... pairs) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            v.put(pairs[i], pairs[i + 1]);
        }
        return v;
    }
}

package com.altelin.content.syncmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;

import com.altelin.android.assetmanagement.AssetManager;
import com.altelin.android.content.providers.BookDetailsContentProvider;
import com.altelin.android.lib.pojos.ConfigEntry;
import com.altelin.android.lib.pojos.DetailUsageEntry;
import com.altelin.android.lib.pojos.DownloadEntry;
import com.altelin.android.lib.pojos.UsageEntry;
import com.altelin.ignitor.AppsWorkspaceActivity;
import com.altelin.ignitor.R;
import com.altelin.testing.StartedServices;
import com.altelin.testing.TestBackend;
import com.altelin.testing.TestUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import backend.BackendServer;
import backend.ServicesArea;

/**
 * The sync the app broadcasts: the usage rows go to the backend replacement, and the books it
 * says the user may read are stored and queued for download; the syncs the push service asks for
 * store the device's workspace apps, tips and firewall list.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final StartedServices services = new StartedServices();
    private BackendServer server;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        server = TestBackend.start();
        ServicesArea.files = tmp.newFolder("content");
        TestUser.signIn(server, "asha.rao@example.com", "Reader#2024");
        Field single = AssetManager.class.getDeclaredField("assetManager");
        single.setAccessible(true);
        single.set(null, null);
        ContentValues usage = new ContentValues();
        usage.put("uri", "/content/book-7/ch-2.pdf");
        usage.put("count", 3);
        usage.put("sync", 1);
        ctx.getContentResolver().insert(UsageEntry.CONTENT_URI, usage);
        ContentValues detail = new ContentValues();
        detail.put("uri", "book-7/ch-2");
        detail.put("start_time", 1700000000000L);
        detail.put("end_time", 1700000600000L);
        detail.put("sync", 1);
        ctx.getContentResolver().insert(DetailUsageEntry.CONTENT_URI, detail);
    }

    @After
    public void tearDown() {
        services.destroyAll();
        if (server != null) {
            server.stop();
        }
    }

    private void broadcast(String action) {
        ctx.sendBroadcast(new Intent(action));
        // DataReceiver hands actions without "sync" on after a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private String first(Uri uri, String column, String selection, String... args) {
        try (Cursor c = ctx.getContentResolver().query(uri, new String[]{column}, selection, args, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void syncAllSendsTheUsageAndStoresTheBooksTheUserMayRead() throws Exception {
        File book = new File(ServicesArea.files, "books/BK5.zip");
        book.getParentFile().mkdirs();
        book.createNewFile();

        broadcast("com.b2c.cengage.com.altelin.data.sync.all");
        services.until(() -> "0".equals(first(UsageEntry.CONTENT_URI, "sync", null))
                && "0".equals(first(DetailUsageEntry.CONTENT_URI, "sync", null))
                && first(DownloadEntry.CONTENT_URI, "status", "request_id=?", "BK5") != null);

        assertEquals("enabled", first(BookDetailsContentProvider.CONTENT_URI, "book_status", "book_id=?", "BK5"));
        assertEquals("/content/books/BK5.zip", first(DownloadEntry.CONTENT_URI, "src", "request_id=?", "BK5"));
    }

    @Test
    public void appsSyncFillsTheAppsWorkspace() throws Exception {
        // the seed's app of workspace 3, installed on this device
        ComponentName main = new ComponentName("org.example.dictionary", "org.example.dictionary.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(main, launcher);

        broadcast("com.b2c.cengage.com.altelin.sync.apps");
        services.until(() -> first(SyncService.WORKSPACE_APPS_URI, "package_name", "workspace=?", "3") != null);

        Activity apps = Robolectric.buildActivity(AppsWorkspaceActivity.class).setup().get();
        GridView grid = (GridView) ((ViewGroup) apps.findViewById(R.id.apps_workspace_container)).getChildAt(0);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("org.example.dictionary", grid.getAdapter().getItem(0));
    }

    @Test
    public void tipsAndFirewallSyncsStoreWhatTheServerHolds() throws Exception {
        broadcast("com.b2c.cengage.com.altelin.sync.tips");
        broadcast("com.b2c.cengage.com.altelin.sync.firewall");
        services.until(() -> "2".equals(first(TipEntry.CONTENT_URI, "count(*)", null))
                && "2".equals(first(SyncService.FIREWALL_CONTENT_URI, "count(*)", null)));

        assertEquals("Pull down on the home screen to sync your books.", first(TipEntry.CONTENT_URI, "text", null));
        assertEquals("192.0.2.10", first(SyncService.FIREWALL_CONTENT_URI, "ipaddress", null));
    }

    @Test
    public void withTheServerDownTheUsageWaitsForTheNextSync() throws Exception {
        server.stop();
        server = null;

        broadcast("com.b2c.cengage.com.altelin.data.send.usagedetails");
        services.until(() -> first(ConfigEntry.CONTENT_URI, "value", "key=?", "usage_details") != null
                && first(ConfigEntry.CONTENT_URI, "value", "key=?", "detail_usages") != null);

        assertEquals("1", first(UsageEntry.CONTENT_URI, "sync", null));
        assertEquals("1", first(DetailUsageEntry.CONTENT_URI, "sync", null));
    }
}

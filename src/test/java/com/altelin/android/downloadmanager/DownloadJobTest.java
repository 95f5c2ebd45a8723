package com.altelin.android.downloadmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.altelin.android.assetmanagement.AssetManager;
import com.altelin.android.lib.pojos.AcknowledgementEntry;
import com.altelin.android.lib.pojos.DownloadEntry;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.testing.StartedServices;
import com.altelin.testing.TestBackend;
import com.altelin.testing.TestUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import backend.BackendServer;
import backend.ServicesArea;

/**
 * A book the app queues (as the access sync does) is fetched, unpacked and marked downloaded, and
 * the server is told through the sync.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private BackendServer server;
    private final StartedServices services = new StartedServices();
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
    }

    @After
    public void tearDown() {
        services.destroyAll();
        server.stop();
    }

    @Test
    public void queuedBookIsFetchedUnpackedAndMarkedDownloaded() throws Exception {
        byte[] page = "<html>Chapter 1</html>".getBytes(StandardCharsets.UTF_8);
        File zip = new File(ServicesArea.files, "books/BK1.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("chapters/1.html"));
            out.write(page);
        }

        AssetManager.getInstance().createBookInfoDownloadEntry("BK1", "", "content/books/BK1.zip", 12345L, "2024-01-01");
        services.until(() -> "downloaded".equals(status("BK1")));

        File books = new File("/data/data/com.b2c.cengage/books");
        assertArrayEquals(page, Files.readAllBytes(new File(books, "BK1/chapters/1.html").toPath()));
        assertFalse("the archive is removed once unpacked", new File(books, "BK1.zip").exists());
        assertEquals(String.valueOf(zip.length()), column("BK1", "file_size"));

        // the acknowledgement (downloaded) goes out with the sync the download broadcasts, a second later
        services.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return "0".equals(acknowledgement("BK1", "sync"));
        });
        assertEquals(String.valueOf(AcknowledgementEntry.ACK_MESSAGE_DOWNLOADED), acknowledgement("BK1", "state"));
    }

    private String acknowledgement(String messageId, String column) {
        try (Cursor c = ctx.getContentResolver().query(AcknowledgementEntry.CONTENT_URI, new String[]{column},
                "message_id=?", new String[]{messageId}, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void bookTheServerDoesNotHaveIsMarkedCorrupted() throws Exception {
        AssetManager.getInstance().createBookInfoDownloadEntry("BK2", "", "/content/books/BK2.zip", 12345L, "2024-01-01");
        services.until(() -> "corrupted".equals(status("BK2")));
    }

    @Test
    public void withTheServerDownTheBookWaitsUntilTheServerIsUp() throws Exception {
        server.stop();
        AssetManager.getInstance().createBookInfoDownloadEntry("BK3", "", "/content/books/BK3.zip", 12345L, "2024-01-01");
        Field idle = DownloadService.class.getDeclaredField("isIdle");
        idle.setAccessible(true);
        services.until(() -> ((IgnitorApplication) ctx).isDownloadQueueEmpty()
                && (boolean) idle.get(services.get(DownloadService.class)));
        assertEquals(DownloadEntry.STATUS_START_DOWNLOAD, status("BK3"));

        // back up (a new instance: sign in again); the app hears it and downloads what waits
        server = TestBackend.start();
        TestUser.signIn(server, "asha.rao@example.com", "Reader#2024");
        File zip = new File(ServicesArea.files, "books/BK3.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("index.html"));
        }
        ctx.sendBroadcast(new Intent("com.b2c.cengage.com.altelin.server.up"));
        services.until(() -> "downloaded".equals(status("BK3")));
        assertTrue(new File("/data/data/com.b2c.cengage/books/BK3/index.html").exists());
    }

    private String status(String requestId) {
        return column(requestId, "status");
    }

    private String column(String requestId, String column) {
        try (Cursor c = ctx.getContentResolver().query(DownloadEntry.CONTENT_URI, new String[]{column},
                "request_id=?", new String[]{requestId}, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }
}

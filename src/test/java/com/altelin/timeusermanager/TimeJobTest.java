package com.altelin.timeusermanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.altelin.android.lib.pojos.ConfigEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.lib.AccountManager;
import com.altelin.testing.StartedServices;
import com.altelin.testing.TestBackend;
import com.altelin.testing.TestUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.DatagramSocket;
import java.nio.file.Files;

import backend.BackendServer;

/**
 * A user's logout (AccountManager.logout), as TimeService hears it: the device clock is checked against the time source
 * (a small NTP server of the test's, on this machine) and the session is kept and posted.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeJobTest {

    /** 2030-01-01T00:00:00Z: the time the test's NTP server tells. */
    private static final long NETWORK_TIME = 1893456000000L;

    private final StartedServices services = new StartedServices();
    private BackendServer backend;
    private DatagramSocket ntp;
    private Context ctx;
    private String userId;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        backend = TestBackend.start();
        String altelinId = TestUser.signIn(backend, "asha.rao@example.com", "Reader#2024");
        userId = String.valueOf(DeviceUtils.getUserIdFromAltelinId(altelinId));
        ntp = TestBackend.timeServer(() -> NETWORK_TIME);
        ConfigEntry.updateConfig(ctx, new ConfigEntry("time_server_port", String.valueOf(ntp.getLocalPort()), "server", null));
    }

    @After
    public void tearDown() {
        services.destroyAll();
        ntp.close();
        if (backend != null) {
            backend.stop();
        }
    }

    private void logout() {
        AccountManager.get().logout();
    }

    private String session(String column) {
        try (Cursor c = ctx.getContentResolver().query(TimeService.CONTENT_URI_SESSION, new String[]{column}, null, null, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void logoutIsTimedByTheTimeSourceAndPosted() throws Exception {
        File timeFile = new File(ctx.getDir("time", Context.MODE_PRIVATE), "time.txt");
        logout();
        services.until(() -> "0".equals(session("sync")) && services.workDone());

        assertEquals("-1", session("type"));
        assertEquals(userId, session("user_id"));
        long stored = Long.parseLong(new String(Files.readAllBytes(timeFile.toPath())).trim());
        assertTrue("network time kept: " + stored, Math.abs(stored - NETWORK_TIME) <= 1);
    }

    private int sessions(String type) {
        try (Cursor c = ctx.getContentResolver().query(TimeService.CONTENT_URI_SESSION, new String[]{"_id"}, "type=?", new String[]{type}, null)) {
            return c == null ? 0 : c.getCount();
        }
    }

    @Test
    public void aLogoutSoonAfterTheLoginIsKeptToo() throws Exception {
        ctx.startService(new Intent(ctx, TimeService.class).setAction("com.b2c.cengage.com.altelin.android.user.loggedin"));
        services.run();                           // the login job waits 5 s before it writes its row
        Thread.sleep(200);
        logout();
        services.until(() -> sessions("1") == 1 && sessions("-1") == 1 && services.workDone());
    }

    @Test
    public void withTheServerDownTheSessionWaitsForTheNextPost() throws Exception {
        backend.stop();
        logout();
        services.until(() -> "1".equals(session("sync")) && !services.get(TimeService.class).posting);

        backend = TestBackend.start();
        ctx.startService(new Intent(ctx, TimeService.class));
        services.until(() -> "0".equals(session("sync")));
    }
}

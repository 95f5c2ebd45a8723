package com.altelin.testing;

import android.content.Context;

import com.altelin.android.lib.pojos.ConfigEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.FileUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * For tests: starts the backend replacement on a free port of 127.0.0.1 and points the app's
 * server and store settings at it (start it in the test or @Before, after Robolectric is up).
 */
public final class TestBackend {

    private TestBackend() {
    }

    public static BackendServer start() throws Exception {
        // a fresh device: nothing left in the app's data folder from an earlier test
        FileUtils.deleteFileOrFolder(new File("/data/data/com.b2c.cengage"));
        BackendServer server = BackendServer.start(0, new File("stubs/backend/seed.json"));
        Context ctx = RuntimeEnvironment.getApplication();
        ConfigEntry.updateConfig(ctx, new ConfigEntry("server_ip", "127.0.0.1", "server", null));
        ConfigEntry.updateConfig(ctx, new ConfigEntry("server_port", String.valueOf(server.port()), "server", null));
        ConfigEntry.updateConfig(ctx, new ConfigEntry("store_url", "https://127.0.0.1:" + server.port(), "server", null));
        ConfigEntry.updateConfig(ctx, new ConfigEntry("forum_board_url", "https://127.0.0.1:" + server.port() + "/", "server", null));
        DeviceUtils.reloadDeviceData(ctx);
        return server;
    }

    /** Runs the main looper until done answers true (replies from the server come back on it). */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}

package com.altelin.testing;

import android.content.Context;

import com.altelin.android.lib.pojos.ConfigEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.FileUtils;

import org.apache.commons.net.ntp.NtpV3Impl;
import org.apache.commons.net.ntp.NtpV3Packet;
import org.apache.commons.net.ntp.TimeStamp;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.Callable;
import java.util.function.LongSupplier;

import backend.BackendServer;

/**
 * For tests: starts the backend replacement on a free port of 127.0.0.1 and points the app's
 * server and store settings at it (start it in the test or @Before, after Robolectric is up),
 * and its time source at an NTP server telling this machine's time.
 */
public final class TestBackend {

    private static DatagramSocket clock;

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
        if (clock == null) {
            clock = timeServer(System::currentTimeMillis);
        }
        ConfigEntry.updateConfig(ctx, new ConfigEntry("time_server", "127.0.0.1", "server", null));
        ConfigEntry.updateConfig(ctx, new ConfigEntry("time_server_port", String.valueOf(clock.getLocalPort()), "server", null));
        DeviceUtils.reloadDeviceData(ctx);
        return server;
    }

    /** A small NTP server on a free port of 127.0.0.1 that tells the time told gives; closing its socket ends it. */
    public static DatagramSocket timeServer(LongSupplier told) throws IOException {
        DatagramSocket ntp = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        Thread serve = new Thread(() -> {
            try {
                while (true) {
                    DatagramPacket request = new DatagramPacket(new byte[48], 48);
                    ntp.receive(request);
                    NtpV3Impl reply = new NtpV3Impl();
                    reply.setMode(NtpV3Packet.MODE_SERVER);
                    reply.setVersion(NtpV3Packet.VERSION_3);
                    reply.setStratum(1);
                    reply.setTransmitTime(TimeStamp.getNtpTime(told.getAsLong()));
                    DatagramPacket out = reply.getDatagramPacket();
                    out.setAddress(request.getAddress());
                    out.setPort(request.getPort());
                    ntp.send(out);
                }
            } catch (Exception closed) {
                // the socket is closed
            }
        });
        serve.setDaemon(true);
        serve.start();
        return ntp;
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

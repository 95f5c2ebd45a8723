package com.altelin.android.internet.notifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.altelin.android.lib.pojos.ConfigEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.testing.StartedServices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The system's connectivity broadcast: offline, the app is told so; online again, the ping service
 * checks the internet and the server (the device's shell and ping) and announces them.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityJobTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final StartedServices services = new StartedServices();

    @After
    public void tearDown() {
        services.destroyAll();
    }

    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            actions.add(i.getAction());
        }
        return actions;
    }

    private void connectivityChanged() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void offlineTheUserIsToldAndTheAppHearsInternetAndServerAreGone() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        connectivityChanged();

        assertTrue(broadcasts().contains("com.altelin.internet.unavailable"));
        assertTrue(broadcasts().contains("com.altelin.server.down"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(11));
    }

    @Test
    public void afterAnOutageAPingAnnouncesTheInternetAgain() throws Exception {
        // the server is this machine
        ConfigEntry.updateConfig(app, new ConfigEntry("server_ip", "127.0.0.1", "server", null));
        DeviceUtils.reloadDeviceData(app);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        connectivityChanged();
        shadowOf(cm).setActiveNetworkInfo(network);
        connectivityChanged();

        services.until(() -> broadcasts().contains("com.b2c.cengage.com.altelin.internet.available")
                && broadcasts().contains("com.b2c.cengage.com.altelin.server.up"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Internet available", shadowOf(nm).getNotification(11).tickerText.toString());
    }
}

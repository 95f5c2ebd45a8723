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
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The system's connectivity broadcast: offline, the app is told so; online, reachability is checked. */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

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
    public void onlineReachabilityIsCheckedByThePingService() {
        connectivityChanged();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PingService.class.getName(), started.getComponent().getClassName());
    }
}

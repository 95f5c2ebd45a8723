/*
 * Monitors reachability from a started service. onStart prepares the notification manager and a
 * PendingIntent, then launches one ping thread guarded by isRunning. Each round derives an online
 * verdict from five pings to a public DNS host, checks the configured server, and compares both
 * results with the hasNetwork and isConnectedToServer flags kept from the previous round. A change
 * in either flag refreshes the shared notification and sends a server broadcast. A change in the
 * network flag also sends an availability broadcast, or stops the service if the device reports no
 * connectivity.
 */
package com.altelin.android.internet.notifier;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.NetworkUtils;
import com.altelin.content.syncmanager.R;

/**
 * Runs one background loop while the service runs. Each round pings 5 times, checks the server,
 * sleeps 5 s, and reports only on state changes.
 */
public class PingService extends Service {

    private Thread pingThread = null;
    protected String TAG = "Ping Service";
    /**
     * Written on the main thread in onStart and onDestroy and read by the ping thread; volatile
     * makes those writes visible across threads.
     */
    private volatile boolean isRunning = false;

    protected boolean hasNetwork = false;
    /**
     * Both flags start false, so the first round that finds either host reachable counts as a
     * change and notifies.
     */
    protected boolean isConnectedToServer = false;

    private NotificationManager mNotificationManager;
    private PendingIntent detailsIntent;
    /**
     * Same id as ConnectivityNotifier, so this service's status notification replaces that one.
     */
    private int NOTIFICATION_ID = 11;
    private PingService mService = null;
    private String serverIP = null;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Read once per service instance, so a changed server address is only picked up after the
        // service is recreated.
        serverIP = DeviceUtils.getServerIp(this);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        mService = this;

        mNotificationManager = (NotificationManager)getSystemService(
                Service.NOTIFICATION_SERVICE);
        // Wraps an empty Intent and is used as the content intent of every status notification.
        detailsIntent = PendingIntent.getActivity(this, 0, new Intent(), 0);

        // A service receives onStart for every startService call, and this guard keeps a single
        // loop running.
        if (!isRunning) {
            isRunning = true;
            callPing();
        }
    }

    protected void callPing() {
        pingThread = new Thread(new Runnable() {
            boolean sucess = false;
            public void run() {

                while (isRunning) {

                    int successCount = 0;

                    for (int numOfPings = 0; numOfPings < 5; numOfPings++) {
                        sucess = NetworkUtils.pingGoogleDNSServer();
                        if (sucess) {
                            successCount++;
                        }
                    }

                    boolean result = false;
                    // More than 3 of 5 means at least 4 successes. For example, 3 successful pings
                    // give an offline verdict.
                    if (successCount > 3) {
                        result = true;
                    } else {
                        result = false;
                    }

                    // The server is checked every round, whatever the DNS verdict.
                    boolean altelinServerResult = NetworkUtils.pingAltelinServer(serverIP);
                    boolean notify = false;
                    if (isConnectedToServer != altelinServerResult) {
                        isConnectedToServer = altelinServerResult;
                        notify = true;
                    }

                    if (hasNetwork != result) {
                        hasNetwork = result;


                        notify = true;

                        try {
                            // When the network verdict has just flipped and the device has no
                            // connectivity, the loop exits and the service stops. That round sends
                            // no broadcast and no notification. If the check throws, the round
                            // continues and broadcasts.
                            if(!NetworkUtils.hasNetworkConectivity(
                                    mService.getApplicationContext())) {
                                isRunning = false;
                                mService.stopSelf();
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs after hasNetwork is updated, so the action chosen reflects the new
                        // verdict.
                        launchBroadcast();
                    }

                    if (notify) {
                        setServerNotification();
                    }

                    try {
                        // An interrupt only cuts the sleep short; the loop keeps running while
                        // isRunning is true.
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        
                        e.printStackTrace();
                    }
                }
            }
        });
        pingThread.start();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the loop after its round and lets the next onStart launch a fresh one.
        isRunning = false;
    }

    protected void launchBroadcast() {
        Intent intent = null;
        // hasNetwork alone selects the action; server state plays no part here.
        if (hasNetwork) {
            intent = new Intent("com.b2c.cengage.com.altelin.internet.available");
        } else {
            intent = new Intent("com.altelin.internet.unavailable");
        }
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        sendBroadcast(intent);
    }

    protected void setServerNotification() {


        Notification notification = null;
        Intent intent = null;

        // Only when both the network and the server are reachable does it report connected. Any
        // other mix posts the disconnected icon and broadcasts server-down.
        if (isConnectedToServer && hasNetwork) {
            notification = new Notification(R.drawable.connected,
                    "Internet available", System.currentTimeMillis());
            intent = new Intent("com.b2c.cengage.com.altelin.server.up");
        } else {
            notification = new Notification(R.drawable.disconnected,
                    "Internet unavailable", System.currentTimeMillis());
            intent = new Intent("com.altelin.server.down");
        }

        // The ticker text serves as both the title and the body.
        notification.setLatestEventInfo(this, notification.tickerText, notification.tickerText,
                detailsIntent);

        // Pass the Notification to the NotificationManager:
        mNotificationManager.notify(NOTIFICATION_ID, notification);

        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        sendBroadcast(intent);
    }
}

/*
 * Reacts to a connectivity broadcast by asking NetworkUtils whether the device has a network. When
 * it has one, the receiver starts PingService, which takes over monitoring. Otherwise it posts an
 * "Internet unavailable" notification and broadcasts both an internet-unavailable and a
 * server-down action. Its notification id 11 equals PingService's, so the two share one
 * notification slot and each replaces the other's.
 */
package com.altelin.android.internet.notifier;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.altelin.android.lib.utils.NetworkUtils;
import com.altelin.content.syncmanager.R;

public class ConnectivityNotifier extends BroadcastReceiver {

    // notification id
    private static final int NOTIFICATION_ID = 11;
    private Context mContext;

    /**
     * Written only in the offline branch, where it is set to false.
     */
    protected boolean hasNetwork = false;

    private Notification notification = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        boolean hasNetworkConectivity = false;
        try {
            // If the check throws, the value stays false and the broadcast is handled as offline.
            hasNetworkConectivity = NetworkUtils.hasNetworkConectivity(mContext);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (hasNetworkConectivity) {
            Intent serviceIntent = new Intent(context,
                    PingService.class);
            // Sent on every online broadcast. PingService's isRunning flag keeps repeated starts
            // from launching a second ping loop.
            context.startService(serviceIntent);

        } else {
            hasNetwork = hasNetworkConectivity;

            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(mContext)
                            .setSmallIcon(R.drawable.disconnected)
                            .setContentTitle("Attention!")
                            .setContentText("Internet unavailable");

            PendingIntent.getActivity(context, 0,
                    new Intent(), 0);

            // A later notification from PingService under the same id replaces this one.
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

            Intent intent1 = new Intent("com.altelin.internet.unavailable");
            // FLAG_INCLUDE_STOPPED_PACKAGES also delivers the broadcast to apps in the stopped
            // state.
            intent1.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            mContext.sendBroadcast(intent1);


            // Sent together with the unavailable action, since without a network the server is
            // also counted as unreachable.
            Intent intent0 = new Intent("com.altelin.server.down");
            intent0.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            mContext.sendBroadcast(intent0);
        }
    }
}

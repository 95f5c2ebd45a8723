/*
 * Posts, updates and cancels status-bar notifications through one NotificationCompat.Builder that
 * lives as long as the helper, so icon, title, text, progress and channel set by one call carry
 * over into every later build. On Android O and above the posting methods first register a
 * channel, either NOTIFICATION_CHANNEL_ID or "ID", before notifying. When a Handler was given,
 * createSimpleNotification also schedules its own cancel 3 seconds later through
 * dismissNotification. updateNotification only swaps the text, so it depends on an earlier create
 * call having filled the builder.
 */
package com.altelin.android.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.altelin.library.R;

public class NotificationHelper {
    private NotificationManager mNotificationManager;
    /**
     * Shared by every method, so fields set by one call stay on the builder for the next unless
     * overwritten. For example, the progress bar from createProgressNotification reappears in a
     * later updateNotification.
     */
    private NotificationCompat.Builder mBuilder;
    private Context mContext;
    /**
     * May be null; then createSimpleNotification posts without scheduling the automatic cancel.
     */
    private Handler mHandler;
    /**
     * Channel used by createNotification(String, String) and createSimpleNotification; the
     * overloads that take a notification id use the literal "ID" instead.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "101";

    public NotificationHelper(Context context, Handler handler) {
        mContext = context;
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(mContext);
        mHandler = handler;
    }


    public void createNotification(String title, String message) {
        Intent resultIntent = new Intent();
        // ComponentName takes a package name and then a class name. The intent therefore targets
        // that activity explicitly, whatever context builds it.
        resultIntent.setComponent(new ComponentName("com.b2c.cengage", "com.altelin.ignitor.IgnitorHome"));
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // A fixed request code with FLAG_UPDATE_CURRENT makes repeated calls reuse one
        // PendingIntent slot and refresh its intent rather than create new ones.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 123321, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setSmallIcon(R.drawable.launcher_icon_msg);
        mBuilder.setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(false)
                .setSound(null)
                .setContentIntent(resultPendingIntent);
        // Looks the manager up again, replacing the instance obtained in the constructor.
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            // Registering an id that already exists does not change that channel's importance,
            // lights or sound. Only the first registration's settings apply.
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "NOTIFICATION", importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setSound(null, null);
            // Asserts run only when assertions are enabled. Otherwise a null manager surfaces as a
            // NullPointerException at the call below.
            assert mNotificationManager != null;
            mNotificationManager.createNotificationChannel(notificationChannel);
            mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
        }

        assert mNotificationManager != null;
        // The fixed id 123321 means each call replaces the notification left by the previous call
        // to this method.
        mNotificationManager.notify(123321, mBuilder.build());
    }

    /**
     * Below Android O this only configures the shared builder. The delayed cancel is still
     * scheduled when a handler exists.
     */
    public void createSimpleNotification(int icon, String title, String message, final int id) {
        mBuilder.setSmallIcon(icon);
        mBuilder.setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "NOTIFICATION", importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setSound(null, null);
            assert mNotificationManager != null;
            // A platform Notification built independently of mBuilder, so only title, text, icon
            // and channel are set on it.
            Notification notification = new Notification.Builder(mContext)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(icon)
                    .setChannelId(NOTIFICATION_CHANNEL_ID)
                    .build();

            mNotificationManager.createNotificationChannel(notificationChannel);
            assert mNotificationManager != null;
            mNotificationManager.notify(id, notification);
        }

        if (mHandler != null) {
            // Cancels by the same id 3000 ms later. The id is captured as a final parameter so the
            // Runnable can read it.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissNotification(id);
                }
            }, 3000);
        }
    }

    public void createNotification(int icon, String title, String message, int notificationId) {
        mBuilder.setSmallIcon(icon);
        mBuilder.setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(false)
                .setSound(null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            // Uses its own channel id "ID", separate from NOTIFICATION_CHANNEL_ID, under the same
            // display name "NOTIFICATION".
            NotificationChannel notificationChannel = new NotificationChannel("ID", "NOTIFICATION", importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setSound(null, null);
            assert mNotificationManager != null;
            Notification notification = new Notification.Builder(mContext)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(icon)
                    .setChannelId("ID")
                    .build();

            mNotificationManager.createNotificationChannel(notificationChannel);
            assert mNotificationManager != null;
            mNotificationManager.notify(notificationId, notification);
        }

        // Runs on every SDK level. On O and above it reposts under the same id, so the builder's
        // notification replaces the one posted just above.
        mNotificationManager.notify(notificationId, mBuilder.build());
    }

    public void createProgressNotification(int icon, String title, String message, int notificationId) {
        mBuilder.setSmallIcon(icon);
        mBuilder.setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(false)
                .setSound(null);
        int PROGRESS_MAX = 100;
        int PROGRESS_CURRENT = 0;
        // Arguments are max 100, current 0 and determinate, which shows an empty bar. The bar then
        // stays on the shared builder for later builds.
        mBuilder.setProgress(PROGRESS_MAX, PROGRESS_CURRENT, false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel notificationChannel = new NotificationChannel("ID", "NOTIFICATION", importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setSound(null, null);
            assert mNotificationManager != null;
            mNotificationManager.createNotificationChannel(notificationChannel);
            mBuilder.setChannelId("ID");
        }


        assert mNotificationManager != null;
        mNotificationManager.notify(notificationId, mBuilder.build());
    }

    /**
     * Rebuilds from the shared builder, keeping icon, title, progress and channel from the last
     * create call. Call it only after a create call has given the builder a small icon, because
     * the platform rejects notifications without one.
     */
    public void updateNotification(int notificationId, String content) {
        mBuilder.setContentText(content);
        mNotificationManager.notify(notificationId, mBuilder.build());
    }

    /**
     * Removes the notification with this id; the Handler callback in createSimpleNotification also
     * ends here.
     */
    public void dismissNotification(int notificationId) {
        mNotificationManager.cancel(notificationId);
    }
}

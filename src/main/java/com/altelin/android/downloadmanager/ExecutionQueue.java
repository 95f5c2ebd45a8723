/*
 * Loads download entries whose status is "execution" from the DownloadEntry content provider into
 * the application's execution queue, and prunes that queue on request. Work is triggered either by
 * start intents carrying start.execution.queue or stop.download.queue, or by Event values posted
 * on the default EventBus. The service is subscribed to the bus between onCreate and onDestroy.
 * After pruning, and after a load that read at least one row, it sends start.execution.service to
 * the same fixed package.
 */
package com.altelin.android.downloadmanager;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;

import com.altelin.android.lib.pojos.DownloadEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.ignitor.application.IgnitorApplication;

import de.greenrobot.event.EventBus;

public class ExecutionQueue extends Service {

    public static enum Event {
        RELOAD_EXECUTION_QUEUE,
        STOP_DOWNLOAD_QUEUE
    }

    private IgnitorApplication application;
    private Context mContext;

    public void onCreate() {
        super.onCreate();
        mContext = this;
        // The cast requires the application class to be IgnitorApplication. The execution queue
        // lives in the application object, so its contents survive this service being destroyed.
        application = (IgnitorApplication) getApplication();

        EventBus.getDefault().register(this);
    }

    public void onDestroy() {

        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    public IBinder onBind(Intent arg0) {
        return null;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent, as delivered on a sticky restart, carries no action, so nothing is done.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        String action = intent.getAction();

        if (action.equalsIgnoreCase("com.b2c.cengage.com.altelin.start.execution.queue")) {
            reloadExecutionQueue();
        } else if (action.equalsIgnoreCase("com.b2c.cengage.com.altelin.stop.download.queue")) {
            stopDownloadQueue();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    public void onStart(Intent intent, int startId) {

        if (intent != null) {

            String action = intent.getAction();

            if (action.equalsIgnoreCase("com.b2c.cengage.com.altelin.start.execution.queue")) {
                reloadExecutionQueue();
            } else if (action.equalsIgnoreCase("com.b2c.cengage.com.altelin.stop.download.queue")) {
                stopDownloadQueue();
            }
        }
    }

    /**
     * EventBus delivers posted Event values here through its onEvent naming convention. Each of
     * the two enum values runs the same work as its matching intent action.
     */
    public void onEvent(Event type) {

        if (type == Event.RELOAD_EXECUTION_QUEUE) {

            reloadExecutionQueue();
        } else if (type == Event.STOP_DOWNLOAD_QUEUE) {

            stopDownloadQueue();
        }
    }

    // Keeps only entries without a valid (non-negative) user id in the execution queue
    private void stopDownloadQueue() {

        // The size is fixed before the loop and one entry is polled per pass. The loop therefore
        // runs that many times, even though kept entries are put back into the queue.
        int execution_queue_size = application.executionQueueSize();

        while (execution_queue_size > 0) {

            try {

                DownloadEntry temp = application.executionQueuePoll();

                // An entry is put back only when user_id is null or parses to a negative number:
                // "-1" is kept and "42" is dropped. A non-numeric id such as "abc" throws
                // NumberFormatException, lands in the catch and is dropped as well.
                if (temp.user_id == null
                        || ((temp.user_id != null) && (Integer
                        .parseInt(temp.user_id) < 0))) {
                    application.insertExecutionElement(temp);
                }
                execution_queue_size--;
            } catch (Exception ex) {
                ex.printStackTrace();
                execution_queue_size--;
            }
        }

        // The execution service is started after pruning, whether or not anything was removed.
        Intent service_intent = new Intent();
        service_intent.setPackage("com.b2c.cengage");
        service_intent
                .setAction("com.b2c.cengage.com.altelin.start.execution.service");
        mContext.startService(service_intent);

    }

    private void reloadExecutionQueue() {

        boolean callExecutionService = false;
        ContentResolver cr = mContext.getContentResolver();
        String selection = "status=?";
        String[] selectionArg = { "execution" };

        // Selects rows with status "execution" using DownloadEntry.PROJECTION. The numeric indexes
        // below are positions in that projection and shift if it is reordered.
        Cursor cursor = cr.query(DownloadEntry.CONTENT_URI,
                DownloadEntry.PROJECTION, selection, selectionArg, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        Log.e("Download Manager", "Read entry from database execution--------------------------------------------------------------"
                                + cursor.getString(1) + "8888***********************" + cursor.getString(10));

                        // A row with no user id is given the device id from DeviceUtils instead of
                        // null.
                        String userId = cursor.getString(11);
                        if (userId == null) {
                            userId = DeviceUtils.getDeviceId(mContext);
                        }

                        DownloadEntry temp = new DownloadEntry(
                                cursor.getInt(0), cursor.getString(1),
                                cursor.getString(2), cursor.getString(3),
                                cursor.getInt(4), cursor.getLong(5),
                                cursor.getLong(6), cursor.getString(7),
                                cursor.getString(8), cursor.getString(9),
                                cursor.getString(10), userId,
                                cursor.getString(12), cursor.getInt(13),
                                cursor.getInt(14), cursor.getString(15),
                                cursor.getString(16), cursor.getInt(17),
                                cursor.getString(18), cursor.getString(19),
                                cursor.getString(20));
                        // Set as soon as a row has been read. It is not reset if a later row
                        // throws, so the service is still started for the rows already queued.
                        callExecutionService = true;
                        application.insertExecutionElement(temp);
                    } while (cursor.moveToNext());
                }
            } catch (Exception ex) {
                // Any failure stops reading further rows; the finally block closes the cursor in
                // every case.
                ex.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // The execution service is started only when at least one row was queued. Nothing
            // happens at all when the provider returned a null cursor.
            if (callExecutionService) {

                Intent service_intent = new Intent();
                service_intent.setPackage("com.b2c.cengage");
                service_intent.setAction("com.b2c.cengage.com.altelin.start.execution.service");
                mContext.startService(service_intent);
            }
        }
    }
}

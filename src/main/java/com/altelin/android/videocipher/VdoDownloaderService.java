package com.altelin.android.videocipher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.altelin.ignitor.application.IgnitorApplication;

/**
 * STOP-GAP written by the inbox slice only so that AssetManager (and with it the inbox) compiles:
 * the offline video download belongs to the video/services slices, whose VdoDownloaderService
 * replaces this one. Here a download request only starts the service with the video and target
 * ids, and the service stops again.
 */
public class VdoDownloaderService extends Service {

    public static void download(String vdoId, String targetId) {
        Context context = IgnitorApplication.getContext();
        context.startService(new Intent(context, VdoDownloaderService.class)
                .putExtra("vdo_id", vdoId).putExtra("target_id", targetId));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

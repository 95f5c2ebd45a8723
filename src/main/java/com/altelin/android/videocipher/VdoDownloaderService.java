package com.altelin.android.videocipher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.altelin.android.assetmanagement.AssetDownloadEvent;
import com.altelin.android.datamanagers.VdoDownloadManger;
import com.altelin.android.datamodels.VdoDownloadModel;
import com.altelin.ignitor.R;
import com.altelin.ignitor.application.IgnitorApplication;
import com.ralronia.aegis.player.VdoDownloader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayDeque;

/**
 * Offline copies of the videos of video-cipher assets. download(vdoId, targetId) records the
 * video for the signed-in user as "initiated" and starts this service for it; the service asks
 * RalroNiaAPIAdapter for the video's OTP and gives it to the Aegis VdoDownloader, which fetches
 * the video into getVideoFolderPath(vdoId) (VdoIntentService). The record follows the download
 * ("progress", then "completed"; removed when the download fails or is cancelled), and each step
 * is posted on the EventBus as an AssetDownloadEvent with the video code (1002) and the target
 * id. A VdoDownloadEvent CANCEL_DOWNLOAD for a target stops its download. Videos are fetched one
 * at a time, in the order asked.
 */
public class VdoDownloaderService extends Service {

    private static final String EXTRA_VDO_ID = "VDO_ID";
    private static final String EXTRA_TARGET_ID = "TARGET_ID";

    private final ArrayDeque<String[]> queue = new ArrayDeque<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** vdoId and targetId of the video being fetched, or null. */
    private String[] current;
    private VdoDownloader downloader;

    /** Starts the download of a video for the content item targetId (any thread). */
    public static void download(String vdoId, String targetId) {
        VdoDownloadModel model = new VdoDownloadModel();
        model.videoId = vdoId;
        model.targetId = targetId;
        model.downloadStatus = "initiated";
        model.dateCreated = System.currentTimeMillis();
        VdoDownloadManger.saveRecord(model);
        Context context = IgnitorApplication.getContext();
        Intent intent = new Intent(context, VdoDownloaderService.class);
        intent.putExtra(EXTRA_VDO_ID, vdoId);
        intent.putExtra(EXTRA_TARGET_ID, targetId);
        context.startService(intent);
    }

    /** The folder a video is kept in: the app's files folder, a folder per video id. */
    public static String getVideoFolderPath(String vdoId) {
        File folder = new File(IgnitorApplication.getContext().getFilesDir(), vdoId);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (downloader != null) {
            downloader.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_VDO_ID)) {
            queue.add(new String[]{intent.getStringExtra(EXTRA_VDO_ID), intent.getStringExtra(EXTRA_TARGET_ID)});
            next();
        }
        return START_NOT_STICKY;
    }

    /** Called by EventBus (on the poster's thread). */
    public void onEvent(final VdoDownloadEvent event) {
        if (event.type == VdoDownloadEvent.Type.CANCEL_DOWNLOAD) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    cancel(event.targetId);
                }
            });
        }
    }

    private void cancel(String targetId) {
        for (String[] waiting : queue.toArray(new String[0][])) {
            if (waiting[1] != null && waiting[1].equals(targetId)) {
                queue.remove(waiting);
                VdoDownloadManger.deleteRecord(waiting[0]);
            }
        }
        if (current != null && current[1] != null && current[1].equals(targetId)) {
            if (downloader != null) {
                downloader.cancelDownload(current[0]);
            }
            finish(AssetDownloadEvent.Status.DOWNLOAD_FAILED, "Download cancelled");
        }
    }

    private void next() {
        if (current != null || queue.isEmpty()) {
            return;
        }
        final String[] video = queue.poll();
        current = video;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String otp = RalroNiaAPIAdapter.getOtpForVideoId(video[0]);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (current != video) {
                            return;
                        }
                        if (otp == null) {
                            finish(AssetDownloadEvent.Status.DOWNLOAD_FAILED, "Otp not received");
                        } else {
                            start(otp);
                        }
                    }
                });
            }
        }).start();
    }

    private void start(String otp) {
        final String[] video = current;
        VdoDownloader.InitParams params = new VdoDownloader.InitParams(otp, getVideoFolderPath(video[0]));
        params.setNotificationResId(R.drawable.downloading_icon);
        params.setNotificationContentTitle("Downloading video");
        params.setNotificationContentText(video[0]);
        downloader = new VdoDownloader(this, params);
        downloader.setOnDownloadEventListener(new VdoDownloader.OnDownloadEventListener() {
            @Override
            public void onDownloadStart(String id) {
            }

            @Override
            public void onDownloadProgress(String id, int percent) {
                if (current == video) {
                    record(video, "progress");
                    post(video[1], AssetDownloadEvent.Status.DOWNLOAD_PROGRESS, percent, null);
                }
            }

            @Override
            public void onDownloadComplete(String id) {
                if (current == video) {
                    record(video, "completed");
                    finish(AssetDownloadEvent.Status.DOWNLOAD_COMPLETED, null);
                }
            }

            @Override
            public void onDownloadError(String id, String errorDetails) {
                if (current == video) {
                    finish(AssetDownloadEvent.Status.DOWNLOAD_FAILED, errorDetails);
                }
            }
        });
        downloader.download(new VdoDownloader.OnDownloadInitializationListener() {
            @Override
            public void onDownloadInitializationSuccess() {
                if (current == video) {
                    post(video[1], AssetDownloadEvent.Status.DOWNLOAD_INITIATED, 0, null);
                }
            }

            @Override
            public void onDownloadInitializationFailure(String errorDetails) {
                if (current == video) {
                    finish(AssetDownloadEvent.Status.DOWNLOAD_FAILED, errorDetails);
                }
            }
        });
    }

    /** Ends the current video's download and goes on with the next one. */
    private void finish(AssetDownloadEvent.Status status, String message) {
        String[] video = current;
        if (status != AssetDownloadEvent.Status.DOWNLOAD_COMPLETED) {
            VdoDownloadManger.deleteRecord(video[0]);
        }
        post(video[1], status, status == AssetDownloadEvent.Status.DOWNLOAD_COMPLETED ? 100 : 0, message);
        if (downloader != null) {
            downloader.disconnect();
            downloader = null;
        }
        current = null;
        next();
    }

    private static void record(String[] video, String status) {
        VdoDownloadModel model = VdoDownloadManger.findByVideoId(video[0]);
        if (model == null || !status.equals(model.downloadStatus)) {
            model = new VdoDownloadModel();
            model.videoId = video[0];
            model.targetId = video[1];
            model.downloadStatus = status;
            model.dateCreated = System.currentTimeMillis();
            VdoDownloadManger.saveRecord(model);
        }
    }

    private static void post(String targetId, AssetDownloadEvent.Status status, int progress, String message) {
        AssetDownloadEvent event = new AssetDownloadEvent();
        event.targetId = targetId;
        event.status = status;
        event.progress = progress;
        event.message = message;
        event.downloadCode = IgnitorApplication.VDO_DOWNLOAD_CODE;
        EventBus.getDefault().post(event);
    }
}

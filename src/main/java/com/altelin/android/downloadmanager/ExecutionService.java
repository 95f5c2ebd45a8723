package com.altelin.android.downloadmanager;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.altelin.android.lib.pojos.DownloadEntry;
import com.altelin.android.lib.root.utils.RootTools;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.android.lib.utils.Utils;
import com.altelin.android.lib.utils.ZipUtils;
import com.altelin.ignitor.application.IDownloadConstants;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.index.crawler.IndexCrawler;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * Runs the downloads DownloadService left in status "execution", taking them from
 * IgnitorApplication's execution queue (which ExecutionQueue fills): a package (.zip, .epkg) is
 * unpacked into extract_des_dir and its archive removed; an asset package is then indexed into
 * content_dynamic / keys_dynamic (IndexCrawler: online assets from their info.json, book packages
 * by their folder), the package's folder being extract_des_dir/request_id when the archive holds
 * one, else extract_des_dir; an .apk is handed to the installer and a .sh script to the shell.
 * The row ends "downloaded", or "corrupted" when the file is missing or can't be run; each row
 * done is announced with the local download-finished broadcast, and a book's info package, once
 * unpacked, with DOWNLOAD_BOOK_INFO (the shelf rebuilds on it).
 */
public class ExecutionService extends Service {

    private static final String TAG = "ExecutionService";
    private IgnitorApplication application;
    private boolean isRunning = false;

    @Override
    public void onCreate() {
        super.onCreate();
        application = (IgnitorApplication) getApplication();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || !IDownloadConstants.STOP_EXECUTION_SERVICE.equalsIgnoreCase(intent.getAction())) {
            execute();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /** Called by EventBus when DownloadService has finished a download. */
    public void onEvent(ExecutionQueueHandler.Event event) {
        if (event == ExecutionQueueHandler.Event.START_EXECUTION) {
            execute();
        }
    }

    private synchronized void execute() {
        if (isRunning) {
            return;
        }
        isRunning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                DownloadEntry entry;
                while ((entry = poll()) != null) {
                    try {
                        if (isStillToRun(entry)) {
                            runEntry(entry);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                isRunning = false;
            }
        }).start();
    }

    private DownloadEntry poll() {
        synchronized (application) {
            return application.executionQueuePoll();
        }
    }

    /** A reload of the queue while an entry ran queues it again: only a row still in "execution" runs. */
    private boolean isStillToRun(DownloadEntry entry) {
        Cursor c = getContentResolver().query(DownloadEntry.CONTENT_URI, new String[]{"status"}, "_id=?",
                new String[]{"" + entry.id}, null);
        try {
            return c != null && c.moveToFirst() && "execution".equalsIgnoreCase(c.getString(0));
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private void runEntry(DownloadEntry entry) {
        File file = downloadedFile(entry);
        String name = entry.download_file_name;
        boolean done;
        if (!file.exists()) {
            Log.e(TAG, "not found: " + file);
            done = false;
        } else if (Utils.isPackage(name)) {
            done = unpack(entry, file);
        } else if (name.endsWith(".apk")) {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(android.net.Uri.fromFile(file), "application/vnd.android.package-archive");
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(install);
            done = true;
        } else if (name.contains(".sh")) {
            try {
                RootTools.sendShell(new String[]{"sh '" + file.getAbsolutePath().replace("'", "'\\''") + "'"}, 0, null, true, 0);
                done = true;
            } catch (Exception e) {
                e.printStackTrace();
                done = false;
            }
        } else {
            done = true;
        }
        long now = Calendar.getInstance().getTimeInMillis();
        entry.status = done ? "downloaded" : "corrupted";
        entry.updated_at = now;
        if (done) {
            entry.downloaded_at = now;
        }
        getContentResolver().update(DownloadEntry.CONTENT_URI, entry.getVlaues(), "_id=?", new String[]{"" + entry.id});
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(IDownloadConstants.DOWNLOAD_EVENT));
        if (done && DownloadEntry.ONLINE_BOOK_INFO_TYPE.equalsIgnoreCase(entry.download_content_type)) {
            sendBroadcast(new Intent(IDownloadConstants.DOWNLOAD_BOOK_INFO));
        }
    }

    /** Where DownloadService stored it: destination_dir, else the user's downloads folder. */
    private File downloadedFile(DownloadEntry entry) {
        String dir = entry.destination_dir;
        if (dir == null) {
            String dataPath = DeviceUtils.getValue(this, "nand_download_dir");
            if (dataPath == null) {
                dataPath = "/data/data/com.b2c.cengage";
            }
            dir = dataPath + "/" + entry.user_id + "_Downloads/";
        }
        return new File(dir, entry.download_file_name);
    }

    private boolean unpack(DownloadEntry entry, File archive) {
        String destination = entry.extract_des_dir != null ? entry.extract_des_dir : archive.getParent();
        if (!ZipUtils.unzip(archive.getAbsolutePath(), destination)) {
            archive.delete();
            return false;
        }
        archive.delete();
        File root = new File(destination, entry.request_id);
        if (!root.isDirectory()) {
            root = new File(destination);
        }
        String type = entry.download_content_type;
        try {
            JSONObject extras = entry.extras == null ? new JSONObject() : new JSONObject(entry.extras);
            boolean newTag = extras.optBoolean("new_tag", true);
            IndexCrawler crawler = new IndexCrawler(this);
            if (DownloadEntry.ONLINE_ASSET_TYPE.equalsIgnoreCase(type)) {
                crawler.crawlOnlineAsset(false, newTag, root.getAbsolutePath(), entry.extras);
            } else if (DownloadEntry.ONLINE_PACKAGE_ASSET_TYPE.equalsIgnoreCase(type)) {
                crawler.crawlPackageAsset(false, newTag, root.getAbsolutePath(), entry.extras);
            } else if (!DownloadEntry.ONLINE_BOOK_INFO_TYPE.equalsIgnoreCase(type)
                    && new File(root, IndexCrawler.INFO_JSON_NAME).exists()) {
                crawler.crawl(false, newTag, root.getAbsolutePath(), extras.optString("guid", null));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}

/*
 * Downloads the file requests stored as DownloadEntry rows in a content provider, one at a time on
 * a background thread. A partial file is resumed with an HTTP Range request. Each outcome is
 * reported through the provider row, a callback broadcast, EventBus progress events and
 * acknowledgement rows. Start and stop requests arrive as intents through onStart or as String
 * events through onEvent, and both go through intialize, which copies the current user's pending
 * rows into the application's queue and starts a worker while isIdle is set. The worker polls that
 * queue and runs a DownloadFileHandler for each entry in turn, with a NotificationBar showing
 * progress; the intent thread and the worker share topElement, isIdle, isUserDownloadTerminated
 * and availableCDN.
 */
package com.altelin.android.downloadmanager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.altelin.android.assetmanagement.AssetDownloadEvent;
import com.altelin.android.helpers.NotificationHelper;
import com.altelin.android.lib.pojos.AcknowledgementEntry;
import com.altelin.android.lib.pojos.DownloadEntry;
import com.altelin.android.lib.pojos.EventLogEntry;
import com.altelin.android.lib.root.utils.RootTools;
import com.altelin.android.lib.root.utils.RootToolsException;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Educhip;
import com.altelin.android.lib.utils.FileUtils;
import com.altelin.android.lib.utils.NetworkUtils;
import com.altelin.android.lib.utils.Utils;
import com.altelin.ignitor.application.IgnitorApplication;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadService extends Service {

    /**
     * When true, the permission calls pass it as the ownerOnly argument, so read, write and
     * execute go to the owner only; when false they are granted to everyone.
     */
    private boolean IS_OPEN_DEVICE;
    private final String TAG = "DownloadService";
    //DownloadEntry element for current download
    DownloadEntry topElement;
    private NotificationHelper notificationHelper;
    private String keyStoreFilePath = null;
    private String keyStorePassword = null;
    /**
     * Base directory for staged and per-user downloads; onCreate replaces it with the device's
     * nand_download_dir value when one is set.
     */
    private String downloadManagerDataPath = "/data/data/com.b2c.cengage";
    /**
     * Cleared in onCreate only when the device value can_download_to_nand reads "false" in any
     * case. While true, a destination on the mounted chip is first written under
     * downloadManagerDataPath and moved afterwards.
     */
    private boolean can_download_to_nand = true;
    /**
     * The application object holds the in-memory download queue that intialize fills and the
     * worker thread drains.
     */
    private IgnitorApplication queue;
    private ExecutionQueueHandler mExecQueueHandler;
    private Context mContext;
    //flag that shows if the thread is downloading
    private boolean isIdle = true;
    /**
     * Notification of the running download; the worker dismisses the previous one before creating
     * the next, and once more after the queue empties.
     */
    private NotificationBar result;
    private DownloadFileHandler downloadFileHandler;
    /**
     * Mirror list parsed in onCreate; it stays null when getFileData returns null or the JSON is
     * malformed, and then updateContentUriForCdn never rewrites a URL.
     */
    private AltelinCDN[] cdnList;
    /**
     * Mirror chosen by getFavouriteCDN; the probe runs only while this is still null.
     */
    private AltelinCDN availableCDN = null;
    /**
     * Stop flag for the running download: terminate sets it, the read loop checks it before each
     * write, and both cleanUp and intialize reset it to false.
     */
    private boolean isUserDownloadTerminated = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Registration lets EventBus deliver posted String actions to onEvent; onDestroy undoes
        // it.
        EventBus.getDefault().register(this);
        mContext = this;
        notificationHelper = new NotificationHelper(mContext, new Handler());
        mExecQueueHandler = new ExecutionQueueHandler();
        IS_OPEN_DEVICE = DeviceUtils.isOpenDevice(mContext);
        queue = (IgnitorApplication) getApplication();
        keyStoreFilePath = DeviceUtils.getKeyStoreFilePath(this);
        keyStorePassword = DeviceUtils.getKeyStorePassword(this);
        // Device configuration overrides the defaults here; a missing value keeps the field
        // initialiser.
        String tempDownloadManagerDataPath = DeviceUtils.getValue(this, "nand_download_dir");
        if (tempDownloadManagerDataPath != null)
            downloadManagerDataPath = tempDownloadManagerDataPath;
        String tempCanDownloadToChip = DeviceUtils.getValue(this, "can_download_to_nand");
        if (tempCanDownloadToChip != null && tempCanDownloadToChip.equalsIgnoreCase("false")) {
            can_download_to_nand = false;
        }
        if (keyStorePassword == null)
            keyStorePassword = "<keystore-password>";
        if (keyStoreFilePath == null)
            keyStoreFilePath = "/backup/altelin.bks";
        else if ((new File(keyStoreFilePath)).exists() == false)
            keyStoreFilePath = "/backup/altelin.bks";
        // Gson maps each JSON object's keys onto the public fields of AltelinCDN by name; a
        // JsonSyntaxException is logged and leaves cdnList null.
        try {
            String cdnJson = FileUtils.getFileData("/data/data/com.altelin.ignitorwlite/cdn.json");
            if (cdnJson != null) {
                Gson gs = new Gson();
                cdnList = gs.fromJson(cdnJson.toString(), AltelinCDN[].class);
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * EventBus calls this for every posted String. Either start action becomes an intent carrying
     * the service start action, so it takes the same path as an intent delivered to onStart; any
     * other string is ignored.
     */
    public void onEvent(String downloadAction) {
        if (downloadAction.equals("com.b2c.cengage.com.altelin.start.download.service") || downloadAction.equals("com.b2c.cengage.com.altelin.start.download")) {
            Log.d(TAG, "onEvent: START_DOWNLOAD_SERVICE - start downloading content");
            Intent intent = new Intent();
            intent.setAction("com.b2c.cengage.com.altelin.start.download.service");
            intialize(intent);
        }
    }

    /**
     * The intent may be null when the system restarts the service; intialize checks for that
     * before reading the action.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        intialize(intent);
    }

    /**
     * Dispatches on the intent action. The start actions load pending rows into the queue and
     * start a worker. The single-stop action cancels or removes one request by request_id. The
     * queue-stop action cancels the current download and empties the queue.
     */
    private void intialize(Intent intent) {
        Log.d("OBS", "DS   OBS DS OBS DS");
        if (intent != null) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("com.b2c.cengage.com.altelin.start.download.service") || action.equalsIgnoreCase("com.b2c.cengage.com.altelin.start.download.queue")) {
                ContentResolver mContentResolver = mContext.getContentResolver();
                // Rows in status start_download or pause are both picked up, so paused downloads
                // resume on the next start request.
                Cursor cursor = mContentResolver.query(DownloadEntry.CONTENT_URI, DownloadEntry.PROJECTION, "(status=? or status=?)", new String[]{"start_download", "pause"}, null);
                boolean callDownloadService = false;
                int currentUserId = DeviceUtils.getUserID(mContext, TAG);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            do {
                                // Column indexes follow DownloadEntry.PROJECTION; index 11 holds
                                // the owning user id, and a null or empty value is treated as a
                                // device-owned row.
                                String userID = cursor.getString(11);
                                if (userID == null || userID.equalsIgnoreCase("")) {
                                    userID = DeviceUtils.getDeviceId(mContext);
                                }
                                // A row is taken when its owner matches the logged-in user id
                                // (ignored when that id is 0) or the device id. Device-owned rows
                                // are therefore always taken, and other users' rows stay only in
                                // the provider.
                                if ((currentUserId != 0 && userID.equalsIgnoreCase("" + currentUserId)) || userID.equalsIgnoreCase(DeviceUtils.getDeviceId(mContext))) {
                                    DownloadEntry temp = new DownloadEntry(cursor.getInt(0),
                                            cursor.getString(1),
                                            cursor.getString(2),
                                            cursor.getString(3),
                                            cursor.getInt(4),
                                            cursor.getLong(5),
                                            cursor.getLong(6),
                                            cursor.getString(7),
                                            cursor.getString(8),
                                            cursor.getString(9),
                                            cursor.getString(10),
                                            userID,
                                            cursor.getString(12),
                                            cursor.getInt(13),
                                            cursor.getInt(14),
                                            cursor.getString(15),
                                            cursor.getString(16),
                                            cursor.getInt(17),
                                            cursor.getString(18),
                                            cursor.getString(19),
                                            cursor.getString(20)
                                    );

                                    // Set before the book check, so a request whose only rows are
                                    // skipped books still calls startDownload, whose worker goes
                                    // idle again on an empty queue.
                                    callDownloadService = true;
                                    isUserDownloadTerminated = false;
                                    // An info_package whose book directory already exists is
                                    // skipped; continue inside a do-while jumps to the moveToNext
                                    // condition, so the loop goes on with the next row.
                                    if (temp.download_content_type != null && temp.download_content_type.equalsIgnoreCase("info_package")) {
                                        String bookId = temp.request_id;
                                        boolean bookExists = doesBookExists(bookId);
                                        if (bookExists) {
                                            continue;
                                        }
                                    }
                                    // The entry being downloaded right now is not queued again, so
                                    // a repeated start request does not put the running download
                                    // behind itself.
                                    if (topElement == null || !topElement.equals(temp)) {
                                        queue.insertDownloadElement(temp);
                                    }
                                }
                            }
                            while (cursor.moveToNext());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    // Locks the same monitor the worker takes when it goes idle, so this idle
                    // check and the worker's final re-check of the queue do not interleave.
                    synchronized (DownloadService.this) {
                        if (callDownloadService && isIdle) {
                            startDownload();
                        }
                    }
                }
            } else if (action.equalsIgnoreCase("com.b2c.cengage.com.altelin.stop.download.service")) {
                String requestId = intent.getStringExtra("request_id");
                // Cancelling the running download only raises the stop flag; the worker thread
                // does the teardown when it next reaches the check in its read loop.
                if (topElement != null && topElement.request_id.equalsIgnoreCase(requestId)) {
                    terminate();
                } else {
                    // A request that is only queued is removed from the in-memory queue, using an
                    // entry that carries just the request_id, and its provider row is deleted.
                    DownloadEntry temp = new DownloadEntry();
                    temp.request_id = requestId;
                    queue.deleteDownloadElement(temp);
                    deleteEntry(requestId);
                }
            } else if (action.equalsIgnoreCase("com.b2c.cengage.com.altelin.stop.download.queue")) {
                // The count is taken once, so the loop makes exactly that many polls even when a
                // poll throws.
                terminate();
                int downloadQueueSize = queue.downloadQueueSize();
                while (downloadQueueSize > 0) {
                    try {
                        queue.downloadQueuePoll();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    downloadQueueSize--;
                }
            }
        }
    }

    /**
     * The existence of the book's folder under the books directory counts as the book being
     * present.
     */
    private static boolean doesBookExists(String bookId) {
        String bookPath = "/data/data/com.b2c.cengage/books/" + bookId;
        File bookLocation = new File(bookPath);
        return bookLocation.exists();
    }

    /**
     * Sets isIdle before starting the thread, so a caller checking it right after sees the service
     * as busy.
     */
    public void startDownload() {
        isIdle = false;
        (new Thread() {
            @Override
            public void run() {
                // An exception outside the per-entry try, for example from the queue itself, is
                // logged and resets isIdle, so a later start request can launch a new worker.
                try {
                    isIdle = false;
                    if (queue.isDownloadQueueEmpty()) {
                        Log.e(TAG, "Queue is empty");
                        isIdle = true;
                    } else {
                        // Entries run one after another on this thread, since
                        // DownloadFileHandler.startDownload returns only when its download ends;
                        // an exception from one entry is logged and the loop moves on.
                        do {
                            try {
                                topElement = queue.downloadQueuePoll();
                                if (result != null) {
                                    result.dismissNotification();
                                }
                                // The notification id is the entry's row id, so each download gets
                                // its own notification slot.
                                result = new NotificationBar(mContext, "Download", topElement.id);
                                downloadFileHandler = new DownloadFileHandler(topElement, result);
                                downloadFileHandler.startDownload();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        while (!queue.isDownloadQueueEmpty());
                        if (result != null) {
                            result.dismissNotification();
                        }
                        // Rows can be queued between the loop's last empty check and this point
                        // while isIdle was still false, in which case intialize started no worker;
                        // the re-check under the same lock starts one for them.
                        synchronized (DownloadService.this) {
                            isIdle = true;
                            topElement = null;
                            if (!queue.isDownloadQueueEmpty()) {
                                startDownload();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isIdle = true;
                }
            }
        }).start();
    }


    /**
     * Rows already in status execution are left in place; every call sends the local
     * download-finished broadcast, even when no row matched.
     */
    private void deleteEntry(String targetId) {
        ContentResolver mContentResolver = mContext.getContentResolver();
        mContentResolver.delete(DownloadEntry.CONTENT_URI, "request_id = ? AND status <> ?", new String[]{targetId, "execution"});
        Intent intent = new Intent("com.altelin.download.finished");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Only sets the flag; the read loop in DownloadFileHandler.startDownload notices it before
     * writing the next buffer and decides there whether to delete the partial file.
     */
    public void terminate() {
        isUserDownloadTerminated = true;
    }

    /**
     * Probes the mirrors in array order and returns the first whose availability URL answers with
     * the exact body "active"; priority is not read here. Any failure, including the one-second
     * connect timeout, moves on to the next mirror, and null comes back when none answers. cdnList
     * must not be null when this is called.
     */
    public AltelinCDN getFavouriteCDN() {
        for (AltelinCDN cdn : cdnList) {
            try {
                URL url = new URL(cdn.protocol + "://" + cdn.ipaddress + ":" + cdn.port + "/" + cdn.availablityUrl);
                URLConnection conn = url.openConnection();
                conn.setConnectTimeout(1000);
                InputStream in = conn.getInputStream();
                String response;
                try {
                    // The \A delimiter matches only at the start of input, so next returns the
                    // whole response body as one token; an empty body gives null.
                    Scanner scanner = new Scanner(in).useDelimiter("\\A");
                    response = scanner.hasNext() ? scanner.next() : null;
                } finally {
                    in.close();
                }
                if (response != null && "active".equals(response)) {
                    return cdn;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private void tellDownloadFailed(String failMessage) {

    }

    /**
     * Started-only service: binding is refused by returning null.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Filled by Gson from the mirror JSON; protocol, ipaddress, port and availablityUrl build both
     * the probe URL and the rewritten download URL, while statusUrl and priority are not read in
     * this class.
     */
    public static class AltelinCDN {
        public String ipaddress;
        public String availablityUrl;
        @SuppressWarnings("unused")
        public String statusUrl;
        public String port;
        public String protocol;
        @SuppressWarnings("unused")
        public int priority;
    }

    /**
     * Thin wrapper over notificationHelper that ties every call to one notification id, so
     * newNotification, updateDownloadedSize and dismissNotification all act on the same entry's
     * slot.
     */
    class NotificationBar implements DownloadResult {
        private Notification notification = null;
        private NotificationManager notificationManager = null;
        private PendingIntent detailsIntent = null;
        private int notificationId = 11;

        /**
         * The entry's id replaces the default of 11 before the first notification is shown with
         * displayText.
         */
        public NotificationBar(Context context, String displayText, int id) {
            notificationId = id;
            newNotification(displayText);
        }

        public void newNotification(String displayText) {
            notificationHelper.createNotification(R.drawable.downloading_icon, "Downloading!", displayText, notificationId);
        }

        public void updateDownloadedSize(long progress, long filesize, String filename) {
            // Sizes are shown in decimal megabytes with three places, and Locale.US keeps the
            // decimal point a dot; 2500000 of 10000000 bytes for a.zip shows "(2.500 MB/10.000 MB)
            // a.zip".
            String tempDisplay = String.format(Locale.US, "(%.3f MB/%.3f MB) %s", (float) progress / 1E06F, (float) filesize / 1E06F, filename);
            notificationHelper.updateNotification(notificationId, tempDisplay);
        }

        public void startNotification(final int initialValue) {
        }

        public void dismissNotification() {
            notificationHelper.dismissNotification(notificationId);
        }
    }

    /**
     * Runs one download synchronously for the worker thread. It resolves the destination, reuses
     * or resumes an existing file and fetches the rest over HTTP. It then checks the size and
     * updates the provider row, callback broadcast and acknowledgements. cleanUp closes the
     * streams, disconnects and resets the stop flag on the failure paths and at the end.
     */
    private class DownloadFileHandler {
        /**
         * States held in mState. It starts at 0, the value of DONE, so the early already-complete
         * path, which never sets it, still inserts its acknowledgement.
         */
        static final int DONE = 0;
        static final int DOWNLOADING = 1;
        static final int CORRUPTED = 2;
        static final int MOVEFAILED = 3;
        private final String downloadsDir = "Downloads";
        private DownloadEntry threaddownloadentry = null;
        private boolean isDownloadHttps = false;
        private String educhipMountPoint = null;
        private InputStream inputStream = null;
        private FileOutputStream fileOutput = null;
        private HttpURLConnection httpConn = null;
        private String destinationDir;
        private File file = null;
        int mState;
        /**
         * starting_length is the byte count already on disk when resuming, fileSize the expected
         * total for this transfer, and downloadedSize the running total used for progress.
         */
        long starting_length = 0,
                fileSize = 0,
                downloadedSize = 0;
        private String downloadUrl;
        private String loginURL = "/users/session.json";
        private String FILE_NAME;
        private DownloadResult result;

        DownloadFileHandler(DownloadEntry temp, DownloadResult result) {
            threaddownloadentry = temp;
            isDownloadHttps = DeviceUtils.isDownloadHttps(mContext);
            if (temp.src.contains("http://") || temp.src.contains("https://")) {
                downloadUrl = temp.src;
            } else {
                if (isDownloadHttps) {
                    downloadUrl = "https://";
                } else {
                    downloadUrl = "http://";
                }
                downloadUrl += DeviceUtils.getServerIp(mContext) + ":" + DeviceUtils.getDownloadServerPort(mContext) + temp.src;
            }
            FILE_NAME = temp.download_file_name;
            this.result = result;
        }

        /**
         * Treats any non-empty user JSON from NetworkUtils as a live session; null or an empty
         * object makes startDownload abandon the entry before connecting.
         */
        private boolean isUserLoggedIn() {
            boolean isLoggedIn = false;
            JSONObject userJson = NetworkUtils.getUserJson(DeviceUtils.getAltelinID(mContext, "TAG"), mContext);
            if (userJson != null) {
                try {
                    if (userJson.length() > 0) {
                        isLoggedIn = true;
                    }
                } catch (Exception ex) {
                    isLoggedIn = false;
                }
            }
            return isLoggedIn;
        }

        public void startDownload() {
            // Runs before the destination is resolved and the URL is opened, so the request goes
            // to the chosen mirror.
            updateContentUriForCdn();
            URL url = null;
            java.io.File downloads_directory = null;
            destinationDir = threaddownloadentry.destination_dir;
            try {
                // The trailing slash makes the prefix test match only paths inside the mount, so a
                // mount at "/mnt/c" does not claim "/mnt/cd/x".
                educhipMountPoint = DeviceUtils.getEduchipMountPoint(mContext);
                educhipMountPoint += "/";
                if (destinationDir != null) {
                    // A destination on the chip needs the chip mounted, otherwise the entry is
                    // dropped. With staging on, the file is written under downloadManagerDataPath
                    // first, and moveFileToOriginalDestination copies it to the chip afterwards.
                    if (educhipMountPoint != null && destinationDir.startsWith(educhipMountPoint)) {
                        if (Educhip.isEduchipMounted(mContext)) {
                            if (can_download_to_nand)
                                destinationDir = destinationDir.replaceFirst(educhipMountPoint, downloadManagerDataPath);
                        } else {
                            cleanUp();
                            return;
                        }
                    }
                    downloads_directory = new File(destinationDir);
                } else {
                    // Without a destination the file goes to a per-user folder
                    // "<downloadManagerDataPath>/<user_id>_Downloads/".
                    downloads_directory = new File(downloadManagerDataPath + "/" + threaddownloadentry.user_id + "_Downloads/");
                }
                createAndSetPermissions(downloads_directory);
            } catch (Exception e1) {
                e1.printStackTrace();
                result.newNotification("Unable to save file clear downloads");
                tellDownloadFailed("Unable to save file clear downloads");
                cleanUp();
                return;
            }

            if (downloads_directory == null) {
                cleanUp();
                return;
            }

            DeviceUtils.getServerIp(mContext);
            DeviceUtils.getDownloadServerPort(mContext);
            String ALTELIN_ID = DeviceUtils.getESidFromUserId(threaddownloadentry.user_id);
            DeviceUtils.getUserPassword(mContext, ALTELIN_ID);
            JSONObject tempObjectControlMessage;
            // extras holds the control message JSON; when absent or malformed an empty object is
            // used, so every has check below is simply false.
            if (threaddownloadentry.extras != null) {
                try {
                    tempObjectControlMessage = new JSONObject(threaddownloadentry.extras);
                } catch (JSONException e) {
                    tempObjectControlMessage = new JSONObject();
                    e.printStackTrace();
                }
            } else {
                tempObjectControlMessage = new JSONObject();
            }

            String deviceID = DeviceUtils.getDeviceId(mContext);
            // The final acknowledgement is sent under this id: the device id for device-owned
            // entries, otherwise the user id.
            String requester;
            if (threaddownloadentry.user_id.equals(DeviceUtils.getDeviceId(mContext)))
                requester = deviceID;
            else
                requester = threaddownloadentry.user_id;
            result.newNotification("Requesting download " + threaddownloadentry.download_file_name);
            // Canonical-path containment rejects file names such as "../x" that would resolve
            // outside the download folder.
            file = new File(downloads_directory, FILE_NAME);
            if (!isInsideDirectory(downloads_directory, file)) {
                Log.e(TAG, "Download file name resolves outside download directory");
                result.newNotification("Unable to create file");
                tellDownloadFailed("Unable to create file");
                cleanUp();
                return;
            }
            //Check for space available in power chip
            try {
                // Space is checked against the full expected size, even when part of the file is
                // already present.
                if (!RootTools.hasEnoughSpace(threaddownloadentry.file_size, downloads_directory.getAbsolutePath())) {
                    Log.e("DownloadManager", "Not enough in device");
                    com.altelin.android.lib.utils.Log.event(mContext, "Not enough space in device " + threaddownloadentry.download_file_name + " : " + threaddownloadentry.request_id, EventLogEntry.EventLogType.CONTENT_ERROR, "Download Manager", threaddownloadentry.user_id);
                    result.newNotification("Not enough space in chip");
                    cleanUp();
                    return;
                }
                starting_length = 0;

                // An existing file decides how to start. If its length equals the expected size,
                // and the MD5 matches when check_hash is present, the entry finishes without a
                // network request. A length at or above the expected size that fails this test is
                // deleted and fetched from zero. A shorter file is kept and resumed. With
                // file_size 1000, a 400-byte file resumes from byte 400 and a 1200-byte file is
                // deleted.
                if (file.exists() == true) {
                    starting_length = file.length();
                    boolean tempDownloadCheckHash = false;
                    if (tempObjectControlMessage != null && tempObjectControlMessage.has("check_hash")) {
                        tempDownloadCheckHash = true;
                    }
                    if (starting_length == threaddownloadentry.file_size && (!tempDownloadCheckHash || compareServerMD5WithDownloadMD5())) {
                        boolean execute = true;
                        String after_command = threaddownloadentry.after_command;
                        // after_command "false", in any case, suppresses execution, so packages
                        // and scripts are then handled as plain downloads.
                        if ((after_command != null) && after_command.equalsIgnoreCase("false")) {
                            execute = false;
                        }
                        // Packages, .sh and .apk files get status execution and are left for the
                        // execution queue; other files are marked downloaded, moved to the chip
                        // when staged, and acknowledged.
                        if (Utils.isPackage(threaddownloadentry.download_file_name) && execute || threaddownloadentry.download_file_name.contains(".sh") && execute || threaddownloadentry.download_file_name.contains(".apk") && execute) {
                            threaddownloadentry.status = "execution";
                        } else {
                            com.altelin.android.lib.utils.Log.event(DownloadService.this, "Download successful", EventLogEntry.EventLogType.USER, "Custom Download Manager", threaddownloadentry.user_id);
                            threaddownloadentry.status = "downloaded";

                            moveFileToOriginalDestination(file, threaddownloadentry.destination_dir, threaddownloadentry.download_file_name);
                            try {
                                //inserting into acknowledgement queue

                                if (mState == DONE) {
                                    // This early path acknowledges under the entry's user_id,
                                    // while the network path uses requester; syncAckMessages then
                                    // asks for the queued acknowledgements to be sent.
                                    AcknowledgementEntry acknowledgementEntry = new AcknowledgementEntry("" + threaddownloadentry.request_id, AcknowledgementEntry.ACK_MESSAGE_DOWNLOADED, threaddownloadentry.user_id, "");
                                    getContentResolver().insert(AcknowledgementEntry.CONTENT_URI, acknowledgementEntry.getValues());
                                    syncAckMessages();
                                }
                            } catch (Exception e) {
                                cleanUp();
                                e.printStackTrace();
                            }
                        }
                        // The provider row is rewritten from the whole entry, then the callback
                        // broadcast reports success with the file path to receivers holding
                        // broadcastPermissions.
                        threaddownloadentry.downloaded_file_size = starting_length;
                        threaddownloadentry.updated_at = Calendar.getInstance().getTimeInMillis();
                        mContext.getContentResolver().update(DownloadEntry.CONTENT_URI, threaddownloadentry.getVlaues(), "_id=?", new String[]{"" + threaddownloadentry.id});
                        Intent callBackIntent = new Intent();
                        callBackIntent.setAction(threaddownloadentry.broadcastIntent);
                        callBackIntent.putExtra("request_id", threaddownloadentry.request_id);
                        callBackIntent.putExtra("file_path", file.getAbsolutePath());
                        callBackIntent.putExtra("status", 1);
                        callBackIntent.putExtra("Downloaded", true);
                        callBackIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                        mContext.sendBroadcast(callBackIntent, threaddownloadentry.broadcastPermissions);
                        cleanUp();
                        return;
                    } else if (starting_length >= threaddownloadentry.file_size) {
                        starting_length = 0;
                        downloadedSize = 0;
                        file.delete();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Error while checking for space in chip");
                result.newNotification("Unable to create file");
                tellDownloadFailed("Unable to create file");
                cleanUp();
                return;
            }

            if (tempObjectControlMessage != null && tempObjectControlMessage.has("is_control_message")) {
                try {
                    if (tempObjectControlMessage.getBoolean("is_control_message"))
                        loginURL = "/device_downloads.json";
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Parsing through URI only validates the string; on a syntax error the raw downloadUrl
            // is opened instead.
            URI properURI = null;
            try {
                properURI = new URI(downloadUrl);
            } catch (URISyntaxException e1) {
                e1.printStackTrace();
            }
            if (!isUserLoggedIn()) {
                tellDownloadFailed("User session expired.");
                cleanUp();
                return;
            }
            try {
                if (properURI != null) {
                    url = new URL(properURI.toString());
                } else {
                    url = new URL(downloadUrl);
                }
                httpConn = (HttpURLConnection) url.openConnection();
                httpConn.setRequestMethod("GET");
                // An empty Accept-Encoding replaces the platform's default compression request, so
                // the body arrives as stored bytes and Content-Length counts those bytes.
                httpConn.setRequestProperty("Accept-Encoding", "");
                httpConn.setConnectTimeout(30000);
                httpConn.setReadTimeout(30000);
                httpConn.setDoInput(true);

                // Asks for the remainder only: 400 bytes on disk give "bytes=400-", which a server
                // supporting ranges answers with 206.
                if (starting_length > 0)
                    httpConn.setRequestProperty("Range", "bytes=" + starting_length + "-");

                httpConn.connect();
                boolean redirect = false;

                // HttpURLConnection does not follow redirects between http and https, so 301, 302
                // and 303 are followed by hand: a fresh connection is opened to the Location
                // header and the Range header is repeated on each hop.
                do {
                    // normally, 3xx is redirect
                    int status = httpConn.getResponseCode();
                    redirect = status == HttpURLConnection.HTTP_MOVED_PERM
                            || status == HttpURLConnection.HTTP_MOVED_TEMP
                            || status == HttpURLConnection.HTTP_SEE_OTHER;

                    if (redirect) {
                        // get redirect url from "location" header field
                        String newUrl = httpConn.getHeaderField("Location");

                        httpConn.disconnect();
                        // open the new connnection again
                        httpConn = (HttpURLConnection) new URL(newUrl).openConnection();
                        if (starting_length > 0)
                            httpConn.setRequestProperty("Range", "bytes=" + starting_length + "-");
                    }

                } while (redirect);

                int statusCode = httpConn.getResponseCode();
                Log.e(TAG, "Downloading getting status code");
                Log.e(TAG, "Downloading status code:" + statusCode);

                // Only 200 and 206 continue. Any other code marks the row corrupted, logs an event
                // and inserts a failed acknowledgement whose message ends with the code. A 404 for
                // a.zip with request R gives "The file a.zip:R is not found in server404"; every
                // other code is worded as forbidden.
                if (statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_PARTIAL) {

                } else {

                    threaddownloadentry.status = "corrupted";
                    threaddownloadentry.updated_at = Calendar.getInstance().getTimeInMillis();
                    mContext.getContentResolver().update(DownloadEntry.CONTENT_URI, threaddownloadentry.getVlaues(), "_id=?", new String[]{"" + threaddownloadentry.id});

                    String errorMessage;
                    errorMessage = "The file " + threaddownloadentry.download_file_name + ":" + threaddownloadentry.request_id;
                    if (statusCode == HttpURLConnection.HTTP_NOT_FOUND)
                        errorMessage += " is not found in server";
                    else
                        errorMessage += " is forbidden to download";
                    com.altelin.android.lib.utils.Log.event(mContext, errorMessage, EventLogEntry.EventLogType.CONTENT_ERROR, "Download Manager", threaddownloadentry.user_id);
                    try {
                        AcknowledgementEntry acknowledgementEntry = new AcknowledgementEntry("" + threaddownloadentry.request_id, AcknowledgementEntry.ACK_MESSAGE_DOWNLOAD_FAILED, threaddownloadentry.user_id, errorMessage + statusCode);
                        getContentResolver().insert(AcknowledgementEntry.CONTENT_URI, acknowledgementEntry.getValues());
                        syncAckMessages();
                        cleanUp();
                        return;
                    } catch (Exception e) {
                        cleanUp();
                        e.printStackTrace();
                    }
                }
            } catch (java.net.SocketTimeoutException ste) {
                ste.printStackTrace();
                Log.e(TAG, "Error when calling postData", ste);
                result.newNotification("Net is slow, please retry after some time");
                cleanUp();
                return;
            } catch (org.apache.http.client.ClientProtocolException e) {
                e.printStackTrace();
                Log.e(TAG, "Error when calling postData", e);
                cleanUp();
                return;
            } catch (java.net.SocketException e) {
                e.printStackTrace();
                Log.e(TAG, "Error when calling postData", e);
                cleanUp();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                cleanUp();
                return;
            }

            try {
                if (httpConn != null) {
                    mState = DOWNLOADING;
                    inputStream = httpConn.getInputStream();
                    // With a Range request Content-Length counts only the remaining bytes, so the
                    // bytes on disk are added back: 400 on disk plus a 600-byte response give
                    // 1000.
                    fileSize = httpConn.getContentLength() + starting_length;
                    // For fresh info_package, package_asset and online_asset downloads, the
                    // expected size comes from the server and is saved to the row, so
                    // checkFileSize later compares against it.
                    if (starting_length == 0 && threaddownloadentry.download_content_type != null &&
                            (threaddownloadentry.download_content_type.equalsIgnoreCase("info_package")
                                    || threaddownloadentry.download_content_type.equalsIgnoreCase("package_asset")
                                    || threaddownloadentry.download_content_type.equalsIgnoreCase("online_asset"))) {
                        threaddownloadentry.file_size = httpConn.getContentLength();
                        updateFileSize();
                    }
                } else {
                    cleanUp();
                    return;
                }
            } catch (java.lang.IllegalStateException e) {
                e.printStackTrace();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            // Append mode keeps the bytes already on disk when resuming.
            try {
                if (file.exists()) {
                    fileOutput = new FileOutputStream(file, true);
                } else {
                    fileOutput = new FileOutputStream(file);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                result.newNotification("Unable to save file clear downloads");
                tellDownloadFailed("Unable to save file clear downloads");
                cleanUp();
                return;
            }
            Log.e("DownloadManager", "Notification startingggggggggggggggggg");
            byte[] buffer = new byte[4096];
            Log.e("File Exists", file.length() + ":" + fileSize);
            // Progress starts from the resumed share: 400 of 1000 bytes opens the notification at
            // 40.
            if (file.exists()) {
                downloadedSize += (int) starting_length;
                result.startNotification((int) ((starting_length * 100) / fileSize));
            } else {
                downloadedSize = 0;
                result.startNotification(0);
            }

            Log.e("DownloadManager", "Notification started");
            try {
                int counterProgress = 0, bufferLength = 0;
                Log.e("Download Manager", "Downloading -------------------------- while loop getiing data from stream:::" + mState + ":" + DOWNLOADING);
                if (mState == -1) {
                    cleanUp();
                    return;
                }
                boolean isBook = false;
                String bookId = "";
                String guid = "";
                String targetGuid = "";
                // is_book marks a book whose id defaults to the file name without ".zip"; book_id,
                // guid and target_guid, when present, feed the progress events and handler
                // messages.
                if (tempObjectControlMessage != null) {
                    try {
                        if (tempObjectControlMessage.has("is_book") && tempObjectControlMessage.getBoolean("is_book")) {
                            isBook = true;
                            bookId = threaddownloadentry.download_file_name.replace(".zip", "");
                        }
                        if (tempObjectControlMessage.has("book_id")) {
                            bookId = tempObjectControlMessage.getString("book_id");
                        }
                        if (tempObjectControlMessage.has("guid")) {
                            guid = tempObjectControlMessage.getString("guid");
                        }
                        if (tempObjectControlMessage.has("target_guid")) {
                            targetGuid = tempObjectControlMessage.getString("target_guid");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Each pass handles one read of up to 4096 bytes; the stop flag is checked before
                // the write, so a cancelled download never writes the buffer it has just read.
                while ((bufferLength = inputStream.read(buffer)) > 0 && mState == DOWNLOADING) {
                    // Here put a check if theit cancelled by any one
                    if (isUserDownloadTerminated) {
                        // A user's download is cancelled fully through endDownloadThread, which
                        // deletes the partial file; a device-owned download only releases its
                        // resources and keeps the partial file on disk.
                        if (!threaddownloadentry.user_id.equalsIgnoreCase(DeviceUtils.getDeviceId(mContext))) {
                            endDownloadThread();
                        } else {
                            cleanUp();
                        }
                        return;
                    }
                    try {
                        fileOutput.write(buffer, 0, bufferLength);
                    } catch (java.io.IOException e) {
                        e.printStackTrace();
                        tellDownloadFailed("Unable to save file clear downloads");
                        cleanUp();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        tellDownloadFailed("Unable to download file");
                        cleanUp();
                        return;
                    }
                    downloadedSize += bufferLength;
                    counterProgress++;
                    // Progress cadence counts buffers: every 10th buffer posts an EventBus event,
                    // every 20th updates the notification, and every 60th also messages
                    // bookDownloadProgress; reaching fileSize triggers all three. At buffer 40 the
                    // event and notification fire but not the message; at 60 all three do.
                    if ((counterProgress % 10 == 0 || downloadedSize == fileSize)) {
                        publishProgressEvent(bookId, guid, targetGuid, isBook);
                    }
                    if (counterProgress % 20 == 0 || downloadedSize == fileSize) {
                        if (counterProgress % 60 == 0 || downloadedSize == fileSize) {
                            // The handler message goes out only while the application's
                            // bookDownloadProgress handler is set, and only for books and for
                            // online or package assets. Books use BOOK_DOWNLOAD_CODE with just the
                            // book id; assets use CONTENT_DOWNLOAD_CODE with type and ids.
                            if (((IgnitorApplication) getApplicationContext()).bookDownloadProgress != null && (isBook || (threaddownloadentry.download_content_type != null && (threaddownloadentry.download_content_type.equalsIgnoreCase("online_asset") || threaddownloadentry.download_content_type.equalsIgnoreCase("package_asset"))))) {
                                final Message msg = Message.obtain();
                                final Bundle tempData = new Bundle();
                                tempData.putString("bookid", bookId);
                                if (isBook) {
                                    msg.what = IgnitorApplication.BOOK_DOWNLOAD_CODE;
                                } else {
                                    msg.what = IgnitorApplication.CONTENT_DOWNLOAD_CODE;
                                    tempData.putString("type", threaddownloadentry.download_content_type);
                                    tempData.putString("bookid", bookId);
                                    tempData.putString("guid", guid);
                                    tempData.putString("target_guid", targetGuid);
                                }
                                // The percentage is floored, so 999 of 1000 bytes reports 99 and
                                // only the last byte gives 100.
                                int progress = (int) Math.floor(((double) downloadedSize / fileSize) * 100);
                                msg.arg1 = progress;
                                msg.setData(tempData);
                                ((IgnitorApplication) getApplicationContext()).bookDownloadProgress.sendMessage(msg);
                            }
                        }
                        result.updateDownloadedSize(downloadedSize, threaddownloadentry.file_size, threaddownloadentry.download_file_name);
                    }

                } //end of while
                if (mState != DOWNLOADING) {
                    result.newNotification("Unable to save file clear downloads");
                    tellDownloadFailed("Unable to save file clear downloads");
                    cleanUp();
                    return;
                }
                try {
                    fileOutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (tempObjectControlMessage != null && tempObjectControlMessage.has("check_hash")) {
                }
                // The size check decides the outcome and deletes a file of the wrong length, so a
                // corrupted transfer later restarts from zero.
                if (checkFileSize()) {
                    mState = DONE;
                } else {
                    mState = CORRUPTED;
                }
            } catch (java.net.SocketTimeoutException e) {
                e.printStackTrace();

                result.newNotification("Internet is slow, please retry after some time");
                cleanUp();
                return;
            } catch (java.io.IOException e2) {
                e2.printStackTrace();
                result.newNotification("Input stream error");
                tellDownloadFailed("Communication error please retry");
                cleanUp();
                return;
            }
            boolean execute = true;
            String after_command = threaddownloadentry.after_command;
            if ((after_command != null) && after_command.equalsIgnoreCase("false")) {
                execute = false;
            }
            if (mState == CORRUPTED) {
            } else {
                result.startNotification(100);
            }
            // A corrupted .zip, .sh or .apk first gets status execution here, but the corrupted
            // branch below overwrites it with start_download, so it is fetched again rather than
            // executed.
            if (threaddownloadentry.download_file_name.contains(".zip") && execute || threaddownloadentry.download_file_name.contains(".sh") && execute || threaddownloadentry.download_file_name.contains(".apk") && execute) {
                threaddownloadentry.status = "execution";
            } else if (mState != CORRUPTED) {
                com.altelin.android.lib.utils.Log.event(DownloadService.this, "Download successful", EventLogEntry.EventLogType.USER, "Custom Download Manager", threaddownloadentry.user_id);
                threaddownloadentry.status = "downloaded";
                moveFileToOriginalDestination(file, threaddownloadentry.destination_dir, threaddownloadentry.download_file_name);
            }
            // start_download puts the row back into the set intialize picks up on the next start
            // request.
            if (mState == CORRUPTED) {
                threaddownloadentry.status = "start_download";
                file.delete();
            }

            String broadcastIntent = threaddownloadentry.broadcastIntent;
            String broadcastPermissions = threaddownloadentry.broadcastPermissions;
            // The callback goes out only for a successful download, and only when the entry names
            // a broadcast action.
            if (broadcastIntent != null) {
                Intent callBackIntent = new Intent();
                callBackIntent.setAction(broadcastIntent);
                callBackIntent.putExtra("request_id", threaddownloadentry.request_id);
                callBackIntent.putExtra("file_path", file.getAbsolutePath());

                if (mState == DONE) {
                    callBackIntent.putExtra("status", 1);
                    callBackIntent.putExtra("Downloaded", true);
                } else {
                    callBackIntent.putExtra("status", -1);
                    callBackIntent.putExtra("Downloaded", false);
                }
                Log.e(TAG, "broadcast intent " + broadcastIntent);
                callBackIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                if (mState == DONE) {
                    mContext.sendBroadcast(callBackIntent, broadcastPermissions);
                }
            }
            threaddownloadentry.downloaded_file_size = downloadedSize;
            Log.e("Download Manager", "Sampleeeeeeeeeeeeeeeeeeeeeeeeeeeeee" + threaddownloadentry.created_at);
            threaddownloadentry.updated_at = Calendar.getInstance().getTimeInMillis();
            mContext.getContentResolver().update(DownloadEntry.CONTENT_URI, threaddownloadentry.getVlaues(), "_id=?", new String[]{"" + threaddownloadentry.id});
            result.dismissNotification();

            //Trigger the exection queue handler event
            mExecQueueHandler.reload();
            // After the row is stored, the execution queue handler is reloaded and START_EXECUTION
            // is posted, so entries left in status execution can be run.
            EventBus.getDefault().post(ExecutionQueueHandler.Event.START_EXECUTION);
            try {
                // Only a successful download is acknowledged here, under requester.
                if (mState == DONE) {
                    AcknowledgementEntry acknowledgementEntry = new AcknowledgementEntry("" + threaddownloadentry.request_id, AcknowledgementEntry.ACK_MESSAGE_DOWNLOADED, requester, "");
                    getContentResolver().insert(AcknowledgementEntry.CONTENT_URI, acknowledgementEntry.getValues());
                    syncAckMessages();
                }
            } catch (Exception e) {
                cleanUp();
                e.printStackTrace();
            }
            // The final cleanUp closes the streams, dismisses the notification again and clears
            // the stop flag before the worker polls the next entry.
            cleanUp();
        }

        /**
         * Writes the whole entry back, including the new file_size taken from Content-Length.
         */
        private void updateFileSize() {
            mContext.getContentResolver().update(DownloadEntry.CONTENT_URI, threaddownloadentry.getVlaues(), "_id=?", new String[]{"" + threaddownloadentry.id});
        }

        /**
         * The percentage is downloadedSize over fileSize, floored. Status becomes
         * DOWNLOAD_PROGRESS from 1 to 99 and DOWNLOAD_COMPLETED at 100, while at 0 the event keeps
         * its default status. downloadCode tells books apart from other content.
         */
        private void publishProgressEvent(String bookId, String guid, String targetGuid, boolean isBook) {
            AssetDownloadEvent event = new AssetDownloadEvent();
            event.bookId = bookId;
            event.downloadCode = IgnitorApplication.CONTENT_DOWNLOAD_CODE;
            if (isBook) {
                event.downloadCode = IgnitorApplication.BOOK_DOWNLOAD_CODE;
            }
            event.type = threaddownloadentry.download_content_type;
            event.guid = guid;
            event.targetId = targetGuid;
            double tempPercentage = ((double) downloadedSize / fileSize) * 100;
            int progress = (int) Math.floor(tempPercentage);
            if (progress > 0 && progress < 100) {
                event.status = AssetDownloadEvent.Status.DOWNLOAD_PROGRESS;
            } else if (progress == 100) {
                event.status = AssetDownloadEvent.Status.DOWNLOAD_COMPLETED;
            }
            event.progress = progress;
            EventBus.getDefault().post(event);
        }

        /**
         * The broadcast asking for pending acknowledgements to be sent goes out from a short-lived
         * thread, so the acknowledgement rows must already be inserted when this is called.
         */
        private void syncAckMessages() {
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    Intent intent = new Intent("com.b2c.cengage.com.altelin.data.send.acknowledgement");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    sendBroadcast(intent);
                }
            });
            thread.start();
        }

        /**
         * Acts only on staged files, where the destination lies on the chip mount and staging is
         * on; otherwise the file already sits where it belongs. The chip must be mounted, the
         * folder must exist or be created, space must suffice and the target must stay inside that
         * folder. The file is then copied over, file is pointed at the copy, and the staged file
         * is removed through a root shell.
         */
        private void moveFileToOriginalDestination(File sourceFile, String destination_dir, String download_file_name) {

            if ((educhipMountPoint == null) || destination_dir == null || !destination_dir.startsWith(educhipMountPoint) || !can_download_to_nand) {
                return;
            }

            //First check for powerchip
            if (!Educhip.isEduchipMounted(mContext)) {
                //Can't download files to Educhip
                cleanUp();
                return;
            }
            File downloads_directory = new File(destination_dir);
            Log.e(TAG, "Moving files");
            if (!downloads_directory.exists()) {
                boolean dirCreated = createAndSetPermissions(downloads_directory);
                Log.e(TAG, "Creating downloads_directory " + downloads_directory.getAbsolutePath() + "  ::dir::   " + dirCreated);
                // A failed mkdirs marks the move failed and sets status chip error, which the
                // caller then writes to the provider row.
                if (!dirCreated) {
                    mState = MOVEFAILED;
                    threaddownloadentry.status = "chip error";
                    return;
                }
            }
            Log.e(TAG, "Created download directory" + downloads_directory.getAbsolutePath());
            //Now check for space available in power chip
            if (!RootTools.hasEnoughSpace(threaddownloadentry.file_size, downloads_directory.getAbsolutePath())) {
                Log.e("DownloadManager", "Not enough in device");
                com.altelin.android.lib.utils.Log.event(mContext, "Not enough space in powerchip " + threaddownloadentry.download_file_name + " : " + threaddownloadentry.request_id, EventLogEntry.EventLogType.CONTENT_ERROR, "Download Manager", threaddownloadentry.user_id);
                result.newNotification("Not enough space in chip");
                cleanUp();
                return;
            }

            // Containment is checked again against the chip folder, since the file name comes from
            // the entry.
            File destinationFile = new File(downloads_directory, download_file_name);
            if (!isInsideDirectory(downloads_directory, destinationFile)) {
                mState = MOVEFAILED;
                cleanUp();
                return;
            }

            FileUtils.copyFile(sourceFile, destinationFile);
            // Repointing file makes the later callback broadcast report the chip path.
            file = destinationFile;

            // The staged copy's permissions use the same ownerOnly rule as the directories before
            // the root shell removes it.
            sourceFile.setWritable(true, IS_OPEN_DEVICE);
            sourceFile.setReadable(true, IS_OPEN_DEVICE);
            sourceFile.setExecutable(true, IS_OPEN_DEVICE);
            // single quotes in the path are escaped so the shell sees one argument
            String cmds[] = new String[]{"busybox rm '" + sourceFile.getAbsolutePath().replace("'", "'\\''") + "'"};
            // For a staged file named a'b the command reads busybox rm '.../a'\''b'; shell errors
            // and timeouts are only logged.
            try {
                RootTools.sendShell(cmds, 0, null, true, 0);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (RootToolsException e) {
                e.printStackTrace();
            } catch (TimeoutException e) {
                e.printStackTrace();
            }
            Log.e(TAG, "Sent mv cmds");
        }

        private void updateContentUriForCdn() {
            if (cdnList != null && availableCDN == null && !downloadUrl.toLowerCase().endsWith(".key")) {
                availableCDN = getFavouriteCDN();
                if (availableCDN != null) {
                    try {
                        URL contentUrl = new URL(downloadUrl);
                        downloadUrl = availableCDN.protocol + "://" + availableCDN.ipaddress + ":" + availableCDN.port + "/" + contentUrl.getQuery();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Canonical paths resolve ".." and symbolic links before the prefix test, and the added
         * separator keeps "/data/dl" from accepting "/data/dl2/x"; an IOException counts as
         * outside.
         */
        private boolean isInsideDirectory(File directory, File child) {
            try {
                String base = directory.getCanonicalPath();
                String path = child.getCanonicalPath();
                String prefix = base.endsWith(File.separator) ? base : base + File.separator;
                return path.startsWith(prefix);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * Returns true when the directory already exists or mkdirs creates it; the permission
         * calls use IS_OPEN_DEVICE as the ownerOnly flag.
         */
        private boolean createAndSetPermissions(File downloads_directory) {
            boolean created = true;
            if (!downloads_directory.exists()) {
                downloads_directory.setWritable(true, IS_OPEN_DEVICE);
                downloads_directory.setReadable(true, IS_OPEN_DEVICE);
                downloads_directory.setExecutable(true, IS_OPEN_DEVICE);
                created = downloads_directory.mkdirs();
            }
            return created;
        }

        /**
         * Closes the output and input streams, disconnects and dismisses this entry's
         * notification; resetting the stop flag keeps a cancel aimed at this download from
         * stopping the next one.
         */
        private void cleanUp() {
            try {
                if (fileOutput != null) {
                    fileOutput.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (httpConn != null) {
                httpConn.disconnect();
            }
            result.dismissNotification();
            isUserDownloadTerminated = false;
        }

        /**
         * Cancels a user's download: the partial file is deleted and, except for info_package
         * entries, deleteEntry removes the provider row and sends the download-finished broadcast.
         */
        private void endDownloadThread() {
            result.newNotification("Canceling Download");
            if (file != null && file.exists()) {
                file.delete();
            }
            cleanUp();
            result.dismissNotification();
            result.startNotification(0);
            if (!"info_package".equalsIgnoreCase(threaddownloadentry.download_content_type)) {
                DownloadService.this.deleteEntry(threaddownloadentry.request_id);
            }
        }

        /**
         * Streams the file through MD5 in 1 KB chunks and compares the result with the digest
         * written as hex in request_id, two characters per byte, so "0a1f" gives the bytes 0x0a
         * and 0x1f. When check_hash is present and false it falls back to checkFileSize. A missing
         * file, a read error, bad JSON or a request_id of odd length returns false.
         */
        private boolean compareServerMD5WithDownloadMD5() {
            boolean compareStatus;
            try {
                MessageDigest outputDigest = MessageDigest.getInstance("MD5");
                if (file == null) {
                    compareStatus = false;
                    return compareStatus;
                }
                InputStream fis = new FileInputStream(file);
                byte[] buffer = new byte[1024];
                int numRead;
                do {
                    numRead = fis.read(buffer);
                    if (numRead > 0)
                        outputDigest.update(buffer, 0, numRead);
                } while (numRead != -1);

                if (fis != null)
                    fis.close();
                byte[] outputFileHash = outputDigest.digest();
                String extrasTemp = threaddownloadentry.extras;
                JSONObject tempExtrasJson = new JSONObject();
                if (extrasTemp != null)
                    tempExtrasJson = new JSONObject(extrasTemp);
                if (threaddownloadentry.request_id != null && (!tempExtrasJson.has("check_hash") || tempExtrasJson.getBoolean("check_hash"))) {
                    int len = threaddownloadentry.request_id.length();
                    byte[] serverMD5Value = new byte[len / 2];
                    for (int i = 0; i < len; i += 2) {
                        serverMD5Value[i / 2] = (byte) ((Character.digit(threaddownloadentry.request_id.charAt(i), 16) << 4) + Character.digit(threaddownloadentry.request_id.charAt(i + 1), 16));
                    }
                    Log.e("DS", "hash########" + new String(outputFileHash) + "::::" + new String(serverMD5Value));
                    compareStatus = Arrays.equals(outputFileHash, serverMD5Value);
                } else {
                    compareStatus = checkFileSize();
                }
            } catch (Exception e) {
                e.printStackTrace();
                compareStatus = false;
            }
            return compareStatus;
        }

        /**
         * Compares the file's length with the entry's file_size; on a mismatch the file is deleted
         * before returning false, so a 999-byte file checked against 1000 is gone afterwards.
         */
        private boolean checkFileSize() {
            if (file == null || !file.exists()) {
                return false;
            }
            long file_length = file.length();
            long serverFileSize = threaddownloadentry.file_size;
            if (serverFileSize == file_length) {
                return true;
            } else {
                file.delete();
            }
            return false;
        }
    }
}

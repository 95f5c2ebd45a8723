/*
 * Downloads one video per queued intent as a series of numbered .ts fragments, fetched one after
 * another by a synchronous HTTP client on the IntentService worker thread and appended to a single
 * file named after the video id. Before the first request it recreates that file empty and writes
 * a fresh row to the offline_vdos table. Each fragment that arrives then appends its byte length
 * to that row, raises its counter, and pushes a percentage to the foreground notification and the
 * bound listener. A bound client reaches the instance through LocalBinder to set that listener or
 * cancel ids, and the fragment loop sees a cancellation through a shared volatile flag.
 */
package com.ralronia.aegis.player;

import android.app.IntentService;
import android.app.Notification;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;
import com.ralronia.aegis.R;
import com.ralronia.aegis.player.internal.VdoUtils;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VdoIntentService extends IntentService {

    private final String logTag = "VdoIntentService";
    private final String baseUrl = "https://media.example/";
    /**
     * fragmentAttempts is reset to zero before each fragment, so this limit applies per fragment
     * rather than per video.
     */
    private final int maxAttempts = 5;

    /**
     * Synchronous client: get blocks and runs the response handler on the calling worker thread,
     * so the fragment loop never has two requests in flight.
     */
    private SyncHttpClient httpClient = new SyncHttpClient();
    /**
     * fragmentIndex is the number put in the next fragment URL and advances after every request,
     * successful or not; fragmentsDone counts only fragments written to disk and drives both the
     * percentage and the database counter.
     */
    private int fragmentIndex = 0, fragmentCount = 100, fragmentsDone = 0;
    private int fragmentAttempts = 0;
    private boolean started = false;
    private final int notifId = 100;
    private VdoDbHelper dbHelper;
    private int notifIconResId;
    /**
     * The fields from here through localPathToFolder are set anew in onHandleIntent for each
     * intent, so they always describe the download in progress.
     */
    private String cloudFrontHostName;
    private String cookieString;
    private String notifText, notifTitle;
    private String otp;
    private int selectedResolution;
    private File localFile;
    private String videoId, videoHash, videoTitle;
    private String localPathToFolder;
    /**
     * Created in onCreate, which runs on the main thread, so the runnables posted to it run on the
     * main looper rather than the worker thread.
     */
    private Handler handler;

    /**
     * Set by a bound client and cleared in onUnbind; every callback site checks it for null, so
     * events raised while nothing is bound are dropped.
     */
    private VdoDownloader.ServiceCallbacksListener callbacksListener;

    /**
     * JSON text from the intent; saveDownloadRecord reads id, title, description, duration and
     * status from it.
     */
    private String metaString;
    /**
     * Optional fragment times copied into the row's timesArray column, which gets the text NA when
     * this is null.
     */
    private String fragmentTimes;
    private boolean downloadFailed = false;

    private final IBinder binder = new LocalBinder();

    private boolean downloading = false;
    /**
     * Volatile so a write from cancelVideoId on another thread is seen by the worker's check
     * before each fragment; the response handlers also set it to stop the loop after an error.
     */
    private volatile boolean cancelled = false;
    /**
     * Ids whose queued and later intents are skipped; nothing removes entries, so a cancelled id
     * stays blocked for the life of this service instance.
     */
    private ArrayList<String> cancelledVideoIds = new ArrayList<>();

    public VdoIntentService() {
        super("VdoIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
        dbHelper = new VdoDbHelper(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VdoUtils.logDebug(logTag, "onStartCommand called");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        VdoUtils.logDebug(logTag, "service onBind");
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        VdoUtils.logDebug(logTag, "service onUnbind");
        callbacksListener = null;
        return super.onUnbind(intent);
    }

    public String testServiceMethod(String text) {
        VdoUtils.logDebug(logTag, text);
        return "service method test ok";
    }

    protected void setCallbacksListener(VdoDownloader.ServiceCallbacksListener callbacks) {
        callbacksListener = callbacks;
    }

    /**
     * Sends the same percentage that the notification shows; with no listener bound it does
     * nothing.
     */
    private void notifyProgress(int progress) {
        if (callbacksListener != null) {
            callbacksListener.downloadProgress(videoId, progress);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        VdoUtils.logDebug(logTag, "onHandleIntent called");

        // Checked before any state is touched, so a skipped intent leaves the previous download's
        // fields as they were and shows no notification.
        boolean skip;
        synchronized (cancelledVideoIds) {
            skip = cancelledVideoIds.contains(intent.getStringExtra("videoId"));
        }
        if (skip) {
            VdoUtils.logDebug(logTag, "skipping download for videoId: " + intent.getStringExtra("videoId"));
            return;
        }

        // The service instance and its fields outlive each intent, so per-download state is reset
        // here before the extras are read.
        downloading = true;
        cancelled = false;
        fragmentIndex = 0;
        downloadFailed = false;
        fragmentsDone = 0;

        metaString = intent.getStringExtra("metaString");
        VdoUtils.logDebug(logTag, "meta string: " + metaString);
        cloudFrontHostName = intent.getStringExtra("cloudFrontHostName");
        cookieString = intent.getStringExtra("cookieString");
        notifTitle = intent.getStringExtra("notifTitle");
        notifText = intent.getStringExtra("notifText");
        otp = intent.getStringExtra("OTP");
        // Missing extras fall back to 100 for the resolution and 0 for the fragment count; with a
        // count of 0 no fragment is requested and downloadComplete is still reported.
        selectedResolution = intent.getIntExtra("selectedReso", 100);
        fragmentCount = intent.getIntExtra("fragmentCount", 0);
        localPathToFolder = intent.getStringExtra("localPathToFolder");
        videoId = intent.getStringExtra("videoId");
        videoHash = intent.getStringExtra("videoHash");
        videoTitle = intent.getStringExtra("videoTitle");
        if (intent.hasExtra("fragTimes")) {
            fragmentTimes = intent.getStringExtra("fragTimes");
        } else {
            fragmentTimes = null;
        }
        httpClient.addHeader("Cookie", cookieString);
        notifIconResId = intent.getIntExtra("notifResId", R.drawable.logo_thumb);
        // getResourceName throws NotFoundException for an id that names no resource, and the catch
        // then swaps in the app's own logo as the small icon.
        try {
            getResources().getResourceName(notifIconResId);
        } catch (Resources.NotFoundException e) {
            VdoUtils.logDebug(logTag, Log.getStackTraceString(e));
            notifIconResId = R.drawable.logo_thumb;
        }
        // Goes foreground with a 0% notification before any disk or network work; each early
        // failure below leaves foreground again through handleFailure.
        startForeground(notifId, buildNotification(0));

        // meta string already sent, extract info from this and save to db
        String videoId = intent.getStringExtra("videoId");
        // The folder must already exist; it is not created here.
        File folder = new File(localPathToFolder);
        if (!folder.exists() || !folder.isDirectory()) {
            handleFailure("Folder does not exist.");
            return;
        }
        String filePath = folder.getPath() + File.separator + videoId;
        localFile = new File(filePath);
        VdoUtils.logDebug(logTag, "local file path: " + localFile.getPath());
        try {
            // Leaves an empty file whatever was there: an existing file is deleted, and if that
            // delete fails the download stops; a missing file goes straight to createNewFile.
            // Starting empty matters because every fragment is appended.
            if (!localFile.exists() || !localFile.delete()) {
                if (localFile.exists()) {
                    throw new IOException("Error writing to local disk.");
                }
            }
            localFile.createNewFile();
        } catch (IOException e) {
            VdoUtils.logDebug(logTag, Log.getStackTraceString(e));
            handleFailure("Error writing to local disk.");
            return;
        }

        // record play info in database
        boolean dbOk = saveDownloadRecord();
        // saveDownloadRecord has already reported the failure and left foreground by the time it
        // returns false.
        if (!dbOk) {
            return;
        }

        // start downloading
        handler.post(new Runnable() {
            @Override
            public void run() {
                VdoUtils.logDebug(logTag, "download started");
            }
        });

        // Blocks the worker until every fragment has been handled or a cancellation or an error
        // stops the loop.
        downloadFragments();

        handler.post(new Runnable() {
            @Override
            public void run() {
                VdoUtils.logDebug(logTag, "download finished");
            }
        });

        // Reached after a completed and a cancelled download alike, so the notification is removed
        // in both cases.
        downloading = false;
        stopForeground(true);
    }

    /**
     * Determinate bar out of 100; setOnlyAlertOnce keeps the repeated rebuilds from sounding or
     * vibrating again.
     */
    @SuppressWarnings("deprecation")
    private Notification buildNotification(int percentage) {
        return new NotificationCompat.Builder(VdoIntentService.this)
                .setSmallIcon(notifIconResId)
                .setContentTitle(notifTitle)
                .setContentText(notifText)
                .setProgress(100, percentage, false)
                .setOnlyAlertOnce(true)
                .build();
    }

    private void updateNotification(int percent) {
        Notification notif = buildNotification(percent);
        // Calling startForeground again with the same id replaces the shown notification with the
        // new percentage.
        startForeground(notifId, notif);
    }

    /**
     * Marks an id so queued intents for it are skipped in onHandleIntent, and stops the current
     * download at the next fragment boundary when it is the one in progress; a fragment request
     * already under way still completes and is written.
     */
    public void cancelVideoId(String videoId) {
        synchronized (cancelledVideoIds) {
            cancelledVideoIds.add(videoId);
        }
        if (videoId.equals(this.videoId)) {
            cancelled = true;
        }
    }

    /**
     * Builds a directory under the app-specific external files dir and returns it whether or not
     * mkdirs succeeded; mkdirs also returns false when the directory already exists, which is
     * logged as not created.
     */
    public File getVdoStorageDir(String albumName) {
        // Get the directory inside the app's private external files directory.
        File file = new File(getExternalFilesDir(null), albumName);
        if (file.mkdirs()) {
            VdoUtils.logDebug(logTag, "Directory created: " + file.getPath() + "\n space: " +
                    formatSize(file.getFreeSpace()));
        } else {
            VdoUtils.logDebug(logTag, "Directory not created");
        }
        return file;
    }

    /**
     * Requests fragmentCount fragments in order, one at a time. Any fragment that ends in an error
     * sets cancelled, which breaks the loop before the next one, and downloadComplete fires only
     * when the loop ran to its end without cancellation.
     */
    private void downloadFragments() {
        for (int i = 0; i < fragmentCount; i++) {
            if (cancelled) break;
            String fragmentUrl;
            if (otp.startsWith("20160313")) {
                fragmentUrl = String.format(Locale.US, "https://%s/data/%s/a3/%d/_%d.ts", cloudFrontHostName,
                        videoHash, selectedResolution, fragmentIndex);
            } else {
                fragmentUrl = String.format(Locale.US, "https://%s/data/%s.%d.a3/_%d.ts", cloudFrontHostName,
                        videoHash, selectedResolution, fragmentIndex);
            }
            VdoUtils.logDebug(logTag, "trying for " + selectedResolution + " : " + fragmentIndex);
            fragmentAttempts = 0;
            startFragmentDownload(fragmentUrl, fragmentIndex);
            // Advanced even after a failed fragment, but a failure also sets cancelled, so no
            // later index is requested.
            fragmentIndex++;
        }
        if (callbacksListener != null && !cancelled) {
            callbacksListener.downloadComplete(videoId);
        }
    }

    /**
     * Issues one blocking GET; with the synchronous client the handler below runs before this
     * returns, and a retry re-enters this method from inside onFailure.
     */
    private void startFragmentDownload(final String url, final int index) {
        VdoUtils.logDebug(logTag, "startFragmentDownload for " + index + " beginning with url " + url);
        httpClient.get(url, null, new BinaryHttpResponseHandler() {

            public long bytesWritten = 0;

            // A pattern that matches every content type, so no response is refused because of its
            // Content-Type header.
            @Override
            public String[] getAllowedContentTypes() {
                return new String[]{".*"};
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                boolean ok = true;
                String errorMessage = null;
                try {
                    VdoUtils.logDebug(logTag, "yay! another fragment downloaded");
                    // Opened in append mode so fragments follow one another in request order in
                    // the single local file.
                    FileOutputStream fout = new FileOutputStream(localFile, true);
                    try {
                        fout.write(binaryData);
                    } finally {
                        try {
                            fout.close();
                        } catch (IOException e) {
                            VdoUtils.logError(logTag, Log.getStackTraceString(e));
                        }
                    }
                    fragmentsDone++;
                    // Integer percentage of the expected fragments, for example 3 done of 8 gives
                    // 300 / 8 = 37.
                    int percent = 100 * fragmentsDone / fragmentCount;
                    updateNotification(percent);
                    notifyProgress(percent);
                    // The row is updated after the file write and the notification, so a database
                    // failure leaves the bytes on disk but still stops the download.
                    boolean dbOk = recordFragmentDownloaded(fragmentsDone, binaryData.length);
                    if (!dbOk) errorMessage = "Internal error";
                    if (!dbOk) ok = false;
                } catch (Exception e) {
                    // Any exception in the block above, a failed file write included, lands here
                    // and ends the download with the same generic message.
                    VdoUtils.logDebug(logTag, "error : " + Log.getStackTraceString(e));
                    ok = false;
                    errorMessage = "Internal error";
                }
                if (!ok) {
                    cancelled = true;
                    if (callbacksListener != null) {
                        callbacksListener.downloadError(videoId, errorMessage);
                    }
                }
            }

            @Override
            public void onProgress(long bytesWrittenDelta, long totalSize) {
                bytesWritten = bytesWrittenDelta;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                VdoUtils.logDebug(logTag, "ALERT! ALERT!! Data download failed! Status is " +
                        statusCode + "  RETRYING");
                // Status 0 means no HTTP response arrived; only then is the same URL requested
                // again, right away and recursively on this thread, up to maxAttempts times in
                // all. Any real status ends the download, and 403 is reported as an expired session.
                if (statusCode != 0) {
                    VdoUtils.logDebug(logTag, "status " + statusCode + ", exiting");
                    cancelled = true;
                    String errorMessage = (statusCode == 403) ? "Permission denied: session expired."
                            : "Network error.";
                    if (callbacksListener != null) {
                        callbacksListener.downloadError(videoId, errorMessage);
                    }
                } else if (++fragmentAttempts < maxAttempts) {
                    // no response status, retry the same fragment
                    startFragmentDownload(url, index);
                } else {
                    cancelled = true;
                    if (callbacksListener != null) {
                        callbacksListener.downloadError(videoId, "Network error.");
                    }
                }
            }
        });
    }

    /**
     * Keeps one row per mediaId by deleting older rows before the insert. A new row starts with
     * downloadStatus 0, fragmentsDownloaded 0 and fragLenArray "NA". Returns false after the
     * failure has been reported.
     */
    private boolean saveDownloadRecord() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String mediaId, filePath, title, description, timesArray;
        int duration, status;
        long rowId;
        final String NA = "NA";

        try {
            // A missing key, or a duration or status that cannot be read as an int, throws
            // JSONException and fails the download before any row is touched.
            JSONObject metaObj = new JSONObject(metaString);
            // collect values
            mediaId = metaObj.getString("id");
            filePath = localFile.getPath();
            title = metaObj.getString("title");
            description = metaObj.getString("description");
            timesArray = (fragmentTimes == null) ? NA : fragmentTimes;
            // Seconds become milliseconds, for example 95 becomes 95000.
            duration = metaObj.getInt("duration") * 1000;   // video duration in millis
            status = metaObj.getInt("status");
        } catch (JSONException e) {
            String error = "Error extracting meta data info.";
            VdoUtils.logDebug(logTag, "Error extracting meta data info: " + e.getMessage());
            handleFailure(error);
            return false;
        }

        // delete any pre-existing rows with same mediaId
        int nDeleted = db.delete("offline_vdos",
                "mediaId LIKE ?",
                new String[] {String.valueOf(mediaId)});
        String deleteMessage = nDeleted == 0 ? "No old DB rows with same videoId found." :
                nDeleted + " rows in DB with same videoId deleted.";
        VdoUtils.logDebug(logTag, deleteMessage);

        ContentValues values = new ContentValues();
        // The row is keyed by the meta id, while later fragment updates look it up by the intent's
        // videoId, so the two must match for progress to be recorded.
        values.put("mediaId", mediaId);
        values.put("filePath", filePath);
        values.put("title", title);
        values.put("description", description);
        values.put("duration", duration);
        values.put("downloadStatus", 0);
        values.put("status", status);
        values.put("mobileReso", selectedResolution);
        values.put("fragmentCount", fragmentCount);
        values.put("fragmentsDownloaded", 0);
        values.put("timesArray", timesArray);
        values.put("fragLenArray", NA);

        rowId = db.insert("offline_vdos", null, values);
        VdoUtils.logDebug(logTag, rowId == -1 ? "DB row creation ERROR" :
                        "DB row created. Row id = " + rowId
        );
        // insert returns -1 when the row could not be written.
        if (rowId == -1) {
            String error = "Could not update local database";
            handleFailure(error);
            return false;
        }
        return true;
    }

    /**
     * Appends this fragment's byte length to fragLenArray and stores the new success count, and
     * also sets downloadStatus to 1 once the count reaches fragmentCount. Returns false when the
     * row is missing, the stored array cannot be parsed, or the update does not touch exactly one
     * row; the caller then stops the download.
     */
    private boolean recordFragmentDownloaded(int fragsDone, int fragLen) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String oldFragLenArray = queryFragLenArray(db, videoId);
        if (oldFragLenArray == null) {
            db.close();
            return false;
        }
        String newFragLenArray;
        try {
            newFragLenArray = appendFragLen(oldFragLenArray, fragLen);
        } catch (Exception e) {
            VdoUtils.logError(logTag, "error making new fragLen value: " + Log.getStackTraceString(e));
            db.close();
            return false;
        }
        VdoUtils.logDebug(logTag, "new len value: " + newFragLenArray);
        ContentValues values = new ContentValues();
        values.put("fragmentsDownloaded", fragsDone);
        values.put("fragLenArray", newFragLenArray);
        if (fragsDone == fragmentCount) {
            VdoUtils.logDebug(logTag, "last fragment downloaded, updating download status as well");
            values.put("downloadStatus", 1);
        }
        // update row for given mediaId
        String selection = "mediaId LIKE ?";
        String[] selectionArgs = {String.valueOf(videoId)};
        int c = db.update("offline_vdos", values, selection, selectionArgs);
        // Exactly one row is expected because saveDownloadRecord removed older rows for the id
        // before inserting.
        if (c == 1) {
            VdoUtils.logDebug(logTag, "DB fragsDone update OK. 1 row updated");
            db.close();
            return true;
        }
        VdoUtils.logDebug(logTag, "DB fragsDone update ERROR. count = " + c);
        db.close();
        return false;
    }

    /**
     * Reads fragLenArray from the first matching row; returns null when no row matches or the
     * column cannot be read, which recordFragmentDownloaded treats as failure.
     */
    private String queryFragLenArray(SQLiteDatabase db, String videoId) {
        String projection[] = {"fragLenArray"};
        String select = "mediaId = ?";
        String[] selectionArgs = {videoId};
        Cursor cursor = db.query("offline_vdos", projection, select, selectionArgs,
                null, null, null);
        String dbValue = null;
        if (cursor != null) {
            if (!cursor.moveToFirst()) {
                VdoUtils.logError(logTag, "Alert! Returned cursor is empty.");
                cursor.close();
                return null;
            }
            try {
                dbValue = cursor.getString(cursor.getColumnIndexOrThrow("fragLenArray"));
            } catch (Exception e) {
                VdoUtils.logError(logTag, Log.getStackTraceString(e));
            }

            cursor.close();
        }
        return dbValue;
    }

    /**
     * NA in any letter case starts a new array, so NA then 1000 gives [1000], and [1000] then 2048
     * gives [1000,2048]. Text that is neither NA nor a JSON array throws JSONException.
     */
    private String appendFragLen(String currentFragLenArray, int fragLen) throws JSONException {
        if (currentFragLenArray == null) {
            throw new IllegalArgumentException("oldValue is null");
        }
        String newValue;
        if (currentFragLenArray.equalsIgnoreCase("NA")) {
            JSONArray jArray = new JSONArray();
            jArray.put(fragLen);
            newValue = jArray.toString();
        } else {
            JSONArray jArray = new JSONArray(currentFragLenArray);
            jArray.put(fragLen);
            newValue = jArray.toString();
        }
        return newValue;
    }

    /**
     * Scales bytes to KB and then to MB by truncating division, stopping at MB, and groups the
     * digits in threes with commas. 5000000000 becomes 4882812 KB, then 4768, and is returned as
     * 4,768MB; values under 1024 get no suffix, so 512 stays 512.
     */
    public static String formatSize(long size) {
        String suffix = null;
        if (size >= 1024) {
            suffix = "KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = "MB";
                size /= 1024;
            }
        }
        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));
        // Commas go in from the right so earlier offsets stay valid: for 1234567 the first comma
        // goes before index 4, then the second before index 1, giving 1,234,567.
        int commaOffset = resultBuffer.length() - 3;
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }
        if (suffix != null) resultBuffer.append(suffix);
        return resultBuffer.toString();
    }

    /**
     * Reports the error, cancels outstanding HTTP requests and drops the foreground notification.
     * The IntentService stops itself once its queue is empty.
     */
    private void handleFailure(String errorMessage) {
        if (callbacksListener != null) {
            callbacksListener.downloadError(videoId, errorMessage);
        }
        httpClient.cancelAllRequests(true);
        stopForeground(true);
    }

    /**
     * Handed out by onBind; getService is package-private, so only code in this package can reach
     * the instance through it to call setCallbacksListener or cancelVideoId.
     */
    public class LocalBinder extends Binder {
        VdoIntentService getService() {
            return VdoIntentService.this;
        }
    }
}

package com.ralronia.aegis.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.altelin.android.lib.utils.DeviceUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ralronia.aegis.player.internal.VdoUtils;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main initialization class for download module. All interactions with the download service module
 * are made using this class. Initialization parameters are encapsulated in the static inner class
 * {@link InitParams}.
 */

public final class VdoDownloader {

    private Handler mainHandler;

    /**
     * An object that encapsulates initialization parameters that are passed on to the
     * initialization network call. Used by VdoDownloader class.
     * <p/>
     * An instance of this class must first be instantiated with the OTP and the local path to the
     * folder where the video will be downloaded.
     * Optional parameters (including notification content and icon) are to be set by the user as
     * <code>
     *     someParamsInstance.setNotificationResId(someId);
     * </code>
     */
    public static class InitParams {
        protected String otp;
        protected String localPathToFolder;
        protected int notificationResId;
        protected String notificationContentTitle;
        protected String notificationContentText;

        public InitParams(String otp, String localPathToFolder) {
            this.otp = otp;
            this.localPathToFolder = localPathToFolder;
        }

        public void setNotificationResId(int notificationResId) {
            this.notificationResId = notificationResId;
        }

        public void setNotificationContentTitle(String notificationContentTitle) {
            this.notificationContentTitle = notificationContentTitle;
        }

        public void setNotificationContentText(String notificationContentText) {
            this.notificationContentText = notificationContentText;
        }
    }

    /**
     * Interface to get progress and status of initialization process for method
     * {@link #download(OnDownloadInitializationListener)}
     */
    public interface OnDownloadInitializationListener {
        /**
         * Success in method {@link #download(OnDownloadInitializationListener)} requires the passed
         * on InitParams to be correct as per provided instructions. It also requires the provided OTP
         * to be correct and still valid.
         */
        void onDownloadInitializationSuccess();

        /**
         * When method {@link #download(OnDownloadInitializationListener)} fails to successfully
         * initialize background service.
         *
         * @param errorDetails textual information
         */
        void onDownloadInitializationFailure(String errorDetails);
    }

    /**
     * Defines callbacks about the on-going download. All callbacks are invoked on the main thread.
     * <code>setOnDownloadEventListener(OnDownloadEventListener)</code> is to be used to register
     * callbacks to be notified about on-going download.
     */
    public interface OnDownloadEventListener {
        /**
         * Called when the background download starts.
         */
        void onDownloadStart(String id);

        /**
         * Called whenever progress updates, with the progress in percent. Method is
         * not invoked if this event listener is not registered.
         */
        void onDownloadProgress(String id, int percent);

        /**
         * Called when download completes successfully. It's a good idea to disconnect the event
         * listener here.
         */
        void onDownloadComplete(String id);

        /**
         * Failure to download due to any reason. Error details are provided as textual information.
         * It's a good idea to disconnect the event listener here.
         */
        void onDownloadError(String id, String errorDetails);
    }

    // service callbacks
    protected interface ServiceCallbacksListener {
        void downloadStart(String id);
        void downloadProgress(String id, int percent);
        void downloadComplete(String id);
        void downloadError(String id, String errorDetails);
    }

    /** The video service's data host: the app's "vdo_cdn_url" setting, else its own address. */
    private final String cdnBaseUrl;

    private OnDownloadInitializationListener initListener;
    private OnDownloadEventListener eventListener;
    private Context context;
    private InitParams initParams;

    private AsyncHttpClient httpClient = new AsyncHttpClient();
    private JSONArray mobileResolutions;
    private String metaData;
    private String cloudFrontHostName;
    private String videoHash;
    private String videoId;
    private String videoTitle;
    private String cookieString;
    private String cloudFrontPolicy;
    private String cloudFrontKeyPairId;
    private String cloudFrontSignature;
    /**
     * Used as is unless metadata provides "mobileReso" or "forcedBitrate". Both overwrite it
     * before any use.
     */
    private int selectedBitrate = 100;
    private int fragmentCount = 0;
    private String fragTimes;
    private int duration;

    // variables needed to connect to VdoIntentService
    private VdoIntentService intentService;
    /**
     * Set only in onServiceConnected. Cleared on disconnect and on every unbind.
     */
    private boolean serviceBound = false;
    /**
     * Ids queued by cancelDownload while no service is bound.
     */
    private ArrayList<String> pendingCancelIds = new ArrayList<>();

    /**
     * Create a VdoDownloader instance using current activity as context and pass on the
     * initialization parameter object.
     *
     * @param context    an activity context, preferably the current activity
     * @param initParams initialization parameters
     */
    public VdoDownloader(Context context, InitParams initParams) {
        this.initParams = initParams;
        this.context = context;
        String cdnSetting = DeviceUtils.getValue(context, "vdo_cdn_url");
        cdnBaseUrl = cdnSetting == null ? "https://cdn.example/" : cdnSetting;
        // The main looper is used whatever thread built this object, so every event callback runs
        // on the main thread.
        mainHandler = new Handler(Looper.getMainLooper()); // all callbacks invoked on main thread
    }

    /**
     * Download video described by the initialization parameters. This method should only be called
     * once for a new <code>otp</code>.
     * <p/>
     * Initialization errors (if any) can be captured by setting a OnDownloadInitializationListener.
     * Note that the success callback of the listener implies that download has just been initiated, not
     * that it has been completed.
     * <ul>
     * <li> Special care must be taken to make sure that the client has requested a download for the
     * same OTP.
     * <li> Download module must be set up correctly.
     * <li> Parameters included in the InitParams object must be valid.
     * </ul>
     */
    public void download() {
        download(null);
    }

    /**
     * Download video described by the initialization parameters. This method should only be called
     * once for a new <code>otp</code>.
     * <p/>
     * Initialization errors (if any) can be captured by setting a OnDownloadInitializationListener.
     * Note that the success callback of the listener implies that download has just been started, not
     * that it has been completed.
     * <ul>
     * <li> Special care must be taken to make sure that the client has requested a download for the
     * same OTP.
     * <li> Download module must be set up correctly.
     * <li> Parameters included in the InitParams object must be valid.
     * </ul>
     *
     * @param listener to capture initialization failure
     */
    public void download(OnDownloadInitializationListener listener) {
        // A null listener keeps the one from an earlier call instead of clearing it.
        if (listener != null) initListener = listener;

        File f = new File(initParams.localPathToFolder);
        if (!f.exists()) {
            if (initListener != null)
                initListener.onDownloadInitializationFailure("Provided folder does not exist");
            return;
        }
        if (!f.isDirectory()) {
            if (initListener != null)
                initListener.onDownloadInitializationFailure("Provided path is not a folder");
            return;
        }
        // check if the entered resId is valid
        if (initParams.notificationResId == 0) {
            if (initListener != null)
                initListener.onDownloadInitializationFailure("Resource id for notification is invalid");
            return;
        }
        try {
            // getResourceName throws NotFoundException for an id that does not exist in this
            // context's resources. That exception is the validity test.
            context.getResources().getResourceName(initParams.notificationResId);
        } catch (Resources.NotFoundException e) {
            VdoUtils.logDebug("VdoDownloader", Log.getStackTraceString(e));
            if (initListener != null)
                initListener.onDownloadInitializationFailure("Resource id for notification is invalid");
            return;
        }
        // Both notification strings default to null, so the caller must set them before calling
        // download.
        if ((initParams.notificationContentTitle == null) || (initParams.notificationContentText == null)) {
            if (initListener != null)
                initListener.onDownloadInitializationFailure("Notification content cannot be null");
            return;
        }

        // fetch metadata, along with the cookies used by the later calls
        fetchMetaData(initParams.otp, initParams.localPathToFolder);
    }

    // get meta data for the OTP. The response also sets the CloudFront cookies that are used for
    // the later requests
    private void fetchMetaData(final String otp, final String localPathToFolder) {
        // The OTP is appended to the URL without encoding.
        final String url = cdnBaseUrl + "getData" + "/meta/?p=m&o=" + otp;
        httpClient.get(url, null, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                VdoUtils.logDebug("VdoDownloader", "Meta data downloaded");

                // log the Set-Cookie headers and collect the CloudFront cookie values
                for (int i = 0; i < headers.length; i++) {
                    if (headers[i].getName().equals("Set-Cookie")) {
                        VdoUtils.logDebug("VdoDownloader",
                                String.format("HEADER %d = %s", i + 1, headers[i].getName()));

                        // Only header values that start with a CloudFront- name are used. Group 2
                        // is the value up to the first whitespace or semicolon, so attributes such
                        // as Path or Expires are dropped. A cookie that never appears keeps its
                        // previous field value.
                        Pattern p = Pattern.compile("(^CloudFront-[a-zA-Z\\-]+)=([^\\s\\;]*).*");
                        Matcher m = p.matcher(headers[i].getValue());
                        if (m.matches()) {
                            if (m.group(1).equals("CloudFront-Policy")) {
                                cloudFrontPolicy = m.group(2);
                            }
                            if (m.group(1).equals("CloudFront-Key-Pair-Id")) {
                                cloudFrontKeyPairId = m.group(2);
                            }
                            if (m.group(1).equals("CloudFront-Signature")) {
                                cloudFrontSignature = m.group(2);
                            }
                        }
                    }
                }

                String cp1 = "CloudFront-Key-Pair-Id=" + cloudFrontKeyPairId;
                String cp2 = cp1 + "; CloudFront-Policy=" + cloudFrontPolicy;
                String cps = cp2 + "; CloudFront-Signature=" + cloudFrontSignature;
                // The cookie header is set on the shared client before fetchPoints runs, so the
                // points.vtd request to the CloudFront host carries the same three cookies. The
                // same string also goes to the service as the "cookieString" extra.
                httpClient.addHeader("Cookie", cps);
                cookieString = cps;
                VdoUtils.logDebug("VdoDownloader", "cookieString set");

                // the response is coming as a Base64 encoded string so decode it
                byte[] decodedBytes = Base64.decode(responseString, Base64.DEFAULT);
                metaData = new String(decodedBytes);
                VdoUtils.logDebug("VdoDownloader", "Meta data: " + metaData);

                try {
                    JSONObject obj = new JSONObject(metaData);
                    mobileResolutions = obj.getJSONArray("mobileReso");
                    videoId = obj.getString("id");
                    videoHash = obj.getString("hash");
                    videoTitle = obj.getString("title");
                    // duration is sent as a string and parsed to int.
                    duration = Integer.parseInt(obj.getString("duration"));
                    // The first mobile resolution is the default choice. An empty "mobileReso"
                    // array throws JSONException here and is reported as "Error parsing meta
                    // data".
                    selectedBitrate = mobileResolutions.getInt(0);

                    // forcedBitrate is an optional field in the metadata that overrides the bitrate
                    if (obj.has("forcedBitrate")) {
                        VdoUtils.logDebug("VdoDownloader", "forcedbitrate detected");
                        // The override must be applied before the space check and before
                        // fetchPoints, because both use selectedBitrate. fetchPoints uses it as
                        // the key into points.vtd.
                        selectedBitrate = Integer.parseInt(obj.getString("forcedBitrate"));
                    } else {
                        VdoUtils.logDebug("VdoDownloader", "forcedbitrate not found");
                    }

                    // create a test file to check that the folder is writable
                    String localFileName = localPathToFolder + File.separator + videoId;
                    File f = new File(localFileName);

                    try {
                        // The probe uses the video id as its file name. createNewFile returns
                        // false, without throwing, when the file already exists, so only an
                        // IOException counts as an unwritable folder.
                        f.createNewFile();
                    } catch (IOException e) {
                        VdoUtils.logDebug("VdoDownloader", e.getMessage());
                        if (initListener != null)
                            initListener.onDownloadInitializationFailure("Could not create file in provided directory");
                        return;
                    }
                    VdoUtils.logDebug("VdoDownloader", "local file name to be: " + f.getPath());

                    // Free space is read while the probe file still exists, because
                    // File.getFreeSpace returns 0 for a path that does not exist. Keep this before
                    // the probe file's delete below.
                    long spaceAvailable = f.getFreeSpace();
                    VdoUtils.logDebug("VdoDownloader", "local storage available: " + spaceAvailable);
                    long spaceRequired;

                    // duration comes from metadata
                    spaceRequired = (long) duration * selectedBitrate * 1024 / 8; //bytes required
                    VdoUtils.logDebug("VdoDownloader", "required space: " + spaceRequired);
                    // The probe file is removed before any further check can return, so no failure
                    // path after this leaves it behind.
                    if (!f.delete()) {
                        if (initListener != null)
                            initListener.onDownloadInitializationFailure("Error creating file in provided directory");
                        return;
                    }
                    double safetyFactor = 1.5;
                    if (spaceAvailable < spaceRequired * safetyFactor) {
                        if (initListener != null)
                            initListener.onDownloadInitializationFailure("Not enough storage available");
                        return;
                    }

                    cloudFrontHostName = obj.getString("cf");
                    VdoUtils.logDebug("VdoDownloader", "cfhn = "+cloudFrontHostName);

                    // With "fragmentCount" in the metadata, points.vtd is never requested and no
                    // "fragTimes" extra is sent. Without it, the service starts only after
                    // points.vtd parses.
                    if (!obj.has("fragmentCount")) {
                        // fetch from points.vtd
                        fetchPoints(otp, localPathToFolder);
                    } else {
                        // fragment count is present in meta
                        fragmentCount = obj.getInt("fragmentCount");
                        // This is reset to null so that times from an earlier points.vtd response
                        // are not passed with this download.
                        fragTimes = null;

                        startDownloadService(otp, videoId, videoTitle, localPathToFolder);
                    }
                } catch (JSONException e) {
                    VdoUtils.logDebug("VdoDownloader", "JSON Exception");
                    VdoUtils.logDebug("VdoDownloader", "Exception: " + Log.getStackTraceString(e));
                    if (initListener != null)
                        initListener.onDownloadInitializationFailure("Error parsing meta data");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                VdoUtils.logDebug("VdoDownloader", "Metadata failed: Status code is: " + statusCode);
                if (initListener != null)
                    initListener.onDownloadInitializationFailure("Error getting meta data");
            }
        });
    }

    // fetches fragment count and times from points.vtd
    private void fetchPoints(final String otp, final String localPathToFolder) {
        String targetUrl = String.format("https://%s/data/%s/a3/points.vtd", cloudFrontHostName, videoHash);
        VdoUtils.logDebug("URL", targetUrl);
        httpClient.get(targetUrl, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                VdoUtils.logDebug("VdoDownloader", "POINTS.VTD NOT OBTAINED " +
                        statusCode + " " + responseString);
                if (initListener != null)
                    initListener.onDownloadInitializationFailure("Error getting metadata");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                VdoUtils.logDebug("VdoDownloader", "points data: " + responseString);
                try {
                    JSONObject obj = new JSONObject(responseString);
                    // points.vtd is an object keyed by the bitrate as a decimal string. If the
                    // selected bitrate has no entry, JSONException fails initialization with
                    // "Error parsing metadata".
                    fragmentCount = obj.getJSONObject(String.valueOf(selectedBitrate))
                            .getInt("fragmentCount");
                    VdoUtils.logDebug("VdoDownloader", "fragment count = " + fragmentCount +
                            " obtained from points.vtd");
                    JSONArray fragTimesJsonArray = obj.getJSONObject(String.valueOf(selectedBitrate))
                            .getJSONArray("times");
                    fragTimes = fragTimesJsonArray.toString();
                    VdoUtils.logDebug("VdoDownloader", "fragTimes = " + fragTimes);
                    startDownloadService(otp, videoId, videoTitle, localPathToFolder);
                } catch (JSONException e) {
                    VdoUtils.logDebug("VdoDownloader", Log.getStackTraceString(e));
                    if (initListener != null)
                        initListener.onDownloadInitializationFailure("Error parsing metadata");
                }
            }
        });
    }

    // start the service
    private void startDownloadService(final String otp, String videoId, String videoTitle, String localPathToFolder) {
        Intent intent = new Intent(context, VdoIntentService.class);
        intent.putExtra("OTP", otp);
        intent.putExtra("metaString", metaData);
        intent.putExtra("cookieString", cookieString);
        intent.putExtra("cloudFrontHostName", cloudFrontHostName);
        intent.putExtra("videoId", videoId);
        intent.putExtra("videoHash", videoHash);
        intent.putExtra("videoTitle", videoTitle);
        intent.putExtra("selectedReso", selectedBitrate);
        intent.putExtra("fragmentCount", fragmentCount);
        // The extra is omitted instead of being sent as null when the count came from the
        // metadata.
        if (fragTimes != null) {
            intent.putExtra("fragTimes", fragTimes);
        }
        intent.putExtra("localPathToFolder", localPathToFolder);
        intent.putExtra("notifResId", initParams.notificationResId);
        intent.putExtra("notifTitle", initParams.notificationContentTitle);
        intent.putExtra("notifText", initParams.notificationContentText);

        // The service is started before binding so that it keeps running after this instance
        // unbinds.
        context.startService(intent);
        bindIntentService(); // asynchronous method

        // Success is reported as soon as the service is started. Binding is still pending, so
        // intentService may be null for a short while after this callback.
        if (initListener != null)
            initListener.onDownloadInitializationSuccess();
    }

    // connection to VdoIntentService
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            VdoUtils.logDebug("VdoDownloader", "service connected");
            VdoIntentService.LocalBinder binder = (VdoIntentService.LocalBinder) service;
            // The cast holds only for a same-process binder returned by VdoIntentService.
            intentService = binder.getService();

            String testService = intentService.testServiceMethod("hi service!");
            VdoUtils.logDebug("VdoDownloader", testService);
            // The callbacks listener is registered on every connect. This is what lets a new
            // instance take over events in getOngoingDownload.
            intentService.setCallbacksListener(serviceCallbacks);

            // Cancels requested before the connection existed are replayed here, once the service
            // reference and callbacks listener are in place.
            serviceBound = true;
            // carry out pending cancellation requests if any
            for (String pendingId : pendingCancelIds)
                intentService.cancelVideoId(pendingId);
            pendingCancelIds.clear();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            VdoUtils.logDebug("VdoDownloader", "service disconnected");
            intentService = null;
            serviceBound = false;
        }
    };

    // implements service callbacks
    private ServiceCallbacksListener serviceCallbacks = new ServiceCallbacksListener() {
        @Override
        public void downloadStart(final String videoId) {
            VdoUtils.logDebug("VdoDownloader", "service download start");
            // Service callbacks are posted to the main looper, so listeners always run on the main
            // thread. The listener is read when the runnable runs, so a later disconnect silences
            // events that are already queued.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (eventListener != null)
                        eventListener.onDownloadStart(videoId);
                }
            });
        }

        @Override
        public void downloadProgress(final String videoId, final int percentage) {
            VdoUtils.logDebug("VdoDownloader", "service download progress: "+percentage+"%");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (eventListener != null)
                        eventListener.onDownloadProgress(videoId, percentage);
                }
            });
        }

        @Override
        public void downloadComplete(final String videoId) {
            VdoUtils.logDebug("VdoDownloader", "service download complete");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (eventListener != null)
                        eventListener.onDownloadComplete(videoId);
                }
            });
        }

        @Override
        public void downloadError(final String videoId, final String errorDetails) {
            VdoUtils.logDebug("VdoDownloader", "service download error, reason: "+errorDetails);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (eventListener != null)
                        eventListener.onDownloadError(videoId, errorDetails);
                }
            });
            // Unbinding runs right after posting. The queued error callback is still delivered,
            // because it reads only eventListener and not the service.
            unbindIntentService();  // download can not proceed, so unbind the service from this player
        }
    };

    private void bindIntentService() {
        Intent intent = new Intent(context, VdoIntentService.class);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Get callbacks for the on-going download if any. Can be used for the following use cases:
     * <ul>
     * <li>Configuration change (example, screen rotated).
     * <li>Return to the calling activity (for example using <code>onResume()</code>).
     * </ul>
     * <p/>
     * It is recommended that the client dis-connects the callbacks once download finishes.
     *
     * @param listener for callbacks
     */
    public void getOngoingDownload(OnDownloadEventListener listener) {
        setOnDownloadEventListener(listener);
        // Binding again registers this instance's callbacks with the running service once the
        // connection is made.
        bindIntentService();
    }

    /**
     * Cancel the background download process for the provided videoId
     *
     * @param videoId media ID for the video to be cancelled
     */
    public void cancelDownload(String videoId) {
        // Both flags are checked because onServiceDisconnected and unbind clear them together. A
        // throw from the service is logged and not reported to the caller.
        if (serviceBound && intentService != null) {
            try {
                intentService.cancelVideoId(videoId);
            } catch (Exception e) {
                VdoUtils.logDebug("VdoDownloader", Log.getStackTraceString(e));
            }
        } else {
            // service not ready yet. Bind and try to cancel later.
            pendingCancelIds.add(videoId);
            bindIntentService();
        }
    }

    /**
     * Disconnect callbacks for the on-going download if any. Typically, this method is to be used
     * when transferring the running background download from the current activity/VdoDownloader
     * instance to a new one.
     * Once disconnected, no callbacks is notified. If you need to get progress updates again, you
     * need to obtain callbacks for the new VdoDownloader instance.
     *
     * @see #getOngoingDownload(OnDownloadEventListener)
     */
    public void disconnect() {
        // The listener is cleared after unbinding, so any runnable already posted finds null and
        // does nothing.
        unbindIntentService();
        eventListener = null;
    }

    // unbind the service
    private void unbindIntentService() {
        try {
            // unbindService throws when this connection is not bound, for example after an earlier
            // error or disconnect. Catching it lets disconnect and the error path be called in any
            // order.
            context.unbindService(serviceConnection);
        } catch (Exception e) {
            VdoUtils.logDebug("VdoDownloader", "unbind failed: "+e.getMessage());
        }
        serviceBound = false;
        intentService = null;
    }

    /**
     * Returns true if the download of the video is marked as complete in the DB, false otherwise
     *
     * @param videoId media ID of a video
     * @param context application context
     * @return true if the download is complete, false otherwise
     */
    static public boolean isDownloadReady(String videoId, Context context) {
        // Every return path below closes this database.
        SQLiteDatabase db = new VdoDbHelper(context).getReadableDatabase();

        String[] projection = {
                "mediaId",
                "downloadStatus"
        };

        String selection = "mediaId LIKE ?";
        String[] selectionArgs = { String.valueOf(videoId) };

        int downloadStatus = 0;

        try {
            Cursor cursor = db.query(
                    "offline_vdos",
                    projection,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    null
            );
            // No matching row means the video was never recorded, so it is reported as not ready.
            if (cursor.getCount() < 1) {
                VdoUtils.logDebug("VdoDownloader", "No rows found.");
                cursor.close();
                db.close();
                return false;
            }
            if (cursor.getCount() > 1) {
                VdoUtils.logDebug("VdoDownloader", "ALERT!! Multiple rows for same videoId found.");
            }
            // With duplicate rows, only the first row's status is used.
            cursor.moveToFirst();
            downloadStatus = cursor.getInt(cursor.getColumnIndexOrThrow("downloadStatus"));

            cursor.close();
            db.close();

        } catch (Exception e) {
            VdoUtils.logDebug("VdoDownloader", "Error getting download status from db. Error: "+
                    Log.getStackTraceString(e));
            db.close();
            return false;
        }

        VdoUtils.logDebug("VdoDownloader", "download status = " + downloadStatus);
        // Only status 1 counts as complete. Any other value, or a failed query, gives false.
        return (downloadStatus == 1);
    }

    /**
     * Deletes file and corresponding DB entry. If file is not present, DB entry is not deleted.
     *
     * @param videoId media ID for the video to be deleted
     * @param context Application Context
     */
    static public void deleteDownload(String videoId, Context context) {
        // Only completed downloads are deleted. A partial or unknown id returns without touching
        // the file or the DB.
        if (!isDownloadReady(videoId, context)) return;
        // download is complete, continue delete
        String filePath;

        SQLiteDatabase db = new VdoDbHelper(context).getReadableDatabase();

        String[] projection = {
                "mediaId",
                "filePath"
        };

        String selection = "mediaId LIKE ?";
        String[] selectionArgs = { String.valueOf(videoId) };

        try {
            Cursor cursor = db.query(
                    "offline_vdos",
                    projection,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    null
            );
            if (cursor.getCount() < 1) {
                VdoUtils.logDebug("VdoDownloader", "No rows found.");
                cursor.close();
                db.close();
                return;
            }

            if (cursor.getCount() > 1)
                VdoUtils.logDebug("VdoDownloader", "ALERT!! Multiple rows for same videoId found.");

            cursor.moveToFirst();
            filePath = cursor.getString(cursor.getColumnIndexOrThrow("filePath"));

            cursor.close();
            VdoUtils.logDebug("VdoDownloader", "file path = " + filePath);
        } catch (Exception e) {
            VdoUtils.logDebug("VdoDownloader","Error getting file path from db. Error: "+
                    Log.getStackTraceString(e));
            db.close();
            return;
        }

        File delFile = new File(filePath);
        // If the file is already gone, the DB row is kept. It is removed only after the file
        // delete succeeds.
        if (delFile.exists()) {
            if (!delFile.delete()) {
                VdoUtils.logDebug("VdoDownloader", "Cannot delete file.");
                db.close();
                return;
            }

            // Only if file deleted from phone then delete db entry
            int deletedRows = db.delete(
                    "offline_vdos",
                    "mediaId LIKE ?",
                    new String[] { String.valueOf(videoId) });
            String message;
            if (deletedRows == 0)
                message = "Could not delete db entry";
            else
                message = deletedRows + " rows in DB deleted.";
            VdoUtils.logDebug("VdoDownloader", message);
        } else {
            VdoUtils.logDebug("VdoDownloader", "File does not exist");
        }
        db.close();
    }

    /**
     * Returns list of media IDs which have an entry in the downloads DB. Important not to make any
     * changes in files or corresponding DB entry. Deleting files can cause problems in proper
     * functioning of DB.
     *
     * @param context Application context
     * @return ArrayList of local video media IDs, or null if none is found or the DB can not be read
     */
    static public ArrayList<String> getAvailableDownloads(Context context) {
        SQLiteDatabase db = new VdoDbHelper(context).getReadableDatabase();

        String[] projection = {
                "mediaId"
        };

        try {

            ArrayList<String> ids = new ArrayList<>();
            Cursor cursor = db.query(
                    "offline_vdos",
                    projection,
                    null,
                    null,
                    null,
                    null,
                    null
            );
            VdoUtils.logDebug("VdoDownloader", cursor.getCount() + " rows found.");
            // An empty table returns null, not an empty list, so callers must check for null.
            if (cursor.moveToFirst()) {
                int col = cursor.getColumnIndexOrThrow("mediaId");
                // iterate through the result
                do {
                    // Column index is looked up once, before the loop.
                    ids.add(cursor.getString(col));
                } while (cursor.moveToNext());
                cursor.close();
                db.close();
            } else {
                cursor.close();
                db.close();
                VdoUtils.logDebug("VdoDownloader", "Cannot move cursor.");
                return null;
            }
            return ids;

        } catch (Exception e) {
            VdoUtils.logDebug("VdoDownloader", "Error getting values from db. Error: "+
                    Log.getStackTraceString(e));
            db.close();
            return null;
        }
    }

    /**
     * Set an event listener to get callbacks about the on-going download.
     *
     * @param listener for callbacks
     */
    public void setOnDownloadEventListener(OnDownloadEventListener listener) {
        eventListener = listener;
    }
}

/*
 * Runs as a started Android service that records user login and logout events, keeps the system
 * clock from running behind, and uploads pending session records to a configured server. Each
 * start intent with an action launches up to three worker threads: one inserts a session row for
 * the action, one checks and corrects the clock, and one uploads rows still marked sync 1. Clock
 * correction prefers an NTP reply, which is also saved to a private time file. Otherwise it falls
 * back to that saved time or the lower bound RELEASE_TIME. User IDs are first requested from a
 * manager content provider through an insert-as-command call, then from a user status table. The
 * writting and posting flags are claimed under the service's monitor so that only one correction
 * and one upload run at a time, while logLock makes logging jobs queue up.
 */
package com.altelin.timeusermanager;

import android.app.AlarmManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.SystemClock;

import com.altelin.android.lib.pojos.UserStatusEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.FileUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.android.lib.utils.NetworkUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;
import org.apache.http.HttpHost;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeService extends Service {
    private static final String TAG = "User/Time Sservice";
    private static final String AUTHORITY_MANAGER = "com.b2c.cengage.com.altelin.user.info.usermanager";
    private static final String TABLE_NAME_MANAGER = "manager";
    private static final String AUTHORITY_SESSION = "com.altelin.timeusermanager.providers.sessioncontentprovider";
    private static final String TABLE_NAME_SESSION = "session";

    /**
     * getValue sends commands to this URI with insert, and the answer comes back as the text of
     * the returned Uri rather than as a row.
     */
    public static final Uri CONTENT_URI_MANAGER = Uri.parse("content://" + AUTHORITY_MANAGER + "/" + TABLE_NAME_MANAGER);

    public static final Uri CONTENT_URI_SESSION = Uri.parse("content://" + AUTHORITY_SESSION + "/" + TABLE_NAME_SESSION);
    public static String[] PROJECTION_USERSTATUS = {"_id", "altelin_id", "screenname", "login_status", "use_screenname"};
    /**
     * postSessionUsage reads the columns by index 0 to 3 into SessionEntry in exactly this order,
     * so reordering this array changes the fields that are uploaded.
     */
    public static String[] PROJECTION_SESSION = {"_id", "user_id", "time", "type"};
    /**
     * Stored in the session row's "type" column to tell a login row from a logout row.
     */
    private static final int LOGIN = 1;
    private static final int LOGOUT = -1;

    // earliest time the clock may be set to; raised to the device build time in onCreate
    private static long RELEASE_TIME = 1374841748954l;

    /**
     * Set only through claimWriting and cleared by the correction thread when it finishes;
     * volatile so that the clearing write is seen by the next claim.
     */
    protected volatile boolean writting = false;
    protected volatile boolean posting = false;
    protected boolean logging = false;
    /**
     * Monitor for the logging thread; held for the whole of logUserSession, including the
     * five-second login wait.
     */
    private final Object logLock = new Object();

    /**
     * Path appended to the host, port and scheme taken from DeviceUtils settings when session rows
     * are posted.
     */
    private static final String SESSION_POST_URL = "/user_tab_sessions.json";
    /**
     * Refreshed from getUserID just before each session insert, so it only holds the most recently
     * resolved user.
     */
    private String userID;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only reacts to start intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // RELEASE_TIME is static and only ever raised, so the higher bound lasts for the life of
        // the process; a build time of 0 from every failed lookup leaves it unchanged.
        long deviceBuildTime = getDeviceBuildTime();
        if(RELEASE_TIME < deviceBuildTime) {
            RELEASE_TIME = deviceBuildTime;
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // A null intent starts no threads at all, not even the upload.
        if (intent != null) {
            final String action = intent.getAction();
            Log.e(TAG, " action " + action);
            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Each job has its own flag. Log jobs run one at a time, so a start that
                        // arrives while one is running waits for it instead of being skipped.
                        synchronized (logLock) {
                            logging = true;
                            logUserSession(action);
                            logging = false;
                        }
                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike logging, a correction that finds another one running is skipped
                        // rather than queued.
                        if (claimWriting()) {
                            correctInValidTime();
                            writting = false;
                        }
                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The upload is attempted on every start with an intent, whatever its action, so rows
            // left pending by a failed post are retried.
            startPost();
        }
    }

    private void startPost(){
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Connectivity is checked before the flag is claimed, so going offline never
                    // leaves posting set.
                    if (isConnectivityEnabled(TimeService.this)) {

                        if (claimPosting()) {
                            Log.e(TAG, "posting "+posting);
                            postSessionUsage();
                            // Cleared even when postSessionUsage returns false; rows that failed
                            // stay at sync 1 and are picked up by a later upload.
                            posting = false;
                        }

                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Being synchronized on the service makes the test and set atomic: if two threads race,
     * exactly one gets true.
     */
    private synchronized boolean claimWriting() {
        if (writting) {
            return false;
        }
        writting = true;
        return true;
    }

    private synchronized boolean claimPosting() {
        if (posting) {
            return false;
        }
        posting = true;
        return true;
    }

    private void logUserSession(String action) {
        // Action names are compared ignoring case; any other action records nothing.
        if ("com.b2c.cengage.com.altelin.android.user.loggedout".equalsIgnoreCase(action)) {
            // Runs a clock check first so that the logout timestamp uses a corrected clock;
            // correctInValidTime returns true in every case, so the row is always inserted.
            if (correctInValidTime()) {
                ContentValues values = new ContentValues();
                userID = getUserID();
                values.put("user_id", userID);
                values.put("type", LOGOUT);
                // "1" marks the row as pending upload; postSessionUsage selects sync=1 and sets it
                // to 0 once the server confirms the row's _id.
                values.put("sync", "1");
                values.put("time", Calendar.getInstance().getTimeInMillis());
                getContentResolver().insert(CONTENT_URI_SESSION, values);
                startPost();
            }
        } else if ("com.b2c.cengage.com.altelin.android.user.loggedin".equalsIgnoreCase(action)) {
            try{
                // The login row is inserted after this five-second wait, and an interrupt only
                // cuts the wait short.
                Thread.sleep(5000);
            }catch (InterruptedException exe){
                exe.printStackTrace();
            }

            ContentValues values = new ContentValues();
            userID = getUserID();
            values.put("user_id", userID);
            values.put("type", LOGIN);
            values.put("sync", "1");
            values.put("time", Calendar.getInstance().getTimeInMillis());
            getContentResolver().insert(CONTENT_URI_SESSION, values);
            startPost();
        }
    }

    /**
     * Falls back from the manager provider to the user status table; an ID of 0 counts as missing.
     * If both fail, "xx" is stored, so the user_id column is never null.
     */
    private String getUserID() {
        try {
            Integer id = getUserID(this, "Time Service");
            if (id != 0) {
                return "" + id;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Integer id = getUserIDFromDatabse(this, "Time Service");
            if (id != 0) {
                return "" + id;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "xx";
    }

    /**
     * Takes the altelin_id of the first row whose login_status is 1; returns null when there is no
     * such row, the value is blank, or the query fails.
     */
    public static String getAltelinIDDatabase(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(UserStatusEntry.CONTENT_URI, UserStatusEntry.PROJECTION, "login_status=?", new String[]{"1"}, null);
            if (cursor == null) {
                return null;
            }
            String altelinID = null;
            if (cursor.moveToFirst()) {
                altelinID = cursor.getString(cursor.getColumnIndex("altelin_id"));
            }
            cursor.close();
            if (altelinID == null || altelinID.trim().isEmpty()) {
                return null;
            }
            return altelinID;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the cursor if an exception skipped the explicit close above.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns true in every case, whether or not the clock needed correcting.
     */
    private boolean correctInValidTime() {
        if (isInvalidTime()) {
            Log.e(TAG, "Is Invalid Time");
            correctTime();
        } else {
            Log.e(TAG, "Time is valid");
        }
        return true;
    }

    /**
     * When NTP fails, sets the clock to the saved file time unless that is below RELEASE_TIME. For
     * example, a missing file gives -1, which is below the bound, so the clock is set to
     * RELEASE_TIME.
     */
    private void correctTime() {
        if(!getNetworkTime()) {
            long readTime = getTimeFromFile();
            Log.e(TAG, "readTime "+readTime);
            if(readTime < RELEASE_TIME){
                setTime(RELEASE_TIME);
            } else {
                setTime(readTime);
            }
        }
    }

    /**
     * The current time is read before the network attempt. If NTP succeeds, the file now holds the
     * network time, so the clock is set from it and false is returned.
     */
    private boolean isInvalidTime() {
        boolean isInvalid = false;
        long nowInMiliSeconds = Calendar.getInstance().getTimeInMillis();
        long nowInMiliSecondsFromFile;
        if(getNetworkTime()){
            nowInMiliSecondsFromFile = getTimeFromFile();
            Log.e(TAG, "File Time again"+nowInMiliSecondsFromFile);
            if (nowInMiliSecondsFromFile != -1 && RELEASE_TIME < nowInMiliSecondsFromFile) {
                setTime(nowInMiliSecondsFromFile);
                return isInvalid;
            }
        }

        Log.e(TAG, "currentTime "+nowInMiliSeconds);
        Log.e(TAG, "RELEASE_TIME "+RELEASE_TIME);
        // Allows 1,000,000 ms (about 16.7 minutes) of slack. For example, a clock at RELEASE_TIME
        // - 2,000,000 is invalid, while one at RELEASE_TIME - 500,000 passes on to the file check.
        if ((nowInMiliSeconds + 1000000) < RELEASE_TIME) {
            Log.e(TAG, "RELEASE_TIME GREATER");
            isInvalid = true;
        } else {
            nowInMiliSecondsFromFile = getTimeFromFile();
            Log.e(TAG, "File Time " +nowInMiliSecondsFromFile);
            // A saved time more than the slack ahead of the clock means the clock is now earlier
            // than a time already seen, so the clock counts as invalid.
            if (nowInMiliSecondsFromFile != -1 && (nowInMiliSeconds + 1000000) < nowInMiliSecondsFromFile) {
                Log.e(TAG, "File Time Greater");
                isInvalid = true;
            }
        }
        return isInvalid;
    }

    /**
     * Returns true only if an NTP reply at or above RELEASE_TIME arrived and was written to the
     * time file. The clock is set before the write, so a failed write still moves the clock but
     * returns false.
     */
    private boolean getNetworkTime() {
        boolean success = false;
        try {
            Log.e(TAG, " time file 11");
            if (isConnectivityEnabled(this)) {
                Log.e(TAG, " time file 22");
                long nowInMiliSecondsFromNetwork = 0;
                try {
                    nowInMiliSecondsFromNetwork = getTime();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    return success;
                } catch (IOException e) {
                    e.printStackTrace();
                    return success;
                }
                Log.e(TAG, " time file 33 "+nowInMiliSecondsFromNetwork);
                if (nowInMiliSecondsFromNetwork != -1 && nowInMiliSecondsFromNetwork >= RELEASE_TIME) {
                    setTime(nowInMiliSecondsFromNetwork);
                    // getDir creates the private "time" directory if needed; getTimeFromFile reads
                    // the same path.
                    String filePath = getDir("time", Context.MODE_PRIVATE).getAbsolutePath() + "/time.txt";
                    Log.e(TAG, " time file "+filePath);
                    success = writeFileData(new File(filePath), "" + nowInMiliSecondsFromNetwork);

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Returns -1 when the file is missing, empty or not a number.
     */
    long getTimeFromFile() {
        long fileTime = -1;
        String filePath = getDir("time", Context.MODE_PRIVATE).getAbsolutePath() + "/time.txt";
        String timeString = readFile(filePath);
        if(timeString != null) {
            try {
                fileTime = Long.parseLong(timeString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return fileTime;
    }

    private long getTime() throws UnknownHostException, IOException {
        // Every failure, including being offline, host lookup errors, a bad port setting or no
        // reply, is caught here and yields -1.
        long result = -1;
        try {
            if (isConnectivityEnabled(this)) {
                // The time source is a setting (this machine unless set); the code's NTP server is not
                // called from here.
                String TIME_SERVER = DeviceUtils.getValue(this, "time_server");
                String timeServerPort = DeviceUtils.getValue(this, "time_server_port");
                if (TIME_SERVER == null) {
                    TIME_SERVER = "127.0.0.1";
                }
                NTPUDPClient timeClient = new NTPUDPClient();
                // Each NTP request waits at most 60 seconds.
                timeClient.setDefaultTimeout(60 * 1000);
                try {
                    timeClient.open();
                    InetAddress inetAddress = InetAddress.getByName(TIME_SERVER);
                    // Uses the configured port if one is set, otherwise the client's default NTP
                    // port; a port that is not a number throws and ends with -1.
                    TimeInfo timeInfo = timeServerPort == null ? timeClient.getTime(inetAddress)
                            : timeClient.getTime(inetAddress, Integer.parseInt(timeServerPort));
                    if (timeInfo != null) {
                        // The server's transmit timestamp, converted by commons-net to Java
                        // milliseconds.
                        result = timeInfo.getMessage().getTransmitTimeStamp().getTime();
                    }
                    return result;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    timeClient.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Deletes and recreates the file so that the new content replaces the old; returns true only
     * after the writer has closed without error.
     */
    public boolean writeFileData(File destinationFile, String content) {
        boolean success = false;
        try {
            if (destinationFile.exists()) {
                destinationFile.delete();
            }
            destinationFile.createNewFile();
            FileWriter fw = new FileWriter(destinationFile.getAbsoluteFile());
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(content);
            bw.close();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Returns only the first line, trimmed; null if the file is missing, empty or unreadable.
     */
    private static String readFile(String path) {
        String readText = null;

        FileInputStream fis = null;
        DataInputStream dis = null;
        BufferedReader br = null;

        try {
            File file = new File(path);
            if (file.exists()) {
                fis = new FileInputStream(file);
                dis = new DataInputStream(fis);
                br = new BufferedReader(new InputStreamReader(dis));
                String line = br.readLine();
                if (line != null) {
                    readText = line.trim().replace("\n", "").replace("\r", "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return readText;
    }

    /**
     * The boolean result of setCurrentTimeMillis is ignored and exceptions are caught, so callers
     * cannot tell whether the clock actually moved. The time zone is set to the fixed ID
     * "Asia/Calcutta" on every call.
     */
    private void setTime(long newDateTime) {
        try {
            SystemClock.setCurrentTimeMillis(newDateTime);
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            am.setTimeZone("Asia/Calcutta");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True if either Wi-Fi or mobile data is connected; any exception, such as a network type the
     * device lacks, gives false.
     */
    public static boolean isConnectivityEnabled(Context context) {
        boolean result = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED || cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Takes the part after the first dash as the number: "ES-42" gives 42, while "ES-unregistered"
     * or "ES-abc" give 0. An ID without a dash throws out of this method, and getUserID() catches
     * that.
     */
    public static Integer getUserID(Context context, String TAG) {
        Log.e("signing ", TAG + "  userid " + context.getApplicationInfo());

        String altelinID = getAltelinID(context, TAG);
        if (altelinID == null) {
            return 0;
        } else if (altelinID.equals("ES-unregistered")) {
            return 0;
        } else {
            Integer userID = 0;
            try {
                userID = Integer.parseInt(altelinID.split("-")[1]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return userID;
        }
    }

    /**
     * Same parsing as getUserID, but reads the ID from the user status table instead of the
     * manager provider.
     */
    public static Integer getUserIDFromDatabse(Context context, String TAG) {
        Log.e("signing ", TAG + "  userid " + context.getApplicationInfo());

        String altelinID = getAltelinIDDatabase(context);
        if (altelinID == null) {
            return 0;
        } else if (altelinID.equals("ES-unregistered")) {
            return 0;
        } else {
            Integer userID = 0;
            try {
                userID = Integer.parseInt(altelinID.split("-")[1]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return userID;
        }
    }

    public static String getAltelinID(Context context, String TAG) {
        Log.e("signing", TAG + "   edutorid " + context.getApplicationInfo());
        return getValue(context, DeviceRequest.GET_ALTELIN_ID);
    }

    /**
     * The command is sent as the enum's ordinal, so DeviceRequest's order must match what the
     * provider expects. A null Uri or the text "null" gives null.
     */
    public static String getValue(Context context, DeviceRequest pKey) {
        String value = null;
        ContentValues contentValues = new ContentValues();
        contentValues.put("COMMAND", pKey.ordinal());
        Uri returnUri = context.getContentResolver().insert(CONTENT_URI_MANAGER, contentValues);
        if (returnUri != null && !"null".equalsIgnoreCase(returnUri.toString())) {
            value = returnUri.toString();
        }
        return value;
    }

    /**
     * Returns false on a null cursor, a null server response or an exception, and true when
     * nothing is pending or the post got a reply.
     */
    private boolean postSessionUsage() {
        boolean success = true;
        try {
            Cursor cursor = getContentResolver().query(CONTENT_URI_SESSION, PROJECTION_SESSION, "sync=?", new String[]{"1"}, null);
            Log.e(TAG,"cursor "+cursor);
            if (cursor == null)
                return false;

            ArrayList<SessionEntry> sessionArrayList = new ArrayList<SessionEntry>();
            try {
                // For an empty cursor the count is 0, so the loop does not run and nothing is
                // posted.
                cursor.moveToFirst();
                int countInLoop = cursor.getCount();
                Log.e(TAG,"Sessions "+countInLoop);
                for(int i = 0; i < countInLoop; i++) {
                    SessionEntry sessionEntry = new SessionEntry(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
                    sessionArrayList.add(sessionEntry);
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            if(sessionArrayList.size() > 0) {
                JSONObject jsonObject = new JSONObject();
                try {
                    // The list's string form is each entry's toString inside brackets, separated
                    // by commas, so this parses only if every entry prints as JSON. On a
                    // JSONException "sessions" is left out and the post still goes ahead.
                    jsonObject.put("sessions", new JSONArray(sessionArrayList.toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    String deviceID = DeviceUtils.getDeviceId(this);
                    jsonObject.put("device_id", deviceID);
                    Log.e(TAG, "deviceId "+deviceID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // With org.json, putting a null value removes the key, so a failed MAC lookup
                    // leaves "mac_id" out.
                    jsonObject.put("mac_id", getMacID());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                final String response = NetworkUtils.executePostDataResponse(new HttpHost(DeviceUtils.getServerIp(this), DeviceUtils.getServerPort(this), DeviceUtils.getProtocolScheme(this)), new BasicHttpContext(), jsonObject.toString(), SESSION_POST_URL, getApplicationContext());
                if(response != null) {
                    JSONArray jsonArray = null;
                    try {
                        jsonArray = new JSONArray(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if(jsonArray != null) {
                        // Each element is treated as a row _id to mark as uploaded; rows the
                        // server does not list stay at sync 1 and are sent again next time.
                        for (int jIndex = 0; jIndex < jsonArray.length(); jIndex++) {
                            try {
                                String sessionID = jsonArray.get(jIndex).toString();
                                ContentValues values = new ContentValues();
                                values.put("sync", 0);
                                getContentResolver().update(CONTENT_URI_SESSION, values, "_id=?", new String[]{sessionID});
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // No response leaves every row pending.
                    success = false;
                }
            }
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        }
        return success;
    }

    private String getMacID() {
        String result = null;
        try {
            WifiManager wifiMan = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInf = wifiMan.getConnectionInfo();
            result = wifiInf.getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Tries, in order, the number in the build-time file, the package's first install time, then
     * the APK file's modification time; 0 if all of them fail.
     */
    private long getDeviceBuildTime(){
        long buildTime = 0;
        try {
            String timeContent = FileUtils.getFileData("/data/data/com.cbo.bookden/.buildtime");
            if(timeContent != null) {
                return Long.parseLong(timeContent);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            buildTime = getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                buildTime = new File(getApplicationInfo().sourceDir).lastModified();
            } catch (Exception e1) {
                e1.printStackTrace();
                buildTime = 0;
            }
        }
        return buildTime;
    }

    /**
     * Only GET_ALTELIN_ID is sent in this class, but since getValue sends ordinals, inserting or
     * reordering constants changes what every later command means to the provider.
     */
    public enum DeviceRequest {
        GET_USER_ID,
        IS_HTTPS,
        IS_AUTO_LOGIN_ENABLED,
        IS_DOWNLOAD_HTTPS,
        IS_TEACHER_TAB,
        DISPLAY_HOMEWORK,
        GET_SERVER_ADDRESS,
        GET_PROTOCOL,
        IS_SECONDARY_USER,
        GET_ALTELIN_ID,
        GET_OTA_URL,
        GET_KEY_STORE_PATH,
        GET_KET_STORE_PASSWORD,
        GET_NUMBER_OF_USERS,
        GET_NUMBER_OF_REGISTERED_USERS,
        HAS_UNREGISTERED_USER,
        GET_CURRENT_FIRMWARE_VERSION,
        GET_DEVICE_SYNC_INTERVAL,
        GET_DEVICE_TYPE,
        GET_EDUCHIP_MOUNTPOINT,
        GET_SDCARD_LOCATION,
        GET_STORE_FRONT_URL,
        IS_DATABASE_CORRUPTED,
        GET_CLASS_FROM_POWERCHIP,
        GET_INSTITUTE_ID,
        GET_CLASS,
        GET_SECTION,
        GET_SYLLABUS,
        IS_USAGE_DETAILS_ENABLED,
        GET_SUBJECTS_PER_ROW,
        GET_STUDENT_CLASS,
        GET_DEVICE_PASSWORD,
        GET_USER_PASSWORD,
        GET_WIFI_SSID,
        GET_WIFI_KEY,
        GET_PROXY_SERVER,
        GET_PROXY_PORT,
        GET_DEVICE_ID,
        GET_USER_LIMIT,
        GET_LAST_SYNC_TIME,
        RELOAD_DEVICE_CONFIG,
        RELOAD_USER_DATA,
        GET_SERVER_IP,
        GET_SERVER_PORT,
        GET_EDUCHIP_PASSWORD,
        GET_CONFIG_VALUE,
        IS_USER_AUTO_LOGIN_ENABLED,
        LOGOUT_USER,
        LOGIN_USER,
        GET_DEVICE_BUILD_TIME
    }
}

/*
 * Wraps device settings and state behind static helpers. Most settings are read by inserting a
 * ContentValues command, the DeviceRequest ordinal with an optional key or database name, into the
 * CONTENT_URI provider; the string of the returned Uri is the reply. The three getValue overloads
 * are the shared path for these requests, and the typed getters parse the reply and fall back to
 * fixed defaults. Sync flags are written and read through a second provider, and setSyncFlag also
 * sends broadcasts for known tables. Other helpers run root shell commands through RootTools,
 * gather Build, Wi-Fi, StatFs and preference data into strings or JSON objects, and check book
 * licenses against a book-details provider.
 */
package com.altelin.android.lib.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.StatFs;
import android.provider.Settings;

import com.altelin.android.constants.Constants;
import com.altelin.android.constants.DeviceConstants;
import com.altelin.android.content.providers.BookDetailsContentProvider;
import com.altelin.android.lib.pojos.ConfigEntry;
import com.altelin.android.lib.pojos.ProfileDataEntry;
import com.altelin.android.lib.pojos.TestResultEntry;
import com.altelin.android.lib.pojos.UserEntry;
import com.altelin.android.lib.root.utils.RootTools;
import com.altelin.android.lib.root.utils.RootToolsException;
import com.altelin.ignitor.application.Preferences;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigInteger;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeoutException;

import net.sqlcipher.SQLException;

/**
 * A utility class for accessing device related information
 */
public class DeviceUtils {
    /**
     * Together with TABLE_NAME this forms CONTENT_URI, the one endpoint that every getValue,
     * signIn and signOut call inserts into. The provider answers through the Uri that insert
     * returns, not through rows.
     */
    private static final String AUTHORITY = "com.b2c.cengage.com.altelin.user.info.usermanager";
    private static final String TABLE_NAME = "manager";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

    /**
     * Authority of the second provider. Only setSyncFlag and getSyncFlags use it, through
     * FLAG_CONTENT_URI. setSyncFlag first updates the row for a table name and inserts a row only
     * when that update touched none.
     */
    private static final String FLAG_AUTHORITY = "com.b2c.cengage.com.altelin.android.content.providers.syncflagscontentprovider";
    private static final String FLAG_TABLE_NAME = "sync_flags";
    public static final Uri FLAG_CONTENT_URI = Uri.parse("content://" + FLAG_AUTHORITY + "/" + FLAG_TABLE_NAME);

    private static String sServerIp = "";

    /**
     * Reads the key through the String overload of getValue. That overload passes the provider's
     * literal "null" reply through unfiltered, which is why the check below is needed.
     */
    public static Integer getGroupID(Context context) {
        int group_id;
        String value = getValue(context, "group_id");
        // A missing value or a literal "null" reply gives 0; any other non-numeric reply throws
        // NumberFormatException to the caller.
        group_id = (value == null || "null".equalsIgnoreCase(value)) ? 0 : Integer.parseInt(value);
        return group_id;
    }

    /**
     * Returns true when either the Wi-Fi or the mobile network reports CONNECTED. Wi-Fi is checked
     * first, so mobile is queried only when Wi-Fi is not connected. Any exception, such as a null
     * NetworkInfo for a type the device lacks, is printed and leaves the result false.
     */
    public static boolean isConnectivityEnabled(final Context pContext) {
        boolean status = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED ||
                    cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) {
                status = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Sends the reload command and discards the reply, so only the insert itself matters to
     * callers.
     */
    public static void reloadUserData(Context context) {
        getValue(context, DeviceConstants.DeviceRequest.RELOAD_USER_DATA);
    }

    public static void reloadDeviceData(Context context) {
        getValue(context, DeviceConstants.DeviceRequest.RELOAD_DEVICE_CONFIG);
    }

    public static boolean isHttps(Context context) {
        boolean https = false;
        https = true;
        return https;
    }

    // Wraps a value in single quotes so the shell treats it as one literal argument
    private static String shellQuote(String value) {
        // Example: it's/x becomes 'it'\''s/x'. The quote closes, an escaped quote is added, and
        // quoting reopens, so spaces and shell characters stay literal. A null value becomes the
        // quoted text 'null' through String.valueOf.
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    /**
     * Runs mount piped into grep -c as root through RootTools, which counts the mount lines
     * containing the location. The result is true only when the first reply element is exactly
     * "1", so zero matches and two or more matches both give false. I/O, root and timeout failures
     * are printed and also give false.
     */
    public static boolean isBlockMounted(String location) {
        boolean mounted = false;
        String[] cmd = {"mount | busybox grep -c " + shellQuote(location)};
        try {
            mounted = "1".equals(RootTools.sendShell(cmd, 0, null, true, -1).get(0));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RootToolsException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
        return mounted;
    }

    /**
     * Only a case-insensitive "true" reply enables it; null or any other text gives false.
     */
    public static boolean isAutoLoginEnabled(Context context) {
        boolean auto_login = false;
        String value = getValue(context, DeviceConstants.DeviceRequest.IS_AUTO_LOGIN_ENABLED);
        auto_login = value != null && value.equalsIgnoreCase("true");
        return auto_login;
    }

    /**
     * Reads a per-user key made of the user id plus "_auto_login", so 42 gives "42_auto_login". It
     * goes through the String overload, which returns a literal "null" reply as text; that text
     * also yields false here.
     */
    public static boolean isAutoLogin(Context context, int user_id) {
        boolean auto_login = false;
        String value = getValue(context, user_id + "_auto_login");
        auto_login = value != null && value.equalsIgnoreCase("true");
        return auto_login;
    }

    /**
     * Runs the script with sh as root only if the file exists. The result reports that the file
     * existed, not that the script succeeded, because executed is set after the try even when
     * sendShell throws.
     */
    public static boolean executeEventScripts(Context context, String script_file) {
        boolean executed = false;
        File script = new File(script_file);
        if (script.exists()) {
            String[] cmds = {"sh " + shellQuote(script_file)};
            try {
                RootTools.sendShell(cmds, 0, null, true, -1);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (RootToolsException e) {
                e.printStackTrace();
            } catch (TimeoutException e) {
                e.printStackTrace();
            }
            executed = true;
        }

        return executed;
    }

    /**
     * Like isHttps, this returns true for any context. getDownloadServerPort relies on it to pick
     * 443 when no download port is configured.
     */
    public static boolean isDownloadHttps(Context context) {
        boolean https = false;
        https = true;
        return https;
    }

    /**
     * A missing reply is treated as "false", so only "true" in any case enables teacher mode.
     */
    public static boolean isTeacherTab(Context context) {
        boolean teacher_tab = false;
        String value = getValue(context, DeviceConstants.DeviceRequest.IS_TEACHER_TAB);
        if (value == null) {
            value = "false";
        }
        teacher_tab = value.equalsIgnoreCase("true");
        return teacher_tab;
    }

    public static boolean displayHomeWork(Context context) {
        boolean homework = false;
        String value = getValue(context, DeviceConstants.DeviceRequest.DISPLAY_HOMEWORK);
        homework = value != null && value.equalsIgnoreCase("true");
        return homework;
    }

    public static String getServerAddress(Context context) {
        String protocol = getProtocol(context);
        String serverAddress = getServerIp(context);
        int serverPort = getServerPort(context);
        return protocol + serverAddress + ":" + serverPort;
    }

    public static String getProtocol(Context context) {
        return isHttps(context) ? "https://" : "http://";
    }

    public static String getProtocolScheme(Context context) {
        return "https";
    }

    /**
     * A user counts as secondary whenever UserEntry.getUser returns null for the given id.
     */
    public static boolean isSecondaryUser(Context context, String altelinID) {
        boolean secondary = false;
        UserEntry userEntry = UserEntry.getUser(context, altelinID);
        secondary = (userEntry == null) ? true : false;

        return secondary;
    }

    /**
     * Reads the id from Preferences exactly as the one-argument overload does.
     */
    public static String getAltelinID(Context context, String TAG) {
        Preferences pref = Preferences.getInstance(context);
        return pref.getAltelinId();
    }

    /**
     * Falls back to a relative path when the provider gives no reply or the text "null".
     */
    public static String getOtaUrl(Context context) {
        String ota_url = null;
        String value = getValue(context, DeviceConstants.DeviceRequest.GET_OTA_URL);
        ota_url = (value == null) ? "firmware/get_updates.json" : value;
        return ota_url;
    }

    public static String getKeyStoreFilePath(Context context) {
        return getValue(context, DeviceConstants.DeviceRequest.GET_KEY_STORE_PATH);
    }

    public static String getKeyStorePassword(Context context) {
        return getValue(context, DeviceConstants.DeviceRequest.GET_KET_STORE_PASSWORD);
    }

    /**
     * Parses the numeric part after the first dash of the stored id: "ES-00042" splits into "ES"
     * and "00042" and gives 42. A null id or the unregistered id gives 0. An id with no dash, or
     * with a non-numeric second part, throws inside the try and also gives 0.
     */
    public static Integer getUserID(Context context, String TAG) {
        Log.e("signing ", TAG + "  userid " + context.getApplicationInfo());
        int user_id = 0;
        String altelinID = getAltelinID(context, TAG);
        if (altelinID == null) {
            user_id = 0;
        } else if (altelinID.equals("ES-unregistered")) {
            user_id = 0;
        } else {
            try {
                user_id = Integer.parseInt(altelinID.split("-")[1]);
            } catch (Exception e) {
                e.printStackTrace();
                user_id = 0;
            }
        }
        return user_id;
    }

    public static int getNumOfUsers(Context context) {
        int num_users = 0;
        num_users = UserEntry.getNumOfUsers(context);
        return num_users;
    }

    /**
     * Counts all users and subtracts one when the unregistered entry exists. For example, 4 rows
     * including that entry give 3. The num_users > 0 guard keeps the result from going negative.
     */
    public static int getNumOfRegUsers(Context context) {
        int num_users = 0;
        num_users = UserEntry.getNumOfUsers(context);
        if (hasUnRegistered(context) && num_users > 0) {
            --num_users;
        }
        return num_users;
    }

    /**
     * True when a UserEntry exists under the fixed unregistered id; getNumOfRegUsers uses this to
     * leave that entry out of its count.
     */
    public static boolean hasUnRegistered(Context context) {
        boolean has_unregistered = false;
        UserEntry userEntry = UserEntry.getUser(context, "ES-unregistered");
        has_unregistered = (userEntry != null) ? true : false;
        return has_unregistered;
    }

    public static boolean isValidString(String str) {
        // Besides null and empty, the literal strings "&nbsp;" and "null" are treated as missing.
        boolean valid_str = (str != null && !str.isEmpty() && !str.equals("&nbsp;") && !str.equals("null")) ? true : false;
        return valid_str;
    }

    /**
     * A blank or missing reply falls back to "3.1". The result is trimmed in both cases, so " 4.0
     * " returns "4.0".
     */
    public static String getCurrentFirmwareVersion(Context context) {
        String firmware_version;
        String value = getValue(context, DeviceConstants.DeviceRequest.GET_CURRENT_FIRMWARE_VERSION);
        firmware_version = (value == null || value.trim().isEmpty()) ? "3.1" : value;
        return firmware_version.trim();
    }

    /**
     * Returns 0 when the reply is missing, blank or not a long. Whitespace around the value is
     * trimmed before parsing.
     */
    public static long getDeviceBuildTime(Context context) {
        long timestamp = 0;
        String value = getValue(context, DeviceConstants.DeviceRequest.GET_DEVICE_BUILD_TIME);
        if (value != null && !value.trim().isEmpty()) {
            try {
                timestamp = Long.parseLong(value.trim());
            } catch (NumberFormatException ne) {
                ne.printStackTrace();
            }
        }

        return timestamp;
    }

    /**
     * Defaults to 120 when the reply is missing or empty. A reply that is not a plain integer,
     * including one with spaces, throws NumberFormatException to the caller, since nothing here
     * catches it.
     */
    public static int getDeviceSyncInterval(Context context) {
        int sync_interval;
        String value = getValue(context, DeviceConstants.DeviceRequest.GET_DEVICE_SYNC_INTERVAL);
        if (value == null || value.equals("")) {
            value = "120";
        }
        sync_interval = Integer.parseInt(value);
        return sync_interval;
    }

    public static String getDeviceType(Context context) {
        String device_type = null;
        String value = getValue(context, DeviceConstants.DeviceRequest.GET_DEVICE_TYPE);
        device_type = (value == null) ? "retail" : value;
        return device_type;
    }

    public static String getEduchipMountPoint(Context context) {
        String educhip_mountpoint = null;
        educhip_mountpoint = Constants.getPowerChipLocation();
        return educhip_mountpoint;
    }

    public static String getStoreFrontURL(Context context) {
        String storefront_url = null;
        String value = getValue(context, DeviceConstants.DeviceRequest.GET_STORE_FRONT_URL);
        storefront_url = (value == null) ? "/store/tab" : value;
        return storefront_url;
    }

    /**
     * Reports corruption only when both counts were read and at least one is zero. If reading the
     * user count throws, the method returns false at once; if the profile count throws, corrupted
     * stays false.
     */
    public static boolean isUserDatabaseCorrupted(Context context) {
        boolean corrupted = false;
        UserEntry userEntry = new UserEntry();
        int rows = 0;

        try {
            rows = UserEntry.getNumOfRows(context);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // Both the user table and the profile table must have rows
        try {
            int profileRows = ProfileDataEntry.getNumOfRows(context);
            if (rows == 0 || profileRows == 0)
                corrupted = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return corrupted;
    }

    /**
     * An empty config table counts as corrupted. Exceptions from getNumOfRows are not caught here
     * and reach the caller.
     */
    public static boolean isConfigDatabaseCorrupted(Context context) {
        boolean curropted = false;
        int rows = ConfigEntry.getNumOfRows(context);
        curropted = (rows == 0) ? true : false;
        return curropted;
    }

    public static boolean isAssessmentDatabaseCorrupted(Context context) {
        boolean corrupted = false;
        int rows = TestResultEntry.getNumOfRows(context);
        corrupted = (rows == 0) ? true : false;
        return corrupted;
    }

    public static String getClassFromPowerchip(Context context) {
        String class_str = getValue(context, DeviceConstants.DeviceRequest.GET_CLASS_FROM_POWERCHIP);
        return class_str;
    }

    /**
     * Looks up the signed-in user's academic class id, narrows it to int for getClassNames, and
     * returns the first name. Returns null when no user matches or no names come back.
     */
    public static String getClass(Context context, String TAG) {
        String class_ = null;
        UserEntry user = UserEntry.getUser(context, getAltelinID(context, TAG));
        if (user != null) {
            long class_id = user.academic_class_id;
            String[] temp = ProfileDataEntry.getClassNames(context, new int[]{(int) class_id});
            if (temp != null)
                class_ = temp[0];
        }
        return class_;
    }

    public static String getSyllabus(Context context) {
        String syllabus = null;
        return syllabus;
    }

    /**
     * Unlike most flags here, a missing reply defaults to enabled; only a reply other than "true"
     * disables it.
     */
    public static boolean isUsageDetailsEnabled(Context context) {
        boolean usage_details = false;
        String value = getValue(context, DeviceConstants.DeviceRequest.IS_USAGE_DETAILS_ENABLED);
        value = (value == null) ? "true" : value;
        usage_details = value.equalsIgnoreCase("true");
        return usage_details;
    }

    /**
     * Defaults to 5 when the reply is missing. A non-numeric reply makes parseInt throw, and the
     * catch restores 5.
     */
    public static int getSubjectsPerRow(Context context) {
        int num_of_subjects = 5;
        try {
            String value = getValue(context, DeviceConstants.DeviceRequest.GET_SUBJECTS_PER_ROW);
            if (value != null)
                num_of_subjects = Integer.parseInt(value);
        } catch (Exception e) {
            e.printStackTrace();
            num_of_subjects = 5;
        }
        return num_of_subjects;
    }

    /**
     * Rebuilds the padded id from the numeric user id with getESidFromUserId, so 42 becomes
     * "ES-00042". It then resolves the class name the same way getClass does.
     */
    public static String getStudentClass(Context context, int userID) {
        UserEntry userEntry = UserEntry.getUser(context, getESidFromUserId(userID + ""));
        String[] temp = (userEntry == null) ? null : ProfileDataEntry.getClassNames(context, new int[]{(int) userEntry.academic_class_id});
        return (temp == null) ? null : temp[0];
    }

    /**
     * Returns the plain_password field of the matching UserEntry, or null when the id is null or
     * no user matches.
     */
    public static String getUserPassword(Context context, final String altelinId) {
        String password = null;
        if (altelinId != null) {
            UserEntry user = UserEntry.getUser(context, altelinId);
            if (user != null) {
                password = user.plain_password;
            }
        }
        return password;
    }

    /**
     * The Wi-Fi and proxy getters below share one pattern: a missing reply becomes the empty
     * string, so callers see "" rather than null.
     */
    public static String getWifiSSID(Context context) {
        String wifi_ssid = "";
        String value = getValue(context, DeviceConstants.DeviceRequest.GET_WIFI_SSID);
        wifi_ssid = (value == null) ? "" : value;
        return wifi_ssid;
    }

    public static String getWifiKey(Context context) {
        String wifi_key = "";
        String value = getValue(context, DeviceConstants.DeviceRequest.GET_WIFI_KEY);
        wifi_key = (value == null) ? "" : value;
        return wifi_key;
    }

    public static String getaProxyServer(Context context) {
        String proxy = "";
        String value = getValue(context, DeviceConstants.DeviceRequest.GET_PROXY_SERVER);
        proxy = (value == null) ? "" : value;
        return proxy;
    }

    public static String getaProxyPort(Context context) {
        String port = "";
        String value = getValue(context, DeviceConstants.DeviceRequest.GET_PROXY_PORT);
        port = (value == null) ? "" : value;
        return port;
    }

    /**
     * An exception from the provider call is printed and leaves "", but a missing reply from
     * getValue still returns null.
     */
    public static String getDeviceId(Context context) {
        String value = "";
        try {
            value = getValue(context, DeviceConstants.DeviceRequest.GET_DEVICE_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Defaults to 5 when the reply is missing or cannot be parsed, because limit keeps its initial
     * 5 when parseInt throws.
     */
    public static int getUserLimit(Context context) {
        int limit = 5;
        try {
            String value = getValue(context, DeviceConstants.DeviceRequest.GET_USER_LIMIT);
            if (value == null) {
                limit = 5;
            } else {
                limit = Integer.parseInt(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return limit;
    }

    /**
     * Reads the first line of a per-database file under the app's data directory, so database
     * "users" maps to .../lastsynctime/users.txt. A missing file gives 0. An empty file makes
     * readLine return null and parseLong throw, and the catch leaves 0.
     */
    public static long getLastSyncTimeFromFile(Context context, String databaseName) {
        long lastSyncTime = 0L;

        try {

            File destinationFile = new File("/data/data/" + context.getPackageName() + "/lastsynctime/" + databaseName + ".txt");

            String readDataFromFile;
            if (destinationFile.exists()) {
                readDataFromFile = readDataFromFile(destinationFile.getAbsolutePath());
                lastSyncTime = Long.parseLong(readDataFromFile);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return lastSyncTime;
    }

    /**
     * Returns only the first line of the file, or "0" when opening or reading fails.
     */
    private static String readDataFromFile(String file) {
        String text = "0";
        BufferedReader br;
        try {
            br = new BufferedReader(new FileReader(file));
            text = br.readLine();
            br.close();

        } catch (Exception e) {
            System.err.println("Error: " + e.getMessage());
            text = "0";
        }

        return text;
    }

    /**
     * Sends GET_LAST_SYNC_TIME with the database name through the three-argument getValue. A null
     * or unparsable reply gives 0.
     */
    public static long getLastSyncTime(Context context, String database) {
        long lastSyncTime = 0L;
        try {
            String value = getValue(context, DeviceConstants.DeviceRequest.GET_LAST_SYNC_TIME, database);
            if (value == null) {
                lastSyncTime = 0;
            } else {
                lastSyncTime = Long.parseLong(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lastSyncTime;
    }

    /**
     * Each request is an insert that carries COMMAND as the enum ordinal, so reordering the
     * DeviceRequest constants changes the numbers sent to the provider. The reply is the string of
     * the returned Uri. A null Uri, or the text "null" in any case, becomes null.
     */
    public static String getValue(Context pContext, DeviceConstants.DeviceRequest pKey, String database) {
        String value = null;
        ContentValues cv = new ContentValues();
        cv.put("DATABASE", database);
        cv.put("COMMAND", pKey.ordinal());
        Uri response = pContext.getContentResolver().insert(CONTENT_URI, cv);
        if (response != null) {
            if (!"null".equalsIgnoreCase(response.toString())) {
                value = response.toString();
            }
        }
        return value;
    }

    public static void loadChangedUserData(Context pContext) {
        String value = getValue(pContext, DeviceConstants.DeviceRequest.RELOAD_USER_DATA);
    }

    /**
     * Same exchange as the database overload but without a DATABASE entry, for commands that need
     * no argument.
     */
    public static String getValue(Context pContext, DeviceConstants.DeviceRequest pKey) {
        String value = null;
        ContentValues cv = new ContentValues();
        cv.put("COMMAND", pKey.ordinal());
        Uri response = pContext.getContentResolver().insert(CONTENT_URI, cv);
        if (response != null) {
            if (!"null".equalsIgnoreCase(response.toString())) {
                value = response.toString();
            }
        }
        return value;
    }

    /**
     * Sends GET_CONFIG_VALUE with the key. Unlike the other overloads it returns the text "null"
     * unchanged. getGroupID checks for that text explicitly, while flag checks that compare
     * against "true" or "1" simply treat it as off.
     */
    public static String getValue(Context pContext, String pKey) {
        String value = null;
        ContentValues cv = new ContentValues();
        cv.put("KEY", pKey);
        cv.put("COMMAND", DeviceConstants.DeviceRequest.GET_CONFIG_VALUE.ordinal());
        Uri response = pContext.getContentResolver().insert(CONTENT_URI, cv);
        if (response != null) {
            value = response.toString();
        }
        return value;
    }

    /**
     * Sends the id with the LOGIN_USER command and returns the raw reply string, "null" included.
     * It returns null only when the provider gives back no Uri.
     */
    public static String signIn(Context pContext, String pUserID) {
        String value = null;
        ContentValues cv = new ContentValues();
        cv.put("ALTELIN_ID", pUserID);
        cv.put("COMMAND", DeviceConstants.DeviceRequest.LOGIN_USER.ordinal());
        Uri response = pContext.getContentResolver().insert(CONTENT_URI, cv);
        if (response != null) {
            value = response.toString();
        }
        return value;
    }

    /**
     * Same exchange as signIn, using LOGOUT_USER and sending no id.
     */
    public static String signOut(Context pContext) {
        String value = null;
        ContentValues cv = new ContentValues();
        cv.put("COMMAND", DeviceConstants.DeviceRequest.LOGOUT_USER.ordinal());
        Uri response = pContext.getContentResolver().insert(CONTENT_URI, cv);
        if (response != null) {
            value = response.toString();
        }
        return value;
    }

    /**
     * Uses the application context from IgnitorApplication, so it can be called without a Context.
     * Falls back to a fixed forum host when the provider gives back no Uri.
     */
    public static String getServerAddressForForum() {
        String value = getValue(com.altelin.ignitor.application.IgnitorApplication.getContext(), "forum_server_ip");
        return (value == null) ? "forum.sample-server.example" : value;
    }

    /**
     * The enum overload maps both a missing Uri and the text "null" to null, so either one yields
     * the fixed default host.
     */
    public static String getServerIp(Context context) {
        String value = getValue(context, DeviceConstants.DeviceRequest.GET_SERVER_IP);
        return (value == null) ? "app.sample-server.example" : value;
    }

    /**
     * Starts at 443 and keeps it when the reply is missing or cannot be parsed. An explicit 0 is
     * also mapped to 443, so "8080" gives 8080 and "0" gives 443.
     */
    public static int getServerPort(Context context) {
        int port = 443;
        try {
            String value = getValue(context, DeviceConstants.DeviceRequest.GET_SERVER_PORT);
            if (value != null) {
                port = Integer.parseInt(value);
                if (port == 0) {
                    port = 443;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return port;
    }

    public static String getNetworkProxyIP(Context context) {
        String proxy_ip = null;
        return proxy_ip;
    }

    public static int getNetworkProxyPort(Context context) {
        int proxy_port = 0;
        return proxy_port;
    }

    public static String getImeiNumber(Context context) {
        String imei_number = null;
        try {
            imei_number="";
        } catch (Exception e) {
            e.printStackTrace();
        }

        return imei_number;
    }

    public static String getMode(Context context) {
        String modeValue = null;

        modeValue = "700";

        return modeValue;

    }

    /**
     * Returns the center report password, or a default one if none is configured.
     *
     * @param context
     * @return
     */
    public static String getCenterReportPassword(Context context) {
        // An exception from the provider is printed and treated like a missing value, so both lead
        // to the fixed default below.
        String password = null;
        try {
            password =  getValue(context, "center_report_password");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (password == null)
            password = "CENTER_REPORT_PASSWORD_PLACEHOLDER";
        return password;
    }

    /**
     * A configured value wins. With none, isDownloadHttps decides between 443 and 80, and a
     * resulting 0 is then replaced by 443. A non-numeric reply throws before port is reassigned,
     * so 443 is kept.
     */
    public static int getDownloadServerPort(Context context) {
        int port = 443;
        try {
            String value = getValue(context,"download_server_port");
            if (value != null) {
                port = Integer.parseInt(value);
            } else {
                if (isDownloadHttps(context)) {
                    port = 443;
                } else {
                    port = 80;
                }
            }

            if (port == 0) {
                port = 443;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return port;
    }

    /**
     * The container-name getters below share one pattern. The value starts at the default and is
     * overwritten by the reply, and a null reply restores the default. If getValue throws, the
     * assignment never happens and the default stays.
     */
    public static String getSelfContainerName(Context context) {
        String value = "Practice";
        try {
            value = getValue(context, "self_container_name");
            if (value == null) {
                value = "Practice";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static String getMockContainerName(Context context) {
        String value = "Institute";
        try {
            value = getValue(context, "mock_container_name");
            if (value == null) {
                value = "Institute";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static String getPracticeContainerName(Context context) {
        String value = "Regular";
        try {
            value = getValue(context, "practice_container_name");
            if (value == null) {
                value = "Regular";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static String getIITContainerName(Context context) {
        String value = "HOTS/IIT";
        try {
            value = getValue(context, "iit_container_name");
            if (value == null) {
                value = "HOTS/IIT";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static String getOlympiadContainerName(Context context) {
        String value = "Olympiad";
        try {
            value = getValue(context, "olympiad_container_name");
            if (value == null) {
                value = "Olympiad";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static String getInClassContainerName(Context context) {
        String value = "In-Class";
        try {
            value = getValue(context, "inclass_container_name");
            if (value == null) {
                value = "In-Class";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static String getInstituteContainerName(Context context) {
        String value = "Assignments";
        try {
            value = getValue(context, "institute_container_name");
            if (value == null) {
                value = "Assignments";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * The policy stays on unless the reply is "false" in any case; a missing reply, "null" or any
     * other text keeps it on.
     */
    public static boolean checkForIITOlympiadPolicy(Context context) {
        boolean policy = true;
        try {
            String value = getValue(context, "iit_olympiad_policy");
            if (value != null) {
                if ("false".equalsIgnoreCase(value))
                    policy = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return policy;
    }

    /**
     * Only a non-null reply replaces the "Quiz" default. A failure is printed and also leaves
     * "Quiz".
     */
    public static String getQuizDialogHeaderName(Context context) {
        String value = "Quiz";
        try {
            String tempValue = getValue(context, "tb_quiz_dialog");
            if (tempValue != null) {
                value = tempValue;
            }
        } catch (Exception e) {
            e.printStackTrace();
            value = "Quiz";
        }
        return value;

    }

    /**
     * Hashes the bytes of s in the platform default charset and returns 32 lowercase hex digits,
     * or "" if MD5 is unavailable. A null s throws NullPointerException.
     */
    public static String md5(String s) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(Integer.toString((messageDigest[i] & 0xFF) + 0x100, 16).substring(1));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Parsing and reformatting normalises the reply, so "007" returns "7". A missing reply or one
     * that is not an integer, including the text "null", returns "1000".
     */
    public static String getEventsLimit(Context context) {
        String value = null;
        try {
            String limit = getValue(context, "event_limit");
            if (limit == null) {
                value = "1000";
            } else {
                int limitInt = Integer.parseInt(limit);
                value = "" + limitInt;
            }
        } catch (Exception e) {
            e.printStackTrace();
            value = "1000";
        }
        return value;
    }

    /**
     * Only the reply "1" enables the firewall; null, "0", "null" or an exception give false.
     */
    public static boolean isFirewallEnabled(Context pContext) {
        boolean firewall;
        try {
            String config = getValue(pContext, "firewall");
            firewall = "1".equalsIgnoreCase(config);
        } catch (Exception e) {
            e.printStackTrace();
            firewall = false;
        }
        return firewall;
    }

    /**
     * Applies getUserID's parsing rule without a context. "ES-00042" gives 42 and "ES-12-9" gives
     * 12, from the second dash-separated part. Null, the unregistered id, or a malformed id give
     * 0.
     */
    public static Integer getUserIdFromAltelinId(String pAltelinId) {
        int user_id = 0;
        if (pAltelinId == null) {
            user_id = 0;
        } else if (pAltelinId.equals("ES-unregistered")) {
            user_id = 0;
        } else {
            try {
                user_id = Integer.parseInt(pAltelinId.split("-")[1]);
            } catch (Exception e) {
                e.printStackTrace();
                user_id = 0;
            }
        }
        return user_id;
    }

    /**
     * Uses the same "1"-only rule as isFirewallEnabled.
     */
    public static boolean isOpenDevice(Context context) {
        boolean open_device = false;
        try {
            String value = getValue(context, "is_open_device");
            if ("1".equalsIgnoreCase(value))
                open_device = true;
        } catch (Exception e) {
            e.printStackTrace();
            open_device = false;
        }

        return open_device;
    }

    /**
     * Uses the enum overload, so a missing Uri and the text "null" both fall back to the fixed
     * default below. Exceptions are printed and lead to the same default.
     */
    public static String getEduchipPassword(Context context) {
        String password = null;

        try {
            password = getValue(context, DeviceConstants.DeviceRequest.GET_EDUCHIP_PASSWORD);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (password == null)
            password = "EDUCHIP_PASSWORD_PLACEHOLDER";

        return password;
    }


    /**
     * When shouldSync is set and a network is up, first broadcasts the send action for the known
     * table names. Unknown names and offline calls skip the broadcast but still record the flag.
     */
    public static boolean setSyncFlag(Context pContext, String tableName, boolean shouldSync) {
        boolean success = true;
        if (shouldSync && isConnectivityEnabled(pContext)) {
            if (tableName.equalsIgnoreCase("test_results")) {
                pContext.sendBroadcast(new Intent("com.b2c.cengage.com.altelin.data.send.testresults"));
            } else if (tableName.equalsIgnoreCase("device_events")) {
                pContext.sendBroadcast(new Intent("com.b2c.cengage.com.altelin.data.send.device.events"));
            } else if (tableName.equalsIgnoreCase("acknowledgements")) {
                pContext.sendBroadcast(new Intent("com.b2c.cengage.com.altelin.data.send.acknowledgement"));
            } else if (tableName.equalsIgnoreCase("usages") || tableName.equalsIgnoreCase("detail_usages")) {
                pContext.sendBroadcast(new Intent("com.b2c.cengage.com.altelin.data.send.usagedetails"));
            } else if (tableName.equalsIgnoreCase("users_table_update")) {
                pContext.sendBroadcast(new Intent("com.b2c.cengage.com.altelin.data.send.updateuser"));
            }
        }

        ContentValues cv = new ContentValues();
        cv.put("name", tableName);
        // The time is stored in whole seconds, so 5,999 ms gives 5.
        long time_in_sec = Calendar.getInstance().getTimeInMillis() / 1000;
        cv.put("time", time_in_sec);
        cv.put("flag", (shouldSync) ? 1 : 0);
        int out = -1;
        try {
            out = pContext.getContentResolver().update(FLAG_CONTENT_URI, cv, "name=?", new String[]{tableName});
        } catch (SQLiteDatabaseLockedException se) {
            se.printStackTrace();
            // A locked database leaves the flag row unwritten and reports failure to the caller.
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // out stays -1 when update threw anything other than a locked database, and is 0 when no
        // row matched. Both cases fall back to inserting a new row, and success turns false only
        // if that insert throws.
        if (out == -1 || out == 0) {
            try {
                pContext.getContentResolver().insert(FLAG_CONTENT_URI, cv);
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
        }
        return success;
    }

    /**
     * Returns the names of tables whose flag is 1. It returns null when there are none, when the
     * cursor is null or when the query fails, so the list is never empty. The finally block closes
     * any cursor still open.
     */
    public static ArrayList<String> getSyncFlags(Context pContext) {
        ArrayList<String> flags;
        Cursor cursor = null;

        try {
            cursor = pContext.getContentResolver().query(FLAG_CONTENT_URI, new String[]{"name", "flag"}, "flag=?", new String[]{"1"}, null);
            if (cursor == null) {
                return null;
            }

            if (cursor.getCount() < 1) {
                cursor.close();
                return null;
            }

            flags = new ArrayList<String>(cursor.getCount());
            if (!cursor.moveToFirst())
                return null;

            while (!cursor.isAfterLast()) {
                flags.add(cursor.getString(0));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }
        return flags;

    }

    public static void speakOut(final Context pContext, final String textToSpeak) {
    }

    public static boolean isTipsEnabled(Context context) {
        boolean tips = false;
        String value = getValue(context, "tips");
        tips = value != null && value.equalsIgnoreCase("true");
        return tips;
    }

    /**
     * A non-numeric userId is printed and the fallback 1016 is used instead, giving "ES-01016".
     */
    public static String getESidFromUserId(String userId) {
        Log.e("userId userId", "userId " + userId);
        int id = 1016;
        try {
            id = Integer.parseInt(userId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Zero-padded to at least five digits, e.g. 42 gives "ES-00042" and 123456 gives
        // "ES-123456"; this is the form getUserIdFromAltelinId parses back.
        String formautted = String.format(Locale.US, "%05d", id);
        return "ES-" + formautted;
    }

    /**
     * Adds one property per name in Constants.SD_KEYS, holding the trimmed contents of the file
     * with that name under the SD block location.
     */
    public static JsonObject getSdCardInfo() {
        JsonObject jo = new JsonObject();
        for(String each: Constants.SD_KEYS) {
            jo.addProperty(each, FileUtils.getFileData(Constants.getSdBlockLocation() + "/" + each).trim());
        }

        return jo;
    }

    /**
     * Collects Build fields, the ANDROID_ID setting and the Wi-Fi MAC into one object, with imei
     * set to the empty string. If the Wi-Fi lookup throws, mac_id is left out and the other
     * properties remain.
     */
    public static JsonObject getDeviceInfo(Context context) {
        JsonObject jo = new JsonObject();
        jo.addProperty("build_time", Build.TIME);
        jo.addProperty("board", Build.BOARD);
        jo.addProperty("bootloader", Build.BOOTLOADER);
        jo.addProperty("brand", Build.BRAND);
        jo.addProperty("cpu_abi", Build.CPU_ABI);
        jo.addProperty("cpu_abi2", Build.CPU_ABI2);
        jo.addProperty("device", Build.DEVICE);
        jo.addProperty("display", Build.DISPLAY);
        jo.addProperty("fingerprint", Build.FINGERPRINT);
        jo.addProperty("hardware", Build.HARDWARE);
        jo.addProperty("host", Build.HOST);
        jo.addProperty("build_id", Build.ID);
        jo.addProperty("manufacturer", Build.MANUFACTURER);
        jo.addProperty("model", Build.MODEL);
        jo.addProperty("product", Build.PRODUCT);
        jo.addProperty("radio", Build.RADIO);
        jo.addProperty("serial", Build.SERIAL);
        jo.addProperty("tags", Build.TAGS);
        jo.addProperty("build_type", Build.TYPE);
        jo.addProperty("user", Build.USER);
        jo.addProperty("version_codename", Build.VERSION.CODENAME);
        jo.addProperty("radio_version", Build.getRadioVersion());
        jo.addProperty("android_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        try {
            jo.addProperty("imei", "");
        } catch(Exception se) {
            if(Constants.DEBUG)
                se.printStackTrace();
        }

        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            jo.addProperty("mac_id", wifiInfo.getMacAddress());
        } catch(Exception e) {
            e.printStackTrace();
        }

        return jo;
    }

    /**
     * Returns block counts for the mount point, or null if StatFs fails on the path. Byte sizes
     * follow by multiplying by block_size: 1,000 available blocks of 4,096 bytes are 4,096,000
     * bytes free.
     */
    public static JsonObject getPowerchipFileSystemInfo(String cardMountLocation) {
        JsonObject jo = null;
        try {
            StatFs sfs = new StatFs(cardMountLocation);
            jo = new JsonObject();
            jo.addProperty("available_blocks", sfs.getAvailableBlocks());
            jo.addProperty("block_count", sfs.getBlockCount());
            jo.addProperty("block_size", sfs.getBlockSize());
            jo.addProperty("free_blocks", sfs.getFreeBlocks());
        } catch (Exception e) {
            e.printStackTrace();
            jo = null;
        }

        return jo;
    }
    
    /**
     * Overload without a tag; reads the stored id from Preferences.
     */
    public static String getAltelinID(Context context) {
        Preferences pref = Preferences.getInstance(context);
        return pref.getAltelinId();
    }

    /**
     * Without the encrypted-chip setting, every book counts as licensed. Otherwise the millisecond
     * time is cut to seconds and compared with the row's start and end seconds. With today at
     * 2,000,000 ms, or 2,000 s, an end of 1,500 means expired and a start of 2,500 means not yet
     * active. A day equal to either bound counts as valid. Null is returned when the cursor is
     * null or the query throws an SQLCipher SQLException.
     */
    public static LicenseInfo isLicenseValid(Context mContext, String bookId, long todayDate) {
        long endDate, startDate;
        LicenseInfo li = new LicenseInfo();
        if (!Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
            li.setMessage("");
            li.setLicenseStatus(true);
            return li;
        }
        long todayInSeconds = todayDate / 1000;
        String altelinID = getAltelinID(mContext);
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(BookDetailsContentProvider.CONTENT_URI, BookDetailsContentProvider.projection, "user_id LIKE ? and book_id LIKE ?"
                    , new String[]{altelinID, bookId}, null);
            if (cursor != null) {
                cursor.moveToFirst();
                startDate = Long.parseLong(cursor.getString(cursor.getColumnIndex("start_date")));
                endDate = Long.parseLong(cursor.getString(cursor.getColumnIndex("end_date")));
                // "dd MMMMM" formats the day and the full month name in the default locale, e.g.
                // "05 March", with no year.
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMMMM");
                if (todayInSeconds > endDate) {
                    // Stored times are in seconds, so they are scaled back to milliseconds for
                    // Date.
                    Date date = new Date(endDate * 1000);
                    li.setMessage("Sorry, your license has been expired on " + sdf.format(date) + ".Please contact your admin for further details");
                    li.setLicenseStatus(false);
                    return li;
                } else if (todayInSeconds < startDate) {
                    Date date = new Date(startDate * 1000);
                    li.setMessage("Your license is not activated yet.It will be activated on " + sdf.format(date));
                    li.setLicenseStatus(false);
                    return li;
                } else {
                    li.setMessage("");
                    li.setLicenseStatus(true);
                    return li;
                }
            }

        } catch (SQLException e) {
            Log.e("License Validation", e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;


    }

    /**
     * Without the encrypted-chip setting, every book is valid. Otherwise the result is true when
     * the provider returns any row for the current user whose book_status matches "enabled". It is
     * false when there are no rows, when the cursor is null or on a database error.
     */
    public static boolean isValidBook(Context mContext, String bookId) {
        if (!Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
            return true;
        }
        String altelinID = getAltelinID(mContext);
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(BookDetailsContentProvider.CONTENT_URI, BookDetailsContentProvider.projection, "user_id LIKE ? and book_status LIKE ?"
                    , new String[]{altelinID, "enabled"}, null);
            if (cursor != null) {

                if (cursor.getCount() > 0)
                    return true;


            }

        } catch (android.database.SQLException e) {
            Log.e("Book Validation", e.getMessage());
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return false;
    }

    /**
     * Reads the MAC directly from WifiManager, with no fallback to the network interfaces.
     */
    private static String getWifiMacAddress(Context mContext) {
        WifiManager wifiMan = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInf = wifiMan.getConnectionInfo();
        String macAddr = wifiInf.getMacAddress();
        return macAddr;
    }

    /**
     * @return MAC address reported by the wifi manager, else the one of the wlan0 interface,
     * or 02:00:00:00:00:00 if not found.
     */
    public static String getMacAddress(Context mContext) {
        try {

            WifiManager wifiMan = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInf = wifiMan.getConnectionInfo();
            String macAddr = wifiInf.getMacAddress();
            if (macAddr != null && !macAddr.isEmpty())
                return macAddr;
            // Reached only when WifiManager gives no address. It scans the interfaces for wlan0
            // alone and returns the default address if none is found.
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null || macBytes.length == 0) {
                    return "02:00:00:00:00:00";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits and a colon, so {0x1A, 0x2B}
                    // gives "1A:2B:" before the last colon is removed below.
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }

    private static String getAppAuthorizationValue(Context mContext) {
        String wifiMacAddress = getWifiMacAddress(mContext);
        BigInteger macValue = new BigInteger(wifiMacAddress, 16);
        BigInteger pathValue = new BigInteger("/data/data/com.b2c.cengage/books/", 16);
        BigInteger res = macValue.xor(pathValue);
        return res.toString(16);
    }

    public static String getAppAuthorizerFilePath(Context mContext) {
        return "/data/data/com.b2c.cengage/." + getAppAuthorizationValue(mContext);
    }

    /**
     * A user row of type teacher decides the result at once. Otherwise the id prefix is checked,
     * so an id starting with "ET" in any case also counts.
     */
    public static boolean isTeacherLogin(Context context) {
        String altelinId = getAltelinID(context);
        UserEntry entry = UserEntry.getUser(context, altelinId);
        if (entry != null) {
            if (entry.type != null && entry.type.equalsIgnoreCase("teacher")) {
                return true;
            }
        }

        return altelinId.toLowerCase().startsWith("et");
    }

    /**
     * Same rule as isTeacherLogin, using type parent and the prefix "ep".
     */
    public static boolean isParentLogin(Context context) {
        String altelinId = getAltelinID(context);
        UserEntry entry = UserEntry.getUser(context, altelinId);
        if (entry != null) {
            if (entry.type != null && entry.type.equalsIgnoreCase("parent")) {
                return true;
            }
        }

        return altelinId.toLowerCase().startsWith("ep");
    }
}

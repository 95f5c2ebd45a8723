/*
 * Static helpers that gather device, SD card and file system facts into Gson JsonObjects, classify
 * book and package file names, and adjust views and screen orientation. They also format dates and
 * add a user_id condition to database selections, selection arguments and ContentValues. The
 * selection-string and selection-args helpers come in pairs that test the same id condition. A
 * caller must apply both halves of a pair so each added "?" placeholder gets exactly one added
 * argument. Every id helper looks the id up through DeviceUtils on each call rather than caching
 * it.
 */
package com.altelin.android.lib.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.StatFs;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.altelin.android.constants.EConstants;
import com.altelin.ignitor.application.IgnitorApplication;
import com.google.gson.JsonObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Utils {

    /**
     * A book path is only treated as having an embedded table of contents when it contains this
     * string; see isTocEmbedded.
     */
    public static final String SPECIAL_EPUB_NAME = "9781782367970";


    /**
     * Each key in EConstants.SD_KEYS names a file under the mmcblk1 device directory in sysfs; the
     * file's trimmed contents are stored under that same key.
     */
    public static JsonObject getSdCardInfo(){
        JsonObject jo = new JsonObject();
        for(String each : EConstants.SD_KEYS){
            jo.addProperty(each, (FileUtils.getFileData("/sys/block/mmcblk1/device/" + each)).trim());

        }
        return jo;

    }

    /**
     * Combines the Build constants, the radio version, ANDROID_ID and the Wi-Fi MAC into one flat
     * object whose property names are fixed strings.
     */
    public static JsonObject getDeviceInfo(Context context) {

        JsonObject jo = new JsonObject();

        jo.addProperty("build_time", Build.TIME);
        jo.addProperty("board",Build.BOARD);
        jo.addProperty("bootloader",Build.BOOTLOADER);
        jo.addProperty("brand",Build.BRAND);
        jo.addProperty("cpu_abi",Build.CPU_ABI);
        jo.addProperty("cpu_abi2",Build.CPU_ABI2);
        jo.addProperty("device",Build.DEVICE);
        jo.addProperty("display",Build.DISPLAY);
        jo.addProperty("fingerprint",Build.FINGERPRINT);
        jo.addProperty("hardware",Build.HARDWARE);        
        jo.addProperty("host",Build.HOST);
        jo.addProperty("build_id",Build.ID);
        jo.addProperty("manufacturer",Build.MANUFACTURER);
        jo.addProperty("model",Build.MODEL);
        jo.addProperty("product",Build.PRODUCT);
        jo.addProperty("radio",Build.RADIO);
        jo.addProperty("serial",Build.SERIAL);
        jo.addProperty("tags",Build.TAGS);
        jo.addProperty("build_type",Build.TYPE);
        jo.addProperty("user",Build.USER);
        jo.addProperty("version_codename",Build.VERSION.CODENAME);
        
        jo.addProperty("radio_version",Build.getRadioVersion());
        
        jo.addProperty("android_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        try {
            jo.addProperty("imei", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        /* WIFI Manager */
        try {
            // If the Wi-Fi service or its connection info is unavailable, the exception is caught
            // and printed, and only mac_id is left out of the result.
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            String m_szWLANMAC = wm.getConnectionInfo().getMacAddress();
            jo.addProperty("mac_id", m_szWLANMAC);
        } catch (Exception e){
            e.printStackTrace();
        }

        return jo;
    }

    /**
     * Returns null instead of a partial object when StatFs fails, so callers must check for null.
     * Values are counts of blocks: 1000 available blocks with a block_size of 4096 means 4,096,000
     * bytes free.
     */
    public static JsonObject getPowerchipFileSystemInfo(String cardMountLocation) {
        JsonObject jo ;
        try{
            StatFs sfs = new StatFs(cardMountLocation);
            jo = new JsonObject();
            jo.addProperty("available_blocks", sfs.getAvailableBlocks());
            jo.addProperty("block_count", sfs.getBlockCount());
            jo.addProperty("block_size", sfs.getBlockSize());
            jo.addProperty("free_blocks", sfs.getFreeBlocks());

        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
        return jo;
    }

    /**
     * Each byte becomes two hex digits, and the whole string is then lowercased. Negative bytes
     * print as their unsigned value, so {0x0A, (byte) 0xFF} gives "0aff"; an empty array gives "".
     */
    public static String getStringFromByteArray(byte[] inputByte){
        StringBuilder sb = new StringBuilder();
        for(byte b : inputByte){
            sb.append(String.format(Locale.US, "%02X", b));
        }
        return sb.toString().toLowerCase();
    }

    /**
     * The check is case-sensitive, and ".epkg" counts both as a book here and as a package in
     * isPackage.
     */
    public static boolean isBook(String filePath) {
        return filePath.endsWith(".epkg") || filePath.endsWith(".epub");
    }

    public static boolean isPackage(String fileName) {
        return fileName.endsWith(".zip") || fileName.endsWith(".epkg");
    }

    /**
     * Pins the activity to the orientation it currently shows, picking the reverse variant from
     * the display rotation. For example, a landscape configuration at ROTATION_270 locks to
     * REVERSE_LANDSCAPE, and a portrait one at ROTATION_90 locks to REVERSE_PORTRAIT.
     */
    public static void lockOrientation(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();

        int provideOrientation;
        switch (activity.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                if ((rotation == Surface.ROTATION_0) || (rotation == Surface.ROTATION_270)) {
                    provideOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else {
                    provideOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                if ((rotation == Surface.ROTATION_0) || (rotation == Surface.ROTATION_90)) {
                    provideOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else {
                    provideOrientation =  ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                }
                break;
            default:
                // An undefined or square configuration leaves the requested orientation untouched.
                return;
        }
        activity.setRequestedOrientation(provideOrientation);
    }

    /**
     * Returns only the bare name of the first regular file ending in ".pdf", in File.list order,
     * which is unspecified. The result is "" when the folder is missing and null when it exists
     * but holds no such file, so callers can tell the two apart.
     */
    public static String findPdfInFolder(String path) {
        File parentFolder = new File(path);

        if (parentFolder.exists()) {
            for(String s: parentFolder.list()){
                if(!new File(parentFolder, s).isDirectory()) {
                    if (s.endsWith(".pdf")) {
                        return s;
                    }
                }
            }
        } else {
            Log.d("Utils", "pdf parent folder doesn't exist");
            return "";
        }
        return null;
    }

    public static boolean hasToc(String bookPath) {
        // bookPath is treated as an extracted book directory, and toc.db is looked for directly
        // inside it.
        File tocDbFile = new File(bookPath + "/toc.db");
        return tocDbFile.exists();
    }

    public static boolean isTocEmbedded(String bookPath) {
        // Because of short-circuit evaluation, the zip is only opened for paths containing
        // SPECIAL_EPUB_NAME.
        return (bookPath.contains(SPECIAL_EPUB_NAME) && ZipUtils.getZipEntry(bookPath, "toc/chapters.json") != null);
    }

    /**
     * INVISIBLE is treated like GONE and becomes VISIBLE; a null view is ignored.
     */
    public static void toggleViewVisibility(View v){
        if(v != null) {
            if (v.getVisibility() == View.VISIBLE) {
                v.setVisibility(View.GONE);
            } else {
                v.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * Returns true for every action, so when used as a touch handler's result it consumes each
     * event. ACTION_MOVE and ACTION_OUTSIDE leave the current alpha unchanged.
     */
    public static boolean makeButtonTransparent(View v, MotionEvent event, double storeAlphaValue){
        switch( event.getAction() ) {

            case MotionEvent.ACTION_DOWN :
                // Dim the view to the given opacity while pressed
                v.setAlpha( (float) storeAlphaValue );
                break;
            case MotionEvent.ACTION_OUTSIDE :
                break;
            case MotionEvent.ACTION_UP :
            case MotionEvent.ACTION_CANCEL :
                // Restore full opacity
                v.setAlpha(1F);
        }
        return true;
    }

    /**
     * Returns true only when the package has a launch intent and that intent resolves to at least
     * one activity under MATCH_DEFAULT_ONLY.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
        boolean result = false;
        if (launchIntent != null) {
            List<ResolveInfo> list = pm.queryIntentActivities(launchIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0) {
                result = true;
            }
        }
        return result;
    }

    // Intent that brings the course screen to the front
    public static Intent navigateToHomeScreen () {
        Intent activityLauncher = new Intent(Intent.ACTION_MAIN);
        // NEW_TASK allows starting from a non-activity context. CLEAR_TOP with SINGLE_TOP reuses
        // an existing instance of the target, finishing the activities above it, instead of
        // creating a new one.
        activityLauncher.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        activityLauncher.setComponent(new ComponentName("com.b2c.cengage", "com.altelin.ignitor.CourseScreenActivity"));
        return activityLauncher;
    }
    
    // Convert from DP to Pixel
    public static int dpToPx(int dp)
    {
        // Uses the system display density rather than an activity's. For example, 10 dp at density
        // 2.75 gives 27.5, truncated to 27.
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) ((float) dp * density);
    }

    public static CharSequence getFormattedDate(long date) {
        // The input is in seconds and is scaled to milliseconds: 86400 becomes 86,400,000 ms,
        // shown as 02.01.1970 in a UTC time zone.
        Date tempDate = new Date(date * 1000);
        return DateFormat.format("dd.MM.yyyy", tempDate);
    }

    public static CharSequence getFormattedTime(long timeMs) {
        Date tempDate = new Date(timeMs);
        // Unlike getFormattedDate, this takes milliseconds. It builds a new SimpleDateFormat with
        // the default locale and time zone on each call, so no formatter is shared between
        // threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        return sdf.format(tempDate);
    }


    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches on the fully qualified class name. On newer Android versions getRunningServices
        // reports only the caller's own services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Must be used together with selectionArgsWithAltelinId, which appends its argument under the
     * same condition, so the placeholders and arguments stay aligned. For example, "a = ?" becomes
     * "a = ? and  user_id like ? ". With no id, the input is returned unchanged, even if it is
     * null.
     */
    public static String selectionStringWithAltelinId(String selection) {
        String columnWithAltelinId = "user_id";

        // The id is read again in selectionArgsWithAltelinId. Both calls must see the same
        // non-empty id, or the placeholders and arguments fall out of step.
        String altelinId = DeviceUtils.getAltelinID(IgnitorApplication.getContext());
        if (altelinId != null && !altelinId.isEmpty()) {
            if (selection != null && !selection.isEmpty()) {
                selection += " and  " + columnWithAltelinId + " like ? ";
            } else {
                selection = " " + columnWithAltelinId + " like ? ";
            }

        }

        return selection;
    }

    public static String[] selectionArgsWithAltelinId(String[] selectionArgs) {
        String altelinId = DeviceUtils.getAltelinID(IgnitorApplication.getContext());
        if (altelinId != null && !altelinId.isEmpty()) {
            if (selectionArgs != null) {
                int Len = selectionArgs.length;
                // Arrays.copyOf builds a new array, so the caller's array is not changed: {"x"}
                // becomes a new {"x", id}.
                selectionArgs = Arrays.copyOf(selectionArgs, Len + 1);
                selectionArgs[Len] = DeviceUtils.getAltelinID(IgnitorApplication.getContext());
            } else {
                selectionArgs = new String[] {DeviceUtils.getAltelinID(IgnitorApplication.getContext())};
            }
        }

        return selectionArgs;
    }


    /**
     * Puts the id into the passed object and returns that same object, so values must be non-null
     * whenever an id is set.
     */
    public static ContentValues contentValuesWithAltelinId(ContentValues values) {
        String columnWithAltelinId = "user_id";
        String altelinId = DeviceUtils.getAltelinID(IgnitorApplication.getContext());
        if (altelinId != null && !altelinId.isEmpty()) {
            values.put(columnWithAltelinId, altelinId);
        }
        return values;
    }

    /**
     * A user id of 0 means there is no user, and the selection is returned unchanged. The match
     * uses "= ?" rather than LIKE and must be paired with selectionArgsWithUserId.
     */
    public static String selectionStringWithUserId(String selection) {
        String columnWithAltelinId = "user_id";

        int userID = DeviceUtils.getUserID(IgnitorApplication.getContext(), "");
        if (userID != 0) {
            if (selection != null && !selection.isEmpty()) {
                selection += " and  " + columnWithAltelinId + " = ? ";
            } else {
                selection = " " + columnWithAltelinId + " = ? ";
            }

        }

        return selection;
    }

    public static String[] selectionArgsWithUserId(String[] selectionArgs) {
        int userID = DeviceUtils.getUserID(IgnitorApplication.getContext(), "");
        if (userID != 0) {
            if (selectionArgs != null) {
                int Len = selectionArgs.length;
                selectionArgs = Arrays.copyOf(selectionArgs, Len + 1);
                // The integer id is appended as its decimal string, so 42 becomes "42", matching
                // the "= ?" added by selectionStringWithUserId.
                selectionArgs[Len] = DeviceUtils.getUserID(IgnitorApplication.getContext(), "") + "";
            } else {
                selectionArgs = new String[] {DeviceUtils.getUserID(IgnitorApplication.getContext(), "") + ""};
            }
        }

        return selectionArgs;
    }

    public static ContentValues contentValuesWithUserId(ContentValues values) {
        String columnWithAltelinId = "user_id";

        // The values object is modified in place and returned, as in contentValuesWithAltelinId.
        int userID = DeviceUtils.getUserID(IgnitorApplication.getContext(), "");
        if (userID != 0) {
            // Stored as an integer, unlike the string id in contentValuesWithAltelinId.
            values.put(columnWithAltelinId, userID);
        }
        return values;
    }

    /**
     * A null or empty list gives "". Otherwise each entry is followed by the delimiter and the
     * last one is cut off: ", " with [a, b] builds "a, b, " and trims 2 characters to "a, b".
     */
    public static String stringJoin(String delimiter, Collection<String> list) {
        StringBuilder appendable = new StringBuilder("");
        String csvString = "";
        if (list != null && list.size() != 0) {
            for (String entry : list) {
              appendable.append(entry + delimiter);
            }
            // drop the trailing delimiter
            appendable.setLength(appendable.length() - String.valueOf(delimiter).length());
            csvString = appendable.toString();
        }
        return csvString;
    }

}

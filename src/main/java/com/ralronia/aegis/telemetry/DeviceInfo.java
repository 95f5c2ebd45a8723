/*
 * Supplies device details for the session's init payload and a JSON merge for buffered stats. Each
 * string detail is cut to a fixed length, and a null value becomes the text "NULLSTRING". The
 * three log methods have empty bodies, so every log call in the telemetry classes does nothing.
 */
package com.ralronia.aegis.telemetry;

import android.os.Build;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class DeviceInfo {

    // logging is disabled in this build
    public static void logError(String tag, String message) {
    }

    public static void logInfo(String tag, String message) {
    }

    public static void logDebug(String tag, String message) {
    }

    /**
     * The merge is shallow: top-level keys from the second object replace those of the first, and
     * nested objects are replaced whole, not merged.
     */
    public static String mergeJson(String objStr1, String objStr2) throws JSONException {
        JSONObject[] src = new JSONObject[] { new JSONObject(objStr1), new JSONObject(objStr2) };
        JSONObject target = new JSONObject();
        for (JSONObject j : src) {
            Iterator<String> keyIter = j.keys();
            while (keyIter.hasNext()) {
                String key = keyIter.next();
                Object value = j.get(key);
                target.put(key, value);
            }
        }
        return target.toString();
    }

    static String sdkVersion() {
        String sdkVer;
        try {
            sdkVer = "1.0.0-alpha3";
        } catch (Exception exc) {
            sdkVer = null;
        }
        return truncate(sdkVer, 30);
    }

    static String platform() {
        return "videovendor";
    }

    static String osName() {
        return "Android";
    }

    static String primaryAbi() {
        String primaryAbi;
        try {
            // The test is strictly greater, so API levels up to Lollipop itself read `CPU_ABI`.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                primaryAbi = Build.SUPPORTED_ABIS[0];
            } else {
                primaryAbi = Build.CPU_ABI;
            }
        } catch (Exception exc) {
            primaryAbi = null;
        }
        return truncate(primaryAbi, 20);
    }

    static String secondaryAbi() {
        String secondaryAbi;
        try {
            // A device listing a single ABI makes index 1 throw; that is caught, so the result
            // becomes "NULLSTRING".
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                secondaryAbi = Build.SUPPORTED_ABIS[1];
            } else {
                secondaryAbi = Build.CPU_ABI2;
            }
        } catch (Exception exc) {
            secondaryAbi = null;
        }
        return truncate(secondaryAbi, 20);
    }

    static int apiLevel() {
        return Build.VERSION.SDK_INT;
    }

    static String deviceName() {
        String devName;
        try {
            devName = Build.MANUFACTURER;
            // This yields manufacturer, brand and model joined by "__", cut to 50 characters.
            devName = devName + "__" + Build.BRAND;
            devName = devName + "__" + Build.MODEL;
        } catch (Exception exc) {
            devName = null;
        }
        return truncate(devName, 50);
    }

    /**
     * A null string gives "NULLSTRING" and a non-positive count gives "INVALIDINDEX"; otherwise
     * ("abcdef", 3) gives "abc", and a string shorter than the count is returned whole.
     */
    private static String truncate(String str, int count) {
        String ret;
        if (str == null) {
            ret = "NULLSTRING";
        } else if (count <= 0) {
            ret = "INVALIDINDEX";
        } else {
            ret = str.substring(0, Math.min(str.length(), count));
        }
        return ret;
    }
}

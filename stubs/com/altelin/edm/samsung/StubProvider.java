package com.altelin.edm.samsung;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the device's MDM app (com.altelin.edm.samsung, the device manager on managed
 * tablets), which can't be had here. Its provider content://com.altelin.edm.samsung.stubprovider
 * takes a policy request in an insert (SKEY, and JINPUT: a JSON array of {policyName, methodName,
 * data}) and answers in the returned Uri: the URL-encoded JSON array of one {"RESULT": {"value":
 * done}} per request. Like the real one it acts only while its device admin
 * (com.altelin.edm.samsung.AltelinAdmin) is active. This device keeps the policies it was given
 * that it reads back: lock state, disabled apps, install/uninstall permissions, and the apps it
 * installed (an app file is "&lt;package&gt;.apk"). Not part of the app:
 * register it where the device has it (tests: Robolectric.setupContentProvider).
 */
public class StubProvider extends ContentProvider {

    public static final String AUTHORITY = "com.altelin.edm.samsung.stubprovider";
    private static final ComponentName ADMIN = new ComponentName("com.altelin.edm.samsung",
            "com.altelin.edm.samsung.AltelinAdmin");

    private static boolean locked;
    private static final Set<String> disabledApps = new HashSet<>();
    private static final Set<String> installAllowed = new HashSet<>();
    private static final Set<String> uninstallAllowed = new HashSet<>();
    /** Package to the app file it was installed or last updated from. */
    private static final Map<String, String> installed = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        JSONArray replies = new JSONArray();
        try {
            JSONArray requests = new JSONArray(values.getAsString("JINPUT"));
            for (int i = 0; i < requests.length(); i++) {
                JSONObject request = requests.getJSONObject(i);
                boolean done = isAdminActive() && apply(request.getString("policyName"),
                        request.getString("methodName"), request.optJSONObject("data"));
                replies.put(new JSONObject().put("RESULT", new JSONObject().put("value", done)));
            }
        } catch (JSONException e) {
            return Uri.parse(Uri.encode("[]"));
        }
        return Uri.parse(Uri.encode(replies.toString()));
    }

    private boolean isAdminActive() {
        DevicePolicyManager dpm = (DevicePolicyManager) getContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
        return dpm != null && dpm.isAdminActive(ADMIN);
    }

    private static synchronized boolean apply(String policy, String method, JSONObject data) throws JSONException {
        if (data == null) {
            data = new JSONObject();
        }
        String pkg = data.optString("packageName", null);
        switch (policy + "." + method) {
            case "ALTELIN.lock": locked = true; return true;
            case "ALTELIN.unlockfull": locked = false; return true;
            case "AP.setDisableApplication": return mark(disabledApps, pkg, true);
            case "AP.setEnableApplication": return mark(disabledApps, pkg, false);
            case "AP.addAppPackageNameToWhiteList": return pkg != null;
            case "AP.setApplicationInstallationEnabled": return mark(installAllowed, pkg, true);
            case "AP.setApplicationInstallationDisabled": return mark(installAllowed, pkg, false);
            case "AP.setApplicationUninstallationEnabled": return mark(uninstallAllowed, pkg, true);
            case "AP.setApplicationUninstallationDisabled": return mark(uninstallAllowed, pkg, false);
            case "AP.isApplicationInstalled": return pkg != null && installed.containsKey(pkg);
            case "AP.installApplication": {
                String file = data.optString("apkFilePath", "");
                String app = packageOf(file);
                if (app == null || installed.containsKey(app) || !installAllowed.contains(app)) {
                    return false;
                }
                installed.put(app, file);
                return true;
            }
            case "AP.updateApplication": {
                String file = data.optString("apkFilePath", "");
                String app = packageOf(file);
                if (app == null || !installed.containsKey(app)) {
                    return false;
                }
                installed.put(app, file);
                return true;
            }
            case "AP.uninstallApplication":
                return pkg != null && uninstallAllowed.contains(pkg) && installed.remove(pkg) != null;
            case "AP.kioskmode":
            case "AP.setApplicationNotificationMode":
            case "RP.setUsbDebuggingEnabled":
            case "RP.allowSDCardWrite":
            case "RP.allowStatusBarExpansion":
            case "RP.setHomeKeyState":
                return true;
            default:
                return false;
        }
    }

    private static boolean mark(Set<String> packages, String pkg, boolean in) {
        if (pkg == null) {
            return false;
        }
        if (in) {
            packages.add(pkg);
        } else {
            packages.remove(pkg);
        }
        return true;
    }

    /** The package an app file holds ("&lt;package&gt;.apk"), or null when there is no such file. */
    private static String packageOf(String path) {
        File file = new File(path);
        if (!file.isFile() || !file.getName().endsWith(".apk")) {
            return null;
        }
        return file.getName().substring(0, file.getName().length() - 4);
    }

    // ---- the device's state, as its settings screens would show it ---------------------------

    public static synchronized boolean isLocked() {
        return locked;
    }

    public static synchronized boolean isDisabled(String pkg) {
        return disabledApps.contains(pkg);
    }

    public static synchronized String installedFrom(String pkg) {
        return installed.get(pkg);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

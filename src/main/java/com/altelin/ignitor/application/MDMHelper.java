/*
 * Locks down a device by sending JSON policy requests to a separate device-management package
 * through its content provider, and by running root shell commands that rename installed APK files
 * and delete media folders. Each policy call builds a one-element JSON array of an object with
 * policyName, methodName and data, inserts it with a key into the provider, and parses the decoded
 * result Uri as a JSON array. Most policy methods first check that the management package's
 * device-admin component is active and return false otherwise. lockDevice and unLockDevice run on
 * background threads and pair the admin lock or unlock with enabling or disabling a fixed package
 * list, while blockApplications reads a whitelist file from app storage to decide which APK files
 * to rename.
 */
package com.altelin.ignitor.application;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.altelin.android.lib.root.utils.RootTools;
import com.altelin.android.lib.root.utils.RootToolsException;
import com.altelin.android.lib.utils.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MDMHelper {

    public final static String ALTELIN_MDM_PKG = "com.altelin.edm.samsung";
    /**
     * Class name of the device-admin receiver, built by appending to the management package name;
     * isAdminEnabled pairs the two into a ComponentName.
     */
    public final static String ALTELIN_MDM_ADMIN = ALTELIN_MDM_PKG + ".AltelinAdmin";
    public final static int ENABLE_ADMIN_REQ_CODE = 1004;

    /**
     * Sent as data.mode by disableNotifications.
     */
    public final static int APP_NOTIFICATION_BLOCK_ALL = 2;
    public final static int APP_INSTALL_DISALLOW = 0;
    public final static int APP_INSTALL_ALLOW = 1;
    /**
     * Held for the object's lifetime and used for the device policy service, the content resolver,
     * the package manager and the app files directory.
     */
    private Context context;

    public static final String LAUNCHER_PKG = "com.altelin.app.launcherblack";


    public MDMHelper(Context context) {
        this.context = context;
    }


    /**
     * Returns at once; the worker thread sends the admin lock first and then calls
     * setDevicePolicies(true), which starts yet another thread, so the package disables finish
     * some time after this thread ends. The boolean from doMDMLock is discarded, so a failed lock
     * does not stop the disables.
     */
    public void lockDevice() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                doMDMLock();
                setDevicePolicies(true);
            }
        }).start();

    }

    /**
     * Uses the reverse order of lockDevice: package enables are started first, but because
     * setDevicePolicies runs them on its own thread, they can still be in progress while the
     * unlockfull request is sent.
     */
    public void unLockDevice() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                setDevicePolicies(false);
                doMDMUnLock();
            }
        }).start();
    }


    /**
     * Any exception while getting the service or querying it is caught and printed, and the method
     * then reports false, so callers treat an error the same as an inactive admin.
     */
    private boolean isAdminEnabled() {
        boolean isAdminActive = false;
        try {
            ComponentName adminComponent = new ComponentName(ALTELIN_MDM_PKG, ALTELIN_MDM_ADMIN);
            DevicePolicyManager mDevicePolicyManager =
                    (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);

            isAdminActive = mDevicePolicyManager.isAdminActive(adminComponent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isAdminActive;
    }

    /**
     * Sends the JSON request in the JINPUT value and a fixed key in SKEY through
     * ContentResolver.insert. The provider's answer comes back inside the returned Uri, and
     * Uri.decode turns it back into JSON text. A null Uri from insert makes toString throw
     * NullPointerException, which doMDMLock and doMDMUnLock catch along with every other
     * Exception.
     */
    private String executeMdm(String jinput) {
        Uri stub = Uri.parse("content://" + ALTELIN_MDM_PKG + ".stubprovider");
        ContentValues values = new ContentValues();
        values.put("SKEY", "YOUR_MDM_SECRET_KEY");
        values.put("JINPUT", jinput);
        Uri response = this.context.getContentResolver().insert(stub, values);
        String decode = Uri.decode(response.toString());
        return decode;
    }

    /**
     * Returns the boolean "value" of the first response element. It returns false when the admin
     * is inactive, when the response array is empty, or on any exception, including unparsable
     * text or a missing key.
     */
    private boolean doMDMLock() {
        boolean status = false;

        if (isAdminEnabled()) {
            try {
                // Request shape is [{"policyName":"ALTELIN","methodName":"lock","data":{}}].
                JSONArray sources = new JSONArray();
                JSONObject policy = new JSONObject();
                JSONObject value = new JSONObject();

                policy.put("policyName", "ALTELIN");
                policy.put("methodName", "lock");

                policy.put("data", value);
                sources.put(policy);

                String executeMDM = executeMdm(sources.toString());
                // Unlike executeMdm1, this path reads "value" directly on the first array element
                // rather than inside a RESULT object.
                JSONArray jsonArray = new JSONArray(executeMDM);
                if (jsonArray.length() > 0) {
                    status = jsonArray.getJSONObject(0).getBoolean("value");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return status;
    }

    /**
     * Same flow as doMDMLock, except that methodName is "unlockfull".
     */
    private boolean doMDMUnLock() {
        boolean status = false;

        if (isAdminEnabled()) {
            try {
                JSONArray sources = new JSONArray();
                JSONObject policy = new JSONObject();
                JSONObject value = new JSONObject();

                policy.put("policyName", "ALTELIN");
                policy.put("methodName", "unlockfull");

                policy.put("data", value);
                sources.put(policy);

                String executeMDM = executeMdm(sources.toString());
                JSONArray jsonArray = new JSONArray(executeMDM);
                if (jsonArray.length() > 0) {
                    status = jsonArray.getJSONObject(0).getBoolean("value");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return status;
    }


    /**
     * Remounts /system read-write through the root shell so that renames under /system/app in
     * blockApplications can succeed. Errors are only printed, so blocking goes ahead even if the
     * remount failed.
     */
    private void mountSystem() {
        try {
            RootTools.sendShell("mount -o rw,remount /system /system", -1);
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (RootToolsException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
    }

    // Renames the APK to a .bkp file so the app can no longer be loaded
    private void blockApplication(String file) {
        // Every ".apk" in the path is replaced, for example "/data/app/com.example-1.apk" becomes
        // "/data/app/com.example-1.bkp". Moving the file back to its old name would restore the
        // app.
        String apkBkFileName = file.replace(".apk", ".bkp");
        String command = "busybox mv "  + file + " " + apkBkFileName;
        try {
            RootTools.sendShell(command, -1);
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (RootToolsException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
    }

    /**
     * Recursively deletes the Notifications folder on external storage through the root shell;
     * failures are printed and otherwise ignored.
     */
    public void removeNotifications(){
        String command = "busybox rm -r /mnt/sdcard/Notifications";
        try {
            RootTools.sendShell(command, -1);
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (RootToolsException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }

    }

	/**
	 * Same as removeNotifications, but for the Ringtones folder.
	 */
	public void removeRingtones(){
        String command = "busybox rm -r /mnt/sdcard/Ringtones";
        try {
            RootTools.sendShell(command, -1);
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (RootToolsException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }

    }

    /**
     * Walks every installed package and renames its APK unless a whitelist entry covers it; then
     * it removes the notification and ringtone folders. It needs root for both the remount and the
     * renames.
     */
    public void blockApplications() {

        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm
                .getInstalledPackages(PackageManager.GET_META_DATA);
        int i = 0;

        // Runs once before the loop, because system APKs can only be renamed while /system is
        // writable.
        mountSystem();

        for (PackageInfo packageInfo : packages) {

            ApplicationInfo appInfo = packageInfo.applicationInfo;
            String file = appInfo.sourceDir;
            // The whitelist file is read again for every package, so edits to the file during the
            // walk affect the later packages.
            ArrayList<String> allowedApps = getWhitelistApps();
            ArrayList<String> whitelistedPackages = getWhitelistedPackages();
            // If both lists are empty, including when whitelist.txt is missing (both readers then
            // return empty lists), the method returns before blocking anything. That return also
            // skips removeNotifications and removeRingtones. A blank line in the file counts
            // toward getWhitelistApps, so it prevents this early return.
            if (allowedApps.size() + getWhitelistedPackages().size() == 0)
                return;

            // Any package whose source path contains this substring is never blocked, whatever the
            // whitelist says.
            if (file.contains("com.b2c.cengage"))
                continue;

            if (file.startsWith("/system/app")) {

                // System app entries must equal the path remainder exactly. For example,
                // "/system/app/Browser.apk" is kept only if the file has the line "Browser.apk".
                if (!allowedApps.contains(file.replace("/system/app/", ""))) {
                    blockApplication(file);
                    i = i + 1;
                }
            } else if (file.startsWith("/data/app")) {
                // Turns the path into a whitelist-style string. For example,
                // "/data/app/com.example-1.apk" becomes "package::com.example-1.apk", so an entry
                // "package::com.example" matches it as a prefix. A shorter entry such as
                // "package::com.ex" would match it too.
                String allowedPackage = file.replace("/data/app/", "package::");
                // Counts the whitelist entries that are not a prefix. For example, with entries
                // "package::a" and "package::com.example", the path above gives count 1, so it is
                // not blocked.
                int count = 0;
                for (String eachPackage : whitelistedPackages) {
                    if (!allowedPackage.startsWith(eachPackage)) {
                        count = count + 1;
                    }
                }
                // Block only if no whitelisted package prefix matched
                if (count == whitelistedPackages.size()) {
                    // When the package list is empty, count 0 equals size 0, so every /data/app
                    // APK is blocked and only system-app entries protect anything.
                    blockApplication(file);
                    i = i + 1;
                }
            }
        }
        // Runs only when the loop completes without the early return.
        removeNotifications();
        removeRingtones();


    }

    // Whitelist entries prefixed with "package::"
    private ArrayList<String> getWhitelistedPackages() {
        // Reads files/whitelist.txt line by line and keeps the lines starting with "package::",
        // prefix included, because blockApplications matches against strings that carry the same
        // prefix. A missing file or a read error prints a message and returns the lines collected
        // so far.
        ArrayList<String> allowedApps = new ArrayList<>();
        try {
            File whitelistFile = new File(context.getFilesDir(), "whitelist.txt");
            FileInputStream fstream = new FileInputStream(whitelistFile);

            // Get the object of DataInputStream

            DataInputStream in = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String strLine;

            // Read File Line By Line

            while ((strLine = br.readLine()) != null) {
                if (strLine.startsWith("package::")) {
                    allowedApps.add(strLine);
                }
            }
            in.close();

        } catch (Exception e) {

            System.err.println("Error: " + e.getMessage());

        }
        return allowedApps;
    }


    // Whitelist entries without the "package::" prefix
    private ArrayList<String> getWhitelistApps() {
        // Keeps every line that getWhitelistedPackages rejects, so the two methods split the file
        // between them. Entries here are matched as /system/app file names, and empty lines are
        // kept as well.
        ArrayList<String> allowedApps = new ArrayList<>();
        try {
            File whitelistFile = new File(context.getFilesDir(), "whitelist.txt");
            FileInputStream fstream = new FileInputStream(whitelistFile);

            // Get the object of DataInputStream

            DataInputStream in = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String strLine;

            // Read File Line By Line

            while ((strLine = br.readLine()) != null) {
                if (!strLine.startsWith("package::")) {
                    allowedApps.add(strLine);
                }
            }
            in.close();

        } catch (Exception e) {

            System.err.println("Error: " + e.getMessage());

        }
        return allowedApps;
    }


    /**
     * Starts its own thread even though both callers are already off the main thread, so the
     * method returns at once and the caller's next step runs concurrently.
     */
    private void setDevicePolicies(boolean isLock) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Some names occur more than once in the array, and each occurrence sends its own
                // request, in array order.
                String[] apksPackages = {"com.sec.android.app.launcher","android.googleSearch.googleSearchWidget","com.android.contacts","com.android.email","com.android.exchange","com.android.mms","com.android.musicfx",
                        "com.android.phone","com.android.providers.contacts","com.android.providers.telephony","com.google.android.apps.maps","com.google.android.gm",
                "com.google.android.apps.uploader","com.google.android.apps.plus","com.google.android.googlequicksearchbox","com.google.android.voicesearch",
                "com.google.android.marvin.talkback","com.google.android.street", "com.google.android.talk","com.android.musicfx","com.sec.android.app.camera",
                "com.sec.android.app.music","com.sec.android.app.myfiles","com.sec.android.app.samsungapps","com.sec.android.app.samsungapps.una2",
                "com.sec.android.app.ve","com.sec.android.app.wallpaperchooser","com.sec.android.daemonapp.ap.accuweather",
                 "com.sec.android.daemonapp.ap.yahoonews", "com.sec.android.daemonapp.ap.yahoostock.stockclock", "com.sec.android.gallery3d",
                "com.sec.android.widgetapp.at.hero.accuweather.widget", "com.sec.android.widgetapp.at.yahoostock.stockclock", "com.sec.android.widgetapp.ap.yahoonews",
                 "com.sec.android.widgetapp.at.hero.accuweather", "com.siso.photoWall","com.google.android.gsf.login","com.google.android.gsf",
                "com.google.android.gms","com.android.bluetooth","com.samsung.avrcp",
                         "com.sec.android.app.bluetoothtest","com.dropbox.android","com.sec.chaton","com.kobobooks.samsung.android",
                "com.newspaperdirect.pressreader.android.samsung","com.zinio.samsung.android","com.osp.app.signin","com.sec.android.app.DataCreate",
                        "com.sec.android.app.FileShareClient","com.sec.android.app.FileShareServer","com.sec.android.app.SecSetupWizard",
                        "com.sec.android.app.bluetoothtest","com.sec.android.app.camera","com.sec.android.app.controlpanel","com.sec.android.app.gamehub",
                        "com.sec.android.app.kieswifi","com.sec.android.app.lcdtest","com.sec.android.app.memo","com.sec.android.app.minimode.res",
                        "com.sec.android.app.mobileprint","com.sec.android.app.music","com.sec.android.app.myfiles","com.sec.android.app.personalization","com.sec.android.app.phoneutil","com.sec.android.app.popupcalculator",
                        "com.sec.android.app.popupuireceiver","com.sec.android.app.readershub","com.sec.android.app.samsungapps","com.sec.android.app.samsungapps.una2",
                        "com.sec.android.app.selftestmode","com.sec.android.app.servicemodeapp","com.sec.android.app.shareapp","com.sec.android.app.soundplayer","com.sec.android.app.sysscope",
                        "com.sec.android.app.videoplayer","com.sec.android.app.wallpaperchooser","com.sec.android.app.wlantest","com.sec.android.app.worldclock",
                        "com.sec.android.daemonapp.ap.yahoonews","com.sec.android.daemonapp.ap.yahoostock.stockclock","com.sec.android.drmpopup","com.sec.android.gallery3d",
                        "com.sec.android.mimage.photoeditor","com.sec.android.nearby.mediaserver","com.sec.android.preloadinstaller","com.sec.android.provider.badge",
                        "com.sec.android.provider.logsprovider","com.sec.android.saslideshow","com.sec.android.widgetapp.SPlannerAppWidget","com.sec.android.widgetapp.analogclocksimple","com.sec.android.widgetapp.analogclockunique","com.sec.android.widgetapp.ap.yahoonews",
                        "com.sec.android.widgetapp.at.yahoostock.stockclock","com.sec.android.widgetapp.digitalclock","com.sec.android.widgetapp.dualclockanalog",
                        "com.sec.android.widgetapp.dualclockdigital","com.sec.android.widgetapp.minipaper","com.sec.android.widgetapp.programmonitorwidget","com.sec.android.widgetapp.weatherclock","com.sec.chaton","com.sec.dsm.phone","com.sec.enterprise.permissions","com.sec.minimode.minidialertabservice",
                        "com.sec.minimode.mms","com.sec.minimode.music","com.sec.minimode.taskcloser","com.sec.phone","com.siso.photoWall",

                        "com.android.MtpApplication","com.android.apps.tag", "com.android.backupconfirm",
                "com.android.browser","com.android.calendar","com.android.cellbroadcastreceiver","com.android.chrome","com.android.dreams.basic",
                "com.android.dreams.phototable","com.android.htmlviewer", "com.android.inputdevices","com.android.noisefield","com.android.phasebeam",
                "com.android.providers.calendar","com.android.providers.downloads.ui", "com.android.vpndialogs", "com.android.wallpaper.livepicker",
                "com.google.android.apps.books","com.google.android.apps.docs", "com.google.android.apps.magazines", "com.google.android.backup(depends)","com.google.android.location",
                "com.google.android.partnersetup","com.google.android.play.games","com.google.android.setupwizard","com.google.android.syncadapters.bookmarks",
                           "com.google.android.syncadapters.calendar","com.google.android.syncadapters.contacts","com.google.android.tts","com.google.android.videos","com.google.android.youtube","com.hp.android.printservice",
                           "com.infraware.polarisoffice5tablet", "com.lifevibes.trimapp","com.marvell.graphics.ceu","com.marvell.logtools","com.marvell.networkinfo",
                           "com.marvell.ppdgadget","com.marvell.thermal","com.marvell.usbsetting","com.monotype.android.font.chococooky","com.monotype.android.font.cooljazz",
                           "com.monotype.android.font.droidserifitalic","com.monotype.android.font.rosemary","com.monotype.android.font.samsungsans","com.rxnetworks.rxnservicesxybrid","com.samsung.SMT",
                           "com.samsung.android.sdk.spenv10","com.samsung.everglades.video","com.samsung.pickuptutorial","com.samsung.shareshot",
                           "com.sec.android.Kies","com.sec.android.SimpleWidget","com.sec.android.allshare.service.controlshare",
                           "com.sec.android.allshare.service.fileshare","com.sec.android.allshare.service.mediashare","com.sec.android.app.clockpackage","com.sec.android.app.factorykeystring",
                           "com.sec.android.app.keyguard","com.sec.android.app.ringtoneBR","com.sec.android.app.sns3","com.sec.android.cloudagent.dropboxoobe",
                           "com.sec.android.daemonapp","com.sec.android.nearby.mediaserver","com.sec.android.providers.downloads",
                           "com.sec.android.sCloudBackupApp","com.sec.android.sCloudBackupProvider","com.sec.android.sCloudRelayData","com.sec.android.sCloudSync",
                           "com.sec.android.sCloudSyncBrowser","com.sec.android.sCloudSyncCalendar","com.sec.android.sCloudSyncContacts", "com.sec.android.sCloudSyncSNote",
                           "com.sec.android.widgetapp.ap.hero.accuweather","com.sec.android.widgetapp.memo","com.sec.app.RilErrorNotifier","com.sec.factory",
                           "com.sec.factory.camera","com.sec.pcw","com.sec.pcw.device","com.sec.phone","com.sec.setdefaultlauncher","com.sec.smartcard.pinservice",
                           "com.sec.spp.push","com.siso.app.generic","com.siso.app.genericprintservice", "com.vlingo.midas","com.wssnps", "com.wssyncmldm","flipboard.app",
                           "org.simalliance.openmobileapi.service",

                        "com.android.apps.tag", "com.android.backupconfirm",
                        "com.android.browser","com.android.calendar","com.android.cellbroadcastreceiver","com.android.chrome","com.android.dreams.basic",
                        "com.android.dreams.phototable","com.android.htmlviewer", "com.android.inputdevices","com.android.noisefield","com.android.phasebeam",
                        "com.android.providers.calendar","com.android.providers.downloads.ui", "com.android.vpndialogs", "com.android.wallpaper.livepicker",
                        "com.google.android.apps.books","com.google.android.apps.docs", "com.google.android.apps.magazines", "com.google.android.backup(depends)","com.google.android.location",
                        "com.google.android.partnersetup","com.google.android.play.games","com.google.android.setupwizard","com.google.android.syncadapters.bookmarks",
                        "com.google.android.syncadapters.calendar","com.google.android.syncadapters.contacts","com.google.android.tts","com.google.android.videos","com.google.android.youtube","com.hp.android.printservice",
                        "com.infraware.polarisoffice5tablet", "com.lifevibes.trimapp","com.marvell.graphics.ceu","com.marvell.logtools","com.marvell.networkinfo",
                        "com.marvell.ppdgadget","com.marvell.thermal","com.marvell.usbsetting","com.monotype.android.font.chococooky","com.monotype.android.font.cooljazz",
                        "com.monotype.android.font.droidserifitalic","com.monotype.android.font.rosemary","com.monotype.android.font.samsungsans","com.rxnetworks.rxnservicesxybrid","com.samsung.SMT",
                        "com.samsung.android.sdk.spenv10","com.samsung.everglades.video","com.samsung.pickuptutorial","com.samsung.shareshot",
                        "com.sec.android.Kies","com.sec.android.SimpleWidget","com.sec.android.allshare.service.controlshare",
                        "com.sec.android.allshare.service.fileshare","com.sec.android.allshare.service.mediashare","com.sec.android.app.clockpackage","com.sec.android.app.factorykeystring",
                        "com.sec.android.app.keyguard","com.sec.android.app.ringtoneBR","com.sec.android.app.sns3","com.sec.android.cloudagent.dropboxoobe",
                        "com.sec.android.daemonapp","com.sec.android.nearby.mediaserver","com.sec.android.providers.downloads",
                        "com.sec.android.sCloudBackupApp","com.sec.android.sCloudBackupProvider","com.sec.android.sCloudRelayData","com.sec.android.sCloudSync",
                        "com.sec.android.sCloudSyncBrowser","com.sec.android.sCloudSyncCalendar","com.sec.android.sCloudSyncContacts", "com.sec.android.sCloudSyncSNote",
                        "com.sec.android.widgetapp.ap.hero.accuweather","com.sec.android.widgetapp.memo","com.sec.app.RilErrorNotifier","com.sec.factory",
                        "com.sec.factory.camera","com.sec.pcw","com.sec.pcw.device","com.sec.phone","com.sec.setdefaultlauncher","com.sec.smartcard.pinservice",
                        "com.sec.spp.push","com.siso.app.generic","com.siso.app.genericprintservice", "com.vlingo.midas","com.wssnps", "com.wssyncmldm","flipboard.app",
                        "org.simalliance.openmobileapi.service",
                        "com.sec.android.inputmethod","com.google.android.music"};

                // Each package is handled on its own: an exception for one is printed and the loop
                // moves on, so one failure does not leave the rest of the list unchanged.
                for (String apk : apksPackages) {
                    try {
                        if (isLock) {
                            disableApp(apk);
                        } else {
                            enableApp(apk);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Sends policy AP / setDisableApplication with data.packageName. Unlike the public
            // policy methods, it does not check isAdminEnabled first, and it logs the raw decoded
            // response rather than parsing it.
            private void disableApp(String apkName) throws JSONException {
                JSONArray sources = new JSONArray();
                JSONObject policy = new JSONObject();
                JSONObject value = new JSONObject();

                value.put("packageName", apkName);

                policy.put("policyName", "AP");
                policy.put("methodName", "setDisableApplication");

                policy.put("data", value);
                sources.put(policy);

                String executeMdm = execute(sources.toString());
                Log.e("disable response", executeMdm);
            }

            // Mirror of disableApp using setEnableApplication; the response is logged under the
            // same tag.
            private void enableApp(String apkName) throws JSONException {
                JSONArray sources = new JSONArray();
                JSONObject policy = new JSONObject();
                JSONObject value = new JSONObject();

                value.put("packageName", apkName);

                policy.put("policyName", "AP");
                policy.put("methodName", "setEnableApplication");

                policy.put("data", value);
                sources.put(policy);

                String executeMdm = execute(sources.toString());
                Log.e("disable response", executeMdm);
            }


        }).start();
    }

    /**
     * Identical request path to executeMdm; the inner thread's methods call it, and it returns the
     * decoded text without parsing it.
     */
    private String execute(String jinput) {
        Uri stub = Uri.parse("content://" + ALTELIN_MDM_PKG + ".stubprovider");
        ContentValues values = new ContentValues();
        values.put("SKEY", "YOUR_MDM_SECRET_KEY");
        values.put("JINPUT", jinput);
        Uri response = this.context.getContentResolver().insert(stub, values);
        String decode = Uri.decode(response.toString());
        return decode;
    }


    /**
     * Parses the decoded response as an array and returns the RESULT object of its first element.
     * It returns null for an empty array, for unparsable text, or when RESULT is missing, because
     * getJSONObject then throws JSONException. A NullPointerException from a null insert result is
     * not caught here and reaches the caller's catch.
     */
    public JSONObject executeMdm1(String jinput) {
        Uri stub = Uri.parse("content://" + ALTELIN_MDM_PKG + ".stubprovider");
        ContentValues values = new ContentValues();
        values.put("SKEY", "YOUR_MDM_SECRET_KEY");
        values.put("JINPUT", jinput);
        Uri response = this.context.getContentResolver().insert(stub, values);
        String decode = Uri.decode(response.toString());
        try {
            JSONArray jsonArray = new JSONArray(decode);
            if(jsonArray.length() > 0){
                return jsonArray.getJSONObject(0).getJSONObject("RESULT");
            }

        }catch (JSONException e){
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Sends policy RP / setUsbDebuggingEnabled with data.enable and returns RESULT.value. It
     * returns false when the admin is inactive, when the result is null, or on any exception.
     */
    public boolean enableUSBDebugging(boolean enable) {
        boolean status = false;

        if (isAdminEnabled()) {
            try {
                JSONArray sources = new JSONArray();
                JSONObject policy = new JSONObject();
                JSONObject value = new JSONObject();

                value.put("enable", enable);

                policy.put("policyName", "RP");
                policy.put("methodName", "setUsbDebuggingEnabled");

                policy.put("data", value);
                sources.put(policy);

                JSONObject jsonResponse = executeMdm1(sources.toString());
                if (jsonResponse != null) {
                    status = jsonResponse.getBoolean("value");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return status;
    }

    /**
     * Sends policy RP / allowSDCardWrite with data.enable and reports RESULT.value, false on any
     * failure path.
     */
    public boolean enableSdCardWrite(boolean enable) {
        boolean status = false;

        if (isAdminEnabled()) {
            try {
                JSONArray sources = new JSONArray();
                JSONObject policy = new JSONObject();
                JSONObject value = new JSONObject();

                value.put("enable", enable);

                policy.put("policyName", "RP");
                policy.put("methodName", "allowSDCardWrite");

                policy.put("data", value);
                sources.put(policy);

                JSONObject jsonResponse = executeMdm1(sources.toString());
                if (jsonResponse != null) {
                    status = jsonResponse.getBoolean("value");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return status;
    }

    /**
     * Sends policy AP / setApplicationNotificationMode with mode 2 from
     * APP_NOTIFICATION_BLOCK_ALL. It takes no argument, so every call asks for the same mode.
     */
    public boolean disableNotifications() {
        boolean status = false;

        if (isAdminEnabled()) {
            try {
                JSONArray sources = new JSONArray();
                JSONObject policy = new JSONObject();
                JSONObject value = new JSONObject();

                value.put("mode",APP_NOTIFICATION_BLOCK_ALL);

                policy.put("policyName", "AP");
                policy.put("methodName", "setApplicationNotificationMode");

                policy.put("data", value);
                sources.put(policy);

                JSONObject jsonResponse = executeMdm1(sources.toString());
                if (jsonResponse != null) {
                    status = jsonResponse.getBoolean("value");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return status;
    }

    /**
     * Sends policy RP / allowStatusBarExpansion with data.enable, and returns false unless the
     * admin is active and RESULT.value is true.
     */
    public boolean allowStatusbarExpansion(boolean enable) {
        boolean status = false;

        if (isAdminEnabled()) {
            try {
                JSONArray sources = new JSONArray();
                JSONObject policy = new JSONObject();
                JSONObject value = new JSONObject();

                value.put("enable",enable);

                policy.put("policyName", "RP");
                policy.put("methodName", "allowStatusBarExpansion");

                policy.put("data", value);
                sources.put(policy);

                JSONObject jsonResponse = executeMdm1(sources.toString());
                if (jsonResponse != null) {
                    status = jsonResponse.getBoolean("value");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return status;
    }

    /**
     * Sends policy RP / setHomeKeyState with data.enable and returns RESULT.value, following the
     * same false-on-failure rules as the other policy methods.
     */
    public boolean allowHomeButton(boolean enable) {
        boolean status = false;

        if (isAdminEnabled()) {
            try {
                JSONArray sources = new JSONArray();
                JSONObject policy = new JSONObject();
                JSONObject value = new JSONObject();

                value.put("enable",enable);

                policy.put("policyName", "RP");
                policy.put("methodName", "setHomeKeyState");

                policy.put("data", value);
                sources.put(policy);

                JSONObject jsonResponse = executeMdm1(sources.toString());
                if (jsonResponse != null) {
                    status = jsonResponse.getBoolean("value");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return status;
    }

   
}

package com.altelin;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.StrictMode;
import android.support.multidex.MultiDexApplication;

import com.altelin.android.constants.Constants;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

@ReportsCrashes(formKey = "",
        mode = ReportingInteractionMode.SILENT,
        formUri = "http://203.0.113.10:5984/acra-ignitor/_design/acra-storage/_update/report",
        formUriBasicAuthLogin = "ACRA_LOGIN_PLACEHOLDER",
        formUriBasicAuthPassword = "ACRA_PASSWORD_PLACEHOLDER",
        reportType = HttpSender.Type.JSON,
        httpMethod = HttpSender.Method.PUT,
        socketTimeout = 40000,
        sendReportsInDevMode = true,
        logcatArguments = {"-t", "100", "-e", "long", "*:S"},
        customReportContent = {
                ReportField.ANDROID_VERSION,
                ReportField.APP_VERSION_CODE,
                ReportField.APP_VERSION_NAME,
                ReportField.APPLICATION_LOG,
                ReportField.AVAILABLE_MEM_SIZE,
                ReportField.BRAND,
                ReportField.BUILD,
                ReportField.CRASH_CONFIGURATION,
                ReportField.CUSTOM_DATA,
                ReportField.DEVICE_FEATURES,
                ReportField.DEVICE_ID,
                ReportField.DISPLAY,
                ReportField.DROPBOX,
                ReportField.DUMPSYS_MEMINFO,
                ReportField.ENVIRONMENT,
                ReportField.EVENTSLOG,
                ReportField.FILE_PATH,
                ReportField.INITIAL_CONFIGURATION,
                ReportField.INSTALLATION_ID,
                ReportField.IS_SILENT,
                ReportField.LOGCAT,
                ReportField.MEDIA_CODEC_LIST,
                ReportField.PACKAGE_NAME,
                ReportField.PHONE_MODEL,
                ReportField.PRODUCT,
                ReportField.RADIOLOG,
                ReportField.REPORT_ID,
                ReportField.SETTINGS_GLOBAL,
                ReportField.SETTINGS_SECURE,
                ReportField.SETTINGS_SYSTEM,
                ReportField.SHARED_PREFERENCES,
                ReportField.STACK_TRACE,
                ReportField.THREAD_DETAILS,
                ReportField.TOTAL_MEM_SIZE,
                ReportField.USER_APP_START_DATE,
                ReportField.USER_COMMENT,
                ReportField.USER_CRASH_DATE,
                ReportField.USER_EMAIL,
                ReportField.USER_IP
        })
public class AcraApplication extends MultiDexApplication {

    private boolean DEBUG = false;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            ACRA.init(this);

            ErrorReporter err = ACRA.getErrorReporter();
            try {
                err.addCustomData("DEVICE_ID", readDeviceIdFile());
            } catch (Exception e) {
                e.printStackTrace();
            }
            String iemiId = "";
            try {
                if (iemiId != null) {
                    err.addCustomData("IMEI", iemiId);
                }
            } catch (Exception e) {
                if (Constants.DEBUG) {
                    e.printStackTrace();
                }
            }

            try {
                WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = manager.getConnectionInfo();
                String address = info.getMacAddress();
                if (address != null) {
                    err.addCustomData("MAC_ID", address);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (DEBUG) {
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                        .detectAll()
                        .detectDiskReads()
                        .detectDiskWrites()
                        .detectNetwork()
                        .penaltyLog()
                        .build());
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                        .detectLeakedSqlLiteObjects()
                        .detectAll()
                        .penaltyLog()
                        .penaltyDeath()
                        .build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static String readDeviceIdFile() {
        String fileLocation = "/data/data/com.cbo.bookden" + "/" + ".deviceid";
        return readFileFirstLine(fileLocation);
    }

    private static String readFileFirstLine(String fileLocation) {
        FileInputStream fstream = null;
        DataInputStream in = null;
        BufferedReader br = null;
        String strLine = null;

        try {
            File file = new File(fileLocation);
            if (file.exists()) {
                fstream = new FileInputStream(file);
                in = new DataInputStream(fstream);
                br = new BufferedReader(new InputStreamReader(in));
                // Only the first line is read
                while ((strLine = br.readLine()) != null) {
                    strLine = strLine.trim();
                    strLine = strLine.replace("\n", "");
                    strLine = strLine.replace("\r", "");
                    break;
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
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fstream != null) {
                try {
                    fstream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return strLine;
    }
}

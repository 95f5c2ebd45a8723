package com.altelin.android.constants;

import com.altelin.ignitor.application.IgnitorApplication;

/**
 * Reader build settings and the app's content locations.
 */
public class EConstants {

    public enum BuildType {
        ENCRYPTED_BOOKS_ONLY, UNENCRYPTED_BOOKS_ONLY
    }

    public static final BuildType BUILD_TYPE = BuildType.ENCRYPTED_BOOKS_ONLY;

    public static final boolean SHOW_TAG_NUMBER = false;

    /** The SD card identity files under the kernel's block device folder. */
    public static final String[] SD_KEYS = {"cid", "csd", "date", "manfid", "name", "oemid", "serial"};

    /** The app's data folder (/data/data/com.b2c.cengage/ on a device). */
    private static String appData() {
        return IgnitorApplication.getContext().getApplicationInfo().dataDir + "/";
    }

    /** Where a user's downloaded archives are kept; assessments apart from other content. */
    public static String getContentDownloadPath(boolean isAssessment, int userId) {
        return appData() + "downloads/" + userId + (isAssessment ? "/assessments/" : "/");
    }

    /** Where a user's downloaded archives are unpacked. */
    public static String getContentExtractionPath(boolean isAssessment, int userId) {
        return appData() + "content/" + userId + (isAssessment ? "/assessments/" : "/");
    }
}

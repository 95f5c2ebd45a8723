package com.altelin.android.lib.pojos;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * An installed app as the update check reports it to the server.
 */
public class APKFileEntry {

    public String package_name;

    public int version_code;

    public String version_name;

    public APKFileEntry(PackageManager packageManager, String packageName) throws PackageManager.NameNotFoundException {
        PackageInfo info = packageManager.getPackageInfo(packageName, 0);
        package_name = info.packageName;
        version_code = info.versionCode;
        version_name = info.versionName;
    }
}

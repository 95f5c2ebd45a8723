package com.altelin.android.lib.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.altelin.android.constants.Constants;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitor.application.Preferences;

import java.io.File;

/**
 * The device facts the UserManager provider answers with, read at their source. DeviceUtils asks
 * the provider for them; the provider itself must not, so it reads them here.
 */
public class IntDeviceUtils {

	/** The signed-in user's altelin id, or null when nobody is signed in. */
	public static String getAltelinID(Context context) {
		String altelinId = Preferences.getInstance(context).getAltelinId();
		return TextUtils.isEmpty(altelinId) ? null : altelinId;
	}

	public static int getUserIdFromAltelinId(String altelinId) {
		return DeviceUtils.getUserIdFromAltelinId(altelinId);
	}

	public static String getSyllabus(Context context) {
		return DeviceUtils.getSyllabus(context);
	}

	public static String getCurrentFirmwareVersion(Context context) {
		return getAltelinFirmwareVersion();
	}

	/** The firmware build shown to the user. */
	public static String getAltelinFirmwareVersion() {
		return Build.DISPLAY;
	}

	public static String getPowerchipLocation() {
		return Constants.getPowerChipLocation();
	}

	/** No password is kept for the content card on this device; callers use their default. */
	public static String getEduchipPassword() {
		return null;
	}

	/**
	 * The device id the server gave at sign-in; null before the first sign-in, or while the
	 * application is still starting (providers start first).
	 */
	public static String getDeviceId() {
		IgnitorApplication app = IgnitorApplication.getInstance();
		String deviceId = (app == null) ? null : Preferences.getInstance(app).getDeviceId();
		return TextUtils.isEmpty(deviceId) ? null : deviceId;
	}

	public static int getNumOfUsers(Context context) {
		return DeviceUtils.getNumOfUsers(context);
	}

	public static int getNumOfRegUsers(Context context) {
		return DeviceUtils.getNumOfRegUsers(context);
	}

	public static boolean hasUnRegistered(Context context) {
		return DeviceUtils.hasUnRegistered(context);
	}

	/** True when the user or the settings database has lost its rows. */
	public static boolean isDatabaseCorrupted(Context context) {
		return DeviceUtils.isUserDatabaseCorrupted(context) || DeviceUtils.isConfigDatabaseCorrupted(context);
	}

	/**
	 * The class the content card is made for: the "class" entry of the card's
	 * configuration/system.ini; null without a card or entry.
	 */
	public static String getClassFromPowerchip(Context context, String mountPoint) {
		if (mountPoint == null || !new File(mountPoint, "configuration/system.ini").isFile()) {
			return null;
		}
		for (String line : FileUtils.getFileData(mountPoint + "/configuration/system.ini").split("\n")) {
			String[] pair = line.split("=", 2);
			if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("class")) {
				return pair[1].trim();
			}
		}
		return null;
	}
}

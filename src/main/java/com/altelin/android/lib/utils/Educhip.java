/*
 * Reports whether educhip storage is available, as one of the int status codes declared here. When
 * Constants.CHIP_TYPE_OPEN_ENCRYPTED is set, the status depends only on whether the mount point
 * from DeviceUtils exists. Otherwise it combines two file checks, the device-mapper node and an
 * id.txt file under /educhip, into four outcomes. isEduchipDBAvailable separately checks for the
 * content database under the mount point.
 */
package com.altelin.android.lib.utils;

import android.content.Context;

import com.altelin.android.constants.Constants;

import java.io.File;

public class Educhip
{
	/**
	 * Status codes: 1 means mounted, 0 means unmounted, and negative values mark partial or failed
	 * states; getEduchipStatus returns only 1, 0, -1 and -2.
	 */
	public static final int UNKNOWN_ERROR = -9999;
	public static final int EDUCHIP_UNMOUNTED = 0;
	public static final int EDUCHIP_MOUNTED = 1;
	public static final int EDUCHIP_HAS_MAPPER_NOT_MOUNTED = -1;
	public static final int EDUCHIP_IS_MOUNTED_NO_MAPPER = -2;
	public static final int ERROR_MOUNTING = -3;
	public static final int ERROR_UNMOUNTING = -4;
	public static final String EDUCHIP_MAPPER_LOCATION = "/dev/mapper/educhip";

	public static final String ACTION_MOUNT = "com.b2c.cengage.com.altelin.sdcard.mount.event";
	public static final String ACTION_UNMOUNT = "com.b2c.cengage.com.altelin.sdcard.unmount.event";
	public static final String ACTION_REMOUNT = "com.b2c.cengage.com.altelin.sdcard.remount.event";

	public static final String ACTION_MOUNTED = "com.b2c.cengage.com.altelin.sdcard.mounted";
	public static final String ACTION_UNMOUNTED = "com.b2c.cengage.com.altelin.sdcard.unmounted";

	public static final String EDUCHIP_MOUNT_TYPE = "EDUCHIP_MOUNT_TYPE";

	/**
	 * These request codes are separate from the status codes above, even though MOUNT_EDUCHIP and
	 * EDUCHIP_MOUNTED are both 1.
	 */
	public static final int MOUNT_EDUCHIP = 1;
	public static final int UNMOUNT_EDUCHIP = 0;
	public static final int RELOAD_EDUCHIP = 2;

	public static int getEduchipStatus(Context context)
	{

		if (Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
			String educhipMountPoint = DeviceUtils.getEduchipMountPoint(context);
			// A null mount point counts as unmounted without touching the file system.
			if (educhipMountPoint == null) {
				return EDUCHIP_UNMOUNTED;
			} else {
				File mnt = new File(educhipMountPoint);
				if (mnt.exists())
					return EDUCHIP_MOUNTED;
				else
					return EDUCHIP_UNMOUNTED;
			}

		} else {

			// Both checks run every time, before the results are combined.
			boolean hasMapper = hasEduchipMapper();
			boolean hasEduchipMounted = isEduchipMounted(context);

			// Example: the mapper without id.txt gives -1, id.txt without the mapper gives -2, and
			// neither gives 0.
			if (hasMapper && hasEduchipMounted) {
				return EDUCHIP_MOUNTED;
			} else {
				if (hasMapper && !hasEduchipMounted) {
					return EDUCHIP_HAS_MAPPER_NOT_MOUNTED;
				} else if (!hasMapper && hasEduchipMounted) {
					return EDUCHIP_IS_MOUNTED_NO_MAPPER;
				} else {
					return EDUCHIP_UNMOUNTED;
				}
			}
		}
	}

	public static boolean hasEduchipMapper()
	{

		File educhipMapper = new File(EDUCHIP_MAPPER_LOCATION);
		boolean hasMapper = false;
		if (educhipMapper.exists()) {
			hasMapper = true;
		}
		return hasMapper;
	}

	public static boolean isEduchipMounted(Context context)
	{
		boolean hasEduchipMounted = false;

		File idFile = new File("/educhip/id.txt");
		if (idFile.exists())
			hasEduchipMounted = true;

		return hasEduchipMounted;
	}

	public static boolean isEduchipDBAvailable(Context context)
	{

		boolean contentDBAvailable = false;
		try {
			String contentPath = DeviceUtils.getEduchipMountPoint(context);
			File contentDB = new File(contentPath + "/AltelinContent.db");
			contentDBAvailable = contentDB.exists();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return contentDBAvailable;
	}

}

package com.altelin.android.constants;

import android.os.Environment;

import com.altelin.build.Cengage;
import com.altelin.ignitor.BuildConfig;

import java.io.File;

/**
 * The build this is: the Cengage profile, and the device locations the code reads.
 */
public class Constants implements Cengage {

    public static final boolean DEBUG = BuildConfig.DEBUG;

    /** Books are encrypted and licensed per user: book status and licence dates are checked. */
    public static final boolean CHIP_TYPE_OPEN_ENCRYPTED = true;

    public static final String[] SD_KEYS = EConstants.SD_KEYS;

    /** The content card ("powerchip") on external storage; callers check that it is there. */
    public static String getPowerChipLocation() {
        return new File(Environment.getExternalStorageDirectory(), "powerchip").getAbsolutePath();
    }

    /** Where the kernel shows the SD card's identity files (cid, serial, ...). */
    public static String getSdBlockLocation() {
        return "/sys/block/mmcblk1/device";
    }
}

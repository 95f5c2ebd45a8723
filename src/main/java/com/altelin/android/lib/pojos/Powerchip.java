/*
 * Records the identity and storage geometry of an inserted chip in a content-provider table and
 * checks a chip against those records. addCurrentChip writes a row built from the serial and cid
 * files under the SD block location plus StatFs block counts. hasPowerChipEntry matches on cid and
 * serial alone, isValidPowerchipStrict also requires all four block counts to match, and
 * isValidPowerchip only checks that the mount point exists. flagChip gathers chip and device
 * details on a new thread and hands them to validateChip, which fills the shared static credential
 * fields and posts the details to the server.
 */
package com.altelin.android.lib.pojos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.StatFs;
import android.util.Log;

import com.altelin.android.constants.Constants;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.FileUtils;
import com.altelin.android.lib.utils.NetworkUtils;
import com.google.gson.JsonObject;

import java.io.File;

import org.apache.http.HttpHost;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class Powerchip {

    private static final String AUTHORITY = "com.b2c.cengage.com.altelin.android.content.providers.powerchipcontentprovider";
    private static final String TABLE_NAME = "powerchip";
    /**
     * Every insert and query in this class goes to this single table URI built from the authority
     * and table name.
     */
    public static final Uri POWERCHIP_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    /**
     * These statics are overwritten on every validateChip call and are shared by all callers of
     * the class.
     */
    protected static String ALTELIN_ID;
    protected static String ALTELIN_PASSWORD;
    protected static boolean IS_HTTPS;
    protected static String deviceId;

    /**
     * Returns true only when the provider insert yields a URI; any exception, such as a missing
     * serial or cid file or a failed StatFs, is printed and yields false.
     */
    public static boolean addCurrentChip(Context context) {
        try {
            ContentValues cv = new ContentValues();
            String sdBlockLocation = Constants.getSdBlockLocation();
            // Trimming strips surrounding whitespace such as a trailing newline, so the stored
            // value equals the trimmed value the lookup methods read later.
            cv.put("serial", FileUtils.getFileData(sdBlockLocation + "/serial").trim());
            // The block counts stored here are the ones isValidPowerchipStrict later compares, so
            // they capture the chip's free space at the moment of registration.
            StatFs sfs = new StatFs(Constants.getPowerChipLocation());
            int available_blocks = sfs.getAvailableBlocks();
            int block_count = sfs.getBlockCount();
            int block_size = sfs.getBlockSize();
            int free_blocks = sfs.getFreeBlocks();
            cv.put("available_blocks", available_blocks);
            cv.put("block_count", block_count);
            cv.put("block_size", block_size);
            cv.put("free_blocks", free_blocks);
            cv.put("cid", FileUtils.getFileData(sdBlockLocation + "/cid").trim());
            Uri uri = context.getContentResolver().insert(POWERCHIP_CONTENT_URI, cv);
            if (uri != null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    // The flag is not consulted; only the presence of the mount point is checked.
    public static boolean isValidPowerchip(Context pContext, boolean check) {
        File file = new File(DeviceUtils.getEduchipMountPoint(pContext));
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rebuilds every stored column from the live chip and asks the provider for an exact match;
     * any exception is printed and leaves the result false.
     */
    private static boolean isValidPowerchipStrict(Context pContext) {
        boolean validChip = false;
        try {
            StatFs sfs = new StatFs(DeviceUtils.getEduchipMountPoint(pContext));
            int available_blocks = sfs.getAvailableBlocks();
            int block_count = sfs.getBlockCount();
            int block_size = sfs.getBlockSize();
            int free_blocks = sfs.getFreeBlocks();
            String sdBlockLocation = Constants.getSdBlockLocation();
            Log.e("powerchip", "-------------------------------" + sdBlockLocation);
            String serial = FileUtils.getFileData(sdBlockLocation + "/serial").trim();
            String cid = FileUtils.getFileData(sdBlockLocation + "/cid").trim();

            // All selection arguments are strings, so the counts are compared as text, e.g. 1200
            // free blocks is passed as "1200". Any change in free or available blocks since
            // addCurrentChip, such as a file written to the chip, makes this match fail.
            Cursor cursor = pContext.getContentResolver().query(POWERCHIP_CONTENT_URI, new String[]{"cid", "serial"}, "cid=? and serial =? and available_blocks =? and block_count = ? and  block_size = ? and free_blocks = ?", new String[]{cid, serial, "" + available_blocks, "" + block_count, "" + block_size, "" + free_blocks}, null);
            if (cursor == null) {
                validChip = false;
                return validChip;
            } else {
                // Any number of matching rows counts, so duplicate rows from repeated registration
                // still give true.
                if (cursor.getCount() > 0) {
                    validChip = true;
                    cursor.close();
                    return validChip;
                } else {
                    validChip = false;
                    cursor.close();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return validChip;
    }

    /**
     * Looser form of the strict check: only cid and serial must match, so a registered chip passes
     * however its free space has changed since.
     */
    private static boolean hasPowerChipEntry(Context pContext) {
        boolean hasPowerChip = false;
        try {
            String sdBlockLocation = Constants.getSdBlockLocation();
            String serial = FileUtils.getFileData(sdBlockLocation + "/serial").trim();
            String cid = FileUtils.getFileData(sdBlockLocation + "/cid").trim();

            Cursor cursor = pContext.getContentResolver().query(POWERCHIP_CONTENT_URI, new String[]{"cid", "serial"}, "cid=? and serial =?", new String[]{cid, serial}, null);
            if (cursor == null) {
                hasPowerChip = false;
                return hasPowerChip;
            } else {
                if (cursor.getCount() > 0) {
                    hasPowerChip = true;
                    cursor.close();
                    return hasPowerChip;
                } else {
                    hasPowerChip = false;
                    cursor.close();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasPowerChip;
    }

    /**
     * Runs the collection and the network call on a new thread so the caller returns at once; the
     * result never reaches the caller, and the empty catch swallows every failure.
     */
    private static void flagChip(final Context pContext) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The mount point is joined directly with "id.txt", so it must already end
                    // with a path separator for this to name a file inside it.
                    String masterChipId = FileUtils.getFileData(DeviceUtils.getEduchipMountPoint(pContext) + "id.txt");
                    JsonObject deviceInfo = DeviceUtils.getDeviceInfo(pContext);
                    JsonObject chipInfo = DeviceUtils.getSdCardInfo();
                    JSONObject ackJson = new JSONObject();
                    ackJson.put("master_chip_id", masterChipId);
                    ackJson.put("device_info", "" + deviceInfo);
                    ackJson.put("chip_info", "" + chipInfo);
                    // Device, card and file-system details are stored as their string forms, not
                    // as nested JSON objects.
                    ackJson.put("chip_fs_info", "" + DeviceUtils.getPowerchipFileSystemInfo(DeviceUtils.getEduchipMountPoint(pContext)));
                    validateChip(ackJson, pContext);
                } catch (Exception e) {
                }
            }

        }).start();
    }

    /**
     * Must run off the main thread because it performs a blocking HTTP post.
     */
    private static void validateChip(JSONObject ackJson, Context pContext) {
        String SERVER_IP = DeviceUtils.getServerIp(pContext);
        int SERVER_PORT = DeviceUtils.getServerPort(pContext);
        HttpHost targetHost = new HttpHost(SERVER_IP, SERVER_PORT, DeviceUtils.getProtocolScheme(pContext));
        ALTELIN_ID = DeviceUtils.getAltelinID(pContext, "Register Power Chip");
        IS_HTTPS = DeviceUtils.isHttps(pContext);
        deviceId = DeviceUtils.getDeviceId(pContext);
        ALTELIN_PASSWORD = DeviceUtils.getUserPassword(pContext, ALTELIN_ID);
        // After this line ALTELIN_PASSWORD is never null, since a missing stored password is
        // replaced by a fixed string.
        ALTELIN_PASSWORD = (ALTELIN_PASSWORD == null) ? "DEFAULT_PASSWORD_PLACEHOLDER" : ALTELIN_PASSWORD;

        try {
            // device_id is added here rather than in flagChip, so every payload posted by this
            // method carries it.
            ackJson.put("device_id", deviceId);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String response = null;
        // A null response ends the method with nothing else done.
        response = NetworkUtils.executePostDataResponse(targetHost, new BasicHttpContext(), ackJson, "/powerchip_validate.json", pContext);
        if (response != null) {
            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(response);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            boolean isChipAccepted = false;
            try {
                // A missing or non-boolean chip_accepted is printed and leaves the flag false.
                isChipAccepted = jsonObj.getBoolean("chip_accepted");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}

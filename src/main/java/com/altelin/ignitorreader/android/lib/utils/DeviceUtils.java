/*
 * Keeps the signed-in account's id, password, device id and user name in a private
 * SharedPreferences file, with a static in-memory copy of each so later reads skip the file. Also
 * builds server addresses from fixed constants, reads device, SD-card and file-system details into
 * Gson JsonObjects, and reads and writes Java-serialized objects in the app's data directory. Sync
 * state is kept through a content provider: setSyncFlag records a per-table flag and may broadcast
 * a send request, and getSyncFlags lists the tables still flagged. All members are static, so the
 * cached fields are shared by every caller in the process.
 */
package com.altelin.ignitorreader.android.lib.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.StatFs;
import android.provider.Settings;

import com.altelin.android.constants.EConstants;
import com.altelin.android.lib.pojos.UserEntry;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class DeviceUtils {
	public static final boolean IS_HTTPS = true;

	public static final String SERVER_IP = "203.0.113.10";
	public static final int SERVER_PORT = 443;
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.b2c.cengage.com.altelin.user.info.usermanager/manager");
	private static final String TABLE_NAME = "manager";
	private static final String AUTHORITY = "com.b2c.cengage.com.altelin.user.info.usermanager";

	public static final Uri FLAG_CONTENT_URI = Uri
			.parse("content://com.b2c.cengage.com.altelin.android.content.providers.syncflagscontentprovider/sync_flags");
	private static final String FLAG_TABLE_NAME = "sync_flags";
	private static final String FLAG_AUTHORITY = "com.b2c.cengage.com.altelin.android.content.providers.syncflagscontentprovider";

	private static final String PREF_FILE = "ignitorliteu";

	private static final String PREF_EDUTORID = "edutorid";
	private static final String PREF_EDUTORPASS = "edutorpass";
	private static final String PREF_DEVICE_ID = "edutordeviceid";
	private static final String PREF_USER_NAME = "edutorusername";

	/**
	 * Null means "not yet read"; each setter below updates its field together with the stored
	 * preference so the two stay equal.
	 */
	private static String edutorid = null;
	private static String altelinPass = null;
	private static String deviceid = null;
	private static String userName = null;

	/**
	 * Numeric part of the account id; 0 means unknown or unregistered and makes getUserID(Context)
	 * recompute it.
	 */
	private static int userid = 0;

	public static String getAltelinID(Context context) {
		// Only null triggers a read, so an empty stored id stays cached as "" until setAltelinID
		// replaces it, unlike the other getters, which re-read while their value is empty.
		if (edutorid == null) {
			SharedPreferences pref = context.getSharedPreferences(PREF_FILE,
					Context.MODE_PRIVATE);
			edutorid = pref.getString(PREF_EDUTORID, "");
		}
		return edutorid;
	}

	public static String getAltelinPass(Context context) {
		if (altelinPass != null && altelinPass.length() > 0) {
			return altelinPass;
		} else {
			SharedPreferences pref = context.getSharedPreferences(PREF_FILE,
					Context.MODE_PRIVATE);
			altelinPass = pref.getString(PREF_EDUTORPASS, "");
			return altelinPass;
		}
	}

	public static String getDeviceId(Context context) {
		if (deviceid != null && deviceid.length() > 0) {
			return deviceid;
		} else {
			SharedPreferences pref = context.getSharedPreferences(PREF_FILE,
					Context.MODE_PRIVATE);
			deviceid = pref.getString(PREF_DEVICE_ID, "");
			return deviceid;
		}
	}

	public static Integer getUserID(Context context) {
		
		// A result of 0 is not remembered as known, so an unregistered or empty id is parsed again
		// on every call.
		if (userid == 0) {
			String altelinId = getAltelinID(context);
			userid = getUserID(altelinId);
		}
		return userid;
	}

	/**
	 * Takes the text after the first dash, so "ES-00042" gives 42; "ES-unregistered", null, empty
	 * or a non-numeric part all give 0.
	 */
	public static Integer getUserID(String altelinId) {

		if (altelinId == null || altelinId.length() == 0)
			return 0;
		else if (altelinId.equals("ES-unregistered")) {
			return 0;
		}
		int val = 0;
		try {
			val = Integer.parseInt(altelinId.split("-")[1]);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return val;
	}

	public static void setAltelinID(Context context, String altelinId) {
		SharedPreferences pref = context.getSharedPreferences(PREF_FILE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(PREF_EDUTORID, altelinId);
		// commit() writes synchronously, so the value is on disk before the cache and derived user
		// id change.
		editor.commit();
		edutorid = altelinId;
		// Keeps the cached numeric user id in step with the new account id.
		userid = getUserID(edutorid);
	}

	public static void setAltelinPass(Context context, String pass) {
		SharedPreferences pref = context.getSharedPreferences(PREF_FILE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(PREF_EDUTORPASS, pass);
		editor.commit();
		altelinPass = pass;

	}

	public static void setDeviceID(Context context, String deviceId) {
		SharedPreferences pref = context.getSharedPreferences(PREF_FILE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(PREF_DEVICE_ID, deviceId);
		editor.commit();
		deviceid = deviceId;

	}

	public static String getUserName(Context context) {
		if (userName != null && userName.length() > 0) {
			return userName;
		} else {
			SharedPreferences pref = context.getSharedPreferences(PREF_FILE,
					Context.MODE_PRIVATE);
			userName = pref.getString(PREF_USER_NAME, "");
			return userName;
		}
	}

	public static void setUserName(Context context, String name) {
		SharedPreferences pref = context.getSharedPreferences(PREF_FILE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(PREF_USER_NAME, name);
		editor.commit();
		userName = name;
	}

	/**
	 * Reports true only when the Wi-Fi or mobile network state is CONNECTED; any exception, such
	 * as a null NetworkInfo on a device without that network type, leaves the result false.
	 */
	public static boolean isConnectivityEnabled(Context context) {
		ConnectivityManager connectivityManager;
		boolean connected = false;
		try {
			connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED
					|| connectivityManager
							.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
							.getState() == NetworkInfo.State.CONNECTED)
				connected = true;
			else
				connected = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return connected;

	}
	
	
	/**
	 * Writes the object with Java serialization into the parent of getFilesDir(), the app's data
	 * directory, replacing any earlier content; a null object writes nothing and failures are only
	 * logged.
	 */
	public static void serializeObject(Object objects, String filename,Context mContext)
	{
		if(objects!=null)
		{
			FileOutputStream fos = null;
			try
	        {
	            File file = new File(mContext.getFilesDir().getParentFile(), filename);
	            if(!file.exists())
	            {
	                file.createNewFile();
	            }
	            fos = new FileOutputStream(file);
	            ObjectOutputStream out = new ObjectOutputStream(fos);
	            out.writeObject(objects);

	            out.close();
	            fos.close();
	        }
	        catch (FileNotFoundException e) {
	            e.printStackTrace();
	        }
	        catch (IOException e) {
	            e.printStackTrace();
	        }
	        catch (Exception e) {
	            e.printStackTrace();
	        }
	        finally {
	            closeQuietly(fos);
	        }
		}
	}

	/**
	 * Reads back a file written by serializeObject from the same directory; both pojotype branches
	 * read the object the same way. Any failure is caught, so callers get null rather than one of
	 * the declared exceptions.
	 */
	public static Object extractPojo(String filename,int pojotype,Context mContext) throws StreamCorruptedException, IOException, ClassNotFoundException
	{
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(mContext.getFilesDir().getParentFile()+"/" + filename);
        ObjectInputStream is = new ObjectInputStream(fis);
        Object object = null;
        switch (pojotype) {
        case 1:
        	object = is.readObject();
			break;
		default:
			object = is.readObject();
			break;
		}
        is.close();
        fis.close();
        return object;
		} catch (Exception e) {
			closeQuietly(fis);

			e.printStackTrace();
		}
		return null;
		
		
	}
	
	/**
	 * Close errors are logged and swallowed so cleanup in finally or catch blocks cannot replace
	 * the original outcome.
	 */
	private static void closeQuietly(Closeable c)
	{
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String getEduchipMountPoint()
	{
		return "/mnt/extSdCard/";
	}
	
	public static String getEduchipMountPoint(Context context)
	{
		return "/mnt/extSdCard/";
		
	}
	
	/**
	 * Each name in EConstants.SD_KEYS becomes a property holding the trimmed content of the
	 * matching file under the SD block device's sysfs directory; a key whose file cannot be read
	 * is left out.
	 */
	public static JsonObject getSdCardInfo() {
		
		JsonObject jo = new JsonObject();
		for (String each : EConstants.SD_KEYS) {
			try {
				jo.addProperty(each,
						FileUtils.getFileData(
								"/sys/block/mmcblk1/device/" + each)
								.trim());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return jo;
	}
	
	
	/**
	 * Collects the android.os.Build fields plus a few identifiers; each optional value is read in
	 * its own try block so one failure does not lose the rest of the object.
	 */
	public static JsonObject getDeviceInfo(Context context) {
		JsonObject jo = new JsonObject();

		
		jo.addProperty("build_time", Build.TIME);
		jo.addProperty("board", Build.BOARD);
		jo.addProperty("bootloader", Build.BOOTLOADER);
		jo.addProperty("brand", Build.BRAND);
		jo.addProperty("cpu_abi", Build.CPU_ABI);
		jo.addProperty("cpu_abi2", Build.CPU_ABI2);
		jo.addProperty("device", Build.DEVICE);
		jo.addProperty("display", Build.DISPLAY);
		jo.addProperty("fingerprint", Build.FINGERPRINT);
		jo.addProperty("hardware", Build.HARDWARE);
		jo.addProperty("host", Build.HOST);
		jo.addProperty("build_id", Build.ID);
		jo.addProperty("manufacturer", Build.MANUFACTURER);
		jo.addProperty("model", Build.MODEL);
		jo.addProperty("product", Build.PRODUCT);
		jo.addProperty("radio", Build.RADIO);
		jo.addProperty("serial", Build.SERIAL);
		jo.addProperty("tags", Build.TAGS);
		jo.addProperty("build_type", Build.TYPE);
		jo.addProperty("user", Build.USER);
		
			 	try {
	 				jo.addProperty("serialnumber",readSystemProperty("ril.serialnumber"));
	 				
	 			} catch (Exception e1) {
	 				e1.printStackTrace();
	 			}
			 	
		jo.addProperty("version_codename", Build.VERSION.CODENAME);
		jo.addProperty("radio_version", Build.getRadioVersion());

		jo.addProperty(
				"android_id",
				Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID));

		try {
			// The imei property is always sent as an empty string.
			jo.addProperty("imei", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			WifiManager wifiMan = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			String macAddress = wifiMan.getConnectionInfo().getMacAddress();
			jo.addProperty("mac_id", macAddress);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jo;
	}
	
	/**
	 * Reads a system property through the getprop command.
	 * 
	 * @return the first output line, or "" if the command could not be run
	 */
	public static String readSystemProperty(String key)
	{
		String value = "";
		java.lang.Process prop = null;
	    try {

	        // The command runs without a shell, so the key is passed to getprop as a plain
	        // argument.
	        prop = Runtime.getRuntime().exec(("getprop " + key));
	        BufferedReader ir = new BufferedReader(new InputStreamReader(prop.getInputStream()));

	        // Only the first output line is read; an IOException leaves the value as "".
	        value = ir.readLine(); 
	    } catch (IOException e) {

	    }

	    // Destroying the process after reading releases it instead of leaving it to finish on its
	    // own.
	    if (prop != null)
	        prop.destroy();

	    return value;

	}
	
	
	/**
	 * Reports StatFs block figures for the given path, with sizes in blocks rather than bytes;
	 * returns null if StatFs or any getter throws.
	 */
	public static JsonObject getPowerchipFileSystemInfo(String cardMountLocation)
	{
		try {
		StatFs sfs = new StatFs(cardMountLocation);
		JsonObject jo = new JsonObject();
		jo.addProperty("available_blocks", sfs.getAvailableBlocks());
		jo.addProperty("block_count", sfs.getBlockCount());
		jo.addProperty("block_size", sfs.getBlockSize());
		jo.addProperty("free_blocks", sfs.getFreeBlocks());
		return jo;
		}catch(Exception e){e.printStackTrace();}
		return null;
	}
	
	/**
	 * Returns the server IP.
	 * 
	 * @return Server IP
	 */
	public static String getServerIp() {
		return SERVER_IP;
	}

	/**
	 * Returns the type of protocol.
	 * 
	 * @return true if https else false if http
	 */
	public static boolean isHttps() {
		return IS_HTTPS;
	}

	/**
	 * Returns the server port.
	 * 
	 * @return the port value
	 */
	public static int getServerPort() {
		return SERVER_PORT;
	}

	public static int getServerPort(Context mContext) {
		return SERVER_PORT;
	}

	/**
	 * Parses the same way as getUserID(String) except that an empty string is not checked before
	 * splitting.
	 */
	public static Integer getUserIdFromAltelinId(String pAltelinId) {
		if (pAltelinId == null)
			return 0;
		if (pAltelinId.equals("ES-unregistered"))
			return 0;
		int val = 0;
		try {
			val = Integer.parseInt(pAltelinId.split("-")[1]);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return val;
	}

	/**
	 * Returns the server IP.
	 * 
	 * @return Server IP
	 */
	public static String getServerIp(Context pContext) {
		// A stored "reader_server_ip" value overrides the built-in address; only null falls back
		// to SERVER_IP.
		String value = com.altelin.android.lib.utils.DeviceUtils.getValue(pContext, "reader_server_ip");
		return value == null ? SERVER_IP : value;
	}

	public static boolean isOpenDevice(Context context) {
		return true;
	}

	public static String getMode(Context context) {
		return "700";
	}

	public static boolean isHttps(Context mContext) {
		return isHttps();
	}

	public static String getServerAddress(Context context) {
		String protocol = getProtocol(context);
		String serverAddress = getServerIp(context);
		int serverPort = getServerPort(context);
		return protocol + serverAddress + ":" + serverPort;
	}

	public static String getProtocol(Context context) {
		return isHttps(context) ? "https://" : "http://";
	}

	public static String getUserPassword(Context mContext, String altelinId2) {
		return getAltelinPass(mContext);
	}

	public static boolean isDownloadHttps(Context context) {
		return true;
	}

	/**
	 * An id with no UserEntry record counts as secondary, so a null lookup result gives true.
	 */
	public static boolean isSecondaryUser(Context context, String altelinId) {
		UserEntry obj = UserEntry.getUser(context, altelinId);

		return (obj == null);
	}

	public static String getAltelinID(Context context, String TAG) {
		return getAltelinID(context);
	}

	public static Integer getUserID(Context context, String TAG) {
		return getUserID(context);
	}

	public static long getDeviceBuildTime(Context context) {
		return 0;
	}

	public static int getDeviceSyncInterval(Context context) {
		return Integer.parseInt("600");
	}

	public static String getDeviceType(Context context) {
		return "open";
	}

	/**
	 * Reads /data/data/<package>/lastsynctime/<database>.txt; a missing file, null content or
	 * non-numeric text all give 0.
	 */
	public static long getLastSyncTime(Context context, String database) {
		String dataPath = "/data/data/" + context.getPackageName();
		String lastSyncTimeFile = "/lastsynctime";
		String extn = ".txt";

		long lastSynctime = 0;
		String filepath = dataPath + lastSyncTimeFile + "/" + database + extn;
		File file = new File(filepath);
		if (file.exists()) {
			String lastsyctime = FileUtils.getFileData(filepath);
			if (lastsyctime != null)
				try {
					// The text is parsed untrimmed, so a trailing newline in the file makes this
					// throw and the method returns 0.
					lastSynctime = Long.parseLong(lastsyctime);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

		}

		return lastSynctime;

	}

	public static int getDownloadServerPort(Context context) {
		return 443;
	}

	/**
	 * Hashes the string's bytes in the platform default charset and returns lowercase hex, or ""
	 * if MD5 is unavailable.
	 */
	public static String md5(String in) {
		MessageDigest digest;
		String hash = "";
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.update(in.getBytes());
			byte messageDigest[] = digest.digest();

			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++)
				hexString.append(Integer.toString((messageDigest[i] & 0xFF)
						+ 0x100, 16).substring(1));
			hash = hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return hash;
	}

	public static String getEventsLimit(Context context) {
		return "1000";
	}

	/**
	 * Broadcasts a send request only when asked to sync and a network is up; the flag row is
	 * written either way.
	 */
	public static boolean setSyncFlag(Context pContext, String tableName,
			boolean shouldSync) {
		if (shouldSync) {
			if (isConnectivityEnabled(pContext)) {

				// Table names are matched ignoring case; an unlisted name sends no broadcast but
				// still gets a flag row.
				if (tableName.equalsIgnoreCase("test_results"))
					pContext.sendBroadcast(new Intent(
							"com.b2c.cengage.com.altelin.data.send.testresults"));
				else if (tableName.equalsIgnoreCase("device_events"))
					pContext.sendBroadcast(new Intent(
							"com.b2c.cengage.com.altelin.data.send.device.events"));
				else if (tableName.equalsIgnoreCase("acknowledgements"))
					pContext.sendBroadcast(new Intent(
							"com.b2c.cengage.com.altelin.data.send.acknowledgement"));
				else if (tableName.equalsIgnoreCase("usages")
						|| tableName.equalsIgnoreCase("detail_usages"))
					pContext.sendBroadcast(new Intent(
							"com.b2c.cengage.com.altelin.data.send.usagedetails"));
				else if (tableName.equalsIgnoreCase("users_table_update"))
					pContext.sendBroadcast(new Intent(
							"com.b2c.cengage.com.altelin.data.send.updateuser"));

			}
		}
		boolean result = true;
		ContentValues values = new ContentValues();
		values.put("name", tableName);
		// The time is stored in whole seconds since the epoch.
		values.put("time", Calendar.getInstance().getTimeInMillis() / 1000);
		if (shouldSync)
			values.put("flag", 1);
		else
			values.put("flag", 0);

		// -1 stays if update throws anything other than a locked database, so that case falls
		// through to an insert as well.
		int out = -1;
		try {
			out = pContext.getContentResolver().update(FLAG_CONTENT_URI, values,
					"name=?", new String[] { tableName });
		} catch (SQLiteDatabaseLockedException se) {
			se.printStackTrace();
			// A locked database returns false at once without trying the insert.
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// No updated row means the table has no flag yet, so a new row is inserted with the same
		// values; only an insert failure makes the result false.
		if (out == -1 || out == 0) {
			try {
				pContext.getContentResolver().insert(FLAG_CONTENT_URI, values);
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
		}
		return result;
	}

	/**
	 * Returns the names of tables whose flag is 1, in cursor order, or null when there are none or
	 * the query fails; the finally block closes the cursor on every path.
	 */
	public static ArrayList<String> getSyncFlags(Context pContext) {
		Cursor cursor = null;
		try {
			cursor = pContext.getContentResolver()
					.query(FLAG_CONTENT_URI, new String[] { "name", "flag" },
							"flag=?", new String[] { "1" }, null);
			if (cursor == null)
				return null;
			if (cursor.getCount() < 1) {
				cursor.close();
				return null;
			}
			ArrayList<String> flags = new ArrayList<String>(cursor.getCount());
			if (!cursor.moveToFirst())return null;
			while(!cursor.isAfterLast())
			{
				flags.add(cursor.getString(0));
				cursor.moveToNext();
			}
			return	flags;
		
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				if (!cursor.isClosed())
					cursor.close();
		}
		return null;
	}

	public static void speakOut(Context pContext, String textToSpeak) {

	}

	/**
	 * Pads the number to five digits, so "42" gives "ES-00042"; non-numeric input keeps the
	 * default 1016 and gives "ES-01016".
	 */
	public static String getESidFromUserId(String id) {
		
		 Log.___altelinLog("userId userId","userId "+id);
		int iUserid = 1016;
		try{
		iUserid = Integer.parseInt(id);
		}catch(NumberFormatException e) {e.printStackTrace();}
		StringBuilder result = new StringBuilder();
		result.append("ES-");
		// Locale.US keeps the digits ASCII whatever the device locale is.
		result.append(String.format(Locale.US, "%05d", iUserid));
		return result.toString();
	}

	
}

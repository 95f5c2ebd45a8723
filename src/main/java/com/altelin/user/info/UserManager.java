/*
 * Answers configuration and logged-in-user questions through insert, which acts as a command
 * channel. The caller puts a numeric COMMAND in the ContentValues, and the answer comes back as
 * the text of a Uri. The answers are cached in fields filled by loadDeviceConfig (config key/value
 * pairs plus IntDeviceUtils lookups) and loadUserData (the logged-in user's id and details).
 * onCreate starts a background load under the provider's own monitor, and insert is synchronized
 * on that same monitor, so the two never run at once. If a request gets the lock first, it loads
 * whatever its flags still mark as missing. The query, update, delete and getType methods do no
 * work.
 */
package com.altelin.user.info;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.net.Uri;

import com.altelin.android.constants.DeviceConstants;
import com.altelin.android.lib.pojos.ConfigEntry;
import com.altelin.android.lib.pojos.UserEntry;
import com.altelin.android.lib.pojos.UserStatusEntry;
import com.altelin.android.lib.utils.IntDeviceUtils;
import com.altelin.android.lib.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UserManager extends ContentProvider {

	/**
	 * Id of the logged-in user, or null when there is none; loadUserData replaces it with whatever
	 * IntDeviceUtils reports.
	 */
	private String ALTELIN_ID;
	private UserEntry mCurrentUser;
	
	private static final String AUTHORITY = "com.b2c.cengage.com.altelin.user.info.usermanager";
	private static final String TABLE_NAME = "manager";
	private static final String TAG = "UserManager";
	
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + TABLE_NAME);
	
	/**
	 * True only while loadUserData runs; GET_ALTELIN_ID reads it to tell "still loading" from
	 * "nobody logged in".
	 */
	private boolean IS_RUNNING_USER_DATA;
	/**
	 * Set only at the end of a loadDeviceConfig that threw nothing, so a failed load is retried by
	 * the next insert.
	 */
	private boolean DEVICE_CONFIG_LOADED=false;
	/**
	 * Set only when a logged-in user was found; with no user it stays false and every insert calls
	 * loadUserData again.
	 */
	private boolean USER_CONFIG_LOADED=false;

	//device configuration
	private HashMap<String,String> mConfig;
	/**
	 * Most of these are copied straight from mConfig and are null for a missing key; insert
	 * appends "" to them, so a missing value reaches the caller as the text "null".
	 */
	private String IS_HTTPS, IS_DOWNLOAD_HTTPS, IS_TEACHER_TAB,
			  PROTOCOL, SERVER_PORT, SERVER_IP, SERVER_ADDRESS, OTA_URL,
			  KEY_STORE_PATH, KET_STORE_PASSWORD, CURRENT_FIRMWARE_VERSION, DEVICE_TYPE, 
			  EDUCHIP_MOUNTPOINT, SDCARD_LOCATION, STORE_FRONT_URL, DISPLAY_HOMEWORK, SUBJECTS_PER_ROW, 
			  EDUCHIP_PASSWORD, WIFI_SSID, WIFI_KEY, PROXY_SERVER, PROXY_PORT, DEVICE_ID, USER_LIMIT;

	/**
	 * True unless the config value is "false" in any letter case; a missing key counts as enabled.
	 */
	private boolean IS_USAGE_DETAILS_ENABLED;
	
	private long INSTITUTE_ID;
	private String CLASS, SECTION, SYLLABUS, STUDENT_CLASS, USER_PASSWORD;
	private int NUMBER_OF_USERS, NUMBER_OF_REGISTERED_USERS;
	private boolean HAS_UNREGISTERED_USER;
	
	private int USER_ID;
	
	/**
	 * Stays false in this class; IS_SECONDARY_USER requests report "false".
	 */
	private boolean IS_SECONDARY_USER=false;
	
	private Context mContext;
	/**
	 * Cached enum values, so insert can turn the COMMAND number into a request by ordinal.
	 */
	private DeviceConstants.DeviceRequest[] mDeviceRequestValues;
	
	@Override
	public boolean onCreate() {
		// Must be ready before the loader thread starts, because a request may arrive at any time
		// after onCreate returns.
		mDeviceRequestValues = DeviceConstants.DeviceRequest.values();
		mContext = getContext();
		// Loading runs off the calling thread so onCreate returns true at once.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Same monitor as the synchronized insert, so requests wait until this first load
				// finishes once it holds the lock.
				synchronized (UserManager.this) {
					loadDeviceConfig();
					loadUserData();
				}
			}
		}).start();
		return true;
	}
	private void loadUserData(){
		try {
			this.IS_RUNNING_USER_DATA = true;
			this.ALTELIN_ID = IntDeviceUtils.getAltelinID(mContext);
			if(this.ALTELIN_ID!=null){
				this.mCurrentUser = UserEntry.getUser(mContext, this.ALTELIN_ID);
				this.USER_ID = IntDeviceUtils.getUserIdFromAltelinId(this.ALTELIN_ID);
				this.USER_CONFIG_LOADED = true;
				this.USER_PASSWORD = this.mCurrentUser.plain_password;
				// =========hard-coded user details===============
				this.INSTITUTE_ID = 1l;
				this.CLASS ="10";
				this.SECTION="A";
				this.SYLLABUS= IntDeviceUtils.getSyllabus(mContext);
				this.STUDENT_CLASS="GT";
				// =============================================================
			}else{//no logged-in user found
				// No logged-in user: clear the user fields and return early without setting
				// USER_CONFIG_LOADED.
				this.mCurrentUser = null;
				this.USER_ID = 0;
				this.USER_PASSWORD = null;
				this.IS_RUNNING_USER_DATA = false;
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		// Reached after a successful load or after an exception was logged.
		this.IS_RUNNING_USER_DATA = false;
	}
	
	private void loadDeviceConfig(){
		// ============Device Level Config Data==========================
		try {
			ArrayList<ConfigEntry> configs = ConfigEntry.getConfigs(mContext, false);
			// With duplicate keys the later entry wins, because put overwrites.
			mConfig = new HashMap<String, String>(configs.size());
			for(ConfigEntry entry : configs){
				mConfig.put(entry.key, entry.value);
			}			
			IS_HTTPS = mConfig.get("is_https");
			IS_DOWNLOAD_HTTPS = mConfig.get("is_download_https");
			IS_TEACHER_TAB = mConfig.get("is_teacher_tab");

			DISPLAY_HOMEWORK=mConfig.get("display_homework");
			
			PROTOCOL = "true".equalsIgnoreCase(IS_HTTPS)?"https://":"http://";
			SERVER_PORT = mConfig.get("server_port");
			SERVER_IP = mConfig.get("server_ip");
			SERVER_ADDRESS = PROTOCOL+SERVER_IP+SERVER_PORT;
			OTA_URL = mConfig.get("firmware_upgrade_url");
			KEY_STORE_PATH = mConfig.get("cert_keystore");
			KET_STORE_PASSWORD = mConfig.get("cert_keystore_pwd");
			CURRENT_FIRMWARE_VERSION = IntDeviceUtils.getCurrentFirmwareVersion(mContext);
			String device_type = mConfig.get("device_type");
			if(device_type==null) device_type ="retail";
			DEVICE_TYPE = device_type;
			// The mount point from IntDeviceUtils is preferred, and the config value is used only
			// when that returns null.
			EDUCHIP_MOUNTPOINT = IntDeviceUtils.getPowerchipLocation();
			if (EDUCHIP_MOUNTPOINT==null)
				EDUCHIP_MOUNTPOINT = mConfig.get("educhip_mountpoint");
			SDCARD_LOCATION = mConfig.get("sdcard_mountpoint");
			STORE_FRONT_URL = mConfig.get("storefront_url");
			String subjectsPerRow = mConfig.get("subjects_per_row");
			if(subjectsPerRow==null)
				subjectsPerRow ="5";
			SUBJECTS_PER_ROW = subjectsPerRow;
			EDUCHIP_PASSWORD = IntDeviceUtils.getEduchipPassword();
			WIFI_SSID = mConfig.get("wifi_SSID");
			WIFI_KEY = mConfig.get("wifi_key");
			
			PROXY_SERVER = mConfig.get("proxy_server");
			PROXY_PORT = mConfig.get("proxy_port");
			DEVICE_ID =	IntDeviceUtils.getDeviceId();
			String user_limit = mConfig.get("max_users");
			if(user_limit==null)
				user_limit = "5";
			USER_LIMIT = user_limit;
			NUMBER_OF_USERS = IntDeviceUtils.getNumOfUsers(mContext);
			NUMBER_OF_REGISTERED_USERS = IntDeviceUtils.getNumOfRegUsers(mContext);
			HAS_UNREGISTERED_USER = IntDeviceUtils.hasUnRegistered(mContext);
			IS_USAGE_DETAILS_ENABLED = !"false".equalsIgnoreCase(mConfig.get("is_usage_stats_enabled"));
			this.DEVICE_CONFIG_LOADED = true;			
		} catch (Exception e) {
			// A failure part-way leaves the fields assigned so far updated and
			// DEVICE_CONFIG_LOADED unchanged.
			e.printStackTrace();
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Answers one request per call and never inserts anything. It returns null on any exception,
	 * including a missing COMMAND, whose null Short fails on unboxing.
	 */
	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		Uri uriResponse = null;
		try {
			int requestType = values.getAsShort("COMMAND");
			// Fills any cache that has not loaded yet, so answers do not depend on the background
			// load having run.
			if(!this.DEVICE_CONFIG_LOADED){
				Log.e(TAG, "device config loading");
				loadDeviceConfig();
			}
			if(!this.USER_CONFIG_LOADED){
				Log.e(TAG, "user config loading");
				loadUserData();
			}
			// Example: COMMAND 0 selects the first DeviceRequest constant; a number outside the
			// enum throws and the caller gets null.
			DeviceConstants.DeviceRequest requestDetails = mDeviceRequestValues[requestType];
			switch (requestDetails) {
			case GET_USER_ID:
				// Reports "0" when no user is logged in.
				uriResponse = Uri.parse(this.USER_ID + "");
				if (uriResponse == null)
					launchSignInActivity();
				break;
			case IS_HTTPS:
				uriResponse = Uri.parse(this.IS_HTTPS + "");
				break;
			case IS_AUTO_LOGIN_ENABLED:
				uriResponse = Uri.parse("" + mConfig.get("auto_login"));
				break;
			case IS_DOWNLOAD_HTTPS:
				uriResponse = Uri.parse(this.IS_DOWNLOAD_HTTPS + "");
				break;
			case IS_TEACHER_TAB:
				uriResponse = Uri.parse(this.IS_TEACHER_TAB + "");
				break;
			case DISPLAY_HOMEWORK:
				uriResponse = Uri.parse(this.DISPLAY_HOMEWORK + "");
				break;
			case GET_SERVER_ADDRESS:
				uriResponse = Uri.parse(this.SERVER_ADDRESS + "");
				break;
			case GET_PROTOCOL:
				uriResponse = Uri.parse(this.PROTOCOL + "");
				break;
			case IS_SECONDARY_USER:
				uriResponse = Uri.parse(this.IS_SECONDARY_USER + "");
				break;
			case GET_ALTELIN_ID:
				// With no cached id, the method first checks whether loading is done and found no
				// user. If not, it asks IntDeviceUtils directly, and it returns null when neither
				// source has an id.
				if (this.ALTELIN_ID == null){
					if(!this.IS_RUNNING_USER_DATA && this.USER_CONFIG_LOADED){
						launchSignInActivity();
						return null;
					}
					String altelinId = IntDeviceUtils.getAltelinID(mContext);
					if(altelinId==null){
						launchSignInActivity();
						return null;
					}
					uriResponse = Uri.parse(altelinId);
					break;
				}
				uriResponse = Uri.parse(this.ALTELIN_ID);
				break;
			case GET_OTA_URL:
				uriResponse = Uri.parse(this.OTA_URL + "");
				break;
			case GET_KEY_STORE_PATH:
				uriResponse = Uri.parse(this.KEY_STORE_PATH + "");
				break;
			case GET_KET_STORE_PASSWORD:
				uriResponse = Uri.parse(this.KET_STORE_PASSWORD + "");
				break;
			case GET_NUMBER_OF_USERS:
				uriResponse = Uri.parse(this.NUMBER_OF_USERS + "");
				break;
			case GET_NUMBER_OF_REGISTERED_USERS:
				uriResponse = Uri.parse(this.NUMBER_OF_REGISTERED_USERS + "");
				break;
			case HAS_UNREGISTERED_USER:
				uriResponse = Uri.parse(this.HAS_UNREGISTERED_USER + "");
				break;
			case GET_CURRENT_FIRMWARE_VERSION:
				uriResponse = Uri.parse(this.CURRENT_FIRMWARE_VERSION + "");
				break;
			case GET_DEVICE_TYPE:
				uriResponse = Uri.parse(this.DEVICE_TYPE + "");
				break;
			case GET_EDUCHIP_MOUNTPOINT:
				uriResponse = Uri.parse(this.EDUCHIP_MOUNTPOINT + "");
				break;
			case GET_SDCARD_LOCATION:
				uriResponse = Uri.parse(this.SDCARD_LOCATION + "");
				break;
			case GET_STORE_FRONT_URL:
				uriResponse = Uri.parse(this.STORE_FRONT_URL + "");
				break;
			case IS_DATABASE_CORRUPTED:
				// Computed on every call rather than cached.
				uriResponse = Uri.parse(IntDeviceUtils.isDatabaseCorrupted(mContext)+"");
				break;
			case GET_CLASS_FROM_POWERCHIP:
				// Reads the class from the chip at the cached mount point on each call.
				String classFromPowerChip = IntDeviceUtils.getClassFromPowerchip(mContext, this.EDUCHIP_MOUNTPOINT);
				uriResponse = Uri.parse(classFromPowerChip+"");
				break;
			case GET_INSTITUTE_ID:
				uriResponse = Uri.parse(this.INSTITUTE_ID + "");
				break;
			case GET_CLASS:
				uriResponse = Uri.parse(this.CLASS + "");
				break;
			case GET_SECTION:
				uriResponse = Uri.parse(this.SECTION + "");
				break;
			case GET_SYLLABUS:
				uriResponse = Uri.parse(this.SYLLABUS + "");
				break;
			case IS_USAGE_DETAILS_ENABLED:
				uriResponse = Uri.parse(this.IS_USAGE_DETAILS_ENABLED + "");
				break;
			case GET_SUBJECTS_PER_ROW:
				uriResponse = Uri.parse(this.SUBJECTS_PER_ROW + "");	
				break;
			case GET_STUDENT_CLASS:
				uriResponse = Uri.parse(this.STUDENT_CLASS + "");
				break;
			case GET_USER_PASSWORD:
				uriResponse = Uri.parse(USER_PASSWORD + "");
				break;
			case GET_WIFI_SSID:
				uriResponse = Uri.parse(WIFI_SSID + "");
				break;
			case GET_WIFI_KEY:
				uriResponse = Uri.parse(WIFI_KEY + "");
				break;
			case GET_PROXY_SERVER:
				uriResponse = Uri.parse(PROXY_SERVER + "");
				break;				
			case GET_PROXY_PORT:
				uriResponse = Uri.parse(PROXY_PORT + "");
				break;
			case GET_DEVICE_ID:
				// Retries the lookup when the load gave null, and caches the result for later
				// requests.
				if (DEVICE_ID == null){
					DEVICE_ID =	IntDeviceUtils.getDeviceId();
					uriResponse = Uri.parse(DEVICE_ID + "");
					break;
				}
				uriResponse = Uri.parse(DEVICE_ID + "");
				break;
			case GET_USER_LIMIT:
				uriResponse = Uri.parse(USER_LIMIT+"");
				break;
			case GET_LAST_SYNC_TIME:
				// The config key comes from the caller under "DATABASE", so this works for any
				// stored key; a missing key gives "null".
				String config = values.getAsString("DATABASE");
				uriResponse = Uri.parse(mConfig.get(config)+"");
				break;
			case RELOAD_USER_DATA:
				// The flag is cleared so the reload counts as fresh; it is set again only if a
				// user is found.
				this.USER_CONFIG_LOADED = false;
				loadUserData();
				uriResponse = Uri.parse("true");
				break;
			case RELOAD_DEVICE_CONFIG:
				this.DEVICE_CONFIG_LOADED = false;
				loadDeviceConfig();
				uriResponse = Uri.parse("true");
				break;
			case GET_SERVER_IP:
				uriResponse = Uri.parse(SERVER_IP+"");
				break;
			case GET_SERVER_PORT:
				uriResponse = Uri.parse(SERVER_PORT+"");
				break;
			case GET_EDUCHIP_PASSWORD:
				uriResponse = Uri.parse(EDUCHIP_PASSWORD + "");
				break;
			case GET_CONFIG_VALUE:
				// Unlike most cases, a missing KEY or value returns null rather than the text
				// "null".
				String KEY = values.getAsString("KEY");
				if(KEY==null) 
					return null;
				String value = mConfig.get(KEY);
				if(value==null)
					return null;
				uriResponse = Uri.parse(value + "");
				break;
			case LOGOUT_USER:
				// Marks the current user logged out. On success it clears the id and reloads the
				// user fields; the result comes only as "true" or "false".
				Log.e(TAG, "edutirod "+this.ALTELIN_ID);
				if(UserStatusEntry.setLoginStatus(mContext, this.ALTELIN_ID, false)){
					Log.e(TAG, "edutirod 2");
					this.ALTELIN_ID=null;
					loadUserData();
					return Uri.parse("true");
				}else{
					Log.e(TAG, "edutirod 3");
					return Uri.parse("false");
				}
			case LOGIN_USER:
				Log.e(TAG, "edutirod 4"+this.ALTELIN_ID);
				// A login is attempted only when nobody is logged in. Success is signalled only by
				// the literal "true", which ends the call before the next case.
				if(this.ALTELIN_ID==null){
					String ALTELIN_ID = values.getAsString("ALTELIN_ID");
					if(UserStatusEntry.setLoginStatus(mContext, ALTELIN_ID, true)){
						this.ALTELIN_ID = ALTELIN_ID;
						loadUserData();
						Log.e(TAG, "edutirod 4");
						return Uri.parse("true");
					}else{
						Log.e(TAG, "edutirod 5");
					}
				}
				// falls through to report the build time
			case GET_DEVICE_BUILD_TIME:
				try {
					// The build time is the modification time of classes.dex inside the installed
					// package file, as milliseconds since the epoch from ZipEntry.getTime; a
					// missing entry throws and gives null.
					ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), 0);
				    ZipFile zf = new ZipFile(ai.sourceDir);
				    ZipEntry ze;
					ze = zf.getEntry("classes.dex");
					long time = ze.getTime();
					String buildTime =  Long.toString(time);
					uriResponse =  Uri.parse(buildTime);
				    zf.close();
				} catch (Exception e) {
					e.printStackTrace();
					uriResponse = null;
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			uriResponse = null;
		}
		return uriResponse;
	}

	private void launchSignInActivity() {
		
	}
	/**
	 * No rows are exposed, so callers must use insert to read values.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

}

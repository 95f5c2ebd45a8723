/*
 * Runs the device's background sync with the portal server, where the action of each started
 * intent picks which uploads and downloads run. onStart hands the intent to initiateSync, which
 * checks connectivity, shows a progress notification and starts one thread that fetches server
 * time and then calls syncMessages. syncMessages reloads the server address and credentials into
 * instance fields such as targetHost and requesterId, which every later request reads. It runs the
 * store URL, web URL and access data steps inline, then launches each remaining step on its own
 * thread, each guarded by its own running flag so a second intent does not start a duplicate.
 * Upload steps read provider rows with sync=1, post them and reset sync to 0 for the ids the
 * server returns; download steps write server data into providers, files under the app data
 * directory or download requests.
 */
package com.altelin.content.syncmanager;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.altelin.android.constants.Constants;
import com.altelin.android.content.BookDetailsManager;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.providers.BookDetailsContentProvider;
import com.altelin.android.datamanagers.QrInfoManager;
import com.altelin.android.datamodels.QrInfo;
import com.altelin.android.helpers.NotificationHelper;
import com.altelin.android.lib.pojos.APKFileEntry;
import com.altelin.android.lib.pojos.AcknowledgementEntry;
import com.altelin.android.lib.pojos.BookEntry;
import com.altelin.android.lib.pojos.BookStatusEntry;
import com.altelin.android.lib.pojos.ConfigEntry;
import com.altelin.android.lib.pojos.DetailUsageEntry;
import com.altelin.android.lib.pojos.DownloadEntry;
import com.altelin.android.lib.pojos.EventLogEntry;
import com.altelin.android.lib.pojos.MessageEntry;
import com.altelin.android.lib.pojos.ProfileDataEntry;
import com.altelin.android.lib.pojos.TestResultEntry;
import com.altelin.android.lib.pojos.UsageEntry;
import com.altelin.android.lib.pojos.UserEntry;
import com.altelin.android.lib.pojos.UserStatusEntry;
import com.altelin.android.lib.utils.BookListReader;
import com.altelin.android.lib.utils.BookReader;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.FileUtils;
import com.altelin.android.lib.utils.IntDeviceUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.android.lib.utils.NetworkUtils;
import com.altelin.android.lib.utils.Utils;
import com.altelin.content.AccessInfoWriter;
import com.altelin.ignitor.application.Preferences;
import com.altelin.ignitorreader.ignitorlite.CatalogManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import net.sqlcipher.SQLException;

import org.apache.http.HttpHost;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A started-only service, since onBind returns null, so callers drive it through startService
 * intents. Most fields are per-sync state that syncMessages refills on every start, and the worker
 * threads read them without locking.
 */
public class SyncService extends Service {
	public String TAG = "SYNCING DEVICE";
	
	
	/**
	 * Static, so every instance shares it; onCreate overwrites it from DeviceUtils.isHttps,
	 * although syncMessages and isUserEnrolled ask DeviceUtils again when they build their
	 * HttpHost.
	 */
	public static boolean IS_HTTPS = true;
	
	/**
	 * Server address and port, reloaded from DeviceUtils on every syncMessages call and combined
	 * into targetHost.
	 */
	public  String SERVER_IP;
	
	public  int SERVER_PORT;
	
	/**
	 * The host that nearly every request method posts to; it is set in syncMessages, so it is only
	 * filled once a sync has begun.
	 */
	public  HttpHost targetHost;
	
	public  String USERS_SIGN_IN_URL = "/users/session.json";
	
	/**
	 * Set by initiateProfileSync to "/users/<id>.json" and read by postUserDetails, so a profile
	 * sync has to run first in this instance for postUserDetails to have a path.
	 */
	public   String USER_UPDATE_URL;
	
	/**
	 * Base path set by initiateMessageSync, e.g. "/users/get_user_messages/42";
	 * downloadLatestMessagesFromServer appends "/<last sync time>.json".
	 */
	public  String MESSAGES_GET_URL;
	
	/**
	 * Falls back to a fixed default ID when the device has none stored; initiateTipsSync turns it
	 * into the numeric user id.
	 */
	public  String ALTELIN_ID;
	
	public  String ALTELIN_PASSWORD;
	
	public   String USAGE_POST_URL = "/usages.json";
	
	public  String REPORTS_POST_URL = "/test_results.json";
	
	public   String ACKNOWLEDGEMENT_POST_URL = "/acknowledgements.json";
	
	private final static String FIREWALL_TABLE_NAME = "accesslist";
	private final static String FIREWALL_AUTHORITY= "com.b2c.cengage.com.edutoriptables.accesslistcontentprovider";
	/**
	 * Provider table of firewall addresses: initiateFirewallSync replaces its rows, and getIpList
	 * reads them back for the config upload.
	 */
	public final static Uri FIREWALL_CONTENT_URI = Uri.parse("content://" + FIREWALL_AUTHORITY + "/" + FIREWALL_TABLE_NAME);
	
	protected static final String FIRWALL_IPS_URL = "/get_firewall_list.json";
	
	/**
	 * Static, so this guard belongs to the class and outlives any single service object within the
	 * process.
	 */
	private static boolean IS_FIREWALL_THREAD_RUNNING = false;
	
	private final static String WRK_APPS_TABLE_NAME = "workspace_apps";
    private final static String WRK_APPS_AUTHORITY = "com.b2c.cengage.com.altelin.android.content.providers.workspaceappscontentprovider";
	public final static Uri WORKSPACE_APPS_URI = Uri.parse("content://" + WRK_APPS_AUTHORITY + "/" + WRK_APPS_TABLE_NAME);
    private static boolean IS_WRK_APPS_THREAD_RUNNING = false;
	private String PROTOCOL = "https";
	
	protected static final String CONFIG_POST_URL = "/post_user_config.json";
	
	private NotificationManager mNotificationManager = null; 
    
    private PendingIntent detailsIntent = null;
    
    private Context mContext = null;
    
    private Notification notification = null;
    
    /**
     * Server time that writeLastSyncTime stores as each step's last-sync marker;
     * writeLatestSyncTime sets it from the time endpoint at the start of every sync, and
     * isUserEnrolled sets it in milliseconds.
     */
    private long requestTime = 0;
    
    private boolean IS_MESSAGE_THREAD_RUNNING = false;
    
    private boolean IS_ACK_THREAD_RUNNING = false;
    
    private boolean IS_USAGE_THREAD_RUNNING = false;
    
    private boolean IS_TEST_RESULTS_THREAD_RUNNING = false;
    
    private String EVENTS_POST_URL = "/users/user_activity.json";
    
    private static final String DETAIL_USAGE_POST_URL ="/users/user_usage.json";

    private static final String USER_MESSAGES_STATUS_URL = "/users/set_messages_status.json";

	/**
	 * Shared Gson used both to build request bodies and to parse server arrays; Gson maps JSON
	 * keys to field names, so renaming a field of a parsed type changes what is read.
	 */
	private Gson mGson;
	
	/**
	 * Number of newly saved inbox messages from the last saveToDatabase(MessageEntry[], int) call,
	 * leaving out "Content Update" messages; it is read right after that call for the notification
	 * text.
	 */
	private int inbox_messages;
	
	private static boolean IS_CONFIG_THREAD_RUNNING = false;
	
	private boolean IS_DETAIL_USAGES_THREAD_RUNNING = false;
	
	protected boolean IS_DEVICE_EVENTS_THREAD_RUNNING = false;
	
	protected boolean IS_QUOTE_OF_THE_DAY_THREAD_RUNNING = false;
	
	protected static final String DAY_QUOTE_URL ="/get_quote.json";
	
	protected static final String DAY_QUOTE_SUCCESS_URL ="";
	
	protected boolean IS_TIPS_MESSAGES_THREAD_RUNNING = false;
	
	protected static final String TIPS_URL ="/get_tip.json";
	
	protected static final String USER_TIPS_STATUS_URL ="/ack_tip.json";
	
	private static boolean IS_BOOKS_UPDATE_THREAD_RUNNING = false;
	
	private static String SEND_BOOKS_LIST_URL = "/post_user_book_collection/";
	
	private static final String GET_BOOKS_LIST_URL = "/ibooks/user_ibooks/";
	
	private static final String GET_COMPLETE_ACCESSDATA_URL = "/api/v2/user/accessible_content";
	
	private static final String GET_QR_CODES = "/api/v2/user/get_qr_code_assets";
	
	private static boolean IS_BOOKS_THREAD_RUNNING = false;
	
	protected static final String WORKSPACE_APPS_URL = "/get_workspace_apps.json";
	
	private static final String GET_BOOK_URL = "/ibooks/ibook_info/";
	
	protected boolean IS_HOME_WORK_THREAD_RUNNING = false;
	
	protected static final String HOME_WORKS_GET_URL = "/get_test_results";
	
	protected boolean IS_USER_BUILD_INFO_THREAD_RUNNING = false;
	
	protected static final String USER_BUILD_INFO = "/user_build_info.json";
	
	private boolean IS_APPLICATION_UPDATE_THREAD_RUNNING = false;
	
	protected String CHECK_FOR_UPDATES = "/altelin_build_update.json";
	
	private static final String TIME_URL ="get_server_time.json";
	
	protected boolean IS_CDN_CONFIG_THREAD_RUNNING;
	
	protected static final String GET_CDN_CONFIG_URL = "/get_cdn_config/";
	
	/**
	 * Id attached to the event log entries that the worker threads write through Log.event; set in
	 * syncMessages.
	 */
	private String requesterId;
	
	private static final String title ="Syncing ....";
	
	/**
	 * getLocation starts no thread while this is true; the thread clears it right after
	 * registering the listener, not when a fix arrives.
	 */
	private boolean GETTING_LOCATION;

	
	/**
	 * Last GPS fix written by the listener in getLocation; 0 stands for no value, and
	 * initiateCDNConfig adds a field only when it is nonzero.
	 */
	private double mLocationLatitude = 0;
	
	private double mLocationLongitude = 0;
	
	private float mLocationAccuracy = 0;
	
	private String deviceId;
	
	private NotificationHelper notificationHelper;
	
	/**
	 * Id of the "Sync in progress" notification, which is cancelled once the sync thread has
	 * launched its work.
	 */
	private static final int NOTIFICATION_ID = 107;
	
	private boolean IS_USER_PROFILE_THREAD_RUNNING;
	
	private static final String USER_DETAIL_JSON = "/user_detail.json";

	
	/**
	 * Returning null means the service cannot be bound and runs only through started intents.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	/**
	 * Builds the shared helpers once per service object. The device id read here stays fixed for
	 * the object's life, unlike the server address, which each sync reloads.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		GsonBuilder gsonb = new GsonBuilder();		
		mGson = gsonb.create();
		
		notificationHelper = new NotificationHelper(this, new Handler());
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	    detailsIntent = PendingIntent.getActivity(this, 0, new Intent(), 0);
	    mContext = this;
	    IS_HTTPS = DeviceUtils.isHttps(mContext);
	    deviceId = DeviceUtils.getDeviceId(mContext);
	}
	/**
	 * Registers a GPS listener with zero minimum time and zero minimum distance, so every update
	 * the provider delivers overwrites the three location fields.
	 */
	private void getLocation(){
		if(!GETTING_LOCATION){
			try{
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						
						GETTING_LOCATION = true;
						try {
							LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
							LocationListener locationListener = new LocationListener() {
								
								@Override
								public void onStatusChanged(String provider, int status,
										Bundle extras) {
									
								}
								
								@Override
								public void onProviderEnabled(String provider) {
									
								}
								
								@Override
								public void onProviderDisabled(String provider) {
									
								}
								
								@Override
								public void onLocationChanged(Location location) {
									
									mLocationLatitude = location.getLatitude();
									mLocationLongitude = location.getLongitude();
									mLocationAccuracy = location.getAccuracy();
									
								}
							};
							locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						GETTING_LOCATION = false;
					}
				}).start();
			}catch(Exception e){
				e.printStackTrace();
				GETTING_LOCATION = false;
			}
		}
	}
	/**
	 * A null intent, which a restarted service may receive, starts nothing. Any exception thrown
	 * while setting up the sync is printed and swallowed.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null)
		{
			try {
				initiateSync(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		 }
	 }
	
	/**
	 * Without connectivity it shows notification 106 and returns; if the connectivity check itself
	 * throws, the sync goes ahead anyway. Otherwise it shows the progress notification and does
	 * all further work on one new thread, so onStart returns at once.
	 */
	private void initiateSync(final Intent intent){
		
		try {
			if(!NetworkUtils.hasNetworkConectivity(SyncService.this)){
				notificationHelper.createSimpleNotification(R.drawable.launcher_icon_msg, "Network Issue!", "Network Unavailable...", 106);
				return;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
        notificationHelper.createSimpleNotification(R.drawable.sync, "Syncing!","Sync in progress...", NOTIFICATION_ID);
		Thread  signInThread = new Thread(){
			public void run(){
				
				Log.d("Sync", "In signin thread");
				
        		// Fetching server time first sets requestTime, which the last-sync markers written
        		// by later steps record.
        		writeLatestSyncTime();
        		
	    		syncMessages(intent);
			    
			    mNotificationManager.cancel(NOTIFICATION_ID);
			
			}	
		};
		
		signInThread.start();
		
	}
	
	/**
	 * Reloads the server and credential fields for this intent, then calls each initiate step in a
	 * fixed order; each step checks the action itself and does nothing when it does not match. The
	 * first three steps block this thread with network calls, while the rest start their own
	 * threads and return. The notification cancel at the end therefore runs while those threads
	 * may still be working.
	 */
	private void syncMessages(Intent intent){
		
		String intentAction = intent.getAction();
		SERVER_IP = DeviceUtils.getServerIp(mContext);
		
		SERVER_PORT = DeviceUtils.getServerPort(mContext);
			
		String altelinID = DeviceUtils.getAltelinID(mContext, TAG);
		
		// requesterId tags event log entries. It is the numeric user id when an altelin ID exists,
		// otherwise the device id.
		if(altelinID != null && !altelinID.isEmpty()){
			requesterId = ""+DeviceUtils.getUserIdFromAltelinId(altelinID);
		}else{
			requesterId = deviceId;
		}
		// A fixed default ID is used when none is stored.
		ALTELIN_ID = altelinID == null? "ES-01016": altelinID;
		
		// The create-user action always uses the fixed default password. For other actions the
		// stored password is read, and a null result falls back to the same default below.
		if(intentAction.equals("com.b2c.cengage.com.altelin.data.send.createuser")){
			ALTELIN_PASSWORD = "CHANGE_ME";
		}else if(altelinID != null){
			ALTELIN_PASSWORD = DeviceUtils.getUserPassword(mContext, altelinID);
		}
		
		ALTELIN_PASSWORD = ALTELIN_PASSWORD == null ? "CHANGE_ME" : ALTELIN_PASSWORD;
		
		targetHost = new HttpHost(SERVER_IP, SERVER_PORT, DeviceUtils.isHttps(mContext) ? "https" : "http");
		
		Log.e("intent action" , " intent action" + intentAction);
		
		if(Constants.CHIP_TYPE_OPEN_ENCRYPTED){
		}
		
		initiateStoreUrlSync(intentAction);
		initiateTimesUrlSync(intentAction);
		initiateCompleteAccessDataSync(intentAction);
		initiateMessageSync(intentAction);
		initiateAckSync(intentAction);
		initiateTestResultsSync(intentAction);
		initiateUsageSync(intentAction);
		initiateProfileSync(intentAction);
		initiateDetailsUsageSync(intentAction);
		initiateDeviceEvents(intentAction);
		initiateHomeworkSync(intentAction);
		initiateApplicationUpdate(intentAction);
		initiateFirewallSync(intentAction);
		initiateWorkspaceAppSync(intentAction);
		initiateTipsSync(intentAction);
		// The build info post runs only when the installed version name differs from the one last
		// recorded by writeUserBuildInfo.
		if(isNewBuild()){
			initiateUserBuildInfoSync(intentAction);
		}
		mNotificationManager.cancel(NOTIFICATION_ID);
	}
	
	/**
	 * Compares the installed versionName with the text stored in user_build_info, ignoring case,
	 * and reports a new build when they differ or when the package lookup fails. For example, a
	 * stored "2.1" against an installed "2.2" gives true.
	 */
	private boolean isNewBuild(){
		String buildInfo = FileUtils.getFileData("/data/data/com.b2c.cengage/user_build_info");
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(),0);
			String buildVersion = pinfo.versionName;
			if(buildVersion.equalsIgnoreCase(buildInfo)){
				return false;
			}else{
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			return true;
		}
	}
	
	/**
	 * Runs only for the sync.all action. It posts the user id, device id and version name, and a
	 * non-blank response records the version through writeUserBuildInfo, so later syncs skip the
	 * post until the version changes. A failed post leaves the file unchanged, so the post is
	 * tried again on the next sync.
	 */
	private void initiateUserBuildInfoSync(String intentAction){
		boolean isSyncAll = intentAction.equalsIgnoreCase("com.b2c.cengage.com.altelin.data.sync.all");
		if(!IS_USER_BUILD_INFO_THREAD_RUNNING && (isSyncAll)){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					IS_USER_BUILD_INFO_THREAD_RUNNING = true;
					Log.e(TAG, "qod");
					try {
						JSONObject didJson = new JSONObject();
						PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(),0);
						String buildVersion = pinfo.versionName;
						
						didJson.put("user_id", DeviceUtils.getAltelinID(mContext));
						didJson.put("deviceid", deviceId);
						didJson.put("build_info", buildVersion);
						JSONObject json = new JSONObject();
						json.put("user_build_info", didJson);
						String response = NetworkUtils.executePostDataResponse(targetHost, new BasicHttpContext(),
								json, USER_BUILD_INFO, mContext);
						
						if(response != null && !response.trim().isEmpty() && !"".equals(response.trim())){
							writeUserBuildInfo(buildVersion);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					IS_USER_BUILD_INFO_THREAD_RUNNING = false;
				}
			}).start();
		}
	}

	/**
	 * Overwrites the marker file with the version string, because a FileWriter opened without
	 * append truncates the earlier content. Any exception is printed, and the file may then be
	 * left as it was.
	 */
	private void writeUserBuildInfo(String buildVersion) {
		try{
			File f = new File("/data/data/com.b2c.cengage/user_build_info");
			if(!f.exists()){
				f.createNewFile();
			}
			FileWriter fw = new FileWriter(f.getAbsoluteFile());
			BufferedWriter bw = new BufferedWriter(fw);
			bw.write(buildVersion);
			bw.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Fetches CDN configuration for the important action, the sync.all action or the cdn config
	 * action, and only when an ID is stored. The request goes to "/get_cdn_config/<user id>.json",
	 * e.g. "/get_cdn_config/42.json", with an empty body. A null response keeps the old cdn.json;
	 * otherwise the old file is deleted and the response is written in its place.
	 */
	private void initiateCDNConfig(final String intentAction) {
		if(!IS_CDN_CONFIG_THREAD_RUNNING){
			if(intentAction.equalsIgnoreCase("com.b2c.cengage.com.altelin.data.sync.important")
					|| intentAction.equalsIgnoreCase("com.b2c.cengage.com.altelin.data.sync.all")
					|| intentAction.equalsIgnoreCase("com.altelin.cdn.config.sync")){
				String altelinID = DeviceUtils.getAltelinID(mContext, TAG);
				if(altelinID != null){
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							IS_CDN_CONFIG_THREAD_RUNNING = true;
							try {
								WifiManager wifiMgr = (WifiManager) getSystemService(WIFI_SERVICE);
								WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
								int ip = wifiInfo.getIpAddress();

								String ipAddress = Formatter.formatIpAddress(ip);
								try {
									JSONObject locationInfo = new JSONObject();
									locationInfo.put("ipAddress", ipAddress);
									if(mLocationLatitude != 0){
										locationInfo.put("altitude", mLocationLatitude);
									}
									if(mLocationLongitude != 0){
										locationInfo.put("longitude", mLocationLongitude);
									}
									if(mLocationAccuracy != 0){
										locationInfo.put("accuracy", mLocationAccuracy);
									}
									String url = GET_CDN_CONFIG_URL + DeviceUtils.getUserID(mContext, TAG) + ".json";
									String response = NetworkUtils.executePostDataResponse(targetHost,
											new BasicHttpContext(), "", url, mContext);
									if(response == null){
										IS_CDN_CONFIG_THREAD_RUNNING = false;
										return;
									}
								    File destinationFile = new File("/data/data/com.b2c.cengage/cdn.json");
									if(destinationFile.exists()){
										destinationFile.delete();
									}
									FileUtils.writeFileData(destinationFile, response);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							IS_CDN_CONFIG_THREAD_RUNNING = false;
						}
					}).start();
				}
			}
		}
		
	}
	/**
	 * Posts the altelin ID to the user status endpoint. The server time in seconds becomes
	 * requestTime in ms, e.g. 90 becomes 90,000. The local user's activation flag is then set from
	 * "isenrolled". Any parse or update failure returns false.
	 */
	private boolean isUserEnrolled(){
		Log.d("Sync", "Calling is User enrolled");
		String edutorid = DeviceUtils.getAltelinID(mContext, TAG);
		UserEntry user = UserEntry.getUser(mContext, edutorid);
		
		boolean is_https = DeviceUtils.isHttps(mContext);
		String protocolType  = is_https ? "https" : "http";
		HttpHost targetHost = new HttpHost(DeviceUtils.getServerIp(mContext),
				DeviceUtils.getServerPort(mContext), protocolType);
		JSONObject request = new JSONObject();
		try {
			request.put("edutorid", edutorid);
		} catch (JSONException e) {
			Log.d("Sync", "exception: "+e);
			e.printStackTrace();
		}
		
		String response = NetworkUtils.executePostDataResponse(targetHost, new BasicHttpContext(),
				request , "/get_user_status.json", mContext);
		
		Log.d("Sync", "response string: "+response);
		boolean result = false;
		try {
			JSONObject responseJson = new JSONObject(response);
			requestTime = responseJson.getLong("server_time_in_seconds");
			requestTime *= 1000; //convert to milliseconds
			result = responseJson.getBoolean("isenrolled");
			
			if(responseJson.has("print")){
				boolean isPrintFacultyEnabled = responseJson.getBoolean("print");
				SharedPreferences pref = getSharedPreferences("FACULTY_NOTES_PRINT_STATUS", Context.MODE_PRIVATE);
		        SharedPreferences.Editor edit = pref.edit();
		        edit.putBoolean("FACULTY_NOTES_PRINT", isPrintFacultyEnabled);
		        edit.commit();
			}
			
			user.is_activated = result ? 1 : 0;
			
			Log.d("UpdateUser", "Sync service 2: "+user.is_activated);
			
			UserEntry.updateUser(mContext, user);
			
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Runs for sync.all or the apps.updated action. It posts version data for one fixed package
	 * plus every package that shares this app's uid, then reads the "apps" array from the reply.
	 * Each listed entry becomes a download request through createApkDownload. An empty array, an
	 * empty object, a reply without "apps" or a null reply instead deletes the whole APK folder on
	 * external storage. Parse errors leave the files alone and are printed only in debug builds.
	 */
	private void initiateApplicationUpdate(final String intentAction){
		boolean isSyncAll = intentAction.equalsIgnoreCase("com.b2c.cengage.com.altelin.data.sync.all");
		if(!IS_APPLICATION_UPDATE_THREAD_RUNNING){
			if(isSyncAll || intentAction.equalsIgnoreCase("com.b2c.cengage.com.altelin.android.apps.updated")){
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						IS_APPLICATION_UPDATE_THREAD_RUNNING = true;
						
						final JSONObject inpJson = new JSONObject();
						final JSONArray didJson = new JSONArray();
						APKFileEntry eachAPK;
										
						try {
							// The fixed package may not be installed; NameNotFoundException simply
							// leaves it out of the list.
							eachAPK = new APKFileEntry(getPackageManager(), "com.altelin.edm.samsung");
							try{
								didJson.put(new JSONObject(mGson.toJson(eachAPK)));
							}catch(JSONException e){
								e.printStackTrace();
							}
						} catch ( PackageManager.NameNotFoundException e) {
							
						}
						
						List<APKFileEntry> ignitorApks = getAltelinApks();
						for(int i = 0 ; i < ignitorApks.size() ; i++){
							APKFileEntry elemAPK = ignitorApks.get(i);
							try{
								didJson.put(new JSONObject(mGson.toJson(elemAPK)));
							}catch(JSONException e){
								e.printStackTrace();
							}
						}
						System.out.println(didJson);
						try {
							// The array is put in as a string, so the server receives "apps" as
							// JSON text rather than as a nested array.
							inpJson.put("apps", didJson.toString());
						} catch (JSONException e) {
					
						}	
						String response = null;
						try{
							response = NetworkUtils.executePostDataResponse(targetHost,new BasicHttpContext(), 
									inpJson, CHECK_FOR_UPDATES, mContext);
							// Calling writeLatestSyncTime here refreshes requestTime and the
							// stored sync time again after the update check.
							writeLatestSyncTime();
						}catch(Exception e){
							e.printStackTrace();
						}
						Log.e("APP_JSON", "**" + response+"::");
						
						if(response != null){
							try{
								JSONObject jsonObject = new JSONObject(response);
								if(jsonObject.length() > 0 && jsonObject.has("apps")) 
								{
									ApkDownloadEntry[] ignApk = mGson.fromJson(jsonObject.get("apps").toString(), ApkDownloadEntry[].class);
									if(ignApk != null && ignApk.length > 0) {
										Log.e("APK_UPDATE", "ignApk " + ignApk[0].file_hash);
									}
									if(ignApk != null) {
										if(ignApk.length == 0){
											deletePreviousApplications(new File("/mnt/sdcard/.altelin/"));
											IS_APPLICATION_UPDATE_THREAD_RUNNING = false;
											return;
										}
										for(int i=0;i<ignApk.length;i++) {
											ApkDownloadEntry toDownload = ignApk[i];
											createApkDownload(toDownload);
										}
									}
								}
								else
									deletePreviousApplications(new File("/mnt/sdcard/.altelin/"));
							}catch(JsonSyntaxException e){
								if(Constants.DEBUG)
									e.printStackTrace();
							}catch(org.json.JSONException e){
								if(Constants.DEBUG)
									e.printStackTrace();
							}
							catch(Exception e){
								if(Constants.DEBUG)
									e.printStackTrace();
							}
						}
						else{
							deletePreviousApplications(new File("/mnt/sdcard/.altelin/"));
						}
						
						IS_APPLICATION_UPDATE_THREAD_RUNNING = false;
						
					}
				}).start();
			}
		}
	}
	
	/**
	 * Collects APK info for every installed application whose uid equals this app's uid, that is,
	 * packages running under the same shared user id. A package that disappears between the
	 * listing and the lookup is skipped.
	 */
	private List<APKFileEntry> getAltelinApks(){
		List<APKFileEntry> altelinApks = new ArrayList<APKFileEntry>();
		
		int altelinUID = getApplicationInfo().uid;
		
		PackageManager pm = getPackageManager();
		
		List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		
		for(int i = 0, size = apps.size(); i < size; i++){
			ApplicationInfo elemApp = apps.get(i);
			if(elemApp.uid == altelinUID){
				try {
					APKFileEntry apkFileEntry = new APKFileEntry(pm, elemApp.packageName);
					altelinApks.add(apkFileEntry);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		return altelinApks;
	}
	/**
	 * Deletes depth first: each file, then each subfolder through recursion, and finally the
	 * folder itself. When listFiles returns null, as it does for a missing path or a plain file,
	 * only the final delete runs, so passing a file deletes just that file.
	 */
	public static void deletePreviousApplications(File folder) {
		File[] files = folder.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deletePreviousApplications(f);
				} else {
					f.delete();
				}
			}
		}
	    folder.delete();
	}

	
	/**
	 * Reads "time" from the server time endpoint into requestTime, then writes it to
	 * lastsynctime.txt and updates TimeSynchronizer. Nothing is written when the fetch fails or
	 * the time is not positive, although the file and its folder are still created when missing.
	 */
	private void writeLatestSyncTime(){
		JSONObject mRes;
		long time = 0l;
		try {
			mRes = NetworkUtils.getJsonResponseTime(new JSONObject(), mContext,
					TIME_URL);
			
			if(mRes != null){
				time = mRes.getLong("time");
				requestTime = time;
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		try{
			String path = "/data/data/" + mContext.getPackageName() + "/lastsynctime/lastsynctime.txt";
			File destinationFile = new File(path);
			if(!destinationFile.exists()){
				File directory = destinationFile.getParentFile();
				directory.mkdirs();
				destinationFile.createNewFile();
			}
			if(time > 0){
				FileUtils.writeFileData(destinationFile, time + "");
				TimeSynchronizer timeSynchronizer = TimeSynchronizer.getInstance(this);
				long systemTime = System.currentTimeMillis();
				// Integer division truncates toward zero. A portal clock 90 minutes ahead gives
				// 5,400,000 / 3,600,000 = 1, so the stored difference is cleared; 2 hours ahead
				// gives 2, and the difference is recorded. Any offset under two whole hours, in
				// either direction, therefore counts as in sync.
				long diffInHours = (time - systemTime)/(1000 * 60 * 60);
				if(Math.abs(diffInHours) <= 1){
					timeSynchronizer.clearValues();
				}else{
					timeSynchronizer.updateSystemAndPortalDiff(time, systemTime);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Turns one server APK entry into a download request saved in its own folder, named after the
	 * current time in seconds. The file name must resolve inside that folder, so a name such as
	 * "../x.apk" is dropped. The file hash serves as the request id: an existing row for this hash
	 * and user is set back to start_download, and when no row matches the full entry is inserted.
	 * The extras carry check_hash set to true.
	 */
	private void createApkDownload(ApkDownloadEntry eachApk){
		long created_at = Calendar.getInstance().getTimeInMillis()/1000;
		if(!isInsideFolder("/mnt/sdcard/.altelin/"+created_at, eachApk.file_name)){
			return;
		}
		
		JSONObject downloadExtras = new JSONObject();
		try{
			downloadExtras.put("check_hash", true);
		}catch(Exception e){
			e.printStackTrace();
		}
		DownloadEntry downloadEntry = new DownloadEntry(0, eachApk.file_hash, 
				eachApk.file_name, "", eachApk.file_size, created_at, created_at,
				eachApk.file_url, null, downloadExtras.toString(), "start_download", ""+DeviceUtils.getUserID(mContext, "Apk Sync Service"),
				"false", 0, 0, null ,"/mnt/sdcard/.altelin/"+created_at,0);
		
	    downloadEntry.broadcastIntent = "com.b2c.cengage.com.altelin.android.downloaded.control.message";
		ContentValues values = downloadEntry.getVlaues();
		ContentValues updateValues = new ContentValues();
		updateValues.put("status", "start_download");
		int up = 0;
		try{
			up = getContentResolver().update(DownloadEntry.CONTENT_URI, updateValues, "request_id=? and user_id=?", new String[]{eachApk.file_hash, ""+DeviceUtils.getUserID(mContext, "Create apk download")});
			Log.e("APK_UPDATE", "up " + up);
		}catch(Exception e){
			e.printStackTrace();
			try{
				Uri temp = mContext.getContentResolver().insert(DownloadEntry.CONTENT_URI, values);
				Log.e("APK_UPDATE", " " + temp);
			}catch(Exception e1){
				e1.printStackTrace();
			}
		}
		
		if(up == 0){
			try{
				Uri temp = mContext.getContentResolver().insert(DownloadEntry.CONTENT_URI, values);
				Log.e("APK_UPDATE", " " + temp);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Fetches the user JSON, splits "profile" out of "user", stores both through UserEntry and
	 * ProfileDataEntry, and copies the screen name into the UserStatusEntry row for this ID. An
	 * empty reply object sets the password-changed preference; its missing "user" key then raises
	 * a JSONException that the inner catch absorbs, so the method still returns true. Other
	 * exceptions, including a null reply, return false.
	 */
	private boolean getUserProfile(String altelinID){
		boolean result = false;
		try{
			JSONObject pJson;
			GsonBuilder gsonb = new GsonBuilder();		
			Gson gson = gsonb.create();
			try {
			    pJson = NetworkUtils.getUserJson(altelinID, mContext);
			    if(pJson != null){
			    	if(pJson.length() == 0){
			    		Preferences.getInstance(mContext).setIsPasswordChanged(true);
			    	}
			    }
				JSONObject userJson = pJson.getJSONObject("user");
				// remove takes the profile out of userJson, so the user object parsed next does
				// not contain it.
				JSONObject profileJson = new JSONObject(userJson.remove("profile").toString());
				UserEntry user = null;
				ProfileDataEntry profile = null;
				
				user = gson.fromJson(userJson.toString(), UserEntry.class);
				
				profile = gson.fromJson(profileJson.toString(), ProfileDataEntry.class);
				// The profile is keyed to the local user id, not to any id found in the reply.
				profile.user_id = DeviceUtils.getUserID(mContext, TAG);
				
				if(user != null){
					Log.d("UpdateUser", "Sync service 1: "+user.is_activated);
					UserEntry.updateUser(mContext, user);
				}
				if(profile != null){
					ProfileDataEntry.updateProfile(mContext, profile);
				}
				
				UserStatusEntry userStatus = UserStatusEntry.getUser(mContext, altelinID);
				userStatus.setScreenname(profile.device_screen_name);
				mContext.getContentResolver().update(UserStatusEntry.CONTENT_URI,
						UserStatusEntry.getContentValues(userStatus), "altelin_id=?", new String[]{altelinID});
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			result = true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Only the homeworks action triggers this. It posts the device id to "/get_test_results/<user
	 * id>.json", e.g. "/get_test_results/42.json", parses the reply as test results and inserts
	 * them. An empty or missing array only produces a "No test results" notification, and a saved
	 * count above zero is announced both by notification and by speech.
	 */
	private void initiateHomeworkSync(String intentAction) {
		if(!IS_HOME_WORK_THREAD_RUNNING && intentAction.equalsIgnoreCase("com.b2c.cengage.com.altelin.get.homeworks")){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					IS_HOME_WORK_THREAD_RUNNING = true;
					try {
						//getting test results
						int userID = DeviceUtils.getUserID(mContext, "get test results");
						String finalUrl = HOME_WORKS_GET_URL + "/" + userID + ".json";
						Log.e("URL", finalUrl);

						JSONObject didJson = new JSONObject();
						didJson.put("device_id", deviceId);
						String jsonAsString = NetworkUtils.executePostDataResponse(targetHost, new BasicHttpContext(), didJson,
								finalUrl, mContext);
						int size;
						try {
							TestResultEntry[] testResults = mGson.fromJson(jsonAsString, TestResultEntry[].class);
							if(testResults == null || testResults.length == 0){
								handleEvent("No test results to recovery", EventLogEntry.EventLogType.USER, null);
								IS_HOME_WORK_THREAD_RUNNING = false;
								return;
							}
							size = saveToDatabase(testResults, userID);
							if(size > 0){
								handleEvent("test results New " + ((size > 1)? "messages" : "message"), EventLogEntry.EventLogType.USER, null);
								String actionText = "saved " + size + " new " + ((size > 1)? "test results" : "test result");
								DeviceUtils.speakOut(mContext, actionText);
							}else{
								handleEvent("No new test results saved ", EventLogEntry.EventLogType.USER, null);
							}
						} catch (Exception e) {
							e.printStackTrace();
							IS_HOME_WORK_THREAD_RUNNING = false;
							return;
						}
						if(size < 1){
							IS_HOME_WORK_THREAD_RUNNING = false;
							return;
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					IS_HOME_WORK_THREAD_RUNNING = false;
				}


			}).start();
	    }
	}
	
	
	/**
	 * Inserts each result with last_modified copied from submission_time, counting only inserts
	 * that returned a URI. For example, three results with one null URI give 2.
	 */
	private int saveToDatabase(TestResultEntry[] testResults, int userID) {
		int count = 0;
		for(int i = 0; i < testResults.length; i++){
			TestResultEntry testResult = testResults[i];
			testResult.last_modified = testResult.submission_time;
			Uri result = mContext.getContentResolver().insert(TestResultEntry.CONTENT_URI, TestResultEntry.getContentValues(testResult));
			if(result != null){
				count++;
			}
		}
		return count;
	}
	/**
	 * True if the book already exists as a file or as an extracted folder under the books
	 * directory, or if the catalog reports it at the power chip location.
	 */
	private boolean hasBook(BookEntry eachBook){
		String bookFolderPath = "/data/data/com.b2c.cengage/books/" + FileUtils.getNameWithoutExtension(eachBook.bookName);
		boolean result = new File("/data/data/com.b2c.cengage/books/" + eachBook.bookName).exists() ||
		new File(bookFolderPath).exists() ||
		CatalogManager.getInstance().hasBookAtLocation(eachBook.bookName, new File(Constants.getPowerChipLocation()));
		return result;
	}
	/**
	 * Queues a book download into the books directory, extracting into a folder named after the
	 * book without its extension; package files are marked for processing after download. The
	 * entry is written only when the book has a URL and both the file name and the folder name
	 * resolve inside the books directory. As in createApkDownload, the row for this hash and user
	 * is updated first and an insert follows when none matched. The start.download broadcast goes
	 * out in every case, even when nothing was queued.
	 */
	private void createBookDownload(BookEntry bookEntry){
		try{
			long created_at = Calendar.getInstance().getTimeInMillis() / 1000;
			String processAfterDownload = "false";
			if(Utils.isPackage(bookEntry.bookName)){
				processAfterDownload = "true";
			}
			if(bookEntry.bookUrl != null
					&& isInsideFolder("/data/data/com.b2c.cengage/books/", bookEntry.bookName)
					&& isInsideFolder("/data/data/com.b2c.cengage/books/", FileUtils.getNameWithoutExtension(bookEntry.bookName))){
				DownloadEntry downloadEntry = new DownloadEntry(0, bookEntry.bookHash, bookEntry.bookName, "",
						bookEntry.bookSize, created_at, created_at, bookEntry.bookUrl, null,
						null, "start_download", ""+DeviceUtils.getUserID(mContext, SyncService.class.getName()), processAfterDownload, 0, 0, null, "/data/data/com.b2c.cengage/books/", 0);
				downloadEntry.extract_des_dir = "/data/data/com.b2c.cengage/books/" + FileUtils.getNameWithoutExtension(bookEntry.bookName);
				downloadEntry.broadcastIntent = "com.altelin.android.books.updated";
				ContentValues values = downloadEntry.getVlaues();
				int up=0;
				try{
					up = getContentResolver().update(DownloadEntry.CONTENT_URI, values, 
							"request_id=? and user_id=?", 
							new String[]{bookEntry.bookHash, ""+DeviceUtils.getUserID(mContext, SyncService.class.getName())});
				}catch(Exception e){
					e.printStackTrace();
					try{
						mContext.getContentResolver().insert(DownloadEntry.CONTENT_URI, values);
					}catch(Exception e1){
						e1.printStackTrace();
					}
				}
				
				if(up == 0){
					try{
						mContext.getContentResolver().insert(DownloadEntry.CONTENT_URI, values);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
			Intent intent = new Intent("com.b2c.cengage.com.altelin.start.download");
			intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			mContext.sendBroadcast(intent);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Both paths are made canonical, which resolves ".." and symbolic links, and the target must
	 * start with the base plus a separator. For a base of /b, "x.pdf" gives /b/x.pdf and passes;
	 * "../y" gives /y and fails; "." gives /b itself and fails because the separator is missing.
	 * Null, empty or unresolvable names return false.
	 */
	private static boolean isInsideFolder(String folder, String name){
		if(name == null || name.isEmpty()){
			return false;
		}
		try{
			File base = new File(folder).getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			return target.getPath().startsWith(base.getPath() + File.separator);
		}catch(IOException e){
			return false;
		}
	}

	/**
	 * For sync.all or the config action, uploads a snapshot made of every stored config key and
	 * value as a JSON map, the full installed application list, the firewall address list, and the
	 * workspace app list when one exists. Once the post returns it records requestTime under
	 * "config_sync", whatever the reply was.
	 */
	private void initiateConfigSync(String intentAction) {
		boolean isSyncAll = intentAction.equalsIgnoreCase("com.b2c.cengage.com.altelin.data.sync.all");
		if(!IS_CONFIG_THREAD_RUNNING && (isSyncAll || intentAction.equalsIgnoreCase("com.b2c.cengage.com.altelin.sync.config"))){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					IS_CONFIG_THREAD_RUNNING = true;
					try {
						final String databaseName = "config_sync";
						final JSONObject didJson = new JSONObject();
						didJson.put("device_id", deviceId);
						
						ArrayList<ConfigEntry> configs = ConfigEntry.getConfigs(mContext, false);
						HashMap<String, String> mConfig = new HashMap<String, String>(configs.size());
						List<ApplicationInfo> apps = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
						for(int i = 0; i < configs.size(); i++){
							ConfigEntry elemConfig = configs.get(i);
							mConfig.put(elemConfig.key, elemConfig.value);
						}
						didJson.put("config", mGson.toJson(mConfig));
						
						didJson.put("apps", mGson.toJson(apps));
						didJson.put("device_id", deviceId);
						// getIpList can return null, and JSONObject.put with a null value removes
						// the key instead of adding it.
						didJson.put("firewall", getIpList(mContext));
						String jsonWrkApps = getJsonWrkApps();
						if(jsonWrkApps != null)
							didJson.put("workspace_apps", jsonWrkApps);
						NetworkUtils.executePostDataResponse(targetHost, new BasicHttpContext(), didJson, CONFIG_POST_URL, mContext);
						writeLastSyncTime(databaseName);
					} catch (Exception e) {
						e.printStackTrace();
					}
					IS_CONFIG_THREAD_RUNNING = false;
				}
			}).start();
		}
	}
	
	/**
	 * Reads every "ipaddress" value from the firewall provider. Returns null when the query
	 * throws, the cursor is null or there are no rows, so callers get null rather than an empty
	 * list.
	 */
	private ArrayList<String> getIpList(Context context){
		ArrayList<String> ips = null;
		String[] projection = new String[]{"ipaddress"};
		Cursor cursor = null;
		try{
			cursor = context.getContentResolver().query(FIREWALL_CONTENT_URI, projection, null, null, null);
		}catch(Exception e){
			e.printStackTrace();
			return ips;
		}
		if(cursor != null){
			if(cursor.moveToFirst()){
				Log.e(TAG, "cursor.getCount() " + cursor.getCount());
				ips = new ArrayList<String>(cursor.getCount());
				while(!cursor.isAfterLast()){
					ips.add(cursor.getString(0));
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return ips;
	}
	
	/**
	 * Serialises the workspace provider rows as a Gson array of pkgName and screen pairs, skipping
	 * rows that fail to read. Returns null when the query fails, finds nothing, or no row could be
	 * read.
	 */
	private String getJsonWrkApps(){
		String json = null;
		try{
			Cursor cur = getContentResolver().query(WORKSPACE_APPS_URI, new String[]{"package_name", "workspace" }, null, null, null);
			if(cur != null){
				if(cur.moveToFirst()){
					ArrayList<WorkspaceApp> wa = new ArrayList<WorkspaceApp>(cur.getCount());
					while(!cur.isAfterLast()){
						try{
							wa.add(new WorkspaceApp(cur.getString(0), cur.getInt(1)));
						}catch(Exception e){
							e.printStackTrace();
						}
						cur.moveToNext();
					}
					cur.close();
					json = wa.size() > 0 ? mGson.toJson(wa) : null;
				}else{
					cur.close();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Gson reads and writes this type by field name, so the workspace app JSON uses the keys
	 * pkgName and screen in both directions.
	 */
	public class WorkspaceApp{
		String pkgName;
		int screen;
		public WorkspaceApp(String packageName, int screenId){
			pkgName = packageName;
			screen = screenId;
		}
	}
	
	/**
	 * For sync.all or the firewall action, replaces the local firewall list with the server's
	 * array of address strings. The flag is set before the thread starts and the method is
	 * synchronized, so a second call on this service cannot pass the check while a sync is
	 * pending. A null or unparsable reply keeps the old rows. Once parsing succeeds, all old rows
	 * are deleted before the new ones are inserted, and the firewall enable broadcast is sent
	 * after each insert.
	 */
	private synchronized void initiateFirewallSync(final String intentAction) {
		if(!IS_FIREWALL_THREAD_RUNNING && (intentAction.equalsIgnoreCase("com.b2c.cengage.com.altelin.data.sync.all") 
				|| intentAction.equalsIgnoreCase("com.b2c.cengage.com.altelin.sync.firewall"))){
			IS_FIREWALL_THREAD_RUNNING = true;
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					IS_FIREWALL_THREAD_RUNNING = true;
					try {
						JSONObject didJson = new JSONObject();
						didJson.put("device_id", deviceId);
						String response = NetworkUtils.executePostDataResponse(targetHost, new BasicHttpContext(), didJson, FIRWALL_IPS_URL, mContext);
						if(response == null){
							IS_FIREWALL_THREAD_RUNNING = false;
							return;
						}
						String[] ipList = null;
						try{
							ipList = mGson.fromJson(response, String[].class);
						}catch(Exception e){
							e.printStackTrace();
							IS_FIREWALL_THREAD_RUNNING = false;
							return;
						}
						try{
							getContentResolver().delete(SyncService.FIREWALL_CONTENT_URI, null, null);
						}catch(Exception e){
							e.printStackTrace();
						}
						if(ipList == null){
							IS_FIREWALL_THREAD_RUNNING = false;
							return;
						}
						for(String _ip : ipList){
							try{
								ContentValues values = new ContentValues();
								values.put("ipaddress", _ip);
								getContentResolver().insert(SyncService.FIREWALL_CONTENT_URI, values);
							}catch(Exception e){
								e.printStackTrace();
							}
							sendBroadcast(new Intent("com.b2c.cengage.com.altelin.firewall.enable"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					IS_FIREWALL_THREAD_RUNNING = false;
				}
			}).start();
		}
	}
	
	/**
	 * For sync.all or the apps action, inserts each workspace app the server lists. Existing rows
	 * are not deleted first, so whether repeated syncs create duplicates depends on the provider.
	 * A null, unparsable or null-parsed reply inserts nothing.
	 */
	private void initiateWorkspaceAppSync(final String intentAction) {
		if(!IS_WRK_APPS_THREAD_RUNNING && (intentAction.equalsIgnoreCase("com.b2c.cengage.com.altelin.data.sync.all") 
				|| intentAction.equalsIgnoreCase("com.b2c.cengage.com.altelin.sync.apps"))){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					IS_WRK_APPS_THREAD_RUNNING = true;
					try {
						JSONObject didJson = new JSONObject();
						didJson.put("device_id", deviceId);
						String response = NetworkUtils.executePostDataResponse(targetHost, new BasicHttpContext(), didJson, 
								WORKSPACE_APPS_URL, mContext);
						if(response == null){
							IS_WRK_APPS_THREAD_RUNNING = false;
							return;
						}
						WorkspaceApp[] apps;
						try{
							apps = mGson.fromJson(response, WorkspaceApp[].class);
						}catch(Exception e){
							e.printStackTrace();
							IS_WRK_APPS_THREAD_RUNNING = false;
							return;
						}
						if(apps == null){
							IS_WRK_APPS_THREAD_RUNNING = false;
							return;
						}
						for(WorkspaceApp app : apps){
							try{
								ContentValues values = new ContentValues();
								values.put("package_name", app.pkgName);
								values.put("workspace", app.screen);
								getContentResolver().insert(WORKSPACE_APPS_URI, values);
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					IS_WRK_APPS_THREAD_RUNNING = false;
				}
				
			}).start();
		}
	}
	
	/**
	 * For sync.all or the tips action, posts the device id and stores the text of each returned
	 * tip under the numeric user id. It then posts the ids of the stored tips to the tip
	 * acknowledgement URL. An empty or unparsable reply ends the thread without any
	 * acknowledgement post.
	 */
	private void initiateTipsSync(String intentAction) {
		if(!IS_TIPS_MESSAGES_THREAD_RUNNING && (intentAction.equalsIgnoreCase("com.b2c.cengage.com.altelin.data.sync.all") 
				|| intentAction.equalsIgnoreCase("com.b2c.cengage.com.altelin.sync.tips"))){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					IS_TIPS_MESSAGES_THREAD_RUNNING = true;
					Log.e(TAG, "vm s");
					try {
						ArrayList<String> successMessageIds = null;
						JSONObject didJson = new JSONObject();
						didJson.put("device_id", deviceId);
						String jsonAsString = NetworkUtils.executePostDataResponse(targetHost, new BasicHttpContext(), didJson,
								TIPS_URL, mContext);
						try {
							TipEntry[] tips = mGson.fromJson(jsonAsString, TipEntry[].class);
							if(tips == null || tips.length == 0){
								IS_TIPS_MESSAGES_THREAD_RUNNING = false;
								return;
							}
							successMessageIds = saveTips(tips, DeviceUtils.getUserIdFromAltelinId(ALTELIN_ID));
						} catch (Exception e) {
							e.printStackTrace();
							IS_TIPS_MESSAGES_THREAD_RUNNING = false;
							return;
						}
						Log.e(TAG, " successMessageIds " + successMessageIds.size());
						if(successMessageIds != null && successMessageIds.size() > 0){
							try {
								String response = NetworkUtils.executePostDataResponse(targetHost, new BasicHttpContext(),
										successMessageIds, USER_TIPS_STATUS_URL, mContext);
								Log.e(TAG, "response " + response);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e1) {
						e1.printStackTrace();
						Log.event(mContext, "Device events syncing" + e1.getCause(), 
								EventLogEntry.EventLogType.SYSTEM, TAG,
								requesterId);
					}
				
					IS_TIPS_MESSAGES_THREAD_RUNNING = false;
				}
				
				// An insert that throws leaves that tip's id out of the list, so only tips that
				// were stored are acknowledged.
				private ArrayList<String> saveTips(TipEntry[] tips, int userIdFromAltelinId) {
					ArrayList<String> ids = new ArrayList<String>(tips.length);
					for(TipEntry tip : tips){
						try{
							ContentValues values = new ContentValues();
							values.put("text", tip.message);
							values.put("user_id", userIdFromAltelinId);
							getContentResolver().insert(TipEntry.CONTENT_URI, values);
							ids.add(tip.m_id);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					return ids;
				}
			}).start();
		}
	}

	/**
	 * For sync.all or the quote action, overwrites quotes.txt with the reply followed by "\n\r". A
	 * null or blank reply leaves the file as it was.
	 */
	private void initiateQuoteOfTheDay(String intentAction) {
		Log.e(TAG, " quote of the day " + IS_QUOTE_OF_THE_DAY_THREAD_RUNNING);
		final boolean isSyncAll = intentAction.equalsIgnoreCase("com.b2c.cengage.com.altelin.data.sync.all");
		if(!IS_QUOTE_OF_THE_DAY_THREAD_RUNNING && (isSyncAll 
				|| intentAction.equalsIgnoreCase("com.b2c.cengage.com.altelin.quote.of.theday"))){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					IS_QUOTE_OF_THE_DAY_THREAD_RUNNING = true;
					Log.e(TAG, "qod");
					try {
						JSONObject didJson = new JSONObject();
						didJson.put("device_id", deviceId);
						String quote = NetworkUtils.executePostDataResponse(targetHost, new BasicHttpContext(), didJson,
								DAY_QUOTE_URL, mContext);
						
						if(quote == null || quote.trim().isEmpty() || "".equals(quote.trim())){
							IS_QUOTE_OF_THE_DAY_THREAD_RUNNING = false;
							return;
						}
						
						if(quote != null){
							BufferedWriter output = new BufferedWriter(new FileWriter("/data/data/com.b2c.cengage/quotes.txt", false));
							if(output != null ){
									try {
										output.write(quote + "\n\r");
									} catch (Exception e2) {
										e2.printStackTrace();
									}
									output.close();
								}
							}
					} catch (Exception e) {
						e.printStackTrace();
					}
				
					IS_QUOTE_OF_THE_DAY_THREAD_RUNNING = false;
				}
			}).start();
		}
	}

	/**
	 * Posts the unsynced event log rows. When the post succeeds and no row still has sync=1, the
	 * device_events sync flag is cleared; a failed post shows a notification and leaves the flag
	 * set.
	 */
	private void initiateDeviceEvents(final String intentAction) {
		if(!IS_DEVICE_EVENTS_THREAD_RUNNING && (intentAction.equalsIgnoreCase("com.b2c.cengage.com.altelin.data.sync.all") 
				|| intentAction.equalsIgnoreCase("com.b2c.cengage.com.altelin.data.send.device.events"))){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					IS_DEVICE_EVENTS_THREAD_RUNNING = true;
					Log.e(TAG, "Device Events");
					try {
						boolean postDeviceEvents = postDeviceEvents();
						if(postDeviceEvents){
							try {
								Cursor cursor = mContext.getContentResolver().query(EventLogEntry.CONTENT_URI, EventLogEntry.PROJECTION, 
										"sync=?", new String[]{"1"}, null);
								if(cursor == null || cursor.getCount() == 0){
									DeviceUtils.setSyncFlag(mContext, "device_events", false);
								}
								if(cursor != null){
									cursor.close();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else{
							handleEvent(" Device events sync failure ", EventLogEntry.EventLogType.USER, null);
						}
					} catch (Exception e1) {
						e1.printStackTrace();
						Log.event(mContext, "Device events syncing" + e1.getCause(), 
								EventLogEntry.EventLogType.SYSTEM, TAG,
								requesterId);
					}
					IS_DEVICE_EVENTS_THREAD_RUNNING = false;
				}
			}).start();
		}	
	}
	
	/**
	 * Follows the same pattern for detail usages and runs for the sync.all, usage details or
	 * important actions. A successful post also records requestTime under "detail_usages".
	 */
	private void initiateDetailsUsageSync(final String intentAction) {
		boolean isSyncAll = intentAction.equalsIgnoreCase("com.b2c.cengage.com.altelin.data.sync.all");
		if(!IS_DETAIL_USAGES_THREAD_RUNNING && (isSyncAll || intentAction.equalsIgnoreCase("com.b2c.cengage.com.altelin.data.send.usagedetails") 
				|| intentAction.equalsIgnoreCase("com.b2c.cengage.com.altelin.data.sync.important"))){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					IS_DETAIL_USAGES_THREAD_RUNNING = true;
					Log.e(TAG, "Detail usages");
					try {
						final String databaseName = "detail_usages";
						boolean postDetailedUsageStats = postDetailedUsageStats();
						if(postDetailedUsageStats){
							try {
								Cursor cursor = mContext.getContentResolver().query(DetailUsageEntry.CONTENT_URI, DetailUsageEntry.PROJECTION, 
										"sync=?", new String[]{"1"}, null);
								if(cursor == null || cursor.getCount() == 0){
									DeviceUtils.setSyncFlag(mContext, "detail_usages", false);
								}
								if(cursor != null){
									cursor.close();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							writeLastSyncTime(databaseName);
						}else{
							handleEvent("Detail usages Sync Failure ", EventLogEntry.EventLogType.USER, null);
						}
					} catch (Exception e1) {
						e1.printStackTrace();
						Log.event(mContext, "Detail usages Sync Failure " + e1.getCause(), 
								EventLogEntry.EventLogType.SYSTEM, TAG,
								requesterId);
					}
					IS_DETAIL_USAGES_THREAD_RUNNING = false;
				}
			}).start();
		}
	}

	/**
	 * Secondary users and devices without an altelin ID are skipped. The update URL is built from
	 * the numeric user id, e.g. 42 gives /users/42.json.
	 */
	private void initiateProfileSync(final String intentAction) {
		if(!IS_USER_PROFILE_THREAD_RUNNING && (intentAction.equalsIgnoreCase("com.b2c.cengage.com.altelin.data.sync.all") 
				|| intentAction.equalsIgnoreCase("com.b2c.cengage.com.altelin.data.send.updateuser")
				|| intentAction.equalsIgnoreCase("com.b2c.cengage.com.altelin.data.send.createuser"))){
			final String altelinID = IntDeviceUtils.getAltelinID(mContext);
			
			if(altelinID == null || DeviceUtils.isSecondaryUser(mContext, altelinID)){
				return;
			}
			
			int userID = DeviceUtils.getUserIdFromAltelinId(altelinID);
			
			USER_UPDATE_URL = "/users/"+userID+".json";
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					IS_USER_PROFILE_THREAD_RUNNING = true;
					Log.e(TAG, "Update User");
					
					try{
						getUserProfile(altelinID);
					}catch(Exception e){
						e.printStackTrace();
						Log.event(mContext, " User Profiles Sync Failure " + e.getCause(), 
								EventLogEntry.EventLogType.SYSTEM, TAG,
								requesterId);
					}
					IS_USER_PROFILE_THREAD_RUNNING = false;
				}
			}).start();
		}	
		
	}
	
	/**
	 * Follows the same pattern for usage rows. Success clears the "usages" flag when nothing is
	 * left to send and records requestTime under "usage_details".
	 */
	private void initiateUsageSync(final String intentAction) {
		boolean isSyncAll = intentAction.equalsIgnoreCase("com.b2c.cengage.com.altelin.data.sync.all");
		if(!IS_USAGE_THREAD_RUNNING && (isSyncAll || intentAction.equalsIgnoreCase("com.b2c.cengage.com.altelin.data.send.usagedetails") 
				|| intentAction.equalsIgnoreCase("com.b2c.cengage.com.altelin.data.sync.important"))){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					IS_USAGE_THREAD_RUNNING = true;
					Log.e(TAG, "Usages");
					try {
						final String databaseName = "usage_details";
						boolean postUsageStats = postUsageStats();
						if(postUsageStats){
							try {
								Cursor cursor = mContext.getContentResolver().query(UsageEntry.CONTENT_URI, UsageEntry.PROJECTION, 
										"sync=?", new String[]{"1"}, null);
								if(cursor == null || cursor.getCount() == 0){
									DeviceUtils.setSyncFlag(mContext, "usages", false);
								}
								if(cursor != null){
									cursor.close();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							writeLastSyncTime(databaseName);
						}else{
							handleEvent(" Usage Details Sync Failure ", EventLogEntry.EventLogType.USER, null);
						}
						
					} catch (Exception e1) {
						e1.printStackTrace();
						Log.event(mContext, " Usage Details Sync Failure " + e1.getCause(), 
								EventLogEntry.EventLogType.SYSTEM, TAG,
								requesterId);
					}
					IS_USAGE_THREAD_RUNNING = false;
				}
			}).start();
		}	
	}
	
	/**
	 * Broadcasts the test sync action twice around the post: first with test_result_sync_start
	 * true, then with it false plus sync_status. On success the second broadcast carries
	 * sync_data, the JSON array of uid and last_modified pairs the server confirmed. A message
	 * sync then runs with the important action, and the test_results flag is cleared when no
	 * unsent rows remain. A failed post or an exception sends sync_status false.
	 */
	private void initiateTestResultsSync(String intentAction){
		if(!IS_TEST_RESULTS_THREAD_RUNNING && (intentAction.equalsIgnoreCase("com.b2c.cengage.com.altelin.data.sync.important") 
				|| intentAction.equalsIgnoreCase("com.b2c.cengage.com.altelin.data.sync.all") 
				|| intentAction.equalsIgnoreCase("com.b2c.cengage.com.altelin.data.send.testresults")
				|| intentAction.equalsIgnoreCase("com.b2c.cengage.com.altelin.data.send.testresults.openformat"))){
	    	new Thread(new Runnable() {
				
				@Override
				public void run() {
					IS_TEST_RESULTS_THREAD_RUNNING = true;
					Log.e(TAG, "TestResults");
					try{
						JSONArray syncData = new JSONArray();
						Intent intent = new Intent();
						intent.setAction("com.b2c.cengage.com.altelin.ignitor.test.sync.data");
						intent.putExtra("test_result_sync_start", true);
						intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
						mContext.sendBroadcast(intent);
						boolean postTestResults = postTestResults(syncData);
						if(postTestResults){
							Intent intent1 = new Intent();
							intent1.setAction("com.b2c.cengage.com.altelin.ignitor.test.sync.data");
							intent1.putExtra("test_result_sync_start", false);
							intent1.putExtra("sync_status", true);
							intent1.putExtra("sync_data", syncData.toString());
							intent1.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
							mContext.sendBroadcast(intent1);
							initiateMessageSync("com.b2c.cengage.com.altelin.data.sync.important");
							Cursor cursor = null;
							int count = -1;
							try{
								cursor = mContext.getContentResolver().query(TestResultEntry.CONTENT_URI, TestResultEntry.PROJECTION_ALL, 
										"edit <> ? and sync=?", new String[]{"Paused", "1"}, null);
								if(cursor != null){
									count = cursor.getCount();
								}
							}catch(Exception e){
								e.printStackTrace();
							}finally{
								if(cursor != null){
									cursor.close();
								}
							}
							// A count of -1 means the recount query failed, and it clears the flag
							// just as zero does.
							if(count == 0 || count == -1){
								try {
									DeviceUtils.setSyncFlag(mContext, "test_results", false);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}else{
							handleEvent("Test Results could not be posted", EventLogEntry.EventLogType.USER, null);
							Intent intent1 = new Intent();
							intent1.setAction("com.b2c.cengage.com.altelin.ignitor.test.sync.data");
							intent1.putExtra("test_result_sync_start", false);
							intent1.putExtra("sync_status", false);
							intent1.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
							mContext.sendBroadcast(intent1);
						}
					}catch(Exception e){
						e.printStackTrace();
						Log.event(mContext, " Test Results could not be posted Exception" + e.getCause(), 
								EventLogEntry.EventLogType.SYSTEM, TAG,
								deviceId);
						Intent intent1 = new Intent();
						intent1.setAction("com.b2c.cengage.com.altelin.ignitor.test.sync.data");
						intent1.putExtra("test_result_sync_start", false);
						intent1.putExtra("sync_status", false);
						intent1.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
						mContext.sendBroadcast(intent1);
					}
					IS_TEST_RESULTS_THREAD_RUNNING = false;
				}
			}).start();
		}
	}
	
	/**
	 * Collects rows with sync=1 whose edit column is not "Paused" and posts them to the reports
	 * URL. The reply is a JSON array of "<uid>$$<last_modified>" strings. For example, "17$$5000"
	 * marks the row with uid 17 and last_modified 5000 as synced and adds
	 * {"uid":"17","last_modified":"5000"} to testResultSynced. Returns true when nothing was
	 * pending or any reply arrived, even an unparsable one; returns false for a failed query, a
	 * null cursor or a null reply.
	 */
	private boolean postTestResults(JSONArray testResultSynced){
		Log.d(TAG , REPORTS_POST_URL);
		boolean result = false;
		Cursor cursor = null;
		try{
			String[] projection = new String[]{"user_id", "uri", "marks", "attempt", "class", "percentage",
					"time_taken_per_question", "last_modified", "edit", "uid", "version_number", "play_order",
					"params", "extras1", "attempt_order", "publish_id"};
			cursor = mContext.getContentResolver().query(TestResultEntry.CONTENT_URI, TestResultEntry.PROJECTION_ALL, 
					"edit <> ? and sync=?", new String[]{"Paused", "1"}, null);
			if(cursor == null){
				return result;
			}
		}catch(Exception e1){
			e1.printStackTrace();
			return result;
		}
		ArrayList<TestResultEntry> pile = new ArrayList<TestResultEntry>();
		try{
			cursor.moveToFirst();
			int cursorCount = cursor.getCount();
			Log.e("cursorCount", "TestResults " + cursorCount);
			for(int i=0;i<cursorCount;i++){
				TestResultEntry testResultEntry = new TestResultEntry(cursor.getInt(0),
											 cursor.getString(1),
											 cursor.getFloat(2),
									     	 cursor.getString(3),
									     	 cursor.getString(4),
									     	 cursor.getFloat(5),
									     	 cursor.getLong(7),
									     	 cursor.getString(6),
									     	 cursor.getString(9),
									     	 cursor.getString(10),
									     	 cursor.getDouble(11),
									     	 cursor.getString(12),
									     	 cursor.getString(13),
									     	 cursor.getString(14),
									     	 cursor.getString(15),
									     	 cursor.getString(16),
									     	 cursor.getString(17),
									     	 cursor.getString(18),
									     	 cursor.getString(19)
				);
				pile.add(testResultEntry);
				
				cursor.moveToNext();
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			cursor.close();
		}
		if(pile.size() > 0){
			String response = NetworkUtils.executePostDataResponse(targetHost, new BasicHttpContext(),
					pile, REPORTS_POST_URL, mContext);
			if(response != null){
				JSONArray jR = null;
				try {
					jR = new JSONArray(response);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(jR != null){
					for(int i = 0; i < jR.length(); i++){
						try {
							// each entry is "<uid>$$<last_modified>"
							String messageID = jR.get(i).toString();
							// "[$][$]" matches each dollar sign literally, because a bare "$" in a
							// regex is the end-of-input anchor.
							String[] tokens = messageID.split("[$][$]");
							Log.e(TAG, "tokens " + tokens.length);
							JSONObject tempJSON = new JSONObject();
							tempJSON.put("uid", tokens[0]);
							tempJSON.put("last_modified", tokens[1]);
							testResultSynced.put(tempJSON);
							ContentValues values = new ContentValues();
							values.put("sync", 0);
							getContentResolver().update(TestResultEntry.CONTENT_URI, values, 
									"uid=? and last_modified=?", new String[]{tokens[0], tokens[1]});
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				result = true;
			}
		}else{
			result = true;
		}
		return result;
	}
	
	/**
	 * Follows the same pattern for acknowledgements: post the unsent rows, then clear the
	 * acknowledgements flag when no row has sync=1.
	 */
	private void initiateAckSync(String intentAction) {
		if(!IS_ACK_THREAD_RUNNING && (intentAction.equalsIgnoreCase("com.b2c.cengage.com.altelin.data.sync.all") 
				|| intentAction.equalsIgnoreCase("com.b2c.cengage.com.altelin.data.send.acknowledgement"))){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					IS_ACK_THREAD_RUNNING = true;
					try {
						boolean postAcknowledgements = postAcknowledgements();
						if(postAcknowledgements){
							try {
								Cursor cursor = mContext.getContentResolver().query(AcknowledgementEntry.CONTENT_URI, AcknowledgementEntry.PROJECTION, 
										"sync=?", new String[]{"1"}, null);
								if(cursor == null || cursor.getCount() == 0){
									DeviceUtils.setSyncFlag(mContext, "acknowledgements", false);
								}
								if(cursor != null){
									cursor.close();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else{
							handleEvent("Acknowledgements Sync Failure", EventLogEntry.EventLogType.USER, null);
						}
					} catch (Exception e1) {
						e1.printStackTrace();
						Log.event(mContext, " Acknowledgements Sync Failure " + e1.getCause(), 
								EventLogEntry.EventLogType.SYSTEM, TAG,
								requesterId);
					}
					IS_ACK_THREAD_RUNNING = false;
				}
			}).start();
		}
	}
	
	/**
	 * No altelin ID means no message sync. The base URL gets the numeric user id, and
	 * downloadLatestMessagesFromServer appends the time part.
	 */
	private void initiateMessageSync(String intentAction){
		if(!IS_MESSAGE_THREAD_RUNNING && (intentAction.equalsIgnoreCase("com.b2c.cengage.com.altelin.data.sync.important") 
				|| intentAction.equalsIgnoreCase("com.b2c.cengage.com.altelin.data.sync.all") 
				|| intentAction.equalsIgnoreCase("com.b2c.cengage.com.altelin.data.receive.messages"))){
			
			final String altelinID = DeviceUtils.getAltelinID(mContext);
			if(altelinID == null){
				return;
			}
			
			final int userID = DeviceUtils.getUserIdFromAltelinId(altelinID);
			
			MESSAGES_GET_URL = "/users/get_user_messages/"+userID;
			
	    	new Thread(new Runnable() {
				
				@Override
				public void run() {
					try{
						IS_MESSAGE_THREAD_RUNNING = true;
						Log.e(TAG, "Receive messages");
						boolean downloadResult = downloadLatestMessagesFromServer(userID);
						if(downloadResult){
							writeLastSyncTime(userID+"_messages");
						}else{
							handleEvent("Inbox Sync Failure - couldn't save messages", EventLogEntry.EventLogType.USER, null);
						}
					}catch(UnsupportedEncodingException use){
						use.printStackTrace();
						handleEvent("Inbox invalid data recieved - check with the sender", EventLogEntry.EventLogType.SYSTEM, use.getCause());
					}catch (org.apache.http.client.ClientProtocolException cpe) {
						cpe.printStackTrace();
						handleEvent("Inbox http error - might be your credentials are wrong ", EventLogEntry.EventLogType.SYSTEM, cpe.getCause());
					} catch (IOException ioe) {
						ioe.printStackTrace();
						handleEvent("Inbox invalid http response - server might be busy ", EventLogEntry.EventLogType.SYSTEM, ioe.getCause());
					} catch (JSONException e) {
						e.printStackTrace();
						handleEvent("Inbox Sync Failure - check with admin ", EventLogEntry.EventLogType.SYSTEM, e.getCause());
					}
					IS_MESSAGE_THREAD_RUNNING = false;
				}
			}).start();
	    }
	}
	
	/**
	 * Never persists anything. USER events raise notification 105, and SYSTEM events, along with
	 * their throwable, produce nothing.
	 */
	private void handleEvent(String message, EventLogEntry.EventLogType eventLogType, Throwable throwable){
		handleEvent(message, eventLogType, throwable, false);
	}
	
	/**
	 * With persist set, the message goes to the event log under requesterId. For SYSTEM events the
	 * throwable's message is appended after a tab, e.g. "Inbox http error\ttimeout".
	 */
	private void handleEvent(String message, EventLogEntry.EventLogType eventLogType, Throwable throwable, boolean persist){
		if(eventLogType == EventLogEntry.EventLogType.USER){
			notificationHelper.createSimpleNotification(R.drawable.sync, title, message, 105);
		}
		if(persist){
			String s = message;
			if(eventLogType == EventLogEntry.EventLogType.SYSTEM){
				if(throwable != null){
					s = message + "\t" + throwable.getMessage();
				}
			}
			Log.event(mContext, s, 
					eventLogType, TAG, requesterId);
		}
	}
	
	/**
	 * Sends the local user and profile with a PUT to USER_UPDATE_URL, which initiateProfileSync
	 * must already have set. The body is the user JSON with the profile nested under
	 * profile_attributes, plus is_retail, which is true when the device type is "retail". A JSON
	 * failure logs a system event and returns false; a failed PUT shows a notification and returns
	 * false.
	 */
	public boolean postUserDetails(String altelinID){
		boolean result = false;
		Integer userIdFromAltelinId = DeviceUtils.getUserIdFromAltelinId(altelinID);
		JSONObject mJson;
		try{
			Gson gson = new Gson();
			String jsonString = gson.toJson(UserEntry.getUser(mContext, altelinID));
			mJson = new JSONObject(jsonString);
			jsonString = gson.toJson(ProfileDataEntry.getUserProfile(mContext, userIdFromAltelinId.intValue()));
			JSONObject obj = new JSONObject(jsonString);
			mJson.put("profile_attributes", obj);
			mJson.put("is_retail", DeviceUtils.getDeviceType(mContext).equalsIgnoreCase("retail"));
		}catch(org.json.JSONException e){
			e.printStackTrace();
			boolean failed = false;
			Log.event(mContext, " Profile Attributes Sync Failure ", 
					EventLogEntry.EventLogType.SYSTEM, TAG,
					userIdFromAltelinId.intValue());
			return failed;
		}
		
		HttpContext localContext = new BasicHttpContext();
		boolean executePutData = NetworkUtils.executePutData(targetHost, localContext, mJson, USER_UPDATE_URL, mContext);
		if(executePutData){
			result = true;
		}else{
			handleEvent("Profile Attributes Sync Failure", EventLogEntry.EventLogType.USER, null);
		}
		return result;
	}
	
	/**
	 * Builds a UsageEntry from every row with sync=1, posts them to the usage URL, and sets sync
	 * to 0 for each _id in the returned JSON array. Returns true when nothing is pending or a
	 * reply arrived, and false for a null cursor or a null reply. A read error stops the batch at
	 * the rows read so far.
	 */
	private boolean postUsageStats() {
		boolean result = false;
		Cursor cursor = mContext.getContentResolver().query(UsageEntry.CONTENT_URI, UsageEntry.PROJECTION, 
				"sync=?", new String[]{"1"}, null);
		if(cursor == null){
			return result;
		}
		ArrayList<UsageEntry> pile = new ArrayList<UsageEntry>();
		try{
			cursor.moveToFirst();
			int count = cursor.getCount();
			Log.e(TAG, "Usages " + count);
			for(int i = 0; i < count; i++){
				// The first argument comes from column 8 of UsageEntry.PROJECTION rather than from
				// one of the named index constants.
				UsageEntry usageEntry = new UsageEntry(cursor.getInt(8), cursor.getString(UsageEntry.INDEX_CONTENT_ID),
										cursor.getLong(UsageEntry.INDEX_DURATION), 
										cursor.getInt(UsageEntry.INDEX_USER_ID), 
										cursor.getInt(UsageEntry.INDEX_COUNT),
										cursor.getLong(UsageEntry.INDEX_LAST_USED_TIME), 
										cursor.getLong(UsageEntry.INDEX_LAST_USED_DURATION), 
										cursor.getInt(UsageEntry.INDEX_EDIT), 
										cursor.getLong(UsageEntry.INDEX_TIME_STAMP));
				pile.add(usageEntry);
				cursor.moveToNext();
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			cursor.close();
		}
		if(pile.size() > 0){
			String response = NetworkUtils.executePostDataResponse(targetHost, new BasicHttpContext(),
					pile, USAGE_POST_URL, mContext);
			if(response != null){
				JSONArray jR = null;
				try {
					jR = new JSONArray(response);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(jR != null){
					for(int i = 0; i < jR.length(); i++){
						try {
							String usageID = jR.get(i).toString();
							ContentValues values = new ContentValues();
							values.put("sync", 0);
							getContentResolver().update(UsageEntry.CONTENT_URI, values, "_id=?", new String[]{usageID});
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				result = true;
			}
		}else{
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Works like postUsageStats, except that start_time, end_time and duration are each divided by
	 * 1000 before sending; for example, 125000 goes out as 125. The ids in the reply reset sync on
	 * the matching _id rows.
	 */
	private boolean postDetailedUsageStats() {
		boolean result = false;
		Cursor cursor = mContext.getContentResolver().query(DetailUsageEntry.CONTENT_URI, DetailUsageEntry.PROJECTION, 
				"sync=?", new String[]{"1"}, null);
		if(cursor == null){
			return result;
		}
		ArrayList<DetailUsageEntry> pile = new ArrayList<DetailUsageEntry>();
		try{
			cursor.moveToFirst();
			int count = cursor.getCount();
			Log.e(TAG, "Detail Usages " + count);
			for(int i = 0; i < count; i++){
				DetailUsageEntry usageEntry = DetailUsageEntry.fromCursor(cursor);
				usageEntry.start_time /= 1000;
				usageEntry.end_time /= 1000;
				usageEntry.duration /= 1000;
				pile.add(usageEntry);
				cursor.moveToNext();
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			cursor.close();
		}
		if(pile.size() > 0){
			String response = null;
			try {
				response = NetworkUtils.executePostDataResponse(targetHost, new BasicHttpContext(),
						pile, DETAIL_USAGE_POST_URL, mContext);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(response != null){
				JSONArray jR = null;
				try {
					jR = new JSONArray(response);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(jR != null){
					for(int i = 0; i < jR.length(); i++){
						try {
							String usageID = jR.get(i).toString();
							ContentValues values = new ContentValues();
							values.put("sync", 0);
							getContentResolver().update(DetailUsageEntry.CONTENT_URI, values, "_id=?", new String[]{usageID});
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				result = true;
			}
		}else{
			result = true;
		}
		return result;
	}
	
	/**
	 * Runs the same post-and-confirm cycle for event log rows, but the reply lists event_id values
	 * rather than _id values.
	 */
	private boolean postDeviceEvents() {
		boolean result = false;
		Cursor cursor = mContext.getContentResolver().query(EventLogEntry.CONTENT_URI, EventLogEntry.PROJECTION, 
				"sync=?", new String[]{"1"}, null);
		if(cursor == null){
			return result;
		}
		ArrayList<EventLogEntry> pile = new ArrayList<EventLogEntry>();
		try{
			cursor.moveToFirst();
			int count = cursor.getCount();
			for(int i = 0; i < count; i++){
				pile.add(new EventLogEntry(cursor));
				cursor.moveToNext();
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			cursor.close();
		}
		if(pile.size() > 0){
			String response = null;
			try {
				response = NetworkUtils.executePostDataResponse(targetHost, new BasicHttpContext(),
						pile, EVENTS_POST_URL, mContext);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(response != null){
				JSONArray jR = null;
				try {
					jR = new JSONArray(response);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(jR != null){
					for(int i = 0; i < jR.length(); i++){
						try {
							String eventID = jR.get(i).toString();
							ContentValues values = new ContentValues();
							values.put("sync", 0);
							getContentResolver().update(EventLogEntry.CONTENT_URI, values, "event_id=?", new String[]{eventID});
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				result = true;
			}
		}else{
			result = true;
		}
		return result;
	}
	
	/**
	 * Uses the same query, post and confirmation as postTestResults(JSONArray) but does not
	 * collect the confirmed pairs. An exception during the post returns false.
	 */
	private boolean postTestResults() {
		Log.d(TAG , REPORTS_POST_URL);
		boolean result = false;
		Cursor cursor = null;
		try{
			cursor = mContext.getContentResolver().query(TestResultEntry.CONTENT_URI, TestResultEntry.PROJECTION_ALL, 
					"edit <> ? and sync=?", new String[]{"Paused", "1"}, null);
			if(cursor == null){
				return result;
			}
		}catch(Exception e1){
			e1.printStackTrace();
			return result;
		}
		ArrayList<TestResultEntry> pile = new ArrayList<TestResultEntry>();
		try{
			cursor.moveToFirst();
			int cursorCount = cursor.getCount();
			Log.e("cursorCount", "TestResults " + cursorCount);
			for(int i=0;i<cursorCount;i++){
				TestResultEntry testResultEntry = new TestResultEntry(cursor.getInt(0),
											 cursor.getString(1),
											 cursor.getFloat(2),
									     	 cursor.getString(3),
									     	 cursor.getString(4),
									     	 cursor.getFloat(5),
									     	 cursor.getLong(7),
									     	 cursor.getString(6),
									     	 cursor.getString(9),
									     	 cursor.getString(10),
									     	 cursor.getDouble(11),
									     	 cursor.getString(12),
									     	 cursor.getString(13),
									     	 cursor.getString(14),
									     	 cursor.getString(15),
									     	 cursor.getString(16),
									     	 cursor.getString(17),
									     	 cursor.getString(18),
									     	 cursor.getString(19)
				);
				pile.add(testResultEntry);
				cursor.moveToNext();
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			cursor.close();
		}
		if(pile.size() > 0){
			try{
				String response = NetworkUtils.executePostDataResponse(targetHost, new BasicHttpContext(),
						pile, REPORTS_POST_URL, mContext);
				if(response != null){
					JSONArray jR = null;
					try {
						jR = new JSONArray(response);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(jR != null){
						for(int i = 0; i < jR.length(); i++){
							try {
								String messageID = jR.get(i).toString();
								String[] tokens = messageID.split("[$][$]");
								Log.e(TAG, "tokens " + tokens.length);
								ContentValues values = new ContentValues();
								values.put("sync", 0);
								getContentResolver().update(TestResultEntry.CONTENT_URI, values, 
										"uid=? and last_modified=?", new String[]{tokens[0], tokens[1]});
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					result = true;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			result = true;
		}
		return result;
	}
	
	/**
	 * Posts acknowledgement rows with sync=1 and marks each message_id in the reply as synced. The
	 * two string columns are prefixed with "", so a null column value is sent as the text "null".
	 */
	private boolean postAcknowledgements() {
		boolean result = false;
		Cursor cursor = mContext.getContentResolver().query(AcknowledgementEntry.CONTENT_URI, AcknowledgementEntry.PROJECTION, 
				"sync=?", new String[]{"1"}, null);
		if(cursor == null){
			return result;
		}
		ArrayList<AcknowledgementEntry> acks = new ArrayList<AcknowledgementEntry>();
		try{
			cursor.moveToFirst();
			int count = cursor.getCount();
			for(int i = 0; i < count; i++){
				AcknowledgementEntry acknowledgementEntry = new AcknowledgementEntry(
										""+cursor.getString(0), 
										""+cursor.getString(1),
										cursor.getInt(2), 
										cursor.getLong(3), 
										cursor.getLong(4));
				acks.add(acknowledgementEntry);
				cursor.moveToNext();
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			cursor.close();
		}
		if(acks.size() > 0){
			String response = null;
			try {
				response = NetworkUtils.executePostDataResponse(targetHost, new BasicHttpContext(),
						acks, ACKNOWLEDGEMENT_POST_URL, mContext);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(response != null){
				JSONArray jR = null;
				try {
					jR = new JSONArray(response);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(jR != null){
					for(int i = 0; i < jR.length(); i++){
						try {
							String messageID = jR.get(i).toString();
							ContentValues values = new ContentValues();
							values.put("sync", 0);
							getContentResolver().update(AcknowledgementEntry.CONTENT_URI, values, "message_id=?", new String[]{messageID});
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				result = true;
			}
		}else{
			result = true;
		}
		return result;
	}
	
	
	
	/**
	 * Fetches the messages newer than the sync marker stored for "<userID>_messages", e.g.
	 * "/users/get_user_messages/42/0.json" when that marker is 0, saves them, and reports the
	 * saved ids back. Returns false on a null reply, when nothing was saved, or on a parse or save
	 * error. Returns true when the reply holds no messages, or after the status post whether or
	 * not that post worked.
	 */
	private boolean downloadLatestMessagesFromServer(int userID) throws IOException, ClientProtocolException, JSONException {
		boolean result = false, failed = false;
		ArrayList<MessageString> successMessageIds = null;
		long lastSyncTime = getLastSyncTime(userID+"_messages");
		String finalUrl = MESSAGES_GET_URL + "/" + lastSyncTime +".json";
		JSONObject didJson = new JSONObject();
		didJson.put("device_id", deviceId);
		String jsonAsString = NetworkUtils.executePostDataResponse(targetHost, new BasicHttpContext(), didJson,
				finalUrl, mContext);
		if(jsonAsString == null){
			return result;
		}
		try{
		int size = 0;
		MessageEntry[] messages = mGson.fromJson(jsonAsString, MessageEntry[].class);
		if(messages == null || messages.length == 0){
			result = true;
			return result;
		}
		if(messages != null){
			successMessageIds = saveToDatabase(messages, userID);
			size = successMessageIds.size();
			if(size > 0){
				// The count shown is inbox_messages, which leaves out "Content Update" messages,
				// while the plural word follows size, which counts every id saved.
				handleEvent(inbox_messages+" New " + ((size > 1)? "messages" : "message"), EventLogEntry.EventLogType.USER, null);
				String actionText = "You have " + inbox_messages + " new " + ((size > 1)? "messages" : "message");
				DeviceUtils.speakOut(mContext, actionText);
			}else{
				handleEvent("No new messages", EventLogEntry.EventLogType.USER, null);
			}
		}else{
			handleEvent("No new messages", EventLogEntry.EventLogType.USER, null);
		}
		if(size < 1){
			return result;
		}
		}catch(Exception e){
			e.printStackTrace();
			return result;
		}
		if(successMessageIds != null && successMessageIds.size() > 0){
			try {
				String response = NetworkUtils.executePostDataResponse(targetHost, new BasicHttpContext(),
						successMessageIds, USER_MESSAGES_STATUS_URL, mContext);
				// Any reply other than a case-insensitive "success" counts as a failure.
				if(response == null || !response.equalsIgnoreCase("success")){
					failed = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				failed = true;
			}
			// When the status post fails, each id becomes a local acknowledgement row of type
			// ACK_MESSAGE_RECIEVED in the table that postAcknowledgements reads.
			if(failed){
				for (MessageString messageId : successMessageIds) {
					try{
						AcknowledgementEntry acknowledgementEntry = new AcknowledgementEntry(messageId.id, 
								AcknowledgementEntry.ACK_MESSAGE_RECIEVED, ""+userID, "");
						getContentResolver().insert(AcknowledgementEntry.CONTENT_URI,
								acknowledgementEntry.getValues());
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
			result = true;
		}else{
			result = true;
		}
		return result;
	}
	
	/**
	 * Returns the marker stored by DeviceUtils for this key unchanged.
	 */
	private long getLastSyncTime(String databaseName){
		long lastSyncTime = DeviceUtils.getLastSyncTime(mContext, databaseName);
		if(lastSyncTime==0){
			lastSyncTime = 0;
		}
		return lastSyncTime;
	}
	
	/**
	 * Stores requestTime, the last fetched server time, under the given key; getLastSyncTime reads
	 * it back, so the next message fetch asks only for newer messages.
	 */
	private void writeLastSyncTime(String databaseName){
		try{
			ConfigEntry config = new ConfigEntry(databaseName, requestTime+"", null, null);
			ConfigEntry.updateConfig(mContext, config);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Control Message, Timetable and Micro Scheduler types, compared ignoring case, are handled as
	 * commands. A null type throws inside the try and yields false.
	 */
	private boolean isControlMessage(MessageEntry message){
		try{
			String message_type = message.getMessage_type();
			return message_type.equalsIgnoreCase("Control Message")
			|| message_type.equalsIgnoreCase("Timetable")
			|| message_type.equalsIgnoreCase("Micro Scheduler");
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Resets inbox_messages, then decides for each message whether its id goes into the list that
	 * downloadLatestMessagesFromServer reports back. Messages already stored for this recipient
	 * count as a success at once and are still passed to saveToDataBase with the duplicate flag
	 * set. Control messages count only if ControlMessage.handleMessage returns true, yet they are
	 * saved either way. Other messages count when saving succeeds, and each adds to inbox_messages
	 * unless it is typed "Content Update". An exception skips only that message.
	 */
	protected ArrayList<MessageString> saveToDatabase(MessageEntry[] messages, int userID) {
		inbox_messages = 0;
		ArrayList<MessageString> successMsg  = new ArrayList<MessageString>(messages.length);
		boolean isDuplicate;
		ControlMessage cMsg;
		for(int i = 0; i < messages.length; i++){
			MessageEntry message = messages[i];
			isDuplicate = false;
			try{
				if(isDuplicateMessage(message, userID)){
					successMsg.add(new MessageString(message.message_id));
					isDuplicate = true;
				}
				if(!isDuplicate && isControlMessage(message)){
					Log.d(TAG, " Is a Control Message");
					cMsg = new ControlMessage(mContext, message, userID);
					if(cMsg.handleMessage()){
						successMsg.add(new MessageString(message.message_id));
					}
					message.saveToDataBase(mContext, userID+"", isDuplicate);
				}else if(message.saveToDataBase(mContext, userID+"", isDuplicate)){
					successMsg.add(new MessageString(message.message_id));
					if(!message.message_type.equalsIgnoreCase("Content Update")){
						inbox_messages ++;
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return successMsg;
	}
	
	/**
	 * True when the message provider already has a row with this recipient id and message id; a
	 * failed query counts as not a duplicate.
	 */
	private boolean isDuplicateMessage(MessageEntry message, int userID){
        Cursor cursor = null;
        try{
	        cursor = mContext
	        .getContentResolver().query(MessageEntry.CONTENT_URI, MessageEntry.PROJECTION,
	        				"recipient_id=?" + " and " + "message_id=?", new String[]{""+userID, message.message_id},
	        				null);
	        if(cursor != null && cursor.getCount() > 0){
	        	return true;
	        }else{
	        	return false;
	        }
        }catch(Exception e){
        	e.printStackTrace();
        }finally{
        	if(cursor != null){
        		cursor.close();
        	}
        }
        return false;
	}
	
	public void display(MessageEntry[] messages) {
		for (int i = 0; i < messages.length; i++) {
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		 
	}
	/**
	 * Gson turns this into {"id":"..."}, the shape the message status post sends for each id.
	 */
	private class MessageString{
		String id;
		public MessageString(String pid){
			id = pid;
		}
		@Override
		public String toString() {
			return new Gson().toJson(this);
		}
	}
	/**
	 * Fetches server time and, on success, sets the system clock to it and the alarm manager's
	 * time zone to Asia/Calcutta. Nothing happens without connectivity, and errors are only
	 * printed.
	 */
	private void setTime() {
		
		try {
			if(DeviceUtils.isConnectivityEnabled(mContext)){
				try{
					JSONObject mRes = NetworkUtils.getJsonResponseTime(new JSONObject(), mContext,
							"get_server_time.json");
					if(mRes != null){
						long time = mRes.getLong("time");
						
						SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss z");
						sdf.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
						SystemClock.setCurrentTimeMillis(time);
						((AlarmManager) getSystemService(ALARM_SERVICE)).setTimeZone("Asia/Calcutta");
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}
	
	/**
	 * Runs inline on the sync thread for the sync.all, books or important actions. It downloads
	 * the full access data only when the server's last purchase time is newer than the saved one.
	 * A successful parse saves the new time, and the books.info.updated broadcast is sent whether
	 * or not data arrived or parsed. The QR asset sync then runs in every case.
	 */
	private void initiateCompleteAccessDataSync(String intentAction){
		boolean isSyncAll = intentAction.equalsIgnoreCase("com.b2c.cengage.com.altelin.data.sync.all");
		boolean isSyncBooks = intentAction.equalsIgnoreCase("com.b2c.cengage.com.altelin.sync.books");
		boolean isSyncAccessData = intentAction.equalsIgnoreCase("com.b2c.cengage.com.altelin.data.sync.important");
		if(isSyncAll || isSyncBooks || isSyncAccessData){
			try {
				long lastPurchaseTime = getLastPurchaseTime();
				if(isAccessDataObsolete(lastPurchaseTime)){
					String jsonAsString = NetworkUtils.getJsonResponse(mContext, GET_COMPLETE_ACCESSDATA_URL);
					if (!TextUtils.isEmpty(jsonAsString)) {
						boolean success = new AccessInfoWriter(mContext).parseAndWriteToDb(jsonAsString);
						if(success){
							Preferences.getInstance(mContext).setLastPurchaseTime(lastPurchaseTime);
						}
					}
					Intent intent = new Intent("com.altelin.books.info.updated");
					mContext.sendBroadcast(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			initiateAssetQrCodeSync();
		}
	}

	/**
	 * Inserts each QR asset from the server that QrInfoManager does not already hold, judged by
	 * List.contains and therefore by QrInfo.equals. A null or unparsable reply throws inside and
	 * is logged, and nothing is inserted.
	 */
	private void initiateAssetQrCodeSync() {
		try {
			String json = NetworkUtils.getJsonResponse(mContext,
					GET_QR_CODES);
			QrInfo[] qrInfos = new Gson().fromJson(json, QrInfo[].class);
			List<QrInfo> records = QrInfoManager.getAllRecords();
			for (int i = 0; i < qrInfos.length; i++){
				if (records == null || !records.contains(qrInfos[i])) {
					android.util.Log.d(TAG, "initiateAssetQrCodeSync:Insert" + qrInfos[i].toString());
					QrInfoManager.insertAndGetRecord(qrInfos[i]);
				}
			}
		} catch (Exception e) {
			android.util.Log.d(TAG, "initiateAssetQrCodeSync: failed");
			e.printStackTrace();
		}
	}

	/**
	 * Returns "last_content_purchased" from the server, or -1 when the reply is empty, lacks the
	 * key or fails to parse.
	 */
	private long getLastPurchaseTime(){
		long lastPurchaseTime = -1;
		String lastPurchaseTimeResponse = NetworkUtils.getJsonResponse(mContext, "/api/v2/user/last_content_purchased");
		if(!TextUtils.isEmpty(lastPurchaseTimeResponse)){
			try {
				JSONObject jsonObject = new JSONObject(lastPurchaseTimeResponse);
				if(jsonObject.has("last_content_purchased")){
					lastPurchaseTime = jsonObject.getLong("last_content_purchased");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return lastPurchaseTime;
	}
	
	/**
	 * True only for a positive time newer than the saved one. For example, 500 against a saved 400
	 * gives true, 400 against 400 gives false, and the -1 from a failed fetch always gives false.
	 */
	private boolean isAccessDataObsolete(long lastPurchaseTime){
		boolean result = false;
		if(lastPurchaseTime > 0){
			long prevLastPurchaseTime = Preferences.getInstance(mContext).getPrevLastPurchaseTime();
			
			if(lastPurchaseTime > prevLastPurchaseTime){
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * For the sync.all or important actions, fetches the store URL reply and reads its "url"
	 * field; exceptions are printed.
	 */
	private void initiateStoreUrlSync(String intentAction){
		boolean isSyncAll = intentAction.equalsIgnoreCase("com.b2c.cengage.com.altelin.data.sync.all");
		boolean isSyncImportant = intentAction.equalsIgnoreCase("com.b2c.cengage.com.altelin.data.sync.important");
		if(isSyncAll || isSyncImportant){
			try {
				String jsonAsString = NetworkUtils.getJsonResponse(mContext, "/api/v2/user/get_store_url");
				JSONObject object = new JSONObject(jsonAsString);
				String url = object.getString("url");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * For the sync.all or important actions, saves the "url" field of the web URL reply to
	 * preferences. A missing key or bad JSON leaves the old value in place.
	 */
	private void initiateTimesUrlSync(String intentAction){
		boolean isSyncAll = intentAction.equalsIgnoreCase("com.b2c.cengage.com.altelin.data.sync.all");
		boolean isSyncImportant = intentAction.equalsIgnoreCase("com.b2c.cengage.com.altelin.data.sync.important");
		if(isSyncAll || isSyncImportant){
			try {
				String jsonAsString = NetworkUtils.getJsonResponse(mContext, "/api/v2/user/get_ignitor_web_url");
				JSONObject object = new JSONObject(jsonAsString);
				String timesUrl = object.getString("url");
				Preferences.getInstance(mContext).setTimesUrl(timesUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs synchronously on the calling thread. It posts to "/ibooks/user_ibooks/<user id>.json",
	 * e.g. "/ibooks/user_ibooks/42.json", hands the reply to onBookListReceived, then recounts
	 * this user's enabled books and sends books.info.updated. The finally block runs even on the
	 * early return for a null reply, so the recount and the broadcast happen in that case too.
	 */
	private void initiateBooksSync(String intentAction) {
		boolean isSyncAll = intentAction.equalsIgnoreCase("com.b2c.cengage.com.altelin.data.sync.all");
		boolean isSyncBooks = intentAction.equalsIgnoreCase("com.b2c.cengage.com.altelin.sync.books");
		boolean isSyncImportant = intentAction.equalsIgnoreCase("com.b2c.cengage.com.altelin.data.sync.important");
		if(isSyncAll || isSyncBooks || isSyncImportant){
			IS_BOOKS_THREAD_RUNNING = true;
			
			Cursor cursor = null;
			try {
				String booksUrl = GET_BOOKS_LIST_URL + DeviceUtils.getUserID(mContext, this.TAG) +".json";
				String jsonAsString = null;
				try {
					jsonAsString = NetworkUtils.executePostDataResponse(targetHost, new BasicHttpContext(), "",
																				booksUrl, mContext);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(jsonAsString == null){
					IS_BOOKS_THREAD_RUNNING = false;
					return;
				}
				onBookListReceived(jsonAsString);
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				try{
					String altelinID = DeviceUtils.getAltelinID(SyncService.this,TAG);
					cursor = getContentResolver().query(BookDetailsContentProvider.CONTENT_URI, BookDetailsContentProvider.projection,
							"user_id LIKE ? and book_status LIKE ?",
							new String[]{altelinID,"enabled"}, null);
					// The catalog total changes only when the count is positive and differs from
					// the stored total, so zero enabled books leaves the total as it was.
					if(cursor != null && cursor.getCount() > 0 && cursor.getCount() != AltelinCatalog.getinstance().getTotalEnabledBooks()){
						AltelinCatalog.getinstance().setTotalEnabledBooks(cursor.getCount());
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					if(cursor != null){
						cursor.close();
					}
				}

				Intent intent = new Intent("com.altelin.books.info.updated");
				intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				mContext.sendBroadcast(intent);
			}
			IS_BOOKS_THREAD_RUNNING = false;
		}
	}
		
	/**
	 * Overwrites books.json with the raw reply, parses it into book status entries and syncs the
	 * enabled and disabled states. It then refreshes details for each entry whose book_id is not
	 * empty. Any exception stops the rest of the processing.
	 */
	private void onBookListReceived(String jsonAsString) {
		
		try{
			File destinationFile = new File("/data/data/com.b2c.cengage/books.json");
			if(destinationFile.exists()){
				destinationFile.delete();
			}
			FileUtils.writeFileData(destinationFile, jsonAsString);
			BookStatusEntry[] books = BookListReader.getBookListFromJsonString(jsonAsString);
			if(books != null){
				updateBookStatus(books);
				for(BookStatusEntry eachBook : books){
					if(!eachBook.book_id.isEmpty()){
						updateBookDetails(eachBook);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * First marks every book stored locally for this user as disabled, then marks each book in the
	 * server list as enabled, and writes only the states that differ from the stored ones. For
	 * example, with A and B stored as enabled and a server list of A and C, B is written as
	 * disabled and A is skipped. C is written as enabled, but that update reaches only rows that
	 * already exist for this user.
	 */
	private void updateBookStatus(BookStatusEntry[] books) {
		
		HashMap<String,String> currentBbookStatusList = new HashMap<String,String>();
		HashMap<String,String> bookStatusList = new HashMap<String, String>();
		Cursor cursor = null;
		String altelinID = DeviceUtils.getAltelinID(mContext,this.TAG);
		try{
			cursor = mContext.getContentResolver().query(BookDetailsContentProvider.CONTENT_URI, BookDetailsContentProvider.projection,
					"user_id LIKE ? ", new String[]{altelinID}, null);
			if(cursor != null){
				cursor.getCount();
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					String book_id = cursor.getString(cursor.getColumnIndex("book_id"));
					bookStatusList.put(book_id, "disabled");
					String book_status = cursor.getString(cursor.getColumnIndex("book_status"));
					currentBbookStatusList.put(book_id, book_status);
					cursor.moveToNext();
				}
			}
		}catch(SQLException e){
			Log.e(TAG, e.getMessage());
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		
		for(int i = 0 ; i < books.length ; i++){
			bookStatusList.put(books[i].book_id, "enabled");
		}
		
		for (String key : bookStatusList.keySet()){
			if(!bookStatusList.get(key).equalsIgnoreCase(currentBbookStatusList.get(key))){
				updateBookStatus(key, bookStatusList.get(key));
			}
		}
	}

	/**
	 * Updates book_status on the rows matched with LIKE on the user id and the book id.
	 */
	private void updateBookStatus(String key, String bookStatus) {
		ContentValues cV = new ContentValues();
		cV.put("book_status", bookStatus);
		String altelinID = DeviceUtils.getAltelinID(mContext,this.TAG);
		mContext.getContentResolver().update(BookDetailsContentProvider.CONTENT_URI, 
				cV, "user_id like ? and book_id like ? ", 
				new String[]{altelinID,key});
	}

	/**
	 * A nonzero status always refetches the details and then inserts or updates the stored row. A
	 * zero status fetches only when the book is not stored yet, or when its stored path is "null/"
	 * and a power chip location is set, in which case the row is updated.
	 */
	private void updateBookDetails(BookStatusEntry eachBook) {
		if(eachBook.status != 0){
			BookEntry book = getBookDetails(eachBook);
			boolean bookExists = doesBookExists(eachBook);
			if(!bookExists){
				BookDetailsManager.insertBookDetails(book,mContext);
			}else{
				BookDetailsManager.updateBookDetails(book,mContext);
			}
		}else{
			boolean bookExists = doesBookExists(eachBook);
			if(!bookExists){
				BookEntry book = getBookDetails(eachBook);
				BookDetailsManager.insertBookDetails(book,mContext);
			}else{
				boolean isNull = isBookPathNULL(eachBook);
				if(isNull){
					String powerChipLocation = Constants.getPowerChipLocation();
					if(powerChipLocation != null){
						BookEntry book = getBookDetails(eachBook);
						BookDetailsManager.updateBookDetails(book,mContext);
					}
				}
			}
		}
		
	}

	/**
	 * True when this user's row for the book has a book_path matching "null/"; false otherwise or
	 * when the query fails.
	 */
	private boolean isBookPathNULL(BookStatusEntry eachBook) {
		Cursor cursor = null;
		String bookId = eachBook.book_id;
		String altelinID = DeviceUtils.getAltelinID(mContext,this.TAG);
		try{
			cursor = mContext.getContentResolver().query(BookDetailsContentProvider.CONTENT_URI, BookDetailsContentProvider.projection,
					"user_id LIKE ? and book_id LIKE ? and book_path LIKE ?",
					new String[]{altelinID,bookId,"null/"},null);

			if(cursor!=null){
				int count = cursor.getCount();
				if(count == 0){
					return false;
				}else{
					return true;
				}
			}
		}catch(SQLException e){
			Log.e(TAG, e.getMessage());
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		
		return false;
	}

	/**
	 * Fetches one book's JSON from "/ibooks/ibook_info/<book id>/<user id>.json", e.g.
	 * "/ibooks/ibook_info/7/42.json", and parses it with BookReader. Returns null when the request
	 * fails.
	 */
	private BookEntry getBookDetails(BookStatusEntry bookEntry) {
		String bookUrl = GET_BOOK_URL + bookEntry.book_id + "/"+ DeviceUtils.getUserID(mContext, this.TAG) +".json";
		String jsonAsString = null;
		try {
			jsonAsString = NetworkUtils.executePostDataResponse(targetHost, new BasicHttpContext(),
					"", bookUrl, mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(jsonAsString == null){
			return null;
		}
		
		BookEntry book = BookReader.getBookFromJsonString(jsonAsString);	
		return book;
	}

	/**
	 * True when a row exists for this user and book id; a null cursor or an SQL error gives false,
	 * which leads the caller to insert.
	 */
	private boolean doesBookExists(BookStatusEntry eachBook){
		Cursor cursor = null;
		String bookId = eachBook.book_id;
		String altelinID = DeviceUtils.getAltelinID(mContext,this.TAG);
		try{
			cursor = mContext.getContentResolver().query(BookDetailsContentProvider.CONTENT_URI, BookDetailsContentProvider.projection,
					"user_id LIKE ? and book_id LIKE ?", 
					new String[]{altelinID,bookId}, null);
			
			if(cursor!=null){
				int count = cursor.getCount();
				if(count == 0){
					return false;
				}else{
					return true;
				}
			}
		}catch(SQLException e){
			Log.e(TAG, e.getMessage());
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return false;
	}

}

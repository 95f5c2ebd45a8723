package com.altelin.lightmqtt;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.provider.Settings;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;

import java.util.Locale;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.eclipse.paho.client.mqttv3.MqttTopic;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.eclipse.paho.client.mqttv3.persist.MqttDefaultFilePersistence;

/**
 * A service that interacts with the MQTT server even
 * it by sending and receiving messages that are
 * necessary for maintain a live connection.
 */
public class MqttService extends Service implements MqttCallback {
	
	private final static String AUTHORITY = "com.b2c.cengage.com.altelin.user.info.usermanager";
	
	private final static String AUTHORITY_USER_STATUS = "com.b2c.cengage.com.altelin.android.content.providers.userstatuscontentprovider";
	 
    private static final String TABLE_NAME = "manager";
    private static final String TABLE_NAME_USER_STATUS = "user_status";
    
    private static final String TAG = "User/Time Sservice";
    
    public enum DeviceRequest {
    	   GET_USER_ID, 
    	   IS_HTTPS, 
    	   IS_AUTO_LOGIN_ENABLED, 
    	   IS_DOWNLOAD_HTTPS, 
    	   IS_TEACHER_TAB, 
    	   DISPLAY_HOMEWORK, 
    	   GET_SERVER_ADDRESS, 
    	   GET_PROTOCOL, 
    	   IS_SECONDARY_USER, 
    	   GET_ALTELIN_ID, 
    	   GET_OTA_URL, 
    	   GET_KEY_STORE_PATH, 
    	   GET_KET_STORE_PASSWORD, 
    	   GET_NUMBER_OF_USERS, 
    	   GET_NUMBER_OF_REGISTERED_USERS, 
    	   HAS_UNREGISTERED_USER, 
    	   GET_CURRENT_FIRMWARE_VERSION, 
    	   GET_DEVICE_SYNC_INTERVAL, 
    	   GET_DEVICE_TYPE, 
    	   GET_EDUCHIP_MOUNTPOINT, 
    	   GET_SDCARD_LOCATION, 
    	   GET_STORE_FRONT_URL, 
    	   IS_DATABASE_CORRUPTED, 
    	   GET_CLASS_FROM_POWERCHIP, 
    	   GET_INSTITUTE_ID, 
    	   GET_CLASS, 
    	   GET_SECTION, 
    	   GET_SYLLABUS, 
    	   IS_USAGE_DETAILS_ENABLED, 
    	   GET_SUBJECTS_PER_ROW, 
    	   GET_STUDENT_CLASS, 
    	   GET_DEVICE_PASSWORD, 
    	   GET_USER_PASSWORD, 
    	   GET_WIFI_SSID, 
    	   GET_WIFI_KEY, 
    	   GET_PROXY_SERVER, 
    	   GET_PROXY_PORT, 
    	   GET_DEVICE_ID, 
    	   GET_USER_LIMIT, 
    	   GET_LAST_SYNC_TIME, 
    	   RELOAD_DEVICE_CONFIG, 
    	   RELOAD_USER_DATA, 
    	   GET_SERVER_IP, 
    	   GET_SERVER_PORT, 
    	   GET_EDUCHIP_PASSWORD, 
    	   GET_CONFIG_VALUE, 
    	   IS_USER_AUTO_LOGIN_ENABLED, 
    	   LOGOUT_USER, 
    	   LOGIN_USER, 
    	   GET_DEVICE_BUILD_TIME
    	 }
    
    
    public static String[] PROJECTION_USERSTATUS = new String[] { 
    	"_id", 
    	"altelin_id", 
    	"screenname", 
    	"login_status", 
    	"use_screenname" 
    }; 
	
	public final static Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
	
	public final static Uri CONTENT_URI_USER_STATUS = Uri.parse("content://" + AUTHORITY_USER_STATUS + "/" + TABLE_NAME_USER_STATUS);
	
	private class MqttConnectivityException extends Exception {

		private static final long serialVersionUID = -7385866796799469420L;
		
		public MqttConnectivityException() { super(); }
	}
	
	
	public static final int MQTT_QOS_0 = 0; // QOS Level 0 ( Broker/Client will deliver the message once, with no confirmation )
	public static final int MQTT_QOS_1 = 1; // QOS Level 1 ( Broker/Client will deliver the message at least once, with confirmation required )
	public static final int MQTT_QOS_2 = 2; // QOS Level 2 ( Broker/Client will deliver the message exactly once by using a four step handshake )
	
	public enum MQTTConnectionStatus {
		INITIAL,
		CONNECTING,
		CONNECTED,
		NOTCONNECTED_WAITINGFORINTERNET,
		NOTCONNECTED_USERDISCONNECT,
		NOTCONNECTED_DATADISABLED,
		NOTCONNECTED_UNKNOWNREASON
	}
	
	private final static String MQTT_THREAD_NAME = "MqttService[MqttService]"; // Handler Thread ID
	private final static String MQTT_BROKER = "203.0.113.10"; // Broker URL or IP Address
	private final static int MQTT_PORT = 3333; // Broker Port
	
		
	private final static String MQTT_URL_FORMAT = "tcp://%s:%d"; // URL Format normally don't change

	
	
	private final static int MQTT_KEEP_ALIVE = 10 * 60 * 1000; // KeepAlive Interva to 10 minutes in MS
	
	private final static int MQTT_KEEP_RECONNECT = 60 * 60 * 1000; // Delay before the first keep alive / reconnect alarm, 1 hour in MS
	
	private final static boolean MQTT_CLEAN_SESSION = true; // Start a clean session
	

    private final static String MQTT_KEEP_ALIVE_TOPIC_FORAMT = "keepalive"; 
        private final static int MQTT_KEEP_ALIVE_QOS = MQTT_QOS_0; // Default keepalive QOS
		
	public final static String DEBUG_TAG = "MqttService"; // Log tag

	private MqttClient mClient; // Mqtt Client
	private AlarmManager mAlarmManager; // Alarm manager to perform repeating tasks
	private ConnectivityManager mConnectivityManager; // To check for connectivity changes

	private MqttConnectOptions mOpts; // Connection Options
	private MqttTopic mKeepAliveTopic; // Instance Variable for Keepalive topic
	
	private MemoryPersistence mMemStore; // On Fail reverts to memory
	private MqttDefaultFilePersistence mDataStore; // Defaults to FileStore
	
	private boolean mStarted = false; // Is the Client started?
	private Handler mConnHandler; // Seperate Handler thread for networking
	
	private MQTTConnectionStatus connectionStatus = MQTTConnectionStatus.INITIAL;
	
	private String mDeviceId;
	private String mAltelinID;
	/**
	 * Action to start the actual keeping checking the connection.
	 */
	public static void actionStart(Context ctx) {
		Intent i = new Intent(ctx, MqttService.class);
		i.setAction(ACTION_START);
		ctx.startService(i);
	}

	/**
	 * Action to stop monitoring the connection.
	 */
	public static void actionStop(Context ctx) {
		Intent i = new Intent(ctx, MqttService.class);
		i.setAction(ACTION_STOP);
		ctx.startService(i);
	}

	/**
	 * Action to send a keep alive.
	 */
	public static void actionKeepalive(Context ctx) {
		Intent i = new Intent(ctx, MqttService.class);
		i.setAction(ACTION_KEEPALIVE);
		ctx.startService(i);
	}

	@Override
	public void onCreate() {
		
		super.onCreate();
		
		try {
			mDeviceId = DeviceUtils.getDeviceId(this);
		}catch(Exception e1) {
			e1.printStackTrace();
		}
		
		try {
			mAltelinID = getAltelinID(this, TAG);
		}catch(Exception e1) {
			e1.printStackTrace();
		}
		
		if(mDeviceId == null) {
			mDeviceId = getMacID();
		}
		
		if (mDeviceId == null) {
			mDeviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); 
		}
		
		log("mDeviceId " + mDeviceId);
		
		log("mUserID " + mAltelinID);

		
		// Create a handler thread for networking
		final HandlerThread thread = new HandlerThread(MQTT_THREAD_NAME);
		thread.start();
		
		// Create a handler for the networking thread
		mConnHandler = new Handler(thread.getLooper());
		
		try {
			mDataStore = new MqttDefaultFilePersistence(
					getCacheDir().getAbsolutePath());
		}
		catch (Exception e) {
			e.printStackTrace();
			mDataStore = null;
			mMemStore = new MemoryPersistence();
		}
						
		// Construct connection options object that contains connection parameters 
		// such as cleanSession and LWT
		mOpts = new MqttConnectOptions();
		mOpts.setCleanSession(MQTT_CLEAN_SESSION);
		
		mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		mConnectivityManager =  (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

		syncDataHandler = new Handler();
	}
	
	
	
	
	public static Integer getUserIdFromAltelinId(final String pAltelinId){
		Integer userId = 0;
		if(pAltelinId==null || pAltelinId.equals("ES-unregistered")) return userId;
			try{
				 userId=Integer.parseInt(pAltelinId.split("-")[1]);
			 } catch (NumberFormatException e) {
				e.printStackTrace();
				userId =  0;
			}
		return userId;
	}

	/**
	 * Start MQTT Client
	 * @param intent Will check for the Action to see if we can start the client.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		
		// A sticky restart delivers a null intent
		final String action = intent == null ? null : intent.getAction();
		log( "Received action of " + action);
		
		if (action == null) {
            log("Starting service with no action\n Probably from a crash");
        } else if (action.equals(ACTION_START)) {
			log("Received ACTION_START");
			start();
			
					    
		} else if (action.equals(ACTION_STOP)) {
			log("Action stop");
			stop(false);
		} else if(action.equals(ACTION_KEEPALIVE)) {
			log("Keep alive");
			keepAlive();
		} else if(action.equals("com.b2c.cengage.com.altelin.android.user.loggedin") || action.equalsIgnoreCase("com.b2c.cengage.com.altelin.android.user.loggedout")) {
			reSubscribeToTopics();
		} else if(action.equals(ACTION_RECONNECT)) {
            log("Action reconnect");
            if(isNetworkAvailable()) {
        		reconnectIfNecessary();	
        	}
            
		} else if(action.equals(ACTION_RESUBSCRIBE)) {
			reSubscribeToTopics();
			
		}  else {
			/*
			 * Any other action: reconnect if necessary and start or stop
			 * the periodic data sync depending on the network state
			 */
			 log("No action reconnect if necessary");
        	 if(isNetworkAvailable()) {
        		 
    			if(Constants.BUILD_NAME == BuildName.GT) {
        			startSyncingData();	
        		}
        		reconnectIfNecessary();	
        	 } else {
        		 if(Constants.BUILD_NAME == BuildName.GT) {
        			stopSyncingData();	 
        		 }
        	 }
        }		
		// Return START_STICKY - we want this Service to be left running 
		//  unless explicitly stopped, and if its process is killed, we want it to
		//  restart
		return START_STICKY;
	}
	
	@Override  
    public IBinder onBind(Intent intent) {  
       return null;
    }  
	
	@Override
	public void onDestroy() {
		if(registered) {
			try {
				unregisterReceiver(mConnectivityReceiver);
			}catch(Exception e) {
				e.printStackTrace();
			}
			registered = false;
		}
		mConnHandler.getLooper().quit();
		super.onDestroy();
	}
	
	
	
	private Handler syncDataHandler; 
	private int mInterval = 60 * 1000;
	Runnable mStatusChecker = new Runnable() {
	  @Override 
	  public void run() {
		  syncData();
	      syncDataHandler.postDelayed(mStatusChecker, mInterval);
	  }
	};
	private void syncData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				syncMessages(17);
			}
		}).start();
		
	}

	private void startSyncingData() {
		mStatusChecker.run(); 
	}

	private void stopSyncingData() {
		syncDataHandler.removeCallbacks(mStatusChecker);
	}
	
	
	private void reSubscribeToTopics() {
		log("re subscribing to topics"+(mClient==null || !mClient.isConnected()));
		
		log("re subscribing to topics -- ");
		try {
			mAltelinID = getAltelinID(this, TAG);
		}catch(Exception e1) {
			e1.printStackTrace();
		}
		log("re subscribing to topics "+mAltelinID);
		if(mClient!=null && mClient.isConnected() && mAltelinID!=null) {
			try {
				mClient.subscribe(mAltelinID, MQTT_QOS_2);
				log( "registered to topic " + mAltelinID);
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}

	}
	
	/**
	 * Connect if not already connected
	 */
	private synchronized void start() {
		if(mStarted) {
			log("Attempt to start while already started");
			
			//If we're already started, we don't need to start
		} else {
			if(hasScheduledKeepAlives()) {
				stopKeepAlives();
			}		
		
			connect();
			try {
				this.registerReceiver(mConnectivityReceiver, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
				registered = true;
			}catch(Exception e) {}
		}
	}
	
	private boolean registered = false;
	/**
	 * Disconnect if already connected; reconnect tells whether a reconnect is scheduled
	 */
	private synchronized void stop(final boolean reconnect) {
		// Do not stop, if service never started
		if(!mStarted) {
			log("Attemtpign to stop connection that isn't running");
			return;
		} 
		
		if(mClient != null){
			final MqttClient client = mClient;
			
			// Disconnect on the networking thread, this can take a while
				mConnHandler.post(new Runnable() {
					public void run() {
						try {
							client.disconnect();
							connectionStatus = MQTTConnectionStatus.INITIAL;
						}catch(MqttException ex) {
							ex.printStackTrace();
							connectionStatus = MQTTConnectionStatus.NOTCONNECTED_UNKNOWNREASON;
						}
						mClient = null;
						mStarted = false;	
						connectionStatus = MQTTConnectionStatus.INITIAL;
						if(reconnect) {
							startReconnect();
						} else {
							stopReconnect();
						}
						stopKeepAlives();
					}
				});
				
		}
		try {
			if(registered) {
				unregisterReceiver(mConnectivityReceiver);	
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * Connect to MQTT Server
	 */
	private synchronized void connect() {
		
		if (connectionStatus == MQTTConnectionStatus.CONNECTING) {
			log("already connecting");
			return ;
		}
		
		if(!isNetworkAvailable()) {
			return;
		}
		connectionStatus = MQTTConnectionStatus.CONNECTING;
		// The broker is a setting (this machine unless set); the code's address is not called from here.
		String broker = DeviceUtils.getValue(this, "mqtt_server_ip");
		String brokerPort = DeviceUtils.getValue(this, "mqtt_server_port");
		final String mqttConnSpec = String.format(Locale.US, MQTT_URL_FORMAT, broker == null ? "127.0.0.1" : broker,
				brokerPort == null ? MQTT_PORT : Integer.parseInt(brokerPort));
		log("Connecting with URL: " + mqttConnSpec);
		
		if (mDeviceId == null) {
			connectionStatus = MQTTConnectionStatus.INITIAL;
			mStarted = false;
		} else {
			try { 
				
				// Use an appropriate Persistence class
				if (mDataStore != null) {
					log("Connecting with DataStore");
					mClient = new MqttClient(mqttConnSpec, mDeviceId, mDataStore); 
				} else {
					log("Connecting with MemStore");
					mClient = new MqttClient(mqttConnSpec, mDeviceId, mMemStore);  
				}				
			}catch(MqttException ex) {
				ex.printStackTrace();	
			} catch(Exception ex) {
				ex.printStackTrace();	
			}
			
			if(mClient == null) {
				connectionStatus = MQTTConnectionStatus.INITIAL;
				mStarted = false;
				startReconnect();
			} else {
			
				mConnHandler.post(new Runnable() {
					public void run() {
						try {
							if(mClient == null) {
								connectionStatus = MQTTConnectionStatus.INITIAL;
								log("connection failed");
								mStarted = false;
								startReconnect();
								return ;
							}
							if (!mClient.isConnected()) {
								try {
									// Blocks until the connection is ready
									mClient.connect(mOpts);
								}  catch(Exception ex) {
									ex.printStackTrace();	
									connectionStatus = MQTTConnectionStatus.INITIAL;
									log("connection failed");
									mStarted = false;
									startReconnect();
									return ;
								}
								
							}
							log("connected");
							log("subcribing.. ");
							subscribeToTopics();					
							log("subcribed");
							mClient.setCallback(MqttService.this);
							// Once we successfully reconnect or connect, 
							// we set started to true to ensure the connection is monitored
							// and used,
							mStarted = true; // Service is now connected		
							connectionStatus = MQTTConnectionStatus.CONNECTED;
							// Cancel any pending RECONNECT tasks to release AlarmManager's wake lock.
							stopReconnect();

							log("Successfully connected and subscribed starting keep alives");
							startKeepAlives();
						}catch (Exception e) {
							e.printStackTrace();
						} 
						
					}
				});
			}
		}		
	}

	/**
	 * Subscribes to the device id and altelin id topics
	 * @return true if both subscriptions succeeded
	 */
	private boolean subscribeToTopics() {
		log("subscribe to topics");
		int pendingSubscriptions = -2;
		if(mDeviceId!=null) {
			try {
				mClient.subscribe(mDeviceId, MQTT_QOS_2);
				log( "registered to topic " + mDeviceId);
				pendingSubscriptions++;
			} catch (Exception e) {
				e.printStackTrace();
			}	
		} else {
			showNotification("No device Id Present");
		}
		
		if(mAltelinID == null){
			try {
				mAltelinID =getAltelinID(this, TAG);
			}catch(Exception e1) {
				e1.printStackTrace();
			}
		}
		
		if(mAltelinID!=null) {
			try {
				mClient.subscribe(mAltelinID, MQTT_QOS_2);
				log( "registered to topic " + mAltelinID);
				pendingSubscriptions++;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return pendingSubscriptions >= 0;
	}
	
	
	private void log(String message) {
		Log.e("MqttService", " " + message);

	}

	/**
	 * Schedules keep alives via a PendingIntent in the Alarm Manager
	 */
	private void startKeepAlives() {
		
		publishToTopic("battery_status/"+mDeviceId, batteryLevel+"$$"+maxLevel+"$$"+batteryHealth);
		Intent i = new Intent();
		i.setClass(this, MqttService.class);
		i.setAction(ACTION_KEEPALIVE);
		PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
		mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + MQTT_KEEP_RECONNECT, MQTT_KEEP_ALIVE, pi);
		
		log("starting keepalive");
	}
	
	/**
	 * Cancels the Pending Intent in the alarm manager
	 */
	private void stopKeepAlives() {
		Intent i = new Intent();
		i.setClass(this, MqttService.class);
		i.setAction(ACTION_KEEPALIVE);
		
		PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
		mAlarmManager.cancel(pi);
		log("stoping keepalive");
	}

	/**
	 * We schedule a reconnect based on the starttime of the service
	 */
	private void startReconnect() {
		Intent i = new Intent();
		i.setClass(this, MqttService.class);
		i.setAction(ACTION_RECONNECT);
		PendingIntent pi = PendingIntent.getService(this, 1, i, 0);
		mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + MQTT_KEEP_RECONNECT, MQTT_KEEP_ALIVE, pi);

		log("start reconnect");
	}
	
	/**
	 * Cancels the Pending Intent in the alarm manager
	 */
	private void stopReconnect() {
		Intent i = new Intent();
		i.setClass(this, MqttService.class);
		i.setAction(ACTION_RECONNECT);
		PendingIntent pi = PendingIntent.getService(this, 1, i, 0);
		mAlarmManager.cancel(pi);
		log("stop reconnect");
	}
	
	private static final String ACTION_START = "MqttService.START";
    private static final String ACTION_STOP = "MqttService.STOP";
    private static final String ACTION_KEEPALIVE = "MqttService.KEEPALIVE";
    private static final String ACTION_RECONNECT = "MqttService.RECONNECT";
    private static final String ACTION_RESUBSCRIBE = "MqttService.RESUBSCRIBE";
    
   
	/** 
	 * Sends a keep alive if the client is connected
	 */
	private synchronized void keepAlive() {
		if(isConnected()) {
			try {
				sendKeepAlive();
			}catch(MqttConnectivityException ex) {
				ex.printStackTrace();
				reconnectIfNecessary();
			}catch(MqttPersistenceException ex) {
				ex.printStackTrace();
				stop(true);
			}catch(MqttException ex) {
				ex.printStackTrace();
				stop(true);
			}
		}
	}
	
	
	private synchronized void reconnectIfNecessary() {
		if(mClient != null) {
			if (!mClient.isConnected() || mStarted == false) {	
				connect();
			}
		} else {
			connect();
		}
		
	}

	/** 
	 * Checks if the device has an active network connection
	 * @return true if the network is connected
	 */
	private boolean isNetworkAvailable() {
		NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
		if(info == null) {
			return false;
		}
		return info.isConnected();
	}

	/** 
	 * Checks if the MQTT client thinks it has an active connection
	 * @return true if MQTT client thinks it is connected
	 */
	private boolean isConnected() {
		boolean connected = false;
		if (mStarted && mClient != null && !mClient.isConnected()) {
			log("Mismatch between what we think is connected and what is connected");
		}
		if(mClient != null) {
			connected = (mStarted && mClient.isConnected()) ? true : false;
		} 
		return connected;
	}


	/**
	 * Sends a Keep Alive message to the specified topic
	 * @see #MQTT_KEEP_ALIVE_TOPIC_FORAMT
	 * @return MqttDeliveryToken specified token you can use to track delivery
	 * @throws MqttPersistenceException 
	 * @throws MqttException 
	 */
	private synchronized MqttDeliveryToken sendKeepAlive() throws MqttConnectivityException, MqttPersistenceException, MqttException {
		if (!isConnected()) {
			throw new MqttConnectivityException();
		}
		
		// Instantiate instance variable if appropriate		
		if (mKeepAliveTopic == null) { 
			mKeepAliveTopic = mClient.getTopic(MQTT_KEEP_ALIVE_TOPIC_FORAMT);
		}
		log("Sending Keepalive to " + MQTT_BROKER);

		String payload = mAltelinID;
		
		if(mAltelinID==null) {
			payload = "0";
		}
		
		// Construct message
		MqttMessage message = new MqttMessage(payload.getBytes());
		message.setQos(MQTT_KEEP_ALIVE_QOS);

		// Send keep alive message on the topic
		return mKeepAliveTopic.publish(message);
	}
	
	/**
	 * Query's the AlarmManager to check if there is a keep alive currently scheduled
	 * @return true if there is currently a keep alive scheduled
	 */
	private synchronized boolean hasScheduledKeepAlives() {
		Intent i = new Intent();
		i.setClass(this, MqttService.class);
		i.setAction(ACTION_KEEPALIVE);
		PendingIntent pi = PendingIntent.getService( this, 0, i, PendingIntent.FLAG_NO_CREATE);
		return pi != null;	
	}
	
	
	@Override
	public void connectionLost(Throwable cause) {
			stopKeepAlives();
			mClient = null;
			if (isNetworkAvailable()) {
				reconnectIfNecessary();	
			}	

	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken msg) {
		// We don't have any way of uniquely identifying a message to confirm its arrival 
		// apart from relying on order.. so we do nothing.
	}

	
	@Override
    public void messageArrived(String topicName, MqttMessage message) throws Exception {

		// Called when a message has been received on a topic that the client 
		// subscribes to. The message parameter correspondes to one that has been 
		//  received.      
          
          	
          // Show a log message  
          log("  Topic:\t" + topicName   
               + "  Message:\t" + new String(message.getPayload())  + "  QoS:\t" + message.getQos());
		
      String messageContent = new String(message.getPayload());
      
      int messageId = -1;
      try{
    	  messageId = Integer.parseInt(messageContent);
	      Log.e(TAG, "server/" + topicName);
	      publishToTopic("server/" + topicName, messageContent);
      } catch (Exception e) {
    	  e.printStackTrace();
      }
      
      Log.e("push service", "Got message: " + messageContent);
      if(messageId != -1){
    	  syncMessages(messageId);
      } else {
    	  showNotification(messageContent);
      }
    }
	
	private void showNotification(final String text) {
		try {
			Notification n  = new Notification();
			n.flags |= Notification.FLAG_SHOW_LIGHTS;
			n.flags |= Notification.FLAG_AUTO_CANCEL;
			n.defaults = Notification.DEFAULT_ALL;
			n.when = System.currentTimeMillis();
			Intent intent = new Intent();
			PendingIntent pPendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
			n.icon = getApplicationInfo().icon;
			n.tickerText = text;
			n.setLatestEventInfo(this, getApplicationInfo().loadLabel(getPackageManager()), text, pPendingIntent);
			
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	 		notificationManager.notify(0, n);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*********** BROADCAST RECEIVER **************/	
	private final BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			log("Connectivity Changed...");
		}
	};


	private boolean publishToTopic(String topicName, String payload) {
		
		boolean isComplete = false;
			// Checks if the MQTT Client has an active connection
		try {
			if (!isConnected()) {
				throw new MqttConnectivityException();
			}
			
			MqttTopic topic = mClient.getTopic(topicName);

			log("Sending message to " + topicName + " -- " + payload);

			// Construct message
			MqttMessage message = new MqttMessage(payload.getBytes());
			message.setQos(MQTT_QOS_0);

			isComplete = topic.publish(message).isComplete();

		} catch (MqttPersistenceException e) {
			e.printStackTrace();
		} catch (MqttConnectivityException e) {
			e.printStackTrace();
		} catch (MqttException e) {
			e.printStackTrace();
		}
		
		return isComplete;
	}

	public int batteryHealth = -1;
	public int maxLevel = -1;
	public int batteryLevel = -1;


	
	public static Integer getUserID(Context context,String TAG) {
	
		Integer userId = 0;
		Log.e("signing ", TAG + "  userid " + context.getApplicationInfo());
		final String altelinId=getAltelinID(context,TAG);
		if(altelinId==null) return userId;
		if(altelinId.equals("ES-unregistered")) return userId;
		
		 try{
			 userId=Integer.parseInt(altelinId.split("-")[1]);
		 } catch (NumberFormatException e) {
			e.printStackTrace();
			userId = 0;
		}
		 return userId;
	}
	
	
	public static Integer getUserIDFromDatabse(Context context,String TAG) {
		
		Integer userId = 0;
		Log.e("signing ", TAG + "  userid " + context.getApplicationInfo());
		final String altelinId=getAltelinIDDatabase(context);
		if(altelinId==null) return userId;
		if(altelinId.equals("ES-unregistered")) return userId;
		
		 try{
			 userId=Integer.parseInt(altelinId.split("-")[1]);
		 } catch (NumberFormatException e) {
			e.printStackTrace();
			userId = 0;
		}
		 return userId;
	}
	
	
	public static String getAltelinID(Context context,String TAG) {
		Log.e("signing", TAG + "   edutorid " + context.getApplicationInfo());
		return getValue(context, DeviceRequest.GET_ALTELIN_ID);
	}
	
	
	public static String getValue(Context mContext,DeviceRequest pKey) {

		String result = null;
		ContentValues values = new ContentValues();
		values.put("COMMAND", pKey.ordinal());
		Uri returnUri = mContext.getContentResolver().insert(CONTENT_URI,values);
		if (returnUri != null && (!"null".equalsIgnoreCase(returnUri.toString()))){
			result = returnUri.toString();
		}
		return result;
	}

	
	/**
	 * Gets mac ID
	 * @return the mac ID as a string
	 */
	private String getMacID() {
		String macId;
		WifiInfo wifiInf;
		try {
			WifiManager wifiMan = (WifiManager) this.getSystemService( Context.WIFI_SERVICE );
		   
			wifiInf = wifiMan.getConnectionInfo();
		    macId = wifiInf.getMacAddress();
		    return macId;	
		} catch (Exception e) {
			e.printStackTrace();
		}
	    return null;
	    
	}
	
	public static String getAltelinIDDatabase(Context context) {
		try{
	   	 Cursor cursor =context.getContentResolver().query(CONTENT_URI_USER_STATUS, PROJECTION_USERSTATUS, "login_status=?", new String[] {"1"}, null);
	   	  String altelinId=null;

	   	      if (cursor != null && cursor.moveToFirst()) {
	   	       altelinId = cursor.getString(cursor.getColumnIndex("altelin_id"));

	     	      } 
	   	    if(cursor!=null)
	   	    	cursor.close();

	   	    if(altelinId==null || altelinId.trim().isEmpty()) {
	   		 return null;
	   	    }
	   	    return altelinId;
	   	   
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	
	private void syncMessages(final int pType){
		
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				String action = "com.b2c.cengage.com.altelin.data.sync.all";
				
				switch(pType){
					
					case 1:
						action = "com.b2c.cengage.com.altelin.data.sync.all";
						break;
						
					case 2:
						action = "com.b2c.cengage.com.altelin.data.receive.messages";
						break;
						
					case 3:
						action = "com.b2c.cengage.com.altelin.data.send.acknowledgement";
						break;
						
					case 4:
						action = "com.b2c.cengage.com.altelin.data.send.testresults";
						break;
						
					case 5:
						action = "com.b2c.cengage.com.altelin.sync.tips";
						break;
						
					case 6:
						action = "com.b2c.cengage.com.altelin.data.send.usagedetails";
						break;
						
					case 7:
						action = "com.b2c.cengage.com.altelin.data.receive.user_profiles";
						break;
				
					case 8:
						action = "com.b2c.cengage.com.altelin.data.receive.profile_data";
						break;
						
					case 9:
						action = "com.b2c.cengage.com.altelin.data.send.updateuser";
						break;
						
					case 10:
						action = "com.b2c.cengage.com.altelin.data.send.device.events";
						break;
						
					case 11:
						action = "com.b2c.cengage.com.altelin.drm.license.check";
						break;
						
					case 12:
						action = "com.b2c.cengage.com.altelin.data.receive.contolmessages";
						break;
						
					case 13:
						action = "com.b2c.cengage.com.altelin.quote.of.theday";
						break;
				
					case 14:
						action = "com.b2c.cengage.com.altelin.sync.config";
						break;
						
					case 15:
						action = "com.b2c.cengage.com.altelin.sync.firewall";
						break;
						
					case 16:
						action = "com.b2c.cengage.com.altelin.sync.apps";
						break;
						
					case 17:
						action = "com.b2c.cengage.com.altelin.data.sync.important";
						break;
				
				}
	
				sendBroadcast(new Intent(action));
			}
		}).start();
	}
	
}

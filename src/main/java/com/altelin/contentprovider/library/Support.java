/*
 * Asks a content provider for device and user settings by inserting a single COMMAND value and
 * reading the answer back from the returned Uri. DeviceRequest lists the commands, getValue
 * performs the round trip, and getDeviceId wraps it for one command.
 */
package com.altelin.contentprovider.library;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

public class Support {
    private static final String       AUTHORITY                              = "com.b2c.cengage.com.altelin.user.info.usermanager";
    private static final String       TABLE_NAME                             = "manager";
    public static final Uri                   CONTENT_URI                            = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    
    /**
     * Returns an empty string if the call throws, but passes a null result from getValue through
     * unchanged.
     */
    public static String getDeviceId(Context aContext){
		String result = "";
		try{
			result = getValue(aContext, DeviceRequest.GET_DEVICE_ID);
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Only ordinal() is sent, so each constant's position is its command number; reordering or
	 * inserting constants shifts the number of every later one.
	 */
	public static enum DeviceRequest {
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
    
    public static String getValue(Context aContext, DeviceRequest pKey){
		String result = null;
        
        ContentValues values = new ContentValues();
        // The command number travels as the inserted value, and the provider's reply comes back as
        // the Uri that insert returns.
        values.put("COMMAND", pKey.ordinal());
        Uri uri = aContext.getContentResolver().insert(CONTENT_URI, values);
        // A null Uri or the literal text "null" both yield null; any other Uri string is returned
        // as it is.
        if( uri != null && !"null".equalsIgnoreCase(uri.toString())){
            result = uri.toString();
        }
        return result;
	}
}

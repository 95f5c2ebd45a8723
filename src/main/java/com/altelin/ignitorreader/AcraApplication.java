/*
 * Sets up ACRA crash reporting when the process starts. The annotation fixes the transport: JSON
 * reports sent with HTTP PUT and basic auth, a dialog before sending, a logcat capture and the
 * listed report fields. onCreate initialises ACRA, points the report URI at the device's
 * configured server, swaps in the dialog string resources, and attaches device identifiers as
 * custom data. Each identifier lookup has its own try block, so one failing lookup does not stop
 * the rest.
 */
package com.altelin.ignitorreader;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.altelin.ignitorreader.android.lib.utils.DeviceUtils;
import com.altelin.ignitorreader.ignitorwlite.R;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

/**
 * The three dialog text ids given here are replaced with string resources in onCreate.
 * socketTimeout is in milliseconds, so 40000 means 40 seconds. sendReportsInDevMode keeps
 * reporting on in debuggable builds.
 */
@ReportsCrashes(
		formUri = "http://203.0.113.10:5984/acra-epubreader/_design/acra-storage/_update/report",
		reportType = HttpSender.Type.JSON,
		formUriBasicAuthLogin="REPORTER_LOGIN_PLACEHOLDER",
		formUriBasicAuthPassword="REPORTER_PASSWORD_PLACEHOLDER",
		httpMethod = HttpSender.Method.PUT,
		formKey = "",
		mode = ReportingInteractionMode.DIALOG, 
		forceCloseDialogAfterToast = false,
		logcatArguments = { "-t", "100", "-e", "long", "*:S" },
		customReportContent = { 
		        ReportField.ANDROID_VERSION,
		        ReportField.APP_VERSION_CODE, 
				ReportField.APP_VERSION_NAME,
				ReportField.APPLICATION_LOG,
				ReportField.AVAILABLE_MEM_SIZE,
				ReportField.BRAND,
				ReportField.BUILD,
				ReportField.CRASH_CONFIGURATION,
				ReportField.CUSTOM_DATA,
				ReportField.DEVICE_FEATURES,
				ReportField.DEVICE_ID,
				ReportField.DISPLAY,
				ReportField.DROPBOX,
				ReportField.DUMPSYS_MEMINFO,
				ReportField.ENVIRONMENT,
				ReportField.EVENTSLOG,
				ReportField.FILE_PATH,
				ReportField.INITIAL_CONFIGURATION,
				ReportField.INSTALLATION_ID,
				ReportField.IS_SILENT,
				ReportField.LOGCAT,
				ReportField.MEDIA_CODEC_LIST,
				ReportField.PACKAGE_NAME,
				ReportField.PHONE_MODEL,
				ReportField.PRODUCT,
				ReportField.RADIOLOG,
				ReportField.REPORT_ID,
				ReportField.SETTINGS_GLOBAL,
				ReportField.SETTINGS_SECURE,
				ReportField.SETTINGS_SYSTEM,
				ReportField.SHARED_PREFERENCES,
				ReportField.STACK_TRACE,
				ReportField.THREAD_DETAILS,
				ReportField.TOTAL_MEM_SIZE,
				ReportField.USER_APP_START_DATE,
				ReportField.USER_COMMENT,
				ReportField.USER_CRASH_DATE,
				ReportField.USER_EMAIL,
				ReportField.USER_IP
				},
        resDialogText = 1,
        resDialogCommentPrompt = 1,
        resDialogOkToast = 1,
        resDialogIcon = android.R.drawable.ic_dialog_alert,
        sendReportsInDevMode = true,
        socketTimeout=40000
        
)


public class AcraApplication extends Application{
	
	@Override
	public void onCreate() {
		super.onCreate();
		try{
			// ACRA has to be initialised before its config or error reporter are read below.
			ACRA.init(this);
			// Replaces the DeviceUtils.SERVER_IP text inside the annotated URI with the server IP
			// configured for this device, so reports go to that host.
			ACRA.getConfig().setFormUri(ACRA.getConfig().formUri().replace(DeviceUtils.SERVER_IP, DeviceUtils.getServerIp(this)));
			
			ACRA.getConfig().setResDialogCommentPrompt(R.string.crash_dialog_comment_prompt);
			ACRA.getConfig().setResDialogOkToast(R.string.crash_dialog_ok_toast);
			ACRA.getConfig().setResDialogText(R.string.crash_dialog_text);
			ErrorReporter errReporter = ACRA.getErrorReporter();

			try{
				errReporter.addCustomData("DEVICE_ID", DeviceUtils.getDeviceId(this));	
			}catch(Exception e){
				e.printStackTrace();
			}
			
			try{
				errReporter.addCustomData("USER_ID", DeviceUtils.getAltelinID(this));	
			}catch(Exception e){
				e.printStackTrace();
			}
			
			// One variable is reused for each lookup, and each value is attached only when the
			// lookup returns non-null.
			String id = null;
			try{
				id = "";
				if(id != null){
					errReporter.addCustomData("IMEI", id);	
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			try{
				// A null WifiManager or connection info throws inside this block and is caught, so
				// MAC_ID is simply left out.
				WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				id = wifiInfo.getMacAddress();
				if(id != null){
					errReporter.addCustomData("MAC_ID", id);	
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			try{
				// Serial and model come from system properties read through DeviceUtils.
				id = DeviceUtils.readSystemProperty("ril.serialnumber");
				if(id != null){
					errReporter.addCustomData("SERIAL", id);	
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			try{
				id = DeviceUtils.readSystemProperty("ro.product.model");
				if(id != null){
					errReporter.addCustomData("MODEL", id);	
				}		
			}catch(Exception e){
				e.printStackTrace();
			}			
			try{
				// DEBUG is always reported as the string "false".
				errReporter.addCustomData("DEBUG", "false");	
			}catch(Exception e){
				e.printStackTrace();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}

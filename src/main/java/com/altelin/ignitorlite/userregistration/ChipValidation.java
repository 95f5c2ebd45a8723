/*
 * Checks that the content SD card and its id file are present, packs the card id with device,
 * SD-card and file-system info into a JSON request, and posts it over HTTPS from a background
 * thread. The server reply decides the outcome. An accepted chip has its returned key written
 * under the app data directory, is registered through Powerchip, and the activity hands over to
 * RegisterPowerchip. A rejected chip or any failure is reported as a line in the on-screen log.
 * Every status message goes through log(), which posts to the UI thread so the worker thread can
 * write to the view.
 */
package com.altelin.ignitorlite.userregistration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.altelin.android.constants.Constants;
import com.altelin.android.lib.pojos.Powerchip;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.FileUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.android.lib.utils.NetworkUtils;
import com.altelin.lib.AltelinSecureActivity;
import com.altelin.library.R;
import com.google.gson.JsonObject;

import java.io.File;

import org.apache.http.HttpHost;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class ChipValidation extends AltelinSecureActivity {


	private static final String POWERCHIP_VALIDATION = "/ignitor_chip_register.json";
	protected String deviceId;
	private String ALTELIN_ID;
    private String ALTELIN_PASSWORD;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chip_validation);
		
		// The view must be bound before verifyChip runs, because every early exit below writes to
		// it.
		log = (TextView) findViewById(R.id.log);
		
		verifyChip();
	}


	/**
	 * Both the SD block location and the educhip mount point must exist, and then id.txt inside
	 * the mount point. Each failed check logs a message and returns before any network call.
	 */
	public void verifyChip() {
		boolean mnCcardMounted = new File(com.altelin.android.constants.Constants.getSdBlockLocation()).exists() && new File(
				DeviceUtils.getEduchipMountPoint(this)).exists() ;
		if(!mnCcardMounted) {
			log("Content SD card not available");
			return;
		}
		if(!new File(DeviceUtils.getEduchipMountPoint(this)+"/id.txt").exists()){
			log("Content SD card error: id file not found");
			return;
		}
		String masterchip_id=FileUtils.getFileData(DeviceUtils.getEduchipMountPoint(this)+"/id.txt");
		
		JsonObject device_info=DeviceUtils.getDeviceInfo(this);
		JsonObject chip_info = DeviceUtils.getSdCardInfo();
		JSONObject json = new JSONObject();

		// Appending "" turns each info object into a string, so the request carries them as JSON
		// text rather than as nested objects. A failing put is only printed, and the request is
		// still sent with whatever keys were added.
		try{
			json.put("masterchip_id", masterchip_id);
			json.put("device_info", device_info+"");
			json.put("chip_info", chip_info+"");
			json.put("chip_fs_info",DeviceUtils.getPowerchipFileSystemInfo(DeviceUtils.getEduchipMountPoint(this))+"");
		}catch(Exception e){
			e.printStackTrace();
		}

		validateChip(json);

	}

	
	/**
	 * Network I/O runs on a new thread, which also fills the deviceId, ALTELIN_ID and
	 * ALTELIN_PASSWORD fields and adds "device_id" to the shared request object before posting.
	 */
	private void validateChip(final JSONObject json) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String SERVER_IP = DeviceUtils.getServerIp(ChipValidation.this);
				final int SERVER_PORT = DeviceUtils.getServerPort(ChipValidation.this);
				final String protocol = "https";
				HttpHost targetHost = new HttpHost(SERVER_IP, SERVER_PORT, protocol);
				ALTELIN_ID = DeviceUtils.getAltelinID(ChipValidation.this, "ChipValidation");


				deviceId = DeviceUtils.getDeviceId(ChipValidation.this);
				ALTELIN_PASSWORD = DeviceUtils.getUserPassword(
						ChipValidation.this, ALTELIN_ID);
				// With no stored password for this id, a fixed fallback value is used.
				if(ALTELIN_PASSWORD == null){
					ALTELIN_PASSWORD = "4123";
				}
				try {
					Log.e("Power Chip", "Device Id: " + deviceId);
					json.put("device_id", deviceId);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// Without connectivity the thread only logs the message and ends, and nothing is
				// posted.
				if(!NetworkUtils.hasNetworkConectivity(ChipValidation.this)){
					log("Network error: no internet connectivity,please retry");
				}else{//network available
					HttpContext httpContext = new BasicHttpContext();
					String response = null;
					try{
						// If the post throws, response stays null. Parsing null then fails and is
						// caught, so the user sees the communication error followed by the server
						// error.
						response = NetworkUtils.executePostDataResponse(targetHost, httpContext,json, POWERCHIP_VALIDATION, ChipValidation.this);
					}catch(Exception e){
						log("Communication error: please retry (G) "+e.getMessage());
					}

					JSONObject resJobj = null;
					try {
						resJobj = new JSONObject(response);
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e){
						e.printStackTrace();
					}
					
					// ok becomes true only when "chip_accepted" is true. In that case the key is
					// saved before registering, so a registration failure still leaves the key
					// file behind.
					boolean ok = false;
					if(resJobj == null){
						log("Server error: please retry or report to support");
					}else {
						try {
							ok = resJobj.getBoolean("chip_accepted");
							if (ok) {
								saveKey(resJobj.getString(ENCRYPTED_KEY));
								markValidChip();
							}
							else markInvalidChip();
						} catch (JSONException e) {
							e.printStackTrace();
							log("Server error: please retry or report to support");
                        }
                        // Every non-accepted path, including a reply with no "chip_accepted"
                        // field, then shows the server's "error" text. If that field is absent
                        // too, the generic server error is logged a second time.
                        if (!ok) {
                            try {
								log("Content SD card error: "+resJobj.getString("error"));
							} catch (JSONException e) {
								e.printStackTrace();
								log("Server error: please retry or report to support");
							}
                        }

                    }
				}

			};
		}).start();
	}

	protected void markInvalidChip() {
		runOnUiThread(new Runnable() {
			public void run() {
				log("Content SD card rejected");
			}
		});
	}

	/**
	 * Called on the worker thread. A null key shows a toast and writes nothing. Otherwise the file
	 * name is the trimmed contents of the "cid" file under the SD block location, placed inside
	 * the app's data directory.
	 */
	private void saveKey(String k) {
		if(k == null){
			runOnUiThread(new Runnable() {
			    public void run() {
			    	Toast.makeText(ChipValidation.this, "Invalid key received", 0).show();
			    }
			});
			return;
		}
		
		File f = new File(getApplicationInfo().dataDir+"/"+FileUtils.getFileData(Constants.getSdBlockLocation()+"/cid").trim());
		FileUtils.writeFileData(f, k);
	}


	/**
	 * If Powerchip refuses the current chip, the activity stays open with an error line. On
	 * success it logs, starts RegisterPowerchip and finishes. finish() runs even when
	 * startActivity throws.
	 */
	protected void markValidChip() {
		if(!Powerchip.addCurrentChip(this)){
			runOnUiThread(new Runnable() {
				public void run() {
					log("Content SD card error: failed to register the content SD card, please try again");
				}
			});
			return;
		}
		runOnUiThread(new Runnable() {
			public void run() {
				log("Content SD card successfully registered to your device");
				try {
					startActivity(new Intent(ChipValidation.this, RegisterPowerchip.class));
				} catch (Exception e) {
					e.printStackTrace();
				}
				finish();
			}
		});
	}

	private TextView log;
	/**
	 * Name of the response field that holds the key passed to saveKey.
	 */
	private final String ENCRYPTED_KEY="k";

	/**
	 * Appends the message plus a newline on the UI thread, so it can be called from any thread.
	 */
	private void log(final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				log.append(msg+"\n");
			}
		});
	}
	
	/**
	 * Has the View-parameter signature of a layout click handler. It empties the log on the UI
	 * thread.
	 */
	public void clearLog(View v){
		try{
			runOnUiThread(new Runnable() {
			    public void run() {
			    	try{
			    	 log.setText("");
			    	}catch(Exception e){
			    		e.printStackTrace();
			    	}
			    }
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	
}

/*
 * Wraps requests to a separate device-management app. Each policy method builds a one-element JSON
 * array holding a policyName, methodName and data object, and hands it to executeMdm, which
 * inserts it into that app's content provider and returns the RESULT object from the reply. Every
 * policy call first checks through DevicePolicyManager that the management app's admin receiver is
 * active; if it is not, the call reports failure without contacting the app. installOrUpdate
 * chains these calls: it opens install and uninstall rights for the package, installs or updates
 * the APK with the other operation as fallback, then withdraws those rights again.
 */
package com.altelin.app.devicemanager;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MDMHelper {

	public static final String ALTELIN_MDM_PKG = "com.altelin.edm.samsung";
	public static final String ALTELIN_MDM_ADMIN = "com.altelin.edm.samsung.AltelinAdmin";
	public static final int ENABLE_ADMIN_REQ_CODE = 1004;
	/**
	 * Used for both the system service lookup and the content resolver, so it must be non-null
	 * before any method here is called.
	 */
	private Context context;
	public static final String LAUNCHER_PKG = "com.altelin.app.launcherblack";
	public static final int APP_INSTALL_ALLOW = 1;
	public static final int APP_INSTALL_DISALLOW = 0;	
	
	public MDMHelper(Context context) {
		this.context = context;
	}	
	
	/**
	 * Returns false both when the admin receiver is inactive and when the lookup throws, for
	 * instance when the management package is absent; every caller treats either case as
	 * unavailable.
	 */
	public boolean isAdminEnabled() {
		boolean isActiveMdm = false;
		try {
			ComponentName devAdminReceiver = new ComponentName(ALTELIN_MDM_PKG,
					ALTELIN_MDM_ADMIN);
			DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context
					.getSystemService(Context.DEVICE_POLICY_SERVICE);

			boolean admin = devicePolicyManager.isAdminActive(devAdminReceiver);
			isActiveMdm = admin;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return isActiveMdm;
	}

	/**
	 * Sends the request under JINPUT along with a fixed SKEY value, and returns the RESULT object
	 * of the reply's first array element. Returns null when the array is empty or the text is not
	 * valid JSON. If insert returns null, response.toString() throws outside the try, so the
	 * exception reaches the caller; each caller in this class catches Exception.
	 */
	public JSONObject executeMdm(String json) {
		// Pass the JSON request to the MDM app's content provider; the
		// response comes back encoded in the returned URI.
		Uri url = Uri.parse("content://com.altelin.edm.samsung.stubprovider");
		ContentValues values = new ContentValues();
		values.put("SKEY", "MDM_SECRET_KEY_PLACEHOLDER");
		values.put("JINPUT", json);

		Uri response = context.getContentResolver().insert(url, values);

		// Decoding removes the percent-escaping, so the brackets and quotes parse as JSON again.
		String jsonresp = Uri.decode(response.toString());

		try {

			JSONArray jjs = new JSONArray(jsonresp);
			if (jjs.length() > 0) {
				return jjs.getJSONObject(0).getJSONObject("RESULT");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Sends keepDataAndCache false, so the request also covers the app's data. Returns false when
	 * admin is off, when the response is null, or when anything throws, including a RESULT whose
	 * value is missing or not a boolean.
	 */
	public boolean uninstallPkg(String packageName) {

		boolean uninstalled = false;
		if (isAdminEnabled()) {
			JSONArray jjs;
			try {
				jjs = new JSONArray();
				JSONObject js = new JSONObject();
				JSONObject data = new JSONObject();
				data.put("packageName", packageName);
				data.put("keepDataAndCache", false);
				js.put("policyName", "AP");
				js.put("methodName", "uninstallApplication");
				js.put("data", data);
				jjs.put(js);
				JSONObject obj;
				obj = executeMdm(jjs.toString());

				if (obj != null) {
					uninstalled = obj.getBoolean("value");
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return uninstalled;
	}

	/**
	 * Unlike the boolean helpers, the three MdmResult methods carry a reason on failure: the full
	 * RESULT JSON when a response arrives, "Response null", the exception message, or the
	 * admin-disabled text.
	 */
	public MdmResult updatePkg(String pkgPath) {
		MdmResult mdmResult = null;
		if (isAdminEnabled()){

			try {
				JSONArray jjs = new JSONArray();
				JSONObject js = new JSONObject();
				JSONObject data = new JSONObject();
				data.put("apkFilePath", pkgPath);

				js.put("policyName", "AP");
				js.put("methodName", "updateApplication");
				js.put("data", data);

				jjs.put(js);
				JSONObject obj = executeMdm(jjs.toString());
				if (obj != null) {
					String res = obj.toString();

					// getBoolean throws when value is missing or not a boolean; the catch below
					// turns that into a failed result that carries the exception message.
					mdmResult = new MdmResult(obj.getBoolean("value"),
							res);

				} else {
					mdmResult = new MdmResult(false, "Response null");
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				mdmResult = new MdmResult(false, ex.getMessage());
			}

		}
		else{
			mdmResult = new MdmResult(false, "Mdm not enabled or available");
		}

		return mdmResult;
	}

	/**
	 * The SD-card flag is passed through unchanged as installOnSDCard.
	 */
	public MdmResult installPkg(String pkgPath, boolean isInstallOnSdCard) {
		MdmResult mdmResult = null;
		if (isAdminEnabled()) {

			try {
				JSONArray jjs = new JSONArray();
				JSONObject js = new JSONObject();
				JSONObject data = new JSONObject();
				data.put("apkFilePath", pkgPath);
				data.put("installOnSDCard", isInstallOnSdCard);

				js.put("policyName", "AP");
				js.put("methodName", "installApplication");
				js.put("data", data);
				jjs.put(js);
				JSONObject obj = executeMdm(jjs.toString());
				if (obj != null) {
					String res = obj.toString();

					mdmResult = new MdmResult(obj.getBoolean("value"),
							res);

				} else {
					mdmResult = new MdmResult(false, "Response null");
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				mdmResult = new MdmResult(false, ex.getMessage());
			}

		} else {
			mdmResult = new MdmResult(false, "Mdm not enabled or available");
		}

		return mdmResult;
	}

	/**
	 * Success means the management app reported the package as installed, so false covers both
	 * "not installed" and any failure; installOrUpdate reads either as not installed.
	 */
	public MdmResult isPackageInstalled(String packageName) {
		MdmResult mdmResult = null;
		if (isAdminEnabled()) {

			try {
				JSONArray jjs = new JSONArray();
				JSONObject js = new JSONObject();
				JSONObject data = new JSONObject();

				data.put("packageName", packageName);
				js.put("policyName", "AP");
				js.put("methodName", "isApplicationInstalled");
				js.put("data", data);
				jjs.put(js);
				JSONObject obj = executeMdm(jjs.toString());

				if (obj != null) {
					String res = obj.toString();

					mdmResult = new MdmResult(obj.getBoolean("value"),
							res);

				} else {
					mdmResult = new MdmResult(false, "Response null");
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				mdmResult = new MdmResult(false, ex.getMessage());
			}
		} else {
			mdmResult = new MdmResult(false, "Mdm not enabled or available");
		}
		
		return mdmResult;
	}

	/**
	 * This method, the other three set...Enabled/Disabled methods and addAppPackageNameToWhiteList
	 * differ only in methodName. Each returns the reported value, and returns false when admin is
	 * off, when the response is null, or when an exception is thrown.
	 */
	public boolean setApplicationInstallationEnabled(String packageName) {
		
		if (isAdminEnabled()) {

			try {
				JSONArray jjs = new JSONArray();
				JSONObject js = new JSONObject();
				JSONObject data = new JSONObject();

				data.put("packageName", packageName);

				js.put("policyName", "AP");
				js.put("methodName", "setApplicationInstallationEnabled");
				js.put("data", data);
				jjs.put(js);
				JSONObject obj = executeMdm(jjs.toString());

				if (obj != null) {
					return obj.getBoolean("value");
				} else {
					return false;
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		return false;
	}

	public boolean setApplicationUninstallationEnabled(String packageName) {
		
		if (isAdminEnabled()) {

			try {
				JSONArray jjs = new JSONArray();
				JSONObject js = new JSONObject();
				JSONObject data = new JSONObject();

				data.put("packageName", packageName);

				js.put("policyName", "AP");
				js.put("methodName", "setApplicationUninstallationEnabled");
				js.put("data", data);
				jjs.put(js);
				JSONObject obj = executeMdm(jjs.toString());

				if (obj != null) {
					return obj.getBoolean("value");
				} else {
					return false;
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		return false;
	}

	public boolean setApplicationUninstallationDisabled(String packageName) {
		
		if (isAdminEnabled()) {

			try {
				JSONArray jjs = new JSONArray();
				JSONObject js = new JSONObject();
				JSONObject data = new JSONObject();

				data.put("packageName", packageName);

				js.put("policyName", "AP");
				js.put("methodName", "setApplicationUninstallationDisabled");
				js.put("data", data);
				jjs.put(js);
				JSONObject obj = executeMdm(jjs.toString());

				if (obj != null) {
					return obj.getBoolean("value");
				} else {
					return false;
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		return false;
	}

	public boolean setApplicationInstallationDisabled(String packageName) {
		
		if (isAdminEnabled()) {

			try {
				JSONArray jjs = new JSONArray();
				JSONObject js = new JSONObject();
				JSONObject data = new JSONObject();

				data.put("packageName", packageName);

				js.put("policyName", "AP");
				js.put("methodName", "setApplicationInstallationDisabled");
				js.put("data", data);
				jjs.put(js);
				JSONObject obj = executeMdm(jjs.toString());

				if (obj != null) {
					return obj.getBoolean("value");
				} else {
					return false;
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		return false;
	}

	public boolean addAppPackageNameToWhiteList(String packageName) {
		
		if (isAdminEnabled()) {

			try {
				JSONArray jjs = new JSONArray();
				JSONObject js = new JSONObject();
				JSONObject data = new JSONObject();

				data.put("packageName", packageName);

				js.put("policyName", "AP");
				js.put("methodName", "addAppPackageNameToWhiteList");
				js.put("data", data);
				jjs.put(js);
				JSONObject obj = executeMdm(jjs.toString());

				if (obj != null) {
					return obj.getBoolean("value");
				} else {
					return false;
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		return false;
	}
	
	/**
	 * Takes the package name from the file name, so the file must be named after its package:
	 * /x/a.b.apk gives a.b. A file name shorter than four characters makes substring throw, and
	 * nothing here catches it. The results of the whitelist and permission calls are ignored; only
	 * the install or update outcome is returned.
	 */
	public MdmResult installOrUpdate(String apkFilePath)
	{
		File f =new File(apkFilePath);
		String packageName = f.getName();
		// file name is "<package>.apk"
		packageName = packageName.substring(0, packageName.length() - 4);
		
		addAppPackageNameToWhiteList(packageName);
		setApplicationInstallationEnabled(packageName);
		setApplicationUninstallationEnabled(packageName);
		
		// For a package reported as installed, update runs first with install as fallback;
		// otherwise install runs first with update as fallback.
		MdmResult res = isPackageInstalled(packageName);
		if(res.isSuccess()) //package installed
		{
			// Kiosk mode is switched off only when updating the package it pins. The following
			// enableKioskMode(true) runs for every package reported as installed, not just that
			// one.
			if(apkFilePath.contains("com.b2c.cengage"))
			{
				enableKioskMode(false);
			}
			
			res = updatePkg(apkFilePath); //assuming it is an update
			enableKioskMode(true);
			if(!res.isSuccess())
			{
				res = installPkg(apkFilePath,false);
			}
		}
		else{
			res = installPkg(apkFilePath,false);
			if(!res.isSuccess())
			{
				res = updatePkg(apkFilePath);
			}
		}
		
		// Install and uninstall rights are withdrawn whatever the outcome, so the package is
		// locked again when this method returns.
		setApplicationUninstallationDisabled(packageName);
		setApplicationInstallationDisabled(packageName);
		
		
		return res;
	}
	
	
	/**
	 * true names the fixed package in the kioskmode request, and false sends an empty package name
	 * instead. Returns the reported value, and false when admin is off, the response is null or an
	 * exception is thrown.
	 */
	public boolean enableKioskMode(boolean isKioskMode)
	{
		boolean res = false;
		
		if(isAdminEnabled())
		{
			try{
				JSONArray jarr = new JSONArray();
				JSONObject jpolicy = new JSONObject();
				
				JSONObject jdata = new JSONObject();
				jdata.put("packageName",isKioskMode? "com.b2c.cengage" : "" );
				
				jpolicy.put("policyName", "AP");
				jpolicy.put("methodName", "kioskmode");
				jpolicy.put("data", jdata);
				jarr.put(jpolicy);
				
				JSONObject jobjRes;
				
				jobjRes = executeMdm(jarr.toString());
				if (jobjRes != null) {
					return jobjRes.getBoolean("value");
				}
				
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
		}
		return res;
	}
}

/*
 * Runs the app's sign-in flows as static state and AsyncTasks: re-entry for a returning user,
 * email or password sign-in, and Google ID-token sign-in. Each flow shows a progress dialog and
 * checks credentials either against local user records or against the configured server. A
 * successful server reply is parsed into local user, profile and status rows through content
 * providers. After success, the MathJax asset zip is unpacked if its folder is missing, the
 * first-login preference is cleared, and InternetConnectivityCheck either shows an alert or opens
 * RegisterPowerchip. The public entry points set currentActivity, which most helpers read, so one
 * must run before the others.
 */
package com.altelin.ignitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.altelin.android.constants.Constants;
import com.altelin.android.lib.error.Result;
import com.altelin.android.lib.pojos.ProfileDataEntry;
import com.altelin.android.lib.pojos.UserEntry;
import com.altelin.android.lib.pojos.UserStatusEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.android.lib.utils.NetworkHelper;
import com.altelin.android.lib.utils.NetworkUtils;
import com.altelin.content.syncmanager.TimeSynchronizer;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitor.application.Preferences;
import com.altelin.ignitorlite.userregistration.RegisterPowerchip;
import com.altelin.ignitor.views.TextView;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpHost;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignInManager {

	private static final String SECTION = "section";
	private static final String CLASS = "class";
	private static final String CENTER = "center";
	private static final String INSTITUTION = "institution";
	/**
	 * Shared by every task and helper. Each public entry point overwrites it, so a flow started
	 * later replaces the activity that earlier tasks use for dialogs, toasts and database access.
	 */
	private static Activity currentActivity;
	private static ProgressDialog mProgDialog;
	private static AlertDialog mAlertDialog;
	private static EditText mPasswordView;
	private static EditText mEmailView;
	private static String mEmail;
	/**
	 * Copied into plain_password of every user row saved from a server reply. Each flow sets it
	 * before calling handleSignInResponse, and Google sign-in sets it to an empty string.
	 */
	private static String mPassword;
	private static String device_screenname;
	/**
	 * Roll number from the most recent reply that handleSignInResponse fully processed.
	 * updateUserStatusInDb compares against it when an id without a dash is not found locally.
	 */
	private static String rollno;
	private static final int SIGN_IN_RETRY_LIMIT = 5;
	/**
	 * Only incremented. The limit of five therefore counts recursive verifyCredentials retries
	 * across all sign-ins in the process, not per attempt.
	 */
	private static int sign_in_retry_count;
	/**
	 * Set by signINUser only when the portal call throws. verifyCredentials reads it to skip the
	 * password-field error, because a toast has already explained the failure.
	 */
	private static boolean portalError;
	/**
	 * Request path used by both registerUser overloads. Change it through the setter before a
	 * sign-in starts.
	 */
	private static String loginRestUrl = "/app_user_device_registration.json";
	public static void setLoginRestUrl(String loginRestUrl) {
		SignInManager.loginRestUrl = loginRestUrl;
	}

	/**
	 * When true, verifyCredentials skips the stored-password check and the portal check and
	 * accepts the sign-in. Nothing in this class sets it.
	 */
	private static boolean mOffice365LoginDone = false;
	/**
	 * Read by OfflineSignInAsyncTask.onPostExecute. The local variable with the same name in
	 * isOfflineAccessible shadows this field and does not assign it.
	 */
	private static boolean firstLoginAttempt = true;
	/**
	 * Returns false while the preference still marks the first login, so the caller must show the
	 * sign-in form. Otherwise it starts the offline task and returns true at once, before that
	 * task has finished.
	 */
	public static boolean isOfflineAccessible(Activity activity) {
		boolean retValue = false;
		boolean firstLoginAttempt = Preferences.getInstance(activity)
				.getFirstLoginAttempt();
		if (firstLoginAttempt == true) {
			retValue = false;
		} else {
			currentActivity = activity;
			performOfflineSignIn();
			retValue = true;
		}
		return retValue;
	}

	private static void performOfflineSignIn() {
		new OfflineSignInAsyncTask().execute();
	}

	/**
	 * Runs in the background when no credentials are entered. If the network is up and the server
	 * reports no session for the stored id, it registers again using the stored plain password.
	 * All failures are swallowed and the result is always true, so the flow always moves on to the
	 * connectivity check.
	 */
	static class OfflineSignInAsyncTask extends AsyncTask<String, String, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				mProgDialog = new ProgressDialog(currentActivity);
				mProgDialog.setMessage("Signing in...");
				mProgDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {

			try {
				boolean isNetworkConnected = NetworkUtils
						.hasNetworkConectivity(currentActivity);

				// isUserLoggedIn makes a network lookup. Registration happens only when that
				// lookup returns null, an empty object, or throws.
				if (isNetworkConnected && !isUserLoggedIn()) {
					String edutorid = DeviceUtils.getAltelinID(currentActivity);
					UserEntry user = UserEntry.getUser(currentActivity,
							edutorid);
					String plain_password = user.plain_password;
					mPassword = plain_password;
					registerUser(edutorid, plain_password);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Runs whether or not re-registration was attempted or succeeded.
			extractMathJaxIfNotDone();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (firstLoginAttempt) {
				resetFirstLoginAtempt();
			}
			try {
				if (mProgDialog != null && mProgDialog.isShowing()) {
					mProgDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Hands control to InternetConnectivityCheck, which decides whether this activity
			// shows an alert or moves to registration.
			new InternetConnectivityCheck().execute();
			
		}

	}

	/**
	 * Builds form pairs for the id, password, device id, institute id, ANDROID_ID and IMEI, then
	 * posts them to loginRestUrl on the configured host and returns handleSignInResponse's
	 * verdict. A null or empty id or password returns false with no request sent. IO failures
	 * leave result null, which handleSignInResponse reports as a server error.
	 */
	public static boolean registerUser(String altelinId, String pwd) {
		boolean registered = false;
		Result result = null;

		if (altelinId != null && !altelinId.isEmpty() && pwd != null
				&& !pwd.isEmpty()) {
			// The scheme comes from device settings. Host and port come from DeviceUtils as well.
			boolean is_https = DeviceUtils.isHttps(currentActivity);
			String protocolType;
			if (is_https)
				protocolType = "https";
			else
				protocolType = "http";

			HttpHost targetHost = new HttpHost(
					DeviceUtils.getServerIp(currentActivity),
					DeviceUtils.getServerPort(currentActivity), protocolType);
			BasicHttpContext localContext = new BasicHttpContext();
			// create the httpparams
			BasicNameValuePair loginId = new BasicNameValuePair(
					"user[edutorid]", altelinId);
			BasicNameValuePair loginPassword = null;
			try {
				loginPassword = new BasicNameValuePair("user[password]", pwd);
			} catch (Exception e) {
				e.printStackTrace();
			}

			BasicNameValuePair deviceId = new BasicNameValuePair(
					"user[deviceid]", DeviceUtils.getDeviceId(currentActivity));

			BasicNameValuePair instId = new BasicNameValuePair(
					"user[inst]",
					(new StringBuilder().append(
							Constants.store.getInstituteId()).toString()));

			String androidId;

			DeviceUtils.getMacAddress(currentActivity);

			androidId = null;
			// If the secure-settings lookup throws, androidId stays null and is sent as null.
			try {
				androidId = Settings.Secure.getString(currentActivity.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
				e.printStackTrace();
			}

			BasicNameValuePair deviceMacId = new BasicNameValuePair(
					"device[mac_id]", androidId);

			String andId;
			// Prefers the IMEI. When it is null, ANDROID_ID fills both device fields, so the two
			// fields can carry the same value.
			andId = DeviceUtils.getImeiNumber(currentActivity);
			if (andId == null)
				andId = androidId;
			BasicNameValuePair deviceAndroidId = new BasicNameValuePair(
					"device[android_id]", andId);

			try {
				BasicNameValuePair deviceInfo = new BasicNameValuePair(
						"device[info]", ""
								+ DeviceUtils.getDeviceInfo(currentActivity));
				result = NetworkUtils.getSignInResponse(targetHost,
						localContext, loginId, loginPassword, instId, deviceId,
						deviceMacId, deviceAndroidId, loginRestUrl,
						currentActivity, "sign_in", deviceInfo);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();

			} catch (ClientProtocolException e) {
				e.printStackTrace();

			} catch (IOException e) {
				e.printStackTrace();

			}

			registered = handleSignInResponse(result);
		}

		return registered;
	}

	/**
	 * Does nothing beyond creating the dialog when the Google result failed, so no message is
	 * shown in that case. On success the account's ID token goes to the server. mPassword is
	 * cleared because this flow has no password, so the stored rows get an empty plain_password.
	 */
	public static void performGoogleSignIn(Activity currentActivity,
			GoogleSignInResult result) {
		SignInManager.currentActivity = currentActivity;
		mProgDialog = new ProgressDialog(SignInManager.currentActivity);
		mProgDialog.setCanceledOnTouchOutside(false);
		com.altelin.android.lib.utils.Log.d(SignInManager.currentActivity.getClass().getName(),
				"handleSignInResult:" + result.isSuccess());
		if (result.isSuccess()) {
			GoogleSignInAccount acct = result.getSignInAccount();
			String code = acct.getIdToken();
			mPassword = "";
			new SocialSignInAsyncTask().execute(code);
		}

	}

	/**
	 * Swallows every exception, for example from a dialog whose window has already gone, so
	 * callers can dismiss it at any time.
	 */
	private static void dismissProgressDialog() {
		try {
			if (mProgDialog != null && mProgDialog.isShowing()) {
				mProgDialog.dismiss();
			}
		} catch (IllegalArgumentException iae) {

		} catch (Exception e) {

		}
	}

	/**
	 * Creates the dialog against currentActivity on first use.
	 */
	private static void setProgressDialogMessage(String message) {
		if (mProgDialog == null)
			mProgDialog = new ProgressDialog(currentActivity);
		mProgDialog.setMessage("Signing in...");
	}

	/**
	 * Creates the dialog on first use, so the two task pre-steps work even if no flow created it
	 * earlier.
	 */
	private static void showProgressDialog() {
		if (mProgDialog == null)
			mProgDialog = new ProgressDialog(currentActivity);
		mProgDialog.show();

	}

	/**
	 * Sends the token as "code" together with the same device identifiers that registerUser sends,
	 * through the social sign-in call. Any exception leaves result null, which
	 * handleSignInResponse turns into false with a server-error toast.
	 */
	private static boolean sendIdTokenToServer(String code) {
		BasicNameValuePair authTokenCode = new BasicNameValuePair("code", code);
		String android_id = null;
		try {
			android_id = Settings.Secure.getString(
					currentActivity.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		BasicNameValuePair deviceMacId = new BasicNameValuePair("device[mac_id]", android_id);

		String andId;
		andId = DeviceUtils.getImeiNumber(currentActivity);
		if (andId == null)
			andId = android_id;
		BasicNameValuePair deviceAndroidId = new BasicNameValuePair(
				"device[android_id]", andId);

		Result result = null;

		try {
			BasicNameValuePair deviceInfo = new BasicNameValuePair(
					"device[info]", ""
							+ DeviceUtils.getDeviceInfo(currentActivity));
			result = NetworkUtils.getSocialSignInJsonResponse(currentActivity, authTokenCode, deviceMacId, deviceAndroidId, deviceInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}


		return handleSignInResponse(result);
	}

	/**
	 * Validates a server reply and, on success, stores everything locally. A failed Result shows
	 * its description. A null Result or a body that is not JSON shows a server error. The reply
	 * must have sign_in true and either is_primary or is_enrolled. Next it writes device_id to a
	 * file, saves the user, institution, center, class and section rows, records the id in
	 * preferences, stores the token and reads rollno. It returns true only when all of that gets
	 * through.
	 */
	private static boolean handleSignInResponse(Result result) {
		JSONObject jsonObject = null;
		String message = null;
		boolean sign_in_status = false;
		boolean is_primary_user = false;
		boolean is_enrolled = false;

		if (result != null) {
			// For a failed Result, desc carries the message that is shown to the user.
			if (!result.isSuccess) {
				log(result.desc);
				return false;
			}
		}

		try {
			if (result == null) {
				log("Server error: please retry or report to support");
				return false;
			}
			jsonObject = new JSONObject(result.desc);

		} catch (Exception e) {
			log("Server error: please retry or report to support");
			return false;
		}

		try {
			try {
				// A missing message leaves it null. A missing sign_in leaves the status false, so
				// the reply is rejected below.
				message = jsonObject.getString("message");
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				sign_in_status = jsonObject.getBoolean("sign_in");
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The has() guards keep absent flags false. For example, a reply of only
			// {"sign_in":true} passes the status check but fails the primary-or-enrolled check.
			if (jsonObject.has("is_primary")) {
				is_primary_user = jsonObject.getBoolean("is_primary");
			}

			if (jsonObject.has("is_enrolled")) {
				is_enrolled = jsonObject.getBoolean("is_enrolled");
			}

		} catch (JSONException e) {
			log("Server error: please retry or report to support");
			return false;
		}

		if (sign_in_status == false) {
			log(message);
			return false;
		}

		if (is_primary_user == false && is_enrolled == false) {
			// Both toasts are queued, so the user sees two messages one after the other.
			log("Userid error: incorrectly configured userid, please report to support");
			log("Only Enrolled secondary users can sign in!");
			return false;
		}

		GsonBuilder gsonb = new GsonBuilder();
		Gson gson = gsonb.create();

		try {
			JSONObject userJson = null;
			try {
				String device_id;
				// A missing device_id or user object aborts here with "Unable to fetch user
				// details". writeFileData reports its own failures by returning false, and that
				// result is not checked.
				device_id = jsonObject.getString("device_id");
				File device_file = new File(
						"/data/data/com.cbo.bookden", ".deviceid");
				writeFileData(device_file, device_id);
				userJson = jsonObject.getJSONObject("user");
			} catch (Exception this_exception) {
				log("Unable to fetch user details from cloud");
				return false;
			}

			try {
				if (userJson != null) {

					updateUserStatusInDb(userJson.getString("edutorid"),
							mPassword);
					// saveToDatabase writes rows only when the reply contains class_arry.
					saveToDatabase(mPassword,jsonObject, gson);
					// the signed-in user, where the app reads it (before the token: it picks the user's preferences)
					currentActivity.getSharedPreferences("USER_INFO", Context.MODE_PRIVATE).edit()
							.putString("altelin_id", userJson.getString("edutorid")).apply();
					Preferences.getInstance(currentActivity).setAltelinId(userJson.getString("edutorid"));
				}

				try {
					// A missing authentication_token is tolerated, and the sign-in still counts as
					// successful.
					String aToken = jsonObject
							.getString("authentication_token");
					Preferences.getInstance(currentActivity).setAutologinToken(
							aToken);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (userJson != null) {
					// A user object without rollno throws here. The catch below then turns it into
					// a false result, even though rows were already saved.
					rollno = userJson.getString("rollno");
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Posts a long toast to the UI thread, so it can be called from doInBackground. It needs
	 * currentActivity to be set.
	 */
	private static void log(String message) {
		final String fMesg = message;
		currentActivity.runOnUiThread(new Runnable() {

					public void run() {
						Toast.makeText(currentActivity, fMesg,
								Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 * Creates the file if absent and replaces its contents, since FileWriter truncates by default.
	 * Returns false on any IO failure.
	 */
	private static boolean writeFileData(File filename, String datacontent) {
		boolean retvalue = false;
		try {
			if (!filename.exists())
				filename.createNewFile();
			FileWriter fw = new FileWriter(filename.getAbsoluteFile());
			BufferedWriter bw = new BufferedWriter(fw);
			bw.write(datacontent);
			bw.close();

			retvalue = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retvalue;
	}

	/**
	 * Resolves the local user first. For an id without a dash it also tries rollno when the two
	 * match ignoring case. If a user is found, its stored edutorid replaces the given id. An id
	 * that still has no dash returns without writing. The number after the first dash becomes
	 * user_id: "AB-42" gives 42, and a non-numeric part makes parseInt throw to the caller. A new
	 * status row gets "42_" plus the password in the slot that saveUserData fills with the screen
	 * name. An existing user gets just "42".
	 */
	private static void updateUserStatusInDb(String altelin_id,
			CharSequence password) {
		UserEntry user;
		if (altelin_id.contains("-")) {
			user = UserEntry.getUser(currentActivity, altelin_id);
		} else {
			user = UserEntry.getUser(currentActivity, altelin_id);
			if (user == null) {
				if (rollno.equalsIgnoreCase(altelin_id))
					user = UserEntry.getUser(currentActivity, rollno);
			}
		}

		if (user != null) {
			altelin_id = user.edutorid;
		}

		if (!altelin_id.contains("-"))
			return;
		int user_id = Integer.parseInt(altelin_id.split("-")[1]);

		UserStatusEntry mStatus;
		if (user == null)
			mStatus = new UserStatusEntry(altelin_id, user_id + "_"
					+ password.toString(), 1, 1);
		else
			mStatus = new UserStatusEntry(altelin_id, "" + user_id, 1, 1);

		try {
			UserStatusEntry.updateUserStatus(currentActivity, mStatus);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves records in order: institution, center, each class, each section, then the user. A
	 * missing institution, center or sections_arry throws JSONException, which stops the rest and
	 * is swallowed, while rows already saved stay. JsonSyntaxException is unchecked and passes
	 * through to handleSignInResponse.
	 */
	private static void saveToDatabase(String password, JSONObject jSonObject, Gson gson) {
		try {
			if (jSonObject.has("class_arry")) {
				JSONArray clsArray = jSonObject.getJSONArray("class_arry");
				int numOfClasses = clsArray.length();

				if (mEmail != null && !mEmail.isEmpty()) {
					mEmail.toLowerCase().startsWith("ep-");
				}

				JSONObject json = jSonObject.getJSONObject(INSTITUTION);
				saveUserData(json,password);

				JSONObject json2 = jSonObject.getJSONObject(CENTER);
				saveUserData(json2,password);

				for (int i = 0; i < numOfClasses; i++) {
					JSONObject typeObj = clsArray.getJSONObject(i).getJSONObject(CLASS);
					saveUserData(typeObj,password);

				}
				JSONArray sectionsArray = jSonObject.getJSONArray("sections_arry");
				int numOfSections = sectionsArray.length();
				for (int i = 0; i < numOfSections; i++) {
					JSONObject typeObj = sectionsArray.getJSONObject(i).getJSONObject(SECTION);
					saveUserData(typeObj,password);

				}

				JSONObject userJson = jSonObject.getJSONObject("user");
				saveUserData(userJson,password);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps the JSON object onto UserEntry with Gson, then sets plain_password, _id 1 and
	 * is_enrolled 1 before updating. The nested "profile" value is mapped onto ProfileDataEntry,
	 * with user_id taken from the number after the first dash of edutorid. The latest non-null
	 * screen name is kept in device_screenname. For records with a section_id above zero, the
	 * status row is inserted or updated with login and screen-name use both set to 1.
	 */
	private static void saveUserData(JSONObject myJson, String password) throws JsonSyntaxException, JSONException {
		UserEntry mUser;
		ProfileDataEntry mProfile;
		UserStatusEntry mStatus;

		GsonBuilder gsonb = new GsonBuilder();
		Gson gson = gsonb.create();
		
		mUser = gson.fromJson(myJson.toString(), UserEntry.class);
		mUser.plain_password = password;
		mUser._id = 1;
		mUser.is_enrolled = 1;
		UserEntry.updateUser(currentActivity, mUser);
	
		mProfile = gson.fromJson(myJson.getString("profile"),
				ProfileDataEntry.class);
		mProfile.user_id = Integer.parseInt(mUser.edutorid.split("-")[1]);
		// device_screenname carries over between calls, so a record without a screen name reuses
		// the previous record's value.
		if (mProfile.device_screen_name != null)
			device_screenname = mProfile.device_screen_name;
		Log.d(currentActivity.getClass().getName(), mProfile.toString());
		
		ProfileDataEntry.updateProfile(currentActivity, mProfile);

		if (mUser.section_id > 0) {
			mStatus = UserStatusEntry.getUser(currentActivity, mUser.edutorid);
			if (mStatus == null) {
				UserStatusEntry ustatus = new UserStatusEntry(mUser.edutorid,
						device_screenname, 1, 1);
				Log.d(currentActivity.getClass().getName(), ustatus.toString());
				try {
					currentActivity.getContentResolver().insert(
							UserStatusEntry.CONTENT_URI,
							UserStatusEntry.getContentValues(ustatus));
				} catch (Exception e) {
					Log.e(currentActivity.getClass().getName(), "Unable to save user status: " + e);
				}
			} else {
				mStatus.setLogin_status(1);
				mStatus.setUse_screenname(1);
				Log.d(currentActivity.getClass().getName(), mStatus.toString());
				currentActivity.getContentResolver().update(
						UserStatusEntry.CONTENT_URI,
						UserStatusEntry.getContentValues(mStatus),
						"altelin_id=?", new String[] { mUser.edutorid });
			}
		}
		
	}
	/**
	 * Checks only that the folder exists, not what it contains. A folder left by an earlier
	 * partial extraction therefore counts as done.
	 */
	private static void extractMathJaxIfNotDone() {
		File file = new File("/data/data/com.b2c.cengage/MathJax");
		if (file.exists() == false) {
			getZipFiles();
		}

	}

	/**
	 * Streams the bundled asset zip one entry at a time into the fixed MathJax folder. Directory
	 * entries are created and file entries are copied through the shared 1024-byte buffer. A
	 * failure while writing a file, including an Error such as running out of memory, closes the
	 * stream and returns false. Files written before the failure remain.
	 */
	public static boolean getZipFiles() {
		try {
			byte data[] = new byte[1024];
			String zipfilename = "MathJax/MathJax.zip";
			InputStream zipStream = currentActivity.getAssets().open(zipfilename);
			ZipInputStream zipinputstream = new ZipInputStream(zipStream);

			while (true) {
				ZipEntry zipentry = zipinputstream.getNextEntry();

				if (zipentry == null)
					break;

				String strEntry = zipentry.getName();

				if (zipentry.isDirectory()) {
					/* Assume directories are stored full -paths */
					_dirChecker(zipentry.getName());
				} else {
					try {
						writeFile(data, zipinputstream, strEntry);
					} catch (Error e) {
						e.printStackTrace();
						zipinputstream.closeEntry();
						zipinputstream.close();
						return false;
					} catch (Exception e1) {
						e1.printStackTrace();
						zipinputstream.closeEntry();
						zipinputstream.close();
						return false;
					}
				}

				zipinputstream.closeEntry();
			}
			zipinputstream.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * Creates the directory and any missing parents under the MathJax folder, for a directory
	 * entry of the archive.
	 */
	private static void _dirChecker(String dir) {
		File f;
		f = new File("/data/data/com.b2c.cengage/MathJax/" + dir);

		if (!f.isDirectory()) {
			f.mkdirs();
		}

	}
	/**
	 * Parent folders are created here too, because an archive may list a file before its directory
	 * entry or leave the directory entry out. It copies until read returns -1. Write and read
	 * errors are printed and swallowed, so a file can end up truncated without the caller knowing.
	 */
	private static void writeFile(byte[] data,
			ZipInputStream zipinputstream, String strEntry)
			throws FileNotFoundException {
		int count;
		FileOutputStream fileoutputstream = null;
		File temp_file = new File("/data/data/com.b2c.cengage/MathJax"
				+ "/" + strEntry);
		File par_file = temp_file.getParentFile();
		if (par_file.exists() == false) {
			par_file.mkdirs();
		}
		String temp_name = "/data/data/com.b2c.cengage/MathJax"
				+ "/" + strEntry;
		fileoutputstream = new FileOutputStream(temp_name);
		try {
			while ((count = zipinputstream.read(data, 0, 1024)) > -1) {

				try {
					fileoutputstream.write(data, 0, count);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			fileoutputstream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * params[0] is the typed password. On success it clears the first-login flag and runs the
	 * connectivity check, which dismisses the dialog. On failure it only dismisses the dialog and
	 * leaves the user on the form with any field error set.
	 */
	private static class SignInAsyncTask extends
		AsyncTask<String, String, Boolean> {
	    
	    @Override
	    protected void onPreExecute() {
		super.onPreExecute();
		try {
		    SignInManager.setProgressDialogMessage("Signing in...");
		    SignInManager.showProgressDialog();
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	    
	    @Override
	    protected Boolean doInBackground(String... params) {
		if (SignInManager.verifyCredentials(params[0])) {
		    extractMathJaxIfNotDone();
		    return true;
		} else {
		    return false;
		}
	    }
	    
	    @Override
	    protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		
		if (result) {
		    if (Preferences.getInstance(currentActivity).getFirstLoginAttempt()) {
			resetFirstLoginAtempt();
		    }
		    new InternetConnectivityCheck().execute();
		    
		}else{
		    dismissProgressDialog();
		}
	    }

	}
	/**
	 * doInBackground returns -1, which is below 1, so onPostExecute always takes the last branch
	 * and opens registration. getOfflineDays is the day count that the thresholds are written for.
	 */
	private static class InternetConnectivityCheck extends AsyncTask<Void, Void, Long>{
		/**
		 * 24 × 60 × 60 × 1000 milliseconds.
		 */
		private static final long MILLISECONDSPERDAY = 86400000 ;

		@Override
		protected Long doInBackground(Void... params) {
			return -1l;
		}
		
		private long getOfflineDays() {
			long differenceInDays = 0;
				// A stored time of 0 means no sync was recorded, which gives 0 days. Otherwise the
				// synchronised current time minus the last sync is divided as whole numbers. For
				// example, 2.5 days of milliseconds gives 2.
				long lastSyncTime = DeviceUtils.getLastSyncTimeFromFile(currentActivity, "lastsynctime");
				if(lastSyncTime != 0){
					TimeSynchronizer timeSync = TimeSynchronizer.getInstance(currentActivity);
					long calculatedSystemTime  = timeSync.getTodayDate();
					differenceInDays = (calculatedSystemTime - lastSyncTime)/MILLISECONDSPERDAY;
					
				}
			return differenceInDays;
			
		}

		/**
		 * Three days or more gives a blocking alert whose close button only finishes the activity.
		 * One or two days gives a warning and then continues. For example, 2 days reads "stop
		 * working in 1 more days". Less than one day goes straight to registration.
		 */
		protected void onPostExecute(Long dateDifferenceInDays){
			dismissProgressDialog();
			if(dateDifferenceInDays >= 3 ){
				//offline for 3 days or more, no registration and quit;
				showAlertAndExitIfNecessary("The application will not work as you have not connected to internet for more than 3 days. Please connect to internet.",false );
			}else{
				if(dateDifferenceInDays >= 1){
					//show warning but proceed
					showAlertAndExitIfNecessary("You have not connected to internet for past "+ dateDifferenceInDays + " days. The application will stop working in "+ (3- dateDifferenceInDays)+" more days." , true);
				}else{
					launchPowerChipRegistration();
				}
			}
		}
	}
	/**
	 * Same flow as SignInAsyncTask, except that params[0] is the Google ID token and
	 * sendIdTokenToServer performs the check.
	 */
	private static class SocialSignInAsyncTask extends
	AsyncTask<String, String, Boolean> {
	    
	    @Override
	    protected void onPreExecute() {
		super.onPreExecute();
		try {
		    SignInManager.setProgressDialogMessage("Signing in...");
		    SignInManager.showProgressDialog();
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	    
	    @Override
	    protected Boolean doInBackground(String... params) {
		if (sendIdTokenToServer(params[0])) {
		    extractMathJaxIfNotDone();
		    return true;
		} else {
		    return false;
		}
	    }
	    
	    @Override
	    protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		
		if (result) {
		    if (Preferences.getInstance(currentActivity).getFirstLoginAttempt()) {
			resetFirstLoginAtempt();
		    }
		    new InternetConnectivityCheck().execute();
		    
		}else{
		    dismissProgressDialog();
		}
	    }
	    
	}
	private static void resetFirstLoginAtempt() {
		Preferences.getInstance(currentActivity).setFirstLoginAttempt(false);
	}
	/**
	 * Shows the custom dialog layout with the given message. When proceed is false, the layout's
	 * Wi-Fi button is made visible. mAlertDialog is reassigned to the dialog that is actually
	 * shown, because the close listener dismisses it through that field. Closing with proceed true
	 * sends two broadcasts and opens registration. Either way the current activity finishes.
	 */
	private static void showAlertAndExitIfNecessary(final CharSequence message, final boolean proceed) {
		
		final LayoutInflater inflater = LayoutInflater.from(currentActivity);
		AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
		builder.setTitle(null);
		mAlertDialog = builder.create();
		final View customDialogView = inflater.inflate(R.layout.altelin_dialog,
				null, false);
		
		if(proceed == false){
			
			customDialogView.findViewById(R.id.wifiButton).setVisibility(View.VISIBLE);
		}
		
		TextView title = (TextView)customDialogView.findViewById(R.id.tvTitle);
		title.setBackgroundColor(Color.parseColor("#006298"));
		TextView textview = (TextView)customDialogView. findViewById(R.id.tvContent);
		textview.setText(message);
		Button close = (Button)customDialogView.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {

							public void onClick(View arg0) {
								mAlertDialog.dismiss();
								if (proceed) {
									Intent scheduleintent = new Intent(
											"com.b2c.cengage.com.altelin.data.sync.important");
									scheduleintent
											.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
													| Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
									scheduleintent
											.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
									currentActivity
											.sendBroadcast(scheduleintent);

									Intent intent = new Intent(
											"com.b2c.cengage.com.altelin.android.apps.updated");
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
													| Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
									intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
									currentActivity.sendBroadcast(intent);
									launchPowerChipRegistration();
								}
								currentActivity.finish();
							}
						});
		GradientDrawable gdDefault = new GradientDrawable();
		gdDefault.setCornerRadius(3);
		gdDefault.setColor(Color.parseColor("#006298"));
		// setBackground needs API 16, so older devices use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			close.setBackground(gdDefault);
		} else {
			close.setBackgroundDrawable(gdDefault);
		}
		builder.setView(customDialogView);
		mAlertDialog = builder.create();
		mAlertDialog.show();
		// Back presses and outside touches are disabled, so the close button is the only way out.
		mAlertDialog.setCancelable(false);
		mAlertDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Reports the "loggedin" event, then opens RegisterPowerchip. It finishes the sign-in activity
	 * so Back does not return to it.
	 */
	private static void launchPowerChipRegistration() {
		IgnitorApplication.sendUserEvent(currentActivity, "loggedin");
		Intent intent = new Intent(currentActivity, RegisterPowerchip.class);
		currentActivity.startActivity(intent);
		currentActivity.finish();
	}

	/**
	 * Keeps both views because shakeIfPasswordWrong and the no-argument registerUser read them
	 * later from the background task.
	 */
	public static void performEmailPasswordSignIn(Activity currentActivity,
			EditText mEmailView, EditText mPasswordView) {
		SignInManager.currentActivity = currentActivity;
		SignInManager.mPasswordView = mPasswordView;
		SignInManager.mEmailView = mEmailView;
		mPassword = mPasswordView.getText().toString();
		mEmail = mEmailView.getText().toString();
		new SignInAsyncTask().execute(mPassword);

	}

	/**
	 * Runs on the background thread. When not on the first login, an empty server reply for the
	 * user marks the password as changed, which forces online registration. Otherwise it looks up
	 * the user locally by upper-cased, lower-cased and as-typed id, then by screen name, and
	 * registers online if none of these match. A stored user with no password is checked once
	 * against the portal and the result is stored. A matching password records the sign-in. A
	 * locked database or any other failure retries the whole method up to the limit.
	 */
	private static boolean verifyCredentials(CharSequence password) {
		if (!Preferences.getInstance(currentActivity).getFirstLoginAttempt()) {

			JSONObject jsonObject = NetworkUtils.getUserJson(mEmail,
					currentActivity);
			// A null reply leaves the flag alone. Only an empty JSON object sets it.
			if (jsonObject != null && jsonObject.length() == 0) {
				Preferences.getInstance(currentActivity)
						.setIsPasswordChanged(true);
			}

		}

		boolean isPasswordChanged = Preferences.getInstance(currentActivity)
				.getIsPasswordChanged();

		String altelin_id = mEmail;
		if (!altelin_id.isEmpty())
			altelin_id = altelin_id;

		final String actualUsrName = altelin_id;

		if (!altelin_id.isEmpty())
			altelin_id = altelin_id.toUpperCase();

		if (altelin_id.equals("")) {
			shakeIfPasswordWrong(R.id.email);
			return false;
		}
		if (isPasswordChanged) {
			// The first call decides the result. The second call runs only when the server still
			// shows no session, and its outcome is not used.
			boolean registered = registerUser();

			if (isUserLoggedIn() == false) {
				registerUser();
			}

			if (registered) {
				// Ids containing "@" are treated as email-style and get no status row from
				// updateUserStatusInDb.
				if (!altelin_id.contains("@")) {
					updateUserStatusInDb(altelin_id, password);
				}
				Preferences.getInstance(currentActivity).setIsPasswordChanged(
						false);
			}

			return registered;

		}

		UserEntry user = UserEntry.getUser(currentActivity, altelin_id);

		if (user == null) {
			user = UserEntry.getUser(currentActivity, altelin_id.toLowerCase());
			if (user == null) {
				user = UserEntry.getUser(currentActivity, actualUsrName);
			}
		}
		UserStatusEntry userStatus = null;

		if (user == null) {
			userStatus = UserStatusEntry.getUserforScreenname(currentActivity,
					altelin_id);
			if (userStatus == null) {
				boolean registered = registerUser();

				if (registered && !altelin_id.contains("@")) {
					updateUserStatusInDb(altelin_id, password);
				}
				return registered;
			} else {
				// A screen-name match counts only when screen-name use is enabled and the stored
				// name equals the upper-cased entry exactly.
				if (userStatus.getUse_screenname() == 0
						|| !userStatus.getScreenname().equals(altelin_id)) {

					shakeIfPasswordWrong(R.id.email);
					return false;
				}
			}

		} else {
			altelin_id = user.edutorid;
		}

		// name as entered (or the stored altelin id), used for the sign-in log
		final String loginName = altelin_id;

		try {
			String plain_password;
			if (user != null) {
				plain_password = user.plain_password;
			} else {
				// A user found by screen name is loaded by its stored id. If no user row exists,
				// the exception is caught below and the method returns false.
				altelin_id = userStatus.getAltelin_id();
				user = UserEntry.getUser(currentActivity, altelin_id);
				plain_password = user.plain_password;
			}

			// No stored password yet: verify it with the portal and store it
			if (mOffice365LoginDone == false) {
				// The typed password must be non-empty, and connectivity must be present so the
				// portal can confirm it before it becomes the stored password.
				if (plain_password == null || plain_password.isEmpty()) {

					
					if (password == null || password.toString().isEmpty()) {
						shakeIfPasswordWrong(R.id.password);
						return false;
					}
					if (!DeviceUtils.isConnectivityEnabled(currentActivity)) {
						currentActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(
										currentActivity,
										"No internet connectivity to authenticate with portal.",
										Toast.LENGTH_SHORT).show();
							}
						});
						return false;
					}
					boolean signedIn = signINUser(user.edutorid,
							password.toString());
					if (!signedIn) {
						// When portalError is set, a toast has already explained the failure, so
						// the field error is skipped.
						if (!portalError)
							shakeIfPasswordWrong(R.id.password);
						return false;
					}
					updateUserPasswordInDb(user, password);
					plain_password = password.toString();

				}
			}
			// The comparison is exact and case-sensitive against the stored plain password.
			if (mOffice365LoginDone
					|| plain_password.equals(password.toString())) {

				try {
					UserEntry.signInLog(currentActivity, loginName);
				} catch (Exception e) {
					e.fillInStackTrace();
				}
			
				try {
					UserStatusEntry mStatus = UserStatusEntry.getUser(
							currentActivity, altelin_id);
					// Without a status row, one is built from the profile's screen name. A missing
					// profile throws and goes to the generic retry branch.
					if (mStatus == null) {
						ProfileDataEntry mProfile = ProfileDataEntry
								.getUserProfile(
										currentActivity,
										DeviceUtils.getUserIdFromAltelinId(altelin_id));
						mStatus = new UserStatusEntry(altelin_id,
								mProfile.device_screen_name, 1, 1);
					}
					try {
						UserStatusEntry.updateUserStatus(currentActivity,
								mStatus);
					} catch (Exception e) {
						e.printStackTrace();
					}

					DeviceUtils.signIn(currentActivity, altelin_id);
					return true;
				} catch (SQLiteDatabaseLockedException e) {
					Log.e(currentActivity.getClass().getName(), "FAIL !");
					currentActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(
									currentActivity,
									"Retrying login",
									Toast.LENGTH_SHORT).show();
						}
					});
					// Each retry runs the whole check again, including any network lookups, and
					// shows another toast.
					if (sign_in_retry_count < SIGN_IN_RETRY_LIMIT) {
						sign_in_retry_count++;
						return verifyCredentials(password);
					} else {

						return false;
					}
				} catch (Exception e) {
					e.printStackTrace();
					currentActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(
									currentActivity,
									"Technical Issue please try to login again",
									Toast.LENGTH_LONG).show();
						}
					});
					if (sign_in_retry_count < SIGN_IN_RETRY_LIMIT) {
						sign_in_retry_count++;
						return verifyCredentials(password);
					} else {
						return false;
					}
				}

			} else {
				// A mismatch only marks the field, then falls through to return false.
				shakeIfPasswordWrong(R.id.password);
			}

		} catch (Exception e) {
			e.printStackTrace();

		}

		return false;

	}

	/**
	 * True only when the server returns a non-empty object for the stored id. A null reply, an
	 * empty object or an exception all give false. It makes a network request, so it must run off
	 * the UI thread.
	 */
	private static boolean isUserLoggedIn() {
		boolean userLoggedIn = false;
		String altelinId = DeviceUtils.getAltelinID(currentActivity, "TAG");
		JSONObject jsonObject = NetworkUtils.getUserJson(altelinId,
				currentActivity);
		try {
			if (jsonObject != null) {
				if (jsonObject.length() > 0)
					userLoggedIn = true;
			} else {
				userLoggedIn = false;
			}

		} catch (Exception e) {
			userLoggedIn = false;
		}
		return userLoggedIn;
	}

	/**
	 * Requests the sign-out path on the server host and ignores any failure.
	 */
	private static void signOutUser() {

		String prefixURL = DeviceUtils.getServerIp(currentActivity);
		String logoutURL = prefixURL + "/users/signout";

		try {
			NetworkHelper.getJsonResponse(currentActivity, logoutURL);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Any view id other than the email field's marks the password field. It needs the views stored
	 * by performEmailPasswordSignIn, so it only fits the email or password flow.
	 */
	private static void shakeIfPasswordWrong(final int view) {
		final Animation shake = AnimationUtils.loadAnimation(currentActivity,
				R.anim.shake);
		currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (view == R.id.email) {
					mEmailView.setAnimation(shake);
					mEmailView.setError("Incorrect Username!");
				} else {
					mPasswordView.startAnimation(shake);
					mPasswordView.setError("Incorrect Password!");
				}

			}
		});

	}

	/**
	 * Same request as the two-argument overload, but the id is mEmail and the password is read
	 * from the password field at call time. An empty mEmail returns false with no request sent.
	 */
	private static boolean registerUser() {
		boolean registered = false;
		Result result = null;

		if (mEmail != null && !mEmail.equals("")) {
			boolean is_https = DeviceUtils.isHttps(currentActivity);
			String protocolType;
			if (is_https)
				protocolType = "https";
			else
				protocolType = "http";

			HttpHost targetHost = new HttpHost(
					DeviceUtils.getServerIp(currentActivity),
					DeviceUtils.getServerPort(currentActivity), protocolType);
			BasicHttpContext localContext = new BasicHttpContext();
			// create the httpparams
			BasicNameValuePair loginId = new BasicNameValuePair(
					"user[edutorid]", mEmail);
			BasicNameValuePair loginPassword = null;
			try {
				CharSequence charSequence = mPasswordView.getText().toString();
				loginPassword = new BasicNameValuePair("user[password]",
						charSequence.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}

			BasicNameValuePair deviceId = new BasicNameValuePair(
					"user[deviceid]", DeviceUtils.getDeviceId(currentActivity));

			BasicNameValuePair instId = new BasicNameValuePair(
					"user[inst]",
					(new StringBuilder().append(
							Constants.store.getInstituteId()).toString()));

			String androidId;

				DeviceUtils.getMacAddress(currentActivity);

				androidId = null;
				try {
					androidId = Settings.Secure.getString(currentActivity.getContentResolver(),
							Settings.Secure.ANDROID_ID);
				} catch (Exception e) {
					e.printStackTrace();
				}

			BasicNameValuePair deviceMacId = new BasicNameValuePair(
					"device[mac_id]", androidId);

			String andId;
			andId = DeviceUtils.getImeiNumber(currentActivity);
			if (andId == null)
				andId = androidId;
			BasicNameValuePair deviceAndroidId = new BasicNameValuePair(
					"device[android_id]", andId);

			try {
				BasicNameValuePair deviceInfo = new BasicNameValuePair(
						"device[info]", ""
								+ DeviceUtils.getDeviceInfo(currentActivity));
				result = NetworkUtils.getSignInResponse(targetHost,
						localContext, loginId, loginPassword, instId, deviceId,
						deviceMacId, deviceAndroidId, loginRestUrl,
						currentActivity, "sign_in", deviceInfo);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();

			} catch (ClientProtocolException e) {
				e.printStackTrace();

			} catch (IOException e) {
				e.printStackTrace();

			}

			registered = handleSignInResponse(result);

		}

		return registered;
	}

	/**
	 * Posts {"edutorid", "password"} as JSON to the login path. It returns true only when the
	 * reply has "status" set to true. A false or missing status shows "Invalid login credentials".
	 * A null or empty reply returns false silently with portalError still false, so the caller
	 * marks the password field. A thrown exception sets portalError and shows a toast.
	 */
	public static boolean signINUser(String userID, String pass) {
		boolean status = false;
		portalError = false;

		try {
			String SERVER_IP = DeviceUtils
					.getServerIp(currentActivity.getApplicationContext());
			int SERVER_PORT = DeviceUtils
					.getServerPort(currentActivity.getApplicationContext());
			boolean IS_HTTPS = DeviceUtils
					.isHttps(currentActivity.getApplicationContext());

			String PROTOCOL;

			if (IS_HTTPS)
				PROTOCOL = "https";
			else
				PROTOCOL = "http";

			HttpHost targetHost = new HttpHost(SERVER_IP, SERVER_PORT, PROTOCOL);
			BasicHttpContext localContext = new BasicHttpContext();
			JSONObject mJson = new JSONObject();
			mJson.put("edutorid", userID);
			mJson.put("password", pass);

			String result = NetworkUtils.executePostDataResponse(targetHost,
					localContext, mJson, "/users/user_login.json",
					currentActivity, false);

			Log.e("response", "================================" + result);

			JSONObject mo = null;
			if (result != null && !result.isEmpty())
				mo = new JSONObject(result);

			if (mo != null) {

				boolean isError = false;
				try {
					if (mo.has("status")) {
						if (mo.getBoolean("status")) {
							isError = false;
						} else {
							isError = true;
						}
					} else {
						isError = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}

				if (isError) {
					currentActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(currentActivity,
									"Invalid login credentials",
									Toast.LENGTH_SHORT).show();
						}
					});
					return false;
				}

				return true;
			}

		} catch (Exception e) {
			e.printStackTrace();
			portalError = true;
			log("Unable to authenticate with portal, please try again.");
		}

		return status;
	}

	/**
	 * Stores the entered password in the encrypted_password column of the row with this edutorid,
	 * and also in mPassword and the in-memory user, so the comparison that follows matches.
	 * Database failures are swallowed.
	 */
	private static void updateUserPasswordInDb(UserEntry user,
			CharSequence password) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("encrypted_password", password.toString());
			mPassword = password.toString();
			user.plain_password = mPassword;
			String[] selectionArgs = { user.edutorid };
			currentActivity.getContentResolver().update(UserEntry.CONTENT_URI,
					cv, "edutorid=?", selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

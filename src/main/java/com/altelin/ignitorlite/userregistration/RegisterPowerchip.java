/*
 * Routing activity shown only as a progress spinner that forwards the user at once. Parent logins
 * go to another package's portal web view, given the server base URL. Everyone else goes to that
 * package's course screen, after which two broadcasts ask it to sync all data and handle updated
 * apps. It also holds a chip check that sends an invalid chip to RequestChipValidation, and a flow
 * that launches an external license activity for a result and records the user id in shared
 * preferences on success. onActivityResult always ends at the course screen.
 */
package com.altelin.ignitorlite.userregistration;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ProgressBar;

import com.altelin.android.constants.Constants;
import com.altelin.android.lib.pojos.Powerchip;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Utils;
import com.altelin.lib.AltelinSecureActivity;

import java.io.File;

public class RegisterPowerchip extends AltelinSecureActivity {
	// Request and result codes used in onActivityResult
	private static final int EDUCOMP_REGISTRATIOIN_SUCCESS_CODE = 0;
	public static final String EDUCOMP_SHARED_PREF = "educompsharedpref";
	private static final int EDUCOMP_REGISTRATIOIN_REQUEST_CODE = 1;
	private String userId;

	protected static final String TAG = "HitBooks";
	private static String packageName = "com.educomp.gentabletkey";
	private static String activityName = "com.educomp.gentabletkey.OnlineLicenseActivity";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// requestFeature has to run before any content is set, or Android throws, so it comes
		// ahead of super.onCreate and setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(new ProgressBar(this));

		// A null location counts as not mounted instead of being passed to File.
		String sdblocklocation=Constants.getSdBlockLocation();
		boolean mntPcardMounted=(sdblocklocation ==null)? false:new File(sdblocklocation).exists();
		String edChipmtpnt=DeviceUtils.getEduchipMountPoint(getApplicationContext());
		boolean mntCcardMounted=(edChipmtpnt == null)?false:new File(
				edChipmtpnt).exists() ;

		final boolean mounted = mntPcardMounted && mntCcardMounted ;
		// This id is later sent to the license activity as "euserid" and stored once that activity
		// reports success.
		userId = DeviceUtils.getAltelinID(RegisterPowerchip.this);

		launchNextActivity();
	}

	private void launchNextActivity() {
		// Both targets are started with CLEAR_TOP and NEW_TASK, and this activity finishes
		// afterwards. The base URL is the protocol string directly followed by the server IP with
		// nothing in between, so any separator has to come from the protocol value.
		if (DeviceUtils.isParentLogin(this)) {
			final Intent portal = new Intent(Intent.ACTION_MAIN);
			portal.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			portal.setComponent(new ComponentName("com.b2c.cengage",
					"com.altelin.ignitor.PortalWebviewActivity"));

			final String server_ip = DeviceUtils.getServerIp(RegisterPowerchip.this);
			String baseUrl = DeviceUtils.getProtocol(RegisterPowerchip.this)+server_ip;
			portal.putExtra("KEY_BASE_URL", baseUrl);
			portal.putExtra("KEY_URL_PATH", "");
			startActivity(portal);
			finish();
		} else {
			if (Utils.isPackageInstalled(this, packageName)) {
			}
			launchCourseScreenActivity();
		}
	}

	/**
	 * Powerchip.isValidPowerchip is asked with true. An invalid chip opens RequestChipValidation
	 * and closes this screen, and a valid one goes on to the normal routing.
	 */
	private void validatePowerChip() {
		if (!Powerchip.isValidPowerchip(getApplicationContext(), true)) {
			Intent intent = new Intent(RegisterPowerchip.this,
					RequestChipValidation.class);
			startActivity(intent);
			finish();
		} else
			launchNextActivity();
	}

	/**
	 * Uses request code 1, so its result arrives in onActivityResult under that case.
	 */
	private void launchEducompRegistration() {
		Intent educompRegintent = new Intent();
		educompRegintent.putExtra(
				"euserid", userId);
		educompRegintent.setComponent(new ComponentName(packageName,
				activityName));
		startActivityForResult(educompRegintent,
				EDUCOMP_REGISTRATIOIN_REQUEST_CODE);
	}

	/**
	 * The broadcasts carry FLAG_INCLUDE_STOPPED_PACKAGES so receivers in apps that are stopped
	 * still get them. Any exception skips finish(), leaving the spinner on screen.
	 */
	private void launchCourseScreenActivity() {
		try {
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.putExtra("FIRST_LAUNCH", true);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setComponent(new ComponentName("com.b2c.cengage",
					"com.altelin.ignitor.CoursesScreenActivity"));
			startActivity(i);

			Intent intent = new Intent("com.b2c.cengage.com.altelin.data.sync.all");
			intent.setFlags(Intent.FLAG_RECEIVER_FOREGROUND
					| Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			sendBroadcast(intent);
			
			intent = new Intent("com.b2c.cengage.com.altelin.android.apps.updated");
			intent.setFlags(Intent.FLAG_RECEIVER_FOREGROUND
					| Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			sendBroadcast(intent);

			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empty override that does not call super, so nothing, not even view state, is saved for
	 * recreation.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	}

	/**
	 * Back always finishes this activity and is consumed. Other keys fall through to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			handled = true;

		}
		if (!handled) {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case EDUCOMP_REGISTRATIOIN_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				data.getStringExtra("MESSAGE");

				// A missing "CODE" extra yields -1, which never equals the success code 0, so
				// nothing is stored.
				Integer code = data.getIntExtra("CODE", -1);
				if (code.intValue() == EDUCOMP_REGISTRATIOIN_SUCCESS_CODE) {
					SharedPreferences pref = getSharedPreferences(
							EDUCOMP_SHARED_PREF,
							android.content.Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					editor.putString("educomp_altelin_id", userId);
					editor.commit();
				}
			}
			break;
		default:
			break;
		}
		// Reached for every request and result code, so the user lands on the course screen
		// whether registration succeeded or not.
		launchCourseScreenActivity();
	}
}

package com.altelin.ignitor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

/**
 * The end user licence agreement (the app's terms of use), shown by CoursesScreenActivity the first
 * time a user signs in on this device. Accept answers RESULT_OK; Decline, or leaving the screen,
 * answers RESULT_CANCELED.
 */
public class LicenseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_license);
		setTitle(R.string.home_eula_title);
		setResult(RESULT_CANCELED);
		((WebView) findViewById(R.id.license_text)).loadUrl("file:///android_asset/termsOfUse.html");

		findViewById(R.id.license_accept).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
		findViewById(R.id.license_decline).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
}

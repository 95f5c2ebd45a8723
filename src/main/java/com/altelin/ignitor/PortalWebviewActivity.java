package com.altelin.ignitor;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * The portal (the server's web pages for parents and teachers, e.g. the teacher's dashboard),
 * signed in with the user's token: the page at KEY_BASE_URL + KEY_URL_PATH in WebviewFragment,
 * titled KEY_TITLE when given.
 */
public class PortalWebviewActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_portal_webview);
		String title = getIntent().getStringExtra("KEY_TITLE");
		if (title != null) {
			setTitle(title);
		}
		if (savedInstanceState == null) {
			String path = getIntent().getStringExtra("KEY_URL_PATH");
			String url = getIntent().getStringExtra("KEY_BASE_URL") + (path == null ? "" : path);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.portal_container, WebviewFragment.createInstance(url, true)).commit();
		}
	}
}

/*
 * Full-screen host that shows a StoreFragment on its own. It sets the header from the "TITLE"
 * extra and wires the back button to onBackPressed. It then chooses a store URL and adds a
 * fragment created with standalone set to true, so its loading dialog shows without a
 * tab-visibility check.
 */
package com.altelin.ignitor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.altelin.android.constants.Constants;
import com.altelin.lib.AltelinSecureFragmentActivity;

public class StoreFragmentActivity extends AltelinSecureFragmentActivity{

	String storeUrl = "";

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.altelin.library.R.layout.activity_store_fragment);

		String title_name = "";
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			title_name = extras.getString("TITLE");
		}

		TextView libraryName=(TextView)findViewById(com.altelin.library.R.id.library_name);

		libraryName.setText(title_name);

		ImageButton backBtn = (ImageButton) findViewById(com.altelin.library.R.id.store_back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		Fragment fragment;

		//check if store extension exists
		Bundle b = getIntent().getExtras();
		// URL precedence among the extras is: the configured store URL plus STORE_URL_EXTENSION,
		// then KEY_STORE_URL, then the plain configured store URL. Concatenation is plain, so
		// "/cart" gives the store URL followed by "/cart".
		if(b != null && b.containsKey(StoreFragment.STORE_URL_EXTENSION)) {
			storeUrl =  Constants.store.getStoreUrl().concat(b.getString(StoreFragment.STORE_URL_EXTENSION));
		} else if (b != null && b.containsKey(StoreFragment.KEY_STORE_URL)) {
			storeUrl = b.getString(StoreFragment.KEY_STORE_URL);
		} else {
			storeUrl = Constants.store.getStoreUrl();
		}
		Intent intent = getIntent();
		// An intent data URI, when present and non-empty, overrides every choice made from the
		// extras.
		if(intent != null) {
			String url = intent.getDataString();
			if(url != null && !url.isEmpty()) {
				storeUrl = url;
			}
		}
		fragment = StoreFragment.createInstance(storeUrl, true);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(com.altelin.library.R.id.store_container, fragment);
		ft.commit();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}
}

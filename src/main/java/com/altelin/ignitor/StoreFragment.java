package com.altelin.ignitor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.lib.utils.NetworkUtils;
import com.altelin.android.ui.CourseScreenTabChangeListener;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitor.application.Preferences;
import com.altelin.lib.AccountManager;
import com.altelin.lib.HttpClientFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;

public class StoreFragment extends Fragment implements CourseScreenTabChangeListener{
	private WebView storeView;
	/**
	 * Set true in onPageStarted and false in onPageFinished; showStoreLoadingDialog shows the
	 * dialog only while it is true.
	 */
	private boolean isLoading;
	private boolean isStandAlone;
	String storeUrl;

	public static final String IS_STAND_ALONE = "IS_STAND_ALONE";
	public static final String KEY_STORE_URL = "KEY_STORE_URL";
	/**
	 * Read by StoreFragmentActivity to build the URL it passes in; this class never reads it.
	 */
	public static final String STORE_URL_EXTENSION = "STORE_URL_EXTENSION";
	private ProgressDialog pd ;

	CookieManager cookieManager;
	String sessionCookie;
	
	/**
	 * Passing values through arguments rather than fields lets the system rebuild the fragment
	 * with the same URL and standalone flag.
	 */
	public static Fragment createInstance(String storeUrl, boolean isStandAlone) {
		
		Bundle args = new Bundle();
		args.putString(KEY_STORE_URL, storeUrl);
		args.putBoolean(IS_STAND_ALONE, isStandAlone);
		Fragment fragment = new  StoreFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the page currently shown so a rebuilt view reopens it instead of the start page;
		// skipped if the view was never created.
		if (storeView != null) {
			outState.putString("url",storeView.getUrl());
		} 
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this object, and so storeUrl and the flags, across configuration changes; views
		// are still rebuilt in onCreateView.
		this.setRetainInstance(true);
		this.storeUrl = getArguments().getString(KEY_STORE_URL);
		this.isStandAlone = getArguments().getBoolean(IS_STAND_ALONE);
	}
	
	private void addSessionCookie () {
		CookieSyncManager.createInstance(getContext());
		cookieManager =  CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		List<Cookie> cookies = HttpClientFactory.getCookies();

		for (Cookie cookie : cookies) {
			if (cookie.getName().equalsIgnoreCase("_altelin_session")) {						
					String value = cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain();
					cookieManager.setCookie(storeUrl, value);
					break;
			}
		}

		CookieSyncManager.getInstance().sync();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(com.altelin.library.R.layout.fragment_store_layout, container, false);

		// A saved URL replaces the argument URL, and the same check below loads it without going
		// through autologin.
		if (savedInstanceState != null && savedInstanceState.containsKey("url")) {
			storeUrl = savedInstanceState.getString("url");
		}

		//Create the ProgressDialog
		pd = new ProgressDialog(getContext(), ProgressDialog.THEME_HOLO_LIGHT);
		pd.setCanceledOnTouchOutside(false);

		storeView = (WebView)view.findViewById(com.altelin.library.R.id.store_webview);
		WebSettings webSettings = storeView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setDisplayZoomControls(false);
		// Page scripts reach WebAppInterface as window.Android, e.g. Android.logout().
		storeView.addJavascriptInterface(new WebAppInterface(getActivity()), "Android");


		storeView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean result;
				if (url != null && url.startsWith("ignitor://")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					view.getContext().startActivity(intent);
					result = true;
				} else {
					result = super.shouldOverrideUrlLoading(view, url);
				}
				return result;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				super.onPageStarted(view, url, favicon);
				isLoading = true;
				// Skipped when detached, and for a tab that is not visible, so a background tab
				// does not raise a dialog.
				if(getContext() != null && (isStandAlone || getUserVisibleHint())){
					showStoreLoadingDialog();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				isLoading = false;
				if(pd != null && pd.isShowing()){
					pd.dismiss();
				}
			}

		});


		// A restored page is loaded without the Authorization header.
		if (savedInstanceState != null && savedInstanceState.containsKey("url"))
			storeView.loadUrl(storeUrl);
		else loadStoreWithAutoLogin();

		storeView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				// Only the down event of Back is consumed, and only while there is history.
				// Otherwise it returns false so the activity handles Back.
				if(event.getAction() == KeyEvent.ACTION_DOWN){
					switch (keyCode) {
						case KeyEvent.KEYCODE_BACK:
							if(storeView.canGoBack()) {
								storeView.goBack();
								result = true;
							}
							break;
						default:
							break;
					}
				} 
				return result;
			}
		});

		return view;
	}

	// Loads the store with the autologin token sent as Authorization header to the store's own host.
	private void loadStoreWithAutoLogin() {
		Map<String, String> additionalHeaders = new HashMap<String, String>();
		additionalHeaders.put("Authorization", Preferences.getInstance( IgnitorApplication.getContext()).getAutologinToken());
		if (storeView != null) {
			// An explicit URL gets the token header only when its host matches a configured store
			// host, so the token is not sent elsewhere.
			if (storeUrl != null && !storeUrl.isEmpty()) {
				if (isStoreHost(storeUrl)) {
					storeView.loadUrl(storeUrl, additionalHeaders);
				} else {
					storeView.loadUrl(storeUrl);
				}
			} else if(Constants.store.getBaseUrl() != null && !Constants.store.getBaseUrl().isEmpty()){
				if(Constants.store.getBaseUrl().contains("http")){
					storeView.loadUrl(Constants.store.getBaseUrl(), additionalHeaders);
				} else {
					storeView.loadUrl("http://"+Constants.store.getBaseUrl(), additionalHeaders);
				}
			} else { storeView.loadUrl(storeUrl, additionalHeaders); }
		}
	}

	/**
	 * Compares the URL's host, ignoring case, with the hosts of the configured store URL and base
	 * URL. A URL that parses to no host returns false.
	 */
	private static boolean isStoreHost(String url) {
		String host = Uri.parse(url).getHost();
		if (host == null) {
			return false;
		}
		return host.equalsIgnoreCase(hostOf(Constants.store.getStoreUrl()))
				|| host.equalsIgnoreCase(hostOf(Constants.store.getBaseUrl()));
	}

	private static String hostOf(String url) {
		if (url == null || url.isEmpty()) {
			return null;
		}
		// Any string containing "http" anywhere is parsed as is; others are treated as a bare
		// host.
		if (!url.contains("http")) {
			url = "http://" + url;
		}
		return Uri.parse(url).getHost();
	}

	@Override
	public void onDestroyView() {
		// Closes the dialog before its view goes away, so it is not left showing.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Sends a sync-all broadcast each time the fragment pauses.
		Intent syncIntent = new Intent("com.b2c.cengage.com.altelin.data.sync.all");
		syncIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		syncIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		getActivity().sendBroadcast(syncIntent);
	}

	@Override
	public void onFragmentSelected() {
		// Marking the fragment visible first lets onPageStarted's visibility check pass, so the
		// dialog shows for this load.
		this.setUserVisibleHint(true);
		loadStoreWithAutoLogin();
	}
	
	public boolean isLoading() {
		return isLoading;
	}
	
	public void showStoreLoadingDialog()
	{
		// With no network, the view shows a toast, stops loading and is hidden. Otherwise it is
		// made visible, and the dialog appears only if a load is under way.
		if (NetworkUtils.hasNetworkConectivity(getContext())) {
			storeView.setVisibility(View.VISIBLE);
			if(isLoading){
				// The message text depends on the build.
				if(Constants.BUILD_NAME == BuildName.ORIENT_BLACK_SWAN){
					pd.setMessage("Loading Store...");
				}else{
					pd.setMessage("Please wait. Loading");
				}
				pd.show();
			}
		} else {
			Toast.makeText(getContext(), "Please check your Network Connection and try again",
					Toast.LENGTH_LONG).show();
			storeView.stopLoading();
			storeView.setVisibility(View.GONE);
		}
	}
	public class WebAppInterface {
		Context mContext;

		/** Instantiate the interface and set the context */
		WebAppInterface(Context c) {
			mContext = c;
		}

		/** Show a toast from the web page and log the user out */
		@JavascriptInterface
		public void logout() {
			Toast.makeText(mContext, "logout", Toast.LENGTH_SHORT).show();
			AccountManager.get().logout();
		}
	}
}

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
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.ignitor.application.Preferences;
import com.altelin.lib.AccountManager;

import java.util.HashMap;
import java.util.Map;

public class WebviewFragment extends Fragment {

    private static final String KEY_URL = "KEY_URL";
    private ProgressDialog pd;
    String mUrl;
    private boolean isLoading;

    private WebView webView;

    /**
     * Only the URL is stored in the arguments bundle, under KEY_URL, which onCreate reads back.
     */
    public static Fragment createInstance(String storeUrl, boolean standAlone) {
        final Bundle bundle = new Bundle();
        bundle.putString(KEY_URL, storeUrl);
        final WebviewFragment fragment = new WebviewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // webView is null until onCreateView has run, so a URL is saved only once a view exists;
        // onCreateView then prefers this URL over the argument.
        if (webView != null) {
            outState.putString(KEY_URL, webView.getUrl());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance, with mUrl, across configuration changes instead of
        // creating a new one.
        setRetainInstance(true);
        // Arguments must have been set, as createInstance does; otherwise getArguments() is null
        // and this line throws.
        mUrl = getArguments().getString(KEY_URL);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.altelin.library.R.layout.fragment_portal_webview, container, false);

        // After recreation the page the user had reached reloads, not the starting URL.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_URL)) {
            mUrl = savedInstanceState.getString(KEY_URL);
        }

        webView = (WebView) view.findViewById(com.altelin.library.R.id.webview);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        // LOAD_NO_CACHE loads every page from the network and skips the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDisplayZoomControls(false);

        // Page scripts reach WebAppInterface as the global object Android, for example
        // Android.logout().
        webView.addJavascriptInterface(new WebAppInterface(getActivity()), "Android");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                if (url != null && url.startsWith("ignitor://")) {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The flag is set true here and false in onPageFinished, so isLoading() reports
                // whether a load is in progress.
                isLoading = true;
                showLoadingDialog();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                isLoading = false;
                hideLoadingDialog();
            }
        });

        webView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Only ACTION_DOWN is handled, so one press is not acted on twice through its
                    // up event.
                    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                        // Back navigates inside the web view only for non-parent, non-teacher logins
                        if (webView.canGoBack() == true &&
                                !DeviceUtils.isParentLogin(getActivity())
                                && !DeviceUtils.isTeacherLogin(getContext())) {
                            webView.goBack();
                            return true;
                        }
                    }
                }
                // Returning false leaves the key to the activity, so Back there is handled outside
                // the web view.
                return false;
            }
        });

        loadUrlWithAutoLogin();
        return view;
    }

    private void showLoadingDialog() {
        // The dialog is created once per view and reused for every page load. onDestroyView clears
        // it so the next view creates a new one for the current activity.
        if (pd == null) {
            pd = new ProgressDialog(getActivity());
            pd.setCanceledOnTouchOutside(false);
        }
        pd.setMessage("Loading...");
        pd.show();
    }

    private void hideLoadingDialog() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // Dismisses a dialog still open from an unfinished load before the reference is dropped.
        hideLoadingDialog();
        pd = null;
        super.onDestroyView();
    }

    private void loadUrlWithAutoLogin() {
        final Map<String, String> additionalHeaders = new HashMap<>();
        // The token is read from Preferences on each call and attached only to this initial
        // request's headers.
        additionalHeaders.put("Authorization",
                Preferences.getInstance(getContext()).getAutologinToken());
        if (webView != null) {
            webView.loadUrl(mUrl, additionalHeaders);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sent on every pause. FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in packages that are
        // in the stopped state get it as well.
        Intent intent = new Intent("com.b2c.cengage.com.altelin.data.sync.all");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        getActivity().sendBroadcast(intent);
    }

    public boolean isLoading() {
        return isLoading;
    }

    public class WebAppInterface {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        WebAppInterface(Context context) {
            mContext = context;
        }

        /**
         * Logs the user out when called from the web page
         */
        @JavascriptInterface
        public void logout() {
            Toast.makeText(mContext, "logout", Toast.LENGTH_SHORT).show();
            AccountManager.get().logout();
        }
    }
}

package com.altelin.ignitor.video.swf;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Shows a lecture's SWF slide beside the video, in a web view (which plays it where the device
 * has a Flash plug-in). A slide asked for before the view exists is shown once it does.
 */
public class AltelinSWFPlayerFragment extends Fragment {

	private WebView webView;
	private String pendingUrl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		webView = new WebView(getActivity());
		webView.getSettings().setJavaScriptEnabled(true);
		if (pendingUrl != null) {
			webView.loadUrl(pendingUrl);
			pendingUrl = null;
		}
		return webView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		webView = null;
	}

	/** Shows the slide at the address (file://...). */
	public void loadSwf(String url) {
		if (webView != null) {
			webView.loadUrl(url);
		} else {
			pendingUrl = url;
		}
	}
}

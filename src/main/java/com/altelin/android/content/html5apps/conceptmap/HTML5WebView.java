package com.altelin.android.content.html5apps.conceptmap;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import c3.e1.w0.AltelinWebViewClient;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

/**
 * A web view for the HTML5 apps (the concept map): the book's content it loads is read through
 * NCIS (AltelinWebViewClient), and a video the page plays full screen is shown over it until
 * hidden. getLayout is what a screen shows: the web view with room for that video.
 */
public class HTML5WebView extends WebView {

	/** The concept map app, in the app's assets. */
	public static final String CONCEPT_MAP_PAGE = "file:///android_asset/conceptmap/ConceptMap.html";

	private final FrameLayout layout;
	private final FrameLayout customViewContainer;
	private View customView;
	private WebChromeClient.CustomViewCallback customViewCallback;

	public HTML5WebView(Context context) throws NoSuchAlgorithmException, NoSuchPaddingException {
		super(context);
		layout = new FrameLayout(context);
		FrameLayout.LayoutParams fill = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		layout.addView(this, fill);
		customViewContainer = new FrameLayout(context);
		customViewContainer.setVisibility(View.GONE);
		layout.addView(customViewContainer, fill);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
		setWebViewClient(new AltelinWebViewClient(context));
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				if (customView != null) {
					callback.onCustomViewHidden();
					return;
				}
				customView = view;
				customViewCallback = callback;
				customViewContainer.addView(view);
				customViewContainer.setVisibility(View.VISIBLE);
				HTML5WebView.this.setVisibility(View.GONE);
			}

			@Override
			public void onHideCustomView() {
				hideCustomView();
			}
		});
	}

	public FrameLayout getLayout() {
		return layout;
	}

	/** True while a video of the page is shown full screen. */
	public boolean inCustomView() {
		return customView != null;
	}

	public void hideCustomView() {
		if (customView == null) {
			return;
		}
		customViewContainer.removeView(customView);
		customViewContainer.setVisibility(View.GONE);
		customView = null;
		setVisibility(View.VISIBLE);
		if (customViewCallback != null) {
			customViewCallback.onCustomViewHidden();
			customViewCallback = null;
		}
	}
}

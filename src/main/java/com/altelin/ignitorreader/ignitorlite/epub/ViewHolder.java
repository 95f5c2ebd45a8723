package com.altelin.ignitorreader.ignitorlite.epub;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.altelin.ignitorreader.ignitorwlite.R;

import org.readium.sdk.android.launcher.EdutorEpubWebView;

/**
 * The views of the epub reading screen (activity_web_view_screen), looked up once.
 */
public class ViewHolder {

	private static final int DAY_BAR = Color.parseColor("#00a9e0");
	private static final int NIGHT_BAR = Color.parseColor("#202020");

	public EdutorEpubWebView webview;
	public View pageProgress;
	public View topControlBar;
	public View botNavigationBar;
	public SeekBar navigation_slider;
	public TextView bookNameLabel;
	public TextView sectionNameLabel;
	public TextView pageNumberLabel;
	public TextView pageTagLabel;
	public View searchBar;
	public EditText searchText;
	public Button searchButton;
	public View searchNavigationBar;
	public ImageView snapshotOverlay;
	public View snapshotOverlayContainer;
	public View caliperLayout;
	public ImageView lCalip;
	public ImageView rCalip;
	public View tbarPanel;
	public View tbarBookmark;
	public View tbarNote;
	public View tbarHighlight1;
	public View tbarHighlight2;
	public View tbarHighlight3;
	public View tbarUnderline;
	public View zoomInButton;
	public View zoomOutButton;
	public View zoomToNormalButton;
	public ImageView orientationImage;
	public TextView orientationText;

	public ViewHolder(Activity activity) {
		webview = (EdutorEpubWebView) activity.findViewById(R.id.webview);
		pageProgress = activity.findViewById(R.id.page_progress);
		topControlBar = activity.findViewById(R.id.top_control_bar);
		botNavigationBar = activity.findViewById(R.id.bot_navigation_bar);
		navigation_slider = (SeekBar) activity.findViewById(R.id.navigation_slider);
		bookNameLabel = (TextView) activity.findViewById(R.id.book_name_label);
		sectionNameLabel = (TextView) activity.findViewById(R.id.section_name_label);
		pageNumberLabel = (TextView) activity.findViewById(R.id.page_number_label);
		pageTagLabel = (TextView) activity.findViewById(R.id.page_tag_label);
		searchBar = activity.findViewById(R.id.search_bar);
		searchText = (EditText) activity.findViewById(R.id.search_text);
		searchButton = (Button) activity.findViewById(R.id.search_button);
		searchNavigationBar = activity.findViewById(R.id.search_navigation_bar);
		snapshotOverlay = (ImageView) activity.findViewById(R.id.snapshot_overlay);
		snapshotOverlayContainer = activity.findViewById(R.id.snapshot_overlay_container);
		caliperLayout = activity.findViewById(R.id.caliper_layout);
		lCalip = (ImageView) activity.findViewById(R.id.lcalip);
		rCalip = (ImageView) activity.findViewById(R.id.rcalip);
		tbarPanel = activity.findViewById(R.id.tbar_panel);
		tbarBookmark = activity.findViewById(R.id.tbar_bookmark);
		tbarNote = activity.findViewById(R.id.tbar_note);
		tbarHighlight1 = activity.findViewById(R.id.tbar_highlight1);
		tbarHighlight2 = activity.findViewById(R.id.tbar_highlight2);
		tbarHighlight3 = activity.findViewById(R.id.tbar_highlight3);
		tbarUnderline = activity.findViewById(R.id.tbar_underline);
		zoomInButton = activity.findViewById(R.id.zoom_in_button);
		zoomOutButton = activity.findViewById(R.id.zoom_out_button);
		zoomToNormalButton = activity.findViewById(R.id.zoom_normal_button);
		orientationImage = (ImageView) activity.findViewById(R.id.orientation_image);
		orientationText = (TextView) activity.findViewById(R.id.orientation_text);
	}

	/** Redraws the page and what is drawn over it. */
	public void invalidate() {
		webview.invalidate();
		caliperLayout.invalidate();
	}

	public void applyDayModeUI() {
		applyBars(DAY_BAR, Color.WHITE);
	}

	public void applyNightModeUI() {
		applyBars(NIGHT_BAR, Color.LTGRAY);
	}

	private void applyBars(int background, int text) {
		topControlBar.setBackgroundColor(background);
		botNavigationBar.setBackgroundColor(background);
		bookNameLabel.setTextColor(text);
		sectionNameLabel.setTextColor(text);
		pageNumberLabel.setTextColor(text);
	}
}

package com.altelin.android.content.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altelin.ToolTips.CustomToolTipRelativeLayout;
import com.altelin.ToolTips.CustomToolTipView;
import com.altelin.android.constants.ContentConstant.ContentTypes;
import com.altelin.livepage.utils.Content;
import com.nhaarman.supertooltips.ToolTip;

import java.util.ArrayList;
import java.util.List;

/**
 * The views of a live page. The three highlight colours of its tool tip are also the colours of
 * the epub reader's highlight buttons.
 */
public class LPViewHolder {

	/** ARGB, half transparent so the text shows through. */
	public static final int TOOLTIP_HIGHLIGHT_COLOR1 = 0x80FFEB3B;
	public static final int TOOLTIP_HIGHLIGHT_COLOR2 = 0x808BC34A;
	public static final int TOOLTIP_HIGHLIGHT_COLOR3 = 0x8029B6F6;

	/** The bar of buttons over the page, with the screen orientation setting. */
	public static class TopControlBarHolder {
		public View mControlBar;
		public ImageView orientationImage;
		public TextView orientationText;
	}

	public View rootView;
	public PDFView mMainView;
	public PDFView pdfView;
	public View searchBar;
	public EditText searchText;
	public View searchEntryBar;
	public View lCalip;
	public View rCalip;
	public View caliperLayout;
	public View magnifierLayout;
	public TextView magnifierTextView;
	public TopControlBarHolder mTopControlBarHolder;
	public CustomToolTipRelativeLayout mToolTipFrameLayout;
	public CustomToolTipView mTempHighlightToolTipView;
	public ImageView mAudioIcon;
	public Bitmap playButtonIcon;
	public View speechButton;
	public View bookmarkButton;
	/** A picture of the page left, over the view while the next one is drawn. */
	public ImageView pdfImage;
	/** The icons of the items on the page. */
	public LinearLayout mNotificationContainer;

	private View inPlaceContainer;
	private LPController controller;
	private boolean enableConceptMap;
	private final List<Toast> toasts = new ArrayList<Toast>();
	private PointF toolTipScroll = new PointF();

	public LPViewHolder() {
	}

	public void init(View root, boolean enableConceptMap, boolean hasNotificationBar, final LPController controller) {
		this.controller = controller;
		this.enableConceptMap = enableConceptMap;
		rootView = root;
		mMainView = (PDFView) root.findViewById(R.id.mainRaster);
		pdfView = mMainView;
		searchBar = root.findViewById(R.id.search_bar);
		searchText = (EditText) root.findViewById(R.id.search_text);
		searchEntryBar = root.findViewById(R.id.search_entry_bar);
		caliperLayout = root.findViewById(R.id.caliper_layout);
		lCalip = root.findViewById(R.id.lCalip);
		rCalip = root.findViewById(R.id.rCalip);
		magnifierLayout = root.findViewById(R.id.magnifier_layout);
		magnifierTextView = (TextView) root.findViewById(R.id.magnifier_text);
		mTopControlBarHolder = new TopControlBarHolder();
		mTopControlBarHolder.mControlBar = root.findViewById(R.id.top_control_bar);
		mTopControlBarHolder.orientationImage = (ImageView) root.findViewById(R.id.orientation_image);
		mTopControlBarHolder.orientationText = (TextView) root.findViewById(R.id.orientation_text);
		mToolTipFrameLayout = (CustomToolTipRelativeLayout) root.findViewById(R.id.tooltip_layout);
		pdfImage = (ImageView) root.findViewById(R.id.pdfImage);
		mNotificationContainer = (LinearLayout) root.findViewById(R.id.notification_bar);
		if (!hasNotificationBar) {
			mNotificationContainer.setVisibility(View.GONE);
		}
		inPlaceContainer = root.findViewById(R.id.in_place_container);

		mAudioIcon = (ImageView) root.findViewById(R.id.audio_icon);
		playButtonIcon = BitmapFactory.decodeResource(root.getResources(), R.drawable.cmod_audio);
		mAudioIcon.setImageBitmap(playButtonIcon);
		mAudioIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// plays the page's audio, or stops it
				for (Content content : controller.content.getCurrentContents()) {
					if (content.getContentType() == ContentTypes.AUDIO) {
						controller.launchFile(ContentTypes.AUDIO, content);
						return;
					}
				}
				controller.makeToast("No audio on this page", Toast.LENGTH_SHORT, false);
			}
		});

		speechButton = root.findViewById(R.id.speech_button);
		speechButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (speechButton.isSelected()) {
					controller.stopSpeech();
				} else {
					speechButton.setSelected(true);
					controller.resetSpeech();
				}
			}
		});

		bookmarkButton = root.findViewById(R.id.bookmark_page);
		bookmarkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (controller.pageProvider != null) {
					controller.pageProvider.toggleBookmark();
					bookmarkButton.setSelected(controller.pageProvider.isBookmarked());
				}
			}
		});

		controller.initSpeech();
	}

	/** Shows an icon for each item of the page on screen; a tap opens the item. */
	public void refreshNotification() {
		mNotificationContainer.removeAllViews();
		if (controller.content != null) {
			for (final Content content : controller.content.getCurrentContents()) {
				if (content.getContentType() == null
						|| (!enableConceptMap && content.getContentType() == ContentTypes.CONCEPT_MAP)) {
					continue;
				}
				ImageView icon = new ImageView(rootView.getContext());
				int image = LPHelper.getImageForType(content.getContentType());
				icon.setImageResource(image != -1 ? image : R.drawable.cmod_activity);
				icon.setContentDescription(content.getDisplayName());
				icon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						controller.launchFile(content.getContentType(), content);
					}
				});
				mNotificationContainer.addView(icon);
			}
		}
		if (controller.pageProvider != null) {
			bookmarkButton.setSelected(controller.pageProvider.isBookmarked());
		}
	}

	/** Takes tool tips, action popups and toasts off the page. */
	public void clearPopups() {
		if (mToolTipFrameLayout.getChildCount() > 0) {
			mToolTipFrameLayout.removeAllViews();
		}
		mTempHighlightToolTipView = null;
		ActionPopup.closeAll();
		for (Toast toast : toasts) {
			toast.cancel();
		}
		toasts.clear();
	}

	public void addToast(Toast toast) {
		toasts.add(toast);
	}

	/** The selection's tool tip: a button per highlight colour, and web searches of the words. */
	public ToolTip getHighLightToolTip(final LPController controller) {
		LinearLayout row = new LinearLayout(rootView.getContext());
		for (final int color : new int[] { TOOLTIP_HIGHLIGHT_COLOR1, TOOLTIP_HIGHLIGHT_COLOR2,
				TOOLTIP_HIGHLIGHT_COLOR3 }) {
			Button b = new Button(rootView.getContext());
			b.setText("Mark");
			b.setBackgroundColor(color | 0xFF000000);
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					controller.saveHighlightAnnotWithColor(color);
				}
			});
			row.addView(b);
		}
		for (final InPlaceWebView.SearchType type : InPlaceWebView.SearchType.values()) {
			Button b = new Button(rootView.getContext());
			b.setText(type.label);
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					controller.webSearch(type);
				}
			});
			row.addView(b);
		}
		return new ToolTip().withContentView(row).withColor(Color.WHITE);
	}

	/** A glossary word's meaning. */
	public ToolTip getGlossaryToolTip(Content content, LPController controller) {
		String meaning = content.getGlossaryMeaning() == null ? "" : content.getGlossaryMeaning();
		return new ToolTip().withText(content.getDisplayName() + ": " + meaning).withColor(Color.WHITE)
				.withTextColor(Color.BLACK);
	}

	/** A hotspot's name by its area; a tap opens it. */
	public void showHotspotToolTip(final Content content, Rect rect) {
		TextView label = new TextView(rootView.getContext());
		label.setText(content.getDisplayName());
		label.setTextColor(Color.WHITE);
		label.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				controller.launchFile(content.getContentType(), content);
			}
		});
		mToolTipFrameLayout.showToolTipForRect(new ToolTip().withContentView(label).withColor(0xFF00A9E0), rect);
	}

	/** Keeps the tool tips by their areas when the page scrolls. */
	public void updateToolTipLayout(PointF scroll, Point pageSize) {
		if (mToolTipFrameLayout.getChildCount() == 0) {
			toolTipScroll = scroll;
			mToolTipFrameLayout.setTranslationX(0);
			mToolTipFrameLayout.setTranslationY(0);
		} else {
			mToolTipFrameLayout.setTranslationX(scroll.x - toolTipScroll.x);
			mToolTipFrameLayout.setTranslationY(scroll.y - toolTipScroll.y);
		}
	}

	public void setlCalipTouchListener(View.OnTouchListener listener) {
		lCalip.setOnTouchListener(listener);
	}

	public void setrCalipTouchListener(View.OnTouchListener listener) {
		rCalip.setOnTouchListener(listener);
	}

	/* in-place players: the container over the page, its frame, and the player's holder in it */

	public int getInPlaceContainerId() {
		return R.id.in_place_container;
	}

	public ViewGroup getInPlaceContainerView() {
		return (ViewGroup) inPlaceContainer;
	}

	/** Empties the player's holder and hides the container. */
	public void resetInPlaceContainer() {
		ViewGroup holder = (ViewGroup) inPlaceContainer.findViewById(R.id.in_place_holder);
		holder.removeAllViews();
		holder.setBackgroundColor(Color.TRANSPARENT);
		inPlaceContainer.findViewById(R.id.top_control).setVisibility(View.VISIBLE);
		inPlaceContainer.findViewById(R.id.in_place_frame_layout).setVisibility(View.GONE);
		inPlaceContainer.setClickable(false);
		inPlaceContainer.setVisibility(View.GONE);
	}
}

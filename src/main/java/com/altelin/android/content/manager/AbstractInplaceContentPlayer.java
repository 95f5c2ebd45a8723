package com.altelin.android.content.manager;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.altelin.android.content.AltelinCatalog;
import com.altelin.lib.IInPlaceConsumer;
import com.altelin.lib.UsageRecorder;
import com.altelin.livepage.utils.Content;

/**
 * A player that opens an item of a live page over the page itself, in the screen's in-place
 * container: a frame (inPlaceFrameLayout) with a bar to close it or make it full screen
 * (top_control) over the holder the player puts its views in (inPlaceHolder). The time it is open
 * is recorded as the item's usage unless mAllowRecording is cleared.
 */
public abstract class AbstractInplaceContentPlayer {

	public enum Type {
		AUDIO_PLAYER, IGN_VIDEO_PLAYER, CONCEPT_MAP, IMAGE_GALLERY, TEXT_BOOK_READER, QUIZ, MEDIA_PLAYER, WEBVIEW,
		VIDEOCIPHER_PLAYER
	}

	/** How much of the screen the frame takes: a dialog-sized box, most of it, or all of it. */
	public enum Mode {
		DIALOG, SCREEN, FULL_SCREEN
	}

	protected final IInPlaceConsumer mController;
	protected final Activity mActivity;
	protected final Content mContent;
	protected ViewGroup mContainer;
	protected ViewGroup inPlaceFrameLayout;
	protected ViewGroup inPlaceHolder;
	protected String filePath;
	protected String contentId;
	protected Mode currentPlayerMode = Mode.SCREEN;
	protected boolean mAllowRecording = true;

	private final Type type;
	private UsageRecorder usageRecorder;

	public AbstractInplaceContentPlayer(IInPlaceConsumer controller, Content content, Type type) {
		this.mController = controller;
		this.mActivity = controller.getActivity();
		this.mContent = content;
		this.type = type;
		if (content != null) {
			filePath = content.getPhysicalPath();
			contentId = content.getLogicalPath();
		}
	}

	public AbstractInplaceContentPlayer(IInPlaceConsumer controller, Type type) {
		this(controller, null, type);
	}

	public Type getType() {
		return type;
	}

	/** Opens the container: the frame and its bar, an empty holder. */
	public void initialize() {
		mContainer = mController.getInPlaceContainerView();
		inPlaceFrameLayout = (ViewGroup) mContainer.findViewById(R.id.in_place_frame_layout);
		inPlaceHolder = (ViewGroup) inPlaceFrameLayout.findViewById(R.id.in_place_holder);
		inPlaceHolder.removeAllViews();
		mContainer.setBackgroundResource(R.color.in_place_dim);
		mContainer.setVisibility(View.VISIBLE);
		inPlaceFrameLayout.setVisibility(View.VISIBLE);
		inPlaceHolder.setVisibility(View.VISIBLE);
		inPlaceFrameLayout.findViewById(R.id.in_place_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mController.closePlayer();
			}
		});
		inPlaceFrameLayout.findViewById(R.id.in_place_fullscreen).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPlayerMode(currentPlayerMode == Mode.FULL_SCREEN ? Mode.SCREEN : Mode.FULL_SCREEN);
			}
		});
		setPlayerMode(currentPlayerMode);
	}

	/** Starts playing; the usage is timed from here. */
	public void start() {
		if (mAllowRecording && contentId != null) {
			usageRecorder = new UsageRecorder(mActivity);
			usageRecorder.startUsageRecording();
		}
	}

	/** Stops and takes the player's views away; its usage is stored. */
	public void close() {
		if (usageRecorder != null) {
			String bookId = AltelinCatalog.getinstance().getCurrentBook() == null ? null
					: AltelinCatalog.getinstance().getCurrentBook().getBookId();
			String classType = mContent == null || mContent.getContentType() == null ? ""
					: mContent.getContentType().value;
			usageRecorder.stopAndAddUsageEntry(contentId, filePath, bookId, classType, type.name().toLowerCase());
			usageRecorder = null;
		}
		if (inPlaceHolder != null) {
			inPlaceHolder.removeAllViews();
		}
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
		close();
	}

	/** Back closes the player. */
	public void onBackPressed() {
		mController.closePlayer();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		setPlayerMode(currentPlayerMode);
	}

	/** Sizes the frame: FULL_SCREEN fills the screen, SCREEN leaves a tenth round it, DIALOG a quarter. */
	public void setPlayerMode(Mode mode) {
		currentPlayerMode = mode;
		if (inPlaceFrameLayout == null) {
			return;
		}
		Point size = mController.getParentSize();
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) inPlaceFrameLayout.getLayoutParams();
		int marginX = mode == Mode.FULL_SCREEN ? 0 : size.x / (mode == Mode.DIALOG ? 4 : 10);
		int marginY = mode == Mode.FULL_SCREEN ? 0 : size.y / (mode == Mode.DIALOG ? 4 : 10);
		params.leftMargin = marginX;
		params.rightMargin = marginX;
		params.topMargin = marginY;
		params.bottomMargin = marginY;
		inPlaceFrameLayout.requestLayout();
	}

	/** While the player is up the page underneath takes no touches. */
	protected void freezeLivePage() {
		mContainer.setClickable(true);
	}
}

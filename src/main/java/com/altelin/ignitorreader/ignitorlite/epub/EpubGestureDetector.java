package com.altelin.ignitorreader.ignitorlite.epub;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Touches on the page: a tap shows or hides the tool bars (or, while a sticky note is being
 * placed, puts it at the tap), a long press selects the words there, and a sideways swipe turns
 * the page.
 */
public class EpubGestureDetector extends GestureDetector.SimpleOnGestureListener {

	private static final int MIN_SWIPE = 100;

	private final BookController controller;

	public EpubGestureDetector(BookController controller) {
		this.controller = controller;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		if (controller.toolBarActive) {
			controller.hideAnnotToolBar();
		} else if (controller.mStickyNotesEnabled) {
			controller.showAnnotToolBar((int) e.getRawX(), (int) e.getRawY());
		} else {
			controller.toggleToolbars();
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		controller.showAnnotToolBar((int) e.getRawX(), (int) e.getRawY());
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 == null || controller.toolBarActive) {
			return false;
		}
		float dx = e2.getX() - e1.getX();
		if (Math.abs(dx) < MIN_SWIPE || Math.abs(dx) < Math.abs(e2.getY() - e1.getY())) {
			return false;
		}
		if (dx < 0) {
			controller.openPageRight();
		} else {
			controller.openPageLeft();
		}
		return true;
	}
}

package com.altelin.ignitorreader.ignitorlite.epub;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Dragging one of the two handles of a text selection: the handle follows the finger, and when
 * it is let go the page selects the text between the handles.
 */
abstract class CalipListener implements View.OnTouchListener {

	protected final BookController controller;
	private float downX, downY;
	private int startLeft, startTop;

	CalipListener(BookController controller) {
		this.controller = controller;
	}

	/** Keeps the handle's new top-left corner in the controller's selection. */
	protected abstract void moved(int left, int top);

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getRawX();
			downY = event.getRawY();
			startLeft = lp.leftMargin;
			startTop = lp.topMargin;
			return true;
		case MotionEvent.ACTION_MOVE:
			lp.leftMargin = Math.max(0, Math.min(controller.maxWidth, startLeft + (int) (event.getRawX() - downX)));
			lp.topMargin = Math.max(0, Math.min(controller.maxHeight, startTop + (int) (event.getRawY() - downY)));
			v.setLayoutParams(lp);
			moved(lp.leftMargin, lp.topMargin);
			return true;
		case MotionEvent.ACTION_UP:
			controller.setHandles();
			return true;
		default:
			return false;
		}
	}
}

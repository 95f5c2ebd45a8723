package com.altelin.Utils;

import android.view.MotionEvent;
import android.view.View;

import com.altelin.android.content.manager.LPController;

/**
 * Drags a selection handle: the selection's end follows the finger, the magnifier shows the word
 * at it, and the handles settle on the selected words when the finger lifts.
 */
abstract class CalipListener implements View.OnTouchListener {

	protected final LPController controller;

	CalipListener(LPController controller) {
		this.controller = controller;
	}

	/** Sets the selection's end from the handle's position on the page view. */
	abstract void moveTo(SelectionHelper helper, int x, int y);

	abstract LPController.Magnifier side();

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		View page = controller.getViewHolder().pdfView;
		int[] pageAt = new int[2];
		page.getLocationOnScreen(pageAt);
		SelectionHelper helper = controller.selectionHelper;
		int x = helper.clampX(event.getRawX() - pageAt[0]);
		// the handle hangs below the line it selects
		int y = helper.clampY(event.getRawY() - pageAt[1] - helper.getHandleHeight());
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_MOVE:
			moveTo(helper, x, y);
			controller.setCaliperHandles();
			controller.showMagnifier(side());
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			controller.setCalipersFromSelection();
			return true;
		default:
			return false;
		}
	}
}

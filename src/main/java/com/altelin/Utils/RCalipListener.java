package com.altelin.Utils;

import com.altelin.android.content.manager.LPController;

/** The right (end) handle of a selection. */
public class RCalipListener extends CalipListener {

	public RCalipListener(LPController controller) {
		super(controller);
	}

	@Override
	void moveTo(SelectionHelper helper, int x, int y) {
		helper.x2 = x;
		helper.y2 = y;
	}

	@Override
	LPController.Magnifier side() {
		return LPController.Magnifier.RIGHT;
	}
}

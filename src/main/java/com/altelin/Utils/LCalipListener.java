package com.altelin.Utils;

import com.altelin.android.content.manager.LPController;

/** The left (start) handle of a selection. */
public class LCalipListener extends CalipListener {

	public LCalipListener(LPController controller) {
		super(controller);
	}

	@Override
	void moveTo(SelectionHelper helper, int x, int y) {
		helper.x1 = x;
		helper.y1 = y;
	}

	@Override
	LPController.Magnifier side() {
		return LPController.Magnifier.LEFT;
	}
}

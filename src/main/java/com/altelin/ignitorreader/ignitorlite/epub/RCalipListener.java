package com.altelin.ignitorreader.ignitorlite.epub;

/**
 * The handle at the end of a text selection.
 */
public class RCalipListener extends CalipListener {

	public RCalipListener(BookController controller) {
		super(controller);
	}

	@Override
	protected void moved(int left, int top) {
		controller.selectionHelper.x2 = left;
		controller.selectionHelper.y2 = top;
	}
}

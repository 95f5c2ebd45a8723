package com.altelin.ignitorreader.ignitorlite.epub;

/**
 * The handle at the start of a text selection.
 */
public class LCalipListener extends CalipListener {

	public LCalipListener(BookController controller) {
		super(controller);
	}

	@Override
	protected void moved(int left, int top) {
		controller.selectionHelper.x1 = left;
		controller.selectionHelper.y1 = top;
	}
}

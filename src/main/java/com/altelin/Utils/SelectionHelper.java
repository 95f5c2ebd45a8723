package com.altelin.Utils;

/**
 * The two ends of a text selection on the page view, in view pixels: (x1, y1) under the left
 * handle, (x2, y2) under the right one, each kept within the view.
 */
public class SelectionHelper {

	public int x1, y1, x2, y2;
	private int maxWidth;
	private int maxHeight;
	private int handleHeight;

	/** A new selection on a view of maxWidth x maxHeight with handles of the given size. */
	public void reset(int maxWidth, int maxHeight, int handleWidth, int handleHeight) {
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
		this.handleHeight = handleHeight;
		x1 = y1 = x2 = y2 = 0;
	}

	/** A position kept on the view. */
	int clampX(float x) {
		return (int) Math.max(0, Math.min(maxWidth > 0 ? maxWidth : x, x));
	}

	int clampY(float y) {
		return (int) Math.max(0, Math.min(maxHeight > 0 ? maxHeight : y, y));
	}

	int getHandleHeight() {
		return handleHeight;
	}
}

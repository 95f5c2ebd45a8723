// Stand-in for the Readium SDK launcher (org.readium.sdk.android.launcher), not served here: the
// two ends of a text selection on the reader's web view, (x1, y1) and (x2, y2) in view pixels.
package org.readium.sdk.android.launcher;

public class SelectionHelper {

	public int x1, y1, x2, y2;

	/**
	 * Starts a new selection on a view of maxWidth x maxHeight with drag handles of handleWidth x
	 * handleHeight: both ends go back to the view's top-left corner until the page reports the
	 * selected text's bounds.
	 */
	public void reset(int maxWidth, int maxHeight, int handleWidth, int handleHeight) {
		x1 = y1 = x2 = y2 = 0;
	}
}

// Stand-in for Radaee PDF (com.radaee.pdf), not served here: one word of a page's text, w, with
// its bounds in PDF points from the page's top-left corner (y grows downwards).
package com.radaee.pdf;

import android.graphics.RectF;

public class TextWord extends RectF {

	public String w;

	public TextWord(String w, float left, float top, float right, float bottom) {
		super(left, top, right, bottom);
		this.w = w;
	}
}

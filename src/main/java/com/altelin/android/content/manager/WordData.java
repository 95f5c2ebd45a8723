package com.altelin.android.content.manager;

import android.graphics.RectF;

import com.radaee.pdf.TextWord;

/**
 * A word of the page under a point: its bounds on the drawn page (pixels, from the page's corner)
 * and the word itself (bounds in PDF points).
 */
public class WordData {

	public RectF rect;
	public TextWord word;

	WordData(RectF rect, TextWord word) {
		this.rect = rect;
		this.word = word;
	}
}

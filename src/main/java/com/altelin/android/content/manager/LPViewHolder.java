package com.altelin.android.content.manager;

/**
 * The views of a live page. The three highlight colours of its tool tip are also the colours of
 * the epub reader's highlight buttons.
 */
public class LPViewHolder {

	/** ARGB, half transparent so the text shows through. */
	public static final int TOOLTIP_HIGHLIGHT_COLOR1 = 0x80FFEB3B;
	public static final int TOOLTIP_HIGHLIGHT_COLOR2 = 0x808BC34A;
	public static final int TOOLTIP_HIGHLIGHT_COLOR3 = 0x8029B6F6;
}

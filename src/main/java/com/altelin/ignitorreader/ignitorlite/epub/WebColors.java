package com.altelin.ignitorreader.ignitorlite.epub;

/**
 * The colours a reader can give a highlight.
 */
public final class WebColors {

	public enum Color {
		YELLOW(0x80FFEB3B), GREEN(0x808BC34A), BLUE(0x8029B6F6), PINK(0x80F48FB1);

		/** ARGB, half transparent so the text shows through. */
		public final int value;

		Color(int value) {
			this.value = value;
		}
	}

	private WebColors() {
	}
}

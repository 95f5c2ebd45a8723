package com.altelin.android.content.annotations;

/**
 * The kinds of marks a reader can put on a live page.
 */
public enum AnnotationType {
	HIGHLIGHT, UNDERLINE, STRIKETHROUGH, NOTE, FREEDRAW, ERASER, ASSET
}

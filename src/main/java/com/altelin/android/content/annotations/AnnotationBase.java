package com.altelin.android.content.annotations;

/**
 * A mark on a live page; its type tells which kind it is.
 */
public abstract class AnnotationBase {

	private final AnnotationType type;

	protected AnnotationBase(AnnotationType type) {
		this.type = type;
	}

	public AnnotationType getType() {
		return type;
	}
}

package com.altelin.android.content.annotations;

/**
 * A sticky note on a live page.
 */
public class NoteAnnotation extends AnnotationBase {

	public NoteAnnotation() {
		super(AnnotationType.NOTE);
	}
}

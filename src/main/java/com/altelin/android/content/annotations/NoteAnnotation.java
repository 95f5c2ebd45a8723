package com.altelin.android.content.annotations;

/**
 * A sticky note on a live page, pinned at (x, y) in PDF points.
 */
public class NoteAnnotation extends AnnotationBase {

	private float x;
	private float y;
	private String title = "";
	private String text = "";

	public NoteAnnotation() {
		super(AnnotationType.NOTE);
	}

	public NoteAnnotation(float x, float y, String title, String text) {
		this();
		this.x = x;
		this.y = y;
		this.title = title;
		this.text = text;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}

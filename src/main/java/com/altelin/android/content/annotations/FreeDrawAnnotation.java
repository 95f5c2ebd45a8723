package com.altelin.android.content.annotations;

import java.util.ArrayList;
import java.util.List;

/**
 * A free-hand drawing on a live page, made of segments the eraser can take out one by one.
 */
public class FreeDrawAnnotation extends AnnotationBase {

	private final List<Segment> segments = new ArrayList<Segment>();
	private float width = 5;
	private int color = 0xffcb5561;

	public FreeDrawAnnotation() {
		super(AnnotationType.FREEDRAW);
	}

	/** The pen: its width (PDF points) and colour (ARGB). */
	public void setBrush(float width, int color) {
		this.width = width;
		this.color = color;
	}

	public float getWidth() {
		return width;
	}

	public int getColor() {
		return color;
	}

	/** The live list: removing a segment from it erases that segment. */
	public List<Segment> getSegments() {
		return segments;
	}

	public static class Segment {

		private final PathActions pathActions;

		public Segment(PathActions pathActions) {
			this.pathActions = pathActions;
		}

		public PathActions getPathActions() {
			return pathActions;
		}
	}
}

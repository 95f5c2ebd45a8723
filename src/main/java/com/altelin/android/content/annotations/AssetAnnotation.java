package com.altelin.android.content.annotations;

import android.content.Context;

import java.util.List;

/**
 * An asset icon placed on a live page at (x, y) in page units. It lies in the list of its page's
 * annotations, and deleting it takes it off that page.
 */
public class AssetAnnotation extends AnnotationBase {

	private final List<AnnotationBase> page;
	private float x;
	private float y;

	public AssetAnnotation(List<AnnotationBase> page, float x, float y) {
		super(AnnotationType.ASSET);
		this.page = page;
		this.x = x;
		this.y = y;
		page.add(this);
	}

	public void setLocation(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void delete(Context context) {
		page.remove(this);
	}
}

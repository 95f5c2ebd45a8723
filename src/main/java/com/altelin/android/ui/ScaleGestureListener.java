package com.altelin.android.ui;

import android.view.ScaleGestureDetector;

/**
 * A pinch: when it ends, the listener gets how much the fingers spread (over 1) or closed (under
 * 1) over the whole gesture.
 */
public class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

	public interface ScaleChangeListener {
		void onScaleChange(float value);
	}

	private final ScaleChangeListener listener;
	private float scale;

	public ScaleGestureListener(ScaleChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		scale = 1f;
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		scale *= detector.getScaleFactor();
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		listener.onScaleChange(scale);
	}
}

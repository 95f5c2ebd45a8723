package com.altelin.android.content.annotations;

import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

/**
 * The strokes of a free-hand drawing in page units: each stroke starts with moveTo and goes on
 * with lineTo. toPath draws them at a page scale.
 */
public class PathActions {

	/** x, y and whether the point starts a new stroke. */
	private final List<float[]> points = new ArrayList<float[]>();

	public void moveTo(float x, float y) {
		points.add(new float[] { x, y, 1 });
	}

	public void lineTo(float x, float y) {
		points.add(new float[] { x, y, 0 });
	}

	/** The strokes as a path, every coordinate multiplied by scale. */
	public Path toPath(float scale) {
		Path path = new Path();
		for (float[] p : points) {
			if (p[2] == 1) {
				path.moveTo(p[0] * scale, p[1] * scale);
			} else {
				path.lineTo(p[0] * scale, p[1] * scale);
			}
		}
		return path;
	}
}

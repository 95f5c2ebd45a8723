package com.altelin.android.content.annotations;

import android.graphics.Path;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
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

	/** The same strokes moved by (dx, dy), then every coordinate multiplied by factor. */
	public PathActions mapped(float dx, float dy, float factor) {
		PathActions mapped = new PathActions();
		for (float[] p : points) {
			mapped.points.add(new float[] { (p[0] + dx) * factor, (p[1] + dy) * factor, p[2] });
		}
		return mapped;
	}

	public boolean isEmpty() {
		return points.isEmpty();
	}

	/** Writes the points: their count, then x, y and the stroke flag of each. */
	public void writeTo(DataOutputStream out) throws IOException {
		out.writeInt(points.size());
		for (float[] p : points) {
			out.writeFloat(p[0]);
			out.writeFloat(p[1]);
			out.writeBoolean(p[2] == 1);
		}
	}

	/** Reads points written by writeTo. */
	public static PathActions readFrom(DataInputStream in) throws IOException {
		PathActions actions = new PathActions();
		int n = in.readInt();
		for (int i = 0; i < n; i++) {
			float x = in.readFloat();
			float y = in.readFloat();
			actions.points.add(new float[] { x, y, in.readBoolean() ? 1 : 0 });
		}
		return actions;
	}
}

package com.altelin.android.content.manager;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.altelin.android.content.annotations.AnnotationBase;
import com.altelin.android.content.annotations.AssetAnnotation;
import com.altelin.android.content.annotations.FreeDrawAnnotation;
import com.altelin.android.content.annotations.NoteAnnotation;

/**
 * Shades the area of one mark of the page while an action is offered on it. The mark is drawn at
 * scale, the page's corner at (sx, sy) on the view.
 */
public class ShadowPainter {

	private final RectF area;
	private final Paint paint = new Paint();

	public ShadowPainter(AnnotationBase annot, float scale, float sx, float sy) {
		RectF bounds = new RectF();
		if (annot instanceof NoteAnnotation) {
			NoteAnnotation n = (NoteAnnotation) annot;
			bounds.set(n.getX(), n.getY(), n.getX() + PageProvider.NOTE_SIZE, n.getY() + PageProvider.NOTE_SIZE);
		} else if (annot instanceof AssetAnnotation) {
			AssetAnnotation a = (AssetAnnotation) annot;
			bounds.set(a.getX(), a.getY(), a.getX() + PageProvider.NOTE_SIZE, a.getY() + PageProvider.NOTE_SIZE);
		} else if (annot instanceof PageProvider.MarkupAnnotation) {
			bounds.setEmpty();
			for (RectF r : ((PageProvider.MarkupAnnotation) annot).rects) {
				bounds.union(r);
			}
		} else if (annot instanceof FreeDrawAnnotation) {
			for (FreeDrawAnnotation.Segment seg : ((FreeDrawAnnotation) annot).getSegments()) {
				RectF r = new RectF();
				seg.getPathActions().toPath(1).computeBounds(r, true);
				bounds.union(r);
			}
		}
		area = new RectF(bounds.left * scale + sx - 4, bounds.top * scale + sy - 4, bounds.right * scale + sx + 4,
				bounds.bottom * scale + sy + 4);
		paint.setColor(0x55000000);
		paint.setStyle(Paint.Style.FILL);
	}

	public void paint(Canvas canvas) {
		canvas.drawRect(area, paint);
	}

	public RectF getArea() {
		return area;
	}
}

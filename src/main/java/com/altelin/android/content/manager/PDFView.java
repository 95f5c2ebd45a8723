package com.altelin.android.content.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.altelin.android.content.annotations.AssetAnnotation;
import com.altelin.android.content.annotations.FreeDrawAnnotation;
import com.altelin.android.content.annotations.PathActions;
import com.radaee.pdf.TextWord;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the page a PageProvider drew, scrolled by (mTotalX, mTotalY) (the page's top-left corner
 * on the view, 0 or less), with what is being done on it: a drawing in progress, the words
 * selected, the line being read aloud, a mark's overlay. A drag scrolls a page larger than the view
 * unless the view is locked by a tool.
 */
public class PDFView extends View {

	/** Told of the reader's changes to the view. */
	public interface ChangeListener {
		void onZoomChange(boolean zoomFlag);

		void onNightModeToggle(boolean isDayMode);

		void onScrollChanged();
	}

	/** Words selected on the page (TextWords, bounds in PDF points), in reading order. */
	public static class TempSelectionHolder {
		public final List<RectF> rects = new ArrayList<RectF>();

		public String getSelectionText() {
			StringBuilder text = new StringBuilder();
			for (RectF r : rects) {
				if (r instanceof TextWord) {
					text.append(text.length() > 0 ? " " : "").append(((TextWord) r).w);
				}
			}
			return text.toString();
		}
	}

	/** A path being drawn on the view that also keeps its strokes' points (moveTo starts a stroke). */
	public static class EditPath extends Path {
		private final List<PathActions> strokes = new ArrayList<PathActions>();

		@Override
		public void moveTo(float x, float y) {
			super.moveTo(x, y);
			PathActions stroke = new PathActions();
			stroke.moveTo(x, y);
			strokes.add(stroke);
		}

		@Override
		public void lineTo(float x, float y) {
			super.lineTo(x, y);
			last(x, y).lineTo(x, y);
		}

		@Override
		public void quadTo(float x1, float y1, float x2, float y2) {
			super.quadTo(x1, y1, x2, y2);
			last(x2, y2).lineTo(x2, y2);
		}

		private PathActions last(float x, float y) {
			if (strokes.isEmpty()) {
				moveTo(x, y);
			}
			return strokes.get(strokes.size() - 1);
		}

		@Override
		public void reset() {
			super.reset();
			strokes.clear();
		}
	}

	public float mTotalX;
	public float mTotalY;
	/** An overlay painted over the page (a mark's shadow), or null. */
	public ShadowPainter overlayPainter;
	/** The drawing in progress, in view pixels. */
	public EditPath rPath = new EditPath();
	public TempSelectionHolder tempSelection;

	private PageProvider provider;
	private ChangeListener listener;
	private int logicalPageNumber;
	private boolean editing;
	private boolean locked;
	private float brushWidth = 5;
	private int brushColor = Color.parseColor("#cb5561");
	private RectF speechHL;
	private RectF searchHL;
	private AssetAnnotation activeAsset;
	private float lastX = Float.NaN;
	private float lastY;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PDFView(Context context) {
		super(context);
	}

	public PDFView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPageProvider(PageProvider provider) {
		if (this.provider == provider) {
			return;
		}
		removeProvider();
		this.provider = provider;
		if (provider != null) {
			provider.attach(this);
		}
		mTotalX = 0;
		mTotalY = 0;
		invalidate();
	}

	public void removeProvider() {
		if (provider != null) {
			provider.detach(this);
		}
		provider = null;
	}

	public void setPdfChangeListener(ChangeListener listener) {
		this.listener = listener;
	}

	public void setLogicalPageNumber(int logicalPageNumber) {
		this.logicalPageNumber = logicalPageNumber;
	}

	/** The page as drawn now (null before a page is drawn). */
	public Bitmap getPageImage() {
		return provider == null ? null : provider.getPageBitmap();
	}

	/* ---------------------------------------------------------------- tools */

	/** Starts a drawing. */
	public void newEditPath() {
		editing = true;
		rPath.reset();
	}

	public void clearEditPath() {
		editing = false;
		rPath.reset();
	}

	public boolean isEditing() {
		return editing;
	}

	public void setBrushWidthAndColor(float width, int color) {
		brushWidth = width;
		brushColor = color;
		invalidate();
	}

	public float getBrushWidth() {
		return brushWidth;
	}

	public int getBrushColor() {
		return brushColor;
	}

	/** The strokes drawn so far, in view pixels. */
	public List<FreeDrawAnnotation.Segment> getSegments() {
		List<FreeDrawAnnotation.Segment> segments = new ArrayList<FreeDrawAnnotation.Segment>();
		for (PathActions stroke : rPath.strokes) {
			segments.add(new FreeDrawAnnotation.Segment(stroke));
		}
		return segments;
	}

	/** A tool is in use: drags no longer scroll the page. */
	public void lock() {
		locked = true;
	}

	public void unlock() {
		locked = false;
	}

	public void actiateAsset(AssetAnnotation asset) {
		activeAsset = asset;
	}

	public void deactivateAsset() {
		activeAsset = null;
		invalidate();
	}

	/** Marks the line being read aloud (PDF points). */
	public void addSpeechHL(float l, float t, float r, float b) {
		speechHL = new RectF(l, t, r, b);
	}

	public void removeSpeechHL() {
		speechHL = null;
	}

	/** Marks a found passage (PDF points); null takes the mark away. */
	public void showSearchHL(RectF rect) {
		searchHL = rect;
		invalidate();
	}

	/* ---------------------------------------------------------------- coordinates */

	private float scale() {
		return provider == null ? 1f : provider.getScale();
	}

	/** A point of the view as a point of the page, in PDF points. */
	public PointF getPdfPointFromScreenPoint(float x, float y) {
		float scale = scale();
		return new PointF((x - mTotalX) / scale, (y - mTotalY) / scale);
	}

	/** An area of the drawn page (pixels from the page's corner) as an area of the view. */
	public RectF getScreenRectFromPdfViewRectF(RectF rect) {
		RectF screen = new RectF(rect);
		screen.offset(mTotalX, mTotalY);
		return screen;
	}

	public PointF getScrollOffset() {
		return new PointF(mTotalX, mTotalY);
	}

	/** Keeps the page over the view: it scrolls no further than its edges. */
	void clampScroll() {
		if (provider == null) {
			return;
		}
		android.graphics.Point size = provider.getSize();
		mTotalX = Math.max(Math.min(0, getWidth() - size.x), Math.min(0, mTotalX));
		mTotalY = Math.max(Math.min(0, getHeight() - size.y), Math.min(0, mTotalY));
	}

	/* ---------------------------------------------------------------- selection */

	/** Selects the word under a long press. */
	public void initPlaceHolder(WordData word) {
		tempSelection = new TempSelectionHolder();
		tempSelection.rects.add(word.word);
		invalidate();
	}

	/** While the selection handles hold the view, a drag selects the words it spans. */
	public void updatePlaceHolder(PointF start, MotionEvent event) {
		LPController controller = LPController.getInstance();
		if (locked && !editing && controller != null && controller.locked) {
			updatePlaceHolder((int) start.x, (int) start.y, (int) event.getX(), (int) event.getY());
		}
	}

	/** Selects the words from the one nearest (x1, y1) to the one nearest (x2, y2), view pixels. */
	public void updatePlaceHolder(int x1, int y1, int x2, int y2) {
		if (provider == null) {
			return;
		}
		List<TextWord> words = provider.getWords();
		int from = nearestWord(words, getPdfPointFromScreenPoint(x1, y1));
		int to = nearestWord(words, getPdfPointFromScreenPoint(x2, y2));
		if (from < 0 || to < 0) {
			return;
		}
		tempSelection = new TempSelectionHolder();
		for (int i = Math.min(from, to); i <= Math.max(from, to); i++) {
			tempSelection.rects.add(words.get(i));
		}
		invalidate();
	}

	private static int nearestWord(List<TextWord> words, PointF p) {
		int best = -1;
		float bestDistance = Float.MAX_VALUE;
		for (int i = 0; i < words.size(); i++) {
			TextWord w = words.get(i);
			if (w.contains(p.x, p.y)) {
				return i;
			}
			float dx = Math.max(0, Math.max(w.left - p.x, p.x - w.right));
			float dy = Math.max(0, Math.max(w.top - p.y, p.y - w.bottom));
			float d = dx * dx + dy * dy;
			if (d < bestDistance) {
				bestDistance = d;
				best = i;
			}
		}
		return best;
	}

	public void removePlaceHolder() {
		tempSelection = null;
		invalidate();
	}

	/* ---------------------------------------------------------------- touch and drawing */

	/**
	 * Scrolls the page by a drag. A down is never taken here, so the screen's own touch handling
	 * gets the whole gesture and hands on what it leaves.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			return false;
		case MotionEvent.ACTION_MOVE:
			if (locked || provider == null) {
				return false;
			}
			if (Float.isNaN(lastX)) {
				lastX = event.getX();
				lastY = event.getY();
				return false;
			}
			float oldX = mTotalX, oldY = mTotalY;
			mTotalX += event.getX() - lastX;
			mTotalY += event.getY() - lastY;
			lastX = event.getX();
			lastY = event.getY();
			clampScroll();
			if (oldX != mTotalX || oldY != mTotalY) {
				if (listener != null) {
					listener.onScrollChanged();
				}
				invalidate();
				return true;
			}
			return false;
		default:
			lastX = Float.NaN;
			return false;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.LTGRAY);
		Bitmap page = getPageImage();
		if (page == null) {
			return;
		}
		canvas.drawBitmap(page, mTotalX, mTotalY, null);
		float scale = scale();
		paint.setStyle(Paint.Style.FILL);
		if (speechHL != null) {
			paint.setColor(0x4400A9E0);
			canvas.drawRect(pageRect(speechHL, scale), paint);
		}
		if (searchHL != null) {
			paint.setColor(0x66FFFF00);
			canvas.drawRect(pageRect(searchHL, scale), paint);
		}
		if (tempSelection != null) {
			paint.setColor(0x5533B5E5);
			for (RectF r : tempSelection.rects) {
				canvas.drawRect(pageRect(r, scale), paint);
			}
		}
		if (activeAsset != null) {
			paint.setColor(0x884FC3F7);
			canvas.drawRect(pageRect(new RectF(activeAsset.getX(), activeAsset.getY(),
					activeAsset.getX() + PageProvider.NOTE_SIZE, activeAsset.getY() + PageProvider.NOTE_SIZE), scale), paint);
		}
		if (editing) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(brushColor);
			paint.setStrokeWidth(brushWidth);
			canvas.drawPath(rPath, paint);
		}
		if (overlayPainter != null) {
			overlayPainter.paint(canvas);
		}
	}

	private RectF pageRect(RectF r, float scale) {
		return new RectF(r.left * scale + mTotalX, r.top * scale + mTotalY, r.right * scale + mTotalX,
				r.bottom * scale + mTotalY);
	}
}

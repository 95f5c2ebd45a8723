/*
 * Custom view that draws up to three text watermarks at random positions and moves them on a
 * timer. setWms copies specs into the fixed entry slots, measures each entry's text with its own
 * paint and posts repositionTask to the view's queue. Each run of that task picks new positions
 * inside the padding, invalidates and posts itself again after intervalMs. onDraw only paints the
 * entries at their stored coordinates, and clearWatermarks empties the slots and cancels the
 * timer. The colour, alpha and size setters write through to existing entries and measure them
 * again.
 */
package com.ralronia.aegis.player.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

public class WatermarkView extends View {

    /**
     * Fixed array of entryCount slots; empty slots stay null and every loop skips them.
     */
    private WatermarkEntry[] entries;
    private int maxX, maxY;
    private float watermarkWidth, watermarkHeight;

    private static final int DEFAULT_COLOR = 0xFFFF0000;
    private int color = DEFAULT_COLOR;
    private float dimensionPx = 0;
    private String watermarkText;
    private TextPaint textPaint;
    private int alpha = 200;

    // set once computeBounds has run; reset when new watermarks are set
    private boolean boundsComputed = false;
    /**
     * Guards against posting repositionTask twice; it is cleared wherever the task is cancelled.
     */
    private boolean scheduled = false;
    /**
     * Delay between repositions, 10 seconds by default; repositionTask reads it each time it posts
     * itself.
     */
    private int intervalMs = 10000;
    private final int entryCount = 3;

    public WatermarkView(Context context) {
        super(context);
        initialize(null, 0);
    }

    public WatermarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(attrs, 0);
    }

    public WatermarkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(attrs, defStyle);
    }

    private void initialize(AttributeSet attrs, int defStyle) {
        entries = new WatermarkEntry[entryCount];

        watermarkText = "";

        textPaint = new TextPaint();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.LEFT);

        measureEntries();
    }

    /**
     * Must run after any change to an entry's size, colour, alpha or text, because the paint holds
     * those values and randomizePositions relies on textWidth and textBottom.
     */
    private void measureEntries() {
        for (WatermarkEntry entry: entries) {
            if (entry == null) continue;

            // set font size from the entry's dimension in dp
            entry.textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, entry.dimensionDp, getResources().getDisplayMetrics());
            log(TAG, "dim in px = " + entry.textSizePx);
            entry.paint.setTextSize(entry.textSizePx);
            entry.paint.setColor(entry.color);
            entry.paint.setAlpha(entry.alpha);

            // measure the text width
            entry.textWidth = entry.paint.measureText(entry.text);

            // measurement of bounds depends on the chosen font and font size, so it must be done programmatically
            Paint.FontMetrics fm = entry.paint.getFontMetrics();
            entry.textBottom = fm.bottom;

            log(TAG, String.format("top = %f, bottom = %f, ascent = %f, descent = %f, leading = %f", fm.top, fm.bottom, fm.ascent, fm.descent, fm.leading));
        }
    }

    /**
     * Posts itself again after each run, so once started it keeps moving the watermarks every
     * intervalMs until removeCallbacks cancels it.
     */
    private Runnable repositionTask = new Runnable() {
        @Override
        public void run() {
            randomizePositions();
            try {
                postDelayed(this, intervalMs);
            } catch (Exception e) {
                log(TAG, Log.getStackTraceString(e));
            }
        }
    };

    /**
     * scheduled is set only once postDelayed returns without throwing, so a failed post can be
     * tried again later.
     */
    private void scheduleReposition() {
        if (!scheduled) {
            log(TAG, "starting randomization");
            try {
                postDelayed(repositionTask, intervalMs);
                scheduled = true;
            } catch (Exception e) {
                log(TAG, Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Replacing the array drops every entry, and removeCallbacks stops the timer, so the next
     * setWms starts both afresh.
     */
    public void clearWatermarks() {
        log(TAG, "overlays cleanUp");
        removeCallbacks(repositionTask);
        entries = new WatermarkEntry[entryCount];
        boundsComputed = false;
        scheduled = false;
        invalidate();
    }

    // alpha in [0.0, 1.0]
    public void setWmAlpha(double alpha) {
        // if valid alpha
        if (alpha >= 0 && alpha <= 1.0) {
            // Maps 0.0 to 1.0 onto 0 to 255 with truncation, so 0.5 gives 127, and copies the
            // result to every entry; an out-of-range value still measures and redraws but changes
            // nothing.
            this.alpha = (int)(255 * alpha);
            for (WatermarkEntry entry: entries) {
                if (entry != null) entry.alpha = this.alpha;
            }
        }

        measureEntries();

        invalidate();
    }

    /** time interval in milliseconds between each re-positioning */
    public void setWmInterval(int interval_ms) {
        // A task already queued keeps its old delay; the new interval applies from the next post.
        intervalMs = interval_ms;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int contentWidth = getWidth() - paddingLeft - paddingRight;
        int contentHeight = getHeight() - paddingTop - paddingBottom;


        for (WatermarkEntry entry: entries) {
            if (entry == null) continue;
            // drawText puts the baseline at y, which randomizePositions accounts for when it picks
            // positions.
            canvas.drawText(entry.text, entry.x, entry.y, entry.paint);
        }
    }

    /**
     * Runs at most once per setWms; boundsComputed stops any recomputation until setWms or
     * clearWatermarks resets it.
     */
    private void computeBounds() {
        if (!boundsComputed) {
            maxX = (int) (getWidth() - getPaddingRight() - watermarkWidth);
            log("padding", "bottom = " + getPaddingBottom());
            maxY = (int) (getHeight() - getPaddingBottom() - watermarkHeight);
            boundsComputed = true;
        }
    }

    /**
     * Per-watermark state: the spec values, the entry's own paint, sizes measured by
     * measureEntries and the current draw position, which starts at 0, 0.
     */
    private static class WatermarkEntry {
        private String text;
        private int x = 0, y = 0;
        private TextPaint paint = new TextPaint();
        private int color, alpha, dimensionDp;
        private float textSizePx, textWidth, textBottom;
        private int spacing;

        private WatermarkEntry(WatermarkSpec spec) {
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setTextAlign(Paint.Align.LEFT);
            text = spec.text;
            color = spec.color;
            alpha = spec.alpha;
            dimensionDp = spec.dimensionDp;
            spacing = spec.spacing;
        }
    }

    private void randomizePositions() {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int contentWidth = getWidth() - paddingLeft - paddingRight;
        int contentHeight = getHeight() - paddingTop - paddingBottom;

        for (WatermarkEntry entry: entries) {
            if (entry == null) continue;

            // Keeps the whole text width inside the padding: a view width of 1000, no padding and
            // text 200 wide give an x from 1 to 799.
            entry.x = randomInRange(paddingLeft, (int) (paddingLeft + contentWidth - entry.textWidth));
            // The lower limit adds the text size so the glyphs above the baseline fit, and the
            // upper limit subtracts the font bottom so descenders stay inside the padding.
            entry.y = randomInRange((int) (paddingTop + entry.textSizePx), (int) (paddingTop + contentHeight - entry.textBottom));
        }

        invalidate();
    }

    /** Generate a random integer strictly between min and max, or min + 1 when the range is too small */
    private int randomInRange(int min, int max) {
        // For example, (0, 800) yields 1 to 799, while (5, 6), and (5, 3) when the text is wider
        // than the space, both give 6.
        return (max - min < 2) ?
                min + 1
                : (int) (Math.random() * (max - min - 1)) + (min + 1);
    }

    /**
     * Fills at most entryCount slots from the front; extra specs are ignored, and slots past a
     * shorter array keep their old entries. The timer restarts, so entries sit at 0, 0 until the
     * first reposition after intervalMs; null input changes nothing.
     */
    public void setWms(WatermarkSpec[] wmSpecs ) {
        log(TAG, "setting wms");
        if (wmSpecs != null) {
            for (int i = 0; i < entryCount && i < wmSpecs.length; i++) {
                entries[i] = new WatermarkEntry(wmSpecs[i]);
            }
            measureEntries();
            boundsComputed = false;
            computeBounds();
            removeCallbacks(repositionTask);
            scheduled = false;
            scheduleReposition();
        }
    }


    public String getWmString() {
        return watermarkText;
    }

    public void setWmString(String wmText) {
        watermarkText = wmText;

        measureEntries();
    }

    public int getWmColor() {
        return color;
    }

    public void setWmColor(int wmColor) {
        color = wmColor;
        for (WatermarkEntry entry: entries) {
            if (entry != null) entry.color = wmColor;
        }

        measureEntries();
        invalidate();
    }

    public int getWmDimensionDp() {
        // Converts the stored pixel size back to dp, rounded: 48 px at density 2 gives 24.
        return (int) (dimensionPx / getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setWmDimensionDp(int wmDimension_dp) {
        // Every entry takes the new dp size and is measured again, which also updates its paint's
        // text size.
        dimensionPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, wmDimension_dp, getResources().getDisplayMetrics());
        log(TAG, "dim in px = " + dimensionPx);
        for (WatermarkEntry entry: entries) {
            if (entry != null) entry.dimensionDp = wmDimension_dp;
        }

        measureEntries();

        invalidate();
    }

    private static final String TAG = "VdoOverlays";

    private static void log(String tag, String msg) {
        VdoUtils.logInfo(tag, msg);
    }

}

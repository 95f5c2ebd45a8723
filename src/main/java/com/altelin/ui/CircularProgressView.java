package com.altelin.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with a percentage (0-100), with the percentage written
 * in the middle. Usage rings are coloured by how far they are (red, amber, green); download rings
 * can be drawn in one colour.
 */
public class CircularProgressView extends View {

    private static final int SINGLE_COLOR = Color.parseColor("#00a9e0");
    private static final int TRACK_COLOR = Color.parseColor("#e0e0e0");

    private int progress;
    private boolean showPercentage = true;
    private boolean singleColor;
    private boolean singleColorWhileDownload;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public CircularProgressView(Context context) {
        super(context);
        init();
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircularProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        ringPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.DKGRAY);
    }

    /** The percentage shown, kept within 0-100. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setShowPercentage(boolean showPercentage) {
        this.showPercentage = showPercentage;
        invalidate();
    }

    /** Draws the ring in one colour whatever the percentage. */
    public void showSingleColor(boolean singleColor) {
        this.singleColor = singleColor;
        invalidate();
    }

    /** Draws the ring in one colour until it is full, as download progress. */
    public void showSingleColorWhileDownload(boolean singleColorWhileDownload) {
        this.singleColorWhileDownload = singleColorWhileDownload;
        invalidate();
    }

    private int ringColor() {
        if (singleColor || (singleColorWhileDownload && progress < 100)) {
            return SINGLE_COLOR;
        }
        if (progress < 34) {
            return Color.parseColor("#ec5564");
        }
        if (progress < 67) {
            return Color.parseColor("#f6bb42");
        }
        return Color.parseColor("#8cc152");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        float stroke = size / 10f;
        float left = (getWidth() - size) / 2f + stroke / 2f;
        float top = (getHeight() - size) / 2f + stroke / 2f;
        bounds.set(left, top, left + size - stroke, top + size - stroke);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(TRACK_COLOR);
        canvas.drawArc(bounds, 0, 360, false, ringPaint);
        ringPaint.setColor(ringColor());
        canvas.drawArc(bounds, -90, 360f * progress / 100f, false, ringPaint);
        if (showPercentage) {
            textPaint.setTextSize(size / 4f);
            float y = bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(progress + "%", bounds.centerX(), y, textPaint);
        }
    }
}

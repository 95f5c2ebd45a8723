package com.altelin.common.app.assessment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A layout that draws a ring around its content, filled clockwise from the top for
 * {@code percentage} percent (a result figure); subclasses draw other rings.
 */
public class CustomRelativeRingLayout extends RelativeLayout {

    protected Context mContext;
    protected int percentage = 0;

    public CustomRelativeRingLayout(Context context) {
        super(context);
        mContext = context;
        setWillNotDraw(false);
    }

    public CustomRelativeRingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setWillNotDraw(false);
    }

    public CustomRelativeRingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawRing(this, percentage, canvas);
    }

    public int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getContext().getResources().getDisplayMetrics()));
    }

    public void drawRing(View layout, int percentage, Canvas canvas) {
        int strokeWidth = dpToPx(6);
        RectF bounds = new RectF(strokeWidth, strokeWidth, layout.getWidth() - strokeWidth,
                layout.getHeight() - strokeWidth);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(Color.parseColor("#e7e8e9"));
        canvas.drawArc(bounds, 0, 360, false, paint);
        paint.setColor(Color.parseColor("#00a9e0"));
        canvas.drawArc(bounds, -90, 360f * Math.max(0, Math.min(100, percentage)) / 100f, false, paint);
    }
}

/*
 * Draws a donut chart of two segments: a score share and its remainder out of 100, inside a view
 * squared to its smaller side. setPercentage stores the score and derives the remainder. onDraw
 * recomputes the centre, outer radius and inner radius, then draws the segments one after another
 * with drawPie. currentAngle is shared state: onDraw resets it and each drawPie advances it by its
 * sweep, so the next segment starts where the previous one ended. Colours and segment order depend
 * on the sign of the score and on the build name.
 */
package com.altelin.common.app.assessment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;

public class PieGraph extends LinearLayout {

	private Paint mPaint = new Paint();
	private float percentage, currentAngle, wrongPercentage;
	float radius, innerRadius, midX, midY;
	private RectF mRectF = new RectF();
	private boolean isScoreNegative = false;
	
	private Context mContext;

	public PieGraph(Context context) {
		super(context);
		mContext = context;
		setWillNotDraw(false);
	}

	public PieGraph(Context context, AttributeSet attr) {
		super(context, attr);
		mContext = context;
		setWillNotDraw(false);

	}

	public PieGraph(Context context, AttributeSet attr, int x) {
		super(context, attr, x);
		mContext = context;
		setWillNotDraw(false);

	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)

	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int tempSize, size = this.getMeasuredWidth(), size1 = this
				.getMeasuredHeight();

		tempSize = size;
		if (size1 < size)
			tempSize = size1;

		this.setMeasuredDimension(tempSize, tempSize);
	}

	@Override
	protected void onDraw(Canvas canvas)

	{
		super.onDraw(canvas);

		canvas.drawColor(Color.TRANSPARENT);
		mPaint.reset();
		mPaint.setAntiAlias(true);

		// Canvas angles run clockwise from three o'clock, so 270 degrees puts the start of the
		// first segment at twelve o'clock.
		currentAngle = 270;

		midX = getWidth() / 2;

		midY = getHeight() / 2;

		if (getWidth() < getHeight()) {
			radius = getWidth() / 2;

		} else {
			radius = getHeight() / 2;

		}

		// The band is 40 dp thick, measured inward from the outer radius.
		innerRadius = radius - dpToPx(40);

		
		// A negative score draws the grey remainder first and the red score after it. Otherwise
		// the score segment comes first and the grey remainder follows it.
		if(isScoreNegative){			
			if (wrongPercentage != 0) {
				drawPie(canvas, Color.parseColor("#e1e1e1"), wrongPercentage);
			}
			
			if (percentage != 0) {
				drawPie(canvas, Color.parseColor("#ed5564"), percentage);
			}
		}else{
			if (percentage != 0 && Constants.BUILD_NAME != BuildName.MSG) {
				drawPie(canvas, Color.parseColor("#8c9eff"), percentage);
			}
			
			// For the MSG build the score segment is drawn even when the percentage is zero.
			if(Constants.BUILD_NAME == BuildName.MSG) {
				drawPie(canvas,  Color.parseColor("#3bade2"), percentage);
		    }
			
			
			if(wrongPercentage != 0) {
				drawPie(canvas, Color.parseColor("#e1e1e1"), wrongPercentage);
			}
		}

		
		
		
	}

	private void drawPie(Canvas mCanvas, int color, float percentage) {
		Path path = new Path();
		path.reset();
		mPaint.setColor(color);
		// For 25 percent the sweep is 90 degrees. Starting at 270, the outer arc runs from 272 for
		// 88 degrees and the inner arc runs back from 360 for 88 degrees, which leaves a 2 degree
		// gap at the start of each segment.
		float currentSweep = 360f * percentage / 100f;
		mRectF.set(midX - radius, midY - radius, midX + radius, midY + radius);
		createArc(path, mRectF, currentSweep, currentAngle + 2,
				currentSweep - 2);
		mRectF.set(midX - innerRadius, midY - innerRadius, midX + innerRadius,
				midY + innerRadius);
		createArc(path, mRectF, currentSweep, currentSweep - 2
				+ (currentAngle + 2), -(currentSweep - 2));
		path.close();
		mCanvas.drawPath(path, mPaint);

		// Advancing the shared angle here is what makes the next drawPie call continue from this
		// segment's end.
		currentAngle += currentSweep;
	}

	private void createArc(Path path, RectF rectF, float angle, float start,
			float sweep) {
		// A full-circle segment uses addArc, which starts a separate contour. Otherwise arcTo
		// joins the arc to the path's last point with a line, so the outer and inner arcs close
		// into one band.
		if (angle == 360) {
			path.addArc(rectF, start, sweep);
		} else {
			path.arcTo(rectF, start, sweep);
		}
		
		double radAngle = Math.toRadians(currentAngle + sweep / 2 - 90);
		double x = midX + (radius - (innerRadius / 2))
				* Math.cos(radAngle);
		double y = midY + (radius - (innerRadius / 2))
				* Math.sin(radAngle);
		
		
		

	}

	public void setPercentage(float percent) {
		// A negative score is stored as its magnitude plus a flag. For example, -30 gives
		// percentage 30, isScoreNegative true and wrongPercentage 70.
		if(percent < 0){
			percentage = Math.abs(percent);
			this.isScoreNegative = true;
		}else{			
			this.isScoreNegative = false;
			this.percentage = percent;
		}
		wrongPercentage = 100f - this.percentage;
	}

	public int dpToPx(int dp) {
		DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
		int px = Math.round(dp * displayMetrics.density);
		return px;
	}
	
}

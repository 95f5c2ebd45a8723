/*
 * Draws a full ring, stroked with a sweep gradient, inside a view that is forced to be square.
 * Measuring shrinks the view to its smaller side. Each draw then calls drawRing, which sizes the
 * stroke from the current width and strokes a full circle inset by that stroke. The gradient's
 * second colour depends on the build name constant.
 */
package com.altelin.common.app.assessment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;

public class CustomRelativeRingLayout2 extends CustomRelativeRingLayout {

	public CustomRelativeRingLayout2(Context context, AttributeSet attrs,
			int defStyle)

	{
		super(context, attrs, defStyle);
		mContext=context;
		// Each constructor calls setWillNotDraw(false) so that onDraw runs for this layout.
		setWillNotDraw(false);
	}

	public CustomRelativeRingLayout2(Context context, AttributeSet attrs)

	{
		super(context, attrs);
		mContext=context;
		setWillNotDraw(false);
	}

	public CustomRelativeRingLayout2(Context context)

	{
		super(context);
		mContext=context;
		setWillNotDraw(false);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)

	{
		// Uses the smaller of the measured width and height for both sides, so 300x200 becomes
		// 200x200 and the ring fits a circle.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int tempSize, size = this.getMeasuredWidth(), size1 = this
				.getMeasuredHeight();

		tempSize = size;
		if (size1 < size) {

			tempSize = size1;

		}

		this.setMeasuredDimension(tempSize, tempSize);

	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		drawRing(this, percentage, canvas);

	}

	@Override
	public int dpToPx(int dp) {
		DisplayMetrics displayMetrics = getContext().getResources()
				.getDisplayMetrics();
		// Scales by the logical density. For example, 10 dp at a density of 2.0 gives 20 px.
		int px = Math.round(dp * displayMetrics.density);
		return px;
	}

	@Override
	public void drawRing( View layout, int percentage ,Canvas canvas) {
		int[] mLocationOnScreen = new int[2];
		layout.getLocationOnScreen(mLocationOnScreen);

		int[] mLocationInWindow = new int[2];
		layout.getLocationInWindow(mLocationInWindow);

		Rect mRectangle = new Rect();
		layout.getLocalVisibleRect(mRectangle);

		// The stroke is a quarter of the width, capped at 10, and that number is then converted as
		// dp. A 100 px wide view gives radius 50 and a quarter of 25, so the cap gives 10 dp. A 30
		// px view gives 7, so 7 dp.
		float radius = (float) (layout.getWidth() / 2.0);
		int tempStrWdt = (int) Math.floor(radius/2.0) ;
		int strokeWidth;
		
		if (tempStrWdt > 10)
			strokeWidth = dpToPx(10);
		else
			strokeWidth = dpToPx(tempStrWdt);
		// Insetting every side by the stroke width keeps the stroked circle within the view
		// bounds.
		RectF rectf = new RectF(0 +strokeWidth, 0 + strokeWidth, layout.getMeasuredWidth() - strokeWidth, (layout.getHeight()) - strokeWidth);


		

		Paint myPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		// The gradient centre uses the measured width for both coordinates, which is the true
		// centre only because onMeasure made the view square.
		myPaint.setShader(new SweepGradient(layout.getMeasuredWidth()/2, layout.getMeasuredWidth()/2,Color.parseColor("#00a9e0"),Constants.BUILD_NAME == BuildName.GT ? Color.parseColor("#006298"): Color.parseColor("#003865")   ));
			
		myPaint.setStyle(Paint.Style.STROKE);

		
		// The sweep is fixed at 360 degrees, so a full circle is drawn whatever percentage is
		// passed.
		int arc = 360 ;

		myPaint.setStrokeWidth(strokeWidth);
		canvas.drawArc(rectf, 0, arc, false, myPaint);

	}




}

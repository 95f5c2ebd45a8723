package com.altelin.ToolTips;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.nhaarman.supertooltips.ToolTip;

/**
 * The layer tool tips are shown on, over the whole page: each sits below the area it is for, or
 * above it when the area is in the lower half of the layer.
 */
public class CustomToolTipRelativeLayout extends RelativeLayout {

	public CustomToolTipRelativeLayout(Context context) {
		super(context);
	}

	public CustomToolTipRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomToolTipView showToolTipForRect(ToolTip toolTip, Rect rect) {
		CustomToolTipView view = new CustomToolTipView(getContext(), toolTip);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = Math.max(0, rect.left);
		if (getHeight() > 0 && rect.centerY() > getHeight() / 2) {
			params.addRule(ALIGN_PARENT_BOTTOM);
			params.bottomMargin = Math.max(0, getHeight() - rect.top);
		} else {
			params.topMargin = Math.max(0, rect.bottom);
		}
		addView(view, params);
		return view;
	}
}

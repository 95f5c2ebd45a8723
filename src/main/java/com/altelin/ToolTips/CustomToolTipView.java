package com.altelin.ToolTips;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nhaarman.supertooltips.ToolTip;

/**
 * A tool tip shown by an area of the screen: the ToolTip's content view, or its text, on its
 * colour. Tapping the text form removes it.
 */
public class CustomToolTipView extends LinearLayout {

	public CustomToolTipView(Context context, ToolTip toolTip) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(toolTip.getColor() != 0 ? toolTip.getColor() : Color.WHITE);
		setPadding(8, 8, 8, 8);
		if (toolTip.getContentView() != null) {
			if (toolTip.getContentView().getParent() instanceof ViewGroup) {
				((ViewGroup) toolTip.getContentView().getParent()).removeView(toolTip.getContentView());
			}
			addView(toolTip.getContentView());
		} else {
			TextView text = new TextView(context);
			text.setText(toolTip.getText());
			text.setTextColor(toolTip.getTextColor() != 0 ? toolTip.getTextColor() : Color.BLACK);
			addView(text);
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(android.view.View v) {
					remove();
				}
			});
		}
	}

	/** Takes the tool tip off the screen. */
	public void remove() {
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
	}
}

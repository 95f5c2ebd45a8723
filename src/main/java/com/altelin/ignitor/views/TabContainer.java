package com.altelin.ignitor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row that holds the test tabs (Tab views as direct children): one tab is selected at a time.
 */
public class TabContainer extends LinearLayout {

	private Tab selectedTab;

	public TabContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Selects the tab at this index among the Tab children, e.g. the one chosen last time. */
	public void init(int selectedIndex) {
		int index = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof Tab) {
				if (index == selectedIndex) {
					setSelectedTab((Tab) child);
				}
				index++;
			}
		}
	}

	/** Selects the tab and deselects the one selected before. */
	public void setSelectedTab(Tab tab) {
		if (selectedTab != null && selectedTab != tab) {
			selectedTab.selectTabUI(false);
		}
		selectedTab = tab;
		tab.selectTabUI(true);
	}
}

package com.altelin.inbox.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The row that holds the inbox's Tab views: one tab is selected at a time.
 */
public class TabWidget extends LinearLayout {

    private Tab selectedTab;

    public TabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Selects the tab and deselects the one selected before. */
    public void setSelectedTab(Tab tab) {
        if (selectedTab != null && selectedTab != tab) {
            selectedTab.selectTab(false);
        }
        selectedTab = tab;
        tab.selectTab(true);
    }
}

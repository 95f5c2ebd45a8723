package com.altelin.ignitor.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The list layout of the licence dialogs: it measures its rows, so the list is as tall as its
 * content inside a dialog.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

	public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
		setAutoMeasureEnabled(true);
	}
}

package com.altelin.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The table the chapter drawer lays a topic's assets out in.
 */
public class TableLayout extends android.widget.TableLayout {

    public TableLayout(Context context) {
        super(context);
    }

    public TableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

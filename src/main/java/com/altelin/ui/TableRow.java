package com.altelin.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A row of the chapter drawer's asset tables.
 */
public class TableRow extends android.widget.TableRow {

    public TableRow(Context context) {
        super(context);
    }

    public TableRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

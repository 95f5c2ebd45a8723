package com.altelin.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's list view: a plain list that the layouts name under the app's package.
 */
public class ListView extends android.widget.ListView {

    public ListView(Context context) {
        super(context);
    }

    public ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

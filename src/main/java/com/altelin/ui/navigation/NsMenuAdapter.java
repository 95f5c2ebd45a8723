package com.altelin.ui.navigation;

import android.content.Context;

/**
 * The side drawer's rows: the same as com.altelin.ignitor.navigation.NsMenuAdapter.
 */
public class NsMenuAdapter extends com.altelin.ignitor.navigation.NsMenuAdapter {

    public NsMenuAdapter(Context context) {
        super(context);
    }
}

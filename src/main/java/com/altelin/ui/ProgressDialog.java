package com.altelin.ui;

import android.content.Context;

/**
 * The app's busy dialog: a spinner with a message, which the user cannot cancel.
 */
public class ProgressDialog extends android.app.ProgressDialog {

    public ProgressDialog(Context context) {
        super(context);
        setIndeterminate(true);
        setCancelable(false);
    }
}

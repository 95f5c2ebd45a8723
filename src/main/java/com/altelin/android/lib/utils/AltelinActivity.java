package com.altelin.android.lib.utils;

import android.app.Activity;

/**
 * Base of screens that act for the signed-in user.
 */
public class AltelinActivity extends Activity {

    private static final String TAG = "AltelinActivity";

    /** The signed-in user's altelin id, or null when nobody is signed in. */
    protected String getCurrentUser() {
        String altelinId = DeviceUtils.getAltelinID(this, TAG);
        return (altelinId == null || altelinId.isEmpty()) ? null : altelinId;
    }

    /** The signed-in user's numeric id (0 when nobody is signed in). */
    protected int getUserID() {
        return DeviceUtils.getUserID(this, TAG);
    }
}

package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK (sign-in services are not rebuilt). The sign-in result comes back
 * to CallbackManager.onActivityResult from whatever answers LoginButton's request; see there.
 */
public class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}

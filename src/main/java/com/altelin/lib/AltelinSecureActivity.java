package com.altelin.lib;

import android.app.Activity;
import android.database.ContentObserver;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.RelativeLayout;

/**
 * Base of the app's screens that show licensed content or account data: their windows are
 * secure (no screenshots, not shown on non-secure displays), and they can carry the inbox buttons.
 */
public class AltelinSecureActivity extends Activity {

    private ContentObserver mInboxObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    /** Adds the inbox buttons, with their unread counts, to the action bar layout. */
    protected void addInboxButton(RelativeLayout actionBarLayout) {
        if (mInboxObserver != null) {
            getContentResolver().unregisterContentObserver(mInboxObserver);
        }
        mInboxObserver = InboxBadge.add(this, actionBarLayout);
    }

    /** Shows the current unread counts on the inbox buttons. */
    public void setUnreadMessagesCount(RelativeLayout actionBarLayout) {
        InboxBadge.setCounts(this, actionBarLayout);
    }

    @Override
    protected void onDestroy() {
        if (mInboxObserver != null) {
            getContentResolver().unregisterContentObserver(mInboxObserver);
            mInboxObserver = null;
        }
        super.onDestroy();
    }
}

package com.altelin.lib;

import android.database.ContentObserver;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;
import android.widget.RelativeLayout;

/**
 * AltelinSecureActivity for screens built from support fragments: a secure window, and the inbox
 * buttons in the action bar.
 */
public class AltelinSecureFragmentActivity extends FragmentActivity {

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

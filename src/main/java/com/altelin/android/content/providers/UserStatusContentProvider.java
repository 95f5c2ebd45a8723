package com.altelin.android.content.providers;

import com.altelin.android.lib.pojos.UserStatusEntry;

/** The device's users by altelin_id, and which of them is signed in (UserStatusEntry). */
public class UserStatusContentProvider extends TableContentProvider {

    public UserStatusContentProvider() {
        super(UserStatusEntry.CONTENT_URI, "altelin_id TEXT, screenname TEXT, login_status INTEGER DEFAULT 0,"
                + " use_screenname INTEGER DEFAULT 0");
    }
}

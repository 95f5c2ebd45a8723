package com.altelin.timeusermanager.providers;

import com.altelin.android.content.providers.TableContentProvider;
import com.altelin.timeusermanager.TimeService;

/**
 * TimeService's sessions (table session): one row per login (type 1) or logout (type -1) with its
 * time in ms, sync 1 until the server has confirmed the row's _id.
 */
public class SessionContentProvider extends TableContentProvider {

    public SessionContentProvider() {
        super(TimeService.CONTENT_URI_SESSION, "user_id TEXT, time INTEGER, type INTEGER, sync INTEGER DEFAULT 1");
    }
}

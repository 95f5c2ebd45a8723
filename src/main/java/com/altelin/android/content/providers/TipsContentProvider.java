package com.altelin.android.content.providers;

import com.altelin.content.syncmanager.TipEntry;

/** The tips the tips sync fetched, per user. */
public class TipsContentProvider extends TableContentProvider {

    public TipsContentProvider() {
        super(TipEntry.CONTENT_URI, "text TEXT, user_id INTEGER");
    }
}

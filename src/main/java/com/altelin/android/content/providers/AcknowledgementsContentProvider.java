package com.altelin.android.content.providers;

import com.altelin.android.lib.pojos.AcknowledgementEntry;

/**
 * The acknowledgements the device owes the server (AcknowledgementEntry: a message or download
 * and its state), sync 1 until the server has confirmed the row's message_id.
 */
public class AcknowledgementsContentProvider extends TableContentProvider {

    public AcknowledgementsContentProvider() {
        super(AcknowledgementEntry.CONTENT_URI, "message_id TEXT, user_id TEXT, state INTEGER, created_at INTEGER,"
                + " updated_at INTEGER, sync INTEGER DEFAULT 1");
    }
}

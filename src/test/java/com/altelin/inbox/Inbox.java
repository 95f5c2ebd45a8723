package com.altelin.inbox;

import android.content.Context;

import com.altelin.android.lib.pojos.AssestEntry;
import com.altelin.android.lib.pojos.MessageEntry;
import com.altelin.android.lib.pojos.UserEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.ignitor.application.Preferences;

import org.robolectric.RuntimeEnvironment;

/** For the inbox tests: a signed-in user (id 42) and messages stored as the sync stores them. */
final class Inbox {

    static final String USER = "42";

    private Inbox() {
    }

    static Context signIn() {
        Context ctx = RuntimeEnvironment.getApplication();
        ctx.getContentResolver().insert(UserEntry.CONTENT_URI,
                UserEntry.getContentValues(new UserEntry("ES-00042", "secret", 1, 2, 3, 4, "r7", "a@b.example")));
        Preferences.getInstance(ctx).setAltelinId("ES-00042");
        DeviceUtils.reloadUserData(ctx);
        return ctx;
    }

    /** A received message; attachment (file name and source) may be null. */
    static MessageEntry message(String id, String type, String subject, String body, String state, long createdSeconds,
                                String attachment, String src) {
        MessageEntry m = new MessageEntry();
        m.message_id = id;
        m.message_type = type;
        m.subject = subject;
        m.body = body;
        m.state = state;
        m.severity = 1;
        m.created_at = String.valueOf(createdSeconds);
        m.updated_at = m.created_at;
        if (attachment != null) {
            AssestEntry a = new AssestEntry();
            a.attachment_file_name = attachment;
            a.attachment_file_size = 2048;
            a.src = src;
            a.mime_type = "application/octet-stream";
            m.assets = new AssestEntry[] {a};
        }
        m.saveToDataBase(RuntimeEnvironment.getApplication(), USER, true);
        return m;
    }
}

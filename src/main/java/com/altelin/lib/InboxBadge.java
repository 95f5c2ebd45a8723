package com.altelin.lib;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altelin.android.lib.pojos.MessageEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.ignitor.R;

/**
 * The inbox buttons the secure screens put in their action bar: one for messages, one for test
 * messages, each with the count of unread ones (as the home screen shows them).
 */
final class InboxBadge {

    private InboxBadge() {
    }

    /**
     * Adds the two buttons to the bar, opening the inbox on messages or on tests, and keeps their
     * counts up to date while the messages change. Returns the observer to unregister.
     */
    static ContentObserver add(final Activity activity, final RelativeLayout actionBarLayout) {
        View.inflate(activity, R.layout.inbox_btn_layout, actionBarLayout);
        setCounts(activity, actionBarLayout);
        actionBarLayout.findViewById(R.id.msg_icon_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInbox(activity, false);
            }
        });
        actionBarLayout.findViewById(R.id.layout_assessment_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInbox(activity, true);
            }
        });
        ContentObserver observer = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setCounts(activity, actionBarLayout);
                    }
                });
            }
        };
        activity.getContentResolver().registerContentObserver(MessageEntry.CONTENT_URI, true, observer);
        return observer;
    }

    private static void openInbox(Activity activity, boolean assessments) {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setComponent(new ComponentName("com.b2c.cengage", "com.altelin.inbox.activities.InboxActivity"));
        intent.putExtra("ASSESSMENTS", assessments);
        activity.startActivity(intent);
    }

    /** Shows the unread counts of the user's messages and test messages. */
    static void setCounts(Activity activity, RelativeLayout actionBarLayout) {
        String user = DeviceUtils.getUserID(activity, "InboxBadge") + "";
        int messages = count(activity, "recipient_id=? and state=? and (message_type=? or message_type=? or message_type=? or message_type=? )",
                new String[]{user, "0", "Content", "Report", "Centerreport", "Alert"});
        int tests = count(activity, "recipient_id=? and state=? and (message_type=? or message_type=? )",
                new String[]{user, "0", "Mocktest", "Assessment"});
        show(actionBarLayout, R.id.msg_count_outer, R.id.msg_count, messages);
        show(actionBarLayout, R.id.assessment_msg_count_outer, R.id.assessment_msg_count, tests);
    }

    private static int count(Activity activity, String where, String[] args) {
        Cursor cursor = activity.getContentResolver().query(MessageEntry.CONTENT_URI, MessageEntry.PROJECTION, where, args, null);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /** A count below ten shows with two digits ("07"); no unread message hides the badge. */
    private static void show(RelativeLayout actionBarLayout, int outerId, int textId, int count) {
        View outer = actionBarLayout.findViewById(outerId);
        if (count > 0) {
            ((TextView) outer.findViewById(textId)).setText(count < 10 ? "0" + count : "" + count);
            outer.setVisibility(View.VISIBLE);
        } else {
            outer.setVisibility(View.GONE);
        }
    }
}

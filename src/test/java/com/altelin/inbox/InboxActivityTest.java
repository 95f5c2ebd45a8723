package com.altelin.inbox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.altelin.android.lib.pojos.MessageEntry;
import com.altelin.app.alerts.R;
import com.altelin.inbox.activities.InboxActivity;
import com.altelin.testing.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InboxActivityTest {

    @Test
    public void messagesByTabUnreadCountsAndMarkRead() throws Exception {
        Context ctx = Inbox.signIn();
        long now = System.currentTimeMillis() / 1000;
        Inbox.message("m1", "Content", "Chapter 3 notes", "Read this", "0", now - 60, null, null);
        Inbox.message("m2", "Content", "Old notes", "Old", "3", now - 120, null, null);
        Inbox.message("m3", "Alert", "Holiday", "School closed", "0", now - 30, null, null);
        Inbox.message("m4", "Content", "Deleted", "Gone", "4", now, null, null);

        // As IgnitorHome's message icon and the drawers' Messages item start it.
        Intent intent = new Intent().setComponent(new ComponentName("com.b2c.cengage", InboxActivity.class.getName()));
        final InboxActivity activity = Robolectric.buildActivity(InboxActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.mesages_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Content ", pager.getAdapter().getPageTitle(0));
        assertEquals("Notifications ", pager.getAdapter().getPageTitle(1));

        final ListView content = (ListView) pager.getChildAt(0);
        TestBackend.idleUntil(() -> content.getAdapter() != null && content.getAdapter().getCount() == 4);
        ShadowLooper.idleMainLooper();
        // header row, the two content messages newest first (the deleted one is left out), footer
        assertEquals("Chapter 3 notes", ((TextView) content.getChildAt(1).findViewById(R.id.subject)).getText());
        assertEquals("Old notes", ((TextView) content.getChildAt(2).findViewById(R.id.subject)).getText());
        assertEquals(1, activity.getInboxManager().getUnreadMessageCount(InboxActivity.MessageType.CONTENT));
        assertEquals(1, activity.getInboxManager().getUnreadMessageCount(InboxActivity.MessageType.NOTIFICATION));
        assertEquals(2, ctx.getSharedPreferences("UNREAD_MESSAGES", Context.MODE_PRIVATE).getInt("UNREAD_MESSAGES_COUNT", -1));

        // Tapping the unread message marks it read.
        content.performItemClick(content.getChildAt(1), 1, 0);
        TestBackend.idleUntil(() -> "3".equals(state("m1")));
        assertEquals(0, activity.getInboxManager().getUnreadMessageCount(InboxActivity.MessageType.CONTENT));

        // Pulling the list down from its top asks the sync service for new messages.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 5, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 10, 300, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, 300, 0));
        assertEquals("com.b2c.cengage.com.altelin.data.sync.important",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    static String state(String messageId) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MessageEntry.CONTENT_URI,
                new String[] {"state"}, "message_id=?", new String[] {messageId}, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}

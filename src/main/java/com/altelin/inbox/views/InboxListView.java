package com.altelin.inbox.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The inbox's message list with pull to refresh: its first row is a header that asks to pull
 * down, so list positions are one ahead of the adapter's. Pulling down from the top of the list
 * (further than the header's height) and letting go calls the listener.
 */
public class InboxListView extends ListView {

    public interface PullToRefreshListener {
        void pullToRefresh();
    }

    private final TextView header;
    private PullToRefreshListener listener;
    private float downY = -1;

    public InboxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new TextView(context);
        header.setText("Pull down to refresh");
        header.setTextColor(0xff4e4e4e);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        header.setPadding(pad, pad, pad, pad);
        addHeaderView(header, null, false);
    }

    public void setPullToRefreshListener(PullToRefreshListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = atTop() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                if (downY >= 0 && atTop() && ev.getY() - downY > Math.max(header.getHeight(), 1) && listener != null) {
                    listener.pullToRefresh();
                }
                downY = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean atTop() {
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }
}

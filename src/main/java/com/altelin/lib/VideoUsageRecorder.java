package com.altelin.lib;

import android.app.Activity;

import com.altelin.android.lib.pojos.ProductiveUsageEntry;
import com.altelin.android.lib.pojos.Session;

/**
 * Records which parts of a video were watched, for its productive usage (how much of it has been
 * seen): spans are added while it plays, and the usage is stored when playing ends.
 */
public class VideoUsageRecorder {

    private final Activity mActivity;
    private final String mContentId;
    private final String mBookId;
    private ProductiveUsageEntry mUsage;
    private Session mSession;

    public VideoUsageRecorder(Activity activity, String contentId, String bookId) {
        mActivity = activity;
        mContentId = contentId;
        mBookId = bookId;
    }

    /** Starts on the video of this duration, continuing what was watched before. */
    public void startUsage(int duration) {
        mUsage = ProductiveUsageEntry.getProductiveUsage(mActivity, mContentId, mBookId);
        if (mUsage == null) {
            mUsage = new ProductiveUsageEntry(mActivity);
            mUsage.uri = mContentId;
            mUsage.book_id = mBookId;
        }
        mUsage.duration = duration;
        mSession = mUsage.getMileStone();
        if (mSession == null) {
            mSession = new Session();
        }
    }

    /** Adds the span from start to end as watched. */
    public void updateUsage(long start, long end) {
        if (mSession != null && start >= 0 && end >= start) {
            mSession.addMileStone(new Long[]{start, end});
        }
    }

    /** Stores the usage. */
    public void endUsage() {
        if (mUsage != null && mUsage.duration > 0) {
            mUsage.updateProductiveUsage(mActivity, mSession, mBookId);
        }
    }
}

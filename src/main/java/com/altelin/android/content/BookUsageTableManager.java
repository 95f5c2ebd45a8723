package com.altelin.android.content;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * How much of each book has been used, in percent: written when a book's table of contents is
 * shown, read by the bookshelf and by AltelinBook (preferences "PRODUCTIVE_USAGE", key book id).
 */
public class BookUsageTableManager {

    private static final String PREFS = "PRODUCTIVE_USAGE";

    private final Context mContext;

    public BookUsageTableManager(Context context) {
        mContext = context;
    }

    /** Stores {usage percent, book id, altelin id}. */
    public void updateUsageTask(String[] usage) {
        int percent;
        try {
            percent = Integer.parseInt(usage[0]);
        } catch (NumberFormatException e) {
            return;
        }
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().putInt(usage[1], percent).apply();
    }

    /** The usage percent of the book; 0 when none was stored. */
    public int getUsageTask(String bookId) {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(bookId, 0);
    }
}

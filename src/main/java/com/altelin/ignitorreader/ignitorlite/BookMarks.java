package com.altelin.ignitorreader.ignitorlite;

import android.content.Context;

/**
 * The reader's bookmarks: the app's (com.altelin.android.content.annotations.BookMarks).
 */
public class BookMarks extends com.altelin.android.content.annotations.BookMarks {

	public BookMarks(Context context) {
		super(context);
	}
}

package com.altelin.android.content;

import android.content.Context;

/**
 * A book's key database (enc_keys.db in the book's folder), opened with the key stored for the
 * book in book_details; read by KeysContentProvider.
 */
public class KDataHelper extends KSQLiteOpenHelper {

	public KDataHelper(String dbPath, String bookId, Context context) {
		super(dbPath, bookId, null, 1, context);
	}
}

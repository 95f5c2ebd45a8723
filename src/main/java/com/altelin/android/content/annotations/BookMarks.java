package com.altelin.android.content.annotations;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.altelin.android.lib.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The signed-in user's bookmarks, notes and highlights, kept in the app's bookmarks.db and
 * cached in memory when the object is made. Removing a mark from the cache leaves it stored.
 */
public class BookMarks {

	private static final String TABLE = "bookmarks";
	private static final String[] COLUMNS = { "_id", "user_id", "book_id", "content_uri", "data",
			"section_id", "cfi", "cfi_end", "type", "text", "note", "color", "section_name",
			"topic_name", "page_no", "pdfannot", "created", "updated" };

	private final Store store;
	private final String userId;
	private final List<BookMark> cache = new ArrayList<BookMark>();

	public BookMarks(Context context) {
		store = new Store(context.getApplicationContext());
		userId = String.valueOf(DeviceUtils.getAltelinID(context, "BookMarks"));
		Cursor c = store.getReadableDatabase().query(TABLE, COLUMNS, "user_id=?", new String[] { userId }, null,
				null, "created");
		try {
			while (c.moveToNext()) {
				BookMark bm = new BookMark(c.getString(2), c.getString(3), c.getString(4), c.getString(5),
						c.getString(6), c.getString(7), c.getInt(8), c.getString(9), c.getInt(11));
				bm.id = c.getInt(0);
				bm.userId = c.getString(1);
				bm.setNote(c.getString(10));
				bm.setSectionName(c.getString(12));
				bm.setTopicName(c.getString(13));
				bm.pageNumber = c.getInt(14);
				bm.pdfannot = c.getInt(15) != 0;
				bm.created = c.getLong(16);
				bm.updated = c.getLong(17);
				cache.add(bm);
			}
		} finally {
			c.close();
		}
	}

	/** The cached marks, oldest first. */
	public synchronized List<BookMark> getBookMarks() {
		return new ArrayList<BookMark>(cache);
	}

	/** The first cached mark starting at cfi, or null. */
	public synchronized BookMark findBookMark(String cfi) {
		if (cfi != null) {
			for (BookMark bm : cache) {
				if (cfi.equals(bm.getCfi())) {
					return bm;
				}
			}
		}
		return null;
	}

	/** Stores the mark for the signed-in user (it gets its id) and caches it. */
	public synchronized void addBookMark(BookMark bm) {
		bm.userId = userId;
		bm.created = bm.updated = System.currentTimeMillis();
		bm.id = (int) store.getWritableDatabase().insert(TABLE, null, values(bm));
		cache.add(bm);
	}

	/** Writes the mark's changed note, colour and names. */
	public synchronized void udpateBookMark(BookMark bm) {
		if (bm.getId() == -1) {
			return;
		}
		bm.updated = System.currentTimeMillis();
		store.getWritableDatabase().update(TABLE, values(bm), "_id=?",
				new String[] { String.valueOf(bm.getId()) });
	}

	/** Deletes the stored mark; the cache keeps it until removeBookMarkCache. */
	public synchronized void deleteBookMark(BookMark bm) {
		store.getWritableDatabase().delete(TABLE, "_id=?", new String[] { String.valueOf(bm.getId()) });
	}

	/** Drops the mark (this object, or a stored mark with its id) from the cache. */
	public synchronized void removeBookMarkCache(BookMark bm) {
		for (Iterator<BookMark> it = cache.iterator(); it.hasNext();) {
			BookMark each = it.next();
			if (each == bm || (bm.getId() != -1 && each.getId() == bm.getId())) {
				it.remove();
			}
		}
	}

	private static ContentValues values(BookMark bm) {
		ContentValues cv = new ContentValues();
		cv.put("user_id", bm.userId);
		cv.put("book_id", bm.getBookId());
		cv.put("content_uri", bm.getContentURI());
		cv.put("data", bm.getData());
		cv.put("section_id", bm.getSectionID());
		cv.put("cfi", bm.getCfi());
		cv.put("cfi_end", bm.getCfiEnd());
		cv.put("type", bm.getType());
		cv.put("text", bm.text);
		cv.put("note", bm.getNote());
		cv.put("color", bm.getColor());
		cv.put("section_name", bm.getSectionName());
		cv.put("topic_name", bm.getTopicName());
		cv.put("page_no", bm.pageNumber);
		cv.put("pdfannot", bm.pdfannot ? 1 : 0);
		cv.put("created", bm.created);
		cv.put("updated", bm.updated);
		return cv;
	}

	private static class Store extends SQLiteOpenHelper {

		Store(Context context) {
			super(context, "bookmarks.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT,"
					+ " book_id TEXT, content_uri TEXT, data TEXT, section_id TEXT, cfi TEXT, cfi_end TEXT,"
					+ " type INTEGER, text TEXT, note TEXT, color INTEGER, section_name TEXT, topic_name TEXT,"
					+ " page_no INTEGER, pdfannot INTEGER, created INTEGER, updated INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}

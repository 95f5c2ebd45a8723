package com.altelin.livepage.utils;

import android.content.Context;
import android.database.Cursor;

import com.altelin.android.content.AltelinBook;
import com.altelin.android.lib.pojos.ContentLogicalEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A book's live pages, read from its table of contents (the current book's content database):
 * the live-page chapters, and the items each one holds.
 */
public class Book {

	private static final String[] COLUMNS = { "uri", "class", "name", "guid", "target_guid", "parent_guid",
			"book_id", "src", "is_streamable", "glossary_meaning", "extras", "show_in_live_page" };

	private final String subject;
	private final Toc toc = new Toc();
	private final Map<String, Content> byGuid = new HashMap<String, Content>();
	private final Map<String, String> classByGuid = new HashMap<String, String>();
	private final Map<String, List<Content>> children = new HashMap<String, List<Content>>();

	public Book(Context context, AltelinBook book) {
		subject = book == null || book.getDisplayName() == null ? "" : book.getDisplayName();
		Cursor c = null;
		try {
			c = context.getContentResolver().query(ContentLogicalEntry.CONTENT_URI, COLUMNS, null, null,
					"play_order, _id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (c == null) {
			return;
		}
		try {
			while (c.moveToNext()) {
				String guid = c.getString(3);
				Content row = new Content(c.getString(0), c.getString(2), c.getString(1), guid, c.getString(4),
						c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9),
						c.getString(10), "true".equalsIgnoreCase(c.getString(11)));
				if (guid != null) {
					byGuid.put(guid, row);
					classByGuid.put(guid, c.getString(1));
				}
				if (row.getParentGuid() != null) {
					List<Content> list = children.get(row.getParentGuid());
					if (list == null) {
						list = new ArrayList<Content>();
						children.put(row.getParentGuid(), list);
					}
					list.add(row);
				}
				if ("live-page".equals(c.getString(1))) {
					toc.getChapters().add(new Chapter(row, toc.getChapters().size() + 1));
				}
			}
		} finally {
			c.close();
		}
	}

	public String getmSubject() {
		return subject;
	}

	public Toc getToc() {
		return toc;
	}

	/**
	 * The chapter with this logical uri; a live page the table of contents does not list becomes
	 * a chapter of its own (the whole PDF).
	 */
	public Chapter getChapter(String logicalPath, String bookId) {
		Chapter chapter = toc.findChapter(logicalPath);
		if (chapter == null) {
			Content row = new Content(logicalPath, new java.io.File(logicalPath).getName(), "live-page", logicalPath,
					null, null, bookId, "", "false", null, null, true);
			chapter = new Chapter(row, toc.getChapters().size() + 1);
			toc.getChapters().add(chapter);
		}
		return chapter;
	}

	/** The items the chapter holds. */
	public List<Content> getContents(Chapter chapter) {
		List<Content> list = children.get(chapter.getGuid());
		return list == null ? new ArrayList<Content>() : list;
	}

	/** The uri of the table of contents' chapter (class "chapter") the live page is under, else its own. */
	public String getTocChapterUri(Chapter chapter) {
		String guid = chapter.getGuid();
		for (int depth = 0; guid != null && depth < 32; depth++) {
			Content row = byGuid.get(guid);
			if (row == null) {
				break;
			}
			if ("chapter".equals(classByGuid.get(guid))) {
				return row.getLogicalPath();
			}
			guid = row.getParentGuid();
		}
		return chapter.getLogicalPath();
	}
}

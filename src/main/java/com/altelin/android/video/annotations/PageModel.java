package com.altelin.android.video.annotations;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a content (a video's notes are on its page 1): the notes kept for it, as last
 * loaded.
 */
public class PageModel {

	final String contentURI;
	final int page;
	private final List<NoteAnnotation> notes = new ArrayList<NoteAnnotation>();

	public PageModel(String contentURI, int page) {
		this.contentURI = contentURI;
		this.page = page;
	}

	/** Reads the page's notes again, oldest first. */
	public void load(Context context) {
		notes.clear();
		Cursor c = AnnotationsStore.get(context).query(AnnotationsStore.TABLE,
				new String[] { "_id", "user_id", "content" }, "content_id=? and page_no=? and type=?",
				new String[] { contentURI, String.valueOf(page), String.valueOf(AnnotationsStore.NOTE) }, null, null, "_id");
		try {
			while (c.moveToNext()) {
				NoteAnnotation note = new NoteAnnotation(this);
				note.read(c.getInt(0), c.getString(1), c.getBlob(2));
				notes.add(note);
			}
		} finally {
			c.close();
		}
	}

	public List<NoteAnnotation> getNotes() {
		return notes;
	}
}

package com.altelin.android.video.annotations;

import android.content.ContentValues;
import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A note on a page of a content (a video): its title and text, kept in annotations.db.
 */
public class NoteAnnotation {

	private final PageModel pageModel;
	private long id = -1;
	private String contentURI;
	private String user_id;
	private String title = "";
	private String content = "";
	private long created;
	private long updated;

	public NoteAnnotation(PageModel pageModel) {
		this.pageModel = pageModel;
		this.contentURI = pageModel.contentURI;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreated(long created) {
		this.created = created;
	}

	public void setUpdated(long updated) {
		this.updated = updated;
	}

	public void setContentURI(String contentURI) {
		this.contentURI = contentURI;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	/** Stores a new note. */
	public void save(Context context) {
		id = AnnotationsStore.get(context).insert(AnnotationsStore.TABLE, null, values());
	}

	/** Writes the changed title and text of a stored note. */
	public void update(Context context) {
		AnnotationsStore.get(context).update(AnnotationsStore.TABLE, values(), "_id=?", new String[] { String.valueOf(id) });
	}

	public void delete(Context context) {
		AnnotationsStore.get(context).delete(AnnotationsStore.TABLE, "_id=?", new String[] { String.valueOf(id) });
	}

	void read(long id, String userId, byte[] blob) {
		this.id = id;
		this.user_id = userId;
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(blob));
			created = in.readLong();
			updated = in.readLong();
			in.readFloat();
			in.readFloat();
			title = in.readUTF();
			content = in.readUTF();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private ContentValues values() {
		ContentValues cv = new ContentValues();
		cv.put("user_id", user_id);
		cv.put("page_no", pageModel.page);
		cv.put("type", AnnotationsStore.NOTE);
		cv.put("content_id", contentURI);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeLong(created);
			out.writeLong(updated);
			out.writeFloat(0);
			out.writeFloat(0);
			out.writeUTF(title);
			out.writeUTF(content);
			out.close();
			cv.put("content", bytes.toByteArray());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return cv;
	}
}

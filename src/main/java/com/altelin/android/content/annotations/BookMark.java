package com.altelin.android.content.annotations;

/**
 * A mark the reader put in a book: a bookmark, a note, a highlight or an underline. In an epub it
 * spans the range startCfi..endCfi of one spine item (sectionID); data holds the path of the book
 * file. A live-page (pdf) mark is on pageNumber instead. Its id is -1 until BookMarks stores it.
 */
public class BookMark {

	public static final int TYPE_BOOKMARK = 1;
	public static final int TYPE_NOTE = 2;
	public static final int TYPE_HIGHLIGHT = 3;
	public static final int TYPE_UNDERLINE = 4;

	int id = -1;
	String userId;
	private final String bookId;
	private final String contentURI;
	private final String sectionID;
	private final String cfi;
	private final String cfiEnd;
	private final String data;
	private final int type;
	String text;
	private String note;
	private int color;
	private String sectionName;
	private String topicName;
	long created;
	long updated;

	public int pageNumber;
	public boolean pdfannot;

	public BookMark(String bookId, String contentURI, String data, String sectionID, String cfi,
			String cfiEnd, int type, String text, int color) {
		this.bookId = bookId;
		this.contentURI = contentURI;
		this.data = data;
		this.sectionID = sectionID;
		this.cfi = cfi;
		this.cfiEnd = cfiEnd;
		this.type = type;
		this.text = text;
		this.color = color;
	}

	public int getId() {
		return id;
	}

	public String getBookId() {
		return bookId;
	}

	public String getContentURI() {
		return contentURI;
	}

	/** The path of the book file the mark is in. */
	public String getData() {
		return data;
	}

	/** The spine item (idref) the mark is in. */
	public String getSectionID() {
		return sectionID;
	}

	public String getCfi() {
		return cfi;
	}

	public String getCfiEnd() {
		return cfiEnd;
	}

	/** One of TYPE_BOOKMARK, TYPE_NOTE, TYPE_HIGHLIGHT, TYPE_UNDERLINE. */
	public int getType() {
		return type;
	}

	/** What a list shows for the mark: a note's own words, else the marked passage. */
	public String getText() {
		return note != null && note.length() > 0 ? note : text;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	/** The title of the part of the book the mark is in. */
	public String getSectionName() {
		return sectionName;
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}

	/** The title of the book (or topic) the mark is in. */
	public String getTopicName() {
		return topicName;
	}

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}
}

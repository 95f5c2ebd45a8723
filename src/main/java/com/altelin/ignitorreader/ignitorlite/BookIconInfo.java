package com.altelin.ignitorreader.ignitorlite;

import android.graphics.Bitmap;

import com.altelin.ignitorreader.android.lib.utils.FileUtils;

/**
 * A book on the shelf: its file, its cover (null until loaded), and whether it is new, a PDF
 * book, and ready to read.
 */
public class BookIconInfo {

	public boolean isNew;
	private final String bookPath;
	private Bitmap image;
	private boolean pdfBook;
	private boolean bookReadable;

	public BookIconInfo(Bitmap image, boolean isNew, String bookPath) {
		this.image = image;
		this.isNew = isNew;
		this.bookPath = bookPath;
	}

	/** The book's file name without its extension. */
	public String getName() {
		return FileUtils.getNameWithoutExtension(bookPath);
	}

	public String getBookPath() {
		return bookPath;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	public boolean isPDFBook() {
		return pdfBook;
	}

	public void setPdfBook(boolean pdfBook) {
		this.pdfBook = pdfBook;
	}

	public boolean isBookReadable() {
		return bookReadable;
	}

	public void setBookReadable(boolean bookReadable) {
		this.bookReadable = bookReadable;
	}
}

package com.altelin.content;

import android.graphics.Bitmap;

import com.radaee.pdf.Document;

import java.io.IOException;

/**
 * Renders the pages of one PDF file.
 */
public class PDFCore {

	private final Document document = new Document();

	public PDFCore(String path) throws IOException {
		document.open(path);
	}

	/** Page page (from 0) drawn into a width x height bitmap. */
	public Bitmap getPageBitmap(int page, int width, int height) {
		return document.renderPage(page, width, height);
	}
}

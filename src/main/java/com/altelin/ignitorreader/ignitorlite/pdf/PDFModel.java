package com.altelin.ignitorreader.ignitorlite.pdf;

import com.altelin.content.PDFCore;

import java.io.IOException;

/**
 * One PDF book of the shelf; its renderer is opened on first use.
 */
public class PDFModel {

	private final String path;
	private PDFCore core;

	public PDFModel(String path) {
		this.path = path;
	}

	/** The book's renderer, or null when the file cannot be read as a PDF. */
	public synchronized PDFCore getCore() {
		if (core == null) {
			try {
				core = new PDFCore(path);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return core;
	}
}

package com.altelin.ignitorreader.ignitorlite;

import android.content.Context;

import com.altelin.ignitorreader.ignitorlite.epub.BookController;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import nl.siegmann.epublib.domain.Resource;

/**
 * Reads the files of the book a controller has open, for the reader page's requests
 * (file:///android_asset/readium-shared-js/<root folder>/<href>), the local video server's
 * (/<href>) and the image viewer's.
 */
public class EpubContentReader {

	private static final String READER_FOLDER = "readium-shared-js/";

	private final BookController controller;
	private final Context context;

	public EpubContentReader(BookController controller, Context context) {
		this.controller = controller;
		this.context = context;
	}

	/** The bytes of the book file the address names; FileNotFoundException when it has none. */
	public InputStream getInputStreamFromFile(String uri, Context requestContext) throws IOException {
		if (controller.mBook == null || controller.mResources == null) {
			throw new FileNotFoundException("No book is open: " + uri);
		}
		String path = uri;
		int reader = path.indexOf(READER_FOLDER);
		if (reader >= 0) {
			path = path.substring(reader + READER_FOLDER.length());
		}
		int query = path.indexOf('?');
		if (query >= 0) {
			path = path.substring(0, query);
		}
		String href = controller.cleanResourceUrl(path);
		Resource resource = controller.mResources.getByHref(href);
		if (resource == null) {
			throw new FileNotFoundException(href + " is not in the book");
		}
		return resource.getResourceStream(controller.mBook.getZipFile(), requestContext != null ? requestContext : context);
	}
}

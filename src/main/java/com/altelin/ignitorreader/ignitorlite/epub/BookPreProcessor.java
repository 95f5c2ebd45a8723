package com.altelin.ignitorreader.ignitorlite.epub;

import android.content.Context;
import android.content.SharedPreferences;

import com.altelin.ignitor.application.IgnitorApplication;

import java.io.File;
import java.util.Set;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.epub.EpubReader;

/**
 * Makes the shelf's books ready to read: an epub is ready once it has been read through (its
 * package, spine and table of contents) without error; a PDF book is ready as it is. Readiness is
 * remembered per file (path, size and time) in the preferences "PREPROCESSED_BOOKS", so a
 * changed file is read again.
 */
public class BookPreProcessor {

	private final IgnitorApplication application;

	public BookPreProcessor(IgnitorApplication application) {
		this.application = application;
	}

	public void preProcessBooksList(Set<String> books) {
		for (String bookPath : books) {
			if (!isBookPreProcessed(bookPath) && preProcess(bookPath)) {
				prefs().edit().putString(bookPath, signature(bookPath)).commit();
			}
		}
	}

	public boolean isBookPreProcessed(String bookPath) {
		return signature(bookPath).equals(prefs().getString(bookPath, null));
	}

	private boolean preProcess(String bookPath) {
		File file = new File(bookPath);
		if (file.isDirectory() || bookPath.toLowerCase().endsWith(".pdf")) {
			return file.exists();
		}
		try {
			Book book = new EpubReader(bookPath).readEpub(file, application, bookPath);
			book.getZipFile().close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private static String signature(String bookPath) {
		File file = new File(bookPath);
		return file.length() + ":" + file.lastModified();
	}

	private SharedPreferences prefs() {
		return application.getSharedPreferences("PREPROCESSED_BOOKS", Context.MODE_PRIVATE);
	}
}

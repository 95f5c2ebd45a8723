package com.altelin.ignitorreader.ignitorlite.view;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitorreader.ignitorlite.epub.BookController;

import java.io.File;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.epub.EpubReader;

/**
 * Stores the context of the reader (current book, its path and controller)
 */
public class ReaderContext {
	private static final String AUTHORITY = "com.b2c.cengage.com.altelin.android.content.providers.keyscontentprovider";
	private static final String TABLE_NAME = "keys";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + TABLE_NAME);
	public EpubReader currentEpubReader = null;
	public static String LOG_TAG = "Ignite";
	public File currentBookFile = null;

	public static boolean RELOAD_TOC = false;
	private String currentBookPath = "";
	public String getCurrentBookPath() {
		return currentBookPath;
	}

	private Book currentBook = null;

	public void showToast(String str) {
		Context context = IgnitorApplication.getInstance()
				.getApplicationContext();
		int duration = Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(context, str, duration);
		toast.show();
	}

	private BookController controller;

	/**
	 * @return the controller
	 */
	public BookController getBookController() {
		return controller;
	}

	/**
	 * Checks if the reader is opening the book for the first time
	 * 
	 * @param name
	 *            is the name of the book
	 * @return true if opening for the first time else false
	 */
	public boolean checkIfNewBook(String name) {
		IgnitorApplication.getInstance();
		// Each book has its own preference file, "<name>_BOOK_INFO". The default of true means a
		// book whose flag was never written counts as new.
		return IgnitorApplication.getContext()
				.getSharedPreferences(name + "_BOOK_INFO", Context.MODE_PRIVATE)
				.getBoolean("is_new_book", true);
	}

	/**
	 * @param currentBookPath
	 *            the currentBookPath to set
	 */
	public void setBookPath(String currentBookPath) {
		// Changing the path drops the cached file and builds a fresh controller. currentBook is
		// left as it was.
		this.currentBookPath = currentBookPath;
		this.currentBookFile = null;
		this.controller = new BookController(this.currentBookPath, true);
	}

	/**
	 * @return the currentBook
	 */
	public Book getCurrentBook() {
		return currentBook;
	}

	/**
	 * @param currentBook
	 *            the currentBook to set
	 */
	public Book setCurrentBook(Book currentBook) {
		this.currentBook = currentBook;
		return currentBook;
	}

	/**
	 * @return the shared instance
	 */
	public static ReaderContext getInstance() {
		// Created on the first call and then shared by every caller of getInstance.
		if (INSTANCE == null) {
			INSTANCE = new ReaderContext();
		}
		return INSTANCE;
	}

	public static ReaderContext INSTANCE;
}

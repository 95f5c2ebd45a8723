package com.altelin.ignitorlite;

/**
 * The reader's navigation history, one for the app.
 */
public class BookNavigationHistory {

	private static BookNavigationHistory instance;

	private BookNavigationHistory() {
	}

	public static synchronized BookNavigationHistory getInstance() {
		if (instance == null) {
			instance = new BookNavigationHistory();
		}
		return instance;
	}
}

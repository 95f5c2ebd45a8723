package com.altelin.ignitorreader.ignitorlite.pdf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Search results in PDF books, kept per book and search string until the shelf clears them.
 */
public class SearchResultsDialog {

	private static final Map<String, List<String>> cache = new HashMap<String, List<String>>();

	public static synchronized void clearCache() {
		cache.clear();
	}
}

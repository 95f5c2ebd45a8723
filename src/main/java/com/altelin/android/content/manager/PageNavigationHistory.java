package com.altelin.android.content.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages the reader left for the contents screen (live-page book, file, page), for going back
 * to them. One history for the whole app; leaving the contents screen clears it.
 */
public class PageNavigationHistory {

	private static final PageNavigationHistory INSTANCE = new PageNavigationHistory();
	private static final List<Page> pgNavHistory = new ArrayList<Page>();

	/** One page left: the live-page content's uri, its file and the page number. */
	public static class Page {
		public final String logicalUri;
		public final String filePath;
		public final int page;

		Page(String logicalUri, String filePath, int page) {
			this.logicalUri = logicalUri;
			this.filePath = filePath;
			this.page = page;
		}
	}

	private PageNavigationHistory() {
	}

	public static PageNavigationHistory getINSTANCE() {
		return INSTANCE;
	}

	public static List<Page> getPgNavHistory() {
		return pgNavHistory;
	}

	public void addPage(String logicalUri, String filePath, int page) {
		pgNavHistory.add(new Page(logicalUri, filePath, page));
	}
}

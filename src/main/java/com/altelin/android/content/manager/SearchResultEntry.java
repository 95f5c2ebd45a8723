package com.altelin.android.content.manager;

/**
 * A page of the live-page book where the searched words were found, with the text around them.
 */
public class SearchResultEntry {

	public int mLogicalPageNumber;
	public String search_result;
	public String mChapterDisplayName;
	public String mTopicDisplayName;

	public SearchResultEntry(int logicalPageNumber, String searchResult) {
		mLogicalPageNumber = logicalPageNumber;
		search_result = searchResult;
	}
}

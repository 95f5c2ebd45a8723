package com.altelin.ignitor;

import android.content.Intent;

import com.altelin.android.content.manager.LPSearchResultsActivity;
import com.altelin.android.content.manager.SearchResultEntry;

/**
 * The live page's search results, for the live page to turn to: the chosen page comes back as the
 * result (KEY_LOCIGAL_PAGE_NUM, the logical page, and KEY_SEARCH_STRING, the words searched). The
 * book's name (extra BOOK_NAME) is the title.
 */
public class SearchResultsActivity extends LPSearchResultsActivity {

	@Override
	protected String getTitleText() {
		String book = getIntent().getStringExtra("BOOK_NAME");
		return book != null ? book : super.getTitleText();
	}

	@Override
	protected void onResultChosen(SearchResultEntry entry) {
		Intent result = new Intent();
		result.putExtra("KEY_LOCIGAL_PAGE_NUM", entry.mLogicalPageNumber);
		result.putExtra("KEY_SEARCH_STRING", mSearchPattern);
		setResult(RESULT_OK, result);
		finish();
	}
}

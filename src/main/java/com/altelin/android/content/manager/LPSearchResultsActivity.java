package com.altelin.android.content.manager;

import android.app.ListActivity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.altelin.ignitor.VirtualBook;

import java.util.ArrayList;

/**
 * The pages of the live-page book where the words of the extra SearchPattern are found, searched
 * by the live page's controller (MORE goes on from the last page found). Choosing one turns the
 * live page to it.
 */
public class LPSearchResultsActivity extends ListActivity {

	protected String mSearchPattern;
	private final ArrayList<SearchResultEntry> mResults = new ArrayList<SearchResultEntry>();
	private ArrayAdapter<SearchResultEntry> mAdapter;
	private TextView mMatchCount;
	private TextView mNoMatches;
	private Button mMore;
	private AsyncTask<Boolean, Void, Void> mSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_list);
		findViewById(R.id.searchResultRelativeLayout).setBackgroundColor(Color.parseColor("#00a9e0"));
		mSearchPattern = getIntent().getStringExtra("SearchPattern");
		((TextView) findViewById(R.id.title)).setText(getTitleText());
		((TextView) findViewById(R.id.search_String)).setText(mSearchPattern);
		mMatchCount = (TextView) findViewById(R.id.match_count);
		mNoMatches = (TextView) findViewById(R.id.no_matches);
		findViewById(R.id.closebutton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mMore = new Button(this);
		mMore.setText("More");
		mMore.setVisibility(View.GONE);
		mMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search(true);
			}
		});
		getListView().addFooterView(mMore);
		mAdapter = new ArrayAdapter<SearchResultEntry>(this, R.layout.search_result_list_item, mResults) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = convertView != null ? convertView
						: LayoutInflater.from(getContext()).inflate(R.layout.search_result_list_item, parent, false);
				SearchResultEntry entry = getItem(position);
				((TextView) row.findViewById(R.id.search_result_text)).setText(entry.search_result);
				((TextView) row.findViewById(R.id.search_result_section)).setText(entry.mChapterDisplayName + ", "
						+ entry.mTopicDisplayName + " (location " + entry.mLogicalPageNumber + ")");
				return row;
			}
		};
		setListAdapter(mAdapter);
		search(false);
	}

	protected String getTitleText() {
		return "Search Results";
	}

	/** Searches on a worker thread, then shows what the controller holds. */
	private void search(boolean loadingMore) {
		final LPController controller = LPController.getInstance();
		if (controller == null || controller.pageProvider == null || mSearchPattern == null) {
			showResults(new ArrayList<SearchResultEntry>());
			return;
		}
		mMore.setEnabled(false);
		mSearch = new AsyncTask<Boolean, Void, Void>() {
			@Override
			protected Void doInBackground(Boolean... more) {
				controller.doSearch(mSearchPattern, more[0]);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				showResults(controller.getSearchResult());
			}
		}.execute(loadingMore);
	}

	private void showResults(ArrayList<SearchResultEntry> results) {
		int before = mResults.size();
		mResults.clear();
		mResults.addAll(results);
		mAdapter.notifyDataSetChanged();
		mMatchCount.setText(mResults.size() + " pages found");
		mNoMatches.setVisibility(mResults.isEmpty() ? View.VISIBLE : View.GONE);
		mMore.setEnabled(true);
		// more may be found while the last search gave some
		mMore.setVisibility(!mResults.isEmpty() && mResults.size() != before ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if (position < mResults.size()) {
			onResultChosen(mResults.get(position));
		}
	}

	/** Turns the live page to the page found. */
	protected void onResultChosen(SearchResultEntry entry) {
		LPController controller = LPController.getInstance();
		if (controller != null && controller.pageProvider != null) {
			for (VirtualBook.LogicalPage run : controller.pageProvider.getVirtualBook().getLogicalPageList()) {
				if (run.logical.contains(entry.mLogicalPageNumber)) {
					controller.gotoSearchResult(run.getContentPageNumberFromLogical(entry.mLogicalPageNumber));
				}
			}
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		if (mSearch != null) {
			mSearch.cancel(true);
		}
		super.onDestroy();
	}
}

/*
 * Shows the controller's search hits as a list and returns the one the user taps. onCreate builds
 * the views. An AsyncTask then flattens the per-section JSON result strings from the
 * BookController's search handler into one list off the UI thread and gives it to the adapter when
 * done. Tapping an item returns its JSON and position as the activity result. Closing or pressing
 * back tells the controller that search mode ended.
 */
package com.altelin.ignitorreader.ignitorlite.epub;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altelin.ignitorreader.ignitorwlite.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultsActivity extends ListActivity {

	private TextView mNoMatchesFoundTextView = null;
	private TextView mTitleTextView = null;
	private TextView mMatchCountTextView = null;
	private ArrayList<JSONObject> mResults = new ArrayList<JSONObject>();
	private ArrayList<String> mSectionResultLists = null;
	private SearchResultListAdapter mAdapter = null;
	private String mSearchString = null;
	private BookController mController = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_list);
		RelativeLayout searchResultRelativeLayout = (RelativeLayout) findViewById(R.id.searchResultRelativeLayout);
		 
		searchResultRelativeLayout.setBackgroundColor(Color.parseColor("#00a9e0"));
		
		
		mNoMatchesFoundTextView = (TextView) findViewById(R.id.no_matches);
		mTitleTextView = (TextView) findViewById(R.id.title);
		mMatchCountTextView = (TextView) findViewById(R.id.match_count);

		ImageButton closeButton = (ImageButton) findViewById(R.id.closebutton);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mController != null)
					mController.onSearchModeExit();
				finish();
			}
		});

		mAdapter = new SearchResultListAdapter(this,
				R.layout.search_result_list_item);
		// The launching intent must carry extras; getExtras() is dereferenced with no null check.
		mSearchString = getIntent().getExtras().getString("SearchPattern");
		TextView searchString = (TextView) findViewById(R.id.search_String);
		searchString.setText(mSearchString);

		mTitleTextView.setText("Search Results");
		setListAdapter(mAdapter);

		
		// If the controller or its search handler is null, mSectionResultLists stays null and the
		// no-matches text is shown.
		mController = BookController.getInstance();
		if (mController != null && mController.getSearchHandler() != null)
			mSectionResultLists = mController.getSearchHandler().getResults();

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					if (mSectionResultLists != null) {
						for (int sectionIndex = 0; sectionIndex < mSectionResultLists
								.size(); sectionIndex++) {
							// Each section entry is a JSON array string of result objects.
							JSONArray searchResults = new JSONArray(
									mSectionResultLists.get(sectionIndex));
							JSONObject result;
							// Results from the cover page are skipped
							if (searchResults.length() > 0
									&& (result = searchResults
											.getJSONObject(0))
											.has(ReaderConstants.ID_REF)
									&& ReaderConstants.COVER_PAGE_CHAPTER_NAME
											.equals(mController
													.getSectionName(result
															.getString(ReaderConstants.ID_REF)))) {

							} else {
								// Sections not found to be the cover, including those whose first
								// item lacks idRef, add all their items in order.
								for (int j = 0; j < searchResults.length(); j++) {
									JSONObject item = searchResults
											.getJSONObject(j);
									mResults.add(item);
								}
							}

						}
					}
				} catch (Exception e) {
					// A parse error stops the whole loop, but items gathered before it are still
					// shown.
					e.printStackTrace();
				}
				return null;

			}

			@Override
			protected void onPostExecute(Void result) {
				// Runs on the UI thread after parsing has finished.
				if (mResults.size() == 0) {
					mNoMatchesFoundTextView.setVisibility(View.VISIBLE);

				} else {
					mAdapter.setResultList(mResults);
					// getInt gives 0 when the extra is absent, so the list then starts at the top.
					int lastSelectedIndex = getIntent().getExtras().getInt(
							ReaderConstants.LAST_SELECTED_RESULT_INDEX);
					getListView().setSelection(lastSelectedIndex);
				}
			}

		}.execute();
		
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		JSONObject selectedResult = (JSONObject) getListAdapter().getItem(
				position);

		try {
			Intent navigateToResultIntent = new Intent();
			navigateToResultIntent.putExtra(ReaderConstants.SEARCH_RESULT,
					selectedResult.toString());
			// The position is stored under the same key that onCreate reads to restore the
			// selection.
			navigateToResultIntent.putExtra(
					ReaderConstants.LAST_SELECTED_RESULT_INDEX, position);
			setResult(RESULT_OK, navigateToResultIntent);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key notifies the controller as the close button does, then default handling
		// runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mController != null)
				mController.onSearchModeExit();
		}
		return super.onKeyDown(keyCode, event);
	}

}

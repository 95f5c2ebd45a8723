package com.altelin.ignitorreader.ignitorlite;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.altelin.ignitorreader.android.lib.utils.Log;
import com.altelin.ignitorreader.ignitorlite.epub.BookController;
import com.altelin.ignitorreader.ignitorlite.view.ReaderContext;
import com.altelin.ignitorreader.ignitorwlite.R;

import java.util.ArrayList;

/**
 * Encapsulates all the functionality related to search
 */
public class SearchHandler
{

	private static boolean mLastSearchScopeCurrentChapterOnly = true;
	private static String mLastSearchPattern = "";
	private static String mLastSearchedBookID = "";
	private static ArrayList<String> mLastSearchResults = null;
	private static SearchHandler mInstance = null;

	private String mSearchString;


	private BookController mController = null;

	// results json strings for each searched spine item
	private ArrayList <String> mResults = new ArrayList<String>();

	private boolean mLastSpineItemReached = false;

	private ProgressDialog mProgressDialog = null;

	private boolean mSearchCancelled = false;

	private int mNumSpineItemsSearched = 0;

	private long mSearchStartTime = -1;

	private int mNumMatches = 0;

	// warning is set if user chooses to continue searching on seeing warning dialog
	private boolean mWarningIgnored = false;

	private boolean mCurrentChapterOnly = true;

	private static final int MAX_RESULTS = 500;

	public SearchHandler(BookController controller) 
	{
		mController = controller;
		mInstance = this;
	}

	/**
	 * Sets up instance variables with initial values, and triggers search 
	 * in current spine item. After search is done for current spine item, 
	 * next spine item is loaded. 
	 * @param searchString word to search for
	 * @param currentChapterOnly flag to determine scope of search
	 */
	public void search(String searchString, boolean currentChapterOnly)
	{
		if((mLastSearchScopeCurrentChapterOnly == currentChapterOnly) &&
				searchString.equals(mLastSearchPattern) && 
				mLastSearchedBookID.equals (BookController.getInstance().getCurrentBookID()))
		{
			// previous results
			if (mLastSearchResults != null)
			{
				mSearchString = searchString;
				mController.onSearchFinished(mLastSearchResults);
				return;
			}

		}
		mCurrentChapterOnly = currentChapterOnly;

		mSearchString = searchString;

		mProgressDialog = new ProgressDialog (mController.getContext());
		String searchScopeString;
		if (currentChapterOnly)
		{
			searchScopeString = "in current chapter";
		}
		else
		{
			searchScopeString = "in the book";
		}
		mProgressDialog.setMessage("Searching for " + 
				"\"" + mSearchString + "\" " + searchScopeString + "...");
		mProgressDialog.setMax(1);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", 
				new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				mSearchCancelled = true;
				mSearchString = "";
				finalizeSearch();
			}
		});

		mProgressDialog.show();
		setSearchModeInJs(true);
		mSearchStartTime = System.currentTimeMillis();

		if (!mCurrentChapterOnly){
			mController.loadJS("ReadiumSDK.reader.getSpineItemCount()");

			// start with the first SpineItem
			mController.loadJS("ReadiumSDK.reader.openFirstPageInBook();");
		} else {
			mController.loadJS("ReadiumSDK.isearchInCurrentSpineItem('" + escapeJsString(mSearchString) + "', false);");
		}
	}

	private void setSearchModeInJs (boolean set)
	{
		mController.loadJS("ReadiumSDK.reader.setSearchMode(" 
				+ Boolean.toString(set) + ");");
	}

	// escapes a value for use inside a single-quoted JavaScript string literal
	private static String escapeJsString (String value)
	{
		return value.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}


	/**
	 * Caches results for current spine item, 
	 * load next spine item only if last spine item not reached
	 * and if not 'search only current chapter'
	 * @param resultsJson search result json string
	 * @param resultCount number of matches in current spine item
	 */
	public void addCurrentSpineItemResults(String resultsJson, int resultCount)
	{
		try
		{
			mNumSpineItemsSearched++;
			mNumMatches += resultCount;
			if (mProgressDialog != null)
			{
				mProgressDialog.setProgress(mNumSpineItemsSearched);
			}
			if (mNumMatches > MAX_RESULTS && (!mWarningIgnored))
			{
				showContinueSearchWarning(resultsJson);
			}
			else
			{
				continueSearch(resultsJson);
			}
		}
		catch (Exception e)
		{
			Log.d(ReaderContext.LOG_TAG, e.getMessage());
		}
	}

	private void continueSearch (String resultsJson)
	{
		if (mSearchCancelled)
		{
			mResults = null;
			finalizeSearch();
		}

		else if (!mLastSpineItemReached && !mCurrentChapterOnly)
		{
			mResults.add(resultsJson);
			mController.loadJS("ReadiumSDK.reader.openNextSpineItem()");
		}
		else
		{
			mResults.add(resultsJson);
			mLastSearchScopeCurrentChapterOnly = mCurrentChapterOnly;
			mLastSearchPattern = mSearchString;
			mLastSearchedBookID = BookController.getInstance().getCurrentBookID();
			mLastSearchResults = mResults;
			finalizeSearch();
		}
	}

	private void finalizeSearch()
	{	
		if (mSearchCancelled)
		{
			mResults = null;
		}
		invalidatePrevChapterSearchResults();
		mProgressDialog.dismiss();
		setSearchModeInJs(false);
		mController.onSearchFinished(mResults);		

	}

	private void showContinueSearchWarning (final String resultsJson)
	{
		mController.runOnHandler (new Runnable()
		{
			public void run()
			{
				mProgressDialog.hide();
				String dialogMessage = "More than " + MAX_RESULTS 
						+ " matches found !! \nDo you want to stop searching ?";

				AlertDialog.Builder builder = new IgnitorAlertDialog.Builder
						(mController.getContext())
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.stop_search)
						.setMessage(dialogMessage)
						.setPositiveButton(R.string.yes, 
								new DialogInterface.OnClickListener()
						{    
							public void onClick(DialogInterface dialog, 
									int whichButton)
							{
								mLastSpineItemReached = true;
								continueSearch(resultsJson);   
							}
						})
						.setNegativeButton(R.string.no, 
								new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface d, int which)
							{
								mWarningIgnored = true;
								d.dismiss();
								mProgressDialog.show();
								continueSearch(resultsJson);
							}
						});
				builder.show();
			}
		});
	}

	public void onLastSpineItemReached ()
	{
		mLastSpineItemReached = true;
	}

	/**
	 * Load next spine item if cover
	 * @param idRef section id ref
	 */
	public void onSpineItemLoaded(String idRef)
	{
		if (!mCurrentChapterOnly && 
				"Cover".equalsIgnoreCase (mController.getSectionName(idRef)))
		{
			// if the document is cover, search its next page
			mController.loadJS("ReadiumSDK.reader.openNextSpineItem()");
		}
		else if (!mSearchCancelled && !mSearchString.isEmpty())
		{
			mController.loadJS("ReadiumSDK.isearchInCurrentSpineItem('" 
					+ escapeJsString(mSearchString) + "', false);");
		}
	}

	public String getSearchString ()
	{
		return mSearchString;
	}

	public void setSpineItemCount (int numSpineItems)
	{
		if (mProgressDialog != null)
		{
			mProgressDialog.setMax(numSpineItems);
		}
	}

	public ArrayList<String> getResults()
	{
		return mLastSearchResults;
	}

	public boolean isSearchInProgress()
	{
		return (mProgressDialog != null) 
				? mProgressDialog.isShowing() : false;
	}

	public static void invalidatePrevChapterSearchResults()
	{
		// invalidate previous chapter search results set
		if (mLastSearchScopeCurrentChapterOnly)
		{
			mLastSearchResults = null;
			if (mInstance != null)
			{
				mInstance.mController.onSearchModeExit();
			}
		}

	}
}

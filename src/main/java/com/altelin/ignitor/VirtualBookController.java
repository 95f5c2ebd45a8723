/*
 * Maps one run of logical page numbers over a book whose chapters are separate PDF files, and
 * moves the reader between those pages. goToPage is the central path. It converts a logical page
 * to a content page through mCurrentLogicalPage, and when that page lies in another chapter it
 * swaps the loaded PDF through setMainContent and initialize before opening it. License and
 * download checks can block a move and show buy or download dialogs instead. Each page change also
 * updates page history, usage milestones and the stored last topic. initialize and then
 * goToFirstPage or goToBookMarkPage need to run first, since they create the page provider,
 * mCurrentLogicalPage and the usage handler that later navigation dereferences.
 */
package com.altelin.ignitor;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.altelin.android.constants.Constants;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.manager.LPController;
import com.altelin.android.content.manager.PDFContent;
import com.altelin.android.content.manager.PageProvider;
import com.altelin.android.datamodels.AccessInfo;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.content.InValidContentException;
import com.altelin.ignitor.application.Preferences;
import com.altelin.livepage.utils.Chapter;

import java.util.List;
import java.util.Stack;

public class VirtualBookController {

	private final FragmentActivity mActivity;
	private final PDFFragment mPdfFragment;
	private final PDFContent mPdfContent;
	private final LPController mLPController;

	private int mainViewWidth;
	private int mainViewHeight;

	/**
	 * Holds -1 until the first page is shown; while it is -1, updateCurrentPageNumber skips
	 * transitions and history.
	 */
	private int currentPageNumber = -1;

	private final String mUserId;
	// resources
	private PageProvider mPageProvider;

	private String mContentUri;
	private String mLogicalUri;
	private LPUsageHandler mLpUsageHandler;

	/**
	 * Preference key for the TTS count that the constructor restores into LPController; nothing in
	 * this class writes it.
	 */
	public static final String PREF_AN_TTSCOUNT = "pdf_an_ttscount";

	private VirtualBook.LogicalPage mCurrentLogicalPage;

	private String searchHint;
	private List<VirtualBook.LogicalPage> mLogicalPageList;
	private static final int PAGE_HISTORY_LIMIT = 10;
	/**
	 * Earlier pages for goToHistoryPage, capped at PAGE_HISTORY_LIMIT entries by dropping the
	 * oldest.
	 */
	private Stack<Integer> pageHistory = new Stack<Integer>();
	private boolean savePageHistory = true;

	/**
	 * Static so getVirtualBook can reach it without a controller; every new controller replaces
	 * it.
	 */
	private static VirtualBook mVirtualBook;


	/**
	 * The intent must carry data and extras: the data path becomes the content URI, and the
	 * CONTENT_ID extra becomes the logical URI, falling back to the content URI when absent.
	 */
	public VirtualBookController(int DW, int DH, PDFFragment pdfFragment) {

		mActivity = pdfFragment.getActivity();
		mPdfFragment = pdfFragment;

		final Intent intent = mActivity.getIntent();

		mPdfContent = new PDFContent(intent, mActivity);

		mLPController = new LPController(pdfFragment);

		SharedPreferences sPrefs = PreferenceManager
				.getDefaultSharedPreferences(mActivity.getBaseContext());
		mLPController.ttsCount = sPrefs.getInt(PREF_AN_TTSCOUNT, 0);

		mContentUri = Uri.decode(intent.getData().getEncodedPath());
		mLogicalUri = intent.getExtras().getString("CONTENT_ID");

		mUserId = String.valueOf(DeviceUtils.getUserID(mActivity, "LivePage"));

        /*
         * if LOGICAL_URI is not set then URI is LOGICAL_URI
		 */
		if (mLogicalUri == null) {
			mLogicalUri = mContentUri;

		}
		mainViewHeight = DH;
		mainViewWidth = DW;
		mVirtualBook = new VirtualBook(mPdfContent);
		mLogicalPageList = mVirtualBook.getLogicalPageList();
	}

	/**
	 * Only stores the size; it reaches a PageProvider only when initializePageProvider builds a
	 * new one.
	 */
	public void updateDisplay(int DW, int DH) {
		mainViewHeight = DH;
		mainViewWidth = DW;
	}

	private void initializePageProvider() throws InValidContentException {

		// An existing provider is reused when it already reads the same PDF file, with only its
		// logical URI retargeted; otherwise it is destroyed and rebuilt at the current view size.
		if ((null != mPageProvider)) {

			if (mPageProvider.getPdfPath().equals(mPdfContent.getFilePath())) {

				mPageProvider.setContentUri(mLogicalUri);
				return;

			} else
				mPageProvider.destroy();
		}

		mPageProvider = new PageProvider(mContentUri, mainViewWidth,
				mainViewHeight, mActivity, mPdfContent, mLogicalUri,
				mUserId);
	}

	/**
	 * mContentUri is refreshed from the current PDF path before the provider is built, so that a
	 * rebuilt provider opens the newly selected chapter file; the view drops its old provider
	 * before taking the new one.
	 */
	public void initialize() throws InValidContentException {

		mLPController.content = mPdfContent;
		mContentUri = mPdfContent.getFilePath();
		initializePageProvider();

		mLPController.pageProvider = mPageProvider;
		mLPController.viewHolder.mMainView.removeProvider();
		mLPController.viewHolder.mMainView.setPageProvider(getPageProvider());
			}


	private void supportOlderVersion() {
		/*
         * support For older BUILD Version
		 */
		if (mPdfContent.getEndPage() == 0) {
			mPdfContent.setEndPage(mPageProvider.numPages
					+ mPdfContent.getStartPage() - 1);

		}
	}

	public void goToNextPage() {
		if (currentPageNumber + 1 <= mVirtualBook.getLogicalPageCount()) {
			mLPController.createNextPageTransition();
			goToPage(currentPageNumber + 1);
		}
	}

	public void goToPrevPage() {
		final int newPage = currentPageNumber - 1;
		if (newPage >= 1 && newPage <= mVirtualBook.getLogicalPageCount()) {
			mLPController.createPrevPageTransition();
			goToPage(newPage);
		}
	}


    /**
     * Passes isRefresh so goToPage does not return early for the page already shown.
     */
    public void refreshCurrentPage(){
        goToPage(currentPageNumber, true);
    }

	public void goToPage(int lPageNum) {
        goToPage(lPageNum, false);
    }

    private void goToPage(int lPageNum, boolean isRefresh) {

		// A pending search hint forces the same page to reopen so the hint is applied.
		if(((lPageNum==currentPageNumber) && (this.searchHint==null) )&& !isRefresh ){
			return;
		}



		if(lPageNum < 1 || lPageNum > mVirtualBook.getLogicalPageCount()){
			//Do NOT go to invalid page
			return;
		}

			/*
			 * Handles userPageNum <---> contentPageNum
			 */

        /*
         * userPageNum belongs to the current logical content
		 */

		final int contentPageNum = mCurrentLogicalPage
				.getContentPageNumberFromLogical(lPageNum);

		// Inside the current group, a page in the already loaded chapter opens directly; otherwise
		// the merged chapter holding it is loaded through setMainContent, which may refuse and
		// show a dialog.
		if (mCurrentLogicalPage.logical.contains(lPageNum)) {

			if (mPdfContent.getmCurrentChapter().isPageInChapter(
					contentPageNum)) {

				setLastVisitedTopic(contentPageNum);

				updateCurrentPageNumber(lPageNum);

				openPage(contentPageNum);

			} else {

				for (final Chapter chap : mCurrentLogicalPage.mergedChapters) {

					if (chap.isPageInChapter(contentPageNum)) {
						/*
						 * To check the access for content
						 */
						if (setMainContent(chap, lPageNum)) {

							setLastVisitedTopic(contentPageNum);

							updateCurrentPageNumber(lPageNum);

							openPage(contentPageNum);
						}
					}
				}
			}

		} else {

			// A page outside the current group first switches groups, then recurses so the first
			// branch handles it; e.g. in a group covering 1–20, asking for 25 selects the group
			// covering 25 and re-enters.
			if (setCurrentLogicalPage(lPageNum)) {
				goToPage(lPageNum);
			}

		}
	}

	/**
	 * pdfTopic ends as the display name of the second chapter containing the page when two
	 * overlap, otherwise the only one, or null when none does; it is saved per book id.
	 */
	private void setLastVisitedTopic(final int contentPageNum) {

    /*
     * Setting last visited topic
     */
		String pdfTopic = null;
		int chapterCount = 0;
		int topicCount = 0;
		for (final Chapter chap : mCurrentLogicalPage.mergedChapters) {
			if (chapterCount == 0) {
				chapterCount++;
				chap.getDisplayName().getDisplayName();
			}
			if (chap.isPageInChapter(contentPageNum)) {
				topicCount++;
				pdfTopic = chap.getDisplayName().getDisplayName();
				if (topicCount == 2) {
					break;
				}
			}
		}

		Preferences.getInstance(mActivity.getBaseContext()).setPdfTopic(
				mPdfContent.getmCurrentChapter().getBookId(), pdfTopic);
	}

	/**
	 * The old number is still needed to pick the transition direction and for history, so the
	 * assignment comes last.
	 */
	private void updateCurrentPageNumber(final int newPageNumber) {

		mLPController.setCurrentPage(newPageNumber);


		if (currentPageNumber != -1 ) {

			if(currentPageNumber < newPageNumber){
				mLPController.createNextPageTransition();

			}else if(currentPageNumber > newPageNumber){
				mLPController.createPrevPageTransition();
			}

			updatePageHistory(newPageNumber);
		}

		currentPageNumber = newPageNumber;
	}

	/**
	 * pageNum is a content page number. The search hint is set before the provider moves to the
	 * page, and the milestone uses the logical number already stored by updateCurrentPageNumber.
	 */
	private void openPage(int pageNum) {

		mPdfContent.gotoPage(pageNum);

		if((this.searchHint!=null) ) {
			mPageProvider.setSearchHint(searchHint);
        }

		mPageProvider.gotoPage(pageNum);

		mLPController.clearPopups();

		mLPController.viewHolder.refreshNotification();

		mLpUsageHandler.addMileStone(currentPageNumber);

		mPdfFragment.onPageChanged();
	}


	private void updatePageHistory(int newPageNumber){
		// Only jumps of more than one page are recorded: 3 to 10 pushes 3, while 3 to 4 pushes
		// nothing. A false flag suppresses a single push and is reset afterwards.
		if ( (savePageHistory) && (Math.abs(newPageNumber-currentPageNumber) > 1) ) {

			// Stack is a Vector, so removing index 0 drops the bottom, oldest entry and keeps at
			// most ten.
			if (pageHistory.size() >= PAGE_HISTORY_LIMIT)
				pageHistory.remove(0);

			pageHistory.push(currentPageNumber);
		}

		savePageHistory = true;
	}

	/**
	 * To go to first page.
	 **/
	public void goToFirstPage() {

		/*
		 * jump to Start Page
		 */
		final int lpNum = getLogicalPageNumberFromContentPage(
				mPdfContent.getmCurrentChapter(), mPdfContent.getStartPage());

		// The page lookup above already set mCurrentLogicalPage, so the usage handler is created
		// for that group before navigating.
		initializeUsageHandler();

		goToPage(lpNum);
	}

	/**
	 * To go to Book Mark page
	 **/
	public void goToBookMarkPage(final int userPageNum) {
		final int newTargetPageNum = getLogicalPageNumberFromContentPage(
				mPdfContent.getmCurrentChapter(), userPageNum);

		initializeUsageHandler();

		goToPage(newTargetPageNum);

	}


	/**
	 * Uses the first group merging a chapter with the same logical path: logical start + (content
	 * page − merged start), e.g. 21 + (5 − 1) = 25. When nothing matches it returns -1 and leaves
	 * mCurrentLogicalPage unchanged, and goToPage then rejects -1.
	 */
	private int getLogicalPageNumberFromContentPage(final Chapter currentChapter, final int contentPageNum) {

		int logialPageNum = -1;

		for (final VirtualBook.LogicalPage lPage : mLogicalPageList) {

			for (final Chapter chapter : lPage.mergedChapters) {

				if (chapter.getLogicalPath().equals(currentChapter.getLogicalPath())) {
					mCurrentLogicalPage = lPage;
					logialPageNum =  (lPage.logical.start + (contentPageNum - lPage.mergedInterval.start) );
					return logialPageNum;
				}
			}
		}
		return logialPageNum;
	}

	/**
	 * count is the group's zero-based index, saved as the chapter position. The search stops at
	 * the first chapter containing the page, returning false if setMainContent refuses it.
	 */
	private boolean setCurrentLogicalPage(final int userPageNum) {
		boolean isChanged = false;

		int count = -1;

		outerloop: for (final VirtualBook.LogicalPage logicalPage : mLogicalPageList) {
			count++;
			if (logicalPage.logical.contains(userPageNum)) {

				final int contentPageNum = logicalPage
						.getContentPageNumberFromLogical(userPageNum);

				for (final Chapter chapter : logicalPage.mergedChapters) {
					if (chapter.isPageInChapter(contentPageNum)) {
						if (setMainContent(chapter, userPageNum)) {

							mCurrentLogicalPage = logicalPage;

							initializeUsageHandler();

							Preferences.getInstance(mActivity.getBaseContext())
									.setEpubChapterPosition(
											mPdfContent.getmCurrentChapter()
													.getBookId(), count);
							isChanged = true;
						}
						break outerloop;
					}
				}
			}
		}
		return isChanged;
	}

	/**
	 * The previous handler's usage is flushed before it is replaced, so it reports the group it
	 * tracked.
	 */
	private void initializeUsageHandler() {
		if (mLpUsageHandler != null)
			mLpUsageHandler.updateUsageAsync();
		mLpUsageHandler = new LPUsageHandler(mCurrentLogicalPage, mActivity);
	}

	/**
	 * True only when the catalog's cache holds a LICENSED entry for the chapter's guid; any
	 * exception counts as not accessible.
	 */
	private boolean isChapterAccessible(final Chapter chapter) {
		boolean bReturn = false;
		try {
			final AccessInfo accessInfo = (AccessInfo) AltelinCatalog.getinstance()
					.getCurrentBook().getAccessInfoCacheMap()
					.get(chapter.getGuid());
			if ((accessInfo != null)
					&& accessInfo.getAccessForGuid().equals(
					AccessInfo.LicenseStatus.LICENSED)) {
				bReturn = true;
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}

		return bReturn;
	}

	/**
	 * A licensed, downloaded chapter is loaded when its logical path differs from the current one,
	 * which requires the activity to implement OnURIChangedListener, and returns true. An
	 * undownloaded chapter shows a download dialog, and an unlicensed one shows a buy dialog; both
	 * return false.
	 */
	private boolean setMainContent(final Chapter chapter, final int userPageNum) {
		boolean isPageAccessible = true;


		final DialogInterface.OnClickListener pOkay = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface diag, int which) {
				// The dialog's jump button searches outward from the refused page and shows a
				// toast when no readable page exists.
				if (!goToNearestAccessiblePage(userPageNum)) {
					Toast.makeText(mActivity, "Page not available",
							Toast.LENGTH_SHORT).show();
				}
			}

		};

		if (isChapterAccessible(chapter)) {

			if (chapter.isDownloaded()) {

				if (!mPdfContent.getmCurrentChapter().getLogicalPath()
						.equals(chapter.getLogicalPath())) {
					mPdfContent
							.init(chapter.getPhysicalPath(),
									chapter.getLogicalPath(), mActivity);

					mLogicalUri = chapter.getLogicalPath();
					((PDFFragment.OnURIChangedListener) mActivity).updateURI(
					mLogicalUri, chapter.getPhysicalPath());

					try {
						initialize();
					} catch (final InValidContentException e) {
						e.printStackTrace();
						return false;
					}
				}
				isPageAccessible = true;
			} else {
				chapter.showDownloadOption(mActivity,"Go back to the index to download:"+chapter.getChapterIndex(),R.string.back,
						R.string.download);
				isPageAccessible = false;
			}

		} else {

			final DialogInterface.OnClickListener pCancel = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface diag, int which) {
					chapter.startStoreActivity(mActivity, AltelinCatalog
							.getinstance().getCurrentBook().getBookId());
					diag.dismiss();
				}
			};

			// A store button is offered only while the store is active.
			if (Constants.store.isActive()) {
				chapter.showBuyOption(mActivity, R.string.buy_option_livepage,
						R.string.jump_to, R.string.buy_store, pOkay, pCancel);
			} else {
				chapter.showBuyOption(mActivity, R.string.buy_option_livepage,
						R.string.jump_to, R.string.buy_store, pOkay, null);
			}

			isPageAccessible = false;
			mPdfFragment.updateSeekBar();
		}

		return isPageAccessible;
	}

	private enum Direction {
		FORWARD, BACKWARD
	}

	/**
	 * Steps one page at a time past the refused page, away from the current page, looking up the
	 * group again when a page leaves it. At the first page in a licensed, downloaded chapter it
	 * jumps to that chapter's start page going forward or its end page going backward.
	 */
	private boolean goToNearestAccessiblePage(final int userPageNum) {

		boolean bReturn = false;

		/*
         * Direction
		 */
		final Direction direction = (((userPageNum > currentPageNumber)) ? Direction.FORWARD
				: Direction.BACKWARD);

		int lPageNum = getNextAvailablePage(userPageNum, direction);

		VirtualBook.LogicalPage lPage = getLogicalPage(lPageNum);

		outerloop: while ((lPageNum > 0) && (lPageNum <= getLogicalPageCount())) {

			if (!lPage.logical.contains(lPageNum)) {
				lPage = getLogicalPage(lPageNum);
			}

			for (final Chapter chapter : lPage.mergedChapters) {
				if (chapter.isPageInChapter(lPage.getContentPageNumberFromLogical(lPageNum))
						&& isChapterAccessible(chapter) && chapter.isDownloaded()) {

					if (direction.equals(Direction.FORWARD)) {

						goToPage(lPage.getLogicalPageFromContentPage(chapter
								.getStartPage()));

					} else {

						goToPage(lPage.getLogicalPageFromContentPage(chapter
								.getEndPage()));
					}

					bReturn = true;
					break outerloop;
				}
			}
			lPageNum = getNextAvailablePage(lPageNum, direction);
		}

		return bReturn;
	}

	private VirtualBook.LogicalPage getLogicalPage(int pageNum) {

		for (final VirtualBook.LogicalPage lPage : mLogicalPageList) {
			if (lPage.logical.contains(pageNum)) {
				return lPage;
			}
		}

		return null;
	}

	private int getNextAvailablePage(int pageNum, Direction direction) {
		pageNum = (direction.equals(Direction.FORWARD)) ? pageNum + 1
				: pageNum - 1;
		return pageNum;
	}

	public int getCurrentLogicalPageNumber() {
		return currentPageNumber;
	}

	public int getLogicalPageCount() {
		return mVirtualBook.getLogicalPageCount();
	}

	public LPController getLPController() {
		return mLPController;
	}

	public PageProvider getPageProvider() {
		return this.mPageProvider;
	}



	public String getContentUri() {
		return mContentUri;
	}

	public String getLogicalUri() {
		return mLogicalUri;
	}

	public void updateUsage(){
		if(null != mLpUsageHandler){
			mLpUsageHandler.updateUsageAsync();
		}
	}

	public PDFContent getContent() {
		return mPdfContent;
	}

	/**
	 * History is switched off for this jump so returning does not push the page just left.
	 */
	public void goToHistoryPage() {

		if (pageHistory.size() > 0) {
			int pageNum = pageHistory.pop();
			savePageHistory = false;
			goToPage(pageNum);
			savePageHistory = true;
		}
	}


	public VirtualBook getmVirtualBook() {
		return mVirtualBook;
	}

	public static VirtualBook getVirtualBook() {
		return mVirtualBook;
	}

	/**
	 * Returns the live stack, so changes by callers alter the history.
	 */
	public Stack<Integer> getPageHistory(){
		return this.pageHistory;
	}

	/**
	 * The hint stays set after use, so repeated goToPage calls on the same page keep reopening it
	 * until it is cleared; the provider must already exist.
	 */
	public void setSearchHint(String searchHint){

		this.searchHint = searchHint;
		mPageProvider.setSearchHint(searchHint);
	}

}

/*
 * Drives an EPUB reader whose pages are drawn by the Readium JavaScript reader inside a web view.
 * The Java side builds ReadiumSDK calls for opening books, turning pages, changing settings,
 * selecting text and refreshing annotations, and loadJS posts each one to the handler. Replies
 * come back through onPaginationChanged, processNoteUpdates, showAnnotToolBar2 and
 * onSpineItemLoaded, which update idRef, pageNumber and the toolbars. Before a load starts,
 * pending targets are stored in fields such as bmNav*, last_read_*, openPageRequestData and
 * mSelection*; they are used and cleared once the matching pagination or note reply arrives.
 * Bookmarks, fonts, columns, orientation and the last-read position are kept in the bookMarks
 * store and in SharedPreferences.
 */
package com.altelin.ignitorreader.ignitorlite.epub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altelin.android.constants.EConstants;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.annotations.BookMark;
import com.altelin.android.content.manager.LPViewHolder;
import com.altelin.android.lib.utils.Utils;
import com.altelin.ignitorlite.BookNavigationHistory;
import com.altelin.ignitorreader.android.lib.utils.DeviceUtils;
import com.altelin.ignitorreader.android.lib.utils.FileUtils;
import com.altelin.ignitorreader.android.lib.utils.Log;
import com.altelin.ignitorreader.ignitorlite.BaseController;
import com.altelin.ignitorreader.ignitorlite.BookmarksActivity;
import com.altelin.ignitorreader.ignitorlite.EpubContentReader;
import com.altelin.ignitorreader.ignitorlite.NoteDialog;
import com.altelin.ignitorreader.ignitorlite.SearchHandler;
import com.altelin.ignitorreader.ignitorlite.utils.Usage;
import com.altelin.ignitorreader.ignitorlite.view.ReaderContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.Resources;
import nl.siegmann.epublib.domain.Spine;
import nl.siegmann.epublib.domain.TOCReference;
import nl.siegmann.epublib.domain.TableOfContents;
import nl.siegmann.epublib.epub.EpubReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.readium.sdk.android.SpineItem;
import org.readium.sdk.android.components.navigation.NavigationElement;
import org.readium.sdk.android.components.navigation.NavigationPoint;
import org.readium.sdk.android.components.navigation.NavigationTable;
import org.readium.sdk.android.launcher.model.OpenPageRequest;
import org.readium.sdk.android.launcher.model.Page;
import org.readium.sdk.android.launcher.model.PaginationInfo;
import org.readium.sdk.android.launcher.model.ViewerSettings;

/**
 * Each public constructor stores itself in _instance, so getInstance returns the controller
 * created most recently. It also receives the settings dialog's zoom and night-mode callbacks.
 */
public class BookController extends BaseController implements com.altelin.android.ui.SettingsDialog.SettingChangeListener {

    /**
     * Bounds for fontSize: setFontSize clamps every request to the range 75 to 150.
     */
    public final static int SMALL_FONT_SIZE = 75;
    /**
     * Scale between page index and slider units. Page index 2 of 10 gives progress 200 on a slider
     * whose max is 1000.
     */
    public final static int SLIDER_FACTOR = 100;
    public final static int MEDIUM_FONT_SIZE = 100;
    public final static int LARGE_FONT_SIZE = 125;
    public final static int HUGE_FONT_SIZE = 150;

    /**
     * Delay before the CFI is refreshed after a page turn, and the shortest gap setFontSize allows
     * between two font changes.
     */
    public final static int PAGE_LOAD_WAIT_TIME = 1200;
    /**
     * Base delay for the debounced annotation reload (500 ms); several handlers use it plus or
     * minus a margin, such as 600 ms for hiding the snapshot overlay.
     */
    public final static int PAGE_FLICKER_WAIT_TIME = 500;

    /**
     * Shared across instances so the search box reopens with the last accepted query, fully
     * selected.
     */
    public static String previousSearchString = null;

    /**
     * Step used by zoomIn and zoomOut. From 100, one zoomIn asks for 110.
     */
    private final static int ZOOM_GRANULARITY_FONT_SIZE = 10;

    /**
     * Set by the public constructors only; getPreProcessBookController uses the private
     * constructor and leaves it unchanged.
     */
    public static BookController _instance = null;

    /**
     * Queue of bookmarks removed elsewhere in the UI. deleteBookmarkDeferred appends to it and
     * processDeletedBookmarks drains it.
     */
    public static ArrayList<BookMark> deletedBookmarks = new ArrayList<BookMark>();
    public int adx; // web view rectangle adjustment from (0,0) in x direction
    public int ady; // web view rectangle adjustment from (0,0) in y direction

    public Book mBook;

    public Resources mResources;

    public webviewActivityInterface mWebviewActivityInterface;

    /**
     * Last-read target used once by handlePendingNavigation, which nulls both fields before it
     * schedules the jump.
     */
    public String last_read_idref, last_read_cfi;
    public int pageNumber;
    /**
     * Kind of annotation that the next ReadiumSDK.ibookmark call creates. Each toolbar action sets
     * it just before sending that call.
     */
    public int bookMarkType;
    /**
     * OpenPageRequest JSON. handlePendingNavigation reads contentRefUrl, sourceFileHref and
     * spineItemPageIndex from it, and it is also stored in lastBookPrefs.
     */
    public String openPageRequestData;
    public int totalPages;

    /**
     * Pending bookmark target for when its section must load first. processNoteUpdates uses it
     * once that section's note rects arrive, then clears it.
     */
    public String bmNavSectionID;
    public String bmNavCFI;
    public int customBookMarkColor;
    /**
     * False while a fresh open is in progress. The first pagination reply after that runs the
     * pending navigation, selection and annotation steps once and sets it to true.
     */
    public boolean loadCompletedFlag;
    /**
     * Maps a TOC resource id to the first title seen for it. generateToc rebuilds it together with
     * bookToc after resetTOC.
     */
    public HashMap<String, String> navReverseMap;
    public NavigationTable bookToc;
    public EpubReader eReader;
    /**
     * Set by updateViewerSettings. The next pagination reply reopens lastKnownCFI so that a reflow
     * keeps the reading position.
     */
    public boolean configChanged;
    public String idRef;
    /**
     * Cleared whenever a spine page, element CFI or settings update is requested, so a stale value
     * is not reapplied after the next pagination.
     */
    public String lastKnownCFI;
    public String mBookName;
    public boolean first = true;
    public SearchHandler mSearchHandler;
    public String mSearchPattern = "";
    public ArrayList<String> mSearchResults = null;
    public int mCurrentSearchResultIndex = 0;
    public BookNavigationHistory bookNavigationHistory = BookNavigationHistory.getInstance();
    public boolean mStickyNotesEnabled = false;
    public String openPageRequestCFIData;
    /**
     * Bookmarks of the current section, in the order their CFI pairs were sent to
     * ReadiumSDK.iupdateNotes; getRequestedBookMark reads by that position.
     */
    public List<BookMark> requestedBookMarks;
    /**
     * Cache for the current section only. getBookMarksForBook replaces both objects, and
     * addBookMark and deleteBookMark keep them in step with the store.
     */
    private ArrayList<BookMark> sectionBookmarks = new ArrayList<BookMark>();
    private HashMap<String, BookMark> sectionBookmarkMap = new HashMap<String, BookMark>();
    private EpubContentReader mContentReader = null;
    private PaginationInfo mPaginationInfo = null;
    /**
     * A single shared Runnable so that scheduleAnnotationRectLoading can cancel a pending run with
     * removeCallbacks before it posts a new one.
     */
    private Runnable reloadAnnotationTask = new Runnable() {
        @Override
        public void run() {
            requestUpdatedAnnotRects();
        }
    };
    /**
     * True while a timed progress indicator is showing. hideLoadingProgressConditional does
     * nothing during that time.
     */
    private boolean mTimedProgressInProcess = false;
    /**
     * Selection to apply after the next completed load; the empty string means none is pending.
     */
    private String mSelectionEndCfi = "";
    private String mSelectionStartCfi = "";
    private boolean mInSearchMode = false;
    private boolean mHasNoToc = false;
    public boolean mResetZoom = true;
    private long mLastZoomTime = 0;
    /**
     * Null until setSpineMetaData runs. Tag-number navigation reads its spine list.
     */
    private CfiManager.SpineMetadata spineMetadata;
    private boolean isXhtmlToc = true;

    private BookController() {
    }

    /**
     * addSearchListeners dereferences the view holder's search widgets at once, so
     * mReaderViewController must already be set up by the base constructor.
     */
    public BookController(webviewActivityInterface wT, Handler h, Activity a) {
        super(a, h);
        mWebviewActivityInterface = wT;
        _instance = this;
        activity = a;
        mContentReader = new EpubContentReader(this, getContext());

        addSearchListeners();

    }

    /**
     * No activity is passed in, so getContext returns whatever activity the base class holds;
     * setActivity recreates the content reader once a context exists.
     */
    public BookController(String bookPath, boolean isXhtmlToc) {
        _instance = this;
        this.isXhtmlToc = isXhtmlToc;
        this.bookPath = bookPath;
        mContentReader = new EpubContentReader(this, getContext());
    }

    public boolean inSearchMode() {
        return mInSearchMode;
    }

    public void setInSearchMode(boolean searchEnabled) {
        mInSearchMode = searchEnabled;
    }

    public static BookController getInstance() {
        return _instance;
    }

    public EpubContentReader getContentReader() {
        return mContentReader;
    }

    /**
     * Builds a controller for preprocessing only: it has no activity and no handler, and its
     * content reader gets a null context.
     */
    public static BookController getPreProcessBookController(String bookPath) {
        BookController bc = new BookController();
        bc.bookPath = bookPath;
        bc.mContentReader = new EpubContentReader(bc, null);
        return bc;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    /**
     * Wraps the script in an immediately invoked function and posts it to the handler, so calls
     * run in posting order. For example, ReadiumSDK.iday(); is loaded as
     * javascript:(function(){ReadiumSDK.iday();})(). It returns silently when there is no web
     * view.
     */
    public void loadJS(final String jScript) {
        if (mReaderViewController.viewHolder == null || mReaderViewController.viewHolder.webview == null) {
            return;
        }
        try {
            Log.d("Js Call", jScript);
            runOnHandler(new Runnable() {
                public void run() {
                    mReaderViewController.viewHolder.webview.loadUrl("javascript:" + "(function(){" + jScript + "})()");
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Defers the script to a jQuery-style document-ready callback, so it runs only once the reader
     * page has loaded.
     */
    public void loadJSOnReady(final String jScript) {
        loadJS("$(document).ready(function () {" + jScript + "});");
    }

    private static String toJsString(String value) {
        return JSONObject.quote(String.valueOf(value))
                .replace("%", "\\u0025")
                .replace(String.valueOf((char) 0x2028), "\\u2028")
                .replace(String.valueOf((char) 0x2029), "\\u2029");
    }

    /**
     * packageData and openPageRequest are inserted as raw JSON, not quoted. The TOC cache is reset
     * because it belongs to the previous book. The label is set on the calling thread, which is
     * why navigateToBookMarkOutsideBook calls this through runOnUiThread.
     */
    public void openBook(String packageData, String openPageRequest) {
        resetTOC();
        loadJSOnReady("ReadiumSDK.reader.openBook(" + packageData + ", " + openPageRequest + ");");
        String bookName = mBook.getTitle();
        if (null != bookName) {
            mReaderViewController.viewHolder.bookNameLabel.setText(bookName);
        } else {
            mReaderViewController.viewHolder.bookNameLabel.setText("");
        }
    }

    public void openContentUrl(final String contentUrl, final String baseUrl) {
        loadJSOnReady("ReadiumSDK.reader.openContentUrl(" + toJsString(contentUrl) + ", " + toJsString(baseUrl) + ");");
    }

    public void openSpineItemPage(final String idRef, int pageIndex) {
        lastKnownCFI = null;
        loadJSOnReady("ReadiumSDK.reader.openSpineItemPage(" + toJsString(idRef) + ", " + pageIndex + ");");
    }

    public void openSpineItemElementCfi(final String idRef, final String contentCfi) {
        // Skips empty CFIs and the literal texts undefined and null, which JavaScript produces for
        // missing values.
        if (contentCfi == null || contentCfi.length() == 0 || "undefined".equals(contentCfi) || "null".equals(contentCfi)) {
            return;
        }
        lastKnownCFI = null;
        // Clearing the flag makes the next pagination reply run the pending navigation and
        // selection steps again.
        loadCompletedFlag = false;
        loadJSOnReady("ReadiumSDK.reader.openSpineItemElementCfi(" + toJsString(idRef) + "," + toJsString(contentCfi) + ");");
    }

    /**
     * Only sends the request; the CFI comes back through a JavaScript callback.
     */
    public void setCurrentPageCfi() {
        loadJS("ReadiumSDK.reader.getCurrentPageCfi()");
    }

    /**
     * Clears the page rects before turning so old highlights are not drawn on the new page, then
     * schedules a CFI refresh on the handler.
     */
    public void openPageLeft() {
        mReaderViewController.viewHolder.webview.resetPageRects(true);
        loadJS("ReadiumSDK.reader.openPageLeft();");
        handler.postAtTime(new Runnable() {
            public void run() {
                setCurrentPageCfi();
            }
        }, PAGE_LOAD_WAIT_TIME);
    }

    public void openPageRight() {
        mReaderViewController.viewHolder.webview.resetPageRects(true);
        loadJS("ReadiumSDK.reader.openPageRight();");
        handler.postAtTime(new Runnable() {
            public void run() {
                setCurrentPageCfi();
            }
        }, PAGE_LOAD_WAIT_TIME);
    }

    public String getCurrentBookID() {
        return AltelinCatalog.getinstance().getCurrentBook().getBookId();
    }

    /**
     * The search button and the keyboard's search action both go through doCheckSearchString.
     * Returning false from onEditorAction keeps the editor's default handling. The action-mode
     * callback returns false from onCreateActionMode, and long-click is disabled, so no copy or
     * paste menu opens on the box.
     */
    public void addSearchListeners() {

        // Button listener.
        mReaderViewController.viewHolder.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCheckSearchString();
            }
        });

        // Text listener on the edit box.
        mReaderViewController.viewHolder.searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doCheckSearchString();
                }
                return false;
            }
        });
        mReaderViewController.viewHolder.searchText.setLongClickable(false);
        mReaderViewController.viewHolder.searchText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });

    }

    public static void deleteBookmarkDeferred(BookMark bm) {
        deletedBookmarks.add(bm);
    }

    /**
     * Does nothing when there is no bookmark store. Otherwise it adds the bookmark to the store
     * and to both section caches. A second bookmark with the same CFI replaces the map entry,
     * while the list keeps both.
     */
    public void addBookMark(BookMark bm) {
        if (bookMarks != null) {
            sectionBookmarkMap.put(bm.getCfi(), bm);
            sectionBookmarks.add(bm);
            bookMarks.addBookMark(bm);
        }
    }

    @Override
    public BookMark getBookMarkById(int id) {
        if (bookMarks != null) {
            for (BookMark bm : bookMarks.getBookMarks())
                if (bm.getId() == id)
                    return bm;
        }
        return null;
    }

    @Override
    public BookMark findBookMark(String cfi) {
        return (bookMarks == null) ? null : (bookMarks.findBookMark(cfi));
    }

    public BookMark findSectionBookMark(String cfi) {
        return sectionBookmarkMap.get(cfi);
    }

    public boolean isSectionBookMark(BookMark bm) {
        return sectionBookmarkMap.containsKey(bm.getCfi());
    }


    @Override
    public void updateBookMark(BookMark bm) {
        if (bookMarks != null)
            bookMarks.udpateBookMark(bm);
    }

    @Override
    public void deleteBookMark(BookMark bm) {
        if (bookMarks != null) {
            if (bm.getId() != -1) {
                // if the bookmark is part of persistence and not a cached bookmark
                bookMarks.deleteBookMark(bm);
            }
            // remove the Bookmark from the cache
            bookMarks.removeBookMarkCache(bm);
            sectionBookmarks.remove(bm);
            if (bm.getCfi() != null)
                sectionBookmarkMap.remove(bm.getCfi());
            // remove the rectangle highlight from the UI
            deleteBookMarkUI(bm);
        }
    }

    @Override
    public void deleteBookMarkCache(BookMark bm) {
        bookMarks.removeBookMarkCache(bm);
    }

    @Override
    public void deleteBookMarkUI(BookMark bm) {
        mReaderViewController.viewHolder.webview.deleteAnnotRects(bm);
    }

    /**
     * Skipped while a search runs. The duration in milliseconds is turned into seconds, so 500
     * becomes 0.5 and the indicator hides after half a second.
     */
    public void showTimedProgress(float durationMilliSecs) {
        if (mSearchHandler == null) {
            mTimedProgressInProcess = true;
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    showLoadingProgress();
                }
            });
            float durationSecs = durationMilliSecs / 1000;
            hideTimedProgress(durationSecs);
        }
    }

    /**
     * Fallback indicator that hides itself after 15 seconds.
     */
    public void showTimedProgress() {
        showLoadingProgress();
        hideTimedProgress(15);
    }


    public void hideTimedProgress() {
        hideTimedProgress(0.5f);
    }

    /**
     * The tick interval equals the whole duration, so the timer only fires onFinish after that
     * time; 0.5 gives 500 ms. It exits when the activity is gone or finishing, and clears the
     * timed flag before it hides the bar on the UI thread.
     */
    public void hideTimedProgress(float duration) {

        new CountDownTimer((int) (1000 * duration), (int) (1000 * duration)) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (activity == null || activity.isFinishing())
                    return;
                try {
                    mTimedProgressInProcess = false;
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            hideLoadingProgress();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void showLoadingProgress() {
        if (mReaderViewController.viewHolder.pageProgress != null)
            mReaderViewController.viewHolder.pageProgress.setVisibility(View.VISIBLE);
    }


    /**
     * Used by load callbacks: it does nothing while a timed indicator is active, so an early load
     * end does not cut the timed display short. Otherwise it hides the bar and refreshes the CFI.
     */
    public void hideLoadingProgressConditional() {
        if (!mTimedProgressInProcess) {
            hideLoadingProgress();
            setCurrentPageCfi();
        }
    }

    @Override
    public void showBookMarkDialog(BookMark bm) {
        BookMarkEditDialog dialog = new BookMarkEditDialog(this, bm);
        dialog.show();
    }

    @Override
    public void setBookMarkColor(BookMark bm, WebColors.Color c) {
        bm.setColor(c.value);
        bookMarks.udpateBookMark(bm);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mReaderViewController.viewHolder.webview.invalidate();
            }
        });
    }

    /**
     * Replaces both section caches on every call, so null arguments leave them empty. A bookmark
     * matches only when both its book id and section id equal the arguments.
     */
    public List<BookMark> getBookMarksForBook(final String bookId, final String sectionID) {
        sectionBookmarks = new ArrayList<BookMark>();
        sectionBookmarkMap = new HashMap<String, BookMark>();
        List<BookMark> result = new ArrayList<BookMark>();
        if (bookMarks != null && bookId != null && sectionID != null) {
            for (BookMark bm : bookMarks.getBookMarks())
                if (bookId.equals(bm.getBookId()) && sectionID.equals(bm.getSectionID())) {
                    result.add(bm);
                    sectionBookmarks.add(bm);
                    sectionBookmarkMap.put(bm.getCfi(), bm);
                }
        }
        return result;
    }


    public void hideToolBars() {
        if (mReaderViewController.viewHolder.topControlBar.getVisibility() == View.VISIBLE) {
            mReaderViewController.viewHolder.topControlBar.setVisibility(View.GONE);
        }
        if (mReaderViewController.viewHolder.botNavigationBar.getVisibility() == View.VISIBLE) {
            mReaderViewController.viewHolder.botNavigationBar.setVisibility(View.GONE);
        }
    }

    /**
     * Prefills the last accepted query and selects all of it, so typing replaces it; then it asks
     * for the soft keyboard on the focused box.
     */
    public void showSearchBar() {
        mReaderViewController.viewHolder.searchBar.setVisibility(View.VISIBLE);
        mReaderViewController.viewHolder.searchText.requestFocus();

        if (previousSearchString != null) {
            mReaderViewController.viewHolder.searchText.setText(previousSearchString);
            mReaderViewController.viewHolder.searchText.setSelection(0, previousSearchString.length());
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mReaderViewController.viewHolder.searchText, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideSearchBar() {
        if (mReaderViewController.viewHolder.searchBar.getVisibility() == View.VISIBLE) {
            mReaderViewController.viewHolder.searchBar.setVisibility(View.GONE);
        }
    }

    public boolean isSearchActive() {
        return (mReaderViewController.viewHolder.searchBar.getVisibility() == View.VISIBLE);
    }

    public void toggleToolbars() {
        // The top bar's visibility decides the new state for both bars. The search bar is hidden
        // in both cases.
        if (mReaderViewController.viewHolder.topControlBar.getVisibility() == View.VISIBLE) {
            mReaderViewController.viewHolder.topControlBar.setVisibility(View.GONE);
            mReaderViewController.viewHolder.botNavigationBar.setVisibility(View.GONE);
        } else {
            mReaderViewController.viewHolder.topControlBar.setVisibility(View.VISIBLE);
            mReaderViewController.viewHolder.botNavigationBar.setVisibility(View.VISIBLE);
        }
        hideSearchBar();
    }

    // Check if Day mode is set.
    @Override
    public boolean isDayMode() {
        return isDayMode;
    }


    public void toggleDayNight() {
        // Flips the flag first, then switches the native UI and sends the matching ReadiumSDK day
        // or night script.
        isDayMode = !isDayMode;
        String script = null;
        if (isDayMode) {
            script = "ReadiumSDK.iday();";
            mReaderViewController.viewHolder.applyDayModeUI();
        } else {
            script = "ReadiumSDK.inight();";
            mReaderViewController.viewHolder.applyNightModeUI();
        }

        loadJS(script);
    }

    /**
     * Only night mode is reapplied after a load; day needs no script here. The check runs inside
     * the posted task, so it reads the mode at the moment it runs.
     */
    public void applyActiveDayNightMode() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isDayMode) {
                    String script = null;
                    script = "ReadiumSDK.inight();";
                    loadJS(script);
                }
            }
        });
    }

    /**
     * Locks the orientation and asks for the current CFI before the web view is hidden.
     * onSearchFinished later re-enables orientation changes and returns to lastKnownCFI. The flag
     * passed as false makes it a whole-book search.
     */
    public void performSearch(String searchString) {
        mSearchPattern = searchString;
        Utils.lockOrientation(activity);
        setCurrentPageCfi();
        hideSearchBar();
        mReaderViewController.viewHolder.webview.setVisibility(View.INVISIBLE);
        boolean searchCurrentChapterOnly = false;
        mSearchHandler = new SearchHandler(BookController.this);
        mSearchHandler.search(searchString, searchCurrentChapterOnly);
    }

    /**
     * Measures and lays out the web view at its unspecified size, then copies its drawing cache
     * into a new bitmap. The copy is needed because disabling the cache frees it. The image then
     * covers the hidden web view; onPaginationChanged swaps them back later.
     */
    public void showCurrentPageSnapshotOverlay() {
        mReaderViewController.viewHolder.webview.setDrawingCacheEnabled(true);
        mReaderViewController.viewHolder.webview.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mReaderViewController.viewHolder.webview.layout(0, 0, mReaderViewController.viewHolder.webview.getMeasuredWidth(),
                mReaderViewController.viewHolder.webview.getMeasuredHeight());
        mReaderViewController.viewHolder.webview.buildDrawingCache(true);
        Bitmap b = Bitmap.createBitmap(mReaderViewController.viewHolder.webview.getDrawingCache());
        mReaderViewController.viewHolder.webview.setDrawingCacheEnabled(false);
        mReaderViewController.viewHolder.snapshotOverlay.setImageBitmap(b);
        mReaderViewController.viewHolder.webview.setVisibility(View.INVISIBLE);
        mReaderViewController.viewHolder.snapshotOverlayContainer.setVisibility(View.VISIBLE);
    }

    public void hideCurrentPageSnapshotOverlay() {
        mReaderViewController.viewHolder.webview.setVisibility(View.VISIBLE);
        mReaderViewController.viewHolder.snapshotOverlayContainer.setVisibility(View.GONE);
    }

    /**
     * Queries need at least two characters; a single letter such as a shows a red Too short. error
     * on the box. Longer queries hide the keyboard, are remembered and start the search.
     */
    private void doCheckSearchString() {
        final String searchString = mReaderViewController.viewHolder.searchText.getText().toString();
        if (searchString.length() < 2) {
            final String errorMessage = "Too short.";
            final ForegroundColorSpan fgSpan = new ForegroundColorSpan(Color.RED);
            final SpannableStringBuilder builder = new SpannableStringBuilder(errorMessage);
            builder.setSpan(fgSpan, 0, errorMessage.length(), 0);
            mReaderViewController.viewHolder.searchText.setError(builder);
        } else {
            hideSearchKeyboard();
            previousSearchString = searchString;
            performSearch(searchString);
        }

    }

    private void hideSearchKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mReaderViewController.viewHolder.searchText.getWindowToken(), 0);
    }

    @Override
    public void updateViewerSettings() {
        ViewerSettings viewerSettings = new ViewerSettings(isMultiColumned, fontSize, columnGap);
        scheduleAnnotationRectLoading();
        configChanged = true;
        try {
            lastKnownCFI = null;
            loadJSOnReady("ReadiumSDK.reader.updateSettings(" + viewerSettings.toJSON().toString() + ");");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private SharedPreferences getFontPreferences() {
        SharedPreferences sp;
        sp = activity.getSharedPreferences("FONT_SETTINGS", Context.MODE_PRIVATE);
        return sp;
    }

    @Override
    public void setSettingsFromPrefernces() {
        SharedPreferences sp = getFontPreferences();
        int columnType = sp.getInt("column_type", -1);
        if (columnType != -1) {
            if (columnType == 1)
                isMultiColumned = false;
            else if (columnType == 2)
                isMultiColumned = true;

            fontSize = sp.getInt("font_size", -1);
            columnGap = sp.getInt("column_gap", -1);

        } else {
            addFontSizeToPreferences();
            addColumnTypeToPreferences();
            addColumnGapToPreferences();
        }
        updateViewerSettings();
    }

    @Override
    public void showSettingsDialog() {
        com.altelin.android.ui.SettingsDialog dialog = new com.altelin.android.ui.SettingsDialog(activity, this);
        dialog.show();
    }

    @Override
    public void addFontSizeToPreferences() {
        SharedPreferences sp = getFontPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("font_size", fontSize);
        editor.commit();
    }

    @Override
    public void addColumnTypeToPreferences() {
        SharedPreferences sp = getFontPreferences();
        SharedPreferences.Editor editor = sp.edit();
        if (!isMultiColumned)
            editor.putInt("column_type", 1);
        else
            editor.putInt("column_type", 2);
        editor.commit();
    }

    @Override
    public void addColumnGapToPreferences() {
        SharedPreferences sp = getFontPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("column_gap", columnGap);
        editor.commit();
    }

    /**
     * Compares the main looper with the current thread's looper; a thread without a looper counts
     * as not the UI thread.
     */
    public static boolean isUIThread() {
        return Looper.getMainLooper() != null
                && Looper.myLooper() != null
                && Looper.getMainLooper().equals(Looper.myLooper());
    }

    public void resetTOC() {
        this.bookToc = null;
        this.navReverseMap = null;
    }

    /**
     * Returns the empty string when idref is null or no TOC can be built, and null when idref has
     * no TOC entry.
     */
    public String getSectionName(String idref) {

        if (idref == null)
            return "";

        NavigationTable nt = generateToc();
        if (nt == null)
            return "";

        if (navReverseMap != null)
            return navReverseMap.get(idref);
        else
            return "";
    }

    /**
     * Built once per book: the tree and navReverseMap are filled in the same depth-first pass, and
     * resetTOC forces a rebuild. The TOC href comes from the spine's TOC resource.
     */
    private NavigationTable generateToc() {
        if (this.bookToc == null) {
            this.navReverseMap = new HashMap<String, String>();
            TableOfContents tableOfContents = this.mBook.getTableOfContents();
            List<TOCReference> refs = tableOfContents.getTocReferences();
            NavigationTable nToc = new NavigationTable("toc", this.mBook.getTitle(), this.mBook.getSpine().getTocResource().getHref());
            for (TOCReference ref : refs) {
                nToc.appendChild(getNavigationPoints(ref));
            }
            this.bookToc = nToc;
        }
        return this.bookToc;
    }

    /**
     * Depth-first. A resource id keeps the first title seen, so a chapter file with sub-entries in
     * the same file keeps the chapter title.
     */
    private NavigationElement getNavigationPoints(TOCReference tocRef) {
        if (!navReverseMap.containsKey(tocRef.getResourceId()))
            navReverseMap.put(tocRef.getResourceId(), tocRef.getTitle());
        List<TOCReference> children = tocRef.getChildren();
        NavigationElement ne = new NavigationPoint(tocRef.getTitle(), tocRef.getCompleteHref());
        for (TOCReference each : children)
            ne.appendChild(getNavigationPoints(each));
        return ne;
    }

    /**
     * Describes each spine resource by id and href for ReadiumSDK.reader.openBook; the layout and
     * direction are left empty. Returns null when building fails.
     */
    public String generatePckJson() {
        String packageData = null;
        try {
            Spine spineList = mBook.getSpine();

            JSONArray spineJson = new JSONArray();

            for (int i = 0; i < spineList.size(); i++) {
                Resource resource = spineList.getResource(i);
                SpineItem spineItem = new SpineItem(resource.getId(), resource.getHref(), "", "");
                JSONObject spineObject = spineItem.toJSON();
                spineJson.put(spineObject);
            }

            JSONObject pckObject = new JSONObject();
            pckObject.put("rootUrl", this.eReader.getRootFolderName() + "\\/");
            pckObject.put("rendition_layout", "");

            JSONObject spine = new JSONObject();
            spine.put("items", spineJson);
            spine.put("direction", "");

            pckObject.put("spine", spine);
            packageData = pckObject.toString();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return packageData;
    }

    /**
     * Clears the page rects at once and redraws those of pageNumber 50 ms later on the handler.
     */
    public void refreshNotes() {
        mReaderViewController.viewHolder.webview.resetPageRects(true);
        handler.postDelayed(new Runnable() {
            public void run() {
                mReaderViewController.viewHolder.webview.updatePageRects(pageNumber);
            }
        }, 50);
    }

    public void showNoteDialog(BookMark bookMark) {
        NoteDialog dialog = new NoteDialog(activity, bookMark, this);
        dialog.show();
    }

    public void launchBookmarks() {
        Intent intent = new Intent(activity, BookmarksActivity.class);
        //append book name here
        intent.putExtra("current_bookname", FileUtils.getNameWithoutExtension(ReaderContext.getInstance().currentBookFile.getName()));
        activity.startActivityForResult(intent, ReaderConstants.BOOKMARK_REQUEST_CODE);
    }

    // Flushes the bookmarks deleted in the UI from the cache and the page rectangles.
    public void processDeletedBookmarks() {
        if (!deletedBookmarks.isEmpty()) {
            final ArrayList<BookMark> deletedMarks = new ArrayList<BookMark>(deletedBookmarks);
            deletedBookmarks.clear();
            for (BookMark bm : deletedMarks) {
                deleteBookMarkCache(bm);
            }
            mReaderViewController.viewHolder.webview.deleteAnnotRects(deletedMarks);

        }

    }

    /**
     * Reloads the section cache for idRef and sends start and end CFIs as one flat list, start0,
     * end0, start1, end1, inside a quoted data object. Nothing is sent when the section has no
     * bookmarks.
     */
    public void requestUpdatedAnnotRects() {

        try {
            String bookid = getCurrentBookID();
            if (bookid != null) {
                requestedBookMarks = getBookMarksForBook(bookid, idRef);
                if (requestedBookMarks != null && !requestedBookMarks.isEmpty()) {
                    JSONArray input = new JSONArray();
                    for (BookMark bm : requestedBookMarks) {
                        String startCfi = bm.getCfi();
                        String endCfi = bm.getCfiEnd();
                        startCfi = removeIdAssertionIfContainsDot(startCfi);
                        endCfi = removeIdAssertionIfContainsDot(endCfi);

                        input.put(startCfi);
                        input.put(endCfi);
                    }
                    JSONObject jobj = new JSONObject();
                    jobj.put("data", input);
                    String inputString = jobj.toString();
                    final String script = "ReadiumSDK.iupdateNotes(" + toJsString(inputString) + ");";
                    loadJS(script);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Example: /4/2[a]/6[b.c] still has a dot, so the first [..] goes, giving /4/2/6[b.c]; the dot
     * remains, so [b.c] goes too, giving /4/2/6. Assertions are removed in order, including ones
     * without a dot.
     */
    private String removeIdAssertionIfContainsDot(String cfi) {
        // strips the [..] id assertions from the CFI as long as it still contains a dot
        int assertionStartIndex;
        int assertionEndIndex;
        if (cfi != null) {
            while (cfi.contains(".")) {
                assertionStartIndex = cfi.indexOf("[");
                assertionEndIndex = cfi.indexOf("]");
                cfi = cfi.substring(0, assertionStartIndex) + cfi.substring(assertionEndIndex + 1, cfi.length());
            }

        }
        return cfi;
    }

    /**
     * Works only within the current section; the call is dropped while idRef is null.
     */
    public void openLocation(String cfi) {
        if (idRef != null) {
            openSpineItemElementCfi(idRef, cfi);
        }
    }

    public void addZoomControlsListeners() {
        mReaderViewController.viewHolder.zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zoomIn();
            }
        });

        mReaderViewController.viewHolder.zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zoomOut();
            }
        });

        mReaderViewController.viewHolder.zoomToNormalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zoomToNormal();
            }
        });
    }

    /**
     * The three highlight buttons differ only in the color they store before calling addHighlight.
     */
    public void addAnnotBarListeners() {
        // add listeners to the annotation tool bar buttons
        mReaderViewController.viewHolder.tbarBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addBookmark();
            }
        });
        mReaderViewController.viewHolder.tbarNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNote();
            }
        });
        mReaderViewController.viewHolder.tbarHighlight1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customBookMarkColor = LPViewHolder.TOOLTIP_HIGHLIGHT_COLOR1;
                addHighlight();
            }
        });
        mReaderViewController.viewHolder.tbarHighlight2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customBookMarkColor = LPViewHolder.TOOLTIP_HIGHLIGHT_COLOR2;
                addHighlight();
            }
        });
        mReaderViewController.viewHolder.tbarHighlight3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                customBookMarkColor = LPViewHolder.TOOLTIP_HIGHLIGHT_COLOR3;
                addHighlight();
            }
        });

        mReaderViewController.viewHolder.tbarUnderline.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addUnderline();
            }
        });
    }

    /**
     * Every annotation action follows the same pattern: set bookMarkType, send ibookmark, then
     * hide the toolbar. Both scripts go through the handler in order, so the selection is still
     * present when ibookmark runs, before iunselect clears it.
     */
    private void addBookmark() {
        bookMarkType = BookMark.TYPE_BOOKMARK;
        final String script = "ReadiumSDK.ibookmark();";
        loadJS(script);
        hideAnnotToolBar();
    }

    public void addNote() {
        bookMarkType = BookMark.TYPE_NOTE;
        final String script = "ReadiumSDK.ibookmark();";
        loadJS(script);
        hideAnnotToolBar();
    }

    private void addHighlight() {
        bookMarkType = BookMark.TYPE_HIGHLIGHT;
        final String script = "ReadiumSDK.ibookmark();";
        loadJS(script);
        hideAnnotToolBar();
    }

    private void addUnderline() {
        bookMarkType = BookMark.TYPE_UNDERLINE;
        final String script = "ReadiumSDK.ibookmark();";
        loadJS(script);
        hideAnnotToolBar();
    }


    public void hideAnnotToolBar() {
        toolBarActive = false;
        mReaderViewController.viewHolder.tbarPanel.setVisibility(View.GONE);
        mReaderViewController.viewHolder.caliperLayout.setVisibility(View.GONE);
        final String script = "ReadiumSDK.iunselect();";
        loadJS(script);
    }

    @Override
    public void handleOrientation() {
        if (orientation == 2)
            orientation = 0;
        else if (orientation == 0)
            orientation = 1;
        else if (orientation == 1)
            orientation = 2;

        addOrientationToPreferences(orientation);
        setOrientation();
    }

    @Override
    public void setOrientation() {
        ImageView orientationImage = mReaderViewController.viewHolder.orientationImage;
        TextView orientationText = mReaderViewController.viewHolder.orientationText;

        SharedPreferences sp;
        sp = activity.getSharedPreferences("ORIENTATION", Context.MODE_PRIVATE);
        orientation = sp.getInt("orientation", -1);
        if (orientation != -1) {

            if (orientation == 0) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
            if (orientation == 1) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (orientation == 2) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            addOrientationToPreferences(0);
            orientation = 0;
        }
    }

    @Override
    public void addOrientationToPreferences(int flag) {
        SharedPreferences sp;
        sp = activity.getSharedPreferences("ORIENTATION", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("orientation", flag);
        editor.commit();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    /**
     * Debounces reloads: calls within 500 ms of each other cancel the pending task, so only the
     * last one runs.
     */
    public void scheduleAnnotationRectLoading() {
        if (mReaderViewController.viewHolder.webview != null) {
            mReaderViewController.viewHolder.webview.resetAnnotRects();
        }

        handler.removeCallbacks(reloadAnnotationTask);
        handler.postDelayed(reloadAnnotationTask, PAGE_FLICKER_WAIT_TIME);
    }

    /**
     * Three cases. In the same book and section, a known page is opened when it differs from the
     * current one. An unknown page (-1) or another section opens page 0 and sets bmNav*, so
     * processNoteUpdates can finish the jump. Another book goes through
     * navigateToBookMarkOutsideBook. Missing extras or an unknown CFI do nothing.
     */
    public void navigateToBookMark(Intent intent) {
        final String cfi = intent.getStringExtra("bookmarkcfi");
        if (cfi != null && !cfi.isEmpty()) {
            String bmBookPath = intent.getStringExtra("bookpath");
            if (bmBookPath != null && !bmBookPath.isEmpty()) {
                BookMark bm = findBookMark(cfi);
                if (bm != null) {
                    String sectionID = bm.getSectionID();
                    if (sectionID != null) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                hideToolBars();
                            }
                        });
                        if (bookPath != null && bookPath.equals(bmBookPath)) {
                            if (sectionID.equals(this.idRef)) {
                                int bmPage = mReaderViewController.viewHolder.webview.getPageNumber(bm);
                                if (bmPage >= 0) {
                                    if (bmPage != this.pageNumber) {
                                        mReaderViewController.viewHolder.webview.resetPageRects(true);
                                        final String tempIDRef = sectionID;
                                        final int tempPage = bmPage;
                                        handler.post(new Runnable() {
                                            public void run() {
                                                openSpineItemPage(tempIDRef, tempPage);
                                            }
                                        });
                                    }

                                } else {
                                    bmNavSectionID = sectionID;
                                    bmNavCFI = cfi;
                                    final String tempIDRef = sectionID;
                                    handler.post(new Runnable() {
                                        public void run() {
                                            openSpineItemPage(tempIDRef, 0);
                                        }
                                    });
                                }


                            } else {

                                mReaderViewController.viewHolder.webview.resetPageRects(true);
                                bmNavSectionID = sectionID;
                                bmNavCFI = cfi;
                                final String tempIDRef = sectionID;
                                handler.post(new Runnable() {
                                    public void run() {
                                        openSpineItemPage(tempIDRef, 0);
                                    }
                                });
                            }


                        } else {

                            mReaderViewController.viewHolder.webview.resetPageRects(true);
                            navigateToBookMarkOutsideBook(bm);
                        }
                    }
                }

            }
        }

    }

    /**
     * Builds the id from the file name and title, so a.epub titled T gives a.epub$$T. Any failure
     * leaves usage null.
     */
    public void startNewUsage() {
        if (EConstants.BUILD_TYPE == EConstants.BuildType.UNENCRYPTED_BOOKS_ONLY)
            return;

        usage = null;
        try {
            if (mBook != null && bookPath != null) {
                File f = new File(bookPath);
                String bookId = f.getName();
                String bookTitle = mBook.getTitle();
                Integer userId = DeviceUtils.getUserID(activity.getApplicationContext());
                usage = new Usage();
                String cmpUniqueId = bookId + "$$" + bookTitle;
                usage.initiate(activity.getPackageName(), cmpUniqueId, "" + userId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void recordUsageAsync() {
        try {
            // Runs recordUsage on a new thread so the caller does not wait for it.
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    recordUsage();
                }
            });
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void recordUsage() {
        if (usage != null) {
            try {
                usage.recordUsage();
                usage = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Switches to the book stored in the bookmark's data. The old book's usage is recorded before
     * mBook is replaced, and the TOC cache is reset so it is rebuilt from the new book. The book
     * opens at page 0 of the bookmark's section, and bmNav* finish the jump once its rects arrive.
     * A book file that cannot be read leaves the current book and bookPath as they were.
     */
    private void navigateToBookMarkOutsideBook(BookMark bm) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                showLoadingProgress();
            }
        });

        recordUsage(); // previous usage eject.
        resetTOC(); //for shifting from one book to another change the Metadata. ie TOC in this case.
        String packageData = null;

        String bmBookPath = bm.getData();
        String sectionID = bm.getSectionID();
        String cfi = bm.getCfi();

        File bookFile = new File(bmBookPath);
        ReaderContext readerContext = ReaderContext.getInstance();
        // Marks the reader context's TOC as stale for the book being switched to.
        ReaderContext.RELOAD_TOC = true;

        EpubReader tempER = new EpubReader(bmBookPath);
        try {
            mBook = readerContext.setCurrentBook(tempER.readEpub(new File(bmBookPath), activity.getApplicationContext(), bmBookPath));
            bookPath = bmBookPath;
            readerContext.currentEpubReader = tempER;
            readerContext.currentBookFile = bookFile;
            packageData = generatePckJson();
            startNewUsage();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // bookPath changes only after readEpub returns, so a mismatch here means reading the new
        // file threw.
        if (!bmBookPath.equals(bookPath)) {
            // The book could not be read: the current one stays open, its usage goes on again
            // and the progress bar goes.
            startNewUsage();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    hideLoadingProgress();
                }
            });
            return;
        }

        mResources = mBook.getResources();

        // The book opens at page 0 of the section; processNoteUpdates uses bmNav* to move on to
        // the bookmark's page.
        OpenPageRequest openPageRequest = OpenPageRequest.fromIdrefAndIndex(sectionID, 0);
        try {
            openPageRequestData = openPageRequest.toJSON().toString();
            loadCompletedFlag = false;
            bmNavSectionID = sectionID;
            bmNavCFI = cfi;
            final String finalPackageData = packageData;
            saveBookToOpenLastRead();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    openBook(finalPackageData, openPageRequestData);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the path, the open request, the section and the CFI under the same keys that
     * saveLastReadInfo uses.
     */
    public void saveBookToOpenLastRead() {

        SharedPreferences sp = activity.getSharedPreferences("lastBookPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("bookpath", bookPath);
        editor.putString("openPageRequestData", openPageRequestData);
        editor.putString("lastpageidref", idRef);
        editor.putString("lastpagecfi", lastKnownCFI);
        editor.commit();
    }

    @Override
    public void setHandles() {
        int x1, y1, x2, y2;
        x1 = selectionHelper.x1 + mReaderViewController.viewHolder.lCalip.getWidth() * 3 / 4;
        y1 = selectionHelper.y1 - 5;
        x2 = selectionHelper.x2 + mReaderViewController.viewHolder.rCalip.getWidth() * 1 / 4;
        y2 = selectionHelper.y2 - 5;
        final String script = "ReadiumSDK.iselect(" + x1 + ", " + y1 + ", " + x2 + "," + y2 + ");";
        loadJS(script);
    }

    /**
     * Draws the new rects first, because getPageNumber needs them to place the pending bookmark.
     * The pending target is cleared after any reply, even one from another section.
     */
    public void processNoteUpdates(String javascriptReply) {
        try {
            mReaderViewController.viewHolder.webview.populateAnnotRects(javascriptReply, true, null);

            if (bmNavSectionID != null && bmNavSectionID.equals(idRef) && bmNavCFI != null) {
                BookMark bm = findBookMark(bmNavCFI);
                if (bm != null) {
                    final String sectionID = bmNavSectionID;

                    int bmPage = mReaderViewController.viewHolder.webview.getPageNumber(bm);

                    if (bmPage >= 0) {
                        final int tempPage = bmPage;
                        handler.post(new Runnable() {
                            public void run() {

                                openSpineItemPage(sectionID, tempPage);
                            }
                        });
                    }
                }
            }
            bmNavCFI = null;
            bmNavSectionID = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Turns screen coordinates into web view coordinates by subtracting the visible frame's
     * origin. With a frame top of 75, a tap at y 500 becomes 425. The selection helper is reset to
     * the current view and caliper sizes before the selection starts.
     */
    public void showAnnotToolBar(int x, int y) {
        hideToolBars();
        hideSearchBar();
        final Rect outRect = new Rect();
        mReaderViewController.viewHolder.webview.getWindowVisibleDisplayFrame(outRect);
        adx = outRect.left;
        ady = outRect.top;
        maxWidth = mReaderViewController.viewHolder.webview.getWidth() - 20;
        maxHeight = mReaderViewController.viewHolder.webview.getHeight() - 1;
        final int localX = x - adx;
        final int localY = y - ady;
        selectionHelper.reset(mReaderViewController.viewHolder.webview.getWidth(), mReaderViewController.viewHolder.webview.getHeight(),
                mReaderViewController.viewHolder.lCalip.getWidth(), mReaderViewController.viewHolder.lCalip.getHeight());
        Log.e("showAnnotToolBar", "To js  iselectinit x = " + localX + ", y =" + localY);
        final String script = "ReadiumSDK.iselectinit(" + localX + ", " + localY + ");";
        loadJS(script);
    }

    // Called with the selection bounds to show the annotation toolbar and the calipers.
    public void showAnnotToolBar2(final int x1, final int y1, final int x2, final int y2) {
        Log.e("showAnnotToolBar2", "from js  x1 = " + x1 + ", x2 =" + x2 + ", y1 =" + y1 + ", y2 =" + y2);
        // Runs only when the toolbar is not already shown; hideAnnotToolBar clears the flag. Each
        // caliper is placed so the selection edge falls a quarter in from its inner side.
        if (!toolBarActive) {
            toolBarActive = true;
            mReaderViewController.viewHolder.tbarPanel.setVisibility(View.VISIBLE);
            mReaderViewController.viewHolder.caliperLayout.setVisibility(View.VISIBLE);
            int lpWidth = mReaderViewController.viewHolder.lCalip.getWidth();
            int rpWidth = mReaderViewController.viewHolder.rCalip.getWidth();
            selectionHelper.x1 = x1 - lpWidth * 3 / 4;
            selectionHelper.y1 = y1;
            selectionHelper.x2 = x2 - rpWidth * 1 / 4;
            selectionHelper.y2 = y2;
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mReaderViewController.viewHolder.lCalip.getLayoutParams();
            RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) mReaderViewController.viewHolder.rCalip.getLayoutParams();
            lp.leftMargin = x1 - lpWidth * 3 / 4;
            lp.topMargin = y1 - 1;
            rp.leftMargin = x2 - rpWidth * 1 / 4;
            rp.topMargin = y2 - 1;
            mReaderViewController.viewHolder.caliperLayout.requestLayout();
            // With sticky notes on, a note is created at once from the new selection.
            if (mStickyNotesEnabled)
                addNote();
            // A width of 0 means the calipers have not been measured yet. They are placed again
            // 500 ms later using their real widths.
            if (lpWidth == 0) {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mReaderViewController.viewHolder.lCalip.getLayoutParams();
                        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) mReaderViewController.viewHolder.rCalip.getLayoutParams();
                        int lpw = mReaderViewController.viewHolder.lCalip.getWidth();
                        int rpw = mReaderViewController.viewHolder.rCalip.getWidth();
                        lp.leftMargin = x1 - lpw * 3 / 4;
                        lp.topMargin = y1;
                        rp.leftMargin = x2 - rpw * 1 / 4;
                        rp.topMargin = y2;
                        selectionHelper.x1 = lp.leftMargin;
                        selectionHelper.x2 = rp.leftMargin;
                        mReaderViewController.viewHolder.caliperLayout.requestLayout();
                    }
                }, PAGE_FLICKER_WAIT_TIME);
            }
        }
    }

    @Override
    public void showToast(String message) {
        final String msg = message;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public String cleanResourceUrl(String href) {
        href = href.replace("file:///android_asset/readium-shared-js/", "");
        href = href.replaceAll("//", "/");
        String rootFolderName = eReader.getRootFolderName();
        if (rootFolderName == null) {
            href = href.replaceFirst("/", "");
        } else {
            if (href.startsWith(rootFolderName)) {
                href = href.replaceFirst(rootFolderName, "");
            }
            if (href.startsWith("/")) {
                href = href.replaceFirst("/", "");
            }
        }
        return href;
    }

    @Override
    public void runOnHandler(Runnable r) {
        handler.post(r);
    }

    /**
     * Returns null for an index at or past the end, or when nothing was requested.
     */
    public BookMark getRequestedBookMark(int index) {
        if (requestedBookMarks != null && index < requestedBookMarks.size()) {
            return requestedBookMarks.get(index);
        } else {
            return null;
        }
    }

    public void gotoLastKnownLocation() {
        if (lastKnownCFI != null)
            openSpineItemElementCfi(idRef, lastKnownCFI);
    }

    /**
     * A null result list means nothing was found: the page is restored after 1 s in place of
     * opening the results screen. Otherwise the results and pattern go to the activity through the
     * interface.
     */
    public void onSearchFinished(ArrayList<String> pins) {
        setOrientationChangeDisabled(false);
        gotoLastKnownLocation();
        if (pins == null) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    hideCurrentPageSnapshotOverlay();
                    try {
                        mReaderViewController.viewHolder.webview.zoomIn();
                        mReaderViewController.viewHolder.webview.zoomOut();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);
        } else {
            String searchPattern = mSearchHandler.getSearchString();
            mWebviewActivityInterface.launchSearchResultsActivity(searchPattern, pins);
        }
    }

    /**
     * Clears the search state so the next search starts at index 0 with zoom reset, then removes
     * any selection and the result bar.
     */
    public void onSearchModeExit() {
        // reset all search variables
        mSearchHandler = null;
        mInSearchMode = false;
        mResetZoom = true;
        mCurrentSearchResultIndex = 0;

        // uncheck all selections
        loadJS("ReadiumSDK.iunselect();");
        mReaderViewController.viewHolder.searchNavigationBar.setVisibility(View.GONE);
    }


    /**
     * Order of precedence: first a last-read CFI, opened by page index when the request holds one;
     * then openPageRequestCFIData; then the content URL. Example: source OEBPS/text/ch1.html and
     * content OEBPS/text/ch2.html share OEBPS and text, so the source becomes ch1.html for
     * openContentUrl.
     */
    private void handlePendingNavigation() {
        String contentURL = null;
        String sourceHref = null;
        Integer lastReadPageIndex = null;
        try {
            if (openPageRequestData != null) {
                JSONObject jsonObj = new JSONObject(openPageRequestData);
                if (jsonObj.has("contentRefUrl")) {
                    contentURL = jsonObj.getString("contentRefUrl");
                }
                if (jsonObj.has("sourceFileHref")) {
                    sourceHref = jsonObj.getString("sourceFileHref");
                }
                if (jsonObj.has("spineItemPageIndex")) {
                    lastReadPageIndex = jsonObj.getInt("spineItemPageIndex");
                }

            }
        } catch (Exception je) {
            je.printStackTrace();
        }
        if (last_read_cfi != null) {
            final String tempLastReadIDref = last_read_idref;
            final String tempLastReadCFI = last_read_cfi;
            final Integer tempLastReadPageIndex = lastReadPageIndex;
            last_read_idref = null;
            last_read_cfi = null;
            // The last-read jump waits 650 ms so that the first page has settled.
            handler.postDelayed(new Runnable() {
                public void run() {
                    try {
                        if (tempLastReadPageIndex != null) {
                            openSpineItemPage(tempLastReadIDref, tempLastReadPageIndex);
                        } else {
                            openSpineItemElementCfi(tempLastReadIDref, tempLastReadCFI);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 650);
        } else if (openPageRequestCFIData != null) {
            handler.postAtTime(new Runnable() {
                public void run() {
                    String temp = openPageRequestCFIData;
                    openPageRequestCFIData = null;
                    openLocation(temp);
                }
            }, PAGE_LOAD_WAIT_TIME);
        } else {
            if (contentURL != null && sourceHref != null) {
                String[] sourcearr = sourceHref.split("/"), contentarr = contentURL.split("/");
                int i = 0;
                for (; i < sourcearr.length && i < contentarr.length && sourcearr[i].equals(contentarr[i]); i++)
                    sourcearr[i] = null;
                sourceHref = TextUtils.join("/", Arrays.copyOfRange(sourcearr, i, sourcearr.length));
                openContentUrl(contentURL, sourceHref);
                openPageRequestData = null;
            }
            setCurrentPageCfi();
        }
    }

    public String getCurrentVisiblePageIdref() {
        return (mPaginationInfo != null) ? mPaginationInfo.getOpenPages().get(0).getIdref() : null;
    }

    /**
     * The first reply after a fresh open runs the pending steps once. Later replies only reopen
     * lastKnownCFI after a settings change. A change of section schedules an annotation reload.
     * Each reply then updates the UI, saves the position and redraws the notes.
     */
    public void onPaginationChanged(final String currentPagesInfo) {
        try {
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (mReaderViewController.viewHolder.snapshotOverlayContainer.getVisibility() == View.VISIBLE) {
                        mReaderViewController.viewHolder.webview.setVisibility(View.VISIBLE);
                        mReaderViewController.viewHolder.snapshotOverlayContainer.setVisibility(View.GONE);
                    }
                }
            }, PAGE_FLICKER_WAIT_TIME + 100);

            mPaginationInfo = PaginationInfo.fromJson(currentPagesInfo);
            final List<Page> openPages = mPaginationInfo.getOpenPages();
            if (!openPages.isEmpty()) {
                final Page page = openPages.get(0);
                runOnHandler(new Runnable() {
                    public void run() {
                        if (!loadCompletedFlag) {
                            loadCompletedFlag = true;
                            try {
                                handlePendingNavigation();
                                handlePendingSelection();
                                scheduleAnnotationRectLoading();
                                hideTimedProgress();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (lastKnownCFI != null && configChanged) {
                                handler.postAtTime(new Runnable() {
                                    public void run() {
                                        configChanged = false;
                                        openSpineItemElementCfi(idRef, lastKnownCFI);
                                    }
                                }, PAGE_FLICKER_WAIT_TIME + 100);
                            }
                        }
                        // Compared before updateUI assigns the new idRef, so the old section is
                        // seen here.
                        if (idRef == null || !idRef.equals(page.getIdref())) {
                            scheduleAnnotationRectLoading();
                        }
                        updateUI(page);
                        saveLastReadInfo(page);
                        refreshNotes();
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a pending selection 600 ms after a load and clears it, so it is applied only once.
     */
    private void handlePendingSelection() {
        if (!mSelectionStartCfi.isEmpty()) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    loadJS("ReadiumSDK.iaddToSelection(" + toJsString(mSelectionStartCfi) + ", " + toJsString(mSelectionEndCfi) + ");");
                    mSelectionStartCfi = mSelectionEndCfi = "";
                }
            }, PAGE_FLICKER_WAIT_TIME + 100);
        }
    }

    /**
     * Example: page index 2 of 10 gives progress 200 of 1000 and the label Location3 of 10. A
     * single page is set to progress 50 and the slider is disabled.
     */
    private void updateUI(Page page) {
        idRef = page.getIdref();
        pageNumber = page.getSpineItemPageIndex();
        totalPages = page.getSpineItemPageCount();
        int curProgress = pageNumber * SLIDER_FACTOR;
        if (totalPages == 1) {
            curProgress = 50; // For fixed pages
            mReaderViewController.viewHolder.navigation_slider.setEnabled(false);
        } else {
            mReaderViewController.viewHolder.navigation_slider.setEnabled(true);
        }
        mReaderViewController.viewHolder.navigation_slider.setMax(totalPages * SLIDER_FACTOR);

        mReaderViewController.viewHolder.navigation_slider.setProgress(curProgress);
        mReaderViewController.viewHolder.pageNumberLabel.setText("Location" + (pageNumber + 1) + " of " + totalPages);

        mReaderViewController.viewHolder.sectionNameLabel.setText(getSectionName(idRef));
        setCurrentPageCfi();
    }


    /**
     * Stores the reached page as a fresh OpenPageRequest built from idRef and the page index.
     */
    private void saveLastReadInfo(Page page) {
        try {
            SharedPreferences sp = getContext().getSharedPreferences("lastBookPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            String opr = OpenPageRequest.fromIdrefAndIndex(idRef, page.getSpineItemPageIndex()).toJSON().toString();
            editor.putString("LastReadBookType", "epub");
            editor.putString("openPageRequestData", opr);
            editor.putString("lastpageidref", idRef);
            editor.putString("lastpagecfi", lastKnownCFI);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onSpineItemLoaded(String idref) {
        if (mSearchHandler != null) {
            mSearchHandler.onSpineItemLoaded(idref);
        }
    }

    // opens the search result given as JSON and selects its range once the page is loaded
    public void navigateToSearchResult(String searchResult) {
        // Needs both idRef and startCfi. The progress shows for 500 ms, and the page opens 200 ms
        // later. The selection is stored after the open is posted, and handlePendingSelection
        // applies it once the load completes.
        if (searchResult != null && !searchResult.equals("")) {
            try {
                JSONObject selectedResult = new JSONObject(searchResult);
                if (selectedResult.has("idRef") && selectedResult.has("startCfi")) {
                    final String startCfi = selectedResult.getString("startCfi");
                    final String endCfi = selectedResult.getString("endCfi");
                    showTimedProgress(500);
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            try {
                                openSpineItemElementCfi(selectedResult.getString("idRef"), selectedResult.getString("startCfi"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, PAGE_FLICKER_WAIT_TIME - 300);
                    mSelectionStartCfi = startCfi;
                    mSelectionEndCfi = endCfi;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setSpineItemCount(int numSpineItems) {
        if (mSearchHandler != null) {
            mSearchHandler.setSpineItemCount(numSpineItems);
        }
    }

    public SearchHandler getSearchHandler() {
        return mSearchHandler;
    }


    public String getBookFileName() {
        File f = new File(bookPath);
        return f.getName();
    }

    @Override
    public void setActivity(Activity a) {
        super.setActivity(a);
        mContentReader = new EpubContentReader(this, getContext());
    }

    public void onAssetMissing(String url) {
        loadJS("ReadiumSDK.onAssetMissing(" + toJsString("../" + url) + ")");
    }

    public void showAssetsMissingMessage() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getContext(), "Some assets are missing in the book !", Toast.LENGTH_SHORT).show();
            }
        });
    }


    public void setHasNoToc(boolean hasnoToc) {
        this.mHasNoToc = hasnoToc;
    }

    public boolean hasNoToc() {
        return mHasNoToc;
    }

    /**
     * Tags are numbered from 1 across all spines in order. With spine A holding 3 CFIs and B
     * holding 4, index 1 in B gives 1 + 3 + 1 = 5. The literal undefined and an unknown spine give
     * null.
     */
    public Integer getCurrentPageTagNumber(String spineIdRef, String cfi) {
        if (!cfi.equals("undefined")) {
            Integer totalSize = 0;
            for (CfiManager.CfiSpine cfiSpine : spineMetadata.spines) {
                if (cfiSpine.id.equals(spineIdRef)) {
                    Integer tagNumber = cfiSpine.cfis.indexOf(cfi) + totalSize + 1;
                    return tagNumber;
                }
                totalSize += cfiSpine.cfis.size();
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Removes [..] assertions, each with one following space, and everything from @ onward before
     * the lookup. Example: /4/2[c1]/6@50:50 becomes /4/2/6. The label is updated on the handler,
     * or hidden when there is no number.
     */
    public void updateTagNumberUI(String contentCfi) {
        if (EConstants.SHOW_TAG_NUMBER) {
            if (contentCfi != null && spineMetadata != null) {
                String clearCFI = contentCfi.replaceAll("\\[.*?\\] ?", "").split("@")[0];
                final Integer currentTagNumber = getCurrentPageTagNumber(idRef, clearCFI);
                runOnHandler(new Runnable() {
                    @Override
                    public void run() {
                        if (currentTagNumber != null) {
                            mReaderViewController.viewHolder.pageTagLabel.setVisibility(View.VISIBLE);
                            String tagNumberPrefix = "Tag#  ";
                            mReaderViewController.viewHolder.pageTagLabel.setText(tagNumberPrefix + (currentTagNumber == null ? "undefined" : currentTagNumber));
                        } else {
                            mReaderViewController.viewHolder.pageTagLabel.setVisibility(View.GONE);
                        }
                    }
                });

            }
        }
    }

    /**
     * Inverse of getCurrentPageTagNumber. With spines of 3 and 4 CFIs, tag 5 passes the running
     * size 3 and fits within 7, so index = 4 + 5 - 7 - 1 = 1 in the second spine. Tags above the
     * total show a toast.
     */
    public void navigateToTagNumber(int tagNumber) {
        Integer size = 0;
        for (CfiManager.CfiSpine cfiSpine : spineMetadata.spines) {
            size += cfiSpine.cfis.size();
            if (tagNumber <= size) {
                List<String> cfis = cfiSpine.cfis;
                int index = cfis.size() + tagNumber - size - 1;
                openSpineItemElementCfi(cfiSpine.id, cfis.get(index));
                return;
            }
        }
        Toast.makeText(getContext(), "Tag does not exist!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Loads the CFI lists for the whole book, then asks for the current CFI so the tag label can
     * be filled in.
     */
    public void setSpineMetaData() {
        CfiManager cfiManager = new CfiManager(getBookPath(), this.getContext());
        spineMetadata = cfiManager.getSpineMetadata();
        setCurrentPageCfi();

    }

    @Override
    public void onZoomChange(boolean zoomIn) {
        if (zoomIn) {
            zoomIn();
        }
        else {
            zoomOut();
        }
    }

    @Override
    public void onNightModeToggle(boolean isDayMode) {
        if (this.isDayMode != isDayMode) {
            toggleDayNight();
        }
    }

    /**
     * Ignored within 1200 ms of the last accepted request or while the progress bar is visible;
     * the timestamp updates even when the size ends up unchanged. Sizes are clamped, so 150 + 10
     * stays 150 and nothing more is done.
     */
    public void setFontSize(int newFontSize) {
        if (Calendar.getInstance().getTimeInMillis() - mLastZoomTime > PAGE_LOAD_WAIT_TIME && mReaderViewController.viewHolder.pageProgress.getVisibility() != View.VISIBLE) {
            mLastZoomTime = Calendar.getInstance().getTimeInMillis();
            if (newFontSize > HUGE_FONT_SIZE) {
                newFontSize = HUGE_FONT_SIZE;
            } else if (newFontSize < SMALL_FONT_SIZE) {
                newFontSize = SMALL_FONT_SIZE;
            }

            if (fontSize != newFontSize) {
                fontSize = newFontSize;
                addFontSizeToPreferences();
                updateViewerSettings();
            }
        }
    }

    public void zoomIn() {
        setFontSize(fontSize + ZOOM_GRANULARITY_FONT_SIZE);
    }

    public void zoomOut() {
        setFontSize(fontSize - ZOOM_GRANULARITY_FONT_SIZE);
    }

    public void zoomToNormal() {
        setFontSize(normalfontsize);
    }

    public boolean isXhtmlToc() {
        return isXhtmlToc;
    }

    public void setXhtmlToc(boolean xhtmlToc) {
        isXhtmlToc = xhtmlToc;
    }

    /**
     * Implemented by the hosting activity to show the search results screen for a pattern and its
     * result list.
     */
    public interface webviewActivityInterface {
        void launchSearchResultsActivity(String searchPattern, ArrayList<String> pins);
    }


}

/*
 * Runs the reading screen for an EPUB book. It builds a full-screen layout, takes the web view and
 * its helper views from a BookController, wires touch, pinch and seek-bar listeners to that
 * controller, and sets up the web view for a local reader page. When started with extras, it
 * stores the book path, parses the book on a background thread, and then loads the reader page on
 * the UI thread. If the shared ReaderContext already holds the same file, the parsed book is
 * reused instead. Toolbar clicks, the back key and results from the annotation, bookmark and
 * search screens become controller calls or new activities, while the lifecycle callbacks start
 * and stop the local web server and usage recording.
 */
package com.altelin.ignitor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.InputType;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.altelin.android.constants.EConstants;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.ui.ScaleGestureListener;
import com.altelin.android.ui.SettingsDialog;
import com.altelin.ignitor.navigation.BookListDrawer;
import com.altelin.ignitorreader.android.lib.utils.Log;
import com.altelin.ignitorreader.ignitorlite.IgnitorWebServer;
import com.altelin.ignitorreader.ignitorlite.epub.BookController;
import com.altelin.ignitorreader.ignitorlite.epub.EpubGestureDetector;
import com.altelin.ignitorreader.ignitorlite.epub.EpubInterface;
import com.altelin.ignitorreader.ignitorlite.epub.EpubWebChromeClient;
import com.altelin.ignitorreader.ignitorlite.epub.EpubWebViewClient;
import com.altelin.ignitorreader.ignitorlite.epub.LCalipListener;
import com.altelin.ignitorreader.ignitorlite.epub.NavigationBarListener;
import com.altelin.ignitorreader.ignitorlite.epub.RCalipListener;
import com.altelin.ignitorreader.ignitorlite.epub.ReaderConstants;
import com.altelin.ignitorreader.ignitorlite.epub.ViewHolder;
import com.altelin.ignitorreader.ignitorlite.view.ReaderContext;
import com.altelin.lib.AltelinSecureActivity;
import com.altelin.lib.UsageRecorder;

import java.io.File;
import java.util.ArrayList;

import nl.siegmann.epublib.epub.EpubReader;

import org.acra.ACRA;
import org.readium.sdk.android.launcher.EdutorEpubWebView;

/**
 * Gets settings-dialog, controller and pinch-scale callbacks, and passes most of them straight to
 * the BookController.
 */
public class WebViewActivity extends AltelinSecureActivity implements
        SettingsDialog.SettingChangeListener, BookController.webviewActivityInterface
    , ScaleGestureListener.ScaleChangeListener{
  
  /**
   * Owned by the controller's ViewHolder rather than found in the layout here; onCreate and
   * addListeners both read it from there.
   */
  private EdutorEpubWebView webview; 
  private DrawerLayout mDrawerLayout;  
  private ScaleGestureDetector mScaleGestureDetector;
  private GestureDetector mGestureDetector;
  private BookController controller;
  
  /**
   * Stays null if handleNavigationBar fails, and handleContentMap then does nothing.
   */
  private BookListDrawer mBookListDrawer;

  
  private int mCurrentSearchResultIndex = 0;
 
  /**
   * Taken from the "bookpath" extra and passed on to TOCActivity by launchTOC; it stays null when
   * the activity starts without extras.
   */
  private String mBookPath;

  
  private UsageRecorder mUsageRecorder;
  /**
   * Gates both the start of usage recording in onResume and the entry written in
   * updateUsageRecording.
   */
  private boolean mAllowRecording = true;
  /**
   * These three values are passed to stopAndAddUsageEntry; onCreate sets them to the book path, an
   * empty path and "epub".
   */
  private String mContentUri = "";
  private String mFilePath = "";
  private String mClassType = "";

  
/** Called when the activity is first created. */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    
    // requestWindowFeature must be called before setContentView, or Android throws, so the title
    // and fullscreen setup comes first.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
    WindowManager.LayoutParams.FLAG_FULLSCREEN);
    
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_web_view_screen);
    
    // Needs drawer_layout from the inflated layout, so it has to run after setContentView.
    handleNavigationBar();
    
    // Hides the pen tool and ask-a-doubt buttons along with their separators, and shows the stats
    // button that onClickSettings handles.
    findViewById(R.id.pen_tool).setVisibility(View.GONE);
    findViewById(R.id.pen_tool_divider).setVisibility(View.GONE);
    findViewById(R.id.ask_a_doubt).setVisibility(View.GONE);
    findViewById(R.id.ask_a_doubt_line_seperator).setVisibility(View.GONE);
    findViewById(R.id.epubStats).setVisibility(View.VISIBLE);
    
    // Created on the main thread, so it is bound to the main looper and gives the controller a way
    // to post to the UI.
    Handler handler = new Handler();
    controller = new BookController(this, handler, this);
    webview = controller.getViewHolder().webview;
    webview.setController(controller);
    
    // Listeners and WebSettings are attached before openBook starts any page load.
    addListeners();
    initWebView();
    
    controller.setOrientation();
    Intent intent = getIntent();
    // Without extras no book is opened, mBookPath stays null, and mContentUri below becomes null
    // too.
    if(intent != null && intent.getExtras() != null)
      openBook();
    
    // Set up after openBook so that mContentUri picks up the mBookPath it stored.
    mUsageRecorder = new UsageRecorder(this);
    mContentUri = mBookPath;
    mFilePath = "";
    mClassType = "epub";
  }
  
  /**
   * Connects gestures, the rCalip/lCalip views, the annotation bar, the navigation slider and the
   * zoom controls to the controller, and records the window offset.
   */
  @SuppressLint("NewApi")
  private void addListeners(){
    
    ViewHolder vh = controller.getViewHolder();
    webview = vh.webview;
    mGestureDetector = new GestureDetector(this,
            new EpubGestureDetector(controller));
    mScaleGestureDetector =
            new ScaleGestureDetector(this, new ScaleGestureListener(this));

    // Every touch goes to both detectors; returning false leaves the event to the web view's own
    // handling, so scrolling and selection keep working.
    webview.setOnTouchListener(new View.OnTouchListener(){
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        mScaleGestureDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return false; 
      }	  
    });
    
    vh.rCalip.setOnTouchListener(new RCalipListener(controller));
    vh.lCalip.setOnTouchListener(new LCalipListener(controller));

    controller.addAnnotBarListeners();
    
    vh.navigation_slider.setOnSeekBarChangeListener(new NavigationBarListener(controller));
    
    // initialize adx ady values
    Rect outRect = new Rect();
    // The left and top of the visible display frame are stored on the controller as adx and ady.
    webview.getWindowVisibleDisplayFrame(outRect);
    controller.adx = outRect.left;
    controller.ady= outRect.top;
    
    controller.addZoomControlsListeners();
  }
  
  /**
   * Does nothing when the web view is missing; otherwise copies the launch extras into the shared
   * catalog and the controller, then starts the background load.
   */
  private void openBook() {
    
    if (this.webview != null) {
      Bundle extras = getIntent().getExtras();
      
      // Store the book content item path in the shared catalog.
      AltelinCatalog.getinstance().setContentItemPath(extras.getString("bookpath"));
      AltelinCatalog.getinstance().setPackage(true);
      controller.setBookPath(extras.getString("bookpath"));
      mBookPath = extras.getString("bookpath");

      controller.openPageRequestData = extras.getString("openPageRequestData");
      // Missing keys give null here, the same result as the one-argument getString used above.
      controller.openPageRequestCFIData = extras.getString("openPageRequestCFIData", null);
      
      controller.last_read_idref =
              extras.getString("lastpageidref",
                      null);
      controller.last_read_cfi =
              extras.getString("lastpagecfi", null);
      // Runs after last_read_idref and last_read_cfi are set, so it sees the values from this
      // launch.
      controller.saveBookToOpenLastRead();

      // Spine metadata is built on its own thread, alongside the book load, and only when tag
      // numbers are shown.
      if (EConstants.SHOW_TAG_NUMBER) {
        new Thread(new Runnable() {
          @Override
          public void run() {
            controller.setSpineMetaData();
          }
        }).start();
      }

      openBookBG();
      
    }    
  }
  
  /**
   * Parsing can be slow, so it runs off the UI thread; only openBookUI is posted back to the UI
   * thread.
   */
  private void openBookBG(){
    
    Thread bgThread = new Thread(new Runnable(){
      @Override
      public void run() {
        ReaderContext readerContext = ReaderContext.getInstance();
        File bookFile = new File(controller.getBookPath());
        
        // Reuses the parsed book when the cached file has the same absolute path, for example when
        // the same book is reopened, and so skips re-parsing.
        if(readerContext.currentEpubReader != null
        && readerContext.currentBookFile != null
        && (readerContext.currentBookFile.getAbsolutePath()
                .equals(bookFile.getAbsolutePath()))) {
          controller.eReader = readerContext.currentEpubReader;
          controller.mBook = readerContext.getCurrentBook();
          controller.mResources = controller.mBook.getResources();
          // loadUrl must run on the UI thread, so openBookUI is posted with runOnUiThread.
          runOnUiThread(new Runnable(){
            public void run() {
              openBookUI();          
            }       
          });
        } else {
          EpubReader tempER = 
                  new EpubReader(bookFile.getAbsolutePath());
          
          try {
            // Whatever setCurrentBook returns becomes controller.mBook, and its resources are then
            // read from that book.
            controller.mBook = readerContext.setCurrentBook(tempER.readEpub(
                    bookFile, WebViewActivity.this.getApplicationContext(), controller.getBookPath()));
            // Caching the reader and file makes the next open of the same path take the reuse
            // branch above.
            readerContext.currentEpubReader = tempER;
            readerContext.currentBookFile = bookFile; 
            controller.mResources = controller.mBook.getResources();
            readerContext.currentBookFile = bookFile;
            controller.eReader = tempER;
            runOnUiThread(new Runnable(){
              public void run() {
                openBookUI();            
              }
              
            });
          }
          catch (final Exception e) {
            
            // On any parse failure the TOC screen opens with launch_from_book false and this
            // activity finishes; the error is then reported silently through ACRA when a reporter
            // exists.
            e.printStackTrace();              
            
            //If there is any exception - fail safe option ot take them to TOC screen. 
            launchTOC(false);
            try {
              if(ACRA.getErrorReporter() != null) {
                ACRA.getErrorReporter().handleSilentException(e);
              }
            } catch(Exception ae) {
              // A failure while reporting is only printed, so it cannot mask the original error.
              ae.printStackTrace();
            }
          }
        }
      }      
    });
    bgThread.start();
  }

  /** Load the book UI into WebView after book is read into memory.
   *  @Note:      Run on UI thread only!
   */
  private void openBookUI() {
      
    try{
        // Usage timing restarts before the reader page loads; any exception is printed and
        // swallowed, so the screen stays open.
        controller.startNewUsage();
        webview.loadUrl("file:///android_asset/readium-shared-js/reader.html");
    }catch (Exception e) {
      e.printStackTrace();
    }  
  }

  private void launchAnnotationsActivity() {
    Intent intent = new Intent(this, AnnotationsActivity.class);
    // Request code 1023 is matched in onActivityResult, where RESULT_OK recreates this activity.
    startActivityForResult(intent, 1023);
  }  
  
  protected void onResume() {
    super.onResume();
    // Each resume restarts usage timing; the matching stop and entry happen in onPause through
    // updateUsageRecording.
    if (mAllowRecording) {
      mUsageRecorder.startUsageRecording();
    }    
    controller.setOrientation();  
    controller.hideCurrentPageSnapshotOverlay();
    
    controller.startNewUsage();
    
    // The loading indicator is only handled while the page load has not yet completed.
    if(!controller.loadCompletedFlag)
      controller.hideLoadingProgressConditional();
    
    controller.processDeletedBookmarks();
      
    // Zoom in and back out once to reset the zoom state.
    if (controller.getViewHolder().webview != null && controller.mResetZoom) {
      // One zoom in followed by one zoom out resets the web view zoom; the flag is cleared so this
      // runs once until something sets it again, and the bookmark and search paths clear it to
      // skip the reset.
      controller.getViewHolder().webview.zoomIn();
      controller.getViewHolder().webview.zoomOut();
      controller.mResetZoom = false;
    }
    
    // Started on every resume and stopped in onPause, so the server runs only while the screen is
    // in the foreground.
    IgnitorWebServer.startServer();
  }
  
  @Override
  protected void onPause() {
    super.onPause();
    IgnitorWebServer.stopServer();    
    // The web view cache is cleared on each pause.
    if (controller.getViewHolder().webview != null) controller.getViewHolder().webview.clearCache(true);
      
    // The controller records its own usage asynchronously before the activity closes its recorder
    // entry.
    controller.recordUsageAsync();
    updateUsageRecording();
  }

  protected void updateUsageRecording() {
    // Only record a usage entry when a current book is set
    if (mAllowRecording && 
        (AltelinCatalog.getinstance().getCurrentBook() != null)) {
      
      mUsageRecorder.stopAndAddUsageEntry(mContentUri, mFilePath, 
          AltelinCatalog.getinstance().getCurrentBook().getBookId(), 
          mClassType, "epub");
    }    
  }
  
  @Override
  protected void onDestroy(){
    super.onDestroy();
    // A blank page replaces the reader page when the activity is destroyed.
    webview.loadUrl("about:blank");
  }

  /**
   * Open or close the books list drawer.
   */
  public void handleContentMap() {
    if (mBookListDrawer == null) return;
    ListView booksListView = mBookListDrawer.getBooksListView();
    if (mDrawerLayout.isDrawerOpen(booksListView)) {
      mDrawerLayout.closeDrawer(booksListView);
    } else {
        mDrawerLayout.openDrawer(booksListView);
    }
  }  

  private void handleNavigationBar() {
    mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    // Locked closed, so the drawer opens only through handleContentMap.
    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

    // Any exception here, such as a missing current course, is printed and leaves mBookListDrawer
    // null.
    try {
      mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
      GravityCompat.START);
      // create book list drawer which inflates the bookslist view.
      mBookListDrawer = new BookListDrawer(this,
              AltelinCatalog.getinstance().getCurrentCourse().getBookMapByIndex());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }  
  
  @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
  private void initWebView() {
     
    WebSettings settings = webview.getSettings();    
    // The reader page and the LauncherUI bridge both need JavaScript.
    settings.setJavaScriptEnabled(true);
    
    // Available from API 16; lets the reader page loaded from a file URL reach other origins.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) 
       settings.setAllowUniversalAccessFromFileURLs(true);     

    settings.setLightTouchEnabled(false);
    settings.setPluginState(WebSettings.PluginState.OFF);
    // Caching and the database are switched off, and built-in zoom is disabled because pinch zoom
    // goes through ScaleGestureListener and the controller.
    settings.setAppCacheEnabled(false);
    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    settings.setBuiltInZoomControls(false);
    settings.setDatabaseEnabled(false);
    settings.setSupportZoom(false);
    settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
    
    webview.setWebViewClient(new EpubWebViewClient(controller, getApplicationContext()));
    webview.setWebChromeClient(new EpubWebChromeClient());
    
    // Exposes EpubInterface to page scripts under the global name LauncherUI.
    webview.addJavascriptInterface(new EpubInterface(controller), "LauncherUI");
    
    // Remote web-content debugging is turned on only for debuggable builds on API 19 and up.
    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT
        && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0){
      EdutorEpubWebView.setWebContentsDebuggingEnabled(true);
    }      
  }
  
  /**
   * Divides the display width by the web view width and truncates the result, for example 1080/540
   * gives 2 and 1080/700 gives 1; a zero-width view gives Infinity, which intValue turns into
   * Integer.MAX_VALUE.
   */
  private int getScale(){
    Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    int width = display.getWidth();
    int PIC_WIDTH = webview.getRight() - webview.getLeft();

    Double val = new Double(width)/new Double(PIC_WIDTH);
    return val.intValue();
  }
  
  public void showSettingsDialog() {
    SettingsDialog dialog = new SettingsDialog(this, this);
    Window window = dialog.getWindow();
    WindowManager.LayoutParams wlp = window.getAttributes();

    // With RIGHT gravity, x counts in from the right edge, so the dialog sits 10 px from the right
    // and 80 px from the top.
    wlp.gravity = Gravity.TOP | Gravity.RIGHT;
    wlp.x = 10; // x position
    wlp.y = 80; // y position

    window.setAttributes(wlp);    
    // The night-mode row is hidden, and onNightModeToggle is empty.
    dialog.setNightModeLayoutVisibility(View.GONE);    
    dialog.show();    
  }

  /**
   * controlled is true from the toolbar and false from the back key or a load failure; the flags
   * reuse an existing TOC instance, and finish closes the reader.
   */
  public void launchTOC(boolean controlled) {
    Intent intent = new Intent(getApplicationContext(), TOCActivity.class);
    intent.putExtra("bookpath", mBookPath);
    intent.putExtra("launch_from_book", controlled);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
        | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    startActivity(intent);
    finish();
  }

  /**
   * Dispatches toolbar clicks by view id; unknown ids and the pen tool do nothing.
   */
  public void onClickSettings(View v) {
    int id = v.getId();
    if (id == R.id.webview_home) {
      controller.launchHome();
    } else if (id == R.id.TOC) {
      launchTOC(true);
    } else if (id == R.id.goto_location) {
      showGotoLocationDialog();
    } else if (id == R.id.bookmarks_relativelayout) {
      launchAnnotationsActivity();
    } else if (id == R.id.pen_tool) {
      // no action for the pen tool
    } else if (id == R.id.stick_notes_id) {
      controller.showToast("tap on any location to add a note");
      // Sets the flag so that, as the toast says, the next tap places a sticky note.
      controller.mStickyNotesEnabled = true;
    } else if (id == R.id.books) {
      handleContentMap();
    } else if (id == R.id.Search) {
      controller.showSearchBar();
    } else if (id == R.id.Settings) {
      controller.showSettingsDialog();
    } else if (id == R.id.quick_test_layout) {
      // Starts a component in another package by its explicit name; startActivity throws
      // ActivityNotFoundException if that component is not installed.
      Intent activityLauncher = new Intent(Intent.ACTION_MAIN);
      activityLauncher.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP 
          | Intent.FLAG_ACTIVITY_NEW_TASK);
      activityLauncher.setComponent(new ComponentName("com.b2c.cengage", 
          "com.altelin.app.alerts.ContentAlerts"));        
      startActivity(activityLauncher);        
    } else if (id == R.id.epubStats) {
      Intent intent = new Intent(this, EpubStatsActivity.class);
      startActivity(intent);
    }
  }

  public void onClickPrevious(View v){
    controller.openPageLeft();
  }
  
  public void onClickNext(View v){
    controller.openPageRight();
  }
  
  public void onClickSearch(View v) {
    // Search navigation buttons are ignored outside search mode.
    if (!controller.inSearchMode()) return;
    
    int id = v.getId();
    if (id == R.id.back_to_search_results) {
      controller.hideToolBars();
      launchSearchResultsActivity(controller.mSearchPattern, controller.mSearchResults);
    } else if (id == R.id.search_close) {
      controller.onSearchModeExit();
      controller.mResetZoom = false;
    }
  }
  
  public void onClickTagLabel(View v) {
    if(v.getId() == R.id.page_tag_label ) {
      showGotoLocationDialog();
    }
  }
  
  private void showGotoLocationDialog() {
    final EditText et = new EditText(this);
    // Only digits can be typed, but empty input still makes parseInt throw, and any exception from
    // parsing or navigation shows the "Tag does not exist!" toast.
    et.setInputType(InputType.TYPE_CLASS_NUMBER);
    new AlertDialog.Builder(this)
      .setMessage("Please enter tag number")
      .setView(et)
      .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
          Editable value = et.getText();
          try {
            int tagNumber = Integer.parseInt(value.toString());
            controller.navigateToTagNumber(tagNumber);
          } catch (Exception e) {
            Toast.makeText(WebViewActivity.this.getApplicationContext(),
                "Tag does not exist!", Toast.LENGTH_SHORT).show();
          }
        }
      })
      .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            // Do nothing.
          }
      }).show();
  }
  
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
   
    // On a configuration change the annotation toolbar is closed, the controller is marked as
    // changed, and annotation rectangles are scheduled to reload for the new layout.
    if(controller.toolBarActive){
      controller.hideAnnotToolBar();
    }
    controller.configChanged = true; 
    
    Log.e("ON_CONFIG_CHANGED", " " + controller.idRef);
    controller.scheduleAnnotationRectLoading();
  }
  
  /**
   * The back key is always consumed and checked in order: search mode reopens the results, a
   * visible search bar is hidden, the "toc" page goes home and finishes, and any other page opens
   * the TOC; other keys go to the superclass.
   */
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean retValue = true;
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      if (controller.inSearchMode()) {
        launchSearchResultsActivity(controller.mSearchPattern, controller.mSearchResults);
      }else{
        if (controller.getViewHolder().searchBar.getVisibility() == View.VISIBLE) {
            controller.hideSearchBar();
        } else{
          if ("toc".equals(controller.getCurrentVisiblePageIdref())) {
            controller.launchHome();
            finish();
          } else {
            launchTOC(false);
          }
        }
      }
      return true;
    }else {
      retValue = super.onKeyDown(keyCode, event);
    }
    return retValue;
  }
  
  @Override
  protected void onActivityResult(final int requestCode, int resultCode, final Intent intent) {
    if (requestCode == ReaderConstants.BOOKMARK_REQUEST_CODE) { //for bookmarks
      if (resultCode == Activity.RESULT_OK) {
        // Bookmark navigation runs on a new thread, and the zoom reset is cleared so onResume
        // skips it.
        new Thread(new Runnable() {
          @Override
          public void run() {
            controller.mResetZoom = false;
            controller.navigateToBookMark(intent);
          }
        }).start();
      }
    }

    if (requestCode == ReaderConstants.SEARCH_RESULT_REQUEST_CODE) { // For search results
      if (resultCode == Activity.RESULT_OK) {
        // An accepted result puts the reader in search mode, shows the search navigation bar and
        // hides the toolbars, then reads the chosen index and result string from the extras when
        // they are present.
        controller.setInSearchMode(true);
        controller.getViewHolder().searchNavigationBar.setVisibility(View.VISIBLE);
        controller.hideToolBars();
        if (null != intent && null != intent.getExtras()) {
          controller.mCurrentSearchResultIndex = intent.getExtras().getInt("ResultIndex");
          String searchResult = intent.getExtras().getString("SearchResult");
          controller.navigateToSearchResult(searchResult);
          controller.mResetZoom = false;
        }
      }
    } else if (requestCode == 1023) {
      if (resultCode == Activity.RESULT_OK) {        
        recreate();
      }
    }
  }

  @Override
  public void launchSearchResultsActivity(String searchPattern, ArrayList<String> results) {
    Intent searchResultsIntent = new Intent(this,
        com.altelin.ignitorreader.ignitorlite.epub.SearchResultsActivity.class);
    searchResultsIntent.putExtra("SearchPattern", searchPattern);
    // Passes the controller's current index so the results screen can start from the current
    // result.
    searchResultsIntent.putExtra("ResultIndex", controller.mCurrentSearchResultIndex);
    startActivityForResult(searchResultsIntent, ReaderConstants.SEARCH_RESULT_REQUEST_CODE);
  }

  /**
   * Resets the index, clears the selection in the page through JavaScript, and hides the search
   * navigation bar.
   */
  public void onSearchModeExit() {
    mCurrentSearchResultIndex = 0;
    controller.loadJS("ReadiumSDK.iunselect();");
    controller.getViewHolder().searchNavigationBar.setVisibility(View.GONE);
  }

  public void setOrientationChangeDisabled(boolean b) {
    // NOSENSOR keeps the orientation fixed whatever the sensor reports, while SENSOR follows the
    // device.
    if (b)
      this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
    else
      this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
  }

  @Override
  public void onZoomChange(boolean isZoomIn) {
    controller.onZoomChange(isZoomIn);
  }

  @Override
  public void onNightModeToggle(boolean value) {
  }
  
  @Override
  public void onScaleChange(float value) {
    // A scale factor of exactly 1.0 does nothing; 1.2 zooms in and 0.8 zooms out, one step per
    // callback.
    if(value > 1.0f) {
      controller.zoomIn();
    } else if(value < 1.0f) {
      controller.zoomOut();
    }
  }
  
  @Override
  public void onStop() {
    super.onStop();
    // Stops any page load and tells the reader page to close an open video whenever the activity
    // stops.
    webview.stopLoading();    
    controller.loadJS("ReadiumSDK.closeVideo();");
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState) {   
    super.onSaveInstanceState(outState);    
    // The web view's state is saved into the same bundle as the activity state.
    webview.saveState(outState);
  }
}

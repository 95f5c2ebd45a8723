/*
 * Opens a link taken from the launching intent's data in a Crosswalk web view, and turns YouTube
 * watch and playlist links into embed URLs that play in a full-size iframe page. onCreate rejects
 * intents without the IS_ALTELIN extra, stores the URI and paths, and starts Crosswalk
 * initialisation asynchronously. Only onXWalkInitCompleted clears session cookies and calls
 * Initialize, which builds and configures the view, chooses how to load the link and fills the
 * usage fields mContentUri, mFilePath and mClassType. Pause, Back and Home each call exit, which
 * records usage and tears down the view; pause then also finishes the activity, so leaving the
 * screen ends it.
 */
package com.altelin.ignitor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.widget.Toast;

import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.lib.AbstractUsageRecorderActivity;

import crosswalk.XWalkAltelinWebView;
import crosswalk.XWalkAltelinWebViewClient;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkCookieManager;
import org.xwalk.core.XWalkInitializer;
import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkSettings;
import org.xwalk.core.XWalkView;

public class XWalkSafeBrowserActivity extends AbstractUsageRecorderActivity implements XWalkInitializer.XWalkInitListener {

    private XWalkAltelinWebView xWalkAltelinWebView;
    private boolean isYoutubeVideo;
    /**
     * The intent's data URI replaces this value in onCreate. The default stays only if that step
     * throws and the exception is caught.
     */
    private String weblink = "http://www.youtube.com/embed?listType=playlist&list=PLC77007E23FF423C6";
    String videoAutoPlayParam = "autoplay=1";
    /**
     * The four watch prefixes below are stripped by getVideoId, and the result is rebuilt onto
     * this embed prefix.
     */
    String simpleVideoString = "http://www.youtube.com/embed/";
    String simpleVideoType1 = "http://www.youtube.com/watch?feature=player_detailpage&v=";
    String simpleVideoType2 = "http://www.youtube.com/watch?v=";
    String simpleVideoType1HTTPS = "https://www.youtube.com/watch?feature=player_detailpage&v=";
    String simpleVideoType2HTTPS = "https://www.youtube.com/watch?v=";
    String playListVideoString = "http://www.youtube.com/embed?listType=playlist&list=";
    /**
     * getPlaylistId strips this prefix, and the id is appended to playListVideoString.
     */
    String playListVideoType = "http://www.youtube.com/playlist?list=";
    String shareURLString = "http://www.youtube.com/share_popup?";

    // retrieve the field values from the bundle that has been provided to the activity.
    private String bookpath;
    private String contentPath;

    private static String bookID;

    private static String userID;
    private XWalkInitializer mXWalkInitializer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before any content view is set, which happens later in Initialize.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        try {
            Intent sender = getIntent();

            // An intent without IS_ALTELIN gets a toast and finishes, and the return also skips
            // Crosswalk initialisation.
            if (!sender.hasExtra("IS_ALTELIN")) {
                Toast.makeText(this, "Invalid URL", Toast.LENGTH_SHORT).show();
                finish();
                return;
            } else if (sender.hasExtra("IS_ALTELIN")) {
                // If the intent has no data, getData() is null and this throws. The catch below
                // then leaves weblink at its default and both paths null.
                weblink = sender.getData().toString();

                bookpath = sender.getExtras().getString("BOOK_FILE_PATH");
                contentPath = sender.getExtras().getString("CONTENT_FILE_PATH");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Initialisation completes asynchronously through the onXWalkInit callbacks, and the web
        // view does not exist until onXWalkInitCompleted runs, so exit guards against null.
        mXWalkInitializer = new XWalkInitializer(this, this);
        mXWalkInitializer.initAsync();
    }

    /**
     * Runs only from onXWalkInitCompleted, once Crosswalk is ready.
     */
    private void Initialize() {
        try {
            xWalkAltelinWebView = new XWalkAltelinWebView(this);

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            xWalkAltelinWebView.setLayoutParams(layoutParams);
            setContentView(xWalkAltelinWebView);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();

        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

        XWalkSettings mSettings = xWalkAltelinWebView.getSettings();
        mSettings.setJavaScriptEnabled(true);
        mSettings.setAllowFileAccess(true);
        mSettings.setSupportZoom(true);
        mSettings.setBuiltInZoomControls(false);
        mSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        mSettings.setSaveFormData(true);
        mSettings.setSupportZoom(true);

        mSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mSettings.setAllowUniversalAccessFromFileURLs(true);
        // Lets the autoplay=1 playlist embed start without a tap.
        mSettings.setMediaPlaybackRequiresUserGesture(false);

        XWalkPreferences.setValue(XWalkPreferences.REMOTE_DEBUGGING, true);

        // Page scripts reach SimpleWebInterface as the global object AndroidFunction.
        xWalkAltelinWebView.addJavascriptInterface(new SimpleWebInterface(), "AndroidFunction");
        xWalkAltelinWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);


        try {
            xWalkAltelinWebView.setResourceClient(new XWalkAltelinWebViewClient(xWalkAltelinWebView, this) {

                @Override
                public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        isYoutubeVideo = checkIfWebLinkIsYoutubeVideo(weblink);

        if (isYoutubeVideo) {
            // The dialog cannot be cancelled while shown and is dismissed after 5000 ms whether or
            // not the page has loaded.
            final ProgressDialog pd = ProgressDialog.show(this, null, "Loading ...", true, false);
            pd.setCanceledOnTouchOutside(false);
            xWalkAltelinWebView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    pd.setCancelable(true);
                    pd.dismiss();
                }
            }, 5000);
            if (checkIfSimpleVideo(weblink)) {
                String videoId = getVideoId(weblink);
                weblink = simpleVideoString + videoId;
                playVideo(weblink);
            } else if (checkIfPlaylist(weblink)) {
                String playListId = getPlaylistId(weblink);
                weblink = playListVideoString + playListId + "&" + videoAutoPlayParam;
                playVideo(weblink);
            } else {
                // Other YouTube links, such as embed URLs or https playlist links, load unchanged.
                xWalkAltelinWebView.loadUrl(weblink);
            }
        } else if (weblink.startsWith("www") || weblink.startsWith("http") || weblink.startsWith("https"))
            xWalkAltelinWebView.loadUrl(weblink);

        else
            xWalkAltelinWebView.loadUrl("file://" + weblink);

        // mFilePath records the final link, which may already have been rewritten to an embed URL.
        mContentUri = getIntent().getStringExtra("CONTENT_ID");

        mFilePath = weblink;
        mClassType = getIntent().getStringExtra("content_type");
        bookID = getIntent().getStringExtra("BOOK_ID");

    }

    //this is for playing video in xwalk android
    private void playVideo(String link) {
        // The iframe fills the page at 100% width and height, and loadData renders this string
        // directly instead of fetching a URL.
        String html = "<html><body  bgcolor=\"black\"><iframe class=\"youtube-player\" type=\"text/html\" width=\"100%\" height=\"100%\" src=\"" + link + "\" frameborder=\"0\"  allowfullscreen></iframe></body></html>";
        xWalkAltelinWebView.loadData(html, "text/html", "utf-8");
    }

    private boolean checkIfPlaylist(String link) {
        // Uses contains rather than startsWith, and checks only the http playlist prefix.
        if (link.contains(playListVideoType)) {
            return true;
        }
        return false;
    }

    private String getPlaylistId(String link) {
        // Removes every occurrence of the prefix and keeps the rest, including any further query
        // parameters.
        link = link.replace(playListVideoType, "");
        return link;
    }


    /**
     * Strips the first matching watch prefix. With no match, the link is kept, apart from the &
     * trimming below.
     */
    private String getVideoId(String link) {
        if (link.contains(simpleVideoType1)) {
            link = link.replace(simpleVideoType1, "");
        } else if (link.contains(simpleVideoType2)) {
            link = link.replace(simpleVideoType2, "");
        } else if (link.contains(simpleVideoType1HTTPS)) {
            link = link.replace(simpleVideoType1HTTPS, "");
        } else if (link.contains(simpleVideoType2HTTPS)) {
            link = link.replace(simpleVideoType2HTTPS, "");
        }
        // drop any extra query parameters after the video id
        if (link.contains("&")) {
            String[] splited = link.split("&");
            link = splited[0];
        }
        return link;
    }


    private boolean checkIfSimpleVideo(String link) {
        if (link.contains(simpleVideoType1) || link.contains(simpleVideoType2) || link.contains(simpleVideoType1HTTPS) || link.contains(simpleVideoType2HTTPS)) {
            return true;
        }
        return false;
    }

    private boolean checkIfWebLinkIsYoutubeVideo(String link) {
        if (link.contains("http://www.youtube.com") || link.contains("https://www.youtube.com") || link.contains("http:/www.youtube.com") || link.contains("https:/www.youtube.com")) {
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * Can run several times, for example Back followed by onPause. updateUsageRecording runs on
     * each call, but the view is torn down only once because the reference is set to null.
     */
    private void exit() {

        updateUsageRecording();

        if (xWalkAltelinWebView != null) {

            xWalkAltelinWebView.clearCache(true);
            // Replaces the current page and then clears the history, so nothing of the viewed
            // content stays in the view before it is destroyed.
            xWalkAltelinWebView.loadUrl("http://www.google.com");
            XWalkNavigationHistory navigationHistory = xWalkAltelinWebView.getNavigationHistory();
            if (navigationHistory != null) {
                navigationHistory.clear();
            }

            xWalkAltelinWebView.onDestroy();
            xWalkAltelinWebView = null;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    /**
     * Any pause tears down the view and finishes the activity, so it never resumes.
     */
    protected void onPause() {
        exit();
        super.onPause();
        finish();
    }

    public class SimpleWebInterface {

        @JavascriptInterface
        public void close() {

        }
    }

    @Override
    protected String getFileType() {
        return "html";
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = true;
        int keyCode = event.getKeyCode();
        // Home is consumed here after exit. All other keys take the default dispatch path, which
        // leads to onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            exit();
            result = true;
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back runs exit and finishes, and returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void init(String path) {
        AltelinCatalog mAltelinCatalog = AltelinCatalog.getinstance();
        AltelinBook mAltelinBook;
        // Example: a path of /books/b1 reads /books/b1/bookpackage.json, and the book becomes the
        // catalog's current book along with contentPath.
        String jsonPath = path + "/bookpackage.json";
        mAltelinBook = new AltelinBook(this, jsonPath);
        mAltelinBook.setBookFilePath(path);
        mAltelinCatalog.setCurrentBook(mAltelinBook);
        mAltelinCatalog.setContentItemPath(contentPath);
    }

    @Override
    public void onXWalkInitStarted() {

    }

    @Override
    public void onXWalkInitCancelled() {

    }

    @Override
    public void onXWalkInitFailed() {
        // On failure only a toast appears; Initialize never runs, so no web view is created.
        Toast.makeText(this, "Loading failed...", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onXWalkInitCompleted() {
        XWalkCookieManager mCookieManager = new XWalkCookieManager();
        // Session cookies are cleared before Initialize so the first load starts without them.
        mCookieManager.removeSessionCookie();
        Initialize();
    }
}

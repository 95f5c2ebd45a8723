package com.altelin.ignitor;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import c3.e1.w0.AltelinWebView;
import c3.e1.w0.AltelinWebViewClient;

import com.altelin.android.constants.Constants;
import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.ignitor.youtubeplayer.AltelinSecureYoutubePlayerActivity;
import com.altelin.lib.AbstractUsageRecorderActivity;
import com.google.android.youtube.player.YouTubePlayer;
import com.thefinestartist.ytpa.enums.Orientation;

import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.NoSuchPaddingException;

public class SafeBrowserActivity extends AbstractUsageRecorderActivity
{
	private AltelinWebView webview;
	/**
	 * Set when the player activity is started and cleared in onResume; while true, link taps start
	 * no further players.
	 */
	private boolean isLaunchYoutubeApp;
	private String bookpath, contentPath;
	/**
	 * Default link, kept when the intent carries no data URI and the read below throws.
	 */
	private String weblink ="http://www.youtube.com/embed?listType=playlist&list=PLC77007E23FF423C6";
	static private String bookID, userID;
	String videoAutoPlayParam = "autoplay=1";
	String simpleVideoString = "http://www.youtube.com/embed/";
	String simpleVideoType1 = "http://www.youtube.com/watch?feature=player_detailpage&v=";
	String simpleVideoType2 = "http://www.youtube.com/watch?v=";
	String simpleVideoType1HTTPS = "https://www.youtube.com/watch?feature=player_detailpage&v=";
	String simpleVideoType2HTTPS = "https://www.youtube.com/watch?v=";
	String playListVideoString = "http://www.youtube.com/embed?listType=playlist&list=";
	String playListVideoType = "http://www.youtube.com/playlist?list=";
	String shareURLString = "http://www.youtube.com/share_popup?";

	private boolean isYoutubeVideo;


	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" }) @Override
	public void onCreate(Bundle savedInstanceState) 
	{ 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        try{
          Intent i = getIntent();

         // Any intent without the IS_ALTELIN extra is rejected and the activity closes before
         // building a view.
         if(!i.hasExtra("IS_ALTELIN"))
         {
        	Toast.makeText(this, "Invalid URL", Toast.LENGTH_SHORT).show();
	        finish();
	        return;
		 }
		weblink = i.getData().toString();
		bookpath = i.getExtras().getString("BOOK_FILE_PATH");
		  contentPath = i.getExtras().getString("CONTENT_FILE_PATH");
         }
         catch (Exception e)
         {
          e.printStackTrace();
         }

		// Fills the inherited usage fields from the intent; they are set again after the link is
		// rewritten, so mFilePath ends up holding the URL actually loaded.
		mContentUri = getIntent().getStringExtra("CONTENT_ID");
		mFilePath = weblink;
		getIntent().putExtra("FilePath", mFilePath);
		mClassType = getIntent().getStringExtra("content_type");
		bookID = getIntent().getStringExtra("BOOK_ID");
		try {
			// The AltelinWebView constructor declares crypto exceptions, so creation sits in its
			// own try block.
			webview = new AltelinWebView(this);

			ViewGroup.LayoutParams webviewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			webview.setLayoutParams(webviewParams);
			setContentView(webview);

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}

		final WebSettings webSettings = webview.getSettings();
		webview.getSettings().setJavaScriptEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webview.getSettings().setPluginState(WebSettings.PluginState.ON);

		webSettings.setAllowFileAccess(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLightTouchEnabled(true);

		webview.reload();
		webSettings.setSavePassword(true);
		webSettings.setSaveFormData(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setAppCacheEnabled(true);
		webSettings.setAllowFileAccessFromFileURLs(true);
		webSettings.setAllowFileAccess(true);
		this.webview.getSettings().setMediaPlaybackRequiresUserGesture(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);


		webSettings.setUseWideViewPort(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.getAllowContentAccess();
		CookieManager cookieManager = CookieManager.getInstance();
		// Drops session cookies each time the activity is created, so every page starts without a
		// prior session.
		cookieManager.removeSessionCookie();

		if(Constants.DEBUG){
		}

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			// Remote debugging of the WebView contents is on only in debug builds.
			AltelinWebView.setWebContentsDebuggingEnabled(Constants.DEBUG);
		}

		// getDir creates the private directory if needed; its path is used for WebView database
		// storage.
		String appCachePath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		webSettings.setDatabasePath(appCachePath);


		String custom_html = "<html><head><title>Title of the document</title></head><body >" +
				"<h1>The content of the document......</h1>" +
				"</body></html>";

		// Placeholder page shown until the real link is loaded further down.
		webview.loadData(custom_html, "text/html", "UTF-8");
		webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		try {
			webview.setWebViewClient(new AltelinWebViewClient(this) {

				@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
					String url = request.getUrl().toString();
					boolean shouldOverrideUrl = false;
					// While a player launch is pending this returns false, so the WebView loads
					// the link itself.
					if (!isLaunchYoutubeApp) {
						String youTubeVideoId = getYoutubeVideoId(url);
						if (youTubeVideoId != null && !youTubeVideoId.isEmpty()) {
							launchCustomYoutubePlayer(youTubeVideoId);
						} else {
							shouldOverrideUrl = super.shouldOverrideUrlLoading(view, request);

						}

					}
					return shouldOverrideUrl;
				}



				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {

					boolean shouldOverrideUrl = false;
					if (!isLaunchYoutubeApp) {
						String youTubeVideoId = getYoutubeVideoId(url);
						if (youTubeVideoId != null && !youTubeVideoId.isEmpty()) {
							launchCustomYoutubePlayer(youTubeVideoId);
						} else {
							// Only an empty URL enters this branch; it is then loaded as an empty
							// string before the base client decides.
							if (url.isEmpty()) {
								url = "";
								view.loadUrl(url);
							}

							shouldOverrideUrl = super.shouldOverrideUrlLoading(view, url);
						}

					}
					return shouldOverrideUrl;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
				}

			});
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}


		String youTubeVideoId = getYoutubeVideoId(weblink);
		if(youTubeVideoId != null){
			launchCustomYoutubePlayer(youTubeVideoId);
			finish();
		}else {
			// Reached for YouTube links without an id the regex accepts, such as playlist pages.
			isYoutubeVideo = checkIfWebLinkIsYoutubeVideo(weblink);
			if (isYoutubeVideo) {

				// Non-cancelable "Loading" dialog that covers the embed page load; the posted
				// runnable dismisses it after 5000 ms.
				final ProgressDialog pd = ProgressDialog.show(this, null, "Loading ...", true, false);

				pd.setCanceledOnTouchOutside(false);

				webview.postDelayed(new Runnable() {
					@Override
					public void run() {
						pd.setCancelable(true);
						pd.dismiss();
					}
				}, 5000);

				if (checkIfSimpleVideo(weblink)) {
					String videoId = getVideoId(weblink);
					weblink = simpleVideoString + videoId;

				} else if (checkIfPlaylist(weblink)) {
					String playListId = getPlaylistId(weblink);
					weblink = playListVideoString + playListId + "&" + videoAutoPlayParam;

				}
				webview.loadUrl(weblink);


			} else if (!weblink.startsWith("www") && !weblink.startsWith("http") && !weblink.startsWith("https")) {
				if (weblink.contains("index_ignscape")) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					webview.loadUrl("file://" + weblink);
				} else
					webview.loadUrl("file://" + weblink);
			} else {
				webview.loadUrl(weblink);

			}

			mContentUri = getIntent().getStringExtra("CONTENT_ID");
			mFilePath = weblink;
			mClassType = getIntent().getStringExtra("content_type");
			bookID = getIntent().getStringExtra("BOOK_ID");
			// Registered only on this non-player branch, under the JavaScript name
			// AndroidFunction.
			webview.addJavascriptInterface(new SimpleWebInterface(), "AndroidFunction");
		}
	}


	/**
	 * Copies every extra of this activity's intent to the player, adds the video id and player
	 * options, and sets the guard flag first so repeated calls start one player.
	 */
	private void launchCustomYoutubePlayer(String videoId){
		if (!isLaunchYoutubeApp) {
			isLaunchYoutubeApp = true;
			Intent intent = new Intent(this, AltelinSecureYoutubePlayerActivity.class);
			intent.putExtras(getIntent());
			intent.putExtra("video_id", videoId);
			intent.putExtra("player_style", YouTubePlayer.PlayerStyle.DEFAULT);
			intent.putExtra("orientation", Orientation.ONLY_LANDSCAPE);
			intent.putExtra("show_audio_ui", true);
			intent.putExtra("handle_error", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
	}

	/**
	 * Group 1 captures the 11 id characters after youtube.com or youtube-nocookie.com "/v/",
	 * "/e/", "/embed/", a "?v=" or "&v=" query, a two-segment path, or after youtu.be/.
	 */
	final static String reg = "(?:youtube(?:-nocookie)?\\.com\\/(?:[^\\/\\n\\s]+\\/\\S+\\/|(?:v|e(?:mbed)?)\\/|\\S*?[?&]v=)|youtu\\.be\\/)([a-zA-Z0-9_-]{11})";

	public static String getYoutubeVideoId(@NonNull String youtubeUrl) {
		String video_id = null;
		Pattern compiledPattern = Pattern.compile(reg, Pattern.CASE_INSENSITIVE);
		Matcher matcher = compiledPattern.matcher(youtubeUrl);
		if (matcher.find()) {
			video_id = matcher.group(1); //this is the video id
		}
		return video_id;
	}

	@Override protected void onResume()  
	{ 
		super.onResume();
		// resumeTimers undoes the global pauseTimers from onPause; clearing the flag lets a link
		// start the player again after returning from it.
		webview.resumeTimers();
		this.webview.onResume();
		isLaunchYoutubeApp = false;
	}
	public class SimpleWebInterface{

		@JavascriptInterface
		public void close(){
		}

	}


	private void playVideo(String youTubeVideoID) 
	{  
		String link = youTubeVideoID + "&rel=0";
		String page = "<html><body  bgcolor=\"black\">" + 
				"<iframe class=\"youtube-player\" type=\"text/html\" " +
				"width=\"100%\" height=\"100%\" src=\"" + link + "\" frameborder=\"0\"  allowfullscreen></iframe></body></html>";
		webview.loadData(page, "text/html", "utf-8");
	} 

	private boolean checkIfPlaylist(String link){
		return link.contains(playListVideoType);
	}

	private String getPlaylistId(String link){
		return link.replace(playListVideoType, "");
	}

	private String getVideoId(String link){
		if(link.contains("&")){
			String[] parts = link.split("&");
			link = parts[0];
		}
		if(link.contains(simpleVideoType1)){
			link = link.replace(simpleVideoType1, "");
		} else if(link.contains(simpleVideoType2)){
			link = link.replace(simpleVideoType2, "");
		}else if(link.contains(simpleVideoType1HTTPS)){
			link = link.replace(simpleVideoType1HTTPS, "");
		}else if(link.contains(simpleVideoType2HTTPS)){
			link = link.replace(simpleVideoType2HTTPS, "");
		}
		return link;

	}

	private boolean checkIfSimpleVideo(String link){
		return link.contains(simpleVideoType1) || link.contains(simpleVideoType2) || link.contains(simpleVideoType1HTTPS) || link.contains(simpleVideoType2HTTPS);
	}

	private boolean checkIfWebLinkIsYoutubeVideo(String link){
		// Also accepts the single-slash forms "http:/" and "https:/".
		return link.contains("http://www.youtube.com") || link.contains("https://www.youtube.com") || link.contains("http:/www.youtube.com") || link.contains("https:/www.youtube.com");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Shared by the Back and Home key handlers: records usage, blanks the page, then finishes.
	 */
	private void exit() {
		//Record user access logs
		updateUsageRecording();
		if (this.webview != null) {
			webview.loadUrl("");
		}
		finish();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}

	@Override
	protected void onPause()  
	{ 
		webview.onPause();
		webview.pauseTimers();
		if(webview!=null) 
		{

			AudioManager am=(AudioManager)getSystemService(AUDIO_SERVICE);
			AudioManager.OnAudioFocusChangeListener audioFocusChangeListener=new AudioManager.OnAudioFocusChangeListener() {

				@Override
				public void onAudioFocusChange(int focusChange) {

				}
			};
			// Asks for transient audio focus with a listener that does nothing, so the current
			// focus holder is told it lost focus.
			am.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		}
		super.onPause();
	}

	@Override protected void onStop() 
	{ 
		super.onStop(); 
	} 

	@Override
	protected String getFileType() {
		return "html";
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		// Home is consumed here and routed to exit() instead of the default handling.
		if(event.getKeyCode() == KeyEvent.KEYCODE_HOME){
			exit();
			return true;
		}
		else {
			return super.dispatchKeyEvent(event);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Builds an AltelinBook from bookDir plus "/bookpackage.json", makes it the catalog
	 * singleton's current book, and sets the catalog's content path from contentPath.
	 */
	private void init(String bookDir){
		AltelinBook eb = null;
		AltelinCatalog cat = AltelinCatalog.getinstance();

		eb = new AltelinBook(this, bookDir+"/bookpackage.json");

		eb.setBookFilePath(bookDir);
		cat.setCurrentBook(eb);

		cat.setContentItemPath(contentPath);
	}


}

/*
 * Shows an HTML concept map from the app's assets in a landscape, title-less HTML5WebView, and
 * registers a JavaScript bridge named "webviewhandler" on it. Through that bridge the page can
 * read the location taken from the launching intent, store and read back a quiz file path, send a
 * broadcast to open a video, and start an assessment activity. onCreate sets that location before
 * the page loads, because two bridge getters return it. The back key walks the web history first,
 * then closes a custom view, then finishes. Two helpers at the end copy a file or a directory tree
 * through a 1 KB buffer.
 */
package com.altelin.android.content.html5apps.conceptmap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.altelin.android.lib.utils.Log;
import com.altelin.lib.AbstractUsageRecorderActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public class ConceptMap extends AbstractUsageRecorderActivity {
  /**
   * Set to this activity in onCreate; the bridge, the dialog and the chrome client use it as their
   * context.
   */
  public Activity      mActivity;
  HTML5WebView         mWebView;
  /**
   * Holds "#default" until onCreate replaces it with the encoded path of the intent's data URI;
   * getArgument and getPath both return it.
   */
  private String                CONCEPTMAP_LOCATION                    = "#default";
  public class webviewHandler {
    @JavascriptInterface
    public String getArgument() {
      return CONCEPTMAP_LOCATION;
    }
    
    @JavascriptInterface
    public void copyVideofile(String videofile) {
       Toast.makeText(mActivity, "Launching video player, please wait…", 2).show();
       try {

         Context context = mWebView.getContext();
        // Sends a broadcast rather than starting an activity. The page's string goes in as
        // CONTENT_ID with IS_PHYSICAL_PATH set to true, and FLAG_INCLUDE_STOPPED_PACKAGES lets it
        // reach receivers in packages that are in the stopped state.
        Intent launchFile = new Intent();
         launchFile.setAction("com.b2c.cengage.com.altelin.intent.action.LAUNCH_FILE");
        launchFile.putExtra("CONTENT_ID", videofile);
        launchFile.putExtra("IS_PHYSICAL_PATH", true);
        launchFile.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(launchFile);
       } catch (Exception e) {
         Log.e("mWebView.getContexterrr***", e.getMessage());
       }
    }
    
    @JavascriptInterface
    public void launchAssessment(String path) {
      
       Toast.makeText(mActivity, "Launching assessment, please wait…", 2).show();
       try {
         // The intent names an explicit component. FLAG_ACTIVITY_NEW_TASK is set through setFlags,
         // which replaces any flags set earlier.
         Intent in = new Intent("android.intent.action.MAIN", null);
         in.addCategory("android.intent.category.LAUNCHER");
         in.setComponent(new ComponentName("com.b2c.cengage", "com.altelin.common.app.assessment.AssessmentApplicationActivity"));
         Log.d("location",path);
         in.putExtra("FILEPATH", path);
         in.putExtra("IS_FROM_SERVICE_TAB", true);
         in.putExtra("LAUNCH_FILE_DISPLAY_NAME", "Assessment");
         in.putExtra("CLASS_TYPE", "");
         in.putExtra("LAST_MODIFIED", "");
         in.putExtra("LOGIN_USER", true);
         in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         startActivity(in);
       } catch (Exception e) {
         Log.e("mWebView.getContexterrr***", e.getMessage());
       }
    }
    @JavascriptInterface
    public String getPath() {
      return CONCEPTMAP_LOCATION;
    }
    @JavascriptInterface
    public void setFilepath(String _file) {
      // quiz_file lives only in this activity instance; getFilepath returns the empty string until
      // the page calls this.
      quiz_file=_file;
    }
    @JavascriptInterface
    public String getFilepath() {
      return quiz_file;
    }
  }
  private String quiz_file="";
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // requestWindowFeature has to run before any content view is set, so it comes first.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    mActivity = this;
    Intent intent = getIntent();
    // Requires the launching intent to carry a data URI; getData() returning null would throw
    // here.
    CONCEPTMAP_LOCATION = intent.getData().getEncodedPath();
    // These extras go into fields inherited from the base activity before
    // updateDefaultProductiveUsageValues runs at the end of onCreate.
    mFilePath=intent.getStringExtra("LAUNCH_FILE_PATH");
    mContentUri=intent.getStringExtra("CONTENT_ID");
    mClassType=intent.getStringExtra("content_type");
    
    try {
      mWebView = new HTML5WebView(this);
    } catch (NoSuchAlgorithmException e1) {
      e1.printStackTrace();
    } catch (NoSuchPaddingException e1) {
      e1.printStackTrace();
    }

    // The bridge is added before loadUrl so the page's scripts can find "webviewhandler" when they
    // first run.
    mWebView.addJavascriptInterface(new webviewHandler(), "webviewhandler");
    mWebView.setLongClickable(false);
    // Returning true consumes the long click, so the WebView's default long-press handling does
    // not run.
    mWebView.setOnLongClickListener(new View.OnLongClickListener(){

      @Override
      public boolean onLongClick(View v) {
        return true;
      }});
    
    // File URLs may read other file URLs, but universal access from file URLs stays off.
    mWebView.getSettings().setAllowContentAccess(true);
    mWebView.getSettings().setAllowFileAccess(true);
    mWebView.getSettings().setAllowFileAccessFromFileURLs(true);
    mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);

    mWebView.loadUrl("file:///android_asset/conceptmap/ConceptMap.html");
    // The activity shows the layout returned by getLayout rather than the WebView itself.
    setContentView(mWebView.getLayout());
    updateDefaultProductiveUsageValues();
    
  }

  @Override
  protected String getFileType() {
    return "ecm";
  }
  
  @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
      boolean ret = true;
      if (keyCode == KeyEvent.KEYCODE_BACK) {
        
        if (mWebView.canGoBack()) {
          mWebView.goBack();
        } else if (mWebView.inCustomView()) {
          mWebView.hideCustomView();
        } else {
          finish();

        }
      } else {
        // Keys other than back get the default handling and its return value.
        ret = super.onKeyDown(keyCode, event);
      }
      return ret;
    }

  /**
   * The confirm dialog's positive button is labelled "NO" and does nothing, while the negative
   * "YES" finishes. setCancelable(false) forces a choice, and if building the dialog throws, the
   * activity finishes at once.
   */
  public void closeApp() {
    try {
      AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
      builder.setTitle("Exit?")
             .setMessage("Are you sure you want to quit using Concept map")
             .setPositiveButton("NO",new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) {
                } 
             })
             .setNegativeButton("YES",new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) {
                 finish();
                } 
             })
             .setCancelable(false)
             .create()
             .show();

   }catch (Exception ex) {
     ex.printStackTrace();
     finish();
   }
  }

  /**
   * When the page goes full screen with a focused VideoView inside a FrameLayout, the video
   * becomes the whole activity content and starts playing; any other view is ignored.
   */
  public class MyWebChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, View.OnFocusChangeListener {

    FrameLayout.LayoutParams LayoutParameters = new FrameLayout.LayoutParams(250, 150);

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
      if (view instanceof FrameLayout) {

        FrameLayout frame = (FrameLayout) view;
        if (frame.getFocusedChild() instanceof VideoView) {
          VideoView video = (VideoView) frame.getFocusedChild();
          // The video must be removed from its frame before setContentView, because a view can
          // have only one parent.
          frame.removeView(video);

          mActivity.setContentView(video);
          video.setOnCompletionListener(this);
          video.setOnErrorListener(this);

          video.start();

        }
      }
    }

    public void onCompletion(MediaPlayer mp) {
    }

    public boolean onError(MediaPlayer mp, int what, int extra) {
      // Returning false means the MediaPlayer goes on to call the completion listener after an
      // error.
      return false;
    }

    public void onFocusChange(View vw, boolean hasFocus) {
    }
  }
  /**
   * Copies the file into folder/sample.mp4 whatever the source name, overwriting any earlier copy.
   * mkdir makes only the last directory level, so the folder's parent must already exist.
   */
  public void copy(String file, String folder) throws IOException{
    
    File CheckDirectory = new File(folder);
    if (!CheckDirectory.exists()) {
      CheckDirectory.mkdir();
    }
       Log.d("folder***file://"+folder, "file:****"+file); 
    InputStream in = new FileInputStream(file);
    try {
       Log.d("folder+sample.mp4", "file://"+folder+"sample.mp4"); 
    OutputStream out = new FileOutputStream(folder+"/"+"sample.mp4");
       Log.d("started", "***************4"); 
    byte[] buf = new byte[1024];
    int len;
    try{
    // The loop stops when read returns 0 or -1; the output stream is closed before the input
    // stream through the nested finally blocks.
    while ((len = in.read(buf)) > 0) {
        out.write(buf, 0, len);
    }
    }catch(IOException e){
       Log.e("errr", e.getMessage()); 
       throw e;
    } finally {
    out.close();
    }
    } finally {
    in.close();
    }
  }
  
  /**
   * Rebuilds a tree recursively: each directory is recreated with mkdir and each file is copied by
   * bytes. For example, a source directory holding x and y yields target/x and target/y.
   */
  public static void copyDirectoryOneLocationToAnotherLocation(File sourceLocation, File targetLocation)throws IOException {

   if (sourceLocation.isDirectory()) {
    if (!targetLocation.exists()) {
     targetLocation.mkdir();
    }

    // Child names come from list(), and the same names are used for the source and target entries.
    String[] children = sourceLocation.list();
    for (int i=0; i<sourceLocation.listFiles().length; i++) {
     copyDirectoryOneLocationToAnotherLocation(new File(sourceLocation, children[i]), new File(targetLocation, children[i]));
    }
   } else {

    InputStream in = new FileInputStream(sourceLocation);
    try {

    OutputStream out = new FileOutputStream(targetLocation);
    try {

    // Copy the bits from input stream to output stream
    byte[] buf = new byte[1024];
    int len;
    while ((len = in.read(buf)) > 0) {
     out.write(buf, 0, len);
    }
    } finally {
    out.close();
    }
    } finally {
    in.close();
    }
   }
  }

}

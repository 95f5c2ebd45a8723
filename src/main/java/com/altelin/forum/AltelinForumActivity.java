/*
 * Runs a discussion forum inside a WebView: the page loaded from the app's assets calls Java
 * through the "webviewhandler" bridge, and Java answers by calling the page's JavaScript
 * functions. Forum, topic and post lists are served first from the ForumDbHandler cache and then
 * refreshed from the portal via NetworkUtils in AsyncTasks, with each fresh result saved back to
 * the cache. Results travel in two steps: Java stores the JSON in a field, then calls a page
 * callback, which pulls the text back through a getter. New topics and comments are first saved to
 * pending tables, their images uploaded one by one, and only then is the post JSON sent with local
 * image paths swapped for portal ones. A connectivity broadcast replays whatever is still pending.
 */
package com.altelin.forum;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.altelin.android.lib.error.Result;
import com.altelin.android.lib.pojos.ProfileDataEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.IntDeviceUtils;
import com.altelin.android.lib.utils.NetworkUtils;
import com.altelin.forum.ForumHelpers.ImagesForum;
import com.altelin.forum.ForumHelpers.NewPosts;
import com.altelin.forum.ForumHelpers.NewTopics;
import com.altelin.forum.ForumHelpers.Posts;
import com.altelin.lib.AltelinSecureActivity;
import com.altelin.lib.HttpClientFactory;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AltelinForumActivity extends AltelinSecureActivity {
	private WebView mWebView;
    /**
     * Request code for file chooser results, kept apart from TAKE_PHOTO_CODE (0) so
     * onActivityResult can tell the two flows apart.
     */
    private final static int FILECHOOSER_RESULTCODE = 1;
    /**
     * Has the same name as Activity.RESULT_OK, so inside this class that name means 0 rather than
     * the platform value.
     */
    private static final int RESULT_OK=0;
    /**
     * Full-screen view the WebView hands over, for example for video; non-null while one is being
     * shown.
     */
    private View mCustomView;
    /**
     * Overlay added above the normal content in onCreate; it is visible only while mCustomView is
     * set.
     */
    private FrameLayout mCustomViewContainer;
    /**
     * Callback kept so onHideCustomView can tell the WebView that the custom view is gone.
     */
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    
    /**
     * Makes the overlay container fill the whole window in both directions.
     */
    static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS =
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    public static int count=0;
    
    String username, password, deviceid,dir;
	/**
	 * Static context set in onCreate before the page loads; the bridge, the database helpers and
	 * the toasts all use it.
	 */
	public static Context mContext;
	public static Drawable drawable = null;
	File newdir;

	private static final boolean IS_OPEN_DEVICE = true;
	/**
	 * Path of the image that postImage uploads next; it is set from the intent extra and then
	 * replaced as postImageUrls is walked.
	 */
	static String capture_pic_path;
	
	/**
	 * Sign-in path relative to targetHost, used by postImage and logintest.
	 */
	private static final String loginRestUrl = "/login.json";
	private HttpClient httpclient;
	private HttpHost targetHost;
	private BasicHttpContext localContext;
	private BasicNameValuePair loginId, loginPassword, deviceId;
	
	
	/**
	 * Request code for the camera intent; onActivityResult compares against it.
	 */
	int TAKE_PHOTO_CODE = 0;
	/**
	 * Defaults used when the launching intent carries no extras; the bridge getters hand these
	 * values to the page.
	 */
	String subject_name="",chapter_name="",doubt_image_path="",topic_name="";
	/**
	 * Base directory with a trailing slash; "concept_images/" is appended to it to form the image
	 * cache folder.
	 */
	private String mInternalStorageLocation="/data/data/com.b2c.cengage/";	
	private String mPicturePath;
	
	/**
	 * Guards that stop a second offline sync from starting while one is running; UploadComment and
	 * UploadTopic clear them once their pending tables are empty.
	 */
	Boolean mIsSyncingOffilneData=false,mIsSyncingOffilnePosts=false;
	boolean mIsSyncingOffilneTopics=false;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Sets up the layout, the progress dialog, the one-time file setup, the intent data and
		// the WebView, then loads the forum page.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_activity);
		// The dialog shows at once and stays up until the page calls closeAnimation or the user
		// presses back.
		progress = ProgressDialog.show(this, "Loading Discussions", "Please wait...");
		progress.setCancelable(true);
		progress.setCanceledOnTouchOutside(false);
		SharedPreferences settings = getSharedPreferences("AltelinForum", Context.MODE_PRIVATE);
		// The "firstruns" flag makes SetDirectory run once per install; it is committed before the
		// copy starts, so a copy that fails is not tried again.
		boolean firstrun = settings.getBoolean("firstruns", true);
		if (firstrun) {
			// for the first run of the activity.....
			SharedPreferences.Editor e = settings.edit();
			e.putBoolean("firstruns", false);
			e.commit();
			SetDirectory();
		}
		// Must be assigned before the device lookups below and before any bridge call, because
		// both use mContext.
		mContext = this;
		deviceid = DeviceUtils.getDeviceId(mContext);
		username = IntDeviceUtils.getAltelinID(mContext);
		password = DeviceUtils.getUserPassword(mContext, username);
		// Overwrites whatever SetDirectory left in dir; postImage copies pictures into this
		// folder.
		dir = "/data/data/com.b2c.cengage/concept_images/";
		
		mWebView=(WebView)findViewById(R.id.webView1);
		mCustomViewContainer=new FrameLayout(this);
		// The overlay sits above the WebView so onShowCustomView can show full-screen content
		// without swapping layouts.
		addContentView(mCustomViewContainer, COVER_SCREEN_PARAMS);

        Intent intent=getIntent();  
        // With no extras, getExtras() returns null and the catch resets all four fields to empty
        // strings; an extras bundle that lacks a key instead leaves that field null.
        try {
        subject_name=intent.getExtras().getString("subject_name");
        chapter_name=intent.getExtras().getString("chapter_name");
        doubt_image_path=intent.getExtras().getString("doubt_image");
        capture_pic_path=doubt_image_path;
        topic_name=intent.getExtras().getString("topic_name");
        } catch (Exception e) {
        	subject_name="";
        	chapter_name="";
        	doubt_image_path="";
        	topic_name="";
		}        
        
        // The WebView's database storage is pointed at the app's private "database" directory.
        String dbPath = mContext.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        WebSettings s = mWebView.getSettings();        
        s.setBuiltInZoomControls(false);
		s.setJavaScriptEnabled(true);
		s.setDomStorageEnabled(true);
		s.setDatabaseEnabled(true);
		s.setDatabasePath(dbPath);

		// The page reaches the inner class as window.webviewhandler; only methods marked
		// @JavascriptInterface are callable, and they run on the WebView's bridge thread, not the
		// UI thread.
		mWebView.addJavascriptInterface(new webviewHandler(), "webviewhandler");
		
		mWebView.setWebViewClient(new WebViewClient());		
		mWebView.setWebChromeClient(new ForumWebChromeClient());
		// Consuming long presses stops the WebView from opening its text-selection or context
		// menu.
		mWebView.setLongClickable(false);		
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		if (mWebView != null) {
			// The page loads hidden; it becomes visible when its script calls showWebView.
			mWebView.loadUrl("file:///android_asset/forum/index.html");
			mWebView.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registered and unregistered in pairs with onPause, so connectivity changes are only
		// handled while the activity is in the foreground.
		registerReceiver(mNetowrkStateChangeReceiver,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mNetowrkStateChangeReceiver);
	}
    
	@Override
	protected void onStop() {
        super.onStop();
        
    }
	
	/**
	 * On every connectivity change, tries to push pending comments and topics; each sync method
	 * checks the network and its own running flag.
	 */
	private BroadcastReceiver mNetowrkStateChangeReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			SyncOfflineCommentsToPortal();
			SyncOfflineTopicsToPortal();
		}
	};

	/**
	 * Downloads one named image from the portal's concept_images folder into the local cache on a
	 * new thread, then reports "success" or "failed" to the page.
	 */
	public void getImageFromPortal(String FileName) {
		final String imageName=FileName;
		new Thread() {
			@Override
			public void run() {
				String Url = "http://forum.portal.example/concept_images/"+ imageName;
				String imagePath = mInternalStorageLocation + "concept_images/";
				File file = new File(imagePath + imageName);
				// Names that resolve outside the cache folder, such as "../x.png", are rejected
				// before any network work.
				if (!isInsideFolder(new File(imagePath), file)) {
					onImageDownloadFinished(imageName,"failed");
					return;
				}
				try {
					URLConnection urlConn = new URL(Url).openConnection();
					InputStream input = urlConn.getInputStream();
					OutputStream os = new FileOutputStream(imagePath + imageName);
					//copy file
					byte data[] = new byte[55000];
					int count;
					while ((count = input.read(data, 0, data.length)) >= 0) {
						os.write(data, 0, count);
					}
					os.close();
					onImageDownloadFinished(imageName,"success");
				} catch (Exception e) {
					// Removes a partly written file so a later downloadImages call sees it as
					// missing and fetches it again.
					file.delete();
					onImageDownloadFinished(imageName,"failed");
				}
			}
		}.start();
	}
	/**
	 * Compares canonical paths, so ".." and symbolic links are resolved first. For folder
	 * ".../concept_images" and file ".../concept_images/../a.png", the file resolves to
	 * ".../a.png", which lacks the ".../concept_images/" prefix, so the result is false. The added
	 * separator stops a sibling such as ".../concept_images2/a.png" from matching. An IOException
	 * counts as outside.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Page callbacks go through runOnUiThread because the WebView must be driven from the UI
	 * thread, while this method is called from download threads.
	 */
	public void onImageDownloadFinished(final String imageName,final String downloadStatus) {
		AltelinForumActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mWebView.loadUrl("javascript:onImageDownloadFinished('"+ imageName + "','"+downloadStatus+"')");
			}
		});
	}
	
	/**
	 * Worker thread that fetches an image by URL into the cache, unless a file of that name is
	 * already there.
	 */
	public void getImageFromURL(final String urlString1) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				String urlString=urlString1;
				showlog("imgurl", urlString1);
				// The last path segment is used as the file name; for example
				// "a/b/concept_images/pic.png" gives "pic.png".
				String[] temp=urlString.split("/");
				String imgname=temp[temp.length-1];
				File file_chk=new File("/data/data/com.b2c.cengage/concept_images/"+imgname);
				if(file_chk.isFile())
					showlog("imgdownload-filechk",""+file_chk.getPath()+"- ");
				else
				{		
				// Strips any leftover "concept_images" text from the name before building the
				// portal URL and the local target.
				imgname=imgname.replace("concept_images", "");
				urlString="http://forum.portal.example/concept_images/"+imgname;
				InputStream input = null;
				try {
					Log.d("urlString", urlString);
					URLConnection urlConn = new URL(urlString).openConnection();
					input = urlConn.getInputStream();
				} catch (Exception ex) {
					// When the connection fails, the method logs the error and returns without
					// creating a local file.
					Log.e("er3", ex.getMessage());
					showlog("imgdownload-urlconn",""+file_chk.getPath()+"- "+ex.getMessage());
					return;
				}

				OutputStream output = null;
				try {
					output = new FileOutputStream("/data/data/com.b2c.cengage/concept_images/"+imgname);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
					showlog("imgdownload-writeout",""+file_chk.getPath()+"- "+e1.getMessage());
					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					return;
				}
				//copy file
				byte data[] = new byte[55000];
				int count;
				try {
					while ((count = input.read(data, 0, data.length)) >= 0) {
						output.write(data, 0, count);
					}
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
				finally
				{
					try {
						output.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			  }
			}
		};
		thread.start();
	}

	//for pushing database
	private void SetDirectory() {
		try {
			Log.d("pushing Edutorforum.db ", "pushing started");
			String pName="com.b2c.cengage";
			copy("Databases.db", "/data/data/" + pName + "/app_database/",
					"Databases.db");
			copy("forum.db", "/data/data/" + pName + "/app_database/file__0/",
					"forum.db");
			// Used first for the external picture folder that takePicture writes into, and then
			// reset to the private image folder.
			dir = Environment.getExternalStoragePublicDirectory(
	                Environment.DIRECTORY_PICTURES)
	            + "/picFolder/";			
			newdir = new File(dir);
			newdir.mkdirs();
			
			dir = "/data/data/" + pName + "/concept_images/";
			newdir = new File(dir);
			newdir.mkdirs();
			Log.d("pushing Edutorforum.db ", "extrs success");
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Copies a file into folder + target_filename; folder must end with a separator because the
	 * two are concatenated.
	 */
	public void copy(String file, String folder, String target_filename)
			throws IOException {
		File CheckDirectory = new File(folder);
		// mkdir creates only the last directory level; the parent must already exist.
		if (!CheckDirectory.exists()) {
			CheckDirectory.mkdir();
		}

		InputStream in;
		// Only these three names come from the APK assets; any other value is opened as a
		// filesystem path. matches treats the name as a regex, so each '.' matches any character.
		if (file.matches("Databases.db") || file.matches("forum.db") || file.matches("MathJax.zip")) {
			 in = this.getApplicationContext().getAssets()
					.open(file);
		} else {
			 in = new FileInputStream(file);
		}
		
		OutputStream out = new FileOutputStream(folder + target_filename);

		byte[] buf = new byte[1024];
		int len;
		// Stops when read returns 0 or less; for file and asset streams that happens at end of
		// data.
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}

	//move a file into the target folder
	public void moveFile(String sourcepath, String fileName,
			String targetFolder) {

		File dir = new File(targetFolder);
		if (!dir.exists()) {
			dir.mkdir();
		}

		try {

			InputStream in = new FileInputStream(sourcepath);

			OutputStream out = new FileOutputStream(targetFolder + fileName);

			// Transfer bytes from the input file to the output file

			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}

			// Close the streams
			in.close();
			out.close();

			// delete the source file
			File sourceFile = new File(sourcepath);
			sourceFile.delete();

		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}	
	
	/* Extract Zip file */
	
	String mExtractLocation;
	String mUpdateFileLocation;
	/**
	 * Unpacks every entry of the zip file under extractLocation, which must end with a separator,
	 * then deletes the zip. isFirstRunRunning ends up false on every path.
	 */
	public void extractZipFile(String zipfile, String extractLocation) {
		mUpdateFileLocation=zipfile;
		mExtractLocation=extractLocation;
		try {

			byte[] buf = new byte[1024];
			ZipInputStream zipinputstream = null;
			ZipEntry zipentry;
			zipinputstream = new ZipInputStream(new FileInputStream(mUpdateFileLocation));

			// Directory entries only create folders; file entries are streamed out by writeFile
			// while the stream sits on that entry.
			zipentry = zipinputstream.getNextEntry();
			while (zipentry != null) {
				String entryName = zipentry.getName();
				if (zipentry.isDirectory()) {
					_dirChecker(zipentry.getName());
				} else {
					writeFile(buf, zipinputstream, entryName,mContext);
				}
				zipinputstream.closeEntry();
				zipentry = zipinputstream.getNextEntry();
			}
			zipinputstream.close();
			try {
				new File(mUpdateFileLocation).delete();
			} catch (Exception e) {
				Log.e("dlete***", e.getMessage());
				isFirstRunRunning=false;
			}
		} catch (Exception e) {

			e.printStackTrace();
			isFirstRunRunning=false;
		}
		isFirstRunRunning=false;
	}

	/**
	 * Creates the folder for a directory entry below mExtractLocation when it does not exist yet.
	 */
	private void _dirChecker(String dir) {
		File f = new File(mExtractLocation + dir);
		try
		{
		if (!f.isDirectory()) {
			f.mkdirs();
		}
		}catch(Exception er)
		{
			isFirstRunRunning=false;
			Log.e("err",er.getMessage());
		}
	}

	boolean isFirstRunRunning;
	/**
	 * Writes the current zip entry to mExtractLocation + entryName in 1024-byte chunks, using the
	 * caller's shared buffer. Missing parent folders are created first and given owner-only
	 * permissions.
	 */
	private void writeFile(byte[] buf, ZipInputStream zipinputstream,
			String entryName, Context context) throws FileNotFoundException {

		String filePath = mExtractLocation + entryName;
		File tempFile = new File(filePath);
		File parentFile = tempFile.getParentFile();
		try {
		if (!parentFile.exists()) {
			parentFile.mkdirs();
			parentFile.setWritable(true, true);
			parentFile.setExecutable(true, true);
			parentFile.setReadable(true, true);
		}
		}catch (Exception er) {
			isFirstRunRunning=false;
			Log.e("parentfile err***"+parentFile, er.getMessage());
		}
		FileOutputStream fileoutputstream = new FileOutputStream(
				filePath);

		try {
		int n;
		
			// A failed write of one chunk is logged, and reading continues with the next chunk.
			while ((n = zipinputstream.read(buf, 0, 1024)) > -1) {
				try {
				fileoutputstream.write(buf, 0, n);
				} catch (Exception e) {
					isFirstRunRunning = false;
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			isFirstRunRunning=false;
			Log.e("file wrinerr***", e.getMessage());
		}
		try {
		if (fileoutputstream != null){
			fileoutputstream.close();
			}
		// Permissions are set after close, owner-only, so the extracted file can be read, written
		// and executed by this app.
		tempFile.setReadable(true, true);
		tempFile.setWritable(true, true);
		tempFile.setExecutable(true, true);
		}catch (Exception er) {
			isFirstRunRunning=false;
			Log.e("tempFile err***"+tempFile, er.getMessage());
		}
		
	}
	
	/**
	 * Uploads capture_pic_path as a multipart picture after a synchronous sign-in, and on success
	 * moves on through the postImageUrls queue. When no network is available it first copies the
	 * picture into dir under a time-prefixed name and shows it in the page, then still goes on to
	 * the sign-in attempt.
	 */
	public void postImage() {
		final String POST_IMAGE_URL="http://203.0.113.10:8080/pictures.json";
		RequestParams params = new RequestParams();
		params.put("picture[name]","MyPictureName");
		try {
			// A missing file throws FileNotFoundException, which the outer catch logs, and nothing
			// is sent.
			params.put("picture[image]", new File(capture_pic_path));
		try {
		AsyncHttpClient client = new AsyncHttpClient();
		
		DefaultHttpClient httpclient = HttpClientFactory.createDefaultHttpClientWithCookieStore();
		String protocol = DeviceUtils.isHttps(mContext) ? "https" : "http";
		targetHost = new HttpHost("203.0.113.10",8080, protocol);
		
		localContext = new BasicHttpContext();

		loginId = new BasicNameValuePair("user[edutorid]", username);
		loginPassword = new BasicNameValuePair("user[password]", password);
		deviceId = new BasicNameValuePair("user[deviceid]", DeviceUtils.getDeviceId(mContext));
		if(!DeviceUtils.isConnectivityEnabled(mContext))
		{
			AltelinForumActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext, "Internet connection is unavailable, please turn on Wi-fi for portal connectivity", Toast.LENGTH_LONG).show();
				}
			});
			try
			{
				//file copy operation
				String[] temp=capture_pic_path.split("/");
				// The time in milliseconds is put in front of the original name so repeated
				// offline saves of one picture do not overwrite each other.
				String file_name=new Date().getTime() + ""+ temp[temp.length - 1];
				copy(capture_pic_path,dir,file_name);
				AltelinForumActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mWebView.loadUrl("javascript:savedPicture('" + dir + file_name + "');");
					}
				});
			} catch (IOException e1) {
				e1.printStackTrace();
				return;
			}
		}
		
		// The sign-in runs on the calling thread; the upload below is sent only when it succeeds.
		Result loginresult = NetworkUtils.getSignInResponse(targetHost,
				httpclient, localContext, loginId, loginPassword,
				deviceId, loginRestUrl, mContext,"sign_in");
		if(loginresult.isSuccess)
		{
			client.post(POST_IMAGE_URL,params,new AsyncHttpResponseHandler() {
			    @Override
			    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			    	try {
			    		// The server's reply is read as a path; its last segment becomes the local
			    		// copy's name in dir.
			    		String response=new String(responseBody);
			    		String[] temp=response.split("/");
			    		String file_name=temp[temp.length-1];
						copy(capture_pic_path,dir,file_name);
						
						// Replaces the local path with the portal URL in the pending topic text
						// or, when that is empty, in the reply text. replaceAll reads the local
						// path as a regex.
						response="http://forum.portal.example/"+ response;
						if(!"".equalsIgnoreCase(post_topic_cdata) && post_topic_cdata!=null)
							post_topic_cdata=post_topic_cdata.replaceAll(capture_pic_path, response);
						else 
							if(!"".equalsIgnoreCase(post_reply_cdata) && post_reply_cdata!=null)
								{
									post_reply_cdata=post_reply_cdata.replaceAll(capture_pic_path, response);
									Log.d("post_reply_cdata", post_reply_cdata);
								}
						
						
			    		// Walks the queue. With two images, postImages uploads index 0 and moves
			    		// the index to 1; the first reply sees 2 > 1, so it takes index 1, moves
			    		// the index to 2 and uploads again; the second reply sees 2 == 2 and sends
			    		// the topic or reply. An empty queue takes the last branch and only shows
			    		// the picture.
			    		if(postImageUrls.length >0 && postImageUrls.length>postImage_thread)
						{
							capture_pic_path=postImageUrls[postImage_thread++];
							postImage();
						}
						else
							if(postImageUrls.length >0 && postImageUrls.length==postImage_thread)
							{
								// Topic text takes priority; the reply is sent only when no topic
								// text is pending.
								if(post_topic_cdata!="")
									postNewTopicToPortal(forum_id, post_topic_cdata);
								else
									if(post_reply_cdata!="")
										postReplyToPortal(topic_id, post_reply_cdata);
								
							}
						else
							{try
							{
								AltelinForumActivity.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mWebView.loadUrl("javascript:savedPicture('" + dir + file_name + "');");
									}
								});
							} catch (Exception er) {
								Log.e("et423", er.getMessage());
								
							}}			    		
					} catch (IOException e) {
						e.printStackTrace();
					}			    	
			    }

				@Override
			    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
			    }

			});
			
		}
		else
		{Log.d("enterd", "****failed login");}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		}catch (FileNotFoundException e) {
			Log.e("er5", e.getMessage());
		}
	}

	/**
	 * Text of a topic or reply waiting for its images, filled by postImages; postImage rewrites
	 * the image paths in it before it is sent.
	 */
	String post_topic_cdata,post_reply_cdata;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always consumes the event: the dialog is dismissed, WebView history is used first,
		// and when none is left the page's goback() decides what happens.
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			progress.dismiss();
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else
			{
				mWebView.loadUrl("javascript:goback();");
				
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Queue for postImage: the image paths, the index of the next one, and the forum and topic to
	 * post to once the queue is drained.
	 */
	String[] postImageUrls={};
	int postImage_thread=0,forum_id,topic_id;
	
	/**
	 * Methods the page calls through window.webviewhandler. Data requests store their JSON in
	 * mForumResponse, mTopicResponse or mPostResponse and then call a page callback, which reads
	 * the field back through its getter. Each kind of request has a running flag, so a second
	 * concurrent fetch returns ALREADY_RUNNING and is then ignored.
	 */
	final class webviewHandler {
		private String mForumResponse,mTopicResponse,mPostResponse;
		private boolean mIsForumAsyncRunning=false,mIsTopicAsyncRunning=false,mIsPostsAsyncRunning=false;
		private String ALREADY_RUNNING="AlreadyRunning";
		@JavascriptInterface
		public String userProfileName() {
			// Looks up the profile by the user id stored for "PortalForum"; the "* 1" leaves the
			// number unchanged.
			ProfileDataEntry profieentry = ProfileDataEntry.getUserProfile(mContext,DeviceUtils.getUserID(mContext, "PortalForum")* 1);
			return profieentry.firstname;
		}
		
		@JavascriptInterface 
		public int isFileExist(String filePath)
		{
			File file=new File(filePath);
			if(file.exists())
				return 1;
			else
				return 0;
		}		
		
		@JavascriptInterface
		public void showAnimation(final String msg_head) {
			AltelinForumActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progress.setTitle(msg_head);
					try {
					if (!progress.isShowing()) {
						progress.show();
					}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		@JavascriptInterface
		public void closeAnimation() {
			AltelinForumActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (progress.isShowing()) {
						progress.dismiss();
					}
				}
			});
		}
		
		@JavascriptInterface 
		public int isConnectivityEnabled()
		{
			return 1;
		}
		
		@JavascriptInterface 
		public void debug(String _msg) {
			Log.d("JS Debugline", _msg);
		}
		
		
		@JavascriptInterface 
		public String postImages(String[] img_urls,int f_id,int t_id,String json_text)
		{
			postImageUrls=img_urls;
			postImage_thread=0;
			forum_id=f_id;
			topic_id=t_id;
			post_topic_cdata="";post_reply_cdata="";
			if(topic_id==-1)//new topic			
				post_topic_cdata=json_text;
			else
				post_reply_cdata=json_text;
			if(img_urls.length<1)
			{
				if(!"".equalsIgnoreCase(post_topic_cdata))
					postNewTopicToPortal(f_id, json_text);
				else
					postReplyToPortal(t_id, json_text);
			}
			else {
				capture_pic_path=postImageUrls[postImage_thread];
				try
				{
					postImage();
				}catch (Exception e) {
					Log.e("err23",e.getMessage());
				}
				postImage_thread++;
				return "ntfailed";
			}
			return "";
		}
	
		
		@JavascriptInterface
		public int downloadImages(String[] imgNames) {			
			if (isNetworkConnected()==true) {
				for (int i = 0; i < imgNames.length; i++) {
					String fileName=imgNames[i].replace("concept_images", "");
					String imagePath = mInternalStorageLocation + "concept_images/";
					File file_chk=new File(imagePath+fileName);
					if(!file_chk.isFile())
						getImageFromPortal(fileName);					
				}
			}
			return 0;
		}
		
		@JavascriptInterface
		public String getAppInternalStorageLocation() {
			return mInternalStorageLocation;
		}
		
		@JavascriptInterface
		public int getAltelinId()
		{
			// Same user id lookup as userProfileName, returned to the page as a number.
			return DeviceUtils.getUserID(mContext, "PortalForum")* 1;
		}
		
		@JavascriptInterface
		public void closeApp()
		{
			closeApplication();
		}
		@JavascriptInterface
		public String getDoubtSubject() {
			Log.d("subject_name",subject_name);
			return subject_name;
		}

		@JavascriptInterface
		public String getDoubtChapter() {
			Log.d("chapter_name",chapter_name);
			return chapter_name;
		}
		

		@JavascriptInterface
		public String getDoubtImageUrl() {
			Log.d("doubt_image_path",doubt_image_path);
			return doubt_image_path;
		}
		
		@JavascriptInterface
		public String getTopicName() {
			return topic_name;
		}
		
		
		@JavascriptInterface
		public void postImageToPortal() {
			// Clearing the queue makes postImage's success callback take the branch that only
			// shows the saved picture in the page.
			postImageUrls=new String[0];
			try
			{
				postImage();
			}catch (Exception e) {
				Log.e("err232",e.getMessage());
			}
		}
		
		@JavascriptInterface
		public void browseImage() {
			// The chosen file comes back through onActivityResult under FILECHOOSER_RESULTCODE.
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        	i.addCategory(Intent.CATEGORY_OPENABLE);
        	i.setType("image/*");
            startActivityForResult(
                    Intent.createChooser(i,
                            "File Chooser"),
                    FILECHOOSER_RESULTCODE);
		}
		
		@JavascriptInterface 
		public void takePicture(int picount) {
				String picName = UUID.randomUUID().toString();
				mPicturePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/picFolder/"+ picName + ".jpg";				
				File file = new File(mPicturePath);
				try {
					file.createNewFile();
					showlog("takepic - ",""+ mPicturePath);
				} catch (IOException e) {
					showlog("takepic - caught",""+ mPicturePath);
					e.printStackTrace();
				}
				Uri outputFileUri = Uri.fromFile(file);
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
				startActivityForResult(cameraIntent, TAKE_PHOTO_CODE);
		}
		
		@JavascriptInterface 
		public void postTopicReplies(int id,String jsontext,String[] imagelinks)
		{
			// The arguments are copied into finals so the Runnable can capture them; the work
			// moves to the UI thread because postCommentToPortal shows toasts and calls the
			// WebView.
			final String topicid = String.valueOf(id);
			final String jsonString=jsontext;
			final String[] imglinks=imagelinks;
			
			AltelinForumActivity.this.runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					postCommentToPortal(topicid, jsonString, imglinks);
				}
			});			
		}
		
		@JavascriptInterface
		public void postNewTopic(int id,String jsontext,String[] imagelinks) {
			// Same hand-off as postTopicReplies, but for a new topic through postTopicToPortal.
			final String forumid = String.valueOf(id);
			final String jsonString=jsontext;
			final String[] imglinks=imagelinks;
			AltelinForumActivity.this.runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					postTopicToPortal(forumid, jsonString, imglinks);
				}
			});
		}
	
		@JavascriptInterface
		public void getForumTopics(final int forum_id,String msg_type) {
			final String s;
			if(msg_type.equals("all"))
				s=msg_type;
			else
				s="my";

			if(!isNetworkConnected())
			{
				AltelinForumActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ForumDbHandler dbHandler = new ForumDbHandler(mContext);
						String topicString = dbHandler.GetTopicsData(s,username,String.valueOf(forum_id));
						if(topicString!=null)
						{
							mTopicResponse=topicString;
							showlog("db-data topic ", topicString);
							mWebView.loadUrl("javascript:OnTopicsDataReceived('"+ forum_id + "','"+s+"')");
							String warning_message="This data might be old. Please connect to internet to sync with portal.";
							mWebView.loadUrl("javascript:ShowWarningOnTopicPanel('"+warning_message+"',true)");
						}
						else
						{
							mTopicResponse="";
							String warning_message="No data available, Please connect to internet to sync with portal.";
							mWebView.loadUrl("javascript:OnTopicsDataReceived('"+ forum_id + "','"+s+"')");
							mWebView.loadUrl("javascript:ShowWarningOnTopicPanel('"+warning_message+"',true)");
						}
						
					}
				});
			}
			else{		
			AsyncTask<String, Void,String> task = new AsyncTask<String, Void,String>() {
				
				private boolean isTopicDataLoaded=false;
				// onPreExecute runs on whichever thread calls execute, here the bridge thread, so
				// the cache read and page callback are posted to the UI thread.
				protected void onPreExecute() {
					
					AltelinForumActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showlog("db-username", username);
							ForumDbHandler dbHandler = new ForumDbHandler(mContext);
							String topicString = dbHandler.GetTopicsData(s,username,String.valueOf(forum_id));
							if(topicString!=null)
							{
								mTopicResponse=topicString;
								showlog("db-data topic ", topicString);
								isTopicDataLoaded=true;
								mWebView.loadUrl("javascript:OnTopicsDataReceived('"+ forum_id + "','"+s+"')");
							}
							else
							{showlog("db-data", "topic data null");}
						}
					});
				};
				
				@Override
				protected String doInBackground(String... params) {					
					String return_val="";
					
					if(mIsTopicAsyncRunning)
						return ALREADY_RUNNING;
					mIsTopicAsyncRunning=true;
					try {			
						if(s.equalsIgnoreCase("all"))
							return_val= NetworkUtils.getJsonResponse(new JSONObject(),mContext, "forums/" + forum_id + ".json").toString();
						else
							return_val=NetworkUtils.getJsonResponse(new JSONObject(), mContext,"my_topics_list/" + forum_id + ".json").toString();
						String json=return_val;
						// Adds a slash after "/concept_images"; for example "/concept_imagesa.png"
						// becomes "/concept_images/a.png" before the JSON is cached.
						json=json.replace("/concept_images", "/concept_images/");
						SaveTopicsToDB(username, s,String.valueOf(forum_id),json);						
					} catch (Exception er) {
						Log.e("e5", ""+er.getMessage());
					}

					mIsTopicAsyncRunning=false;
					return return_val;
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						// An empty result means the fetch failed; the page then gets an empty
						// response and a retry warning.
						if(!result.equals(ALREADY_RUNNING))
						{
							if(result.equals(""))
							{
								mTopicResponse="";
								String warning_message="Unable to fetch data, Please try again";
								mWebView.loadUrl("javascript:OnTopicsDataReceived('"+ forum_id + "','"+s+"')");
								mWebView.loadUrl("javascript:ShowWarningOnTopicPanel('"+warning_message+"',true)");								
							}
						
							if(!isTopicDataLoaded)
							{
								mTopicResponse=result;							
								mWebView.loadUrl("javascript:OnTopicsDataReceived('"+ forum_id + "','"+s+"')");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			task.execute("");
			}
			}

		@JavascriptInterface
		public void getTopicPosts(int f_id, int t_id) {
			final int topic_id = t_id;
			final int forum_id=f_id;
			if(!isNetworkConnected())
			{
				AltelinForumActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showlog("db-username",username);
						ForumDbHandler dbHandler=new ForumDbHandler(mContext);
						String postsString=dbHandler.GetPostsData(username, String.valueOf(forum_id), String.valueOf(topic_id));
						if(postsString!=null)
						{
							mPostResponse=postsString;
						}
						else
							mPostResponse="";
						mWebView.loadUrl("javascript:OnPostDataReceived('" + topic_id + "')");
					}
				});
			}
			else{
				AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
					private boolean isPostDataLoaded=false;
					protected void onPreExecute() {
						AltelinForumActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showlog("db-username",username);
								ForumDbHandler dbHandler=new ForumDbHandler(mContext);
								String postsString=dbHandler.GetPostsData(username, String.valueOf(forum_id), String.valueOf(topic_id));
								if(postsString!=null)
								{
									mPostResponse=postsString;
									showlog("db-data", postsString);
									isPostDataLoaded=true;
									mWebView.loadUrl("javascript:OnPostDataReceived('" + topic_id + "')");
								}
								else
									{showlog("db-data", "post data null");}
								
							}
						});
					}

					@Override
					protected String doInBackground(String... params) {
						JSONObject response = null;
						
						if(mIsPostsAsyncRunning)
							return ALREADY_RUNNING;
						mIsPostsAsyncRunning=true;
						try {
							// The fresh posts are normalized the same way as topics and written to
							// the cache before they reach the page.
							response = NetworkUtils.getJsonResponse(
									new JSONObject(), mContext,
									"forums/" + forum_id + "/topics/"
											+ topic_id + ".json");
							if(response!=null){
								String json=response.toString();
								json=json.replace("/concept_images", "/concept_images/");
								SavePostsToDB(username, String.valueOf(forum_id),String.valueOf(topic_id),json);}
						} catch (Exception e) {
							Log.e("e5", e.getMessage());
						}

						if (response == null) {
							mIsPostsAsyncRunning=false;
							return "error";
						}
						else
						{
							
							mIsPostsAsyncRunning=false;
							return response.toString();
						}
					}

					@Override
					protected void onPostExecute(String result) {
						try {
							if(result.equals(ALREADY_RUNNING))
							{
								showlog("loadingposts", "5");
							}
							else
								
									if (result.equals("error")) {
										Toast.makeText(
												mContext,
												"Portal connectivity issue. Please check your internet connection",
												Toast.LENGTH_LONG).show();
									}
									else if(!isPostDataLoaded)
									{
										mPostResponse=result;
										mWebView.loadUrl("javascript:OnPostDataReceived('" + topic_id + "')");
									}
								
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				task.execute("");
				}
			
		}
		
		@JavascriptInterface
		public void getForumsData(final String msg) {
			final String message;
			if(msg.equals("all"))
				message=msg;
			else
				message="my";
			
			if(!isNetworkConnected()){
				AltelinForumActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ForumDbHandler dbHandler=new ForumDbHandler(mContext);
						String forumString = dbHandler.GetForumData(message, username);
						if(forumString!=null)
						{
							mForumResponse=forumString;
							mWebView.loadUrl("javascript:OnForumDataReceived()");
						}
						else{
							mForumResponse="";							
							String warning_message="No data available, Please connect to internet to sync with portal.";
							mWebView.loadUrl("javascript:ShowWarningOnTopicPanel('"+warning_message+"',true)");
						}						
					}
				});
			}
			else{
			AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
				private boolean isForumDataLoaded=false;
				protected void onPreExecute() {
					AltelinForumActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ForumDbHandler dbHandler=new ForumDbHandler(mContext);
							String forumString = dbHandler.GetForumData(message, username);
							if(forumString!=null)
							{
								mForumResponse=forumString;
								isForumDataLoaded=true;
								mWebView.loadUrl("javascript:OnForumDataReceived()");
							}
						}
					});
				};
				
				@Override
				protected String doInBackground(String... msg) {
					String forumsData="";
					JSONObject response = null;
					
					if(mIsForumAsyncRunning)
						return ALREADY_RUNNING;
					mIsForumAsyncRunning=true;
					
					try {
						if (msg[0].equalsIgnoreCase("all")) {
							response = NetworkUtils.getJsonResponse(new JSONObject(), mContext, "forums.json");
						} else {
							response = NetworkUtils.getJsonResponse(new JSONObject(), mContext, "my_forums_list.json");
						}
						
						//format the json {'forums':[]} to [] only
						JSONObject obj;
						String str;
						// Each top-level value of the response must be a JSON object; each one is
						// saved to the cache, and the last one becomes the result. For
						// {"forums":{...}} the result is the inner object's text. A value of
						// another type throws, and the method returns "error".
						Iterator i = response.keys();
						while(i.hasNext())
						{
						     str = response.getJSONObject(i.next().toString()).toString();
						     obj = new JSONObject(str);
						     forumsData=obj.toString();
						     SaveForumsToDB(username, message, forumsData);
						}
						
						
					} catch (Exception e) {
						// The running flag is cleared on the error path too, so a failed fetch
						// does not block later ones.
						mIsForumAsyncRunning=false;
						return "error";
					}
					mIsForumAsyncRunning=false;
					return forumsData;
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						if(!result.equals(ALREADY_RUNNING))
						{if (result.equals("error")) {
							// On error the progress dialog is closed here, because the page
							// callback is not called.
							Toast.makeText(mContext,
									"Please check your network connection for portal communication",
									Toast.LENGTH_SHORT).show();
							closeAnimation();
						} else {
							if ("".equalsIgnoreCase(result) || null == result && !message.equalsIgnoreCase("all")) {
								mForumResponse="";
							}
							if(!isForumDataLoaded)
							{
								mForumResponse=result;
								mWebView.loadUrl("javascript:OnForumDataReceived()");
							}
						}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			task.execute(msg);

		}}

		@JavascriptInterface
		public String getFroumResponseToJs() {
			return mForumResponse;
		}
		
		@JavascriptInterface
		public String getTopicResponseToJs() {
			return mTopicResponse;
		}
		
		@JavascriptInterface
		public String getPostsResponseToJs() {
			return mPostResponse;
		}
		
		@JavascriptInterface
		public String getNewPostReplyResponseToJs() {
			return mNewPostResponse;
		}

		@JavascriptInterface
		public void goToHome() {
			// Opens the course screen by explicit component; NEW_TASK and CLEAR_TOP bring it
			// forward and clear the activities above it.
			launchActivity("com.b2c.cengage",	"com.altelin.ignitor.CourseScreenActivity");
		}

		@JavascriptInterface
		public void javascriptToast(final String text) {
			AltelinForumActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
		
	

		@JavascriptInterface
		public String getThemeColor(int colorNum) {
			String color = "#00a9e0";

			if (colorNum == 1)
				color = "#00a9e0";// light blue
			else if (colorNum == 2)
				color = "#003865";// dark blue		
			else if (colorNum == 3)
				color = "#006298";
			else if (colorNum == 4)
				color = "#ec5564";// pink
			else if (colorNum == 5)
				color = "#4e4e4e";// dark grey
			else if (colorNum == 6)
				color = "#e7e9ee";// light grey

			return color;
		}
		
		@JavascriptInterface
		public void showWebView() {
			AltelinForumActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mWebView.setVisibility(View.VISIBLE);
				}
			});
		}
		
	}
	
	/**
	 * Finishes this activity; any exception is only logged.
	 */
	public void closeApplication() {
		try {
			this.finish();
		} catch (Exception e) {
			Log.e("error closing forum", e.getMessage());
		}
	}
	
	/**
	 * Failures such as a component that cannot be found are printed, and the user stays on this
	 * screen.
	 */
	private void launchActivity(String pkg,String cls) {
		try {
			Intent activityLauncher = new Intent(Intent.ACTION_MAIN);
			activityLauncher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activityLauncher.setComponent(new ComponentName(pkg,cls));
			mContext.startActivity(activityLauncher);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends a new topic right away. The JSON is first saved as a pending row so that, offline or
	 * on failure, the connectivity sync can send it later; the row is deleted only after the
	 * portal answers.
	 */
	public void postNewTopicToPortal(final int forum_id,final String json) {
		final String id = String.valueOf(forum_id);
		// Rewrites every local app-data path prefix in the text to the portal base URL; replaceAll
		// reads the prefix as a regex, so each '.' in it matches any character.
		final String jsontext = json.replaceAll(
				"/data/data/com.b2c.cengage",
				"http://forum.portal.example");
		SaveNewTopicsToDB(id, jsontext);
		if(!isNetworkConnected())
		{
			runOnUiThread(new Runnable() {			
				@Override
				public void run() {
					Toast.makeText(mContext, "Your topic will be posted once internet is available", Toast.LENGTH_LONG).show();		
					mWebView.loadUrl("javascript:OnNewTopicResponseReceived('failed')");
				}
			});			
		}
		else
		{
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {

				JSONObject response = null;
				try {
					JSONObject _obj = new JSONObject(jsontext);
					localContext = new BasicHttpContext();
					
					if(!isNetworkConnected())
					{
			    		Toast.makeText(mContext, "Your topic will be posted once internet is available", Toast.LENGTH_LONG).show();		
			    		return "failed";
					}
					response = NetworkUtils.postJsonResponse(_obj,
							mContext, "forums/" + id + "/topics.json", username,
							password);
					Log.d(response.toString(), "response.toString()1");

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e1) {
					showlog("postNewTopicToPortal",e1.getMessage());
				}

				// A null response, from an error or a missing reply, returns "failed" and leaves
				// the pending row in place.
				if (response == null) {
					return "failed";
				}else
				{
					// The row is matched by forum id and the exact JSON text saved above, so the
					// same jsontext value must be passed.
					DeleteNewTopicsFromDB(id, jsontext);
					return response.toString();
				}
			}

			@Override
			protected void onPostExecute(final String response) {
				try {
					// Backslashes are doubled before quotes are escaped, so the text survives as a
					// single-quoted JavaScript string; for example it's becomes it\'s. Escaping
					// quotes first would then double the backslash just added.
					mWebView.loadUrl("javascript:OnNewTopicResponseReceived('"
							+ response.replace("\\", "\\\\").replace("'", "\\'") + "')");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		task.execute();
		}
	}
	
	/**
	 * Result of the last comment post, read by the page through getNewPostReplyResponseToJs after
	 * OnNewPostReplyResponseReceived; "failed" marks an offline post.
	 */
	private String mNewPostResponse;
	
	/**
	 * Queues the comment and its image paths in the database and, when online, starts the image
	 * uploads; the comment itself is sent after the last image finishes. SaveNewPostsToDB returns
	 * 0 when identical text is already pending, and that 0 is then used as the id.
	 */
	public void postCommentToPortal(String topic_id,String json,String[] imageLinks)
	{
		int newpost_id=SaveNewPostsToDB(topic_id, json);
		if(imageLinks.length>0)
			SaveImageLinksToDb(newpost_id, imageLinks, "comment");
		if(!isNetworkConnected())
		{
			mNewPostResponse="failed";
    		Toast.makeText(mContext, "Your comment will be posted once internet is available", Toast.LENGTH_LONG).show();		
    		mWebView.loadUrl("javascript:OnNewPostReplyResponseReceived('"
					+ topic_id + "')");
		}
		else{
			uploadImagesToPortal(imageLinks, newpost_id, "comment",false);						
		}
	}

	/**
	 * Topic version of postCommentToPortal; offline it only reports 'failed' to the page, and the
	 * queued rows wait for the connectivity sync.
	 */
	public void postTopicToPortal(String forum_id,String json,String[] imageLinks)
	{
		int newtopic_id=SaveNewTopicsToDB(forum_id, json);
		if(imageLinks.length>0)
			SaveImageLinksToDb(newtopic_id, imageLinks, "topic");
		if(!isNetworkConnected())
		{
    		Toast.makeText(mContext, "Your topic will be posted once internet is available", Toast.LENGTH_LONG).show();		
    		mWebView.loadUrl("javascript:OnNewTopicResponseReceived('failed')");
		}
		else{
			uploadImagesToPortal(imageLinks, newtopic_id, "topic",false);						
		}
	}
	
	
	/**
	 * Uploads each image of one pending post separately. Each success moves the file into the
	 * image cache under the server's name and marks its row synced. Whichever upload leaves no
	 * unsynced rows for the post triggers the post itself. A failed upload, or a file that does
	 * not exist, leaves its row unsynced, so the post stays pending.
	 */
	public void uploadImagesToPortal(String[] ImagePaths,final int temp_newpost_id,final String post_type,final boolean isOfflinePosts)
	{
		// With no images the post is sent at once; the loop below then has nothing to do.
		if(ImagePaths.length==0)
		{
			onImagesUploadFinished(temp_newpost_id, post_type,isOfflinePosts);
		}
		for (String path : ImagePaths) {
			final String imagepath=path;
			final String POST_IMAGE_URL="http://forum.portal.example/pictures.json";
			RequestParams params = new RequestParams();			
			final File imgFile = new File(imagepath);
			AsyncHttpResponseHandler responseHandler=new AsyncHttpResponseHandler() {
			    @Override
			    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			    	// The last segment of the server's reply is the stored file name; the local
			    	// and portal paths are both built from it.
			    	String[] path=new String(responseBody).split("/");
			    	final String fileName=""+ path[path.length-1] ;
			    	final String portal_path="http://forum.portal.example/concept_images/"+ fileName;
			    	String internal_path=mInternalStorageLocation + "concept_images/";
			    	moveFile(imagepath, fileName, internal_path);
			    	UpdateImageLinksToDb(imagepath,internal_path+fileName,portal_path,post_type);
			    	int unSyncedImages=new ForumDbHandler(mContext).getUnSyncedImagesCount(temp_newpost_id,post_type);
			    	showlog("jslog unSyncedImages", ""+unSyncedImages);
					if(unSyncedImages==0)
					{
						onImagesUploadFinished(temp_newpost_id, post_type,isOfflinePosts);	    			    	
			    	}
			    }

			    @Override
			    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
			    }

			};
			
			try {
				params.put("picture[name]", "xyz");
				params.put("picture[image]", imgFile);
				AsyncHttpClient client = new AsyncHttpClient();
				if(imgFile.exists())
					client.post(POST_IMAGE_URL,params,responseHandler);
				else
					showlog("jslog uploadimgs", "file not available");
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch(Exception e)
			{
				showlog("jslog uploadimgs", "upload failed");
			}
		}	
	}
	
	/**
	 * Worker thread, because UploadComment and UploadTopic make blocking network calls; it loads
	 * every image row of the post and dispatches on post_type.
	 */
	private void onImagesUploadFinished(final int temp_newpost_id, final String post_type,final boolean isOfflinePosts) {
		//all images have uploaded now push post to portal
		new Thread()
		{
			@Override
			public void run() {
				super.run();
				
				ForumDbHandler dbHandler=new ForumDbHandler(mContext);
				List<ImagesForum> list=dbHandler.GetAllImages(temp_newpost_id, post_type);
				
				if(post_type.equals("comment"))
					UploadComment(temp_newpost_id, list, post_type,isOfflinePosts);
				else
					if(post_type.equals("topic"))
						UploadTopic(temp_newpost_id, list, post_type,isOfflinePosts);						
			}
		}.start();
		
	}
	
	/**
	 * Sends a pending comment. Local image paths in its JSON become portal URLs, and the returned
	 * post is added to every cached posts row of that topic so the cached view shows it without a
	 * refetch. The pending row and its image rows are then deleted.
	 */
	public void UploadComment(int temp_newpost_id,List<ImagesForum> list,String post_type,boolean isOfflinePost)
	{
		ForumDbHandler dbHandler=new ForumDbHandler(mContext);
		NewPosts post= dbHandler.GetNewPostDataFrom_Id(temp_newpost_id);
		
		String jsontext=post.posts_json;		
		for(ImagesForum images:list)
		{
			// replaceAll reads each local path as a regex; each matching path in the text is
			// replaced by the portal URL.
			jsontext=jsontext.replaceAll(images.local_imgpath,images.portal_imgpath);
		}
				
		JSONObject response = null;
		try
		{
		JSONObject _obj = new JSONObject(jsontext);
		response = NetworkUtils.postJsonResponse(_obj,mContext, "topics/" + post.topic_id
				+ "/posts.json", username,password);
		
		//insert posts to posts table
		List<Posts> old_post_data=dbHandler.getAllPostsFromTopicId(username,post.topic_id);
		for(Posts posts:old_post_data)
		{
			JSONArray array=new JSONObject(posts.posts_json).getJSONArray("posts");
			array.put(response);
			JSONObject obj=new JSONObject();
			obj.put("posts", array);
			posts.posts_json=obj.toString();
			updateNewPostToDB(posts);
		}
		
		}catch(JSONException e)
		{
			e.printStackTrace();
		}catch(Exception er)
		{
		}
		
		// With a null response, nothing is deleted and the comment stays pending for the next
		// sync.
		if (response != null) {
			DeleteNewPostsFromDB(post.topic_id, post.posts_json);
			mNewPostResponse=response.toString();
			// The Java literal "\\\\" is the regex for one backslash, so every backslash is
			// removed; for example an escaped "\/" becomes "/". Portal URLs are then mapped back
			// to the cached files so the page shows local copies.
			mNewPostResponse = mNewPostResponse.replaceAll("\\\\", "");
			for(ImagesForum images:list){
				mNewPostResponse = mNewPostResponse.replaceAll(images.portal_imgpath,images.internal_imgpath);
			}
			DeleteImageLinksFromDB(temp_newpost_id, post_type);
			// Comments from the offline sync do not call the page; instead the sync flag is
			// cleared once no pending comments remain.
			if(!isOfflinePost)
				onCommentUploadFinished(Integer.valueOf(post.topic_id));/*topic id of topic/post uploaded*/
			else 
				{
					List<NewPosts> offline_post_list=dbHandler.GetAllNewPosts();
					if(offline_post_list.size()==0)
						mIsSyncingOffilnePosts=false;
				}
			}
			
		
	}
	
	/**
	 * Sends a pending topic the same way as UploadComment, but without updating any cache. Nothing
	 * happens when the stored JSON is null; otherwise the sync flag is cleared whenever no pending
	 * topics remain, whatever the outcome.
	 */
	public void UploadTopic(int temp_newpost_id,List<ImagesForum> list,String post_type,boolean isOfflinePost)
	{
		ForumDbHandler dbHandler=new ForumDbHandler(mContext);
		NewTopics topic= dbHandler.GetNewTopicDataFrom_id(temp_newpost_id);		
		if(topic.topics_json!=null)
		{
		String jsontext=topic.topics_json;		
		for(ImagesForum images:list)
		{
			jsontext=jsontext.replaceAll(images.local_imgpath,images.portal_imgpath);
		}
		JSONObject response = null;
		
		try {
			JSONObject _obj = new JSONObject(jsontext);
			response = NetworkUtils.postJsonResponse(_obj,
					mContext, "forums/" + topic.forum_id + "/topics.json", username,
					password);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e1) {

		}

		if (response != null) {
			// Deleted by the original, unrewritten JSON, because that is the text the pending row
			// holds.
			DeleteNewTopicsFromDB(topic.forum_id, topic.topics_json);
			String newTopicResponse=response.toString();
			newTopicResponse = newTopicResponse.replaceAll("\\\\", "");
			for(ImagesForum images:list){
				newTopicResponse = newTopicResponse.replaceAll(images.portal_imgpath,images.internal_imgpath);
			}
			DeleteImageLinksFromDB(temp_newpost_id, post_type);
			if(!isOfflinePost)
				onTopicUploadFinished(newTopicResponse);
		} 
		List<NewTopics> offline_topics_list= dbHandler.GetAllNewTopics();
		if(offline_topics_list.size()==0)
			mIsSyncingOffilneTopics=false;
	}
	}
	
	/**
	 * Moves to the UI thread, since callers run on worker threads, and escapes the text exactly as
	 * postNewTopicToPortal does.
	 */
	public void onTopicUploadFinished(final String response) {
		AltelinForumActivity.this.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				try {
					mWebView.loadUrl("javascript:OnNewTopicResponseReceived('"
							+ response.replace("\\", "\\\\").replace("'", "\\'") + "')");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Only the topic id goes to the page; the page reads the response itself through
	 * getNewPostReplyResponseToJs.
	 */
	public void onCommentUploadFinished(final int topicid) {
		AltelinForumActivity.this.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				try {
					mWebView.loadUrl("javascript:OnNewPostReplyResponseReceived('"+ topicid + "')");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Records where an uploaded image now lives and marks it synced. The row is matched by its
	 * original local path and type, so matching rows of other posts of that type are updated too.
	 */
	public void UpdateImageLinksToDb(String initial_local_path,String internal_path,String portal_path,String post_type)
	{
		ContentValues values =new ContentValues();
		values.put("internal_imgpath", internal_path);
		values.put("portal_imgpath", portal_path);
		values.put("issynced", 1);
		String whereClause="local_imgpath = ? and post_type = ?";
		String[] whereArgs =new String[] {initial_local_path,post_type};
		ForumDbHandler dbHandler=new ForumDbHandler(this);
		dbHandler.Update(values, dbHandler.IMAGES_TABLE, whereClause, whereArgs);
	}
	
	/**
	 * One unsynced row per link, tied to the pending post id and type; an empty array inserts
	 * nothing.
	 */
	public void SaveImageLinksToDb(int newpost_id,String[] imageLinks,String post_type){
		List<ContentValues> list =new ArrayList<ContentValues>();
		for(String link:imageLinks){
			ContentValues value = new ContentValues();
			value.put("newpost_id", newpost_id);
			value.put("local_imgpath", link);
			value.put("local_imgpath", link);
			value.put("issynced", 0);
			value.put("post_type", post_type);
			list.add(value);
		}		
		if(list.size()>0)
		{
			ForumDbHandler dbHandler =new ForumDbHandler(this);
			dbHandler.Insert(list, dbHandler.IMAGES_TABLE);
		}
	}
	
	/**
	 * Reply version of postNewTopicToPortal. The response is stored in mNewPostResponse unescaped,
	 * because the page pulls it through the getter instead of receiving it in the call.
	 */
	public void postReplyToPortal(final int id,final String json) {
		final String topic_id = String.valueOf(id);
		final String jsontext = json.replaceAll(
				"/data/data/com.b2c.cengage",
				"http://forum.portal.example");
		// Cleared first so the page never reads the result of an earlier reply.
		mNewPostResponse="";
		Log.d("id:"+id, "jsontext:"+jsontext);
		SaveNewPostsToDB(topic_id, jsontext);		
		if(!isNetworkConnected())
		{
			runOnUiThread(new Runnable() {			
				@Override
				public void run() {
					mNewPostResponse="failed";
		    		Toast.makeText(mContext, "Your comment will be posted once internet is available", Toast.LENGTH_LONG).show();		
		    		mWebView.loadUrl("javascript:OnNewPostReplyResponseReceived('"
							+ topic_id + "')");
				}
			});			
		}
		else
		{
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {

				JSONObject response = null;
				showlog("jslog", "new posts - doinbackground");
				try {
					JSONObject _obj = new JSONObject(jsontext);
					localContext = new BasicHttpContext();

					response = NetworkUtils.postJsonResponse(_obj,mContext, "topics/" + topic_id
							+ "/posts.json", username,password);

					Log.d(response.toString(), "response.toString()1");

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e1) {
					showlog("postReplyToPortal-",e1.getMessage());
				}

				if (response == null) {
					return "failed";
				} else {
					DeleteNewPostsFromDB(topic_id, jsontext);
					return response.toString();
				}
			}

			@Override
			protected void onPostExecute(final String response) {
				try {
					mNewPostResponse=response;
					showlog("jslog", "new posts - onpost execute - "+ response);
					mWebView.loadUrl("javascript:OnNewPostReplyResponseReceived('"
							+ topic_id + "')");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		task.execute();
		}
	}
	
	/**
	 * The concatenation turns a null message into the text "null" before logging.
	 */
	void showlog(String tag,String msg)
	{
		Log.d(tag, msg+"");
	}
	
	/**
	 * Sends page console output to logcat and manages the full-screen overlay; the openFileChooser
	 * overloads do not keep uploadMsg, so chosen files come back through onActivityResult and
	 * savedPicture.
	 */
	class ForumWebChromeClient extends WebChromeClient {
		@Override
		public boolean onConsoleMessage(ConsoleMessage cm) {
		    Log.d("JsLog", cm.message() + " -- From line " + cm.lineNumber()  + " of " + cm.sourceId());
		    return true;
		}
		
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			mWebView.setVisibility(View.GONE);
			if (mCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}
			mCustomViewContainer.addView(view);
			mCustomView = view;
			mCustomViewCallback = callback;
			mCustomViewContainer.setVisibility(View.VISIBLE);

		}

		@Override
		public void onHideCustomView() {

			// Reverses onShowCustomView: removes the view, hides the overlay, notifies the WebView
			// and makes the page visible again.
			if (mCustomView == null)
				return;

			mCustomView.setVisibility(View.GONE);
			mCustomViewContainer.removeView(mCustomView);
			mCustomView = null;
			mCustomViewContainer.setVisibility(View.GONE);
			mCustomViewCallback.onCustomViewHidden();
			mWebView.setVisibility(View.VISIBLE);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        	i.addCategory(Intent.CATEGORY_OPENABLE);
        	i.setType("image/*");
            startActivityForResult(
                    Intent.createChooser(i,
                            "File Chooser"),
                    FILECHOOSER_RESULTCODE);
	    }


	    /**
	     * Same chooser as the other overloads, but it accepts any file type.
	     */
	    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
	        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
	        i.addCategory(Intent.CATEGORY_OPENABLE);
	        i.setType("*/*");
	        startActivityForResult(
	                Intent.createChooser(i, "File Browser"),
	                FILECHOOSER_RESULTCODE);
	    }
	   
	    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture){
	    	Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        	i.addCategory(Intent.CATEGORY_OPENABLE);
        	i.setType("image/*");
            startActivityForResult(
                    Intent.createChooser(i,
                            "File Chooser"),
                    FILECHOOSER_RESULTCODE);
	    }

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		 if (requestCode == TAKE_PHOTO_CODE && resultCode != RESULT_OK)
		 {		 
			ReducePictureQuality(mPicturePath);
			updateImageSrcInWebView(mPicturePath);
		 }
		 if (requestCode == FILECHOOSER_RESULTCODE)
		 {
			 if (null == intent) 
		            return;
			 Uri path_uri=intent.getData();
			 if (null == path_uri) 
		            return;
			 String path="";
			 if(path_uri.toString().contains(".png") || path_uri.toString().contains(".jpg") || path_uri.toString().contains(".gif")){
				path = path_uri.toString().replace("file://","");
			 }
			 else{
				path = getPathFromMediaURI(path_uri);
			 }
			 updateImageSrcInWebView(path);
		 }
	}
	
	/**
	 * Decodes the photo, deletes the original, and writes it back to the same path as a quality-50
	 * JPEG to shrink it before upload.
	 */
	private void ReducePictureQuality(String filepath){
		Bitmap bm = BitmapFactory.decodeFile(filepath);
		File file = new File(filepath);
		if(file.exists()){
			file.delete();
		}
			try {
				FileOutputStream out = new  FileOutputStream(file);
				bm.compress(Bitmap.CompressFormat.JPEG, 50, out);
				out.flush();
			    out.close();
			
			} catch (Exception e) {
				e.printStackTrace();
			}
			
	}
	
	/**
	 * The page's savedPicture receives the local path and shows the image.
	 */
	private void updateImageSrcInWebView(String imagepath) {
		mWebView.loadUrl("javascript:savedPicture('" + imagepath + "');");
	}
	
	/**
	 * The progress dialog created in onCreate; the bridge's showAnimation and closeAnimation and
	 * the back key all act on it.
	 */
	Dialog progress;
	
	/**
	 * Reads the file path in the DATA column of the first row for the URI; the finally block
	 * closes the cursor on every path.
	 */
	public String getPathFromMediaURI(Uri contentUri) {
		Cursor cursor=null;
		try
		{
	    String[] proj = { MediaStore.Images.Media.DATA };
	    cursor = mContext.getContentResolver().query(contentUri, proj, null, null, null);
	    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	    cursor.moveToFirst();
	    return cursor.getString(column_index);
		}finally
		{
			if(cursor!=null)
				cursor.close();
		}
	}
	

	/**
	 * Builds an HTTP or HTTPS client from the device setting, allows circular redirects, sets a
	 * 40-second connect timeout and signs in. It returns null when offline or when the sign-in
	 * throws.
	 */
	private Result logintest() {
		
		Result loginresult = null;
		if (!DeviceUtils.isConnectivityEnabled(mContext)) {
			Toast.makeText(mContext,"Your Internet connection is lost, please turn on Wi-fi to sync with portal",Toast.LENGTH_LONG).show();
		} else {
			boolean is_https = DeviceUtils.isHttps(mContext);
			String protocol = "http";
			if (is_https) {
				protocol = "https";
				httpclient = NetworkUtils.getHttpsClient(mContext);
			}
			else
				httpclient = new DefaultHttpClient();
			HttpParams httpParams = httpclient.getParams();
			httpParams.setParameter("http.protocol.allow-circular-redirects",true);
			HttpConnectionParams.setConnectionTimeout(httpParams, 40000);
			Log.d("userid", ""+ username);
			
			targetHost = new HttpHost("forum.portal.example",DeviceUtils.getServerPort(mContext), protocol);
			localContext = new BasicHttpContext();
			loginId = new BasicNameValuePair("user[edutorid]", username);
			loginPassword = new BasicNameValuePair("user[password]", password);
			deviceId = new BasicNameValuePair("user[deviceid]",
					DeviceUtils.getDeviceId(mContext));
			try {
				
				loginresult = NetworkUtils.getSignInResponse(targetHost,httpclient, localContext, loginId, loginPassword,deviceId, loginRestUrl, mContext,"sign_in");
				if(loginresult.isSuccess)
				{Log.d("loginresult.isSuccess", ""+loginresult.isSuccess + "***");}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return loginresult;
	}
	
	
	/****db save****/

	private void SaveForumsToDB(String userid,String message_type,String forums_json)
	{
		ForumDbHandler dbHandler=new ForumDbHandler(mContext);
		String forumString=dbHandler.GetForumData(message_type, userid);
		
		ContentValues values =new ContentValues();
		values.put("userid", userid);
		values.put("message_type", message_type);
		values.put("forums_json", forums_json);
		String whereArgs[] = null;
		
		if(forumString==null)
			dbHandler.Insert(values, dbHandler.FORUM_TABLE);
		else{
				String whereClause="message_type= ? and userid= ? ";
				whereArgs =new String[] {message_type,String.valueOf(userid)};
				dbHandler.Update(values, dbHandler.FORUM_TABLE, whereClause, whereArgs);
		}
			
	}
	
	/**
	 * Same upsert for topics, keyed by message type, user and forum id.
	 */
	private void SaveTopicsToDB(String userid,String message_type,String forum_id,String topics_json)
	{
		ForumDbHandler dbHandler=new ForumDbHandler(this);
		String topicString=dbHandler.GetTopicsData(message_type, username,forum_id);
		
		ContentValues values =new ContentValues();
		values.put("userid", userid);
		values.put("message_type", message_type);
		values.put("topics_json", topics_json);
		values.put("forum_id", forum_id);
		String whereArgs[] = null;
		
		if(topicString==null)
			dbHandler.Insert(values, dbHandler.TOPIC_TABLE);
		else{		
				String whereClause="message_type= ? and userid= ? and forum_id= ?";
				whereArgs =new String[] {message_type,userid,forum_id};
				dbHandler.Update(values, dbHandler.TOPIC_TABLE, whereClause, whereArgs);
		} 
	}
	
	/**
	 * Same upsert for posts, keyed by user, forum id and topic id.
	 */
	private void SavePostsToDB(String userid,String forum_id,String topic_id,String posts_json)
	{
		ForumDbHandler dbHandler=new ForumDbHandler(this);
		String postsString=dbHandler.GetPostsData(userid,forum_id, topic_id);
		
		ContentValues values =new ContentValues();
		values.put("userid", userid);
		values.put("topic_id", topic_id);
		values.put("forum_id", forum_id);
		values.put("posts_json", posts_json);
		String whereArgs[] = null;
		
		if(postsString==null)
			dbHandler.Insert(values, dbHandler.POSTS_TABLE);
		else{
				String whereClause="userid= ? and forum_id= ? and topic_id= ?";
				whereArgs =new String[] {userid,forum_id,topic_id};
				dbHandler.Update(values, dbHandler.POSTS_TABLE, whereClause, whereArgs);
		}
	}
	
	/**
	 * Besides returning the state, it posts ShowOfflineMessage(1) or (0) to the page on every
	 * call, so each data request also refreshes the page's offline notice.
	 */
	private boolean isNetworkConnected() {
		boolean ret=true;
		if(!DeviceUtils.isConnectivityEnabled(mContext))
		{
			ret=false;		
			AltelinForumActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mWebView.loadUrl("javascript:ShowOfflineMessage(1)");
				}
			});
		}
		else
		{
			ret=true;
			AltelinForumActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mWebView.loadUrl("javascript:ShowOfflineMessage(0)");
				}
			});
		}
			return ret;
	}
	
	/**
	 * Queues a new comment and returns its row id cast to int; it returns 0 when the same topic
	 * already has identical pending text, so a double submit is queued only once.
	 */
	private int SaveNewPostsToDB(String topic_id,String newpost_json)
	{
		ForumDbHandler dbHandler=new ForumDbHandler(this);
		String postsString=dbHandler.GetNewPostsData(topic_id,newpost_json);
		
		ContentValues values =new ContentValues();
		values.put("topic_id", topic_id);
		values.put("posts_json", newpost_json);
		
		if(postsString==null){
			return (int) dbHandler.Insert(values, dbHandler.NEW_POSTS_TABLE);
		}
		else{
			return 0;}
		
	}
	
	private void DeleteImageLinksFromDB(int newpost_id,String post_type)
	{
		ForumDbHandler dbHandler=new ForumDbHandler(this);
		
		// The numeric id is appended to the clause, and the type is bound as an argument.
		String whereClause="post_type = ? and newpost_id = "+newpost_id;
		String[] whereArgs =new String[] {post_type};
		dbHandler.Delete(dbHandler.IMAGES_TABLE, whereClause, whereArgs);
		
	}
	
	/**
	 * Matches on the exact JSON text, so callers must pass the text exactly as it was saved.
	 */
	private void DeleteNewPostsFromDB(String topic_id,String newpost_json)
	{
		ForumDbHandler dbHandler=new ForumDbHandler(this);
		String whereClause="topic_id= ? and posts_json= ?";
		String[] whereArgs =new String[] {topic_id,newpost_json};
		dbHandler.Delete(dbHandler.NEW_POSTS_TABLE, whereClause, whereArgs);
	}
	

	/**
	 * Topic version of SaveNewPostsToDB, with the same 0 return for identical pending text.
	 */
	private int SaveNewTopicsToDB(String forum_id,String newtopic_json)
	{
		ForumDbHandler dbHandler=new ForumDbHandler(this);
		String postsString=dbHandler.GetNewTopicData(forum_id, newtopic_json);
		
		ContentValues values =new ContentValues();
		values.put("forum_id", forum_id);
		values.put("topics_json", newtopic_json);
		
		if(postsString==null)
			return (int) dbHandler.Insert(values, dbHandler.NEW_TOPICS_TABLE);
		else
			return 0;
	}
	
	private void DeleteNewTopicsFromDB(String forum_id,String newtopic_json)
	{
		ForumDbHandler dbHandler=new ForumDbHandler(this);
		String whereClause="forum_id= ? and topics_json= ?";
		String[] whereArgs =new String[] {forum_id,newtopic_json};
		dbHandler.Delete(dbHandler.NEW_TOPICS_TABLE, whereClause, whereArgs);
	}
	
	/**
	 * Starts one upload chain per pending comment, passing only its unsynced images; a comment
	 * with no such images is sent at once. The flag is set before the loop and cleared in
	 * UploadComment.
	 */
	private void SyncOfflineCommentsToPortal() {
		ForumDbHandler dbHandler=new ForumDbHandler(this);
		List<NewPosts> newposts=dbHandler.GetAllNewPosts();
		if(isNetworkConnected() && newposts.size()!=0 && !mIsSyncingOffilnePosts)
		{
			mIsSyncingOffilnePosts=true;
			for(NewPosts post:newposts)
			{
				List<ImagesForum> list = dbHandler.GetAllUnSyncedImages(post._id,"comment");
				String[] imagePaths=new String[list.size()];
				for(int i=0;i<imagePaths.length;i++)
					imagePaths[i]=list.get(i).local_imgpath;
				uploadImagesToPortal(imagePaths,post._id,"comment",true);
			}
		}
		
	}
	
	/**
	 * Topic version of SyncOfflineCommentsToPortal; UploadTopic clears the flag.
	 */
	private void SyncOfflineTopicsToPortal() {
		ForumDbHandler dbHandler=new ForumDbHandler(this);
		List<NewTopics> newTopics=dbHandler.GetAllNewTopics();
		if(isNetworkConnected() && newTopics.size()!=0 && !mIsSyncingOffilneTopics)
		{
			mIsSyncingOffilneTopics=true;
			for(NewTopics topic:newTopics)
			{
				List<ImagesForum> list = dbHandler.GetAllUnSyncedImages(topic._id,"topic");
				String[] imagePaths=new String[list.size()];
				for(int i=0;i<imagePaths.length;i++)
					imagePaths[i]=list.get(i).local_imgpath;
				uploadImagesToPortal(imagePaths,topic._id,"topic",true);
			}
		}
	}
	
	/**
	 * Collects each value of a single-quoted img src attribute; "<img src='a.png'><img
	 * src='b.png'>" gives [a.png, b.png].
	 */
	private List<String> GetImgUrls(String json)
	{
		List<String> list=new ArrayList<String>();	
		int startIndex = json.indexOf("img src='");
		int startIndexOffset = "img src='".length();
		while(startIndex != -1) {
		    json = json.substring(startIndex + startIndexOffset);
		    int endIndex = json.indexOf("'");
		    String file_path=json.substring(0, endIndex);
		    list.add(file_path);
			json = json.substring(endIndex);
		    startIndex =  json.indexOf("img src='");
		}
		return list;
	}
	
	/**
	 * Upserts a cached posts row using the key fields of the given Posts object.
	 */
	private void updateNewPostToDB(Posts post)
	{
		ForumDbHandler dbHandler=new ForumDbHandler(this);
		String postsString=dbHandler.GetPostsData(post.userid,post.forum_id, post.topic_id);
		
		ContentValues values =new ContentValues();
		values.put("userid", post.userid);
		values.put("topic_id", post.topic_id);
		values.put("forum_id", post.forum_id);
		values.put("posts_json", post.posts_json);
		String whereArgs[] = null;
		
		if(postsString==null)
			dbHandler.Insert(values, dbHandler.POSTS_TABLE);
		else{				
				String whereClause="userid= ? and forum_id= ? and topic_id= ?";
				whereArgs =new String[] {post.userid,post.forum_id,post.topic_id};
				dbHandler.Update(values, dbHandler.POSTS_TABLE, whereClause, whereArgs);
		}
	}
}

/*
 * Resolves a link path against the folder of the current document and opens the result in the file
 * browser app. onCreate reads the document path and display name from a properties file on the
 * mount point. It strips markers from the link path and appends it to that document's folder. It
 * launches the browser only if the result is an existing regular file inside that folder. When the
 * browser returns, onActivityResult broadcasts a usage-tracker intent and closes the activity.
 */
package com.altelin.handler;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.lib.AltelinSecureActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;

public class HttpHandler extends AltelinSecureActivity  {
	
	private Context mContext;
	private final int LAUNCH_CONTENT = 1;
	private String  mCurrentPdfPath;
	private String  mPdfDisplayName;
	private String  ALTELIN_INTENT_ACTION_USAGE_TRACKER = "com.b2c.cengage.com.altelin.intent.action.USAGE_TRACKER";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=getApplicationContext();
		SchemeRegistry schemeRegistryEtp = new SchemeRegistry();
        schemeRegistryEtp.register(
                new Scheme("etp", PlainSocketFactory.getSocketFactory(), 1759));
        // The decoded path turns any percent-escapes in the link into their characters.
        String filePath = getIntent().getData().getPath();

        InputStream inputStream;

 		try {
 		   // If the properties file is missing or unreadable, the exception is printed and
 		   // mCurrentPdfPath stays null, so the check below closes the activity.
 		   inputStream = new FileInputStream(DeviceUtils.getEduchipMountPoint(mContext)+"/temp/file.properties");
 		   Properties	properties = new Properties();
 		   properties.load(inputStream);
 		   mCurrentPdfPath = properties.getProperty("FILE_PATH");
 		   mPdfDisplayName = properties.getProperty("FILE_DISPLAY_NAME");

 		   inputStream.close();
 		} catch (FileNotFoundException e) {
 		   e.printStackTrace();
 		} catch (IOException e) {
 		   e.printStackTrace();
 		}
 		
 		if(mCurrentPdfPath == null){
 			finish();
 			return;
 		}
 		File pdfFile = new File(mCurrentPdfPath);
 		// Example: FILE_PATH /chip/books/a.pdf and link path /LAUNCH_/ch1/fig.png give /chip/books
 		// plus /ch1/fig.png, that is /chip/books/ch1/fig.png.
 		String valid_path = pdfFile.getParent()+processUrl(filePath);
 		
 		File validate_file = new File(valid_path);
 		// The checks short-circuit in order: a path whose dot-dot segments resolve outside the
 		// folder is rejected first, and directories are rejected as well.
 		if(!isInsideFolder(pdfFile.getParent(), validate_file)||!validate_file.exists()||!validate_file.isFile()){
 			Toast.makeText(this,"File doesn’t exist",Toast.LENGTH_SHORT).show();
 			finish();
 			
 		}else {
 		Intent i = new Intent();
		i.setComponent(new ComponentName("com.altelin.app.filebrowser","com.altelin.app.filebrowser.FileManagerActivity"));
		i.putExtra("LAUNCH_FILE_PATH", valid_path); 
		i.putExtra("DISPLAY_NAME", mPdfDisplayName);
		startActivityForResult(i, LAUNCH_CONTENT);
 		}

 	

	}
	
	// Tells whether the given file lies within the given folder once both paths are resolved
	private boolean isInsideFolder(String folder, File target){
		if(folder == null){
			return false;
		}
		try {
			String basePath = new File(folder).getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			// Appending the separator stops a sibling such as /chip/books2/x from matching
			// /chip/books; the folder itself never counts as inside.
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return targetPath.startsWith(prefix);
		} catch (IOException e) {
			// A path that cannot be canonicalised is treated as outside.
			return false;
		}
	}
	
	// Strips the "LAUNCH_" marker and collapses double slashes in the link path
	private String processUrl(String url){
		url = url.replace("LAUNCH_","");
		// replace works on non-overlapping pairs from left to right, so /// becomes // rather than
		// /.
		return url.replace("//","/");
	}
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// mCurrentPdfPath was set in onCreate before the browser was launched.
		File pFile = new File(mCurrentPdfPath);
		if(requestCode == LAUNCH_CONTENT)
		{
			Intent broadcastIntent = new Intent();
			// The URI pairs the document's folder with its display name, not with the file the
			// browser opened.
			broadcastIntent.putExtra("LAUNCH_FILE_URI", pFile.getParent()+"/"+mPdfDisplayName);
			broadcastIntent.putExtra("LAUNCH_FILE_NAME", pFile.getName());
			broadcastIntent.putExtra("USAGE_INCREMENT",false);
			broadcastIntent.setAction(ALTELIN_INTENT_ACTION_USAGE_TRACKER);
			// Lets receivers in stopped packages get the broadcast.
			broadcastIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			mContext.sendBroadcast(broadcastIntent);
		}
	
		finish();
	}
}

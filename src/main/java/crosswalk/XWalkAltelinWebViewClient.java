/*
 * Intercepts file URL loads in a Crosswalk view and decides, per URL, whether to serve a local
 * file itself or leave the load to the base resource client. Each URL is first decoded and cut at
 * its query, and the mathjax prefix is always passed on. The configuration-file alias and paths
 * under the chip location are read straight from disk when chip content is not encrypted, or
 * through NCIS when it is. Other URLs, and most failures, go to the superclass with the original
 * URL.
 */
package crosswalk;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceResponse;

import c3.e1.w0.NCIS;

import com.altelin.android.constants.Constants;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

public class XWalkAltelinWebViewClient extends XWalkResourceClient {

	private String TAG = "Content Test ";
	/**
	 * Passed to NCIS and DeviceUtils on every encrypted-content lookup.
	 */
	private Context mContext;
	
	public XWalkAltelinWebViewClient(XWalkView view,Context mContext) {
		super(view);
		this.mContext = mContext;	
	}

	@Override
	public WebResourceResponse shouldInterceptLoadRequest(XWalkView view,String url) {
		Log.e("XWalkAltelinWebViewClient", "XWalkAltelinWebViewClient request " +url);
		String orgUrl = url;  // original URL, including query parameters
		url = removeParams(Uri.decode(url));
		Log.e("XWalkAltelinWebViewClient", "XWalkAltelinWebViewClient request " +url);
		WebResourceResponse response = null;
		// The lowercase copy is used only for prefix and equality tests; file paths are built from
		// url so their case is kept.
		String urlLower = url.toLowerCase();
		if(urlLower.startsWith("file:///data/data/com.b2c.cengage/mathjax/")){
			response =  super.shouldInterceptLoadRequest(view, orgUrl);
		}else{
			if(Constants.CHIP_TYPE_OPEN_ENCRYPTED)
			 {
				if("file:///educhip/configuration/system.ini".equalsIgnoreCase(urlLower))
			  {
				  try 
				  {
					  // If NCIS cannot find the file, control falls through to the encrypted
					  // branch below rather than returning.
					  return new WebResourceResponse("text/ini", "UTF-8",NCIS.getNCIS(Constants.getPowerChipLocation() + "/configuration/system.ini", mContext));
				  } 
				  catch (FileNotFoundException e)
				  {
					e.printStackTrace();
				  }
			  } 
		   }
		   if(!Constants.CHIP_TYPE_OPEN_ENCRYPTED)
		   {
			   if("file:///educhip/configuration/system.ini".equalsIgnoreCase(urlLower))
			  {
				  try 
				  {
					  // A missing file here falls through to the chip-location checks below.
					  File openContentFile =new File(Constants.getPowerChipLocation() + "/configuration/system.ini");
					  Log.e("XWalkAltelinWebViewClient", "url file length "	+ openContentFile.length());
					  return new WebResourceResponse("text/ini", "UTF-8",	new FileInputStream(openContentFile));
				  } 
				  catch (FileNotFoundException e)
				  {
					e.printStackTrace();
				  }
			  } 
		   }
		
			// unencrypted content: serve chip files directly from their location
			if(!Constants.CHIP_TYPE_OPEN_ENCRYPTED)
			{
				if (!urlLower.startsWith(("file://" +Constants.getPowerChipLocation()).toLowerCase()))
				{
					response =  super.shouldInterceptLoadRequest(view, orgUrl);
				}
				else
				{

					String arr[] = url.split("file://");
					try {
						File openContentFile =new File(arr[1]);
						// The prefix test alone would accept "chip/../other"; the canonical check
						// sends such paths to the superclass.
						if (!isInsideFolder(openContentFile, Constants.getPowerChipLocation())) {
							response =  super.shouldInterceptLoadRequest(view, orgUrl);
						} else {
							Log.e("XWalkAltelinWebViewClient", "url file length "+ openContentFile.length());
							// MIME type and encoding are left null.
							response =  new WebResourceResponse(null,null,new FileInputStream(openContentFile));
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						response =  super.shouldInterceptLoadRequest(view, orgUrl);
					} catch (Exception e) {
					     e.printStackTrace();
					     response =  super.shouldInterceptLoadRequest(view, orgUrl);
					    }
				}
			}
			else
			{
				if (urlLower.startsWith("file:///data/data/"))
				{
					String contentPath = AltelinCatalog.getinstance().getContentPath();
					// NCIS expects a path relative to the content root; if it throws, the request
					// goes on to the next check.
					url = url.replace("file://"+contentPath,"");	
					try
					{
						 return NCIS.getWebResourceResponse(url,
								 mContext);
					}
					catch (final Exception e)
					{
						e.printStackTrace();
					}
				}
				// && binds tighter than ||, so the alias URL matches whatever the asset-prefix
				// test says.
				if (!urlLower.startsWith("file:///android_asset/")&& urlLower.startsWith(("file://" + Constants.getPowerChipLocation())
								.toLowerCase()) ||
								"file:///educhip/configuration/system.ini".equalsIgnoreCase(urlLower))
				{
					String arr[] = url.split("file://"); 
					if(arr.length < 2)
					{
						 response = super
								 .shouldInterceptLoadRequest(view, url);
					}
					else
					{
						Log.e("XWalkAltelinWebViewClient", "url b-0 " +arr[0]);
						Log.e("XWalkAltelinWebViewClient", "url b-1 " +arr[1]);
					    DeviceUtils.getEduchipMountPoint(mContext);
					    String contentNameToReplace = AltelinCatalog.getinstance().getContentPath();
						arr[1] = arr[1].replace(contentNameToReplace,"");
						Log.e("XWalkAltelinWebViewClient", "url b-1 " +arr[1]);
						try
						{
							// Any casing of the alias is replaced with the exact lowercase path
							// that NCIS is given.
							if("/configuration/system.ini".equalsIgnoreCase(arr[1]))
							{
								arr[1] = "/configuration/system.ini";
							}
							response = NCIS.getWebResourceResponse(arr[1],mContext);
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
							response = super
									.shouldInterceptLoadRequest(view, orgUrl);
						}
					}
				} else {
					response =  super.shouldInterceptLoadRequest(view, orgUrl);
				}
		  }
		 }
		return response;
	}
	public static interface CloseCallBack {
		void onClose();
	}
	
	
	/**
	 * Both paths are made canonical and lowercase; the trailing separator stops base
	 * "/sdcard/chip" from matching "/sdcard/chipX/a".
	 */
	private static boolean isInsideFolder(File file, String baseFolder) throws IOException {
		String base = new File(baseFolder).getCanonicalPath().toLowerCase();
		String path = file.getCanonicalPath().toLowerCase();
		String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(basePrefix);
	}
	
	/**
	 * Copies characters up to the first '?'; a URL with no '?' is returned whole, and a fragment
	 * after '#' is kept.
	 */
	private String removeParams(String sourceURL) {
		StringBuilder urlToRosturn = new StringBuilder();
		for(int i =0; i< sourceURL.length(); i++) {
			char temp = sourceURL.charAt(i);
			if(temp == '?') {
				break;
			}else {
				urlToRosturn.append(temp);
			}
		}
		return urlToRosturn.toString();
	}
	
}

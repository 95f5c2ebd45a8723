/*
 * Launches live-page content by broadcasting a LAUNCH_FILE intent, and reads stored content
 * metadata through the ContentResolver. Each open method fills the intent with the content id, the
 * current book id when AltelinCatalog has one, and a "Do Homework" label when isHomeWork reports
 * the uri as homework. Lookups try the dynamic content table before the static one.
 */
package com.altelin.android.content.manager;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.lib.pojos.ContentLogicalEntry;
import com.altelin.android.lib.pojos.ContentPhysicalEntry;
import com.altelin.livepage.utils.Content;

import org.json.JSONObject;

public class LivePageUtil {
	/**
	 * Action shared by all three open methods; receivers must register for this exact string.
	 */
	public static final String ALTELIN_INTENT_ACTION_LAUNCHFILE = "com.b2c.cengage.com.altelin.intent.action.LAUNCH_FILE";
	
    /**
     * True if the dynamic or the static logical table marks the uri as homework; the static table
     * is queried only when the dynamic one does not.
     */
    public static boolean isHomeWork(Context ctx, String uriString){    	
    	boolean isHomeWork = isHomeWork(ctx, uriString, ContentLogicalEntry.DYNAMIC_CONTENT_URI);
    	if(!isHomeWork) {
    		isHomeWork = isHomeWork(ctx, uriString, ContentLogicalEntry.CONTENT_URI);
    	}
    	return isHomeWork;
    }
    
    public static boolean isHomeWork(Context ctx, String uriString, Uri contentUri) {
    	// Paths under /Curriculum/HomeWork count as homework without a query; a null uriString
    	// throws here, before the try block.
    	if(uriString.contains("/Curriculum/HomeWork")) {
    		return true;
    	}
    	
    	boolean result = false;
		Cursor c = null;
    	try{
	    	String columns[] = new String[] { "uri", "class", "name", "extras"};
			String where = "uri=?";
			String selectArgs[] = new String[] { uriString};
			c = ctx.getContentResolver().query(contentUri, columns, where, selectArgs, null);
			if(c == null)
				return false;
			// Only the first matching row is examined.
			if ((!c.moveToFirst()))	return false;		
			if(c.getCount() <= 0) return false;
			// Homework is detected from the extras JSON field container_type equal to homework or
			// from the class column equal to home-work, both ignoring case; a missing or malformed
			// extras value still lets the class check run.
			try {
				String extras = c.getString(3);
				JSONObject obj = new JSONObject(extras);
				String containerType = obj.getString("container_type");
				if(containerType.equalsIgnoreCase("homework")) {
					result =  true;
				}
			}
			catch (Exception e){
				// extras missing or not valid JSON: fall back to the class check
			}
			
			String className = c.getString(1);
			if(className!=null && className.equalsIgnoreCase("home-work")) {
				result =  true;
			}
    	}
    	catch (Exception e){
    		// Query or cursor errors are printed, and the method returns whatever result was set
    		// before the failure.
    		e.printStackTrace();
    	}
		finally{
    		if(c !=null) {
    			c.close();
    		}
    	}
		
		return result;
    }
    
    public static void openFile(Context ctx, String livePageURI) {
    	// Exceptions are printed and swallowed, so the caller gets no signal when nothing was
    	// broadcast.
    	try{
			Intent intent=new Intent();
			intent.setAction(ALTELIN_INTENT_ACTION_LAUNCHFILE);
			intent.putExtra("CONTENT_ID", livePageURI);
			if(AltelinCatalog.getinstance() != null && AltelinCatalog.getinstance().getCurrentBook() != null) {
				intent.putExtra("BOOK_ID", AltelinCatalog.getinstance().getCurrentBook().getBookId());
			}
			
			
			if(isHomeWork(ctx, livePageURI)) {
				intent.putExtra("DISPLAY_LABEL", "Do Homework");
			}
			
			ctx.sendBroadcast(intent);
			
		}catch(Exception e){
			e.printStackTrace();
		}
    }
    public static void openFileContent(Context ctx, String livePageURI, Content content) {
    	try{
			Intent intent=new Intent();
			intent.setAction(ALTELIN_INTENT_ACTION_LAUNCHFILE);
			intent.putExtra("CONTENT_ID", livePageURI);
			intent.putExtra("PHYSICAL_PATH", content.getPhysicalPath());
			// Every occurrence of the src value is removed from the physical path; for
			// /sd/book/page.html with src page.html this gives /sd/book/.
			intent.putExtra("PARENT_PATH", content.getPhysicalPath().replace(content.getSrc(), ""));
			intent.putExtra("IS_PACKAGE", content.isPackage());
			
			if(AltelinCatalog.getinstance() != null && AltelinCatalog.getinstance().getCurrentBook() != null) {
				intent.putExtra("BOOK_ID", AltelinCatalog.getinstance().getCurrentBook().getBookId());
			}
			
			
			if(isHomeWork(ctx, livePageURI)) {
				intent.putExtra("DISPLAY_LABEL", "Do Homework");
			}
			
			ctx.sendBroadcast(intent);
			
		}catch(Exception e){
			e.printStackTrace();
		}
    }
    /**
     * Same as the two-argument openFile, but also passes the caller's physical path unchanged.
     */
    public static void openFile(Context ctx, String physicalPath, String livePageURI) {
    	try{
			Intent intent=new Intent();
			intent.setAction(ALTELIN_INTENT_ACTION_LAUNCHFILE);
			intent.putExtra("CONTENT_ID", livePageURI);
			intent.putExtra("PHYSICAL_PATH", physicalPath);
			
			if(AltelinCatalog.getinstance() != null && AltelinCatalog.getinstance().getCurrentBook() != null) {
				intent.putExtra("BOOK_ID", AltelinCatalog.getinstance().getCurrentBook().getBookId());
			}
			
			if(isHomeWork(ctx, livePageURI)) {
				intent.putExtra("DISPLAY_LABEL", "Do Homework");
			}
			
			ctx.sendBroadcast(intent);
			
		}catch(Exception e){
			e.printStackTrace();
		}
    }
    
    public static String getPhysicalPath(String pURI, Context pContext){
    	
		
		Cursor contentPhysicalTable = null;
		String fPath = null;
		// The queries run outside the try, so a resolver exception propagates to the caller.
		contentPhysicalTable = pContext.getContentResolver().query(ContentPhysicalEntry.DYNAMIC_CONTENT_URI, ContentPhysicalEntry.PROJECTION, "uri=?", new String[]{pURI}, null);
    	// A null or empty dynamic result triggers the static query, and the first cursor is closed
    	// before being replaced.
    	if(contentPhysicalTable == null || (contentPhysicalTable != null && contentPhysicalTable.getCount() ==0 )) {
    		if(contentPhysicalTable != null)
    			contentPhysicalTable.close();
    		contentPhysicalTable = pContext.getContentResolver().query(ContentPhysicalEntry.CONTENT_URI, ContentPhysicalEntry.PROJECTION, "uri=?", new String[]{pURI}, null);
    	}
		
		
		

		try{
			if (contentPhysicalTable != null && contentPhysicalTable.moveToFirst()) {
				// Each row overwrites fPath from column 2, so with duplicate uris the last row
				// wins; null is returned if neither table has the uri.
				do {
					fPath = contentPhysicalTable.getString(2);
				} while (contentPhysicalTable.moveToNext());
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(contentPhysicalTable != null)
				contentPhysicalTable.close();
		}
		
		return fPath;    	
    }    
}

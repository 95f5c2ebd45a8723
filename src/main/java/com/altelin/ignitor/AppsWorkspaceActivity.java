/*
 * Lists the launchable apps for the workspace screen. onCreate shows a default message. Unless the
 * build is AAKASH, it gathers package names through loadPackages. That method first takes
 * workspace 3 rows from the workspace-apps content provider, then the lines of an apps.list file
 * on the power chip, keeping only packages the PackageManager can launch. A non-empty list is
 * handed to an AppsWorkspaceFragment and the message is hidden; an empty one changes the message
 * text.
 */
package com.altelin.ignitor;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.ignitor.views.AppsWorkspaceFragment;
import com.altelin.lib.AltelinSecureActivity;
import com.altelin.ignitor.views.TextView;
import com.altelin.ui.navigation.NavigationDrawer;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Vector;

@SuppressLint("NewApi")
public class AppsWorkspaceActivity extends AltelinSecureActivity {
	
	private static final String 	AUTHORITY = "com.b2c.cengage.com.altelin.android.content.providers.workspaceappscontentprovider";
    private static final String 	TABLE_NAME =  "workspace_apps";
    public static final Uri  		CONTENT_URI = Uri.parse("content://" + AUTHORITY+"/"+TABLE_NAME);
	
    private static String 			chipLocation = Constants.getPowerChipLocation();  
	/**
	 * Computed once when the class loads; a null chip location leaves this null, and the file step
	 * is then skipped.
	 */
	private static final String	APPS_LIST_FILE = (chipLocation == null) ? null : chipLocation + "/apps.list";
	
	private PackageManager mPackageManager;
	
	private RelativeLayout 	actionBarLayout;
	private NavigationDrawer navigationDrawerHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apps_activity_screen);
		
		mPackageManager = getPackageManager();
		
		getActionBar().hide();
		ImageButton backBtn = (ImageButton) findViewById(R.id.apps_back_btn);
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});
		
		TextView defaultText = (TextView)findViewById(R.id.default_text);
		defaultText.setVisibility(View.VISIBLE);		

		if(com.altelin.android.constants.Constants.BUILD_NAME == BuildName.AAKASH){
			defaultText.setText("Stay tuned ... We are launching some apps soon to enhance your learning!!");
		}else{
			// Provider entries come before file entries, and a package listed in both places is
			// added twice.
			Vector<String>	appNames    = loadPackages();
			if(appNames.size() >  0){
				// INVISIBLE rather than GONE keeps the text's space in the layout.
				defaultText.setVisibility(View.INVISIBLE);
				FragmentTransaction ft = getFragmentManager().beginTransaction();
			    	    
				ft.add(R.id.apps_workspace_container, AppsWorkspaceFragment.newInstance(appNames));
				ft.commit();
			}else{
				defaultText.setText("There are no apps available at this time");
			}
		}
	
	}
    
	@Override
	protected void onResume() {
		super.onResume();
		
	}

	/**
	 * Sets a custom action bar view on a flat coloured rectangle, applies the same drawable to the
	 * bar layout, titles it Applications and adds the inbox button.
	 */
	private void drawActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.topic_browser_action_bar_layout);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);

		// Create Shape Drawable
		GradientDrawable drawable = new GradientDrawable();

		// Set drawable color
		drawable.setColor(Color.parseColor("#00a9e0"));

		// Set Shape
		drawable.setShape(GradientDrawable.RECTANGLE);

		// Set border style
		drawable.setStroke(0, Color.parseColor("#003865"));

		// Use the shape as the action bar background
		actionBar.setBackgroundDrawable(drawable);

		actionBarLayout = (RelativeLayout) findViewById(R.id.actionBarBaground);
		// setBackground exists from API 16; older devices use the deprecated setter.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			actionBarLayout.setBackground(drawable);
		} else {
			actionBarLayout.setBackgroundDrawable(drawable);
		}
		TextView textView = (TextView) findViewById(R.id.actionBarTitle);
		textView.setText("Applications");
		textView.setFont_Roboto_Regular(this);

		super.addInboxButton(actionBarLayout);

	}
	
	private void initSideDrawer() {
		// Builds the navigation drawer from the shared menu items and binds it to the drawer
		// layout and its left pane.
		navigationDrawerHandler = new NavigationDrawer(this,
				Constants.NAVIGATION_MENU_ITEMS);
		navigationDrawerHandler.initialize(R.id.drawer_layout,
				R.id.left_drawer);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		try
		{
		// Any exception from syncing the drawer toggle is printed and swallowed, so post-create
		// still completes.
		navigationDrawerHandler.mDrawerToggle.syncState();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onConfigurationChanged (Configuration	newConfig){
		super.onConfigurationChanged(newConfig);
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle consumes the item when it handles it; otherwise, or with no drawer
		// handler, the default handling applies.
		return (navigationDrawerHandler != null && navigationDrawerHandler.mDrawerToggle.onOptionsItemSelected(item)) ? true
				: super.onOptionsItemSelected(item);
	}
	
	private Vector<String> loadPackages(){
		 
		Vector<String>	package_names = new Vector<String>();
		
		// Only provider rows whose workspace column equals 3 are taken.
		loadDbPackages(package_names, 3);
		
		File 		file = null;
		
		try {
			
			file = (APPS_LIST_FILE == null) ? null : new File(APPS_LIST_FILE);
			
			if(file!= null && file.exists()){
				
				FileInputStream inStream = new FileInputStream(file);
				DataInputStream in = new DataInputStream(inStream);
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				try {
				String strLine;
				
				// Each raw line is used as a package name without trimming; lines naming no
				// launchable package are dropped.
				while ((strLine = br.readLine()) != null) {
					String mPackage = strLine;
					try {
						// getLaunchIntentForPackage returns null for a package that is not
						// installed or has no launcher entry.
						Intent launchIntent = mPackageManager.getLaunchIntentForPackage(mPackage);
						
						if (launchIntent != null) {
							package_names.add(mPackage);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}			    
				}
				} finally {
				// Closing in finally releases the file even if reading throws midway.
				inStream.close();
				in.close();
				br.close();
				}
			} else {
				if(file != null){
					System.out.println(file.getAbsolutePath());
				}
			}			
			
		} catch (Exception e) {
			// Any failure keeps the names already collected, including those from the provider.
			e.printStackTrace();
		}
		
		return package_names;
	}
	
	// Adds launchable packages registered in the workspace apps provider for the given workspace
    private void loadDbPackages(Vector<String> package_names_wrk, int workspace){ 
		
    	try{
	    	// Making a Query
	    	Cursor cur = getContentResolver().query(CONTENT_URI, new String[]{"package_name", "workspace", "launch_activity"}, null , null , null);
	    	
	    	if(cur != null){
	    		if(!cur.moveToFirst()){
	    			// Cursor is empty
	    			cur.close();
	    		} else{
	    			while(!cur.isAfterLast()){
	
	    				String packageName = cur.getString(0);
	    				
	    				try{
	    					Intent launchIntent = mPackageManager.getLaunchIntentForPackage(packageName);
	    					// Each skip advances the cursor before continue; otherwise the loop
	    					// would revisit the same row forever.
	    					if(launchIntent == null){
	    						cur.moveToNext();
	    						continue;
	    					}
		    			}catch(Exception e){
		    				e.printStackTrace();
		    				cur.moveToNext();
		    				continue;
		    			}
	    				// Column 1 is workspace, following the projection order.
	    				if(cur.getInt(1)==workspace)
	    					package_names_wrk.add(packageName);
	    				cur.moveToNext();
	    			}
	    			// The cursor is closed on both the empty path and the filled path.
	    			cur.close();
	    		}
	    	}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
}

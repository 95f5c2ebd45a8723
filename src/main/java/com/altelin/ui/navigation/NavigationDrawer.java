/*
 * Builds a side navigation drawer for an Activity from a list of item titles, and turns taps on
 * those titles into activity launches, a browser view, a favourites toggle or a logout dialog. The
 * constructor only stores the activity and copies the titles. initialize must run after the
 * activity's content view is set, so that findViewById finds the drawer and its list; enable and
 * disable use mDrawerLayout, so they need initialize first. initialize wires the action-bar
 * toggle, which keeps mDrawerOpen and the title in step, then fills the list adapter and installs
 * the click listener. Each click goes through DrawerItemClickListener to setItemClicked, which
 * matches the tapped title, ignoring case, against fixed names.
 */
package com.altelin.ui.navigation;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitor.application.MDMHelper;
import com.altelin.lib.AccountManager;
import com.altelin.ui.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NavigationDrawer {

	/**
	 * Both titles are set to the activity title in initialize and are not changed here, so opening
	 * and closing the drawer show the same title.
	 */
	private CharSequence mTitle;
	private CharSequence mDrawerTitle;

	public ActionBarDrawerToggle mDrawerToggle;
	
	/**
	 * Only the toggle callbacks change this flag, so it stays false when the activity has no
	 * action bar.
	 */
	public boolean mDrawerOpen = false;
	
	private Activity mActivity;
	/**
	 * Positions index into this list and into the adapter alike, because initSideDrawer adds items
	 * in this same order.
	 */
	private List<String>  NavigationItems;
	public DrawerLayout mDrawerLayout;
	public ListView mDrawerList;


	public NavigationDrawer(Activity activity, String[] items) {
		this.mActivity = activity;
		// The ArrayList copies the array's elements, so later changes to the caller's array do not
		// reach the drawer.
		this.NavigationItems= new ArrayList<String>(Arrays.asList(items));
	}

	public void disable() {
		// Locked closed keeps the drawer shut and blocks swipe-to-open until enable is called.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

	}

	public void enable() {
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	/**
	 * Both ids must name views in the activity's current layout: the DrawerLayout and the ListView
	 * it slides in.
	 */
	public void initialize(int drawer_layout_id,int drawer_listview_id){
		mTitle = mDrawerTitle = mActivity.getTitle();

		mDrawerLayout = (DrawerLayout) mActivity.findViewById(drawer_layout_id);
		mDrawerList = (ListView) mActivity.findViewById(drawer_listview_id);

		// Any failure here, such as a missing view or wrong cast, is printed and the remaining
		// steps are skipped, which leaves the drawer partly set up.
		try {
			mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
			final ActionBar actionBar = mActivity.getActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setHomeButtonEnabled(true);
				// The toggle is built only when an action bar exists. Otherwise mDrawerToggle
				// stays null and null is passed as the drawer listener.
				mDrawerToggle = new ActionBarDrawerToggle( mActivity, mDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {
					public void onDrawerClosed(View view){
						actionBar.setTitle(mTitle);
						mDrawerOpen = false;
					}
					public void onDrawerOpened(View drawerView){
						actionBar.setTitle(mDrawerTitle);
						mDrawerOpen = true;
					}
				};
			}

			initSideDrawer(); 
			mDrawerLayout.setDrawerListener(mDrawerToggle);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initSideDrawer() {

		List<NsMenuItemModel> mMenuTitles = new ArrayList<NsMenuItemModel>();
		NsMenuAdapter mAdapter = null;

		int id_icon ;
		String iconName;
		NsMenuItemModel mItem;

		mAdapter = new NsMenuAdapter( mActivity);

		for (String item : NavigationItems)
		{
			// icon drawable name is the lowercased title without spaces
			iconName = item.toLowerCase().replace(" ", "");
			// getIdentifier returns 0 when no drawable has that name. For example, "Contact Us"
			// becomes "contactus" and is looked up among the app's drawables.
			id_icon =mActivity.getResources().getIdentifier(iconName, "drawable",mActivity.getPackageName());
			mItem=new NsMenuItemModel(item, id_icon);
			// Every item starts with a counter of 0.
			mItem.counter = 0;
			mAdapter.addItem(mItem);
		}

		mDrawerList.setAdapter(mAdapter);
		// The listener reads titles by list position, so the adapter must not reorder or filter
		// items.
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
	}

	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// the library entry only reacts while the store is active
			if(NavigationItems.get(position).equalsIgnoreCase("library"))
			{
				// While the store is inactive the tap is ignored entirely: nothing launches, the
				// row is not checked and the drawer stays open.
				if(Constants.store.isActive())
				{
					// The target is launched first, then the row is marked checked and the drawer
					// closed.
					setItemClicked(position);
					mDrawerList.setItemChecked(position, true);
					mDrawerLayout.closeDrawer(mDrawerList);
				}
			}
			else{
			setItemClicked( position);
			mDrawerList.setItemChecked(position, true); 
			mDrawerLayout.closeDrawer(mDrawerList);
			}

		}
	}

	/**
	 * Starts an explicit ACTION_MAIN intent in a new task with CLEAR_TOP, so an existing instance
	 * of the target is brought forward and the activities above it are cleared. Failures, such as
	 * an unresolvable component, are printed rather than rethrown.
	 */
	private void launchActivity(String pkg, String cls) {
		try {
			Intent activityLauncher;

			activityLauncher = new Intent(Intent.ACTION_MAIN);
			activityLauncher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activityLauncher.setComponent(new ComponentName(pkg, cls));
			// Only the annotations screen receives the isFromHome extra.
			if(cls.equalsIgnoreCase("com.altelin.ignitor.AnnotationsActivity"))
			  activityLauncher.putExtra("isFromHome",true);  
			mActivity.startActivity(activityLauncher);
           
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public void setItemClicked(int position) {
		// The labeled block works like a switch on the title. The first match runs and the break
		// skips every later test, while a title matching no case does nothing. position must be a
		// valid index into NavigationItems.
		objectSwitch:
		{
			String elementName = NavigationItems.get(position);
			if (elementName.equalsIgnoreCase("Messages")) {
				// Both branches of the build check open the same inbox activity.
				if (Constants.BUILD_NAME == BuildName.GT) {
				launchActivity("com.b2c.cengage","com.altelin.inbox.activities.InboxActivity");
				} else
					launchActivity("com.b2c.cengage",
							"com.altelin.inbox.activities.InboxActivity");
				break objectSwitch;
			}
			if (elementName.equalsIgnoreCase("Tasks")) {
				launchActivity("com.b2c.cengage",
						"com.altelin.app.calendar.month.MonthActivity");
				break objectSwitch;
			}
			if (elementName.equalsIgnoreCase("Discussions")) {
				launchActivity("com.b2c.cengage",
						"com.altelin.forum.AltelinForumActivity");
				break objectSwitch;
			}
			if (elementName.equalsIgnoreCase("Stats")) {
				launchActivity(
						"com.b2c.cengage",
						"com.altelin.common.reports.dashboard.DashboardActivity");
				break objectSwitch;
			}
			if (elementName.equalsIgnoreCase("Notes")) {
				launchActivity("com.b2c.cengage",
						"com.altelin.ignitor.AnnotationsActivity");
				break objectSwitch;
			}
			if (elementName.equalsIgnoreCase("Apps")) {
				launchActivity("com.b2c.cengage",
						"com.altelin.ignitor.AppsWorkspaceActivity");
				break objectSwitch;
			}
			if (elementName.equalsIgnoreCase("Favourites")) {
				IgnitorApplication ignitorApplication = (IgnitorApplication)mActivity.getApplication();
				boolean isFavouritesEnabled = ignitorApplication.isFavouritesEnabled();
				// The favourites flag on the application is flipped, the toast describes the new
				// mode, and the course screen then opens in either case.
				if(isFavouritesEnabled)
				{
					ignitorApplication.setFavouritesEnabled(false);
					Toast.makeText(mActivity,"Click on books to view content",Toast.LENGTH_LONG).show();
				}
				else {
					ignitorApplication.setFavouritesEnabled(true);
					Toast.makeText(mActivity,"Click on books to view your favourite content",Toast.LENGTH_LONG).show();
				}	
				launchActivity("com.b2c.cengage",
						"com.altelin.ignitor.CourceScreenActivity");
				break objectSwitch;
			}
			if (elementName.equalsIgnoreCase("Profile")) {
				launchActivity("com.b2c.cengage",
						"com.altelin.ignitor.ProfileActivity");
				break objectSwitch;
			}
			if (elementName.equalsIgnoreCase("Settings")) {
				launchActivity("com.b2c.cengage",
						"com.altelin.common.app.settings.AltelinSettings");
				// After opening settings, the mere presence of a file at this fixed path makes
				// MDMHelper unlock the device.
				File mdmUnlockFile = new File("/mnt/sdcard/unlock.txt");
				if (mdmUnlockFile.exists()) {
					MDMHelper mdmHelper = new MDMHelper(mActivity);
					mdmHelper.unLockDevice();
				}

				break objectSwitch;
			}
			if (elementName.equalsIgnoreCase("Store")) {
				// For this build the store base URL is handed to whichever app handles ACTION_VIEW
				// for it. Other builds open the in-app store activity.
				if (Constants.BUILD_NAME == BuildName.OXFORD_FAZAR) {
					Uri url = Uri.parse(Constants.store.getBaseUrl());
					Intent storeIntent = new Intent(
							android.content.Intent.ACTION_VIEW, url);
					
					mActivity.startActivity(storeIntent);
				} else {
					launchActivity("com.b2c.cengage",
							"com.altelin.ignitor.StoreFragmentActivity");
				}
				break objectSwitch;
			}
			if (elementName.equalsIgnoreCase("Contact Us")) {
				launchActivity("com.b2c.cengage",
						"com.altelin.ignitor.ContactUs");
				break objectSwitch;
			}
			if (elementName.equalsIgnoreCase("SelfTest")) {
				launchActivity("com.b2c.cengage",
						"com.altelin.student.testcreation.TestCreationActivity");
				break objectSwitch;
			}
			if (elementName.equalsIgnoreCase("Epub")) {
				// Unlike launchActivity, this intent sets no flags and has no try/catch, so a
				// start failure propagates out of the click handler.
				Intent activityLauncher = new Intent(Intent.ACTION_MAIN);
				activityLauncher
						.setComponent(new ComponentName(
								"com.b2c.cengage",
								"com.altelin.ignitorreader.ignitorlite.ShelfManagerActivity"));
				mActivity.startActivity(activityLauncher);
				break objectSwitch;
			}
			if (elementName.equalsIgnoreCase("Logout")) {
				// The logout runs only from the OK button, after the dialog is dismissed. Cancel
				// just dismisses.
				final Dialog dialog = new Dialog(mActivity);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.logout_custom_dialog);
				LinearLayout titleLayout = (LinearLayout) dialog
						.findViewById(R.id.logoutTitleLayout);
				TextView titleTextView = (TextView) dialog
						.findViewById(R.id.Do_you_want_logout);
				titleTextView.setText("Are you sure you want to log out");
				titleLayout.setBackgroundColor(Color.parseColor("#00a9e0"));
				Button ok = (Button) dialog
						.findViewById(R.id.logout_ok_button);
				ok.setBackgroundColor(Color.parseColor("#003865"));
				Button cancel = (Button) dialog
						.findViewById(R.id.logout_cancel_button);
				cancel.setBackgroundColor(Color.parseColor("#003865"));
				ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						AccountManager.get().logout();
					}
				});
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
				break objectSwitch;
			}
			if (elementName.equalsIgnoreCase("Times")) {
				launchActivity("com.b2c.cengage",
						"com.altelin.ignitor.IgnitorTimes");
				break objectSwitch;
			}
			if (elementName.equalsIgnoreCase("Redeem")) {
				launchActivity("com.b2c.cengage",
						"com.altelin.ignitor.QrScannerActivity");
				break objectSwitch;
			}
			if (elementName.equalsIgnoreCase("Scan QrCode")) {
				launchActivity("com.b2c.cengage",
						"com.altelin.ignitor.AssestQRScannerActivity");
				break objectSwitch;
			}
			if (elementName.equalsIgnoreCase("Portal") || elementName.equalsIgnoreCase("Dashboard")) {
				Intent activityLauncher = new Intent(Intent.ACTION_MAIN);
				activityLauncher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activityLauncher
						.setComponent(new ComponentName(
								"com.b2c.cengage",
								"com.altelin.ignitor.PortalWebviewActivity"));
				// The base URL is the device utility's protocol followed by its server IP.
				// Appending "" keeps the result a String.
				String url = DeviceUtils.getProtocol(mActivity)
						+ DeviceUtils.getServerIp(mActivity)+"";
				activityLauncher.putExtra("KEY_BASE_URL", url);
				// Only the Dashboard entry adds a title and an empty path. Portal passes the base
				// URL alone.
				if(elementName.equalsIgnoreCase("dashboard")){
					activityLauncher.putExtra("KEY_TITLE", "Dashboard");
					activityLauncher.putExtra("KEY_URL_PATH", "");

				}
				mActivity.startActivity(activityLauncher);
				break objectSwitch;
			}
		}
	}

}

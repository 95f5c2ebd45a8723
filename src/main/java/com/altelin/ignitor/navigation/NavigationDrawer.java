/*
 * Drives the app's left navigation drawer: a list of named entries, each mapped by its name to an
 * action. Construction only stores the names. One of the two initialize overloads must then be
 * called from the hosting activity to find the drawer views and fill the list; the toolbar variant
 * also wires an action-bar toggle. A row tap reaches setItemClicked, which launches an activity,
 * opens a dialog or starts a background classroom-join request, and the drawer then closes. The
 * join task shows a progress dialog and reports the server's reply in a toast.
 */
package com.altelin.ignitor.navigation;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.NetworkHelper;
import com.altelin.common.app.settings.AboutAppActivity;
import com.altelin.ignitor.IgnitorHome;
import com.altelin.ignitor.R;
import com.altelin.ignitor.application.MDMHelper;
import com.altelin.lib.AccountManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NavigationDrawer {

	/**
	 * Used for resources, dialogs and launches; the logout entry additionally requires it to be
	 * the home activity.
	 */
	private Context mContext;

	public DrawerLayout mDrawerLayout;
	/**
	 * Set only by the toolbar overload of initialize; the other overload leaves it untouched.
	 */
	public ActionBarDrawerToggle mDrawerToggle;

	private ListView mDrawerList;
	/**
	 * Row positions index this list directly, since no header view is added to the drawer list.
	 */
	private List<String> navigationItems;
	private int profilePicId;

	/**
	 * Created by the first join task and reused by later ones.
	 */
	private ProgressDialog pd;

	/**
	 * 
	 * @param navigationItems
	 *            the list to show on side drawer
	 */
	public NavigationDrawer(Context context, String[] navigationItems, int profilePicId) {
		this.mContext = context;
		// Copying the array keeps later changes to the caller's array out of the menu.
		this.navigationItems = new ArrayList<String>(Arrays.asList(navigationItems));
		this.profilePicId = profilePicId;
	}

	public void initialize(Activity mActivity, Toolbar toolbar) {
		mDrawerLayout = (DrawerLayout) mActivity.findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) mActivity.findViewById(R.id.left_drawer);

		// ActionBarDrawerToggle ties together the the proper interactions
		// between the sliding drawer and the action bar app icon
		mDrawerToggle = new ActionBarDrawerToggle(mActivity, /* host Activity */
		mDrawerLayout, /* DrawerLayout object */
		toolbar, /* nav drawer image to replace 'Up' caret */
		R.string.drawer_open, /* "open drawer" description */
		R.string.drawer_close /* "close drawer" description */
		) {

			/** Called when a drawer has settled in a completely closed state */
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
			}

			/** Called when a drawer has settled in a completely open state */
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}
		};

		// The list is filled before the toggle becomes the drawer listener.
		initSideDrawer();

		// Set the drawer toggle as the DrawerListener
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// Aligns the toggle's indicator with the drawer's current open or closed state.
		mDrawerToggle.syncState();
	}

	// Setting the adapter to the listView
	private void initSideDrawer() {

		NsMenuAdapter mAdapter = new NsMenuAdapter(mContext);

		// adding menu items to menu
		for (String item : navigationItems) {
			// icon is looked up by the item name, lower-cased and without spaces
			int id_icon = mContext.getResources().getIdentifier(item.toLowerCase().replace(" ", ""), "drawable",
					mContext.getPackageName());

			// E.g. "Contact Us" looks up the drawable contactus; getIdentifier returns 0 when no
			// such drawable exists, and that 0 is used as the icon.
			NsMenuItemModel mItem = new NsMenuItemModel(item, id_icon);
			mItem.counter = 0;
			mAdapter.addItem(mItem);

		}

		mDrawerList.setAdapter(mAdapter);

		// on menu item click
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
	}

	/**
	 * Variant without a toolbar toggle; toggleDrawerState still works because it uses the drawer
	 * layout directly.
	 */
	public void initialize(Activity mActivity) {
		mDrawerLayout = (DrawerLayout) mActivity.findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) mActivity.findViewById(R.id.left_drawer);
		initSideDrawer();
	}

	/**
	 * 
	 * @param pkg
	 *            package
	 * @param cls
	 *            classname
	 */
	private void launchActivity(String pkg, String cls) {
		try {
			Intent activityLauncher = new Intent(Intent.ACTION_MAIN);
			// NEW_TASK lets a context that is not an activity start the target; CLEAR_TOP removes
			// activities above an existing instance of it.
			activityLauncher.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

			activityLauncher.setComponent(new ComponentName(pkg, cls));

			if (cls.equalsIgnoreCase("com.altelin.ignitor.AnnotationsActivity")) {
				activityLauncher.putExtra("isFromHome", true);
			}

			mContext.startActivity(activityLauncher);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Slide menu item click listener
	 * */
	private class DrawerItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// display view for selected nav drawer item;
			// Library is only handled while the store is active
			if (!navigationItems.get(position).equalsIgnoreCase("library")
					|| Constants.store.isActive()) {
				// setItemClicked has no Library branch, so an allowed Library tap only checks the
				// row and closes the drawer.
				setItemClicked(position);

				mDrawerList.setItemChecked(position, true);

				mDrawerLayout.closeDrawer(Gravity.START);
			}
		}
	}

	/**
	 * Callable directly with a list position as well as from row taps. Names match
	 * case-insensitively, and an unmatched name does nothing.
	 */
	public void setItemClicked(int position) {

		String elementName = navigationItems.get(position);

		if (elementName.equalsIgnoreCase("Messages")) {
			if (Constants.BUILD_NAME == BuildName.GT) {
				launchActivity("com.b2c.cengage", "com.altelin.inbox.activities.InboxActivity");
			} else {
				launchActivity("com.b2c.cengage", "com.altelin.inbox.activities.InboxActivity");
			}
		} else if (elementName.equalsIgnoreCase("Tasks")) {
			launchActivity("com.b2c.cengage", "com.altelin.app.calendar.month.MonthActivity");
		} else if (elementName.equalsIgnoreCase("Discussions")) {
			launchActivity("com.b2c.cengage", "com.altelin.forum.AltelinForumActivity");
		} else if (elementName.equalsIgnoreCase("Stats")) {
			launchActivity("com.b2c.cengage", "com.altelin.common.reports.dashboard.DashboardActivity");
		} else if (elementName.equalsIgnoreCase("Notes")) {
			launchActivity("com.b2c.cengage", "com.altelin.ignitor.AnnotationsActivity");
		} else if (elementName.equalsIgnoreCase("Apps")) {
			launchActivity("com.b2c.cengage", "com.altelin.ignitor.AppsWorkspaceActivity");
		} else if (elementName.equalsIgnoreCase("Profile")) {
			launchActivity("com.b2c.cengage", "com.altelin.ignitor.NewProfileActivity");
		} else if (elementName.equalsIgnoreCase("Settings")) {
			launchActivity("com.b2c.cengage", "com.altelin.common.app.settings.AltelinSettings");
			// Settings is launched first; if the marker file exists, the device is then unlocked
			// through the device-management helper.
			File deviceResetFile = new File("/mnt/sdcard/unlock.txt");
			if (deviceResetFile.exists()) {
				MDMHelper mdmHelper = new MDMHelper(mContext);
				mdmHelper.unLockDevice();
			}
		} else if (elementName.equalsIgnoreCase("Store")) {
			// For this build the store opens its base URL in whatever app handles a view intent,
			// instead of the in-app store screen.
			if (Constants.BUILD_NAME == BuildName.OXFORD_FAZAR) {
				Uri url = Uri.parse(Constants.store.getBaseUrl());
				Intent storeIntent = new Intent(Intent.ACTION_VIEW, url);
				mContext.startActivity(storeIntent);
			} else {
				launchActivity("com.b2c.cengage", "com.altelin.ignitor.StoreFragmentActivity");
			}
		} else if (elementName.equalsIgnoreCase("Contact Us")) {
			launchActivity("com.b2c.cengage", "com.altelin.ignitor.ContactUs");
		}else if (elementName.equalsIgnoreCase("Privacy Policy")) {
			Intent intent = new Intent(mContext, AboutAppActivity.class);
			intent.putExtra("lnp", "privacypolicy");
			try {
				mContext.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (elementName.equalsIgnoreCase("Support")) {
			launchActivity("com.b2c.cengage", "com.altelin.ignitor.SupportActivity");
		} else if (elementName.equalsIgnoreCase("SelfTest")) {
			launchActivity("com.b2c.cengage", "com.altelin.student.testcreation.TestCreationActivity");
		} else if(elementName.equalsIgnoreCase("Join Classroom")){
			// The code is read only when Join is pressed. It goes to the join task on the
			// thread-pool executor, so the task can run alongside other async tasks.
			final EditText input = new EditText(mContext);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			input.setLayoutParams(lp);
			new AlertDialog.Builder(mContext)
					.setTitle("Join Classroom")
					.setMessage("Please enter code to join classroom")
					.setView(input)
					.setPositiveButton("Join",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
										String code = input.getText().toString();
										new JoinClassroomAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, code);
										dialog.dismiss();
								}
							}).setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
								}
							}).create().show();

		} else if (elementName.equalsIgnoreCase("Epub")) {
			// Unlike launchActivity, no flags are set and a launch failure is not caught.
			Intent activityLauncher = new Intent(Intent.ACTION_MAIN);
			activityLauncher.setComponent(new ComponentName("com.b2c.cengage",
					"com.altelin.ignitorreader.ignitorlite.ShelfManagerActivity"));
			mContext.startActivity(activityLauncher);
		} else if (elementName.equalsIgnoreCase("Logout")) {
			final Dialog logoutDialog = new Dialog(mContext);
			logoutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			logoutDialog.setContentView(R.layout.logout_custom_dialog);
			LinearLayout titleLayout = (LinearLayout) logoutDialog
					.findViewById(R.id.logoutTitleLayout);
			TextView tv = (TextView) logoutDialog.findViewById(R.id.Do_you_want_logout);
			tv.setText("Are you sure you want to log out?");
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			titleLayout.setBackgroundColor(Color.parseColor("#00a9e0"));
			Button okButton = (Button) logoutDialog.findViewById(R.id.logout_ok_button);
			okButton.setBackgroundColor(Color.parseColor("#003865"));
			Button cancelButton = (Button) logoutDialog.findViewById(R.id.logout_cancel_button);
			cancelButton.setBackgroundColor(Color.parseColor("#003865"));

			okButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					logoutDialog.dismiss();
					// After logout the host is cast to the home activity and finished; any other
					// context type throws ClassCastException here.
					AccountManager.get().logout();
					((IgnitorHome) mContext).finish();
				}
			});

			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					logoutDialog.dismiss();
				}
			});
			logoutDialog.show();
		} else if (elementName.equalsIgnoreCase("Times")) {
			launchActivity("com.b2c.cengage", "com.altelin.ignitor.IgnitorTimes");
		} else if (elementName.equalsIgnoreCase("Redeem")) {
			launchActivity("com.b2c.cengage", "com.altelin.ignitor.QrScannerActivity");
		} else if (elementName.equalsIgnoreCase("Scan QrCode")) {
			launchActivity("com.b2c.cengage", "com.altelin.ignitor.AssestQRScannerActivity");
		} else if (elementName.equalsIgnoreCase("Portal") || elementName.equalsIgnoreCase("Dashboard")) {
			// Portal and Dashboard both open the portal web view at the server's base URL;
			// Dashboard also gets a title and an empty path extra.
			Intent activityLauncher = new Intent(Intent.ACTION_MAIN);
			activityLauncher.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

			activityLauncher.setComponent(new ComponentName("com.b2c.cengage",
					"com.altelin.ignitor.PortalWebviewActivity"));
			String url = DeviceUtils.getProtocol(mContext) + DeviceUtils.getServerIp(mContext);
			activityLauncher.putExtra("KEY_BASE_URL", url);

			if (elementName.equalsIgnoreCase("dashboard")) {
				activityLauncher.putExtra("KEY_TITLE", "Dashboard");
				activityLauncher.putExtra("KEY_URL_PATH", "");
			}
			mContext.startActivity(activityLauncher);
		}
	}

	public void toggleDrawerState() {
		if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
			mDrawerLayout.closeDrawer(Gravity.START);
		} else {
			mDrawerLayout.openDrawer(Gravity.START);
		}
	}

	/**
	 * Sends a classroom code to the server off the main thread, showing a progress dialog until
	 * the reply arrives.
	 */
	class JoinClassroomAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is built once with its message and reused; each run only shows it.
			if(pd == null){
				pd = new ProgressDialog(mContext);
				pd.setMessage("Please wait...");
				pd.setCanceledOnTouchOutside(false);
			}
			pd.show();
		}

		@Override
		protected String doInBackground(String... strings) {
			// The entered code is sent as class_code to the classroom endpoint on the configured
			// server.
			String url = DeviceUtils.getServerAddress(mContext) + "/api/v2/user/add_to_classroom_by_code";
			HashMap<String,String> params = new HashMap<>();
			params.put("class_code",strings[0]);

			String response = NetworkHelper.getJsonResponse(url,params,mContext);
			// If the reply parses as JSON, its message field replaces it; on a JSONException the
			// raw reply is returned and shown as is.
			try {
				JSONObject jsonObject = new JSONObject(response);
				response = jsonObject.getString("message");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			// Runs on the main thread, dismissing the shared dialog and toasting the text returned
			// by doInBackground.
			pd.dismiss();
			Toast.makeText(mContext,s,Toast.LENGTH_SHORT).show();
		}
	}

}

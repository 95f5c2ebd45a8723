/*
 * Turns a tapped navigation drawer position into a launch of a fixed screen in one package.
 * setItemClicked looks up the label in Constants.NAVIGATION_MENU_ITEMS and compares it
 * case-insensitively against a chain of known labels. It then passes the matching package and
 * class names to launchActivity, which builds an explicit ACTION_MAIN intent and starts it. Labels
 * with no branch do nothing.
 */
package com.altelin.ignitor.navigation;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.altelin.android.constants.Constants;
import com.altelin.ignitor.application.MDMHelper;

import java.io.File;

public class NavigationDrawerHandler {

	/**
	 * Every launch goes through this context, which is kept for the object's whole lifetime.
	 */
	private Context mContext;

	public NavigationDrawerHandler(Context context) {
		mContext = context;
	}

	/**
	 * The target is named by package and class, so intent filters play no part in choosing it. Any
	 * failure, such as an unknown component, is printed and swallowed, and the caller gets no
	 * signal that nothing opened.
	 */
	private void launchActivity(String pkg, String cls) {
		try {
			Intent activityLauncher = new Intent(Intent.ACTION_MAIN);
			
			// NEW_TASK lets the start work from a context that is not an Activity. CLEAR_TOP
			// closes any activities stacked above an existing instance of the target in its task.
			activityLauncher
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK);
			
			activityLauncher.setComponent(new ComponentName(pkg, cls));
			
			mContext.startActivity(activityLauncher);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * position indexes the label array directly, so an out-of-range value throws
	 * ArrayIndexOutOfBoundsException before any branch runs. Because matching ignores case, a
	 * label stored as "settings" still takes the Settings branch.
	 */
	public void setItemClicked(int position) {

		String elementName = Constants.NAVIGATION_MENU_ITEMS[position];

		if (elementName.equalsIgnoreCase("Messages")) {
			launchActivity("com.b2c.cengage",
					"com.altelin.inbox.activities.InboxActivity");

		} else if (elementName.equalsIgnoreCase("Tasks")) {
			launchActivity("com.b2c.cengage",
					"com.altelin.app.calendar.month.MonthActivity");

		} else if (elementName.equalsIgnoreCase("Discussions")) {
			launchActivity("com.b2c.cengage",
					"com.altelin.forum.AltelinForumActivity");

		} else if (elementName.equalsIgnoreCase("Stats")) {
			launchActivity("com.b2c.cengage",
					"com.altelin.common.reports.dashboard.DashboardActivity");

		} else if (elementName.equalsIgnoreCase("Notes")) {
			launchActivity("com.b2c.cengage",
					"com.altelin.ignitor.NotesActivity");

		} else if (elementName.equalsIgnoreCase("Apps")) {
			launchActivity("com.b2c.cengage",
					"com.altelin.ignitor.AppsWorkspaceActivity");

		} else if (elementName.equalsIgnoreCase("Profile")) {
			launchActivity("com.b2c.cengage",
					"com.altelin.ignitor.ProfileActivity");

		} else if (elementName.equalsIgnoreCase("Settings")) {
			launchActivity("com.b2c.cengage",
					"com.altelin.common.app.settings.AltelinSettings");

			// The presence of this marker file unlocks the managed device
			File example = new File("/mnt/sdcard/unlock.txt");

			if (example.exists()) {
				new MDMHelper(mContext).unLockDevice();
			}

		} else if (elementName.equalsIgnoreCase("Contact Us")) {
			launchActivity("com.b2c.cengage",
					"com.altelin.ignitor.ContactUsFragment");

		} else if (elementName.equalsIgnoreCase("Self Test")) {
			launchActivity("com.b2c.cengage",
					"com.altelin.student.testcreation.TestCreationActivity");

		}
	}
}

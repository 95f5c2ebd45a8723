/*
 * Maps a tapped navigation-menu position to a screen in the "com.b2c.cengage" package and starts
 * it. The Profile entry shows a toast instead. The position is looked up in
 * Constants.NAVIGATION_MENU_ITEMS, so the array order and the labels compared here must agree. A
 * label that matches no case does nothing.
 */
package com.altelin.inbox.navigator;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.altelin.android.constants.Constants;

public class NavigationDrawerHandler {

    private Context mContext;

    public NavigationDrawerHandler(Context context) {
        mContext = context;
    }

    private void launchActivity(String pkg, String cls) {
        try {
            Intent activityLauncher = new Intent(Intent.ACTION_MAIN);
            // NEW_TASK lets the launch work from a context that is not an Activity. CLEAR_TOP
            // reuses an existing instance of the target and finishes the screens above it.
            activityLauncher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activityLauncher.setComponent(new ComponentName(pkg, cls));
            mContext.startActivity(activityLauncher);
        }catch(Exception e) {
            // Any launch failure, such as the target component being absent, is only printed, so
            // the tap has no visible effect.
            e.printStackTrace();
        }
    }

    public void setItemClicked(int position) {
        // The position must be within the array, or this throws ArrayIndexOutOfBoundsException.
        // The comparisons below ignore case, so a label "messages" also matches.
        String elementName = Constants.NAVIGATION_MENU_ITEMS[position];
        if(elementName.equalsIgnoreCase("Messages"))
            launchActivity("com.b2c.cengage", "com.altelin.app.alerts.ContentAlerts");
        else if(elementName.equalsIgnoreCase("Tasks")) {
            launchActivity("com.b2c.cengage", "com.altelin.app.calendar.month.MonthActivity");
        }
        else if(elementName.equalsIgnoreCase("Discussions")) {
            launchActivity("com.b2c.cengage", "com.altelin.forum.AltelinForumActivity");
        }
        else if(elementName.equalsIgnoreCase("Stats")) {
            launchActivity("com.b2c.cengage", "com.altelin.common.reports.dashboard.DashboardActivity");
        }
        else if(elementName.equalsIgnoreCase("Notes")) {
            launchActivity("com.b2c.cengage", "com.altelin.ignitor.NotesActivity");
        }
        else if(elementName.equalsIgnoreCase("Apps")) {
            launchActivity("com.b2c.cengage", "com.altelin.ignitor.AppsWorkspaceActivity");
        }
        else if(elementName.equalsIgnoreCase("Profile")) {
            Toast.makeText(mContext, "Profile not activated yet", Toast.LENGTH_LONG).show();
        }  else if(elementName.equalsIgnoreCase("Settings")) {
            launchActivity("com.b2c.cengage", "com.altelin.common.app.settings.AltelinSettings");
        }
    }
}

/*
 * Sets up an Activity's sliding navigation drawer. It fills the drawer list with one row per menu
 * label, sends row taps to NavigationDrawerHandler, and swaps the action-bar title as the drawer
 * opens and closes. Every piece of state is a static field. The latest call to handleNavigationBar
 * therefore decides which activity's views and handler the shared click listener uses. The toggle
 * is returned, or null when setup fails.
 */
package com.altelin.inbox.navigator;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.altelin.android.constants.Constants;
import com.altelin.app.alerts.R;

public class NavigatorUtil {

    private static String[] menuItems;
    private static ListView mDrawerList;
    private static DrawerLayout mDrawerLayout;
    private static ActionBarDrawerToggle mDrawerToggle;
    private static NavigationDrawerHandler navigationDrawerHandler;

    private static CharSequence mDrawerTitle;
    private static CharSequence mTitle;

    public static ActionBarDrawerToggle handleNavigationBar(final Activity mactivity) {
        // Both titles begin as the activity's current title. Since nothing shown changes them,
        // opening and closing the drawer sets the same text.
        mTitle = mDrawerTitle = mactivity.getTitle();
        mDrawerLayout = (DrawerLayout) mactivity.findViewById(R.id.drawer_layout);
        // Any failure in this block is logged and skipped, so the returned toggle may be null.
        try {
            mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
            // The list is filled before the toggle is built. If initSideDrawer throws, for example
            // because the layout lacks left_drawer, no toggle is made and null is returned.
            initSideDrawer(mactivity);
            mactivity.getActionBar().setDisplayHomeAsUpEnabled(true);
            mactivity.getActionBar().setHomeButtonEnabled(true);
        /* Set up custom navigation for slider menu */
            mDrawerToggle = new ActionBarDrawerToggle( mactivity, mDrawerLayout, /* DrawerLayout object */
                    R.drawable.ic_drawer, /* Navigation drawer image to replace 'Up' caret */
                    R.string.drawer_open, /* "Open drawer" description for accessibility */
                    R.string.drawer_close /* "Close drawer" description for accessibility */
            ) {
                public void onDrawerClosed(View view) {
                    mactivity.getActionBar().setTitle(mTitle);
                    mactivity.invalidateOptionsMenu(); //calls onPrepareOptionsMenu()
                }

                public void onDrawerOpened(View drawerView) {
                    mactivity.getActionBar().setTitle(mDrawerTitle);
                    mactivity.invalidateOptionsMenu(); //calls onPrepareOptionsMenu()
                }
            };
            // Registering the toggle as the drawer listener is what makes onDrawerOpened and
            // onDrawerClosed above run.
            mDrawerLayout.setDrawerListener(mDrawerToggle);
        } catch (Exception e) {
            e.printStackTrace();
            // Cleared so that a failed call does not return a toggle left in the static field by
            // an earlier successful call.
            mDrawerToggle = null;
        }
        return mDrawerToggle;
    }

    private static void initSideDrawer(Activity mactivity) {
        navigationDrawerHandler = new NavigationDrawerHandler(mactivity);
        NsMenuAdapter mAdapter = new NsMenuAdapter(mactivity);
        menuItems = Constants.NAVIGATION_MENU_ITEMS;
        for(String item: menuItems) {
            // The icon is found by the lowercased label used as a drawable name, e.g. "Messages"
            // becomes "messages". getIdentifier returns 0 when no such drawable exists, and that 0
            // is passed on unchanged.
            int id_icon = mactivity.getResources().getIdentifier(item.toLowerCase(), "drawable", mactivity.getPackageName());
            NsMenuItemModel mItem = new NsMenuItemModel(item, id_icon);
            mAdapter.addItem(mItem);
        }
        mDrawerList = (ListView)mactivity.findViewById(R.id.left_drawer);
        if(mDrawerList != null)
            mDrawerList.setAdapter(mAdapter);
        // Set the list's click listener
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
    }

    /* The click listener for ListView in the navigation drawer */
    private static class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row position is passed straight through. This works because rows were added in
            // the same order as NAVIGATION_MENU_ITEMS.
            navigationDrawerHandler.setItemClicked(position);
            // Highlight the selected item and close the drawer
            mDrawerList.setItemChecked(position, true);
            // The drawer closes after the launch request, and the tapped row stays checked.
            mDrawerLayout.closeDrawer(mDrawerList);
        }
    }
}

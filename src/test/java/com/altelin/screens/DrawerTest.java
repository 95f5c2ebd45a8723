package com.altelin.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.altelin.ignitor.R;
import com.altelin.ignitor.application.Preferences;
import com.altelin.ui.navigation.NavigationDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The side drawer of the course screens (com.altelin.ui.navigation): each item opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    private static final String[] ITEMS = {"Profile", "Store", "Redeem", "Scan QrCode", "Contact Us", "Settings", "Apps", "Logout"};

    @Test
    public void eachItemOpensItsScreen() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DrawerLayout drawerLayout = new DrawerLayout(host);
        drawerLayout.setId(R.id.drawer_layout);
        ListView menu = new ListView(host);
        menu.setId(R.id.left_drawer);
        drawerLayout.addView(menu, new DrawerLayout.LayoutParams(300, DrawerLayout.LayoutParams.MATCH_PARENT, android.view.Gravity.START));
        host.setContentView(drawerLayout);
        new NavigationDrawer(host, ITEMS).initialize(R.id.drawer_layout, R.id.left_drawer);

        // the rows: each item's title, with the icon named after it
        TextView title = menu.getAdapter().getView(3, null, menu).findViewById(R.id.menurow_title);
        assertEquals("Scan QrCode", title.getText().toString());
        assertEquals(R.drawable.scanqrcode, ((com.altelin.ignitor.navigation.NsMenuItemModel) menu.getAdapter().getItem(3)).iconRes);

        String[] screens = {"com.altelin.ignitor.ProfileActivity", "com.altelin.ignitor.StoreFragmentActivity",
                "com.altelin.ignitor.QrScannerActivity", "com.altelin.ignitor.AssestQRScannerActivity",
                "com.altelin.ignitor.ContactUs", "com.altelin.common.app.settings.AltelinSettings",
                "com.altelin.ignitor.AppsWorkspaceActivity"};
        for (int i = 0; i < screens.length; i++) {
            menu.performItemClick(null, i, i);
            Intent started = shadowOf(host).getNextStartedActivity();
            assertEquals(ITEMS[i], screens[i], started.getComponent().getClassName());
        }

        Preferences.getInstance(host).setAutologinToken("token-1");
        menu.performItemClick(null, 7, 7);
        Dialog logout = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to log out", ((TextView) logout.findViewById(R.id.Do_you_want_logout)).getText().toString());
        logout.findViewById(R.id.logout_cancel_button).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        menu.performItemClick(null, 7, 7);
        ShadowDialog.getLatestDialog().findViewById(R.id.logout_ok_button).performClick();
        assertEquals("com.altelin.ignitor.LoginOptionsActivity",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", Preferences.getInstance(host).getAutologinToken());
    }

    @Test
    public void theLegacyProfileShowsTheSignedInUserAndAppsSaysWhenThereAreNone() {
        // the user and profile rows the legacy sign-in keeps
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        resolver.insert(com.altelin.android.lib.pojos.UserEntry.CONTENT_URI, com.altelin.android.lib.pojos.UserEntry.getContentValues(
                new com.altelin.android.lib.pojos.UserEntry("CEN-1003", "School#2024", 202310, 4101, 1, 2, "42", "ravi.kumar@example.com")));
        resolver.insert(com.altelin.android.lib.pojos.ProfileDataEntry.CONTENT_URI, com.altelin.android.lib.pojos.ProfileDataEntry.getContentValues(
                new com.altelin.android.lib.pojos.ProfileDataEntry(1003, "9-B", "Ravi Kumar", null, null), 99));
        Preferences.getInstance(RuntimeEnvironment.getApplication()).setAltelinId("CEN-1003");

        Activity profile = Robolectric.buildActivity(com.altelin.ignitor.ProfileActivity.class).setup().get();
        assertEquals("Ravi", ((TextView) profile.findViewById(R.id.student_name)).getText().toString());
        assertEquals("ravi.kumar@example.com", ((TextView) profile.findViewById(R.id.student_email)).getText().toString());
        assertEquals("CEN-1003", ((TextView) profile.findViewById(R.id.altelin_id)).getText().toString());

        Activity apps = Robolectric.buildActivity(com.altelin.ignitor.AppsWorkspaceActivity.class).setup().get();
        assertEquals("There are no apps available at this time", ((TextView) apps.findViewById(R.id.default_text)).getText().toString());
    }
}

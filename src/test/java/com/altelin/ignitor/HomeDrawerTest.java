package com.altelin.ignitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.altelin.edm.samsung.StubProvider;
import com.altelin.ignitor.application.MDMHelper;
import com.altelin.ignitor.application.Preferences;
import com.altelin.ignitor.navigation.NavigationDrawer;
import com.altelin.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import backend.BackendServer;

/** The home screen's side drawer (navigation.NavigationDrawer): each item opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeDrawerTest {

    private BackendServer server;
    private IgnitorHome home;

    @Before
    public void signIn() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        server = TestBackend.start();
        home = HomeTest.signInToHome("asha.rao@example.com", "Reader#2024").get();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    private ListView menu() {
        return home.findViewById(R.id.left_drawer);
    }

    private String tap(int item) {
        menu().performItemClick(null, item, item);
        Intent next = shadowOf(home).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theMenuButtonOpensTheDrawerWhoseItemsOpenTheirScreens() throws Exception {
        home.findViewById(R.id.home_navigation_menu).performClick();
        // the drawer slides in as the screen is drawn
        View screen = home.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            screen.draw(canvas);
        }
        assertTrue(home.<DrawerLayout>findViewById(R.id.drawer_layout).isDrawerOpen(Gravity.START));
        assertEquals(7, menu().getAdapter().getCount());
        String[] screens = {NewProfileActivity.class.getName(), StoreFragmentActivity.class.getName(),
                QrScannerActivity.class.getName(), "com.altelin.ignitor.AssestQRScannerActivity",
                ContactUs.class.getName(), SupportActivity.class.getName()};
        for (int i = 0; i < screens.length; i++) {
            assertEquals(screens[i], tap(i));
        }

        // Logout asks first; cancel keeps the user signed in
        menu().performItemClick(null, 6, 6);
        Dialog logout = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to log out?", ((TextView) logout.findViewById(R.id.Do_you_want_logout)).getText().toString());
        logout.findViewById(R.id.logout_cancel_button).performClick();
        assertFalse(home.isFinishing());
        menu().performItemClick(null, 6, 6);
        ShadowDialog.getLatestDialog().findViewById(R.id.logout_ok_button).performClick();
        assertEquals(LoginOptionsActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertEquals("", Preferences.getInstance(home).getAutologinToken());
    }

    /** Items of other builds' and the teacher's menus, on the same drawer. */
    @Test
    public void joinClassroomSettingsAndDashboard() throws Exception {
        new NavigationDrawer(home, new String[]{"Join Classroom", "Settings", "Dashboard"}, R.drawable.ic_dp_02).initialize(home);

        tap(0);
        AlertDialog join = (AlertDialog) ShadowDialog.getLatestDialog();
        find(join.getWindow().getDecorView(), EditText.class).setText("CLS7Z-2024");
        join.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        int shown = ShadowToast.shownToastCount();
        TestBackend.idleUntil(() -> ShadowToast.shownToastCount() > shown);
        assertEquals("Invalid classroom code", ShadowToast.getTextOfLatestToast());
        tap(0);
        join = (AlertDialog) ShadowDialog.getLatestDialog();
        find(join.getWindow().getDecorView(), EditText.class).setText("cls8a-2024");
        join.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.idleUntil(() -> "You have joined Class 8 8-A".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        // Settings; an unlock file on the card also unlocks a locked device
        Robolectric.setupContentProvider(StubProvider.class, StubProvider.AUTHORITY);
        DevicePolicyManager dpm = (DevicePolicyManager) home.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(new ComponentName("com.altelin.edm.samsung", "com.altelin.edm.samsung.AltelinAdmin"));
        new MDMHelper(home).lockDevice();
        TestBackend.idleUntil(() -> StubProvider.isLocked() && StubProvider.isDisabled("com.google.android.music"));
        File unlock = new File("/mnt/sdcard/unlock.txt");
        assertEquals("com.altelin.common.app.settings.AltelinSettings", tap(1));
        assertTrue(StubProvider.isLocked());
        unlock.getParentFile().mkdirs();
        try {
            unlock.createNewFile();
            assertEquals("com.altelin.common.app.settings.AltelinSettings", tap(1));
            // (the last app of the lock's list is enabled again)
            TestBackend.idleUntil(() -> !StubProvider.isLocked() && !StubProvider.isDisabled("com.google.android.music"));
        } finally {
            unlock.delete();
        }

        // the teacher's dashboard: the portal page, signed in
        menu().performItemClick(null, 2, 2);
        Intent dashboard = shadowOf(home).getNextStartedActivity();
        assertEquals(PortalWebviewActivity.class.getName(), dashboard.getComponent().getClassName());
        PortalWebviewActivity portal = Robolectric.buildActivity(PortalWebviewActivity.class, dashboard).setup().get();
        assertEquals("Dashboard", portal.getTitle().toString());
        WebView page = portal.findViewById(R.id.webview);
        assertEquals("https://127.0.0.1", shadowOf(page).getLastLoadedUrl());
        assertEquals(Preferences.getInstance(home).getAutologinToken(), shadowOf(page).getLastAdditionalHttpHeaders().get("Authorization"));
    }
}

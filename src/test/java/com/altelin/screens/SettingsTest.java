package com.altelin.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.altelin.android.lib.pojos.ConfigEntry;
import com.altelin.android.lib.pojos.EventLogEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.common.app.editprofile.EventLog;
import com.altelin.common.app.settings.AboutAppActivity;
import com.altelin.common.app.settings.AltelinSettings;
import com.altelin.common.app.settings.PasswordDialog;
import com.altelin.ignitor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Settings (side drawer "Settings"): its rows, the event log, About, and the password gate. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void theRowsOpenTheEventLogAndAbout() {
        Log.event(RuntimeEnvironment.getApplication(), "Inbox Sync Failure - check with admin",
                EventLogEntry.EventLogType.USER, "SyncService", "1001");
        AltelinSettings settings = open();
        assertEquals(java.util.Arrays.asList("Event Log", "About", "Sync All", "Request all messages"), rows(settings));

        Intent eventLog = tap(settings, "Event Log");
        assertEquals(EventLog.class.getName(), eventLog.getComponent().getClassName());
        ViewGroup content = Robolectric.buildActivity(EventLog.class, eventLog).setup().get().findViewById(android.R.id.content);
        ListView events = (ListView) content.getChildAt(0);
        assertTrue(((String) events.getAdapter().getItem(0)).endsWith("USER\nInbox Sync Failure - check with admin"));

        Intent about = tap(settings, "About");
        AboutAppActivity aboutScreen = Robolectric.buildActivity(AboutAppActivity.class, about).setup().get();
        assertEquals("About Us", text(aboutScreen, R.id.about_title));
        assertTrue(text(aboutScreen, R.id.licenseText).startsWith("The books and other content in this app are licensed"));
        assertEquals("1.0", text(aboutScreen, R.id.hardwareVersion));
        aboutScreen.findViewById(R.id.privacy_policy).performClick();
        assertEquals("file:///android_asset/privacyPolicy.html",
                shadowOf((WebView) aboutScreen.findViewById(R.id.license_webview)).getLastLoadedUrl());
    }

    @Test
    public void recoveringHomeworksNeedsTheSettingsPassword() {
        ConfigEntry.updateConfig(RuntimeEnvironment.getApplication(), new ConfigEntry("is_ace", "true", "device", null));
        DeviceUtils.reloadDeviceData(RuntimeEnvironment.getApplication());
        Intent gate = tap(open(), "Recover Home Works");

        PasswordDialog dialog = Robolectric.buildActivity(PasswordDialog.class, gate).setup().get();
        assertEquals("Please enter your password", submit(""));
        assertFalse(dialog.isFinishing());
        assertEquals("Invalid Password!", submit("recover"));
        assertFalse(dialog.isFinishing());
        assertFalse(homeworksRequested());

        Robolectric.buildActivity(PasswordDialog.class, gate).setup();
        submit("<PASSWORD>");
        assertTrue(homeworksRequested());
    }

    private static String submit(String password) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.password_input_layout_password)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static boolean homeworksRequested() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.b2c.cengage.com.altelin.get.homeworks".equals(i.getAction()));
    }

    static AltelinSettings open() {
        // as the side drawer's "Settings" starts it
        return Robolectric.buildActivity(AltelinSettings.class,
                new Intent(Intent.ACTION_MAIN).setClassName("com.b2c.cengage", "com.altelin.common.app.settings.AltelinSettings")).setup().get();
    }

    static List<String> rows(Activity settings) {
        ListAdapter adapter = ((ListView) settings.findViewById(R.id.listview)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add((String) adapter.getItem(i));
        }
        return rows;
    }

    /** Taps the row and answers the screen it starts. */
    static Intent tap(Activity settings, String row) {
        ListView list = settings.findViewById(R.id.listview);
        View view = list.getAdapter().getView(rows(settings).indexOf(row), null, list);
        view.findViewById(R.id.setting_name).performClick();
        return shadowOf(settings).getNextStartedActivity();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}

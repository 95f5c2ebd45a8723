package com.altelin.screens;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.widget.EditText;
import android.widget.TextView;

import com.altelin.android.datamanagers.UserManager;
import com.altelin.ignitor.NewProfileActivity;
import com.altelin.ignitor.R;
import com.altelin.ignitor.application.Preferences;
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
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import backend.BackendServer;

/** Profile (side drawer, home profile picture): view, edit and save, photo upload, password change. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private BackendServer server;
    private NewProfileActivity profile;

    @Before
    public void open() throws Exception {
        server = TestBackend.start();
        SignedIn.as("asha.rao@example.com", "Reader#2024");
        // as the side drawer's "Profile" starts it
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("com.b2c.cengage", "com.altelin.ignitor.NewProfileActivity");
        profile = Robolectric.buildActivity(NewProfileActivity.class, intent).setup().get();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void editedDetailsAreSavedAndAnEmptyNameIsRefused() throws Exception {
        assertEquals("Asha Rao", text(R.id.profile_name));
        assertEquals("Class 8", text(R.id.profile_grade));

        profile.findViewById(R.id.edit_profile).performClick();
        assertTrue(profile.findViewById(R.id.profile_name).isEnabled());
        ((EditText) profile.findViewById(R.id.profile_name)).setText("");
        assertEquals("Name can't be blank", done());

        profile.findViewById(R.id.edit_profile).performClick();
        ((EditText) profile.findViewById(R.id.profile_name)).setText("Asha R. Rao");
        ((AppCompatSpinner) profile.findViewById(R.id.select_grade)).setSelection(4); // "9"
        assertEquals("Profile updated", done());
        assertEquals("Class 9", text(R.id.profile_grade));
        String saved = UserManager.getProfileJson(Preferences.getInstance(profile).getAltelinId());
        assertTrue(saved, saved.contains("Asha R. Rao") && saved.contains("\"grade\":\"9\""));
    }

    @Test
    public void aPictureFromTheGalleryIsUploaded() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        profile.findViewById(R.id.contact_image).performClick();
        AlertDialog source = (AlertDialog) ShadowDialog.getLatestDialog();
        source.getListView().performItemClick(null, 1, 1); // "Choose from Library"
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        assertEquals("Upload Done ", toast());
        String photo = Preferences.getInstance(profile).getUserProfileImageURL();
        try (InputStream in = new URL("https://127.0.0.1:" + server.port() + photo).openStream()) {
            assertArrayEquals(Files.readAllBytes(picture.toPath()), readAll(in));
        }
    }

    @Test
    public void thePasswordChangesOnlyWithTheOldPasswordAndThenSignsOut() throws Exception {
        profile.findViewById(R.id.set_password).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        setPasswords(dialog, "Reader#2024", "Reader#2025", "Reader#2052");
        assertEquals("Passwords don't match", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        setPasswords(dialog, "Reader#9999", "Reader#2025", "Reader#2025");
        assertTrue(toast().contains("Old password is incorrect"));
        assertTrue(!profile.isFinishing());

        profile.findViewById(R.id.set_password).performClick();
        setPasswords(dialog, "Reader#2024", "Reader#2025", "Reader#2025");
        assertTrue(toast().contains("Password changed"));
        TestBackend.idleUntil(profile::isFinishing);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (next != null && next.getComponent() != null && !next.getComponent().getClassName().endsWith("LoginOptionsActivity")) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals("com.altelin.ignitor.LoginOptionsActivity", next.getComponent().getClassName());
        assertEquals("", Preferences.getInstance(profile).getAutologinToken());
    }

    private void setPasswords(AlertDialog dialog, String old, String fresh, String confirm) {
        ((EditText) dialog.findViewById(R.id.old_password)).setText(old);
        ((EditText) dialog.findViewById(R.id.new_password)).setText(fresh);
        ((EditText) dialog.findViewById(R.id.confirm_password)).setText(confirm);
        dialog.findViewById(R.id.fab_update_password).performClick();
    }

    /** DONE: sends the edit and answers the reply's message. */
    private String done() throws Exception {
        profile.findViewById(R.id.edit_profile).performClick();
        return toast();
    }

    private static String toast() throws Exception {
        int shown = ShadowToast.shownToastCount();
        TestBackend.idleUntil(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    private String text(int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}

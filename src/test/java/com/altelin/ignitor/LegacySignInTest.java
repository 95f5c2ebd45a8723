package com.altelin.ignitor;

import static com.altelin.ignitor.SignInJobsTest.googleAccount;
import static com.altelin.ignitor.SignInJobsTest.started;
import static com.altelin.ignitor.SignInJobsTest.startedForResult;
import static com.altelin.ignitor.SignInJobsTest.toast;
import static com.altelin.ignitor.SignInJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import com.altelin.android.lib.pojos.UserEntry;
import com.altelin.ignitorlite.userregistration.RegisterPowerchip;
import com.altelin.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The legacy sign-in: LoginActivity and SignUpActivity, SignInManager, RegisterPowerchip. */
@RunWith(RobolectricTestRunner.class)
public class LegacySignInTest {

    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        // a device has an ANDROID_ID (the sign-in calls send it); Robolectric's is unset
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        server = TestBackend.start();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** The legacy login screen, opened the way the settings screen opens it. */
    private static LoginActivity loginScreen() {
        Intent open = new Intent().setComponent(new ComponentName("com.b2c.cengage", "com.altelin.ignitor.LoginActivity"));
        return Robolectric.buildActivity(LoginActivity.class, open).setup().get();
    }

    private static String error(final Activity activity, final int id) throws Exception {
        TestBackend.idleUntil(() -> ((EditText) activity.findViewById(id)).getError() != null);
        return ((EditText) activity.findViewById(id)).getError().toString();
    }

    private static void signIn(LoginActivity screen, String id, String password) {
        type(screen, R.id.email, id);
        type(screen, R.id.password, password);
        screen.findViewById(R.id.sign_in_button).performClick();
    }

    /** RegisterPowerchip opens the legacy course list. */
    private static void assertCourseListFollows(Intent registerPowerchip) throws Exception {
        assertEquals(RegisterPowerchip.class.getName(), registerPowerchip.getComponent().getClassName());
        RegisterPowerchip chip = Robolectric.buildActivity(RegisterPowerchip.class, registerPowerchip).setup().get();
        Intent courses = shadowOf(chip).getNextStartedActivity();
        assertEquals(new ComponentName("com.b2c.cengage", "com.altelin.ignitor.CoursesScreenActivity"), courses.getComponent());
        assertTrue(courses.getBooleanExtra("FIRST_LAUNCH", false));
        assertTrue(chip.isFinishing());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.b2c.cengage.com.altelin.data.sync.all".equals(i.getAction())));
    }

    @Test
    public void loginThenRegisterPowerchip() throws Exception {
        LoginActivity screen = loginScreen();
        signIn(screen, "", "");
        assertEquals("Incorrect Username!", error(screen, R.id.email));

        signIn(screen, "asha.rao@example.com", "Reader#2023");
        assertEquals("Invalid user id or password", toast());

        signIn(screen, "asha.rao@example.com", "Reader#2024");
        assertCourseListFollows(started(screen));
        assertTrue(screen.isFinishing());

        // the next time the password is checked against the one this device stored
        screen = loginScreen();
        signIn(screen, "asha.rao@example.com", "Reader#2023");
        assertEquals("Incorrect Password!", error(screen, R.id.password));
        signIn(screen, "asha.rao@example.com", "Reader#2024");
        Intent registerPowerchip = started(screen);
        assertEquals(RegisterPowerchip.class.getName(), registerPowerchip.getComponent().getClassName());

        // a parent goes to the portal instead, over the server's protocol
        ContentValues parent = new ContentValues();
        parent.put("type", "parent");
        RuntimeEnvironment.getApplication().getContentResolver().update(UserEntry.CONTENT_URI, parent, null, null);
        RegisterPowerchip chip = Robolectric.buildActivity(RegisterPowerchip.class, registerPowerchip).setup().get();
        assertEquals("https://127.0.0.1", shadowOf(chip).getNextStartedActivity().getStringExtra("KEY_BASE_URL"));
    }

    @Test
    public void signUpThenSignIn() throws Exception {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.sign_up_screen).performClick();
        Intent open = shadowOf(login).getNextStartedActivity();
        SignUpActivity screen = Robolectric.buildActivity(SignUpActivity.class, open).setup().get();

        screen.findViewById(R.id.signup_button).performClick();
        assertEquals("Name field can't be empty", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.name_edit, "Kiran Rao");
        type(screen, R.id.email_edit, "asha.rao@example.com");
        type(screen, R.id.password_edit, "Kiran#2024");
        type(screen, R.id.confirm_password_edit, "Kiran#2025");
        screen.findViewById(R.id.signup_button).performClick();
        assertEquals("Passwords do not match", ((EditText) screen.findViewById(R.id.confirm_password_edit)).getError().toString());
        type(screen, R.id.confirm_password_edit, "Kiran#2024");
        screen.findViewById(R.id.signup_button).performClick();
        assertEquals("Email already registered.Go back and Login.", toast());

        type(screen, R.id.email_edit, "kiran.rao@example.com");
        screen.findViewById(R.id.signup_button).performClick();
        assertEquals("User Created Successfully! Please Wait...", toast());
        assertCourseListFollows(started(screen));

        screen = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        screen.findViewById(R.id.sign_in_screen).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void googleOnTheSignUpScreen() throws Exception {
        SignUpActivity screen = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        screen.findViewById(R.id.google_sign_in_button).performClick();
        shadowOf(screen).receiveResult(startedForResult(screen, "com.google.android.gms.auth.GOOGLE_SIGN_IN").intent,
                Activity.RESULT_OK, googleAccount("g-1004", "gita.das@example.com", "Gita Das",
                        screen.getString(R.string.server_client_id)));
        assertCourseListFollows(started(screen));
    }
}

package com.altelin.ignitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.Settings;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.altelin.android.lib.pojos.ConfigEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitor.application.Preferences;
import com.altelin.lib.AccountManager;
import com.altelin.testing.StartedServices;
import com.altelin.testing.TestBackend;
import com.altelin.timeusermanager.TimeService;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;

import backend.BackendServer;

/** The new sign-in screens, from the launcher, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

    static final ComponentName HOME = new ComponentName("com.b2c.cengage", "com.altelin.ignitor.IgnitorHome");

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

    /** The next activity the screen starts (permission requests aside), once the server has answered. */
    static Intent started(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        TestBackend.idleUntil(() -> {
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null) {
                    next[0] = i;
                    return true;
                }
            }
            return false;
        });
        return next[0];
    }

    /** The next toast after the ones already shown. */
    static String toast() throws Exception {
        final int shown = ShadowToast.shownToastCount();
        TestBackend.idleUntil(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static LoginOptionsActivity launcher() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.b2c.cengage");
        return Robolectric.buildActivity(LoginOptionsActivity.class, launch).setup().get();
    }

    /** The e-mail on the first tab: the server's registration check picks sign-in or sign-up. */
    static Intent emailStep(String email) throws Exception {
        LoginOptionsActivity start = launcher();
        type(start, R.id.mobile_entry, email);
        start.findViewById(R.id.fab_mobile_login).performClick();
        Intent next = started(start);
        assertEquals(MobileNumberLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(email, next.getStringExtra("mobile_number"));
        assertTrue(start.isFinishing());
        return next;
    }

    static MobileNumberLoginActivity password(Intent step, String password) {
        MobileNumberLoginActivity screen = Robolectric.buildActivity(MobileNumberLoginActivity.class, step).setup().get();
        type(screen, R.id.mobile_password, password);
        screen.findViewById(R.id.fab_login).performClick();
        return screen;
    }

    @Test
    public void emailAndPasswordOpenHome() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent step = emailStep("asha.rao@example.com");
        assertFalse(step.getBooleanExtra("is_signup", false));

        MobileNumberLoginActivity screen = password(step, "Wrong#1");
        assertEquals("Invalid email or password", toast());
        assertFalse(screen.isFinishing());

        screen = password(step, "");
        assertEquals("Please enter a password", ShadowToast.getTextOfLatestToast());

        screen = password(step, "Reader#2024");
        assertEquals(HOME, started(screen).getComponent());
        assertTrue(screen.isFinishing());
        assertEquals("CEN-1001", ctx.getSharedPreferences("USER_INFO", Context.MODE_PRIVATE).getString("altelin_id", null));
        assertFalse(Preferences.getInstance(ctx).getAutologinToken().isEmpty());
        // the math library the test questions and the reader load
        assertTrue(new java.io.File("/data/data/com.b2c.cengage/MathJax/MathJax.js").isFile());
    }

    @Test
    public void incompleteProfileGoesThroughGradeSelection() throws Exception {
        LoginOptionsActivity start = launcher();
        type(start, R.id.mobile_entry, "not-an-address");
        start.findViewById(R.id.fab_mobile_login).performClick();
        assertEquals("Invalid email", ShadowToast.getTextOfLatestToast());

        MobileNumberLoginActivity screen = password(emailStep("new.learner@example.com"), "Learner#2024");
        Intent grades = started(screen);
        assertEquals(GradeSelectionActivity.class.getName(), grades.getComponent().getClassName());
        assertEquals("new.learner@example.com", grades.getStringExtra("login_id"));

        GradeSelectionActivity details = Robolectric.buildActivity(GradeSelectionActivity.class, grades).setup().get();
        details.findViewById(R.id.fab_login).performClick();
        assertEquals("Please fill your name", ShadowToast.getTextOfLatestToast());
        type(details, R.id.name, "Neha Sen");
        details.findViewById(R.id.fab_login).performClick();
        assertEquals("Please select a grade", ShadowToast.getTextOfLatestToast());
        ((AppCompatSpinner) details.findViewById(R.id.select_grade)).setSelection(3);
        type(details, R.id.mobile, "9800000007");
        details.findViewById(R.id.fab_login).performClick();
        assertEquals(HOME, started(details).getComponent());

        // the profile is complete now: the next sign-in goes straight home
        assertEquals(HOME, started(password(emailStep("new.learner@example.com"), "Learner#2024")).getComponent());
    }

    @Test
    public void unknownEmailSignsUp() throws Exception {
        Intent step = emailStep("ravi.new@example.com");
        assertTrue(step.getBooleanExtra("is_signup", false));
        MobileNumberLoginActivity screen = password(step, "Fresh#2024");
        assertEquals("Please provide a password to Signup", ((TextView) screen.findViewById(R.id.login_header)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.forgot_password).getVisibility());
        assertEquals(GradeSelectionActivity.class.getName(), started(screen).getComponent().getClassName());
        // now a registered address
        assertFalse(emailStep("ravi.new@example.com").getBooleanExtra("is_signup", false));
    }

    @Test
    public void schoolIdAndPassword() throws Exception {
        // the second tab of the launcher
        LoginOptionsActivity start = launcher();
        start.findViewById(R.id.mylestone_text).performClick();
        assertEquals(View.VISIBLE, start.findViewById(R.id.mylestone_login_layout).getVisibility());
        type(start, R.id.school_id, "MS-0042");
        start.findViewById(R.id.fab_mobile_login).performClick();
        assertEquals("Please fill all fields to continue.", ShadowToast.getTextOfLatestToast());
        type(start, R.id.school_id_password, "School#2024");
        start.findViewById(R.id.fab_mobile_login).performClick();
        assertEquals(HOME, started(start).getComponent());
        assertTrue(Preferences.getInstance(start).getIsMylestoneLogin());

        // the school-id screen
        SchoolIDLoginActivity screen = Robolectric.buildActivity(SchoolIDLoginActivity.class).setup().get();
        type(screen, R.id.school_id, "MS-0042");
        type(screen, R.id.school_id_password, "school#2024");
        screen.findViewById(R.id.fab_login).performClick();
        assertEquals("Invalid school id or password", toast());
        type(screen, R.id.school_id_password, "School#2024");
        screen.findViewById(R.id.fab_login).performClick();
        assertEquals(HOME, started(screen).getComponent());
        assertTrue(screen.isFinishing());
    }

    static String idToken(String sub, String email, String audience) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String claims = "{\"aud\":\"" + audience + "\",\"sub\":\"" + sub + "\",\"email\":\"" + email
                + "\",\"exp\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
        return b64.encodeToString("{\"alg\":\"RS256\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".c2ln";
    }

    /** What the Google account picker hands back. */
    static Intent googleAccount(String id, String email, String name, String audience) {
        return new Intent().putExtra("id", id).putExtra("email", email).putExtra("display_name", name)
                .putExtra("id_token", idToken(id, email, audience));
    }

    static ShadowActivity.IntentForResult startedForResult(Activity activity, String action) {
        for (ShadowActivity.IntentForResult r; (r = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (action.equals(r.intent.getAction())) {
                return r;
            }
        }
        throw new AssertionError("not started: " + action);
    }

    @Test
    public void googleAndFacebook() throws Exception {
        String client = RuntimeEnvironment.getApplication().getString(R.string.server_client_id);
        LoginOptionsActivity start = launcher();
        start.findViewById(R.id.google_sign_in_button).performClick();
        ShadowActivity.IntentForResult google = startedForResult(start, "com.google.android.gms.auth.GOOGLE_SIGN_IN");
        shadowOf(start).receiveResult(google.intent, Activity.RESULT_OK, new Intent());
        assertEquals("Google signin error", ShadowToast.getTextOfLatestToast());
        start.findViewById(R.id.google_sign_in_button).performClick();
        shadowOf(start).receiveResult(startedForResult(start, "com.google.android.gms.auth.GOOGLE_SIGN_IN").intent,
                Activity.RESULT_OK, googleAccount("g-1004", "gita.das@example.com", "Gita Das", "another-app"));
        assertEquals("Invalid Google token", toast());
        start.findViewById(R.id.google_sign_in_button).performClick();
        shadowOf(start).receiveResult(startedForResult(start, "com.google.android.gms.auth.GOOGLE_SIGN_IN").intent,
                Activity.RESULT_OK, googleAccount("g-1004", "gita.das@example.com", "Gita Das", client));
        assertEquals(HOME, started(start).getComponent());
        assertEquals("CEN-1004", Preferences.getInstance(start).getAltelinId());

        // a new Google account has no grade yet
        start = launcher();
        start.findViewById(R.id.google_sign_in_button).performClick();
        shadowOf(start).receiveResult(startedForResult(start, "com.google.android.gms.auth.GOOGLE_SIGN_IN").intent,
                Activity.RESULT_OK, googleAccount("g-2001", "mira.joshi@example.com", "Mira Joshi", client));
        Intent grades = started(start);
        assertEquals(GradeSelectionActivity.class.getName(), grades.getComponent().getClassName());
        assertEquals(1, grades.getIntExtra("mode", 0));
        assertEquals("mira.joshi@example.com", grades.getStringExtra("login_id"));

        // Facebook (this build hides its button; the screen still wires it)
        start = launcher();
        start.findViewById(R.id.custom_fb_button).performClick();
        ShadowActivity.IntentForResult facebook = startedForResult(start, "com.facebook.LOGIN");
        shadowOf(start).receiveResult(facebook.intent, Activity.RESULT_OK, new Intent()
                .putExtra("access_token", "EAAB-farah").putExtra("user_id", "fb-1005")
                .putExtra("profile", "{\"id\":\"fb-1005\",\"name\":\"Farah Khan\",\"email\":\"farah.khan@example.com\"}"));
        assertEquals(HOME, started(start).getComponent());
        assertEquals("CEN-1005", Preferences.getInstance(start).getAltelinId());
    }

    /** A request to the backend replacement (for the steps a browser, not the app, takes). */
    private static String browse(URL url, String form) throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) url.openConnection();
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void forgotAndResetPassword() throws Exception {
        Intent step = emailStep("asha.rao@example.com");
        MobileNumberLoginActivity screen = Robolectric.buildActivity(MobileNumberLoginActivity.class, step).setup().get();
        screen.findViewById(R.id.forgot_password).performClick();
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://127.0.0.1:" + server.port() + "/users/password/new", browser.getDataString());

        // in the browser: the store's page mails a reset code
        URL page = new URL(browser.getDataString());
        assertTrue(browse(page, null).contains("<form action=\"/users/password\" method=\"post\">"));
        assertTrue(browse(new URL(page, "/users/password"), "user%5Bemail%5D=asha.rao%40example.com")
                .contains("Password reset instructions have been sent"));
        String code = server.lastCodeSentTo("asha.rao@example.com");
        assertNotNull(code);

        // the app's reset dialog (this build hides its link; the NIIT build shows it)
        assertEquals(View.GONE, screen.findViewById(R.id.reset_password).getVisibility());
        screen.findViewById(R.id.reset_password).performClick();
        View dialog = screen.dialogLayout;
        type(dialog, R.id.old_password, "00000000");
        type(dialog, R.id.new_password, "Fresh#2025");
        type(dialog, R.id.confirm_password, "Fresh#2025");
        dialog.findViewById(R.id.fab_update_password).performClick();
        assertEquals("Could not process", toast());
        type(dialog, R.id.old_password, code);
        dialog.findViewById(R.id.fab_update_password).performClick();
        assertEquals("Password updated, please sign in", toast());

        screen = password(step, "Reader#2024");
        assertEquals("Invalid email or password", toast());
        assertEquals(HOME, started(password(step, "Fresh#2025")).getComponent());
    }

    /** The user's session row of this type (1 login, -1 logout): its column, once there. */
    static String session(String type, String column) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(TimeService.CONTENT_URI_SESSION,
                new String[]{column}, "type=?", new String[]{type}, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void signInKeepsTheSessionAndSubscribesThePushChannel() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // the push broker on this machine (mosquitto), as MqttJobTest uses it
        String port = System.getProperty("mqtt.port", "1883");
        ConfigEntry.updateConfig(ctx, new ConfigEntry("mqtt_server_port", port, "server", null));
        Map<String, String> seen = new ConcurrentHashMap<>();
        MqttClient broker = new MqttClient("tcp://127.0.0.1:" + port, MqttClient.generateClientId(), new MemoryPersistence());
        broker.connect();
        broker.subscribe("#", (topic, message) -> seen.put(topic, new String(message.getPayload())));
        StartedServices services = new StartedServices();
        try {
            HomeTest.signInToHome("asha.rao@example.com", "Reader#2024");
            String device = DeviceUtils.getDeviceId(ctx);
            // subscribed once the push service reports the battery; then a numbered message is answered
            services.until(() -> seen.containsKey("battery_status/" + device));
            broker.publish(device, new MqttMessage("2".getBytes()));
            services.until(() -> "2".equals(seen.get("server/" + device)) && "0".equals(session("1", "sync")));
            assertEquals("1001", session("1", "user_id"));
        } finally {
            services.destroyAll();
            broker.disconnect();
            broker.close();
        }
    }

    @Test
    public void logoutClearsTheSessionAndShowsTheLauncher() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        assertEquals(HOME, started(password(emailStep("asha.rao@example.com"), "Reader#2024")).getComponent());
        ctx.getSharedPreferences("LOGIN_PREFS", Context.MODE_PRIVATE).edit().putBoolean("LOGGED_IN", true)
                .putBoolean("STAY_SIGNED_IN", true).commit(); // as the home screen leaves them

        AccountManager.get().logout();
        assertEquals("", Preferences.getInstance(ctx).getAutologinToken());
        assertEquals("", Preferences.getInstance(ctx).getAltelinId());
        assertTrue(Preferences.getInstance(ctx).getFirstLoginAttempt());
        assertLauncher(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        java.util.List<String> services = new java.util.ArrayList<>();
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            services.add(i.getAction());
        }
        assertTrue(services.contains("com.b2c.cengage.com.altelin.stop.download.queue"));

        IgnitorApplication.logoutApplication();
        assertEquals("com.b2c.cengage.com.altelin.android.user.loggedout",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
        SharedPreferences login = ctx.getSharedPreferences("LOGIN_PREFS", Context.MODE_PRIVATE);
        assertFalse(login.getBoolean("LOGGED_IN", true));
        assertFalse(login.getBoolean("STAY_SIGNED_IN", true));
        assertFalse(login.getBoolean("OFFICE365_LOGIN_DONE", true));
        Intent launcher = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertLauncher(launcher);
        LoginOptionsActivity shown = Robolectric.buildActivity(LoginOptionsActivity.class, launcher).setup().get();
        assertEquals(View.VISIBLE, shown.findViewById(R.id.mobile_entry).getVisibility());
    }

    private static void assertLauncher(Intent intent) {
        assertEquals(new ComponentName("com.b2c.cengage", LoginOptionsActivity.class.getName()), intent.getComponent());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());
    }

    static void type(View view, int id, String text) {
        ((EditText) view.findViewById(id)).setText(text);
    }
}

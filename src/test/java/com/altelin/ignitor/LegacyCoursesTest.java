package com.altelin.ignitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.altelin.android.assetmanagement.AssetManager;
import com.altelin.android.content.providers.BookDetailsContentProvider;
import com.altelin.android.content.providers.ContentDynamicContentProvider;
import com.altelin.android.lib.pojos.ConfigEntry;
import com.altelin.android.lib.pojos.DownloadEntry;
import com.altelin.ignitor.application.Preferences;
import com.altelin.ignitorlite.userregistration.RegisterPowerchip;
import com.altelin.testing.StartedServices;
import com.altelin.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import backend.BackendServer;
import backend.ServicesArea;

/**
 * The legacy course screens, as the legacy sign-in reaches them (RegisterPowerchip opens the
 * course list): the licence agreement once per user, the welcome panel while the user has no book,
 * the course of all books once the sync brings one, and its books.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyCoursesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String PRACTICE_TEST = "/practice/1";

    private final StartedServices services = new StartedServices();
    private BackendServer server;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        server = TestBackend.start();
        ServicesArea.files = tmp.newFolder("content");
        ConfigEntry.updateConfig(ctx, new ConfigEntry("download_server_port", String.valueOf(server.port()), "server", null));
        ctx.getContentResolver().delete(BookDetailsContentProvider.CONTENT_URI, null, null);
        ctx.getContentResolver().delete(DownloadEntry.CONTENT_URI, null, null);
        Field single = AssetManager.class.getDeclaredField("assetManager");
        single.setAccessible(true);
        single.set(null, null);
    }

    @After
    public void stop() {
        services.destroyAll();
        server.stop();
        ctx.getContentResolver().delete(ContentDynamicContentProvider.CONTENT_URI, "uri=?", new String[]{PRACTICE_TEST});
    }

    /** Signs in on the legacy login screen; the course list RegisterPowerchip then opens. */
    private static CoursesScreenActivity signInToCourses() throws Exception {
        Intent open = new Intent().setComponent(new ComponentName("com.b2c.cengage", "com.altelin.ignitor.LoginActivity"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, open).setup().get();
        startedLicence(login);   // screens opened before
        ((EditText) login.findViewById(R.id.email)).setText("asha.rao@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("Reader#2024");
        login.findViewById(R.id.sign_in_button).performClick();
        Intent chip = SignInJobsTest.started(login);
        assertEquals(RegisterPowerchip.class.getName(), chip.getComponent().getClassName());
        Intent courses = shadowOf(Robolectric.buildActivity(RegisterPowerchip.class, chip).setup().get()).getNextStartedActivity();
        return Robolectric.buildActivity(CoursesScreenActivity.class, courses).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The licence screen among the screens opened so far (null for none); takes them all (the list is the app's). */
    private static ShadowActivity.IntentForResult startedLicence(Activity screen) {
        ShadowActivity.IntentForResult licence = null;
        for (ShadowActivity.IntentForResult i; (i = shadowOf(screen).getNextStartedActivityForResult()) != null; ) {
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (LicenseActivity.class.getName().equals(i.intent.getComponent().getClassName())) {
                licence = i;
            }
        }
        return licence;
    }

    /** Answers the licence screen the course list opened, as the user does. */
    private static void answerLicence(CoursesScreenActivity courses, int button) {
        ShadowActivity.IntentForResult eula = startedLicence(courses);
        assertEquals(1, eula.requestCode);
        LicenseActivity licence = Robolectric.buildActivity(LicenseActivity.class, eula.intent).setup().get();
        licence.findViewById(button).performClick();
        assertTrue(licence.isFinishing());
        shadowOf(courses).receiveResult(eula.intent, shadowOf(licence).getResultCode(), null);
    }

    @Test
    public void theCourseOpensOnceTheSyncBringsTheFirstBook() throws Exception {
        HomeTest.book(HomeTest.MATHS, "Mathematics for Grade 8", 1700000000L);
        CoursesScreenActivity courses = signInToCourses();
        // no book yet: the welcome panel, with the way to redeem a licence key (this build has no store button)
        TestBackend.idleUntil(() -> courses.findViewById(R.id.qr_layout).getVisibility() == View.VISIBLE);
        answerLicence(courses, R.id.license_accept);
        assertFalse(Preferences.getInstance(ctx).getFirstLoginAttempt());
        assertEquals("My Courses", text(courses, R.id.actionBarTitle));
        assertTrue(text(courses, R.id.redeem_screen_welcome_text).startsWith("Welcome new user. To get access to your first book"));
        assertEquals(View.GONE, courses.findViewById(R.id.visit_store).getVisibility());

        courses.findViewById(R.id.qr_scanner).performClick();
        ShadowActivity.IntentForResult redeem = shadowOf(courses).getNextStartedActivityForResult();
        assertEquals(QrScannerActivity.class.getName(), redeem.intent.getComponent().getClassName());
        assertEquals(11, redeem.requestCode);
        shadowOf(courses).receiveResult(redeem.intent, Activity.RESULT_OK, null);
        ProgressDialog assigning = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(assigning.isShowing());

        // the sync brings the book: the course of all books opens
        Intent[] next = new Intent[1];
        services.until(() -> (next[0] = shadowOf(courses).getNextStartedActivity()) != null
                && CourseScreenActivity.class.getName().equals(next[0].getComponent().getClassName()));
        assertTrue(courses.isFinishing());
        assertFalse(assigning.isShowing());
        SharedPreferences login = ctx.getSharedPreferences("LOGIN_PREFS", Context.MODE_PRIVATE);
        assertEquals("All Books", login.getString("CURRENT_COURSE", null));
        assertTrue(login.getBoolean("IS_SINGLE_COURSE", false));

        // its MY BOOKS tab holds the book; a tap opens it
        CourseScreenActivity course = Robolectric.buildActivity(CourseScreenActivity.class, next[0]).setup().get();
        TestBackend.idleUntil(() -> course.<ViewPager>findViewById(R.id.pager).getAdapter() != null);
        assertEquals("\nAll Books", text(course, R.id.actionBarTitle));
        ViewPager pager = course.findViewById(R.id.pager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("MY BOOKS", pager.getAdapter().getPageTitle(0).toString());
        TestBackend.idleUntil(() -> course.findViewById(R.id.gridViewCustom) != null);
        GridView books = course.findViewById(R.id.gridViewCustom);
        assertEquals(1, books.getAdapter().getCount());
        assertEquals(View.GONE, course.findViewById(R.id.courses_btn).getVisibility());
        View maths = books.getAdapter().getView(0, null, books);
        // (the tap checks the user's books, which a sync still running may be rewriting: tap again then)
        Intent[] tapped = new Intent[1];
        services.until(() -> {
            maths.performClick();
            return (tapped[0] = shadowOf(course).getNextStartedActivity()) != null;
        });
        Intent open = tapped[0];
        assertEquals(TopicBrowserActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(HomeTest.MATHS, open.getStringExtra("KEY_SELECTED_BOOK_ID"));
        assertEquals("MY BOOKS", open.getStringExtra("KEY_CONTENT_CATEGORY"));

        // the sync brings a practice test (a row of the mock tests' book): the course gains its tests tab
        ContentValues test = new ContentValues();
        for (String column : ContentDynamicContentProvider.projection) {
            test.put(column, "");
        }
        test.put("book_id", "00000000-0000-0000-0000-000000000000");
        test.put("uri", PRACTICE_TEST);
        test.put("class", "assessment-practice-tests");
        test.put("name", "Practice test 1");
        test.put("is_content", "true");
        test.put("is_assessment", "true");
        test.put("is_new_content", "true");
        ctx.getContentResolver().insert(ContentDynamicContentProvider.CONTENT_URI, test);
        ctx.sendBroadcast(new Intent("com.altelin.books.info.updated"));
        TestBackend.idleUntil(() -> pager.getAdapter().getCount() == 2);
        assertEquals("MY TESTS", pager.getAdapter().getPageTitle(1).toString());
    }

    @Test
    public void decliningTheLicenceClosesTheCourseListAndItIsAskedOncePerUser() throws Exception {
        CoursesScreenActivity courses = signInToCourses();
        TestBackend.idleUntil(() -> courses.findViewById(R.id.qr_layout).getVisibility() == View.VISIBLE);
        answerLicence(courses, R.id.license_decline);
        assertTrue(courses.isFinishing());
        assertTrue(Preferences.getInstance(ctx).getFirstLoginAttempt());

        CoursesScreenActivity again = signInToCourses();
        assertNull(startedLicence(again));
        assertFalse(again.isFinishing());
    }
}

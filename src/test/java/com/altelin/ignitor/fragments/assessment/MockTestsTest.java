package com.altelin.ignitor.fragments.assessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.providers.ContentDynamicContentProvider;
import com.altelin.android.lib.pojos.TestResultEntry;
import com.altelin.common.app.assessment.AssessmentApplicationActivity;
import com.altelin.ignitor.R;
import com.altelin.ignitor.application.Preferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Job: the mock tests list: practice and institute tests with their scores; take, re-take or review one. */
@RunWith(RobolectricTestRunner.class)
public class MockTestsTest {

    static final String MOCK = "00000000-0000-0000-0000-000000000000";

    @After
    public void leaveMockBook() {
        AltelinCatalog.getinstance().setCurrentBook(null);   // the catalog outlives the test
    }

    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /** A mock test in the contents the server sent (the mock book's rows). */
    static void mockTest(String uri, String classType, String name, boolean isNew) {
        ContentValues row = new ContentValues();
        for (String column : ContentDynamicContentProvider.projection) {
            row.put(column, "");
        }
        row.put("user_id", "42");
        row.put("book_id", MOCK);
        row.put("uri", uri);
        row.put("class", classType);
        row.put("name", name);
        row.put("is_content", "true");
        row.put("src", "/data/data/com.b2c.cengage/mock" + uri + ".etx");
        row.put("is_new_content", String.valueOf(isNew));
        ctx().getContentResolver().insert(ContentDynamicContentProvider.CONTENT_URI, row);
    }

    static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    @Test
    public void theMockTestsAreListedWithTheirScoresAndOpenTheTestScreen() throws Exception {
        Preferences.getInstance(ctx()).setAltelinId("ES-00042");
        mockTest("/mock/motion", "assessment-practice-tests", "Motion mock", false);
        mockTest("/mock/waves", "assessment-practice-tests", "Waves mock", true);
        mockTest("/mock/term-1", "assessment-insti-tests", "Term 1", false);
        // Motion mock was taken: 1 right, 1 wrong, 1 not answered, 33%
        ctx().getContentResolver().insert(TestResultEntry.CONTENT_URI, TestResultEntry.getContentValues(new TestResultEntry(42,
                "/mock/motion", 1, "1.B;2.C;3.0", "assessment-practice-tests", 33, 1000, "", "edit", "TP-1", 1.0, "", "", MOCK,
                "{\"1\":\"1\",\"2\":\"0\",\"3\":\"2\"}", "{\"showAnswersAfter\":0,\"showScoresAfter\":0}", "", "", "")));

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MockTestFragment mocks = new MockTestFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mocks).commitNow();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) mocks.getView().findViewById(R.id.mock_test_listview);
        assertEquals(2, list.getAdapter().getCount());
        View waves = list.getAdapter().getView(0, null, list);          // the newest first
        View motion = list.getAdapter().getView(1, null, list);
        assertEquals("Waves mock", text(waves, R.id.mock_list_cell_name));
        assertEquals(View.VISIBLE, waves.findViewById(R.id.mock_list_cell_new_alert).getVisibility());
        assertEquals("Not Attempted", text(waves, R.id.test_status));
        assertEquals("Motion mock", text(motion, R.id.mock_list_cell_name));
        assertEquals("Percentage - 33.0%", text(motion, R.id.score_btn));
        assertEquals("1", text(motion, R.id.correct_btn));
        assertEquals("1", text(motion, R.id.wrong_btn));
        assertEquals("1", text(motion, R.id.na_btn));
        assertEquals("Re-Take Test", text(motion, R.id.take_test_btn));

        waves.findViewById(R.id.take_test_btn).performClick();
        Intent take = shadowOf(host.getApplication()).getNextStartedActivity();
        assertEquals(AssessmentApplicationActivity.class.getName(), take.getComponent().getClassName());
        assertEquals("/mock/waves", take.getStringExtra("CONTENT_ID"));
        assertEquals(MOCK, take.getStringExtra("BOOK_ID"));
        assertFalse(take.hasExtra("LAUNCH_EXPLANATIONS"));
        Cursor row = ctx().getContentResolver().query(ContentDynamicContentProvider.CONTENT_URI, null, "uri=?",
                new String[]{"/mock/waves"}, null);
        row.moveToFirst();
        assertFalse(row.getString(row.getColumnIndex("is_new_content")).contains("true"));   // no longer new
        row.close();

        ((Button) motion.findViewById(R.id.review_btn)).performClick();
        Intent review = shadowOf(host.getApplication()).getNextStartedActivity();
        assertTrue(review.getBooleanExtra("LAUNCH_EXPLANATIONS", false));
        assertEquals(1000, review.getLongExtra("LAST_MODIFIED", 0));

        mocks.getView().findViewById(R.id.mock_test_layout_insti_test_container).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Term 1", text(list.getAdapter().getView(0, null, list), R.id.mock_list_cell_name));
    }

    @Test
    public void aMockTestWithNoStoredPathStillOpensTheTestScreen() throws Exception {
        // Take Test on a mock test whose src is NULL and has no physical entry opens the test screen.
        Preferences.getInstance(ctx()).setAltelinId("ES-00042");
        mockTest("/mock/optics", "assessment-practice-tests", "Optics mock", false);
        ContentValues noSrc = new ContentValues();
        noSrc.putNull("src");
        ctx().getContentResolver().update(ContentDynamicContentProvider.CONTENT_URI, noSrc, "uri=?", new String[]{"/mock/optics"});

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MockTestFragment mocks = new MockTestFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mocks).commitNow();
        ShadowLooper.idleMainLooper();
        ctx().getContentResolver().delete(ContentDynamicContentProvider.CONTENT_URI, "uri=?", new String[]{"/mock/optics"}); // listed; the db outlives the test
        ListView list = (ListView) mocks.getView().findViewById(R.id.mock_test_listview);
        list.getAdapter().getView(0, null, list).findViewById(R.id.take_test_btn).performClick();
        Intent take = shadowOf(host.getApplication()).getNextStartedActivity();
        assertEquals(AssessmentApplicationActivity.class.getName(), take.getComponent().getClassName());
        assertEquals("/mock/optics", take.getStringExtra("CONTENT_ID"));
    }
}

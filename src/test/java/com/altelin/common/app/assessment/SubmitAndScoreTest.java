package com.altelin.common.app.assessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.util.List;

/** Job: submit a test; it is scored, its scorecard row stored and the result sent for sync. */
@RunWith(RobolectricTestRunner.class)
public class SubmitAndScoreTest {

    @Test
    public void submittingScoresTheTestStoresItsRowAndAsksForItToBeSent() throws Exception {
        Exam.signIn();
        String uri = "/book-1/ch1/practice-tests/motion";
        Exam.contentRow(uri, "assessment-practice-tests", "Motion");
        File paper = Etx.write("motion", Etx.paper("version=\"1.0\" id=\"TP-7\" time=\"10\"",
                Etx.mcq(1, "B", "score=\"2\" negative=\"1\"")
                        + Etx.mcq(2, "A", "score=\"2\" negative=\"1\"")
                        + Etx.mcq(3, "D", "score=\"2\" negative=\"1\"")));
        AssessmentApplicationActivity activity = Exam.open(Etx.launch(paper, uri, "assessment-practice-tests"));
        AssessmentFrameworkFragment exam = Exam.start(activity);
        Exam.Page page = new Exam.Page(exam).choose(0, 0, 1, 0, 0).choose(1, 0, 0, 1, 0);

        Exam.next(exam);
        Exam.next(exam);
        Thread.sleep(1050);
        Exam.tap(exam, R.id.SubmitTest_container);     // Submit, on the last question
        View details = exam.getView().findViewById(R.id.test_disp_mod_test_details_container);
        assertEquals(View.VISIBLE, details.getVisibility());
        assertEquals("Attempted: 2 out of 3",
                ((TextView) exam.getView().findViewById(R.id.test_disp_mod_test_details_attempted_count)).getText().toString());
        Exam.tap(exam, R.id.test_disp_mod_test_details_final_submit);
        page.done = true;

        // right +2, wrong -1, unanswered 0, of 6
        Cursor row = Exam.rows(uri);
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals(1f, row.getFloat(row.getColumnIndex("marks")), 0);
        assertEquals(17, row.getInt(row.getColumnIndex("percentage")));
        assertEquals("1.B;2.C;3.0;", row.getString(row.getColumnIndex("attempt")));
        assertEquals("{\"1\":\"1\",\"2\":\"0\",\"3\":\"2\"}", row.getString(row.getColumnIndex("questions_attempt_data")));
        assertEquals("edit", row.getString(row.getColumnIndex("edit")));
        assertEquals("TP-7", row.getString(row.getColumnIndex("uid")));
        assertEquals(42, row.getInt(row.getColumnIndex("user_id")));
        assertEquals("assessment-practice-tests", row.getString(row.getColumnIndex("class")));
        row.close();

        List<Intent> sent = Shadows.shadowOf(activity.getApplication()).getBroadcastIntents();
        assertTrue(sent.stream().anyMatch(i -> "com.b2c.cengage.com.altelin.data.send.testresults".equals(i.getAction())));
        Intent stop = Shadows.shadowOf(activity.getApplication()).getNextStartedService();
        while (stop != null && !stop.getBooleanExtra("stop_service", false)) {
            stop = Shadows.shadowOf(activity.getApplication()).getNextStartedService();
        }
        assertTrue("the test-in-front service is stopped", stop != null);
        assertFalse(activity.getSharedPreferences("assessment_recentstate", Context.MODE_PRIVATE).contains("FILEPATH"));
        assertTrue(Exam.screen(activity) instanceof ResultScreenFragment);
    }
}

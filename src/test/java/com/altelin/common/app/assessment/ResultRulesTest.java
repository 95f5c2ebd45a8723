package com.altelin.common.app.assessment;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The rules the result figures rest on: subjective questions are left out of every count; a
 * fill-in answered wrong is attempted and wrong; accuracy is right of attempted, attempt rate
 * attempted of counted; a score below zero shows 0%; a paper without a time limit has no speed
 * limit. (Rank ties: ResultScreenTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class ResultRulesTest {

    @Test
    public void theFiguresCountObjectiveQuestionsOnly() throws Exception {
        Exam.signIn();
        String uri = "/book-1/ch8/practice-tests/mixed";
        Exam.contentRow(uri, "assessment-practice-tests", "Mixed");
        File paper = Etx.write("rules", Etx.paper("version=\"1.0\" id=\"TP-8\" time=\"0\"",
                Etx.mcq(1, "B", "score=\"2\"") + Etx.mcq(2, "C", "score=\"2\" negative=\"3\"")
                        + "<question uid=\"3\" type=\"FIB\"><stem>Capital of France: ___</stem><blank><value>Paris</value></blank></question>"
                        + "<question uid=\"4\" type=\"LAQ\"><stem>Explain.</stem></question>" + Etx.mcq(5, "A", "")));
        AssessmentApplicationActivity activity = Exam.open(Etx.launch(paper, uri, "assessment-practice-tests"));
        AssessmentFrameworkFragment exam = Exam.start(activity);
        Exam.Page page = new Exam.Page(exam).choose(0, 0, 1, 0, 0).choose(1, 1, 0, 0, 0).fill(2, "London");
        View details = exam.getView().findViewById(R.id.test_disp_mod_test_details_container);
        while (details.getVisibility() != View.VISIBLE) {
            Exam.next(exam);
        }
        Exam.tap(exam, R.id.test_disp_mod_test_details_final_submit);
        page.done = true;

        View root = Exam.screen(activity).getView();
        // +2 -3 +0 +0 of 2+2+1+1: below zero
        assertEquals("-1.0", ResultScreenTest.text(root, R.id.resultscreen_myscore_scored));
        assertEquals("6.0", ResultScreenTest.text(root, R.id.resultscreen_myscore_total));
        assertEquals("0%", ResultScreenTest.text(root, R.id.resultscreen_myscore_percentage));
        assertEquals("1 Subjective questions data \n has been excluded", ResultScreenTest.text(root, R.id.num_subj_questions));

        root.findViewById(R.id.result_screen_myaccuracy).performClick();
        assertEquals("1 out of 3", ResultScreenTest.text(root, R.id.myaccuracy_description));
        assertEquals("33%", ResultScreenTest.text(root, R.id.resultscreen_myaccuracy_accuracy));
        assertEquals("1", ResultScreenTest.text(root, R.id.resultscreen_accuracy_tick_text));
        assertEquals("2", ResultScreenTest.text(root, R.id.resultscreen_accuracy_wrong_text));
        assertEquals("1", ResultScreenTest.text(root, R.id.resultscreen_accuracy_na_text));

        root.findViewById(R.id.result_screen_attempt).performClick();
        assertEquals("3 out of 4", ResultScreenTest.text(root, R.id.myaccuracy_description));

        root.findViewById(R.id.result_screen_speed).performClick();
        assertEquals("No Time \n Limit", ResultScreenTest.text(root, R.id.resultscreen_myspeed_time));
        assertEquals("No Time Limit", ResultScreenTest.text(root, R.id.time_unused_time));
    }
}

package com.altelin.common.app.assessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.altelin.common.app.assessment.dialogs.HintsDialog;
import com.altelin.common.app.assessment.dialogs.ResumePageDialog;
import com.altelin.common.app.assessment.dialogs.RetakeResumeDialog;
import com.altelin.ignitor.assessment.api.QuestionSet;
import com.altelin.testing.TestBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** Job: take a timed test, through every question type the paper holds, with pause and resume. */
@RunWith(RobolectricTestRunner.class)
public class TakeTimedTestTest {

    private static final String URI = "/book-1/ch3/practice-tests/mixed";

    private static String pairs(String... items) {
        StringBuilder xml = new StringBuilder();
        for (int i = 0; i < items.length; i += 2) {
            xml.append("<pair><lhs>").append(items[i]).append("</lhs><rhs>").append(items[i + 1]).append("</rhs></pair>");
        }
        return xml.toString();
    }

    @Test
    public void everyQuestionTypeIsAnsweredAndTheTestIsSubmittedWhenTimeRunsOut() throws Exception {
        Exam.signIn();
        Exam.contentRow(URI, "assessment-practice-tests", "Mixed");
        File paper = Etx.write("mixed", Etx.paper("version=\"2.0\" time=\"1\"",
                "<section name=\"A\"><guidelines>Choose the right option.</guidelines>"
                        + "<question uid=\"1\" type=\"MCQ\" score=\"2\" negative=\"1\"><stem>Speed unit?</stem>"
                        + "<option id=\"10\">kg</option><option id=\"11\">m/s</option><option id=\"12\">N</option>"
                        + "<answer>11</answer><hint>Distance over time.</hint></question>"
                        + Etx.choice(2, "TOF", "20", "negative=\"1\"", "True", "False")
                        + "</section><section name=\"B\">"
                        + "<question uid=\"3\" type=\"FIB\"><stem>Capital of France: ___</stem>"
                        + "<blank ignore_case=\"true\"><value>Paris</value></blank></question>"
                        + "<question uid=\"4\" type=\"MTF\"><stem>Match</stem>" + pairs("Sun", "Star", "Moon", "Satellite") + "</question>"
                        + "<question uid=\"5\" type=\"DAD\"><stem>Drag</stem>" + pairs("H2O", "Water", "NaCl", "Salt") + "</question>"
                        + "<question uid=\"6\" type=\"SS\"><stem>Make tea</stem><step>Boil</step><step>Steep</step><step>Pour</step></question>"
                        + "<question uid=\"7\" type=\"WS\"><stem>the cat sat</stem></question>"
                        + "<question uid=\"8\" type=\"LAQ\" negative=\"1\"><stem>Explain energy.</stem><actual_answer>It is conserved.</actual_answer></question>"
                        + "</section>"));
        AssessmentApplicationActivity activity = Exam.open(Etx.launch(paper, URI, "assessment-practice-tests"));
        AssessmentFrameworkFragment exam = Exam.start(activity);
        Exam.Page page = new Exam.Page(exam).choose(0, 0, 1, 0).choose(1, 0, 1).fill(2, "paris");

        // section A's guidelines come first, then question 1: hints and a flag
        assertEquals(View.VISIBLE, exam.getView().findViewById(R.id.question_WebView_section_guidelines).getVisibility());
        Exam.next(exam);
        assertEquals(View.GONE, exam.getView().findViewById(R.id.question_WebView_section_guidelines).getVisibility());
        Button hints = (Button) exam.getView().findViewById(R.id.hints);
        assertEquals("Hints (1)", hints.getText().toString());
        Exam.tap(exam, R.id.hints);
        assertTrue(ShadowDialog.getLatestDialog() instanceof HintsDialog);
        ShadowDialog.getLatestDialog().dismiss();
        Exam.tap(exam, R.id.flag);
        assertTrue(exam.handler.getQuestionData().get(0).isFlagged());

        Exam.next(exam);                                   // to question 2
        Exam.next(exam);                                   // to section B
        assertEquals("B", ((TextView) exam.getView().findViewById(R.id.topic_name)).getText().toString());
        assertEquals("FIB", exam.questionSet.getQuestionFormatType());
        Exam.next(exam);
        assertEquals("MTF", exam.questionSet.getQuestionFormatType());
        exam.handlerJS.setAttemptedAnswers(new String[]{"Satellite", "Star"}, new String[]{"1", "1"});
        Exam.next(exam);
        assertEquals(View.VISIBLE, exam.getView().findViewById(R.id.dad_webView).getVisibility());
        exam.handlerJS.setAttemptedAnswers(new String[]{"Water", "Salt"}, new String[]{"1", "1"});
        Exam.next(exam);
        exam.handlerJS.setAttemptedAnswers(new String[]{"Boil", "Steep", "Pour"});
        Exam.next(exam);
        exam.handlerJS.setAttemptedAnswers(new String[]{"the", "cat", "sat"});
        Exam.next(exam);
        assertEquals("LAQ", exam.questionSet.getQuestionFormatType());
        exam.handlerJS.setAttemptedAnswers(new String[]{"Energy stays."}, exam.handlerJS.getQuestionNumber(), false);

        // the minute runs out: the test submits itself
        ShadowLooper.idleMainLooper(61, java.util.concurrent.TimeUnit.SECONDS);
        page.done = true;
        assertTrue(Exam.screen(activity) instanceof ResultScreenFragment);
        Cursor row = Exam.rows(URI);
        assertTrue(row.moveToFirst());
        assertEquals("1.11;2.21;3.[\"paris\"];4.[\"Satellite\",\"Star\"];5.[\"Water\",\"Salt\"];"
                + "6.[\"Boil\",\"Steep\",\"Pour\"];7.[\"the\",\"cat\",\"sat\"];8.[\"Energy stays.\"];",
                row.getString(row.getColumnIndex("attempt")));
        // MCQ right +2, true/false wrong -1, fill-in right +1, descriptive wrong -1
        assertEquals(1f, row.getFloat(row.getColumnIndex("marks")), 0);
        JSONObject stats = new JSONObject(row.getString(row.getColumnIndex("questions_attempt_data")));
        assertEquals("1", stats.getString("1"));
        assertEquals("0", stats.getString("2"));
        assertEquals("1", stats.getString("3"));
        assertEquals("0", stats.getString("8"));
        assertEquals("1", row.getString(row.getColumnIndex("extras2")));       // flagged
        JSONObject sections = new JSONObject(row.getString(row.getColumnIndex("params")));
        assertEquals(1.0, sections.getDouble("A"), 0);
        assertEquals(0.0, sections.getDouble("B"), 0);
        row.close();
    }

    @Test
    public void aPausedTestResumesWithItsAnswersFlagsAndTimeLeft() throws Exception {
        Exam.signIn();
        Exam.contentRow(URI, "assessment-practice-tests", "Mixed");
        File paper = Etx.write("pause", Etx.paper("version=\"1.0\" time=\"10\" allow_pause=\"true\"",
                Etx.mcq(1, "B", "") + Etx.mcq(2, "C", "")));
        AssessmentApplicationActivity activity = Exam.open(Etx.launch(paper, URI, "assessment-practice-tests"));
        AssessmentFrameworkFragment exam = Exam.start(activity);
        Exam.Page page = new Exam.Page(exam).choose(0, 0, 1, 0, 0);
        Exam.tap(exam, R.id.flag);
        Exam.next(exam);
        Thread.sleep(1050);
        Exam.tap(exam, R.id.SubmitTest_container);
        assertEquals(View.VISIBLE, exam.getView().findViewById(R.id.test_disp_mod_test_details_pause).getVisibility());
        String timeLeft = ((TextView) exam.getView().findViewById(R.id.timeLeft)).getText().toString();
        Exam.tap(exam, R.id.test_disp_mod_test_details_pause);
        page.done = true;
        assertTrue(activity.isFinishing());
        Cursor row = Exam.rows(URI);
        assertTrue(row.moveToFirst());
        assertEquals("Paused", row.getString(row.getColumnIndex("edit")));
        assertEquals(timeLeft, row.getString(row.getColumnIndex("extras1")));
        row.close();

        // opened again: resume the paused attempt
        AssessmentApplicationActivity again = Exam.open(Etx.launch(paper, URI, "assessment-practice-tests"));
        Exam.screen(again).getView().findViewById(R.id.homescreen_startTest).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RetakeResumeDialog);
        ((RetakeResumeDialog) dialog).resumeTest.performClick();
        ShadowLooper.idleMainLooper();
        AssessmentFrameworkFragment resumed = (AssessmentFrameworkFragment) Exam.screen(again);
        QuestionSet first = resumed.handler.getQuestionData().get(0);
        assertEquals("B", first.getAttemptedAnswer());
        assertTrue(first.isFlagged());
        assertEquals("0", resumed.handler.getQuestionData().get(1).getAttemptedAnswer());
        String[] left = timeLeft.split(" ");
        assertEquals((Long.parseLong(left[0]) * 60 + Long.parseLong(left[2])) * 1000, resumed.timeLeftAtStart);
        assertFalse(again.isFinishing());
    }

    @Test
    public void anInterruptedTestResumesWithItsAnswers() throws Exception {
        Exam.signIn();
        Exam.contentRow(URI, "assessment-practice-tests", "Mixed");
        File paper = Etx.write("cut", Etx.paper("version=\"1.0\" time=\"10\"", Etx.mcq(1, "B", "") + Etx.mcq(2, "C", "")));
        AssessmentFrameworkFragment exam = Exam.start(Exam.open(Etx.launch(paper, URI, "assessment-practice-tests")));
        Exam.Page page = new Exam.Page(exam).choose(0, 0, 1, 0, 0);
        Exam.next(exam);
        page.done = true;

        // the app was stopped mid-attempt and is opened again: resume it
        AssessmentApplicationActivity again = Robolectric.buildActivity(AssessmentApplicationActivity.class,
                Etx.launch(paper, URI, "assessment-practice-tests")).setup().get();
        TestBackend.idleUntil(() -> again.handler != null || Exam.showing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ResumePageDialog);
        ((ResumePageDialog) ShadowDialog.getLatestDialog()).login.performClick();
        TestBackend.idleUntil(() -> again.handler != null);
        assertEquals("B", again.handler.getQuestionData().get(0).getAttemptedAnswer());
    }
}

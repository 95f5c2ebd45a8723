package com.altelin.common.app.assessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.altelin.ignitor.QuizActivity;
import com.altelin.ignitor.quiz.AppNavHomeActivity;
import com.altelin.ignitor.quiz.WebViewHandler;
import com.altelin.testing.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

/** Job: a quiz (in the test screens, or a book's quiz item in the quiz widget): every answer is checked at once. */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    @Test
    public void eachAnswerIsCheckedAsItIsGiven() throws Exception {
        Exam.signIn();
        String uri = "/book-1/ch5/content/end-quiz";
        Exam.contentRow(uri, "assessment-end-chapter-quiz", "Chapter quiz");
        File paper = Etx.write("end-quiz", Etx.paper("version=\"1.0\" id=\"QZ-5\"", Etx.mcq(1, "B", "") + Etx.mcq(2, "D", "")));
        AssessmentApplicationActivity activity = Exam.open(Etx.launch(paper, uri, "assessment-end-chapter-quiz"));
        QuizAssessmentFragment quiz = (QuizAssessmentFragment) Exam.screen(activity);
        quiz.tempHandler.mathjaxLoaded("");
        ShadowLooper.idleMainLooper();
        Exam.tap(quiz, R.id.B);
        Exam.tap(quiz, R.id.SubmitTest_container);            // Check
        AlertDialog verdict = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Correct", shadowOf(verdict).getTitle().toString());
        verdict.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, quiz.currentQuestionIndex);
        assertEquals(1, quiz.handler.getQuestionData().get(0).isRight);

        Exam.tap(quiz, R.id.A);
        Exam.tap(quiz, R.id.SubmitTest_container);
        verdict = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Incorrect", shadowOf(verdict).getTitle().toString());
        assertEquals("Finish", verdict.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        verdict.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aBookQuizItemRunsInTheQuizWidget() throws Exception {
        File paper = Etx.write("quick", Etx.paper("version=\"2.0\" id=\"QZ-6\"", Etx.mcq(1, "11", "")
                + "<question uid=\"2\" type=\"FIB\"><stem>Water boils at ___ C</stem><blank><value>100</value></blank></question>"));
        // what FileLauncher starts for a book item of class assessment-quiz
        Intent open = new Intent(RuntimeEnvironment.getApplication(), QuizActivity.class).putExtra("LOGICAL_PATH", "/book-1/ch6/quick")
                .putExtra("PHYSICAL_PATH", paper.getPath()).putExtra("BOOK_ID", Etx.BOOK).putExtra("DISPLAY_NAME", "");
        QuizActivity activity = Robolectric.buildActivity(QuizActivity.class, open).setup().get();
        TestBackend.idleUntil(() -> activity.findViewById(R.id.quiz_web_view) != null);
        ShadowWebView page = shadowOf((WebView) activity.findViewById(R.id.quiz_web_view));
        assertTrue(page.getLastLoadDataWithBaseURL().data.contains("function evaluateMeFib()"));
        WebViewHandler bridge = (WebViewHandler) page.getJavascriptInterface("handler");
        bridge.mathjaxLoaded("");                                   // the page has loaded
        TextView status = (TextView) activity.findViewById(R.id.quiz_current_question_status);
        assertEquals("MCQ | 1 out of 2", ((TextView) activity.findViewById(R.id.quiz_current_question)).getText().toString());
        assertEquals("javascript:setHtmlBody()", page.getLastLoadedUrl());

        activity.findViewById(R.id.quiz_check).performClick();
        assertEquals("javascript:saveAttemptedAnswersMCQTOF()", page.getLastLoadedUrl());
        bridge.setAttemptedAnswersMCQTOF(new int[]{0, 1, 0, 0});    // the page hands over the choice: option 11
        assertEquals("Right", status.getText().toString());

        activity.findViewById(R.id.quiz_next_question).performClick();
        assertEquals("FIB | 2 out of 2", ((TextView) activity.findViewById(R.id.quiz_current_question)).getText().toString());
        assertEquals("javascript:setFIBHtmlBody()", page.getLastLoadedUrl());
        activity.findViewById(R.id.quiz_check).performClick();
        assertEquals("javascript:evaluateMeFib()", page.getLastLoadedUrl());
        bridge.setScoreFromJSFIB("0/1", false, false);             // the page found the blank wrong
        ShadowLooper.idleMainLooper();
        assertEquals("Wrong", status.getText().toString());
        activity.findViewById(R.id.quiz_show_answer).performClick();
        assertEquals("javascript:giveUp()", page.getLastLoadedUrl());
    }

    @Test
    public void aMathSequenceQuestionIsDrawnAsASequence() throws Exception {
        File paper = Etx.write("steps", Etx.paper("version=\"2.0\"",
                "<question uid=\"1\" type=\"SS\" mathml=\"true\"><stem>Make tea</stem><step>Boil</step><step>Pour</step></question>"));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), QuizActivity.class).putExtra("LOGICAL_PATH", "/book-1/ch6/steps")
                .putExtra("PHYSICAL_PATH", paper.getPath()).putExtra("BOOK_ID", Etx.BOOK).putExtra("DISPLAY_NAME", "");
        QuizActivity activity = Robolectric.buildActivity(QuizActivity.class, open).setup().get();
        TestBackend.idleUntil(() -> activity.findViewById(R.id.quiz_web_view) != null);
        ShadowWebView page = shadowOf((WebView) activity.findViewById(R.id.quiz_web_view));
        ((WebViewHandler) page.getJavascriptInterface("handler")).mathjaxLoaded("");
        assertEquals("javascript:setSSHtmlBody()", page.getLastLoadedUrl());
    }

    @Test
    public void theQuizHomeScreenStartsTheQuizItIsGiven() throws Exception {
        File paper = Etx.write("home", Etx.paper("version=\"2.0\"", Etx.mcq(1, "12", "")));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AppNavHomeActivity.class)
                .putExtra("FILEPATH", paper.getPath()).putExtra("CONTENT_ID", "/book-1/quiz").putExtra("BOOK_ID", Etx.BOOK);
        AppNavHomeActivity activity = Robolectric.buildActivity(AppNavHomeActivity.class, open).setup().get();
        TestBackend.idleUntil(() -> activity.findViewById(R.id.quiz_web_view) != null);
        ((WebViewHandler) shadowOf((WebView) activity.findViewById(R.id.quiz_web_view)).getJavascriptInterface("handler")).mathjaxLoaded("");
        assertEquals("MCQ | 1 out of 1", ((TextView) activity.findViewById(R.id.quiz_current_question)).getText().toString());
    }
}

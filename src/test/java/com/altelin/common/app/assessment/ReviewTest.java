package com.altelin.common.app.assessment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** Job: after a test, Review shows each question marked right or wrong, with its explanation. */
@RunWith(RobolectricTestRunner.class)
public class ReviewTest {

    /** The option row's mark (the first child of the row): the picture it shows, or 0 when hidden. */
    static int mark(View root, int row) {
        ImageView mark = (ImageView) ((RelativeLayout) root.findViewById(row)).getChildAt(0);
        return mark.getVisibility() == View.VISIBLE ? shadowOf(mark.getDrawable()).getCreatedFromResId() : 0;
    }

    @Test
    public void eachQuestionIsReviewedWithItsMarksAndExplanation() throws Exception {
        Exam.signIn();
        String uri = "/book-1/ch4/practice-tests/light";
        Exam.contentRow(uri, "assessment-practice-tests", "Light");
        File paper = Etx.write("light", Etx.paper("version=\"1.0\" id=\"TP-4\" time=\"5\"",
                Etx.mcq(1, "B", "").replace("</question>", "<solution>Light bends.#!So B.</solution></question>")
                        + Etx.mcq(2, "C", "").replace("</question>", "<solution>Mirrors reflect.</solution></question>")));
        AssessmentApplicationActivity activity = Exam.open(Etx.launch(paper, uri, "assessment-practice-tests"));
        AssessmentFrameworkFragment exam = Exam.start(activity);
        Exam.Page page = new Exam.Page(exam).choose(0, 1, 0, 0, 0).choose(1, 0, 0, 1, 0);
        Exam.next(exam);
        Exam.next(exam);
        Exam.tap(exam, R.id.test_disp_mod_test_details_final_submit);
        page.done = true;

        Exam.screen(activity).getView().findViewById(R.id.result_screen_review).performClick();
        ExplanationsManagerFragment review = (ExplanationsManagerFragment) Exam.screen(activity);
        View root = review.getView();
        WebView slider = (WebView) root.findViewById(R.id.explanations_webView);
        // both pages report themselves loaded
        ((ExplanationsManagerFragment.MCQExpSliderHandler) shadowOf(slider).getJavascriptInterface("handler")).mathjaxLoaded("");
        ((ExplanationsManagerFragment.MCQExpQuestionHandler) shadowOf(review.webView).getJavascriptInterface("handler")).mathjaxLoaded("");
        ShadowLooper.idleMainLooper();

        // question 1: A was chosen (wrong), B is the answer
        assertEquals(R.drawable.option_wrong, mark(root, R.id.A));
        assertEquals(R.drawable.option_right, mark(root, R.id.B));
        root.findViewById(R.id.explanation_slider_button).performClick();
        assertEquals("javascript:setMathHtmlExpBody()", shadowOf(slider).getLastLoadedUrl());
        ExplanationsManagerFragment.MCQExpSliderHandler explanation =
                (ExplanationsManagerFragment.MCQExpSliderHandler) shadowOf(slider).getJavascriptInterface("handler");
        assertEquals("<br/>Light bends.", explanation.get_exp_body());
        assertEquals("<br/><p>Light bends.</p><br/><p>So B.</p><span style=\"font-size:32px; color:green;\">&#10004;</span>",
                explanation.getStepByStepExplanation());

        // question 2: C was chosen and is right
        root.findViewById(R.id.submit_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, review.currentQuestionIndex);
        assertEquals(R.drawable.option_right, mark(root, R.id.C));
        assertEquals(0, mark(root, R.id.A));
        assertEquals("<br/>Mirrors reflect.", explanation.get_exp_body());
    }
}

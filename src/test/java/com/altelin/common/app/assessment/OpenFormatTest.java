package com.altelin.common.app.assessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.altelin.openformat.apv.activities.OpenFileActivity;
import com.altelin.testing.TestBackend;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** Job: an open-format test: the paper is a PDF, the answers go on an answer sheet, which is scored. */
@RunWith(RobolectricTestRunner.class)
public class OpenFormatTest {

    /** The sheet's option button for question row, option col. */
    static View option(OpenFileActivity sheet, int row, int col) {
        ViewGroup options = (ViewGroup) ((TableLayout) sheet.findViewById(R.id.open_file_sheet)).getChildAt(row).findViewById(R.id.omr_options);
        return ((ViewGroup) ((ViewGroup) options.getChildAt(0)).getChildAt(col)).findViewById(R.id.omr_button);
    }

    static String question(int n, String answer) {
        StringBuilder q = new StringBuilder("<question id=\"q" + n + "\" score=\"4\" wrong=\"1\">");
        for (String o : new String[]{"A", "B", "C", "D"}) {
            q.append("<option id=\"q").append(n).append(o.toLowerCase()).append("\">").append(o).append("</option>");
        }
        return q.append("<answer>").append(answer).append("</answer></question>").toString();
    }

    /** An answer-sheet paper (open format) beside its PDF. */
    private static File sheetPaper(String name, String id, String questions) throws Exception {
        File paper = Etx.write(name, Etx.paper("version=\"6.0\" id=\"" + id + "\" redirect=\"true\" pdf_src=\"" + name
                + ".pdf\" time=\"30\"", questions));
        try (PDDocument pdf = new PDDocument()) {
            pdf.addPage(new PDPage());
            pdf.save(new File(paper.getParentFile(), name + ".pdf"));
        }
        return paper;
    }

    /** The paper's test screen, opened as the contents screen opens it, at its landing page. */
    private static ActivityController<AssessmentApplicationActivity> landing(File paper, String uri) throws Exception {
        ActivityController<AssessmentApplicationActivity> test =
                Robolectric.buildActivity(AssessmentApplicationActivity.class, Etx.launch(paper, uri, "assessment-practice-tests")).setup();
        TestBackend.idleUntil(() -> Exam.screen(test.get()).getView().findViewById(R.id.homescreen_processing).getVisibility() == View.GONE);
        return test;
    }

    @Test
    public void theAnswerSheetIsMarkedSubmittedAndScored() throws Exception {
        Exam.signIn();
        String uri = "/book-1/ch7/practice-tests/sheet";
        Exam.contentRow(uri, "assessment-practice-tests", "Sheet test");
        File paper = sheetPaper("sheet", "OF-7", question(1, "B") + question(2, "C") + question(3, "A"));
        ActivityController<AssessmentApplicationActivity> test = landing(paper, uri);
        AssessmentApplicationActivity activity = test.get();
        LandingPageFragment landing = (LandingPageFragment) Exam.screen(activity);
        landing.getView().findViewById(R.id.homescreen_startTest).performClick();
        test.pause();                             // the sheet comes in front
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(OpenFileActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(new File(paper.getParentFile(), "sheet.pdf").getPath(), started.getStringExtra("pdf_path"));

        ActivityController<OpenFileActivity> controller = Robolectric.buildActivity(OpenFileActivity.class, started).setup();
        OpenFileActivity sheet = controller.get();
        assertEquals(3, ((TableLayout) sheet.findViewById(R.id.open_file_sheet)).getChildCount());
        option(sheet, 0, 1).performClick();      // B, right
        option(sheet, 1, 0).performClick();      // A, wrong
        sheet.findViewById(R.id.open_file_submit).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(sheet.isFinishing());

        // right +4, wrong -1, blank 0: 3 of 12
        Cursor row = Exam.rows(uri);
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals(3f, row.getFloat(row.getColumnIndex("marks")), 0);
        assertEquals("q1.q1b;q2.q2a;q3.0", row.getString(row.getColumnIndex("attempt")));
        row.close();

        // back in the test screen, the result
        test.resume();
        ResultScreenFragment result = (ResultScreenFragment) Exam.screen(activity);
        assertEquals("3.0", ((TextView) result.getView().findViewById(R.id.resultscreen_myscore_scored)).getText().toString());

        // Review: the sheet again, corrected
        result.getView().findViewById(R.id.result_screen_review).performClick();
        OpenFileActivity corrected = Robolectric.buildActivity(OpenFileActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, corrected.findViewById(R.id.open_file_submit).getVisibility());
        assertEquals(R.drawable.new_correct_attempted, background(corrected, 0, 1));
        assertEquals(R.drawable.wrong_attempted, background(corrected, 1, 0));
        assertEquals(R.drawable.new_correct_unattempted, background(corrected, 1, 2));
        assertEquals(R.drawable.new_correct_unattempted, background(corrected, 2, 0));
    }

    @Test
    public void theReviewShowsEachQuestionsOwnAnswerWhenOneIdContainsAnother() throws Exception {
        Exam.signIn();
        String uri = "/book-1/ch7/practice-tests/eleven";
        Exam.contentRow(uri, "assessment-practice-tests", "Eleven questions");
        StringBuilder body = new StringBuilder();
        for (int n = 1; n <= 11; n++) {
            body.append(question(n, n == 1 ? "B" : "A"));
        }
        File paper = sheetPaper("eleven", "OF-11", body.toString());
        ActivityController<AssessmentApplicationActivity> test = landing(paper, uri);
        AssessmentApplicationActivity activity = test.get();
        Exam.screen(activity).getView().findViewById(R.id.homescreen_startTest).performClick();
        test.pause();
        OpenFileActivity sheet = Robolectric.buildActivity(OpenFileActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        option(sheet, 0, 1).performClick();      // q1: B, right
        option(sheet, 10, 0).performClick();     // q11: A, right
        sheet.findViewById(R.id.open_file_submit).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        test.resume();
        test.pause();                             // the result seen, the test is left
        Cursor row = Exam.rows(uri);
        row.moveToFirst();
        long taken = row.getLong(row.getColumnIndex("last_modified"));
        row.close();

        // reopened later for review (as the reports list sends it): question 1 is rebuilt from
        // "q1.q1b" only, not from q10's or q11's stored answers
        Intent reopen = Etx.launch(paper, uri, "assessment-practice-tests");
        reopen.putExtra("LAUNCH_EXPLANATIONS", true);
        reopen.putExtra("LAST_MODIFIED", taken);
        AssessmentApplicationActivity again = Robolectric.buildActivity(AssessmentApplicationActivity.class, reopen).setup().get();
        TestBackend.idleUntil(() -> Exam.screen(again) instanceof ResultScreenFragment);
        Exam.screen(again).getView().findViewById(R.id.result_screen_review).performClick();
        OpenFileActivity corrected = Robolectric.buildActivity(OpenFileActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
        assertEquals(R.drawable.new_correct_attempted, background(corrected, 0, 1));
        assertEquals(R.drawable.new_correct_attempted, background(corrected, 10, 0));
    }

    static int background(OpenFileActivity sheet, int row, int col) {
        return shadowOf(option(sheet, row, col).getBackground()).getCreatedFromResId();
    }
}

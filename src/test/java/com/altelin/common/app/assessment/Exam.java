package com.altelin.common.app.assessment;

import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.AltelinCourse;
import com.altelin.android.content.providers.ContentDynamicContentProvider;
import com.altelin.android.lib.pojos.TestResultEntry;
import com.altelin.android.lib.pojos.UserEntry;
import com.altelin.android.lib.utils.NetworkUtils;
import com.altelin.ignitor.application.Preferences;
import com.altelin.ignitor.assessment.api.QuestionSet;
import com.altelin.testing.TestBackend;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Drives the test screens as a student does: the item is opened with FileLauncher's intent, the
 * landing page's Start is tapped, and the question page (a web page the screen fills through its
 * "handler" bridge) is played by Page.
 */
final class Exam {

    private Exam() {
    }

    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /** The device's registered student ES-00042 is signed in. */
    static void signIn() {
        ctx().getContentResolver().insert(UserEntry.CONTENT_URI,
                UserEntry.getContentValues(new UserEntry("ES-00042", "pw", 1, 1, 1, 1, "r1", "s@school.example")));
        Preferences.getInstance(ctx()).setAltelinId("ES-00042");
    }

    /** The student's shelf: the course "All Books" with these books (all of them with tests), current. */
    static void shelf(String... bookIds) {
        ArrayList<String> ids = new ArrayList<>(Arrays.asList(bookIds));
        AltelinCourse course = new AltelinCourse(AltelinCourse.COURSE_NAME_ALL_BOOKS, ids, new HashMap<String, String>(), ids,
                new HashMap<String, String>());
        for (int i = 0; i < bookIds.length; i++) {
            AltelinBook book = new AltelinBook(ctx(), bookIds[i], "Book " + bookIds[i]);
            book.setHasAssessments(true);
            course.addBooksInBookMap(i, book);
        }
        AltelinCatalog.getinstance().addCourse(course);
        AltelinCatalog.getinstance().setCurrentCourse(course);
    }

    /** The catalog outlives a test (a static); a test that set a shelf or a book leaves it as it found it. */
    static void leaveShelf() {
        AltelinCatalog.getinstance().setCurrentCourse(null);
        AltelinCatalog.getinstance().setCurrentBook(null);
    }

    /** The item's row in the book's contents: its class and display name. */
    static void contentRow(String uri, String classType, String name) {
        ContentValues row = new ContentValues();
        row.put("user_id", "42");
        row.put("book_id", Etx.BOOK);
        row.put("uri", uri);
        row.put("class", classType);
        row.put("name", name);
        row.put("is_content", "true");
        for (String column : new String[]{"parameters", "is_assessment", "is_homework", "show_in_live_page",
                "show_in_toc", "glossary_meaning", "passwd", "parent_path", "is_new_content"}) {
            row.put(column, "");
        }
        ctx().getContentResolver().insert(ContentDynamicContentProvider.CONTENT_URI, row);
    }

    /** Opens the item and waits until its paper is read (the landing page, or a dialog before it). */
    static AssessmentApplicationActivity open(Intent launch) throws Exception {
        final AssessmentApplicationActivity activity = Robolectric.buildActivity(AssessmentApplicationActivity.class, launch)
                .setup().get();
        TestBackend.idleUntil(() -> activity.parser != null || activity.isFinishing());
        TestBackend.idleUntil(() -> activity.handler != null || activity.isFinishing() || showing());
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static boolean showing() {
        return org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing();
    }

    static Fragment screen(AssessmentApplicationActivity activity) {
        ShadowLooper.idleMainLooper();
        return activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps Start on the landing page; the question container reports itself loaded. */
    static AssessmentFrameworkFragment start(AssessmentApplicationActivity activity) {
        screen(activity).getView().findViewById(R.id.homescreen_startTest).performClick();
        AssessmentFrameworkFragment exam = (AssessmentFrameworkFragment) screen(activity);
        exam.tempHandler.mathjaxLoaded("");
        ShadowLooper.idleMainLooper();
        return exam;
    }

    static void tap(AssessmentFrameworkFragment exam, int id) {
        View view = exam.getView().findViewById(id);
        assertTrue(view.performClick());
        // a frame passes: layout runs and the views report their changes, as on a device
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    /** A screen moves on only after a question was shown for a full second. */
    static void next(AssessmentFrameworkFragment exam) throws InterruptedException {
        Thread.sleep(1050);
        tap(exam, R.id.SubmitTest_container);
    }

    static Cursor rows(String uri) {
        return ctx().getContentResolver().query(TestResultEntry.CONTENT_URI, null, "uri=?", new String[]{uri},
                "last_modified asc");
    }

    /** Posts other students' result rows to /test_results.json, as their devices' SyncService does. */
    static JSONArray post(final ArrayList<TestResultEntry> rows) throws Exception {
        final String[] reply = new String[1];
        Thread post = new Thread(() -> reply[0] = NetworkUtils.executePostDataResponse(null, null, rows, "/test_results.json", ctx()));
        post.start();
        TestBackend.idleUntil(() -> !post.isAlive());
        return new JSONArray(reply[0]);
    }

    /**
     * The question page: it holds the student's choices and hands them over when the screen asks
     * (saveAttemptedAnswersMCQTOF / saveAttemptedAnswers), as the page's script does.
     */
    static final class Page extends Thread {
        final AssessmentFrameworkFragment exam;
        final Map<Integer, int[]> choices = new HashMap<>();
        final Map<Integer, String[]> blanks = new HashMap<>();
        volatile boolean done;

        Page(AssessmentFrameworkFragment exam) {
            this.exam = exam;
            setDaemon(true);
            start();
        }

        Page choose(int question, int... flags) {
            choices.put(question, flags);
            return this;
        }

        Page fill(int question, String... values) {
            blanks.put(question, values);
            return this;
        }

        @Override
        public void run() {
            while (!done) {
                if (exam.handler.isUpdated()) {
                    int q = exam.tempHandler.questionNumber;
                    QuestionSet question = exam.handler.getQuestionData().get(q);
                    if (question.getQuestionFormatType().equals("FIB")) {
                        exam.tempHandler.setAttemptedAnswers(blanks.containsKey(q) ? blanks.get(q) : new String[]{""},
                                exam.tempHandler.getQuestionNumber(), true);
                    } else {
                        int[] none = new int[question.getQuestionData().getOptionList().size()];
                        exam.tempHandler.setAttemptedAnswersMCQTOF(choices.containsKey(q) ? choices.get(q) : none);
                    }
                }
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}

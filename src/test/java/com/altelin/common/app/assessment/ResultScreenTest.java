package com.altelin.common.app.assessment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.altelin.android.datamanagers.RecommendationManager;
import com.altelin.android.datamodels.RecommendationModel;
import com.altelin.android.lib.pojos.TestResultEntry;
import com.altelin.testing.StartedServices;
import com.altelin.testing.TestBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import backend.BackendServer;

/** Job: the result screen after a test is submitted: score, accuracy, attempt rate, speed, sections, topics. */
@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest {

    @After
    public void leaveShelf() {
        Exam.leaveShelf();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theSubmittedTestIsShownTileByTile() throws Exception {
        Exam.signIn();
        Exam.shelf(Etx.BOOK);
        String uri = "/book-1/ch2/practice-tests/forces";
        Exam.contentRow(uri, "assessment-practice-tests", "Forces");
        RecommendationModel chapter = new RecommendationModel();
        chapter.bookId = "book-1";
        chapter.guid = "ch2-friction";
        chapter.displayName = "Friction";
        chapter.primaryTag = "friction";
        RecommendationManager.inserOrUpdateAndGetRecord(chapter);
        File paper = Etx.write("forces", Etx.paper("version=\"1.0\" id=\"TP-9\" publisher_id=\"PUB-9\" time=\"10\"",
                "<section name=\"Laws\">" + Etx.mcq(1, "B", "score=\"2\" negative=\"1\" tag=\"newton\"")
                        + Etx.mcq(2, "A", "score=\"2\" negative=\"1\" tag=\"friction\"") + "</section>"
                        + "<section name=\"Units\">" + Etx.mcq(3, "C", "score=\"2\" tag=\"newton\"")
                        + Etx.mcq(4, "D", "score=\"2\" tag=\"friction\"") + "</section>"));
        AssessmentApplicationActivity activity = Exam.open(Etx.launch(paper, uri, "assessment-practice-tests"));
        AssessmentFrameworkFragment exam = Exam.start(activity);
        Exam.Page page = new Exam.Page(exam).choose(0, 0, 1, 0, 0).choose(1, 0, 0, 1, 0).choose(2, 0, 0, 1, 0);
        View details = exam.getView().findViewById(R.id.test_disp_mod_test_details_container);
        while (details.getVisibility() != View.VISIBLE) {
            Exam.next(exam);     // on to the last question, whose Submit shows the summary
        }
        Exam.tap(exam, R.id.test_disp_mod_test_details_final_submit);
        page.done = true;

        ResultScreenFragment result = (ResultScreenFragment) Exam.screen(activity);
        View root = result.getView();
        // right 2+2, wrong -1, unanswered 0: 3 of 8
        assertEquals("3.0", text(root, R.id.resultscreen_myscore_scored));
        assertEquals("8.0", text(root, R.id.resultscreen_myscore_total));
        assertEquals("38.0%", text(root, R.id.resultscreen_myscore_percentage));
        ListView sections = (ListView) root.findViewById(R.id.result_screen_myscore_section_table);
        assertEquals(3, sections.getAdapter().getCount());   // the header and two sections

        root.findViewById(R.id.result_screen_myaccuracy).performClick();
        assertEquals("2 out of 3", text(root, R.id.myaccuracy_description));
        assertEquals("67%", text(root, R.id.resultscreen_myaccuracy_accuracy));
        root.findViewById(R.id.result_screen_attempt).performClick();
        assertEquals("3 out of 4", text(root, R.id.myaccuracy_description));
        root.findViewById(R.id.result_screen_speed).performClick();
        assertEquals("00:10:00", text(root, R.id.resultscreen_myspeed_time));

        assertEquals(View.VISIBLE, root.findViewById(R.id.result_screen_topicwise_analysis).getVisibility());
        root.findViewById(R.id.result_screen_topicwise_analysis).performClick();
        RecyclerView tags = (RecyclerView) root.findViewById(R.id.tags_list);
        tags.measure(0, 0);
        tags.layout(0, 0, 800, 1200);
        ShadowLooper.idleMainLooper();
        assertEquals(2, tags.getAdapter().getItemCount());
        View friction = tags.getChildAt(0);
        assertEquals("friction", text(friction, R.id.tag_name));
        assertEquals("T 2   A 1   U 1   C 0   I 1", text(friction, R.id.tag_counts));
        RecyclerView books = (RecyclerView) friction.findViewById(R.id.tag_books);
        assertEquals(1, books.getAdapter().getItemCount());
    }

    static TestResultEntry result(int student, String paper, float marks, long submitted) {
        return new TestResultEntry(student, "/book-1/ch2/practice-tests/" + paper, marks, "", "assessment-practice-tests", 0,
                submitted, "", "edit", paper, 1.0, "", "", Etx.BOOK, "", "", "", "", "PUB-" + paper.substring(3));
    }

    @Test
    public void theRankIsAskedForOnceTheResultIsSentAndCountsTheOtherStudentsResults() throws Exception {
        BackendServer backend = TestBackend.start();
        Exam.signIn();
        String uri = "/book-1/ch2/practice-tests/forces";
        Exam.contentRow(uri, "assessment-practice-tests", "Forces");
        File paper = Etx.write("forces", Etx.paper("version=\"1.0\" id=\"TP-9\" publisher_id=\"PUB-9\" time=\"10\"",
                Etx.mcq(1, "B", "score=\"2\"") + Etx.mcq(2, "A", "score=\"2\"")));
        // other students' devices sent theirs: one scored more, one the same; one took another paper
        Exam.post(new ArrayList<>(Arrays.asList(result(7, "TP-9", 4, 1000), result(8, "TP-9", 1, 1000),
                result(8, "TP-9", 2, 2000), result(9, "TP-3", 2, 1000))));
        AssessmentApplicationActivity activity = Exam.open(Etx.launch(paper, uri, "assessment-practice-tests"));
        AssessmentFrameworkFragment exam = Exam.start(activity);
        Exam.Page page = new Exam.Page(exam).choose(0, 0, 1, 0, 0);
        Exam.next(exam);
        Exam.next(exam);
        Exam.tap(exam, R.id.test_disp_mod_test_details_final_submit);
        page.done = true;
        View root = Exam.screen(activity).getView();
        assertEquals("2.0", text(root, R.id.resultscreen_myscore_scored));

        // the submission's broadcast: DataReceiver hands it on after a second, SyncService sends the result
        StartedServices services = new StartedServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        services.until(() -> "Current test attempt data synced".equals(text(root, R.id.resultscreen_myscore_sync_status_message)));
        root.findViewById(R.id.resultscreen_myscore_syncnow).performClick();
        TestBackend.idleUntil(() -> !text(root, R.id.resultscreen_myscore_myrank_tv).isEmpty());
        // 7 scored more; 8's latest attempt ties with this one; 9 took another paper
        assertEquals("2", text(root, R.id.resultscreen_myscore_myrank_tv));
        assertEquals("3", text(root, R.id.resultscreen_myscore_students_taken));
        assertEquals("4", text(root, R.id.resultscreen_myscore_total_students));
        Cursor row = Exam.rows(uri);
        row.moveToFirst();
        assertEquals("{\"published\":4,\"taken\":3,\"rank\":2}", row.getString(row.getColumnIndex("display_name")));
        row.close();
        services.destroyAll();
        backend.stop();
    }
}

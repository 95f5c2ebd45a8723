package com.altelin.common.app.assessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.altelin.android.lib.pojos.TestResultEntry;
import com.altelin.common.reports.dashboard.DashboardActivity;
import com.altelin.common.reports.dashboard.R;
import com.altelin.common.reports.dashboard.TestsHandlerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** Job: the reports dashboard: a book's test attempts by chapter and topic, as bars or a list that reopens one for review. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    @After
    public void leaveShelf() {
        Exam.leaveShelf();
    }

    static void attempt(String uri, float percentage, long submitted) {
        Exam.ctx().getContentResolver().insert(TestResultEntry.CONTENT_URI, TestResultEntry.getContentValues(new TestResultEntry(42,
                uri, percentage / 10, "", "assessment-practice-tests", percentage, submitted, "", "edit", "TP", 1.0, "", "",
                Etx.BOOK, "", "", "", "", "")));
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aBooksAttemptsAreGroupedByChapterAndTopicAndReopenForReview() throws Exception {
        Exam.signIn();
        Exam.shelf(Etx.BOOK);
        Exam.contentRow("/ch1", "chapter", "Motion");
        Exam.contentRow("/ch1/speed", "topic", "Speed");
        Exam.contentRow("/ch1/chapter-test", "assessment-practice-tests", "Chapter test");
        Exam.contentRow("/ch1/speed/speed-test", "assessment-practice-tests", "Speed test");
        attempt("/ch1/chapter-test", 50, 1000);
        attempt("/ch1/speed/speed-test", 90, 1500);
        attempt("/ch1/chapter-test", 70, 2000);

        // the side drawer's Reports
        Intent reports = new Intent().setComponent(new ComponentName("com.b2c.cengage", "com.altelin.common.reports.dashboard.DashboardActivity"));
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, reports).setup().get();
        ListView books = dashboard.getListView();
        assertEquals("Book book-1", ((TextView) books.getAdapter().getView(0, null, books)).getText().toString());
        books.performItemClick(null, 0, 0);
        TestsHandlerActivity report = Robolectric.buildActivity(TestsHandlerActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();

        ExpandableListView list = (ExpandableListView) report.findViewById(R.id.tests_report_list);
        ExpandableListAdapter bars = list.getExpandableListAdapter();
        assertEquals(1, bars.getGroupCount());
        View chapter = bars.getGroupView(0, false, null, list);
        assertEquals("Motion", text(chapter, R.id.testItemName));
        assertEquals("70%", text(chapter, R.id.testScorePercentage));           // (50 + 90 + 70) / 3
        assertEquals(3, bars.getChildrenCount(0));                                // the topic and the chapter's two attempts
        assertTrue(bars.getChildView(0, 0, false, null, list) instanceof ExpandableListView);
        assertEquals("- Chapter test_2", text(bars.getChildView(0, 2, false, null, list), R.id.testItemName));
        assertEquals("70%", text(bars.getChildView(0, 2, false, null, list), R.id.testScorePercentage));

        report.findViewById(R.id.tests_report_view).performClick();              // as a list
        ExpandableListAdapter rows = list.getExpandableListAdapter();
        View group = rows.getGroupView(0, false, null, list);
        assertEquals("3", text(group, R.id.listGrpTotalTests));
        View first = rows.getChildView(0, 1, false, null, list);
        assertEquals("- Chapter test_1", text(first, R.id.listTestName));
        assertEquals("50", text(first, R.id.listTestMyScore));
        first.findViewById(R.id.listTestReview).performClick();
        ShadowLooper.idleMainLooper();
        List<Intent> sent = shadowOf(report.getApplication()).getBroadcastIntents();
        Intent review = sent.get(sent.size() - 1);
        assertEquals("com.b2c.cengage.com.altelin.intent.action.LAUNCH_FILE", review.getAction());
        assertEquals("/ch1/chapter-test", review.getStringExtra("CONTENT_ID"));
        assertEquals(Etx.BOOK, review.getStringExtra("BOOK_ID"));
        assertEquals(1000, review.getLongExtra("LAST_MODIFIED", 0));
        assertTrue(review.getBooleanExtra("LAUNCH_EXPLANATIONS", false));
    }
}

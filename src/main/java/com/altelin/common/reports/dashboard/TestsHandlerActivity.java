package com.altelin.common.reports.dashboard;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.altelin.android.content.providers.ContentDynamicContentProvider;
import com.altelin.android.lib.pojos.TestResultEntry;
import com.altelin.common.reports.dashboard.data.Test;
import com.altelin.common.reports.dashboard.data.TestGroup;
import com.altelin.common.reports.dashboard.data.TestLeaf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A book's test report (extra BOOK_ID): the student's submitted attempts grouped by chapter and
 * topic, a chapter or topic showing the average of its attempts, each attempt its score; as bars
 * (graph) or as a list whose rows reopen the attempt for review. An item /chapter/test belongs to
 * the chapter, /chapter/topic/.../test to the topic; names come from the book's contents.
 */
public class TestsHandlerActivity extends Activity {

    /** The book the report shows (ExpandableListAdapter reopens its tests). */
    public static String bookID;

    private final List<TestGroup> chapters = new ArrayList<TestGroup>();
    private final HashMap<TestGroup, List<TestLeaf>> chapterLeaves = new HashMap<TestGroup, List<TestLeaf>>();
    private final HashMap<TestGroup, List<TestGroup>> chapterTopics = new HashMap<TestGroup, List<TestGroup>>();
    private final HashMap<TestGroup, List<TestLeaf>> topicLeaves = new HashMap<TestGroup, List<TestLeaf>>();
    private final HashMap<TestGroup, List<Test>> chapterTests = new HashMap<TestGroup, List<Test>>();
    private final HashMap<TestGroup, List<Test>> topicTests = new HashMap<TestGroup, List<Test>>();
    private final HashMap<TestGroup, Float> sums = new HashMap<TestGroup, Float>();
    private boolean graph = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tests_report);
        bookID = getIntent().getStringExtra("BOOK_ID");
        readAttempts();
        findViewById(R.id.tests_report_empty).setVisibility(chapters.isEmpty() ? View.VISIBLE : View.GONE);
        findViewById(R.id.tests_report_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                graph = !graph;
                show();
            }
        });
        show();
    }

    private void show() {
        ((Button) findViewById(R.id.tests_report_view)).setText(graph ? "List" : "Graph");
        ((ExpandableListView) findViewById(R.id.tests_report_list)).setAdapter(new ExpandableListAdapter(this, chapters,
                chapterLeaves, chapterTopics, topicLeaves, chapterTests, topicTests, graph, false));
    }

    private void readAttempts() {
        Cursor c = getContentResolver().query(TestResultEntry.CONTENT_URI, new String[]{"uri", "class", "percentage", "last_modified"},
                "bookid=? and edit <> ?", new String[]{bookID, "Paused"}, "last_modified asc");
        HashMap<String, Integer> attempts = new HashMap<String, Integer>();
        LinkedHashMap<String, TestGroup> groups = new LinkedHashMap<String, TestGroup>();
        while (c != null && c.moveToNext()) {
            String uri = c.getString(0);
            Integer attempt = attempts.get(uri);
            attempts.put(uri, attempt = attempt == null ? 1 : attempt + 1);
            String name = nameOf(uri);
            int score = Math.round(c.getFloat(2));
            TestLeaf leaf = new TestLeaf(name + "_" + attempt, score);
            Test test = new Test(uri, c.getString(1), name, c.getLong(3) * 1000);

            String[] parts = uri.substring(uri.startsWith("/") ? 1 : 0).split("/");
            String chapterUri = "/" + parts[0];
            TestGroup chapter = groups.get(chapterUri);
            if (chapter == null) {
                groups.put(chapterUri, chapter = new TestGroup(nameOf(chapterUri)));
                chapters.add(chapter);
                chapterLeaves.put(chapter, new ArrayList<TestLeaf>());
                chapterTests.put(chapter, new ArrayList<Test>());
                chapterTopics.put(chapter, new ArrayList<TestGroup>());
            }
            count(chapter, score);
            if (parts.length > 2) {
                String topicUri = chapterUri + "/" + parts[1];
                TestGroup topic = groups.get(topicUri);
                if (topic == null) {
                    groups.put(topicUri, topic = new TestGroup(nameOf(topicUri)));
                    chapterTopics.get(chapter).add(topic);
                    topicLeaves.put(topic, new ArrayList<TestLeaf>());
                    topicTests.put(topic, new ArrayList<Test>());
                }
                count(topic, score);
                topicLeaves.get(topic).add(leaf);
                topicTests.get(topic).add(test);
            } else {
                chapterLeaves.get(chapter).add(leaf);
                chapterTests.get(chapter).add(test);
            }
        }
        if (c != null) {
            c.close();
        }
    }

    private void count(TestGroup group, int score) {
        Float sum = sums.get(group);
        sums.put(group, sum = (sum == null ? 0 : sum) + score);
        group.totalTests++;
        group.avg = Math.round(sum / group.totalTests);
    }

    /** The name of the book's content item at uri, or the uri's last part. */
    private String nameOf(String uri) {
        Cursor c = getContentResolver().query(ContentDynamicContentProvider.CONTENT_URI, new String[]{"name"},
                "uri=? and book_id=?", new String[]{uri, bookID}, null);
        String name = null;
        if (c != null) {
            if (c.moveToFirst()) {
                name = c.getString(0);
            }
            c.close();
        }
        return name != null && !name.isEmpty() ? name : uri.substring(uri.lastIndexOf('/') + 1);
    }
}

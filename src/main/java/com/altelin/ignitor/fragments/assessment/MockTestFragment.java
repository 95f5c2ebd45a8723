package com.altelin.ignitor.fragments.assessment;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.providers.ContentDynamicContentProvider;
import com.altelin.ignitor.R;
import com.altelin.ignitor.application.ContentItem;

import java.util.ArrayList;

/**
 * A course screen tab of the mock tests alone (the tests of the book
 * 00000000-0000-0000-0000-000000000000): the practice tests (and subjective tests) and the
 * institute tests, each tab a list of MockTestListViewAdapter rows with the score, Take or Re-take
 * and Review.
 */
public class MockTestFragment extends Fragment implements View.OnClickListener {

    private static final String MOCK_BOOK_ID = "00000000-0000-0000-0000-000000000000";

    private View practiceTab, instituteTab;
    private MockTestListViewAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.mock_test_layout, container, false);
        adapter = new MockTestListViewAdapter(getActivity(), 0);
        ((ListView) layout.findViewById(R.id.mock_test_listview)).setAdapter(adapter);
        practiceTab = layout.findViewById(R.id.mock_test_layout_practice_test_container);
        instituteTab = layout.findViewById(R.id.mock_test_layout_insti_test_container);
        practiceTab.setOnClickListener(this);
        instituteTab.setOnClickListener(this);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // the tests are launched as the mock book's (MockTestListViewAdapter.launchFile)
        AltelinBook mockBook = new AltelinBook(getActivity(), MOCK_BOOK_ID, "MOCK-Test");
        mockBook.setBookFilePath("/000000/000000");
        AltelinCatalog.getinstance().setCurrentBook(mockBook);
        readMockTests();
        showTab(adapter.mode);
    }

    @Override
    public void onClick(View v) {
        showTab(v == practiceTab ? 0 : 1);
    }

    private void readMockTests() {
        ArrayList<ContentItem> practice = new ArrayList<ContentItem>(), institute = new ArrayList<ContentItem>();
        Cursor cr = getActivity().getContentResolver().query(ContentDynamicContentProvider.CONTENT_URI,
                ContentDynamicContentProvider.projection, "book_id LIKE ?", new String[]{MOCK_BOOK_ID}, null);
        while (cr != null && cr.moveToNext()) {
            ContentItem item = new ContentItem();
            item.setName(cr.getString(cr.getColumnIndex("name")));
            item.setUri(cr.getString(cr.getColumnIndex("uri")));
            item.setDataUri("/" + MOCK_BOOK_ID + item.getUri());
            item.setType(cr.getString(cr.getColumnIndex("class")));
            item.setBookId(MOCK_BOOK_ID);
            item.setFilePath(cr.getString(cr.getColumnIndex("src")));
            item.setParentPath(cr.getString(cr.getColumnIndex("parent_path")));
            item.setNewContent(String.valueOf(cr.getString(cr.getColumnIndex("is_new_content"))).contains("true"));
            if (item.getType().equalsIgnoreCase("assessment-practice-tests") || item.getType().equalsIgnoreCase("assessment-subjective-test")) {
                practice.add(item);
            } else if (item.getType().equalsIgnoreCase("assessment-insti-tests")) {
                institute.add(item);
            }
        }
        if (cr != null) {
            cr.close();
        }
        adapter.mockPracticeTestData = practice;
        adapter.mockInstituteTestData = institute;
    }

    /** mode 0: practice tests, 1: institute tests. */
    private void showTab(int mode) {
        adapter.mode = mode;
        highlight(practiceTab, R.id.mock_test_layout_practice_test, R.id.mock_test_layout_practice_test_highlight, mode == 0);
        highlight(instituteTab, R.id.mock_test_layout_insti_test, R.id.mock_test_layout_insti_test_highlight, mode == 1);
        adapter.notifyDataSetChanged();
    }

    private static void highlight(View tab, int label, int bar, boolean selected) {
        ((TextView) tab.findViewById(label)).setTextColor(Color.parseColor(selected ? "#00a9e0" : "#000000"));
        tab.findViewById(bar).setBackgroundColor(Color.parseColor("#00a9e0"));
        tab.findViewById(bar).setVisibility(selected ? View.VISIBLE : View.GONE);
    }
}

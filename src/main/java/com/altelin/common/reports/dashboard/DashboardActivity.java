package com.altelin.common.reports.dashboard;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.lib.pojos.TestResultEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The reports dashboard (the side drawer's Reports): the books the student has submitted tests
 * of; a book opens its test report (TestsHandlerActivity).
 */
public class DashboardActivity extends ListActivity {

    private final List<String> bookIds = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Reports");
        List<String> names = new ArrayList<String>();
        Cursor c = getContentResolver().query(TestResultEntry.CONTENT_URI, new String[]{"bookid"}, "edit <> ?",
                new String[]{"Paused"}, "last_modified desc");
        while (c != null && c.moveToNext()) {
            String bookId = c.getString(0);
            if (bookId != null && !bookIds.contains(bookId)) {
                bookIds.add(bookId);
                AltelinBook book = AltelinCatalog.getinstance().getCourses() == null ? null
                        : AltelinCatalog.getinstance().getBookWithId(bookId);
                names.add(book != null ? book.getDisplayName() : "00000000-0000-0000-0000-000000000000".equals(bookId) ? "Mock tests" : bookId);
            }
        }
        if (c != null) {
            c.close();
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        startActivity(new Intent(this, TestsHandlerActivity.class).putExtra("BOOK_ID", bookIds.get(position)));
    }
}

package com.altelin.ignitorreader.ignitorlite;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.altelin.android.content.annotations.BookMark;
import com.altelin.ignitorreader.android.lib.utils.FileUtils;
import com.altelin.ignitorreader.ignitorlite.epub.BookController;

import java.util.ArrayList;
import java.util.List;

/**
 * The marks of the book named by the extra "current_bookname" (its file name without
 * extension). Picking one returns its start ("bookmarkcfi") and book file ("bookpath").
 */
public class BookmarksActivity extends ListActivity {

	private final List<BookMark> marks = new ArrayList<BookMark>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String bookName = getIntent().getStringExtra("current_bookname");
		BookController controller = BookController.getInstance();
		List<String> rows = new ArrayList<String>();
		if (controller != null && controller.bookMarks != null) {
			for (BookMark bm : controller.bookMarks.getBookMarks()) {
				if (bm.getData() != null && FileUtils.getNameWithoutExtension(bm.getData()).equals(bookName)) {
					marks.add(bm);
					String section = bm.getSectionName() == null ? "" : bm.getSectionName() + ": ";
					rows.add(section + bm.getText());
				}
			}
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		BookMark bm = marks.get(position);
		Intent result = new Intent();
		result.putExtra("bookmarkcfi", bm.getCfi());
		result.putExtra("bookpath", bm.getData());
		setResult(RESULT_OK, result);
		finish();
	}
}

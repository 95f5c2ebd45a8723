package com.altelin.ignitor;

import android.app.ListActivity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.altelin.ignitorreader.android.lib.utils.DeviceUtils;
import com.altelin.ignitorreader.ignitorlite.utils.Usage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The signed-in user's reading time by epub book, from the reading sessions the reader logged
 * (Usage rows, whose uri is "<book file>$$<book title>"): minutes read and number of sessions.
 */
public class EpubStatsActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Reading time");
		Map<String, long[]> byBook = new LinkedHashMap<String, long[]>();
		Cursor cursor = getContentResolver().query(Usage.CONTENT_URI, Usage.PROJECTION,
				"app_name=? and user_id=? and uri like ?",
				new String[] { getPackageName(), String.valueOf(DeviceUtils.getUserID(this)), "%$$%" }, null);
		for (Usage usage : new Usage().getUsages(cursor)) {
			String title = usage.getUri().substring(usage.getUri().indexOf("$$") + 2);
			long[] total = byBook.get(title);
			if (total == null) {
				total = new long[2];
				byBook.put(title, total);
			}
			total[0] += usage.getEnd_time() - usage.getStart_time();
			total[1]++;
		}
		List<String> rows = new ArrayList<String>();
		for (Map.Entry<String, long[]> book : byBook.entrySet()) {
			long[] total = book.getValue();
			rows.add(book.getKey() + ": " + (total[0] / 60) + " min, " + total[1]
					+ (total[1] == 1 ? " session" : " sessions"));
		}
		if (rows.isEmpty()) {
			rows.add("No reading time yet");
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}
}

package com.altelin.common.app.editprofile;

import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.altelin.android.lib.pojos.EventLogEntry;
import com.altelin.lib.AltelinSecureActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The device's event log (Settings, "Event Log"): the events kept in the history provider, newest
 * first, each with its time, type and message.
 */
public class EventLog extends AltelinSecureActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ListView list = new ListView(this);
		TextView empty = new TextView(this);
		empty.setText("No events logged");
		setContentView(list);
		((android.view.ViewGroup) list.getParent()).addView(empty);
		list.setEmptyView(empty);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, readEvents()));
	}

	private List<String> readEvents() {
		List<String> events = new ArrayList<String>();
		Cursor cursor = getContentResolver().query(EventLogEntry.CONTENT_URI, EventLogEntry.PROJECTION, null, null,
				"created_at DESC");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					// created_at is in seconds (EventLogEntry)
					String time = DateFormat.format("dd MMM yyyy HH:mm", new Date(cursor.getLong(6) * 1000)).toString();
					events.add(time + "  " + cursor.getString(5) + "\n" + cursor.getString(4));
				}
			} finally {
				cursor.close();
			}
		}
		return events;
	}
}

package com.altelin.ignitorreader.ignitorlite.epub;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.altelin.ignitorreader.ignitorwlite.R;

import java.util.List;

import org.json.JSONObject;

/**
 * One row per search match: the words around the match, and the part of the book it is in.
 * A match is the reader page's JSON {idRef, startCfi, endCfi, text}.
 */
public class SearchResultListAdapter extends ArrayAdapter<JSONObject> {

	private final Activity activity;
	private final int layout;

	public SearchResultListAdapter(Activity activity, int layout) {
		super(activity, layout);
		this.activity = activity;
		this.layout = layout;
	}

	public void setResultList(List<JSONObject> results) {
		setNotifyOnChange(false);
		clear();
		addAll(results);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(layout, parent, false);
		JSONObject result = getItem(position);
		((TextView) row.findViewById(R.id.search_result_text)).setText(result.optString("text"));
		BookController controller = BookController.getInstance();
		String section = controller == null ? null : controller.getSectionName(result.optString(ReaderConstants.ID_REF, null));
		((TextView) row.findViewById(R.id.search_result_section)).setText(section == null ? "" : section);
		return row;
	}
}

package com.altelin.ignitor.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.altelin.android.content.AltelinCourse;
import com.altelin.ignitor.R;

import java.util.List;

/**
 * The courses of CoursesScreenActivity, one row each: the course's name, and the mark of the row
 * last tapped. A tap marks the row and reports it to the screen.
 */
public class CatalogListAdapter extends ArrayAdapter<AltelinCourse> {

	private final int textViewResourceId;
	private onItemClicked onItemClicked;
	private int selectedPosition = -1;

	public CatalogListAdapter(Context context, int resource, int textViewResourceId, List<AltelinCourse> courses) {
		super(context, resource, textViewResourceId, courses);
		this.textViewResourceId = textViewResourceId;
	}

	public void setOnItemClicked(onItemClicked onItemClicked) {
		this.onItemClicked = onItemClicked;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final View row = super.getView(position, convertView, parent);
		((TextView) row.findViewById(textViewResourceId)).setText(getItem(position).getCourseName());
		row.findViewById(R.id.selected_button).setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPosition = position;
				notifyDataSetChanged();
				if (onItemClicked != null) {
					onItemClicked.onRowItemClicked(v, position);
				}
			}
		});
		return row;
	}

	/** Told of a tap on a course's row. */
	public interface onItemClicked {
		void onRowItemClicked(View v, int position);
	}
}

package com.altelin.android.video.annotations;

import android.app.Activity;
import android.app.Dialog;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.altelin.ignitor.video.swf.SlideData;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The slides of a lecture by name, in order; the caller says what picking one does.
 */
public class SlidesListDialog extends Dialog {

	private final ListView list;

	public SlidesListDialog(Activity activity, LinkedHashMap<String, SlideData> slides) {
		super(activity);
		setTitle("Slides");
		list = new ListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new ArrayList<String>(slides.keySet())));
		setContentView(list);
	}

	public void setOnSlideSelectListener(AdapterView.OnItemClickListener listener) {
		list.setOnItemClickListener(listener);
	}
}

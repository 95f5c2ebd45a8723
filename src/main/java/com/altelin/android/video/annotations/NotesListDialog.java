package com.altelin.android.video.annotations;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The notes of a content's page, by title; picking one opens it for editing.
 */
public class NotesListDialog extends Dialog {

	public NotesListDialog(final Activity activity, final PageModel pageModel, String contentURI) {
		super(activity);
		setTitle("Notes");
		pageModel.load(activity);
		final List<NoteAnnotation> notes = new ArrayList<NoteAnnotation>(pageModel.getNotes());
		List<String> titles = new ArrayList<String>();
		for (NoteAnnotation note : notes) {
			titles.add(note.getTitle().length() > 0 ? note.getTitle() : note.getContent());
		}
		ListView list = new ListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, titles));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				NoteDialog dialog = new NoteDialog(activity, pageModel, false);
				dialog.setAnnotation(notes.get(position));
				dialog.show();
			}
		});
		setContentView(list);
	}
}

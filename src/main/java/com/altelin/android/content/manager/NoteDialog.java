package com.altelin.android.content.manager;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.altelin.android.content.annotations.NoteAnnotation;

/**
 * Writes a sticky note on the live page: a new one pinned where the reader tapped (setLoc), or one
 * already there (setAnnotation), which may also be deleted.
 */
public class NoteDialog extends Dialog {

	private PageProvider pageProvider;
	private NoteAnnotation annotation;
	private float x;
	private float y;
	private EditText text;

	public NoteDialog(Activity activity) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public void setPageProvider(PageProvider pageProvider) {
		this.pageProvider = pageProvider;
	}

	public void setAnnotation(NoteAnnotation annotation) {
		this.annotation = annotation;
	}

	/** Where the note goes: a point of the drawn page (pixels) at the page's scale. */
	public void setLoc(float x, float y, float scale) {
		this.x = x / scale;
		this.y = y / scale;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout form = new LinearLayout(getContext());
		form.setOrientation(LinearLayout.VERTICAL);
		text = new EditText(getContext());
		text.setHint("Note");
		text.setMinLines(3);
		if (annotation != null) {
			text.setText(annotation.getText());
		}
		form.addView(text);
		LinearLayout buttons = new LinearLayout(getContext());
		Button save = new Button(getContext());
		save.setText("Save");
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String words = text.getText().toString().trim();
				if (!words.isEmpty()) {
					if (annotation == null) {
						pageProvider.addNote(x, y, words);
					} else {
						pageProvider.updateNote(annotation, words);
					}
				}
				dismiss();
			}
		});
		buttons.addView(save);
		Button delete = new Button(getContext());
		delete.setText(annotation == null ? "Cancel" : "Delete");
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (annotation != null) {
					pageProvider.deleteNote(annotation);
				}
				dismiss();
			}
		});
		buttons.addView(delete);
		form.addView(buttons);
		setContentView(form);
	}
}

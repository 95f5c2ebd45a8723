package com.altelin.ignitorreader.ignitorlite;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.altelin.android.content.annotations.BookMark;
import com.altelin.ignitorreader.ignitorlite.epub.BookController;

/**
 * Writes or changes the words of a note; Delete takes the note out of the book.
 */
public class NoteDialog extends Dialog {

	public NoteDialog(Activity activity, final BookMark bookMark, final BookController controller) {
		super(activity);
		setTitle("Note");
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText text = new EditText(activity);
		text.setText(bookMark.getNote());
		layout.addView(text);
		Button save = new Button(activity);
		save.setText("Save");
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bookMark.setNote(text.getText().toString());
				controller.updateBookMark(bookMark);
				dismiss();
			}
		});
		layout.addView(save);
		Button delete = new Button(activity);
		delete.setText("Delete");
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				controller.deleteBookMark(bookMark);
				dismiss();
			}
		});
		layout.addView(delete);
		setContentView(layout);
	}
}

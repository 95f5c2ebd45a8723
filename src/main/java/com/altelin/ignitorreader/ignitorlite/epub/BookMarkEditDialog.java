package com.altelin.ignitorreader.ignitorlite.epub;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.altelin.android.content.annotations.BookMark;
import com.altelin.ignitorreader.ignitorlite.BaseController;

/**
 * Changes the colour of a highlight, or deletes the mark.
 */
public class BookMarkEditDialog extends Dialog {

	public BookMarkEditDialog(final BaseController controller, final BookMark bookMark) {
		super(controller.activity);
		setTitle("Edit");
		LinearLayout layout = new LinearLayout(controller.activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (final WebColors.Color color : WebColors.Color.values()) {
			Button button = new Button(controller.activity);
			button.setText(color.name());
			button.setBackgroundColor(color.value);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					controller.setBookMarkColor(bookMark, color);
					dismiss();
				}
			});
			layout.addView(button);
		}
		Button delete = new Button(controller.activity);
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

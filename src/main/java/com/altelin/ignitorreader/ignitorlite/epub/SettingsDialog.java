package com.altelin.ignitorreader.ignitorlite.epub;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.altelin.ignitorreader.ignitorlite.BaseController;

/**
 * The reader's layout settings: font size, one or two columns, and screen orientation. Changes
 * are saved and applied through the controller.
 */
public class SettingsDialog extends Dialog {

	private static final int FONT_STEP = 10;

	public SettingsDialog(Activity activity, final BaseController controller) {
		super(activity);
		setTitle("Settings");
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(button(activity, "A-", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				controller.fontSize -= FONT_STEP;
				controller.addFontSizeToPreferences();
				controller.updateViewerSettings();
			}
		}));
		layout.addView(button(activity, "A+", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				controller.fontSize += FONT_STEP;
				controller.addFontSizeToPreferences();
				controller.updateViewerSettings();
			}
		}));
		layout.addView(button(activity, "Columns", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				controller.isMultiColumned = !controller.isMultiColumned;
				controller.addColumnTypeToPreferences();
				controller.updateViewerSettings();
			}
		}));
		layout.addView(button(activity, "Orientation", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				controller.handleOrientation();
			}
		}));
		setContentView(layout);
	}

	private static Button button(Activity activity, String text, View.OnClickListener listener) {
		Button button = new Button(activity);
		button.setText(text);
		button.setOnClickListener(listener);
		return button;
	}
}

package com.altelin.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;

import com.altelin.ignitor.R;

/**
 * The reading settings: bigger or smaller text, and night mode (a row the caller may hide).
 */
public class SettingsDialog extends Dialog {

	public interface SettingChangeListener {
		void onZoomChange(boolean zoomIn);

		void onNightModeToggle(boolean isDayMode);
	}

	private final View nightModeLayout;

	public SettingsDialog(Activity activity, final SettingChangeListener listener) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings_dialog);
		((Button) findViewById(R.id.settings_zoom_in)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onZoomChange(true);
			}
		});
		((Button) findViewById(R.id.settings_zoom_out)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onZoomChange(false);
			}
		});
		nightModeLayout = findViewById(R.id.settings_night_mode_layout);
		((CompoundButton) findViewById(R.id.settings_night_mode)).setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton button, boolean night) {
						listener.onNightModeToggle(!night);
					}
				});
	}

	public void setNightModeLayoutVisibility(int visibility) {
		nightModeLayout.setVisibility(visibility);
	}
}

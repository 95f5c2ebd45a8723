package com.altelin.common.app.settings;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.altelin.android.constants.Constants;
import com.altelin.app.devicemanager.MDMHelper;
import com.altelin.app.devicemanager.MdmResult;
import com.altelin.lib.AltelinSecureActivity;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

/**
 * "Upgrade from chip" (Settings): installs or updates, through the device manager, each app whose
 * package file ("&lt;package&gt;.apk") is in the UC10 folder of the content card, and shows how each
 * went.
 */
public class ChipUpgradeActivity extends AltelinSecureActivity {

	private TextView report;

	/** The run in progress or finished, kept across recreation of the screen. */
	private static Thread upgradeThread;
	/** The screen now showing the run's lines (touched on the UI thread only). */
	private static ChipUpgradeActivity current;
	/** All lines of the run so far (touched on the UI thread only). */
	private static final StringBuilder lines = new StringBuilder();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Upgrade from chip");
		report = new TextView(this);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(report);
		setContentView(scroll);
		current = this;
		if (savedInstanceState != null && upgradeThread != null) {
			report.setText(lines);
			return;
		}

		File upgradeDir = new File(Constants.getPowerChipLocation(), "UC10");
		final File[] apks = upgradeDir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.isFile() && file.getName().endsWith(".apk");
			}
		});
		if (apks == null || apks.length == 0) {
			report.setText("No upgrades found on the chip");
			return;
		}
		Arrays.sort(apks);
		lines.setLength(0);
		lines.append("Upgrading " + apks.length + (apks.length == 1 ? " app" : " apps") + "...");
		report.setText(lines);
		upgradeThread = new Thread(new Runnable() {
			@Override
			public void run() {
				MDMHelper mdmHelper = new MDMHelper(ChipUpgradeActivity.this);
				for (File apk : apks) {
					MdmResult result = mdmHelper.installOrUpdate(apk.getAbsolutePath());
					show(apk.getName() + ": " + (result.isSuccess() ? "upgraded" : "failed (" + result.getMessage() + ")"));
				}
				show("Done");
			}
		});
		upgradeThread.start();
	}

	@Override
	protected void onDestroy() {
		if (current == this) {
			current = null;
		}
		super.onDestroy();
	}

	private void show(final String line) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				lines.append("\n" + line);
				if (current != null) {
					current.report.append("\n" + line);
				}
			}
		});
	}
}

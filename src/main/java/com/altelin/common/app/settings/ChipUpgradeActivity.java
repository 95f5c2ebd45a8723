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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Upgrade from chip");
		report = new TextView(this);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(report);
		setContentView(scroll);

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
		report.setText("Upgrading " + apks.length + (apks.length == 1 ? " app" : " apps") + "...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				MDMHelper mdmHelper = new MDMHelper(ChipUpgradeActivity.this);
				for (File apk : apks) {
					MdmResult result = mdmHelper.installOrUpdate(apk.getAbsolutePath());
					show(apk.getName() + ": " + (result.isSuccess() ? "upgraded" : "failed (" + result.getMessage() + ")"));
				}
				show("Done");
			}
		}).start();
	}

	private void show(final String line) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				report.append("\n" + line);
			}
		});
	}
}

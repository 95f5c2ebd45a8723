/*
 * Turns system and app broadcasts into start or stop actions on a service intent restricted to one
 * package. Connectivity, boot, login and server-up broadcasts request start.download, and so does
 * any unmatched action. A logout requests stop.both, and an SD card mount requests start.both.
 */
package com.altelin.android.downloadmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DownloadRequestHandler extends BroadcastReceiver {

	private Context mContext;

	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		mContext = context;

		// Boot completion and Wi-Fi state changes are treated the same as the app's own
		// internet-available broadcast.
		boolean internetIsAvailable = (action.equalsIgnoreCase("com.b2c.cengage.com.altelin.internet.available")
				|| action.equalsIgnoreCase("android.intent.action.BOOT_COMPLETED") || action
				.equalsIgnoreCase("android.net.wifi.STATE_CHANGE"));

		boolean userLoggedIn = action
				.equalsIgnoreCase("com.b2c.cengage.com.altelin.android.user.loggedin");

		boolean isServerUp = action
				.equalsIgnoreCase("com.b2c.cengage.com.altelin.server.up");

		Intent service_intent = new Intent();
		service_intent.setPackage("com.b2c.cengage");

		if (internetIsAvailable || userLoggedIn || isServerUp) {
			service_intent
					.setAction("com.b2c.cengage.com.altelin.start.download");
			mContext.startService(service_intent);

		} else if (action
				.equalsIgnoreCase("com.b2c.cengage.com.altelin.android.user.loggedout")) {
			service_intent.setAction("com.b2c.cengage.com.altelin.stop.both");
			mContext.startService(service_intent);

		} else if (action
				.equalsIgnoreCase("com.b2c.cengage.com.altelin.sdcard.mounted")) {
			service_intent.setAction("com.b2c.cengage.com.altelin.start.both");
			mContext.startService(service_intent);

		} else {
			service_intent
					.setAction("com.b2c.cengage.com.altelin.start.download");
			mContext.startService(service_intent);
		}
	}
}

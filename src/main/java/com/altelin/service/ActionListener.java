/*
 * Reacts to every broadcast except boot-completed. It copies the launched file's URI, display name
 * and book id extras, along with the original action, into intents for two tracking services, then
 * starts both after a two-second delay. Both intents are pinned to one package, and only the
 * DetailUsageTracker intent carries all three extras.
 */
package com.altelin.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;

public class ActionListener extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {

		final String action = intent.getAction();

		if (!(Intent.ACTION_BOOT_COMPLETED).equalsIgnoreCase(action)) {

			String launchedFile = intent.getStringExtra("LAUNCH_FILE_URI");
			String fileDisplayName = intent.getStringExtra("LAUNCH_FILE_NAME");
			String book_id = intent.getStringExtra("SELECTED_BOOK_ID");

			final Intent serviceIntent = new Intent(context,
					UsageTracker.class);

			final Intent detailServiceIntent = new Intent(context,
					DetailUsageTracker.class);
			detailServiceIntent.putExtra("LAUNCH_FILE_URI", launchedFile);
			detailServiceIntent.putExtra("LAUNCH_FILE_NAME", fileDisplayName);
			detailServiceIntent.putExtra("SELECTED_BOOK_ID", book_id);

			detailServiceIntent.setAction(action);
			detailServiceIntent.setPackage("com.b2c.cengage");

			serviceIntent.putExtra("LAUNCH_FILE_NAME", fileDisplayName);
			serviceIntent.setAction(action);
			serviceIntent.setPackage("com.b2c.cengage");
			// The countdown length and the tick interval are both 2000 ms, so onFinish runs once
			// after about two seconds. The services are started then, not within onReceive itself.
			CountDownTimer aCounter = new CountDownTimer(2000, 2000) {
				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					if (!action
							.equals(Intent.ACTION_BOOT_COMPLETED)) {
						context.startService(serviceIntent);
					}
					context.startService(detailServiceIntent);

				}
			};
			aCounter.start();

			
		}

	}

}

/*
 * Starts SyncService for each broadcast it receives, passing along the broadcast's extras and
 * action. Actions containing "sync" start it at once. Every other action waits one second on a
 * CountDownTimer and is then dropped if it is the wifi state change or the restart-push action.
 */
package com.altelin.content.syncmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;

public class DataReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {

	final String action = intent.getAction();
	if (action != null && action.contains("sync")) {
	    startService(context, intent, action);
	} else {
	    // Create a timer for a second, start after a second, countdown tick
	    // is irrelevant but required
	    final CountDownTimer aCounter = new CountDownTimer(1000, 1000) {
		@Override
		public void onTick(final long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
		    // A null action also takes this delayed path, and since it matches neither string it
		    // is still forwarded, with a null action.
		    if (!"android.net.wifi.STATE_CHANGE"
			    .equalsIgnoreCase(action)
			    && !"com.b2c.cengage.com.altelin.restart.push.service"
				    .equalsIgnoreCase(action)) {
			startService(context, intent, action);
		    }
		}
	    };
	    aCounter.start();
	}

    }

    private void startService(final Context context, final Intent intent,
	    final String action) {
	final Intent newIntent = new Intent(context, SyncService.class);
	newIntent.putExtras(intent);
	newIntent.setAction(action);
	context.startService(newIntent);
    }
}

/*
 * Relays control requests to the download and execution queue services by starting them with
 * actions in one fixed package. The first start of a service instance ignores the incoming action
 * and starts both queues. Later starts translate the incoming action into start or stop actions
 * for the matching services. The actions it dispatches on, such as start.download, stop.both and
 * start.both, are the ones DownloadRequestHandler puts on its intents.
 */
package com.altelin.android.downloadmanager;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.altelin.ignitor.application.IDownloadConstants;

public class DownloadExecutionManager extends Service implements
		IDownloadConstants {

	private Context mContext = null;
	/**
	 * Set after the first start so that later starts are dispatched by action. A new service
	 * instance begins with it false and starts both queues again.
	 */
	private boolean isRunning = false;

	public void onCreate() {
		super.onCreate();
		mContext = this;
	}

	public void onDestroy() {
		super.onDestroy();
	}

	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * Uses the deprecated onStart callback, which the default Service.onStartCommand calls. A null
	 * intent is ignored.
	 */
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null) {
			Intent service_intent = new Intent();
			service_intent.setPackage("com.b2c.cengage");

			if (!isRunning) {
				service_intent
						.setAction("com.b2c.cengage.com.altelin.start.download.queue");
				mContext.startService(service_intent);

				Intent execution_service_intent = new Intent();
				execution_service_intent.setPackage("com.b2c.cengage");
				execution_service_intent
						.setAction("com.b2c.cengage.com.altelin.start.execution.queue");
				mContext.startService(execution_service_intent);
				isRunning = true;
			} else {
				String action = intent.getAction();
				if (action
						.equalsIgnoreCase("com.b2c.cengage.com.altelin.start.download")) {
					service_intent.setAction("com.b2c.cengage.com.altelin.start.download.queue");
					mContext.startService(service_intent);
				} else if (action
						.equalsIgnoreCase("com.b2c.cengage.com.altelin.stop.download")) {
					// Stopping downloads stops the download service and also sends
					// stop.download.queue, which ExecutionQueue handles by pruning the execution
					// queue.
					service_intent
							.setAction("com.b2c.cengage.com.altelin.stop.download.service");
					mContext.startService(service_intent);

					Intent download_queue_service_intent = new Intent();
					download_queue_service_intent.setPackage("com.b2c.cengage");
					download_queue_service_intent
							.setAction("com.b2c.cengage.com.altelin.stop.download.queue");
					mContext.startService(download_queue_service_intent);
				} else if (action
						.equalsIgnoreCase("com.b2c.cengage.com.altelin.start.execution")) {
					service_intent.setAction("com.b2c.cengage.com.altelin.start.download.queue");
					mContext.startService(service_intent);
				} else if (action
						.equalsIgnoreCase("com.b2c.cengage.com.altelin.stop.execution")) {
					service_intent
							.setAction("com.b2c.cengage.com.altelin.stop.execution.queue");
					mContext.startService(service_intent);
				} else if (action
						.equalsIgnoreCase("com.b2c.cengage.com.altelin.stop.both")) {
					// Stops the download service and sends both queue-stop actions, so
					// ExecutionQueue prunes its queue as well.
					service_intent
							.setAction("com.b2c.cengage.com.altelin.stop.download.service");
					mContext.startService(service_intent);

					Intent download_queue_service_intent = new Intent();
					download_queue_service_intent.setPackage("com.b2c.cengage");
					download_queue_service_intent
							.setAction("com.b2c.cengage.com.altelin.stop.download.queue");
					mContext.startService(download_queue_service_intent);

					Intent execution_queue_service_intent = new Intent();
					execution_queue_service_intent
							.setPackage("com.b2c.cengage");
					execution_queue_service_intent
							.setAction("com.b2c.cengage.com.altelin.stop.execution.queue");
					mContext.startService(execution_queue_service_intent);
				} else if (action
						.equalsIgnoreCase("com.b2c.cengage.com.altelin.start.both")) {
					service_intent
							.setAction("com.b2c.cengage.com.altelin.start.download.queue");
					mContext.startService(service_intent);

					service_intent
							.setAction("com.b2c.cengage.com.altelin.start.execution.queue");
					mContext.startService(service_intent);
				} else {
					// An unrecognised action still starts a service in the package, with no action
					// set.
					mContext.startService(service_intent);
				}
			}
		}
	}
}

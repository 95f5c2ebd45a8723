// Stand-in for Crosswalk (org.xwalk.core), not served here: readies the Crosswalk runtime before
// a view is made. The runtime here is the platform web view, which is always there, so
// initialisation starts at once and reports completion from the main thread's queue.
package org.xwalk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class XWalkInitializer {

	public interface XWalkInitListener {
		void onXWalkInitStarted();

		void onXWalkInitCancelled();

		void onXWalkInitFailed();

		void onXWalkInitCompleted();
	}

	private final XWalkInitListener listener;

	public XWalkInitializer(XWalkInitListener listener, Context context) {
		this.listener = listener;
	}

	public void initAsync() {
		listener.onXWalkInitStarted();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onXWalkInitCompleted();
			}
		});
	}
}

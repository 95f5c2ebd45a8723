package com.altelin.android.downloadmanager;

import android.content.Intent;

import com.altelin.ignitor.application.IDownloadConstants;
import com.altelin.ignitor.application.IgnitorApplication;

/**
 * DownloadService's link to the execution side: a finished download that still has to be run
 * (status "execution": unpacked, installed) is picked up by reloading the execution queue, and
 * ExecutionService hears START_EXECUTION on the EventBus.
 */
public class ExecutionQueueHandler {

    public enum Event {
        START_EXECUTION
    }

    /** Has ExecutionQueue load the "execution" rows again; it then starts ExecutionService. */
    public void reload() {
        Intent intent = new Intent();
        intent.setPackage("com.b2c.cengage");
        intent.setAction(IDownloadConstants.START_EXECUTION_QUEUE);
        IgnitorApplication.getContext().startService(intent);
    }
}

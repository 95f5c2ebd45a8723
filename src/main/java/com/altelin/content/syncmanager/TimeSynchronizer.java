package com.altelin.content.syncmanager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Today's time as the portal (server) keeps it: the sync service records how far the device
 * clock is off the portal's, and getTodayDate corrects the device clock by that much, so licence
 * dates don't follow a device clock that was set back or forward.
 */
public class TimeSynchronizer {

    private static final String PREFS = "TIME_SYNCHRONIZER";
    private static final String DIFF = "SYSTEM_PORTAL_DIFF";
    private static TimeSynchronizer instance;
    private final SharedPreferences prefs;

    private TimeSynchronizer(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized TimeSynchronizer getInstance(Context context) {
        if (instance == null) {
            instance = new TimeSynchronizer(context);
        }
        return instance;
    }

    /** Now in milliseconds, on the portal's clock. */
    public long getTodayDate() {
        return System.currentTimeMillis() + prefs.getLong(DIFF, 0L);
    }

    /** Both in milliseconds: the portal's time and the device's at the same moment. */
    public void updateSystemAndPortalDiff(long portalTime, long systemTime) {
        prefs.edit().putLong(DIFF, portalTime - systemTime).apply();
    }

    public void clearValues() {
        prefs.edit().remove(DIFF).apply();
    }
}

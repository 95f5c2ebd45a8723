package com.ralronia.aegis.telemetry;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Entry points for creating playback analytics sessions.
 */
public class SessionFactory {

    /**
     * Interface for receiving create session result.
     */
    interface ResultCallback {

        /**
         * Called when result is available, This callback is called in a background thread.
         *
         * @param result result string
         */
        void onResult(String result);
    }

    /**
     * Generate a unique ID for the current viewer.
     * This ID is used in creation of session to record the viewer of the content.
     *
     * @param context {@link Context} instance needed to get a persistent storage
     * @return a unique id
     */
    public static String getViewerId(Context context) {
        // A missing Context means the id cannot be persisted, so every such call returns a new id.
        String ret;
        if (context == null) {
            ret = generateId();
        } else {
            SharedPreferences sharedPreferences = context.getSharedPreferences("com_ralronia_aegis", Context.MODE_PRIVATE);
            String viewer = sharedPreferences.getString("clipstat_viewer", null);
            // A stored value of any length other than 32 is replaced. generateId always gives 32
            // characters, so only a malformed stored value is regenerated.
            if (viewer == null || viewer.length() != 32) {
                viewer = generateId();
                // apply() writes in the background. The returned id is usable at once, before the
                // write finishes.
                sharedPreferences.edit().putString("clipstat_viewer", viewer).apply();
            }
            ret = viewer;
        }
        return ret;
    }

    public static String getAppId(Context context) {
        String ret;
        if (context == null) {
            ret = "android:NA";
        } else {
            String packageName = context.getPackageName();
            // For example, package "com.example.app" gives "android:com.example.app". A null
            // package or a null Context gives "android:NA".
            ret = "android:" + (packageName == null ? "NA" : packageName);
        }
        return ret;
    }

    private static String generateId() {
        // A UUID string is 36 characters including 4 dashes, so removing the dashes leaves 32 hex
        // characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Factory method to create a recording of a playback session.
     * It's resulting value provides methods to record events of the playback session.
     *
     * @param viewerId a unique string for every viewer.
     * @return an object which provides methods to record playback session events
     * @throws SessionException if can't instantiate session
     */
    public static PlaybackAnalytics createSession(String viewerId, String appId) throws PlaybackAnalytics.SessionException {
        return new DefaultSessionHandler(viewerId, appId);
    }

}

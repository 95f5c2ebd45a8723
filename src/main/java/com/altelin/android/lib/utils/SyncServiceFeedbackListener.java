package com.altelin.android.lib.utils;

import org.json.JSONArray;

/**
 * Told by the sync service when a test result sync starts and how it ended.
 */
public interface SyncServiceFeedbackListener {

    void testResultSyncing();

    void testResultSynced(JSONArray syncInfo, boolean syncStatus, String errorMessage);
}

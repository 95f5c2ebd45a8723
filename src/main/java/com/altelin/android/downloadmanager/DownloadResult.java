package com.altelin.android.downloadmanager;

/**
 * Where DownloadService reports one download's progress (its notification bar).
 */
public interface DownloadResult {

    void newNotification(String displayText);

    void updateDownloadedSize(long progress, long filesize, String filename);

    void startNotification(int initialValue);

    void dismissNotification();
}

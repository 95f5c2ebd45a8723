package com.altelin.android.videocipher;

/**
 * Posted on the EventBus to VdoDownloaderService: CANCEL_DOWNLOAD stops the video download of
 * the content item targetId.
 */
public class VdoDownloadEvent {

    public enum Type {
        CANCEL_DOWNLOAD
    }

    public Type type;
    public String targetId;
}

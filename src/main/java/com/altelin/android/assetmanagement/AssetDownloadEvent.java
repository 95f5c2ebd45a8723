package com.altelin.android.assetmanagement;

/**
 * Posted on the EventBus as a book or asset download moves on: downloadCode 1000 is a book,
 * 1001 other content, 1002 a video; progress is a percentage.
 */
public class AssetDownloadEvent {

    public enum Status {
        DOWNLOAD_INITIATED, NO_NETWORK, DOWNLOAD_PROGRESS, DOWNLOAD_COMPLETED, DOWNLOAD_FAILED
    }

    public String bookId;
    public String targetId;
    public String guid;
    public String type;
    public String message;
    public int progress;
    public int downloadCode;
    public Status status;

    public AssetDownloadEvent() {
    }

    public AssetDownloadEvent(String bookId, String targetId, String guid, Status status) {
        this.bookId = bookId;
        this.targetId = targetId;
        this.guid = guid;
        this.status = status;
    }
}

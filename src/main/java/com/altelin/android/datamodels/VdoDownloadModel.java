package com.altelin.android.datamodels;

import annotations.Column;

/**
 * One offline video download (row of video_downloads). downloadStatus is "initiated", "progress"
 * or "completed"; only a completed download can be played offline.
 */
public class VdoDownloadModel {

    public static final String TABLE_NAME = "video_downloads";

    @Column(key = "PRIMARY_KEY_AUTO_INCREMENT", value = "_id")
    public int id;

    @Column("user_id")
    public String userId;

    @Column("video_id")
    public String videoId;

    @Column("download_status")
    public String downloadStatus;

    @Column("target_id")
    public String targetId;

    @Column("date_created")
    public long dateCreated;

    public VdoDownloadModel() {
    }
}

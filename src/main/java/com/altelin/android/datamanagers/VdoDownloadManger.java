package com.altelin.android.datamanagers;

import com.altelin.android.datamodels.VdoDownloadModel;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.ignitor.application.IgnitorApplication;

import java.util.List;

/**
 * The signed-in user's offline video downloads (table video_downloads).
 */
public class VdoDownloadManger extends AbstractDataManager {

    private static final String TAG = "VdoDownloadManger";

    /** The download of a video, or null when it was never started. */
    public static VdoDownloadModel findByVideoId(String videoId) {
        List<VdoDownloadModel> list = null;
        try {
            list = executeWithUserId(VdoDownloadModel.class, VdoDownloadModel.TABLE_NAME, null, "video_id = ?",
                    new String[]{videoId}, null, null, "_id DESC");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (list == null || list.isEmpty()) ? null : list.get(0);
    }

    /** Records the download of a video for the signed-in user, replacing an earlier record of it. */
    public static void saveRecord(VdoDownloadModel model) {
        model.userId = DeviceUtils.getAltelinID(IgnitorApplication.getContext(), TAG);
        deleteRecord(model.videoId);
        getDatabase().insert(VdoDownloadModel.TABLE_NAME, null, getContentValues(model));
    }

    /** Forgets the download of a video. */
    public static void deleteRecord(String videoId) {
        getDatabase().delete(VdoDownloadModel.TABLE_NAME, "video_id = ? and user_id = ?",
                new String[]{videoId, DeviceUtils.getAltelinID(IgnitorApplication.getContext(), TAG)});
    }
}

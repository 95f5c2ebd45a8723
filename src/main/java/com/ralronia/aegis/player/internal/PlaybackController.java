package com.ralronia.aegis.player.internal;

import com.ralronia.aegis.player.VdoPlayer;
import com.ralronia.aegis.telemetry.PlaybackAnalytics;

/**
 * A stream player the delegate hands a load to: the video's parameters and its metadata, then
 * disposed of once released.
 */
public interface PlaybackController extends VdoPlayer {

    /** Starts loading the video the parameters describe. */
    void prepare(LoadParams loadParams);

    /** Drops the player's listeners, callbacks and threads; the player is not used again. */
    void dispose();

    /**
     * What a player loads: the init parameters, the video's metadata as the delegate received
     * it, the position to resume at (ms) and the analytics session to report to.
     */
    class LoadParams {
        public final VdoPlayer.VdoInitParams initParams;
        public final String otp;
        public final int resumePosition;
        public final PlaybackAnalytics analytics;

        /**
         * @param otp the metadata the delegate fetched for the video
         * @param token not read by the players
         */
        public LoadParams(VdoPlayer.VdoInitParams initParams, String otp, int resumePosition, Object token,
                PlaybackAnalytics analytics) {
            this.initParams = initParams;
            this.otp = otp;
            this.resumePosition = resumePosition;
            this.analytics = analytics;
        }
    }

    /** A load request of the native player (VdoPlayerOld.loadImmediate). */
    class LoadSpec {
    }

    /** Told what the video's metadata asks to draw over the picture. */
    interface PlaybackCallback {
        void onWatermarks(WatermarkSpec[] watermarks);
    }
}

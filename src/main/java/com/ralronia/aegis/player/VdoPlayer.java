/*
 * Declares the contract for a video player: load media from a VdoInitParams, control playback by
 * position, speed and play-when-ready, choose tracks, and report events to registered
 * PlaybackEventListener objects. VdoInitParams carries either online credentials, an otp or a
 * signature with playbackInfo, or an offline media id and folder. A PlayerHost reports the outcome
 * of initialize to InitializationListener callbacks: success hands over the player with a playNow
 * flag, and failure hands over an ErrorDescription.
 */
package com.ralronia.aegis.player;

import com.ralronia.aegis.media.ErrorDescription;
import com.ralronia.aegis.media.MediaInfo;
import com.ralronia.aegis.media.Track;

import java.io.File;

public interface VdoPlayer {

    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    void load(VdoInitParams initParams);

    void addPlaybackEventListener(PlaybackEventListener listener);

    void removePlaybackEventListener(PlaybackEventListener listener);

    boolean getPlayWhenReady();

    void setPlayWhenReady(boolean playWhenReady);

    int getPlaybackState();

    void seekTo(long position);

    long getCurrentTime();

    long getBufferedTime();

    long getDuration();

    void stop();

    void release();

    MediaInfo getCurrentMedia();

    Track[] getAvailableTracks();

    Track[] getSelectedTracks();

    void setSelectedTracks(Track[] selectedTracks);

    boolean isSpeedControlSupported();

    float getPlaybackSpeed();

    void setPlaybackSpeed(float speed);

    /**
     * Immutable load parameters; the private constructor means instances come only from the three
     * factories and the Builder.
     */
    class VdoInitParams {

        public final String otp;
        public final String signature;
        public final String playbackInfo;

        public final boolean offlinePlayback;
        public final String localPathToFolder;
        public final String localPathToFile;
        public final String mediaId;

        public static VdoInitParams createParamsWithOtp(String otp, String playbackInfo) {
            return new VdoInitParams(otp, null, playbackInfo, false, null, null);
        }

        public static VdoInitParams createParamsWithSignature(String signature, String playbackInfo) {
            return new VdoInitParams(null, signature, playbackInfo, false, null, null);
        }

        /**
         * Offline params leave otp, signature and playbackInfo null; the resulting
         * localPathToFile, folder plus separator plus media id, has the same layout as the file
         * VdoIntentService writes for a video id.
         */
        public static VdoInitParams createParamsForOffline(String mediaId, String localPathToFolder) {
            return new VdoInitParams(null, null, null, true, mediaId, localPathToFolder);
        }

        private VdoInitParams(String otp, String signature, String playbackInfo, boolean offlinePlayback, String mediaId, String localPathToFolder) {

            this.otp = otp;
            this.signature = signature;
            this.playbackInfo = playbackInfo;

            this.offlinePlayback = offlinePlayback;
            this.mediaId = mediaId;
            this.localPathToFolder = localPathToFolder;
            // Computed for every instance: online params pass null for both parts, and string
            // concatenation then gives the text null, a separator and null again rather than a
            // null field.
            localPathToFile = localPathToFolder + File.separator + mediaId;
        }

        /**
         * Sets only the online fields; offlinePlayback stays false and mediaId and
         * localPathToFolder stay null, so offline params still come from createParamsForOffline.
         */
        public static class Builder {

            private String otp;
            private String signature;
            private String playbackInfo;

            private boolean offlinePlayback;
            private String mediaId;
            private String localPathToFolder;

            public Builder setOtp(String otp) {
                this.otp = otp;
                return this;
            }

            public Builder setSignature(String signature) {
                this.signature = signature;
                return this;
            }

            public Builder setPlaybackInfo(String playbackInfo) {
                this.playbackInfo = playbackInfo;
                return this;
            }

            /**
             * Unset fields are passed on as null; nothing checks that an otp or a signature was
             * given.
             */
            public VdoInitParams createParams() {
                return new VdoInitParams(otp, signature, playbackInfo, offlinePlayback, mediaId, localPathToFolder);
            }
        }
    }

    /**
     * Checked exception, so every caller of PlayerHost.getPlayer must catch or declare it.
     */
    class PlayerHostNotReadyException extends Exception{};

    interface PlayerHost {

        void initialize(InitializationListener initializationListener);

        VdoPlayer getPlayer() throws PlayerHostNotReadyException;

        void addInitializationListener(InitializationListener initializationListener);

        void removeInitializationListener(InitializationListener initializationListener);
    }

    interface InitializationListener {

        void onInitializationSuccess(PlayerHost playerHost, VdoPlayer player, boolean playNow);

        void onInitializationFailure(PlayerHost playerHost, ErrorDescription error);
    }

    interface PlaybackEventListener {

        void onLoaded(VdoInitParams initParams);

        void onLoading(VdoInitParams initParams);

        void onLoadError(VdoInitParams initParams, ErrorDescription errorDescription);

        void onError(VdoInitParams initParams, ErrorDescription errorDescription);

        void onMediaEnded(VdoInitParams initParams);

        void onProgress(long time);

        void onSeekTo(long time);

        void onBufferUpdate(long time);

        void onTracksChanged(Track[] previouslySelectedTracks, Track[] currentSelectedTracks);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlaybackSpeedChanged(float playbackSpeed);
    }
}

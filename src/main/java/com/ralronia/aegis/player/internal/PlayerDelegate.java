/*
 * Turns a load request into a running player. load queues the request on a private worker thread.
 * That thread stops any earlier fetch and player, posts onLoading to the main thread, decodes the
 * video id from the playback info and asks a MetadataFetcher for metadata. The fetch result is
 * posted back to the worker, where the techs listed in the metadata choose a DashPlayer or a
 * VdoHlsPlayer, which then replaces the old player. Every other VdoPlayer call is forwarded to the
 * current player under this object's lock, or answered with a fixed default while none exists.
 * Loading and load errors reach listeners on the main looper, and release marks the object so a
 * late response starts no player.
 */
package com.ralronia.aegis.player.internal;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.ralronia.aegis.media.ErrorDescription;
import com.ralronia.aegis.media.MediaInfo;
import com.ralronia.aegis.media.Track;
import com.ralronia.aegis.media.metadata.MetadataFetcher;
import com.ralronia.aegis.media.metadata.MetadataParser;
import com.ralronia.aegis.player.VdoPlayer;
import com.ralronia.aegis.player.VdoPlayerView;
import com.ralronia.aegis.telemetry.PlaybackAnalytics;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;

/**
 * Facility delegating playback request to appropriate media player.
 */
public class PlayerDelegate implements Handler.Callback, MetadataFetcher.Callback, VdoPlayer {

    private static final String TAG = "PDelegate";
    /**
     * Message codes for handleMessage on the worker thread; MSG_LOAD carries a LoadRequest with no
     * payload, and MSG_METADATA_RECEIVED carries one whose payload is the response text.
     */
    private static final int MSG_LOAD = 1;
    private static final int MSG_METADATA_RECEIVED = 2;
    private static final int MSG_DESTROY = 4;

    /**
     * The active player, or null before the first usable metadata response and after release;
     * every read and write of this field holds this object's lock.
     */
    private PlaybackController player;
    /**
     * Used from the worker looper only: replaced on each load and stopped by the runnable that
     * release posts there.
     */
    private MetadataFetcher metaFetcher;
    private Context context;
    private VdoPlayerView playerView;
    /**
     * Listeners registered with the delegate, copied onto each new player; a copy-on-write set
     * lets the main-thread loops iterate while other threads add or remove.
     */
    private CopyOnWriteArraySet<PlaybackEventListener> listeners;
    private PlaybackAnalytics analytics;

    private final Handler mainHandler;
    /**
     * Started in the constructor and quit only by release; loads and metadata responses are
     * handled on its looper one at a time, in arrival order.
     */
    private final HandlerThread workerThread;
    private final Handler workerHandler;
    /**
     * Kept so getPlayWhenReady has an answer before any player exists, and handed to each new
     * player.
     */
    private boolean playWhenReady = false;
    /**
     * Set by release and checked in startPlayer, so a metadata response that arrives after release
     * creates no player.
     */
    private boolean released = false;

    /**
     * The worker thread starts here and keeps running until release quits it, so each delegate
     * needs a matching release.
     */
    public PlayerDelegate(Context context, VdoPlayerView playerView, PlaybackAnalytics analytics) {
        this.context = context;
        this.playerView = playerView;
        this.analytics = analytics;
        this.listeners = new CopyOnWriteArraySet<>();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.workerThread = new HandlerThread("MF");
        this.workerThread.start();
        this.workerHandler = new Handler(workerThread.getLooper(), this);
    }

    /**
     * Returns at once; the work is queued on the worker thread behind any earlier load, and its
     * outcome reaches listeners only through callbacks.
     */
    @Override
    public void load(VdoInitParams vdoParams) {
        workerHandler.obtainMessage(MSG_LOAD, new LoadRequest(vdoParams, null)).sendToTarget();
    }

    @Override
    public synchronized int getPlaybackState() {
        // Reports STATE_IDLE while no player exists, for example between load and the metadata
        // response.
        return player != null ? player.getPlaybackState() : STATE_IDLE;
    }

    @Override
    public synchronized boolean getPlayWhenReady() {
        return player != null ? player.getPlayWhenReady() : playWhenReady;
    }

    @Override
    public synchronized void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if(player != null){
            player.setPlayWhenReady(playWhenReady);
        }
    }

    @Override
    public synchronized long getDuration() {
        // Without a player, the duration, current time and buffered time all read 0.
        return player != null ? player.getDuration() : 0;
    }

    @Override
    public synchronized boolean isSpeedControlSupported() {
        return (player != null && player.isSpeedControlSupported());
    }

    @Override
    public synchronized void setPlaybackSpeed(float speed) {
        if(player != null){
            player.setPlaybackSpeed(speed);
        }
    }

    @Override
    public synchronized float getPlaybackSpeed() {
        if(player != null){
            return player.getPlaybackSpeed();
        }
        // Normal speed is reported while no player exists.
        return 1.0f;
    }

    @Override
    public synchronized long getCurrentTime() {
        return player != null ? player.getCurrentTime() : 0;
    }

    @Override
    public synchronized long getBufferedTime() {
        return player != null ? player.getBufferedTime() : 0;
    }

    @Override
    public synchronized void seekTo(long timeInMillis) {
        if(player != null){
            player.seekTo(timeInMillis);
        }
    }

    @Override
    public synchronized void addPlaybackEventListener(PlaybackEventListener listener) {
        if (listener != null) {
            // Kept in the set even without a player, so attachListeners can hand it to the next
            // player; a null listener is ignored.
            listeners.add(listener);
            if (player != null) {
                player.addPlaybackEventListener(listener);
            }
        }
    }

    @Override
    public synchronized void removePlaybackEventListener(PlaybackEventListener listener) {
        if (listener != null) {
            // Removed from both the set and the current player, so a later load does not attach it
            // again.
            listeners.remove(listener);
            if (player != null) {
                player.removePlaybackEventListener(listener);
            }
        }
    }

    @Override
    public synchronized Track[] getAvailableTracks() {
        // Gives an empty array, not null, while no player exists; getSelectedTracks does the same.
        return player != null ? player.getAvailableTracks() : new Track[0];
    }

    @Override
    public synchronized Track[] getSelectedTracks() {
        return player != null ? player.getSelectedTracks() : new Track[0];
    }

    @Override
    public synchronized void setSelectedTracks(Track[] tracks) {
        if (player != null) {
            player.setSelectedTracks(tracks);
        }
    }

    @Override
    public synchronized MediaInfo getCurrentMedia() {
        return player != null ? player.getCurrentMedia() : null;
    }

    @Override
    public synchronized void stop() {
        if (player != null) {
            player.stop();
        }
    }

    @Override
    public synchronized void release() {
        // Set first, so a startPlayer call already waiting for the lock sees it and returns.
        released = true;
        if (player != null) {
            // The player is released and disposed on the caller's thread while the lock is held,
            // so no forwarded call can reach it afterwards.
            player.release();
            player.dispose();
            player = null;
        }
        // The fetcher is used on the worker thread, so stopping it and quitting the looper are
        // posted there; messages queued earlier still run first, and quit drops any queued after
        // this runnable.
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                if (metaFetcher != null) {
                    metaFetcher.stop();
                }
                workerThread.quit();
            }
        });
    }

    /**
     * Runs on the worker thread, so a new player is only set from this thread; release clears the
     * field from the caller's thread. Both hold this object's lock.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = true;
        switch (msg.what) {
            case MSG_LOAD: {
                // Each load gets a new fetcher, and the previous one is stopped first.
                if (metaFetcher != null) {
                    metaFetcher.stop();
                }
                metaFetcher = new MetadataFetcher();

                // Drops a response already queued for an earlier load, so that response cannot
                // start a player for an outdated request.
                workerHandler.removeMessages(MSG_METADATA_RECEIVED);

                // The old player is only stopped here and stays current until startPlayer replaces
                // it; if stop throws, the exception is logged and the load goes on.
                try {
                    synchronized (this) {
                        if (player != null) {
                            player.stop();
                        }
                    }
                } catch (Exception e) {
                    VdoUtils.logError(TAG, Log.getStackTraceString(e));
                }

                final LoadRequest request = (LoadRequest) msg.obj;
                // onLoading is posted before the video id is checked, so listeners receive it even
                // when the load fails just after.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (PlaybackEventListener listener: listeners) {
                            listener.onLoading(request.params);
                        }
                    }
                });

                String videoId;
                try {
                    // The playback info must be Base64 JSON that holds videoId; a null or empty
                    // value, bad Base64, bad JSON or a missing key ends this load with error 4101
                    // and no fetch.
                    videoId = VdoUtils.extractVideoId(request.params.playbackInfo);
                } catch (UnsupportedEncodingException | JSONException | IllegalArgumentException e) {
                    VdoUtils.logError(TAG, Log.getStackTraceString(e));
                    final String errorText = ErrorMessages.getMessage(4101);
                    new ErrorInfo("invalidPI", -1, null, e.getMessage());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (PlaybackEventListener listener: listeners) {
                                listener.onLoadError(request.params, new ErrorDescription(4101, errorText, -1));
                            }
                        }
                    });
                    break;
                }
                // The result comes back through onResponse or onError2, with vdoParams passed
                // along as the first argument.
                fetchMetadata(videoId, request.params);

                break;
            }

            case MSG_METADATA_RECEIVED: {
                final LoadRequest request = (LoadRequest) msg.obj;
                // The payload is the raw response body stored by onResponse.
                String meta = (String) request.payload;

                // A JSONException while reading the metadata is reported as error 3100 and no
                // player is started.
                try {
                    String type = resolvePlayerType(meta);
                    startPlayer(type, meta, request);
                } catch (JSONException e) {
                    reportParseError(request.params, meta, e);
                }

                break;
            }

            case MSG_DESTROY: {
                VdoUtils.logInfo(TAG, "delegated");
                break;
            }

            default: {
                // Unknown codes return false, so the Handler's own handleMessage gets them.
                handled = false;
            }
        }
        return handled;
    }

    /**
     * May run on the fetcher's callback thread; it only re-posts the body to the worker, so
     * players are created on the worker thread.
     */
    @Override
    public void onResponse(Object o, int statusCode, String res) {
        VdoUtils.logInfo(TAG, "received");
        workerHandler.obtainMessage(MSG_METADATA_RECEIVED, new LoadRequest((VdoInitParams) o, res)).sendToTarget();
    }

    @Override
    public void onError2(Object o, int statusCode, String res, Throwable t) {
        VdoUtils.logError(TAG, "not received " + t);
        // Failures skip the worker thread: reportHttpError maps the failure and posts it to the
        // main thread directly.
        reportHttpError((VdoInitParams) o, statusCode, res, t);
    }

    private void fetchMetadata(String videoId, VdoInitParams vdoParams) {
        // serviceUrl may swap in a host configured by the app; the video id becomes the last path
        // segment.
        final String url = VdoUtils.serviceUrl("https://dev.player.example/api/meta/" + videoId);
        metaFetcher.fetch(url, vdoParams, this);
    }

    /**
     * Holds the lock across teardown and creation, so forwarded calls never see a half-built
     * player. For either handled type, the old player is stopped, released and disposed. The new
     * player then gets every registered listener and the stored playWhenReady before prepare is
     * called.
     */
    private synchronized void startPlayer(String type, String meta, final LoadRequest request) {
        // A response that arrives after release is dropped with neither a player nor an error.
        if (released) {
            return;
        }
        if (type == null) {
            reportUnsupported(request);
        } else if ("dash".equals(type)) {
            releasePlayer();
            player = new DashPlayer(context, playerView.mSurfaceView1, analytics);
            attachListeners(player);
            player.setPlayWhenReady(playWhenReady);
            player.prepare(
                    new PlaybackController.LoadParams(request.params, meta, 0, null, null));
        } else if ("hlse".equals(type)) {
            releasePlayer();
            player = new VdoHlsPlayer(context, playerView.mSurfaceView1, analytics);
            attachListeners(player);
            player.setPlayWhenReady(playWhenReady);
            player.prepare(
                    new PlaybackController.LoadParams(request.params, meta, 0, null, null));
        } else {
            reportUnsupported(request);
        }
    }

    /**
     * Posts the same error, 1220, both when no tech matched and when the type is not one of the
     * two handled.
     */
    private void reportUnsupported(final LoadRequest request) {
        VdoUtils.logError(TAG, "not supported");
        final String errorText = ErrorMessages.getMessage(1220);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (PlaybackEventListener listener: listeners) {
                    listener.onLoadError(request.params, new ErrorDescription(1220, errorText, -1));
                }
            }
        });
    }

    private void attachListeners(VdoPlayer player) {
        for (PlaybackEventListener listener : listeners) {
            player.addPlaybackEventListener(listener);
        }
    }

    /**
     * The caller must hold the lock; startPlayer, its only caller, is synchronized.
     */
    private void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player.dispose();
            player = null;
        }
    }

    /**
     * The code follows the status range: 404 gives 5122 and 503 gives 5123. A status outside 400
     * to 599 gives 5124 when the error is an IOException and 5120 otherwise. The HTTP status
     * itself is carried in the description.
     */
    private void reportHttpError(final VdoInitParams params, int httpStatus, String response, Throwable error) {
        int code;
        if (httpStatus >= 400 && httpStatus < 500) {
            code = 5122;
        } else if (httpStatus >= 500 && httpStatus < 600) {
            code = 5123;
        } else {
            if (error != null && error instanceof IOException) {
                code = 5124;
            } else {
                code = 5120;
            }
        }
        final ErrorDescription errorDescription = new ErrorDescription(code, ErrorMessages.getMessage(code), httpStatus);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (PlaybackEventListener listener: listeners) {
                    listener.onLoadError(params, errorDescription);
                }
            }
        });
    }

    /**
     * The exception's message becomes the error text; only a null or empty message falls back to
     * the stock text for 3100.
     */
    private void reportParseError(final VdoInitParams params, String response, Exception error) {
        String reason = error.getMessage();
        if (reason == null || reason.length() == 0) {
            reason = ErrorMessages.getMessage(3100);
        }
        final ErrorDescription errorDescription = new ErrorDescription(3100, reason, -1);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (PlaybackEventListener listener: listeners) {
                    listener.onLoadError(params, errorDescription);
                }
            }
        });
    }

    /**
     * Walks the techs in the order the metadata lists them and returns the first usable one: hlse
     * always, dash only when there is no license server or isDrmSupported passes. For example,
     * [dash, hlse] with a license server on a device without L1 or L3 yields hlse; when no entry
     * is usable the result is null.
     */
    private static String resolvePlayerType(String metadata) throws JSONException {
        MetadataParser meta = new MetadataParser(metadata);
        String[] techs = meta.getTechs();
        VdoUtils.logInfo(TAG, Arrays.toString(techs));
        for (String tech: techs) {
            if ("dash".equals(tech)) {
                boolean hasLicenseServer = false;
                try {
                    hasLicenseServer = meta.getLicenseServer() != null;
                } catch (JSONException e) {
                    // treated as having no license server
                }
                // DRM-protected dash is only chosen when the device supports it
                if (!hasLicenseServer || VdoUtils.isDrmSupported()) {
                    return "dash";
                }
            } else if ("hlse".equals(tech)) {
                return "hlse";
            }
        }
        return null;
    }

    /**
     * Pairs a load's params with an optional payload: null for MSG_LOAD, the response text for
     * MSG_METADATA_RECEIVED.
     */
    private static class LoadRequest {
        final VdoInitParams params;
        final Object payload;
        LoadRequest(VdoInitParams params, Object payload) {
            this.params = params; this.payload = payload;
        }
    }

}

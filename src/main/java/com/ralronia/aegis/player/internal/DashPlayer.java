/*
 * Plays a DASH stream through ExoPlayer with DRM license requests and reports load results, state,
 * tracks and errors to registered listeners and, if given, to an analytics sink. prepare parses
 * the metadata string into manifest and license URLs and media details, then posts MSG_INIT_START
 * so createPlayer runs later on the main looper. ExoPlayer callbacks do no listener work
 * themselves: they post message codes to mainHandler, and handleMessage fans each one out to
 * listeners and analytics. Errors arriving before startHandled is set go out as load errors, later
 * ones as playback errors. Player, DRM and codec exceptions are mapped to numeric codes whose text
 * comes from ErrorMessages.
 */
package com.ralronia.aegis.player.internal;

import android.content.Context;
import android.media.DeniedByServerException;
import android.media.MediaCodec;
import android.media.MediaCryptoException;
import android.media.MediaDrm;
import android.media.MediaDrmResetException;
import android.media.NotProvisionedException;
import android.media.ResourceBusyException;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.SurfaceView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.KeysExpiredException;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.ralronia.aegis.media.ErrorDescription;
import com.ralronia.aegis.media.MediaInfo;
import com.ralronia.aegis.media.Track;
import com.ralronia.aegis.media.metadata.MetadataParser;
import com.ralronia.aegis.player.VdoPlayer;
import com.ralronia.aegis.telemetry.PlaybackAnalytics;
import com.ralronia.aegis.telemetry.SessionFactory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.ralronia.aegis.player.internal.VdoUtils.logError;
import static com.ralronia.aegis.player.internal.VdoUtils.logInfo;

/**
 * Implements Handler.Callback so that every message posted to mainHandler is handled by
 * handleMessage on the main thread, which serializes listener notifications there.
 */
public final class DashPlayer implements Handler.Callback, PlaybackController {

    private static final String TAG = "VdoDash";

    /**
     * MSG_EXO_* codes are posted by the ExoPlayer callbacks below, MSG_AEGIS_* codes carry
     * outcomes to listeners, and MSG_INIT_START triggers player creation; each code must have a
     * case in handleMessage or the message is reported as unhandled.
     */
    private static final int MSG_AEGIS_LOAD_SUCCESS = 1;
    private static final int MSG_AEGIS_LOAD_ERROR = 2;
    private static final int MSG_ANALYTICS_REPORT = 5;
    private static final int MSG_AEGIS_ERROR = 7;
    private static final int MSG_EXO_TRACKS_CHANGED = 8;
    private static final int MSG_EXO_PLAYER_STATE_CHANGED = 9;
    private static final int MSG_EXO_MEDIA_END = 10;
    private static final int MSG_EXO_PLAYBACK_PARAMS_CHANGED = 11;
    private static final int MSG_INIT_START = 51;
    private static final int MSG_EXO_ERROR = 52;

    /**
     * Static, so every instance shares it: createPlayer gives it to AdaptiveTrackSelection and
     * buildMediaSource attaches it to segment downloads, so measured transfer rates drive adaptive
     * quality choice.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    private static final CookieManager cookieManager = new CookieManager();

    static {
        // ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the server that sent
        // them; the manager becomes the process default only through installCookieHandler.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    private Context context;
    private SurfaceView surfaceView;
    private String mediaId;
    private String mediaTitle;
    private String mediaDescription;
    private String mediaImage;
    private int mediaDurationMs;
    /**
     * Resume point from LoadParams; it is applied by a seek on the first READY state and only when
     * greater than zero.
     */
    private int startPosition = 0; // in ms
    private MediaInfo mediaInfo;
    private PlaybackCallback playbackCallback;
    private Handler mainHandler;
    private ExoPlayer.EventListener playerListener;
    private AdaptiveMediaSourceEventListener sourceListener;
    private HandlerThread networkThread;
    private Handler networkHandler;
    /**
     * A copy-on-write set lets listeners add or remove themselves while a notify loop is
     * iterating, and adding the same listener twice keeps one entry.
     */
    private CopyOnWriteArraySet<VdoPlayer.PlaybackEventListener> listeners = new CopyOnWriteArraySet<>();
    private PlaybackAnalytics analytics = null;
    /**
     * started is set by the player listener on the first READY state; startHandled is set in
     * handleMessage on load success or the first load error and decides how later errors are
     * routed; released makes a queued MSG_INIT_START skip creation.
     */
    private boolean started = false;
    private boolean startHandled = false;
    private boolean released = false;
    /** Kept so a play-when-ready set before the player exists applies once it is created. */
    private boolean playWhenReady = false;
    private LoadParams loadParams;
    /**
     * Raw metadata string from LoadParams.otp, kept for the gotMeta analytics event and load-error
     * reports.
     */
    private String meta;
    private VdoPlayer.VdoInitParams initParams;
    private String manifestUrl;
    private String licenseUrl;
    private DefaultTrackSelector trackSelector;
    private ExoPlayer player;

    /**
     * The analytics argument may be null; every analytics call in this class checks for that
     * first.
     */
    public DashPlayer(Context context, SurfaceView surfaceView, PlaybackAnalytics analytics) {
        this.context = context;
        this.surfaceView = surfaceView;
        this.mainHandler = new Handler(Looper.getMainLooper(), this);
        // Field initializers, including the anonymous listeners further down, run before this
        // constructor body, so playerEventListener and sourceEventListener are already non-null
        // when copied here.
        this.playerListener = playerEventListener;
        this.sourceListener = sourceEventListener;
        // A background looper thread is started here and quit in dispose.
        networkThread = new HandlerThread("VdoHls:NetworkThread");
        networkThread.start();
        networkHandler = new Handler(networkThread.getLooper());

        if (analytics != null) {
            this.analytics = analytics;
            // The analytics sink pulls stats through statsProvider, which wraps getStatsJson with
            // a fixed fallback.
            this.analytics.setStatsProvider(statsProvider);
        }
    }

    /**
     * Returns without doing anything; media setup goes through prepare.
     */
    @Override
    public void load(VdoPlayer.VdoInitParams vdoParams) {
        return;
    }

    /**
     * The player is not built within this call: initMedia posts MSG_INIT_START, so creation
     * happens on a later pass of the main looper, or is skipped if release runs first.
     */
    @Override
    public void prepare(LoadParams loadParams) {
        initMedia(loadParams);
    }

    /**
     * Drops listeners, callbacks and the analytics sink, stops progress polling and quits the
     * background thread; the player itself is released by release(), not here.
     */
    @Override
    public void dispose() {
        context = null;
        listeners.clear();
        playbackCallback = null;
        surfaceView = null;
        playerListener = null;
        playerEventListener = null;
        sourceListener = null;
        sourceEventListener = null;
        statsProvider = null;
        if (analytics != null) {
            analytics.release();
        }
        // removeCallbacks must run before the field is nulled, since removal matches by the same
        // Runnable reference.
        mainHandler.removeCallbacks(progressRunnable);
        progressRunnable = null;
        networkThread.quit();
    }

    @Override
    public long getCurrentTime() {
        // Reports 0 until createPlayer has run.
        return player != null ? player.getCurrentPosition() : 0L;
    }

    @Override
    public long getBufferedTime() {
        return 0L;
    }

    @Override
    public long getDuration() {
        return player != null ? player.getDuration() : 0L;
    }

    @Override
    public int getPlaybackState() {
        // IDLE, an unknown state and the case with no player all map to VdoPlayer.STATE_IDLE.
        int state = VdoPlayer.STATE_IDLE;
        if (player != null) {
            switch (player.getPlaybackState()) {
                case ExoPlayer.STATE_BUFFERING:
                    state = VdoPlayer.STATE_BUFFERING;
                    break;
                case ExoPlayer.STATE_ENDED:
                    state = VdoPlayer.STATE_ENDED;
                    break;
                case ExoPlayer.STATE_READY:
                    state = VdoPlayer.STATE_READY;
                    break;
                case ExoPlayer.STATE_IDLE:
                default:
                    break;
            }
        }

        return state;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        // Stored first so that createPlayer applies it to a player built after this call.
        this.playWhenReady = playWhenReady;
        if (player != null) {
            player.setPlayWhenReady(playWhenReady);
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        // Reads the player, not the stored flag, so this returns false before the player exists
        // even after setPlayWhenReady(true).
        return player != null && player.getPlayWhenReady();
    }

    @Override
    public boolean isSpeedControlSupported() {
        return true;
    }

    @Override
    public void setPlaybackSpeed(float speed) {
        if (player != null) {
            // A positive speed keeps pitch at 1, for example 1.5 gives PlaybackParameters(1.5, 1);
            // zero or a negative value resets to the defaults. Calls before the player exists are
            // ignored.
            PlaybackParameters parameters = speed > 0 ? new PlaybackParameters(speed, 1)
                    : PlaybackParameters.DEFAULT;
            player.setPlaybackParameters(parameters);
        }
    }

    @Override
    public float getPlaybackSpeed() {
        return player != null ? player.getPlaybackParameters().speed : 1.0f;
    }

    @Override
    public void release() {
        // Set before releasing so a MSG_INIT_START still queued finds released true and does not
        // build a new player.
        released = true;
        if (player != null) {
            player.release();
        }
    }

    @Override
    public void seekTo(long timeInMillis) {
        if (player != null) {
            player.seekTo(timeInMillis);
        }

        try {
            if (analytics != null) {
                // The cast applies before the division, so the int milliseconds are divided as
                // integers: 90500 ms reports 90 seconds. The seek made on first READY to restore
                // startPosition is reported here as well.
                AnalyticsLogger.reportSeek(analytics, getStatsJson(), true, (int)timeInMillis/1000);
            }
        } catch (Exception e) {
            logError(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    public void addPlaybackEventListener(VdoPlayer.PlaybackEventListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public void removePlaybackEventListener(VdoPlayer.PlaybackEventListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public void stop() {
        // Goes through setPlayWhenReady so the stored flag is cleared too, not only the player's.
        setPlayWhenReady(false);
        if (player != null) {
            player.stop();
        }
        try {
            if (analytics != null) {
                AnalyticsLogger.reportEvent(analytics, getStatsJson(), "stop");
            }
        } catch (Exception e) {
            logError(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    public Track[] getAvailableTracks() {
        return buildAvailableTracks();
    }

    @Override
    public Track[] getSelectedTracks() {
        return buildSelectedTracks();
    }

    @Override
    public void setSelectedTracks(Track[] selection) {
        // Each track is applied in order; a NullPointerException, as when no player or no mapped
        // track info exists yet, is logged and the loop moves on to the next track.
        if (selection != null && selection.length != 0) {
            for (Track sel : selection) {
                try {
                    applyTrackSelection(sel);
                } catch(NullPointerException e) {
                    VdoUtils.logError(TAG, Log.getStackTraceString(e));
                }
            }
        }
    }

    @Override
    public MediaInfo getCurrentMedia() {
        return mediaInfo;
    }

    /**
     * Returns false for an unknown code so Handler falls back to its own handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean result = true;
        switch (msg.what) {
            case MSG_AEGIS_LOAD_SUCCESS:
                // The player listener posts this only once, guarded by its started flag.
                startHandled = true;
                notifyLoaded();
                break;
            case MSG_AEGIS_LOAD_ERROR:
                // Only the first load error is passed on, and none after load success, since both
                // set startHandled.
                if (!startHandled) {
                    startHandled = true;
                    notifyLoadError((PlayerError) msg.obj);
                }
                break;
            case MSG_ANALYTICS_REPORT:
                try {
                    if (analytics != null) {
                        // arg1 is 1 when the player entered BUFFERING and 0 when it entered READY,
                        // as posted by onPlayerStateChanged.
                        AnalyticsLogger.reportBuffering(analytics, getStatsJson(), msg.arg1 == 1);
                    }
                } catch (Exception e) {
                    logError(TAG, Log.getStackTraceString(e));
                }
                break;
            case MSG_EXO_ERROR:
                logError(TAG, "exo error");
                // Re-posted instead of handled inline so the load-error path still goes through
                // the startHandled check in MSG_AEGIS_LOAD_ERROR.
                if (!startHandled) {
                    mainHandler.obtainMessage(MSG_AEGIS_LOAD_ERROR, msg.obj).sendToTarget();
                } else {
                    mainHandler.obtainMessage(MSG_AEGIS_ERROR, msg.obj).sendToTarget();
                }
                break;
            case MSG_EXO_TRACKS_CHANGED:
                try {
                    // The pair holds available tracks first and selected tracks second, built in
                    // onTracksChanged at callback time.
                    Pair<Track[], Track[]> tracks = (Pair<Track[], Track[]>) msg.obj;
                    notifyTracksChanged(tracks.first, tracks.second);
                } catch (ClassCastException e) {
                    logError(TAG, Log.getStackTraceString(e));
                }
                break;
            case MSG_EXO_PLAYER_STATE_CHANGED:
                notifyPlayerStateChanged(msg.arg1 != 0, msg.arg2);
                break;
            case MSG_EXO_PLAYBACK_PARAMS_CHANGED:
                // msg.obj is the speed boxed as a Float by onPlaybackParametersChanged; the cast
                // unboxes it.
                notifyPlaybackSpeedChanged((float) msg.obj);
                break;
            case MSG_EXO_MEDIA_END:
                notifyMediaEnded();
                break;
            case MSG_AEGIS_ERROR:
                notifyError((PlayerError) msg.obj);
                break;
            case MSG_INIT_START:
                if (released) {
                    logInfo(TAG, "released, skip start");
                    break;
                }
                try {
                    createPlayer();
                } catch (Exception | NoClassDefFoundError e) {
                    String stack = Log.getStackTraceString(e);
                    VdoUtils.logError(TAG, stack);
                    ErrorInfo cause = new ErrorInfo("startFail", -1, null, stack);
                    int code = 6101;
                    if (e instanceof UnsupportedDrmException) {
                        code = ((UnsupportedDrmException) e).reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME
                                ? 1251 : 6151;
                    }
                    String message = ErrorMessages.getMessage(code);
                    mainHandler.obtainMessage(MSG_AEGIS_LOAD_ERROR, new PlayerError(code, message, cause)).sendToTarget();
                }
                break;
            default:
                result = false;
                break;
        }

        return result;
    }

    private void notifyLoaded() {
        for (VdoPlayer.PlaybackEventListener l : listeners) {
            l.onLoaded(initParams);
        }

        try {
            if (analytics != null) {
                AnalyticsLogger.reportLoaded(analytics, getStatsJson());
            }
        } catch (Exception e) {
            logError(TAG, Log.getStackTraceString(e));
        }
    }

    private void notifyLoadError(PlayerError error) {
        for (VdoPlayer.PlaybackEventListener l : listeners) {
            // Listeners receive the code, message and the HTTP status held in the error's
            // ErrorInfo.
            l.onLoadError(initParams, new ErrorDescription(error.code, error.message, error.info.statusCode));
        }

        try {
            if (analytics != null) {
                AnalyticsLogger.reportLoadError(analytics, getStatsJson(), meta, error);
            }
        } catch (JSONException | NullPointerException e) {
            logError(TAG, Log.getStackTraceString(e));
        }

        // Kept in its own try block so a failed analytics report does not stop the error log; the
        // report tag becomes, for code 3100, AEGIS_ERROR_LOG_LoadError_3100.
        try {
            logErrorReport(error.info, new Throwable("LoadError_" + error.code));
        } catch (Exception e) {
            logError(TAG, Log.getStackTraceString(e));
        }
    }

    private void notifyPlayerStateChanged(boolean playWhenReady, int playbackState) {
        for (VdoPlayer.PlaybackEventListener l : listeners) {
            l.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    private void notifyTracksChanged(Track[] available, Track[] selected) {
        for (VdoPlayer.PlaybackEventListener l : listeners) {
            l.onTracksChanged(available, selected);
        }
    }

    private void notifyPlaybackSpeedChanged(float speed) {
        for (VdoPlayer.PlaybackEventListener l : listeners) {
            l.onPlaybackSpeedChanged(speed);
        }
    }

    private void notifyMediaEnded() {
        for (VdoPlayer.PlaybackEventListener l : listeners) {
            l.onMediaEnded(initParams);
        }

        try {
            if (analytics != null) {
                AnalyticsLogger.reportEvent(analytics, getStatsJson(), "videoEnded");
            }
        } catch (Exception e) {
            logError(TAG, Log.getStackTraceString(e));
        }
    }

    private void notifyError(PlayerError error) {
        for (VdoPlayer.PlaybackEventListener l : listeners) {
            // Unlike notifyLoadError, this writes no error log; it only notifies listeners and
            // analytics.
            l.onError(initParams, new ErrorDescription(error.code, error.message, error.info.statusCode));
        }

        try {
            if (analytics != null) {
                AnalyticsLogger.reportError(analytics, getStatsJson(), error.info);
            }
        } catch (Exception e) {
            logError(TAG, Log.getStackTraceString(e));
        }
    }

    private void installCookieHandler() {
        // An existing default handler is left in place; java.net handlers apply process-wide to
        // HttpURLConnection, which the default HTTP data sources use.
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(cookieManager);
        }
    }

    /**
     * Runs setup in order: URLs from the metadata, auth token into the license URL, media id and
     * details, media info, analytics, cookie handler, then MSG_INIT_START. Each failing step posts
     * a load error and returns, so no player is created.
     */
    private void initMedia(LoadParams params) {
        initParams = params.initParams;
        this.loadParams = params;

        meta = params.otp;
        startPosition = params.resumePosition;
        try {
            MetadataParser parser = new MetadataParser(params.otp);
            // Parses params.otp as metadata and takes the DASH manifest URL and the license server
            // URL; a JSONException ends loading with 3100.
            manifestUrl = parser.getManifest("dash");
            licenseUrl = parser.getLicenseServer();

        } catch (JSONException e) {
            VdoUtils.logError(TAG, Log.getStackTraceString(e));
            String message = ErrorMessages.getMessage(3100);
            ErrorInfo cause = new ErrorInfo("JSONException", -1, null, e.getMessage());
            mainHandler.obtainMessage(
                    MSG_AEGIS_LOAD_ERROR, new PlayerError(3100, message, cause)
            ).sendToTarget();
            return;
        }

        try {
            // The license URL gets its auth token from the encoded init params before the player is
            // built. An encoding failure ends loading with 4101.
            licenseUrl = VdoUtils.replaceAuthToken(licenseUrl, VdoUtils.encodeInitParams(params.initParams));
        } catch (JSONException | UnsupportedEncodingException | IllegalArgumentException e) {
            VdoUtils.logError(TAG, Log.getStackTraceString(e));
            String message = ErrorMessages.getMessage(4101);
            ErrorInfo cause = new ErrorInfo(e.getClass().getSimpleName(), -1, null, e.getMessage());
            mainHandler.obtainMessage(
                    MSG_AEGIS_LOAD_ERROR, new PlayerError(4101, message, cause)
            ).sendToTarget();
            return;
        }

        // Logs both URLs, the license URL already carrying the encoded token.
        logInfo(TAG, "[" + manifestUrl + ", " + licenseUrl + "]");

        try {
            mediaId = VdoUtils.extractVideoId(params.initParams.playbackInfo);
            // A non-numeric duration makes Integer.parseInt throw NumberFormatException, a
            // subclass of IllegalArgumentException, so it is caught below and also ends with 3100.
            parseMediaMetadata(params.otp);
        } catch (JSONException | UnsupportedEncodingException | IllegalArgumentException e) {
            VdoUtils.logError(TAG, Log.getStackTraceString(e));
            String message = ErrorMessages.getMessage(3100);
            ErrorInfo cause = new ErrorInfo(e.getClass().getSimpleName(), -1, null, e.getMessage());
            mainHandler.obtainMessage(
                    MSG_AEGIS_LOAD_ERROR, new PlayerError(3100, message, cause)
            ).sendToTarget();
            return;
        }
        // Built only after parsing succeeds, so getCurrentMedia returns null until then.
        mediaInfo = new MediaInfo(1, mediaId, mediaTitle, mediaDescription);

        try {
            // Analytics failures are only logged; loading carries on.
            reportMediaInfo();
        } catch (Exception e) {
            VdoUtils.logError(TAG, Log.getStackTraceString(e));
        }

        installCookieHandler();

        // Posting instead of calling createPlayer directly puts creation on the main looper and
        // lets a release() made before then cancel it.
        mainHandler.obtainMessage(MSG_INIT_START).sendToTarget();
    }

    /**
     * Builds the track selector, the DRM session manager for licenseUrl, renderers and the player,
     * attaches the surface and the stored play-when-ready flag, then prepares the DASH source. An
     * UnsupportedDrmException from DRM setup propagates to the MSG_INIT_START handler.
     */
    private void createPlayer() throws UnsupportedDrmException {
        TrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        String userAgent = buildUserAgent(context);
        DrmSessionManager<FrameworkMediaCrypto> drmManager = buildDrmSessionManager(userAgent, licenseUrl);
        RenderersFactory renderersFactory = new DefaultRenderersFactory(context, drmManager, 0);
        SimpleExoPlayer player = ExoPlayerFactory.newSimpleInstance(renderersFactory, trackSelector);
        player.setVideoSurfaceView(surfaceView);
        player.setPlayWhenReady(playWhenReady);
        // Assigned before prepare so that the track builders, which check player for null, can run
        // once tracks are reported.
        this.player = player;
        Uri uri = Uri.parse(manifestUrl);
        MediaSource mediaSource = buildMediaSource(uri, userAgent, new Handler(Looper.getMainLooper()));
        player.prepare(mediaSource);
        // Registered after prepare within the same main-thread call, before the looper can deliver
        // any player event.
        player.addListener(playerListener);
    }

    private MediaSource buildMediaSource(Uri uri, String userAgent, Handler handler) {
        // The manifest is fetched through a plain HTTP factory without the bandwidth meter, while
        // segments go through mediaDSF, which reports transfers to the meter that drives adaptive
        // selection.
        DefaultHttpDataSourceFactory mediaHttpDSF = new DefaultHttpDataSourceFactory(userAgent);
        DefaultDataSourceFactory mediaDSF = new DefaultDataSourceFactory(context, bandwidthMeter,
                new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter));
        DefaultDashChunkSource.Factory chunkSourceFactory = new DefaultDashChunkSource.Factory(mediaDSF);
        // Source events are delivered on the given main-looper handler to sourceListener, which
        // only logs them.
        return new DashMediaSource(uri, mediaHttpDSF, chunkSourceFactory, handler, sourceListener);
    }

    private DrmSessionManager<FrameworkMediaCrypto> buildDrmSessionManager(String userAgent, String licenseUrl) throws UnsupportedDrmException {
        // Below API 18 no DRM manager is built and null is passed to the renderers factory.
        if (Util.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return null;
        }

        UUID drmSchemeUuid = C.WIDEVINE_UUID;
        // License requests are posted to licenseUrl; wrapping the callback in DrmCallbackWrapper
        // yields the DrmCallbackException that mapDrmException inspects.
        HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(licenseUrl, new DefaultHttpDataSourceFactory(userAgent, null));
        return new WidevineDrmManager<>(drmSchemeUuid, FrameworkMediaDrm.newInstance(drmSchemeUuid), new DrmCallbackWrapper(drmCallback), null, null, null);
    }

    private void parseMediaMetadata(String metadata) throws JSONException {
        // title and duration are required and throw JSONException if absent; description falls
        // back to "NA". A duration of "120" gives 120000 ms.
        JSONObject json = new JSONObject(metadata);
        mediaTitle = json.getString("title");
        mediaDescription = json.has("description") ? json.getString("description") : "NA";
        String durationSec = json.getString("duration");
        mediaDurationMs = Integer.parseInt(durationSec) * 1000;
    }

    /**
     * Unpacks three indices from the track id and uses them as renderer, track group and track
     * within the group, the same order that buildAvailableTracks passes to VdoUtils.createTrack. A
     * fixed override then replaces adaptive selection for that renderer.
     */
    private void applyTrackSelection(Track selection) throws NullPointerException {
        int group = VdoUtils.unpackGroupIndex(selection.id);
        int track = VdoUtils.unpackTrackIndex(selection.id);
        int index = VdoUtils.unpackIndexInGroup(selection.id);
        TrackGroupArray tgArr = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(group);
        MappingTrackSelector.SelectionOverride override = new MappingTrackSelector.SelectionOverride(new FixedTrackSelection.Factory(),
                track, index);
        trackSelector.setSelectionOverride(group, tgArr, override);
    }

    /**
     * Walks renderers, then their track groups, then the tracks in each group, and returns one
     * Track per format the renderer fully handles; other support levels are left out. With no
     * player, selector or mapping yet the result is empty.
     */
    private Track[] buildAvailableTracks() {
        Track[] result;
        if (player != null && trackSelector != null) {
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo
                    = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo == null) {
                result = new Track[0];
            } else {
                int rendererCount = mappedTrackInfo.length;
                List<Track> tracks = new ArrayList<>();
                for (int r = 0; r < rendererCount; r++) {
                    TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(r);
                    int rType = player.getRendererType(r);
                    for (int tg = 0; tg < trackGroups.length; tg++) {
                        TrackGroup trackGroup = trackGroups.get(tg);
                        for (int i=0; i < trackGroup.length; i++) {
                            // only formats the renderer fully handles
                            if (mappedTrackInfo.getTrackFormatSupport(r, tg, i) == RendererCapabilities.FORMAT_HANDLED) {
                                logInfo(TAG, "making track [" + r + ", " + tg + ", " + i + "]");
                                Track track = VdoUtils.createTrack(r, tg, i, rType, trackGroup.getFormat(i));
                                tracks.add(track);
                            }
                        }
                    }
                }

                result = tracks.toArray(new Track[tracks.size()]);
            }
        } else {
            result = new Track[0];
        }

        return result;
    }

    /**
     * For each renderer, takes the selection at the same index, finds its group by indexOf in that
     * renderer's groups and records the chosen track and format; renderers without a selection add
     * nothing, and a group that cannot be found is logged and skipped.
     */
    private Track[] buildSelectedTracks() {
        Track[] result;
        if (player != null && trackSelector != null) {
            TrackSelectionArray selections = player.getCurrentTrackSelections();
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (selections == null || selections.length == 0) {
                result = new Track[0];
            } else {
                List<Track> tracks = new ArrayList<>();
                for (int r = 0; r < mappedTrackInfo.length; r++) {
                    logInfo(TAG, "r " + r);
                    TrackSelection sel = selections.get(r);
                    if (sel != null) {
                        int tg = mappedTrackInfo.getTrackGroups(r).indexOf(sel.getTrackGroup());
                        if (tg == -1) {
                            logError(TAG, "unexpected tg");
                            continue;
                        }
                        int selTrack = sel.getSelectedIndexInTrackGroup();
                        Format format = sel.getSelectedFormat();
                        int rType = player.getRendererType(r);
                        tracks.add(VdoUtils.createTrack(r, tg, selTrack, rType, format));
                    }
                }

                result = tracks.toArray(new Track[tracks.size()]);
            }
        } else {
            result = new Track[0];
        }

        return result;
    }

    /**
     * Sends two analytics messages: the media details, then a gotMeta event carrying the raw
     * metadata string. org.json drops a key put with a null value, so mediaImage appears only when
     * it has been set.
     */
    private void reportMediaInfo() throws JSONException {
        if (analytics != null) {
            JSONObject mediaInfo = new JSONObject();
            mediaInfo.put("mediaId", mediaId);
            mediaInfo.put("mediaTitle", mediaTitle);
            mediaInfo.put("mediaImage", mediaImage);
            mediaInfo.put("mediaLoadTime", analytics.getTimestamp());
            mediaInfo.put("mediaDuration", mediaDurationMs);
            mediaInfo.put("refUrl", SessionFactory.getAppId(context));

            analytics.sendMediaInfo(mediaInfo.toString(), getStatsJson());

            JSONObject metaData = new JSONObject();
            metaData.put("player", "VdoHls");
            metaData.put("meta", meta);
            analytics.sendEvent("gotMeta", metaData.toString(), getStatsJson());
        }
    }

    /**
     * Requires a non-null analytics, which every caller checks. Position and buffer are in
     * seconds: position 12500 ms with buffered position 20000 ms gives pT 12.5 and bL 7.5. A
     * negative buffered-ahead value is clamped to 0.
     */
    private String getStatsJson() throws JSONException, NullPointerException {
        JSONObject stat = new JSONObject();
        stat.put("t", analytics.getTimestamp());
        stat.put("pT", player == null ? 0.0 : player.getCurrentPosition() / 1000.0);
        long buffer = player == null ? 0 : (player.getBufferedPosition() - player.getCurrentPosition());
        buffer = buffer > 0 ? buffer : 0;
        stat.put("bL", buffer / 1000.0);
        // st is 0 once a player exists and 12 before that.
        stat.put("st", player != null ? 0 : 12);
        stat.put("tP", 0.0);
        stat.put("tC", 0.0);
        stat.put("iS", 0);
        stat.put("iB", 0);
        stat.put("vo", 0.0);
        stat.put("frames", new JSONArray());
        return stat.toString();
    }

    /**
     * Builds a text report with the library version, the first 100 characters of the metadata
     * string, device make, model and SDK, package name and the ErrorInfo, then posts it under a
     * tag built from the throwable's message. Needs initParams to be set.
     */
    private void logErrorReport(ErrorInfo errorInfo, Throwable t) {
        String tag = "AEGIS_ERROR_LOG_" + t.getMessage();
        StringBuilder msgBuf = new StringBuilder();
        msgBuf.append("SDK_VER = ").append(VdoUtils.truncate("1.0.0-alpha3", 20)).append("\n----------\n");
        msgBuf.append("OTP = ").append(VdoUtils.truncate(initParams.otp, 100)).append("\n----------\n");
        msgBuf.append("ERROR CLASS = ").append("VdoHls").append("\n----------\n");
        msgBuf.append("DEVICE INFO").append("\n").append(
                Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.VERSION.SDK_INT
        ).append("\n----------\n");

        String pkgName = "";
        try {
            // A null context, as after dispose, leaves the package name empty.
            if (context != null) {
                pkgName = context.getPackageName();
            }
        } catch (Exception e) {
            VdoUtils.logError(TAG, "ERROR adding info: " + Log.getStackTraceString(e));
        }

        msgBuf.append("PKGNAME").append(" ").append(VdoUtils.truncate(pkgName, 50)).append("\n----------\n");
        msgBuf.append("ERROR MESSAGE").append("\n").append(errorInfo.toString()).append("\n----------\n");

        VdoUtils.postErrorLog(tag, msgBuf.toString());
    }

    /**
     * Starts at 1250, which stays the result when there is no cause or the cause matches no
     * branch. MediaDrmStateException and MediaDrmResetException are IllegalStateException
     * subclasses, so they must be tested before the generic IllegalStateException branch.
     */
    private static int mapDrmException(DrmSession.DrmSessionException e) {
        int code = 1250;
        Throwable cause = e.getCause();
        if (cause != null) {
            if (cause instanceof NotProvisionedException) code = 1253;
            else if (cause instanceof ResourceBusyException) code = 6161;

            else if (cause instanceof DrmCallbackWrapper.DrmCallbackException) {
                // requestType 2 selects the first code of each pair below, any other type the
                // second: a 403 for type 2 gives 2010, a 503 for another type gives 6179.
                boolean isKeyRequest = ((DrmCallbackWrapper.DrmCallbackException) cause).requestType == 2;
                Throwable cause2 = cause.getCause();
                // InvalidResponseCodeException is itself an IOException, so it has to be checked
                // before the IOException branch to keep its status code.
                if (cause2 != null && cause2 instanceof HttpDataSource.InvalidResponseCodeException) {
                    int statusCode = ((HttpDataSource.InvalidResponseCodeException) cause2).responseCode;
                    if (statusCode >= 400 && statusCode < 500) code = isKeyRequest ? 2010 : 6178;
                    else if (statusCode >= 500 && statusCode < 600) code = isKeyRequest ? 5152 : 6179;
                    else code = isKeyRequest ? 5150 : 6177;
                } else if (cause2 != null && cause2 instanceof IOException) {
                    code = isKeyRequest ? 5151 : 6177;
                } else code = isKeyRequest ? 5150 : 6177;
            }

            else if (cause instanceof MediaCryptoException) code = 6163;
            else if (cause instanceof DeniedByServerException) code = 6164;
            else if (cause instanceof KeysExpiredException) code = 6187;
            else if (cause instanceof MediaDrm.MediaDrmStateException) code = 6156;
            else if (cause instanceof MediaDrmResetException) code = 6157;
            else if (cause instanceof IllegalStateException) {
                String msg = cause.getMessage();
                // An IllegalStateException whose message contains the quoted text keeps 1250; any
                // other message, or none, gives 6155.
                if (msg == null || !msg.contains("Media does not support uuid")) code = 6155;
            }
        }

        return code;
    }

    private static int mapCryptoException(MediaCodec.CryptoException e) {
        // Error codes not listed below keep 6196.
        int code = 6196;
        switch (e.getErrorCode()) {
            case MediaCodec.CryptoException.ERROR_NO_KEY:
                code = 6190;
                break;
            case MediaCodec.CryptoException.ERROR_KEY_EXPIRED:
                code = 6191;
                break;
            case MediaCodec.CryptoException.ERROR_RESOURCE_BUSY:
                code = 6192;
                break;
            case MediaCodec.CryptoException.ERROR_INSUFFICIENT_OUTPUT_PROTECTION:
                code = 6193;
                break;
            case MediaCodec.CryptoException.ERROR_SESSION_NOT_OPENED:
                code = 6194;
                break;
        }

        return code;
    }

    /**
     * Joins a fixed name, the library version, the SDK level and the package name with slashes; on
     * SDK 25 with package com.example.app it ends in /25/com.example.app. A null context leaves
     * out the package part and a null package name becomes appNameNA.
     */
    private static String buildUserAgent(Context context) {
        String result = "";
        result += "Ralronia_android_aegis";
        result += '/' + "1.0.0-alpha3";
        try {
            result += '/' + String.valueOf(Build.VERSION.SDK_INT);
            if (context != null) {
                String appName = context.getPackageName();
                result += '/' + (appName == null ? "appNameNA" : appName);
            }
        } catch (Exception e) {
            logInfo(TAG, "ERROR adding ua info: " + Log.getStackTraceString(e));
        }

        logInfo(TAG, "ua = " + result);

        return result;
    }

    /**
     * Started on the first READY state and re-posts itself every 500 ms on the main looper; with
     * no listeners it skips the work but keeps rescheduling.
     */
    private Runnable progressRunnable = new Runnable() {
        private long lastPosition = 0;
        private long lastBuffered = 0;
        @Override
        public void run() {
            if (!listeners.isEmpty()) {
                try {
                    long position = getCurrentTime();
                    long buffered = getBufferedTime();
                    // Listeners are told only when a value differs from the previous tick, so a
                    // paused player produces no onProgress calls; both last values live in this
                    // single runnable instance.
                    if (position != lastPosition) {
                        for (VdoPlayer.PlaybackEventListener l : listeners) {
                            l.onProgress(position);
                        }
                    }
                    if (buffered != lastBuffered) {
                        for (VdoPlayer.PlaybackEventListener l : listeners) {
                            l.onBufferUpdate(buffered);
                        }
                    }
                    lastPosition = position;
                    lastBuffered = buffered;
                } catch (Exception e) {
                    logInfo(TAG, Log.getStackTraceString(e));
                }
            }

            mainHandler.postDelayed(progressRunnable, 500);
        }
    };

    private PlaybackAnalytics.StatsProvider statsProvider = new PlaybackAnalytics.StatsProvider() {
        @Override
        public String getStats() {
            // If getStatsJson throws, a fixed all-zero JSON with the same keys is returned, so
            // analytics receives a well-formed stats object either way.
            String result;
            try {
                result = getStatsJson();
            } catch (Exception e) {
                VdoUtils.logError(TAG, Log.getStackTraceString(e));
                result = "{\"t\":0,\"pT\":0,\"bL\":0,\"st\":0,\"tP\":0,\"tC\":0,\"iS\":0,\"iB\":0,\"vo\":0,\"frames\":[]}";
            }

            return result;
        }
    };

    private ExoPlayer.EventListener playerEventListener = new ExoPlayer.EventListener() {
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {
            // nothing to do
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            logInfo(TAG, "groups " + trackGroups.length + ", selections " + trackSelections.length);
            Track[] available = DashPlayer.this.buildAvailableTracks();
            Track[] selected = DashPlayer.this.buildSelectedTracks();
            mainHandler.obtainMessage(MSG_EXO_TRACKS_CHANGED, Pair.create(available, selected)).sendToTarget();
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            logInfo(TAG, "loading " + isLoading);
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            logInfo(TAG, "params changed");
            // The float speed is boxed into msg.obj; handleMessage unboxes it.
            mainHandler.obtainMessage(MSG_EXO_PLAYBACK_PARAMS_CHANGED, playbackParameters.speed).sendToTarget();
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            logInfo(TAG, "state changed: " + playWhenReady + " " + VdoUtils.playbackStateName(playbackState));
            // The first READY posts load success, starts progress polling and seeks to
            // startPosition if it is positive; every READY or BUFFERING posts a buffering report,
            // ENDED posts media end and IDLE is only logged.
            switch (playbackState) {
                case ExoPlayer.STATE_READY:
                    if (!started) {
                        started = true;
                        // Queued before the state-change message at the end, so listeners get
                        // onLoaded before onPlayerStateChanged for this READY.
                        mainHandler.obtainMessage(MSG_AEGIS_LOAD_SUCCESS).sendToTarget();
                        mainHandler.post(progressRunnable);
                        if (startPosition > 0) {
                            logInfo(TAG, "restore to " + startPosition);
                            seekTo(startPosition);
                        }
                    }
                    mainHandler.obtainMessage(MSG_ANALYTICS_REPORT, 0, 0).sendToTarget();
                    break;
                case ExoPlayer.STATE_BUFFERING:
                    mainHandler.obtainMessage(MSG_ANALYTICS_REPORT, 1, 0).sendToTarget();
                    break;
                case ExoPlayer.STATE_ENDED:
                    mainHandler.obtainMessage(MSG_EXO_MEDIA_END).sendToTarget();
                    break;
                default:
                    logInfo(TAG, "unexpected state : " + VdoUtils.playbackStateName(playbackState));
                    break;
            }
            // Posted for every state, with playWhenReady as 1 or 0 in arg1 and the raw ExoPlayer
            // state in arg2.
            mainHandler.obtainMessage(MSG_EXO_PLAYER_STATE_CHANGED, playWhenReady ? 1 : 0, playbackState).sendToTarget();
        }

        @Override
        public void onPlayerError(ExoPlaybackException exoError) {
            String type;
            int code;
            Exception causeExc;
            int httpStatus = -1;
            String failingUrl = null;

            if (exoError.type == ExoPlaybackException.TYPE_SOURCE) {
                type = "source";
                causeExc = exoError.getSourceException();
                if (causeExc != null && causeExc instanceof HttpDataSource.HttpDataSourceException) {
                    try {
                        // A missing dataSpec or uri is tolerated and leaves failingUrl null.
                        failingUrl = ((HttpDataSource.HttpDataSourceException) causeExc).dataSpec.uri.toString();
                    } catch (NullPointerException e) {
                    }
                    if (causeExc instanceof HttpDataSource.InvalidResponseCodeException) {
                        httpStatus = ((HttpDataSource.InvalidResponseCodeException) causeExc).responseCode;
                    }

                    // URLs containing "mpd" are treated as manifest requests: a 404 there gives
                    // 5132 while a 404 on any other URL gives 5112, and a status of -1 falls to
                    // 5130 or 5110.
                    if (failingUrl != null && failingUrl.contains("mpd")) {
                        if (httpStatus >= 400 && httpStatus < 500) {
                            code = 5132;
                        } else if (httpStatus >= 500 && httpStatus < 600) {
                            code = 5133;
                        } else {
                            code = 5130;
                        }
                    } else if (httpStatus >= 400 && httpStatus < 500) {
                        code = 5112;
                    } else if (httpStatus >= 500 && httpStatus < 600) {
                        code = 5113;
                    } else {
                        code = 5110;
                    }

                } else if (causeExc != null && causeExc instanceof ParserException) {
                    code = 6130;
                } else {
                    code = 5110;
                }
            } else if (exoError.type == ExoPlaybackException.TYPE_RENDERER) {
                type = "renderer";
                causeExc = exoError.getRendererException();
                // DRM session failures and codec crypto failures go to their own mappers; any
                // other renderer error gives 6120.
                if (causeExc != null && causeExc instanceof DrmSession.DrmSessionException) {
                    code = mapDrmException((DrmSession.DrmSessionException) causeExc);
                } else if (causeExc != null && causeExc instanceof MediaCodec.CryptoException) {
                    code = mapCryptoException((MediaCodec.CryptoException) causeExc);
                } else {
                    code = 6120;
                }

            } else {
                type = "unexpected";
                causeExc = exoError.getUnexpectedException();
                code = 6101;
            }

            // Without a cause the stack trace is null, and httpStatus stays -1 unless an HTTP
            // response code was read above.
            String stacktrace = causeExc != null ? Log.getStackTraceString(causeExc) : null;
            ErrorInfo cause = new ErrorInfo(type, httpStatus, failingUrl, stacktrace);
            logError(TAG, "epError: " + cause.toString() + "--" + Log.getStackTraceString(exoError));
            String message = ErrorMessages.getMessage(code);
            mainHandler.obtainMessage(MSG_EXO_ERROR, new PlayerError(code, message, cause)).sendToTarget();
        }

        @Override
        public void onPositionDiscontinuity() {

        }
    };

    /**
     * Only logs load events; nothing here changes state or notifies listeners.
     */
    private AdaptiveMediaSourceEventListener sourceEventListener = new AdaptiveMediaSourceEventListener() {
        @Override
        public void onLoadStarted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs) {
            logInfo(TAG, "start " + dataSpec.toString());
        }

        @Override
        public void onLoadCompleted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {
        }

        @Override
        public void onLoadCanceled(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {
            logInfo(TAG, "load cancelled " + dataSpec.toString() + "\ntype " + dataType + ", trackType " + trackType);
        }

        @Override
        public void onLoadError(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded, IOException error, boolean wasCanceled) {
            logError(TAG, "load error " + dataSpec.toString() + "\ntype " + dataType + ", trackType " + trackType + ", canc " + wasCanceled);
        }

        @Override
        public void onUpstreamDiscarded(int trackType, long mediaStartTimeMs, long mediaEndTimeMs) {

        }

        @Override
        public void onDownstreamFormatChanged(int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaTimeMs) {
        }
    };
}

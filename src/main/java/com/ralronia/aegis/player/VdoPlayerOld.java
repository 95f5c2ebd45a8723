/*
 * Streams video fragments held in a per-resolution cache to a native media player, which pulls
 * bytes through readEPC_jvf_wrapper and java_vdo_fread after receiving this instance in
 * NativeOPIntf.createEngine. Each read copies bytes at (selectedReso, fragmentPointer,
 * fragmentBytePointer), advances that position, evicts consumed or distant fragments and schedules
 * a FragmentWaiter. The waiter polls on mainHandler until enough bytes are cached; meanwhile it
 * reports buffering and holds playback paused. seekTo and switchBitrate either recreate the native
 * player or store a pending jump that setDiscontinuityPoints applies. Cache structures are shared
 * between the native read path and the main thread, so changes to them take the lock on this, and
 * listener callbacks are routed to the main thread.
 */
package com.ralronia.aegis.player;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ralronia.aegis.media.MediaInfo;
import com.ralronia.aegis.media.Track;
import com.ralronia.aegis.player.internal.NativeOPIntf;
import com.ralronia.aegis.player.internal.PlaybackController;
import com.ralronia.aegis.player.internal.VdoUtils;
import com.ralronia.aegis.telemetry.PlaybackAnalytics;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Video player that streams cached video fragments to the native media player.
 */
public final class VdoPlayerOld implements VdoPlayer {

    private static final String TAG = "VdoPlayerOld";
    /**
     * Endpoint that postErrorLog sends its two-field diagnostic form to through httpClient.
     */
    private static final String ERROR_URL = "https://errors.example/site/postEmailiuy45897/";

    /**
     * Bytes FragmentWaiter needs cached, counted from its wait position across consecutive
     * fragments, before it stops buffering; hasFragmentsFor does the counting.
     */
    private static final int BYTES_BEFORE_START = 150400;
    /**
     * Interval at which FragmentWaiter re-posts itself on mainHandler while data is missing.
     */
    private static final int BUFFERING_WAIT_DELAY = 300; // ms

    /**
     * Set once by the static initializer; getCurrentTime checks it so that a failed library load
     * yields position 0 instead of a native call.
     */
    private static final boolean nativeLoaded;

    static {
        boolean loaded = false;
        // UnsatisfiedLinkError is caught so the class still loads without the library;
        // nativeLoaded then stays false.
        try {
            System.loadLibrary("native-media-jni");
            loaded = true;
            logInfo("native", "native loaded");
        } catch (UnsatisfiedLinkError e) {
            VdoUtils.logError("native", "native load failed: " + Log.getStackTraceString(e));
        }
        nativeLoaded = loaded;
    }

    /**
     * Every deferred step goes through this handler: waiters, listener notifications, error
     * reports and the end-of-stream flags set from the read path.
     */
    private Handler mainHandler;
    private VdoInitParams initParams;

    private SurfaceHolder surfaceHolder;

    /**
     * Copy-on-write, so the listener loops can iterate while listeners are added or removed from
     * another thread.
     */
    private CopyOnWriteArraySet<PlaybackEventListener> playbackListeners;

    /**
     * Set by stop, release and cleanUp.
     */
    private boolean released;

    private Context context;

    // The object which implements the player View
    private VdoPlayerView playerView;

    private UUID sessionId;

    private VdoPlayerFragment.OfflineController offlineController; // offline object
    private PlaybackController.PlaybackCallback streamingListener;
    /**
     * When true, seekTo works on byte positions in the offline file and play also starts
     * offlineController; switchBitrate and clearOtherResos return at once.
     */
    private boolean offlineMode;
    /**
     * Total size that the offline seek scales a time fraction into; 0 means offline seeking has
     * not been set up.
     */
    private long offlineDuration;
    private String offlinePath;
    private long offlineSize;

    /**
     * otp is passed to NativeOPIntf.createEngine when the streaming player is recreated and goes,
     * truncated, into error reports.
     */
    private String otp, videoId;
    private AsyncHttpClient httpClient;
    private RequestHandle pendingRequest;
    /**
     * Outstanding fragment downloads keyed by cacheKey strings; cancelPendingRequests cancels them
     * and drops the same keys from streamList.
     */
    private Map<String, RequestHandle> requestHandles;

    // streaming
    private boolean playRequested;
    /**
     * Cleared only once offlineController.setPlaying(true) succeeds in play.
     */
    private boolean offlineResumePending;
    private boolean playing;
    /**
     * stopped makes play, pause, seekTo and java_vdo_fread return early; ready decides whether
     * fragment start times can be used for seek targets and buffered time.
     */
    private boolean prepared, stopped, ready;
    /**
     * Set when java_vdo_fread cannot supply more bytes; a seek then recreates the native player
     * instead of storing a discontinuity.
     */
    private boolean eosReached;
    /**
     * Set on the main thread after the end signal went to native code; onStreamEnd notifies
     * listeners only once it is set.
     */
    private boolean eosSent;
    /**
     * Set when java_vdo_fread returns filler bytes; play then retries with forceEnqueue after a
     * delay instead of a plain resume.
     */
    private boolean starved; // native player starved for lack of bytes
    private boolean recreated;

    /**
     * Reset by recreatePlayer so that a new run can report its end again.
     */
    private boolean endNotified; // whether the ended state has been sent to the listeners

    /**
     * True from setDiscontinuity until setDiscontinuityPoints; switchBitrate refuses new requests
     * while it is set.
     */
    private boolean discontinuityActive;

    /**
     * Jump target stored by setDiscontinuity and applied by setDiscontinuityPoints.
     */
    private int pendingDiscReso;
    private int discFragmentPointer;
    private int discFragmentByte;

    /**
     * JSON array of resolution ids; its ints are returned sorted as bitrates and also serve as
     * keys of fragmentCounts and of the fragment cache.
     */
    private JSONArray bitrates;

    /**
     * Video length in milliseconds; seekTo rejects targets at or beyond it and getBufferedTime
     * returns it once the tail is cached.
     */
    private long duration;

    // cacheLength == # of fragments in cache
    private int cacheLength;
    /**
     * cacheList holds "reso_index" keys mirroring fragmentCache; each removal from it here
     * decrements cacheLength alongside.
     */
    private ArrayList<String> cacheList;
    /**
     * Fragment bytes keyed by resolution and index; reads and evictions take the lock on this.
     */
    private com.ralronia.aegis.player.internal.FragmentCache fragmentCache;

    /**
     * Keys of fragments being downloaded; readFragmentBytes treats a listed fragment as on its way
     * and leaves currentOffset alone.
     */
    private ArrayList<String> streamList;

    private int selectedReso;
    private SparseArray<Integer> fragmentCounts;
    /**
     * fragmentCounts gives the number of fragments per resolution; fragmentDurations holds each
     * fragment's start time in seconds, indexed by fragment, as read by computeSeekTarget and
     * getBufferedTime.
     */
    private SparseArray<double[]> fragmentDurations;
    private SparseArray<int[]> fragmentSpans;

    /**
     * Feed position handed to native code: fragment index and byte offset within it;
     * java_vdo_fread advances both under the lock.
     */
    private int fragmentPointer; // jvf
    private int fragmentBytePointer; // jvf
    /**
     * Last fragment targeted by a seek or reached by the feed; it only appears in error reports.
     */
    private int seekFragment;

    /**
     * Set while a seek waits for data; java_vdo_fread then schedules no waiter of its own, and
     * setDiscontinuityPoints or the post-end seek path clears it.
     */
    private boolean seeking;
    /**
     * Last buffering state sent, so updateBuffering posts only on a change.
     */
    private boolean buffering;

    private PlaybackAnalytics.Callback eventSource;
    private PlaybackAnalytics eventSink;

    /**
     * Start of the current fragment window; readFragmentBytes evicts relative to it and moves it
     * to a fragment that is neither cached nor downloading.
     */
    private int currentOffset;

    /**
     * Downloads running through this instance; cancelPendingRequests decrements it for each
     * cancelled key it also finds in streamList.
     */
    private int ongoingStreams;

    private Runnable pendingCallback;
    private Runnable pendingRunnable;
    private Runnable listenerNotifier; // pending listener update

    /**
     * FragmentWaiter.run re-posts whatever this field holds at that moment, not necessarily
     * itself, so replacing it redirects the poll loop to the new waiter.
     */
    private FragmentWaiter fragmentWaiter;

    private StateImpl primaryState;
    private StateBase secondaryState;
    private StateBase rewindState;

    private SurfaceView surfaceView;

    private BitrateSwitcher bitrateSwitch;
    /**
     * Set by a granted switchBitrate, or kept by a seek that absorbs a running switch, until
     * setDiscontinuityPoints; at that point currentOffset takes targetOffset.
     */
    private boolean bitrateSwitchActive;
    private int targetOffset;
    private int targetReso;

    /**
     * Scans forward from the feed fragment while the cache holds consecutive fragments and returns
     * the start time of the first missing one in ms, or the full duration when the scan passes the
     * last fragment. Example: pointer 4, fragments 4 to 6 cached, 10 fragments: the scan ends at
     * 6, so the start of fragment 7, say 42.5 s, gives 42500.
     */
    @Override
    public long getBufferedTime() {

        // Before ready the start-time tables may not be loaded, so nothing counts as buffered.
        if(!ready){
            return 0;
        }

        long bufferedPos;

        int maxFetchedFragment;
        // Read once so that the scan and the end check use the same resolution even if a switch
        // changes selectedReso meanwhile.
        final int spelectedReso = selectedReso;

        // The feed thread advances fragmentPointer and evicts fragments under this same monitor,
        // so the scan sees a consistent pointer and cache.
        synchronized (this) {
            maxFetchedFragment = fragmentPointer - 1;
            while (fragmentCache.contains(spelectedReso, maxFetchedFragment + 1)) {
                maxFetchedFragment++;
            }
        }

        // maxFetchedFragment + 1 is the first fragment not cached; when it reaches the count,
        // everything to the end is in memory.
        boolean eosCached = (maxFetchedFragment + 1 >= fragmentCounts.get(spelectedReso));

        if (eosCached) {
            bufferedPos = this.duration;
        } else {
            bufferedPos = (int) (fragmentDurations.get(selectedReso)[maxFetchedFragment + 1] * 1000);
        }

        return bufferedPos;
    }

    /**
     * Each entry of bitrates is read as an int, 0 where it is not a number, and the result comes
     * back in ascending order in a new array.
     */
    public int[] getAvailableBitrates() {
        int[] available = new int[bitrates.length()];
        for (int i = 0; i < bitrates.length(); i++) {
            available[i] = bitrates.optInt(i, 0);
        }
        Arrays.sort(available);
        return available;
    }

    public void loadImmediate(PlaybackController.LoadSpec loadSpec) {
    }

    @Override
    public void load(VdoInitParams vdoParams) {
    }

    /**
     * Detaches listeners and the view and removes the three runnables that could still fire on
     * mainHandler before dropping the references; cleanUp calls it during teardown.
     */
    private void clearState() {
        this.playbackListeners.clear();

        this.playerView = null;

        mainHandler.removeCallbacks(fragmentWaiter);
        mainHandler.removeCallbacks(pendingRunnable);
        mainHandler.removeCallbacks(listenerNotifier);

        fragmentWaiter = null;
        pendingRunnable = null;
        listenerNotifier = null;
    }

    /**
     * Always STATE_READY; buffering and ended states reach listeners only through updateBuffering
     * and notifyEnded.
     */
    @Override
    public int getPlaybackState() {
        return STATE_READY;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (playWhenReady) {
            play();
        } else {
            pause();
        }
    }

    @Override
    public boolean isSpeedControlSupported() {
        return false;
    }

    @Override
    public void setPlaybackSpeed(float playbackSpeed) {

    }

    @Override
    public float getPlaybackSpeed() {
        return 1.0f;
    }

    /**
     * Also true while a waiter holds playback paused for buffering and will resume it, since it
     * goes through isPlaying.
     */
    @Override
    public boolean getPlayWhenReady() {
        return isPlaying();
    }

    /**
     * Pauses the native player and notifies listeners once per transition; a second call while
     * paused returns before any native call. A player that is not prepared is still paused, only
     * with a log line.
     */
    public void pause() {
        if(stopped){
            logDebug(TAG, "pause: player stopping or stopped. returning");
            return;
        }

        if(!playing){
            logDebug(TAG, "already paused, returning");
            return;
        }
        if (!prepared) {
            logInfo(TAG, "alert: pause not prepared");
        }

        logInfo(TAG, "Pausing playback");
        NativeOPIntf.setPlayingStreamingMediaPlayer(false);
        playing = false;
        notifyPaused();
        logInfo(TAG, "mIsPlayingStreaming " + playing);
    }

    /**
     * Listeners are always called on the main thread: from another thread the loop is posted to
     * mainHandler, and the analytics pause event is sent only on the direct path.
     */
    private void notifyPaused(){
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            logDebug(TAG, "ALERT! sendPaused called from non-main thread");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        for (PlaybackEventListener listener : playbackListeners) {
                            listener.onPlayerStateChanged(false, getPlaybackState());
                        }
                    } catch (NullPointerException e) {
                        logDebug(TAG, "pause: playbacklistener listener null");
                    }
                }
            });
        } else {
            for (PlaybackEventListener listener : playbackListeners) {
                listener.onPlayerStateChanged(false, getPlaybackState());
            }
            try {
                sendPlayEvent(false);
            } catch (Exception e) {
                VdoUtils.logError(TAG, Log.getStackTraceString(e));
            }
        }
    }

    public void play() {
        playRequested = true;

        if(stopped){
            logDebug(TAG, "play: player stopping or stopped. returning");
            return;
        }

        // With offline mode or a pending offline resume the offline controller is started too; a
        // failure is only logged and leaves the pending flag set, so the next play tries again.
        if (offlineResumePending || offlineMode) {
            try {
                offlineController.setPlaying(true);
                offlineResumePending = false;
            } catch (Exception e) {
                logInfo(TAG, Log.getStackTraceString(e));
            }
        }

        // A starved native player is not simply unpaused: resumeAfterStarve forces the queue after
        // a delay, and this call returns with playing unchanged.
        if(starved){
            logDebug(TAG, "play: native player starved, trying to forceEnqueue");
            resumeAfterStarve();
            return;
        }

        if(playing){
            logDebug(TAG, "already playing, returning");
            return;
        }
        if (!prepared) {
            logInfo(TAG, "alert: play not prepared");
        }

        logInfo(TAG, "Resuming playback");
        NativeOPIntf.setPlayingStreamingMediaPlayer(true);
        playing = true;
        notifyPlaying();
    }

    /**
     * Gives the feed 300 ms before forcing the native queue; starved is cleared only when
     * forceEnqueue reports success, so after a failure the next play tries again.
     */
    private void resumeAfterStarve(){
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (forceEnqueueResume()) {
                        logDebug(TAG, "player started after forceEnqueue");
                        starved = false;
                    } else {
                        logDebug(TAG, "resumeByForceEnqueue failed in playAfterStarved");
                    }
                } catch (Exception e) {
                    logDebug(TAG, Log.getStackTraceString(e));
                }
            }
        }, 300);
    }

    /**
     * Same threading rules as notifyPaused, reporting the playing state and sending the analytics
     * play event on the direct path.
     */
    private void notifyPlaying(){
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            logDebug(TAG, "ALERT! sendPlaying called from non-main thread");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        for (PlaybackEventListener listener : playbackListeners) {
                            listener.onPlayerStateChanged(true, getPlaybackState());
                        }
                    } catch (NullPointerException e) {
                        logDebug(TAG, "play: playbacklistener listener null");
                    }
                }
            });

        } else {
            for (PlaybackEventListener listener : playbackListeners) {
                listener.onPlayerStateChanged(true, getPlaybackState());
            }
            try {
                sendPlayEvent(true);
            } catch (Exception e) {
                VdoUtils.logError(TAG, Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Downloads are cancelled first so no more bytes arrive, then pause runs while stopped is
     * still false, since pause returns early once stopped is set; only then are the flags changed
     * and the stop event sent.
     */
    @Override
    public void stop() {
        if(stopped){
            logDebug(TAG, "player stopping or stopped. returning");
            return;
        }

        // pendingRequest is null after cleanUp; the resulting exception is caught so that stop
        // carries on.
        try {
            pendingRequest.cancel(true);
        } catch (Exception e) {
            logDebug(TAG, "Points not cancelled when stopping. " + Log.getStackTraceString(e));
        }

        try {
            cancelPendingRequests();
        } catch (Exception e) {
            logDebug(TAG, "Error cancelling requests: " + Log.getStackTraceString(e));
        }
        pause();

        prepared = false;
        stopped = true;
        released = true;

        try {
            sendStopEvent();
        } catch (Exception e) {
            VdoUtils.logError(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Answers from eosReached, which java_vdo_fread sets when it cannot supply more bytes.
     */
    public boolean isStopped() {
        return eosReached;
    }

    @Override
    public Track[] getAvailableTracks() {
        return new Track[0];
    }

    @Override
    public Track[] getSelectedTracks() {
        return new Track[0];
    }

    @Override
    public void setSelectedTracks(Track[] tracks) {
    }

    /**
     * On success playback counts as running again and eosReached is cleared, because the starved
     * read in java_vdo_fread had set it.
     */
    private boolean forceEnqueueResume(){
        boolean ret = false;
        if (NativeOPIntf.forceEnqueue()) {
            logDebug(TAG, "forceEnqueue successful");
            playing = true;
            notifyPlaying();
            eosReached = false;
            ret = true;
        }
        return ret;
    }

    /**
     * Offline, the engine and offline player are rebuilt from offlinePath. Streaming, any waiter
     * is replaced by one at fragment 0 of the current resolution; once that data is cached it
     * rewinds the feed to 0, recreates the native player and plays, or posts an error report.
     */
    public void restart() {
        if(!eosReached){
        }

        // playing is cleared first so the waiter neither pauses nor marks a resume; play is called
        // explicitly once the data is ready.
        playing = false;

        if(offlineMode){
            NativeOPIntf.createEngine(this, null, true);
            NativeOPIntf.createOfflineStreamingMediaPlayer(offlinePath, offlineSize);
        } else {
            if(fragmentWaiter != null){
                mainHandler.removeCallbacks(fragmentWaiter);
            }

            fragmentWaiter = new FragmentWaiter(
                    new Runnable(){
                        @Override
                        public void run() {
                            logInfo(TAG, "done preparing after restart");
                            fragmentPointer = 0;
                            fragmentBytePointer = 0;
                            if(recreatePlayer()){
                                play();
                            } else {
                                postErrorLog("restart: failed to restart", new Throwable("RESTART_FAILED"));
                            }
                        }
                    },
                    selectedReso, 0, 0, false);

            // The first check runs now; if data is missing the waiter re-posts itself every
            // BUFFERING_WAIT_DELAY ms.
            fragmentWaiter.run();
        }
    }

    /**
     * Builds a new native engine with the otp and a new streaming player; the end and starve flags
     * are reset only on success, so after a failure the old end state remains.
     */
    private boolean recreatePlayer() {
        boolean ret = false;
        NativeOPIntf.createEngine(this, otp, false);
        if (NativeOPIntf.createStreamingMediaPlayer()) {
            starved = false;
            eosReached = false;
            eosSent = false;
            recreated = false;
            endNotified = false;
            logDebug(TAG, "player recreated successfully");
            ret = true;
        } else {
            logDebug(TAG, "player recreation FAILED");
        }
        return ret;
    }

    @Override
    public void release() {
        // pause runs before the listeners are cleared so the paused notification still reaches
        // them; stop then finds playing false and mainly cancels requests and sets flags, and an
        // exception in stop skips cleanUp, which is only logged.
        pause();
        logDebug(TAG, "release: shutting down");
        released = true;

        playbackListeners.clear();
        context = null;

        try {
            stop();
            cleanUp();
        } catch (Exception e) {
            logDebug(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Releases the analytics sink, cancels queued runnables, removes the Cookie header and empties
     * then nulls every cache and bookkeeping structure. Afterwards any method that touches
     * fragmentCache, cacheList, streamList or requestHandles throws a NullPointerException, so
     * this has to be the last call on the instance.
     */
    protected void cleanUp() {
        logDebug(TAG, "clean up");

        pause();

        eventSource = null;
        if (eventSink != null) {
            eventSink.release();
        }

        clearState();

        mainHandler.removeCallbacks(pendingCallback);

        pendingCallback = null;
        pendingRequest = null;

        // Later posts through httpClient, such as error reports, go out without the Cookie default
        // header.
        httpClient.removeHeader("Cookie");

        context = null;
        playerView = null;
        initParams = null;
        streamingListener = null;
        playbackListeners.clear();
        offlineController = null;

        released = true;

        fragmentCache.release();
        fragmentCache = null;

        cacheList.clear();
        cacheList = null;

        requestHandles.clear();
        requestHandles = null;

        streamList.clear();
        streamList = null;

        fragmentDurations.clear();
        fragmentDurations = null;

        fragmentSpans.clear();
        fragmentSpans = null;

        bitrateSwitch = null;

        surfaceView = null;
        surfaceHolder = null;

        secondaryState = null;
        primaryState = null;
        rewindState = null;
    }

    @Override
    public long getDuration() {
        return this.duration;
    }

    /**
     * A waiter's pending resume also counts, so a buffering pause still reads as playing to
     * callers.
     */
    public boolean isPlaying() {
        return playing || (fragmentWaiter != null && fragmentWaiter.waitingForResume);
    }

    /**
     * Computes the target fragment and the byte offset in the target fragment for a given target
     * time.
     * @param targetReso the bitrate for which the target should be calculated
     * @param timeInMillis the target time
     * @return integer array of size = 2. first element is the targetFragmentIndex and second is
     * targetByteOffset.
     */
    private int[] computeSeekTarget(int targetReso, long timeInMillis){
        // targetByteOffset stays 0 on both paths, so every streaming seek lands on a fragment
        // start.
        int targetFragmentIndex, targetByteOffset = 0;

        if (ready) {
            logDebug(TAG, "seek target: " + timeInMillis + " current fp: " + fragmentPointer +
                    " current fbp: " + fragmentBytePointer);

            // Find target fragment
            double timeInSeconds = timeInMillis / 1000.0; // just to be explicit
            targetFragmentIndex = -1;
            int fragmentCount = fragmentCounts.get(targetReso);
            // Linear scan that advances while the target is at or past the next fragment's start,
            // stopping at the last index. Example with starts {0, 4, 8, 12} s and 9000 ms: 9 is
            // past 0, 4 and 8, so the index ends at 2; 9 is below 12, so the scan stops there.
            // Only a time before the first start leaves -1.
            while (timeInSeconds - fragmentDurations.get(targetReso)[targetFragmentIndex + 1] >= 0) {
                targetFragmentIndex++;
                if (targetFragmentIndex == fragmentCount - 1) {
                    break;
                }
            }

            // check target fragment
            if (targetFragmentIndex > 0) {
                // valid fragment, nothing interesting
            } else if(targetFragmentIndex < 0) {
                // A time before the first start is clamped to fragment 0.
                logInfo(TAG, "ALERT! target fragment < 0");
                targetFragmentIndex = 0;
            }
            logInfo(TAG, "seek target fragment = " + targetFragmentIndex);
            logInfo(TAG, "seek target fbp = " + targetByteOffset);

        } else {
            // Fragment durations are not loaded yet, so the target is estimated from the
            // fraction of the total duration.
            targetFragmentIndex = (int) (fragmentCounts.get(targetReso) * ((double) timeInMillis / duration));
            // Example: 100 fragments with 30000 of 120000 ms gives (int) (100 × 0.25) = 25.
            logDebug(TAG, "seek target: " + timeInMillis + " current fp: " + fragmentPointer +
                    " future fragmentPointer to seek to: " + targetFragmentIndex);

            // A time equal to the duration would give the count itself, one past the last index,
            // so it steps back one.
            if (targetFragmentIndex == fragmentCounts.get(targetReso)) {
                targetFragmentIndex--;
            }
        }
        return new int[] {targetFragmentIndex, targetByteOffset};
    }

    /**
     * Ignores calls once stopped and targets outside [0, duration). Offline, it converts the time
     * into an aligned byte position and rewinds natively. Streaming, under the lock it picks the
     * resolution, computes the target, cancels downloads, pauses if playing while marking a
     * resume, sets seeking and runs a waiter that performs the jump once enough data is cached.
     */
    @Override
    public void seekTo(final long timeInMillis) {

        if(stopped){
            logDebug(TAG, "player stopping or stopped. returning");
            return;
        }

        if (timeInMillis < 0 || timeInMillis >= this.duration) {
            logDebug(TAG, "Seek target outside video bounds.");
            return;
        }

        // =================== OFFLINE -------------------
        if (offlineMode) {
            if (offlineDuration == 0) {
                logInfo(TAG, "seek method called without offline init");
            } else if (timeInMillis >= this.duration) {
                logDebug(TAG, "Seek target beyond maximum duration of video.");
            } else {
                // The file position is the time's fraction of the duration applied to
                // offlineDuration, rounded down to a multiple of 1880. Example: 30000 of 120000 ms
                // with offlineDuration 1000000 gives 250000, aligned to 250000 − 1840 = 248160.
                double fractionToSeek = ((double) (timeInMillis)) / this.duration;
                long targetPosition = (long) (offlineDuration * fractionToSeek);
                final long ratio = 1880L;
                long alignedTarget = targetPosition - targetPosition % ratio;
                logDebug(TAG, "J: seek method called correctly " + alignedTarget + " of " + offlineDuration);
                NativeOPIntf.setPosition(alignedTarget);
                NativeOPIntf.rewindStreamingMediaPlayer();
                for (PlaybackEventListener listener : playbackListeners) {
                    listener.onSeekTo(timeInMillis);
                }
            }
            return;
        }
        // ---------------- OFFLINE =================


        try {
            sendSeekEvent(true, (int) timeInMillis / 1000);
        } catch (Exception e) {
            VdoUtils.logError(TAG, Log.getStackTraceString(e));
        }


        synchronized (this) {
            int sreso;
            // A running switch is absorbed: the seek targets the switch's resolution and
            // onSwitchDone ends the switch, while bitrateSwitchActive stays set so that
            // setDiscontinuityPoints still moves currentOffset to targetOffset.
            bitrateSwitchActive = bitrateSwitch.isSwitching();
            if (bitrateSwitchActive) {
                sreso = bitrateSwitch.resoIndex;
            } else {
                sreso = selectedReso;
            }
            bitrateSwitch.onSwitchDone();
            final int seekReso = sreso;

            int[] target = computeSeekTarget(seekReso, timeInMillis);
            final int fragTarget = target[0];
            final int byteTarget = target[1];
            seekFragment = fragTarget;

            if (bitrateSwitchActive) {
                targetReso = seekReso;
                targetOffset = fragTarget;
            }

            logDebug(TAG, "fPointer = " + fragmentPointer + " seekTargetReso = " + seekReso + " fCount = " + fragmentCounts.get(seekReso) +
                    " timeInMillis = " + timeInMillis + " vdo_duration = " + duration);

            logDebug(TAG, "Loading icon appears here. nope");

            // Downloads for the old position are cancelled before the waiter starts asking for the
            // new fragments.
            cancelPendingRequests();

            if (fragmentWaiter != null) {
                mainHandler.removeCallbacks(fragmentWaiter);
            }
            fragmentWaiter = new FragmentWaiter(new Runnable() {
                @Override
                public void run() {
                    if (rewindState != null) {

                        logDebug(TAG, "Rewind is resuming the playback.");

                        // After end of stream the native player has to be rebuilt, so the feed
                        // position is set directly; otherwise the jump is stored as a
                        // discontinuity for setDiscontinuityPoints to apply.
                        if (eosReached) {
                            selectedReso = seekReso;
                            fragmentPointer = fragTarget;
                            fragmentBytePointer = byteTarget;
                            seeking = false;

                            if (recreatePlayer()) {
                                logInfo(TAG, "player recreated after seek");
                                play();
                            } else {
                                logInfo(TAG, "failed to restart after seek");
                                postErrorLog("seekTo: failed to restart after seek", new Throwable("Seek_end_restart_failed"));
                                return;
                            }
                        } else {
                            setDiscontinuity(false, seekReso, fragTarget, byteTarget);
                            play();
                        }

                        // Listeners get the native position after the jump, not the requested
                        // time.
                        for (PlaybackEventListener listener : playbackListeners) {
                            listener.onSeekTo(getCurrentTime());
                        }
                        try {
                            sendSeekEvent(false, (int) timeInMillis / 1000);
                        } catch (Exception e) {
                            VdoUtils.logError(TAG, Log.getStackTraceString(e));
                        }
                    }
                }
            }, seekReso, fragTarget, byteTarget, true);

            // A playing player is paused with waitingForResume set, so the waiter calls play again
            // once the data is there and the player is prepared.
            if(playing){
                fragmentWaiter.waitingForResume = true;
                pause();
            }
            seeking = true;
            // The first check is synchronous: if the data is already cached, the jump happens
            // before seekTo returns.
            fragmentWaiter.run();
        }
    }

    /**
     * Position in ms from the native player, or 0 when the library did not load.
     */
    @Override
    public long getCurrentTime() {
        long pos = 0;
        if(nativeLoaded) {
            pos = NativeOPIntf.getPosition();
        }
        return pos;
    }

    @Override
    public void addPlaybackEventListener(PlaybackEventListener listener) {
        // Null is ignored, yet the notifier is still rescheduled: a pending run is removed and one
        // run is posted 200 ms later, so several quick adds lead to a single notification.
        if (listener != null) {
            playbackListeners.add(listener);
        }

        mainHandler.removeCallbacks(listenerNotifier);
        mainHandler.postDelayed(listenerNotifier, 200);
    }

    @Override
    public void removePlaybackEventListener(PlaybackEventListener listener) {
        if (listener != null) {
            playbackListeners.remove(listener);
        }
    }

    @Override
    public MediaInfo getCurrentMedia() {
        return null;
    }

    /**
     * Key format shared by cacheList, streamList and requestHandles: resolution and index joined
     * by an underscore, e.g. resolution 2, fragment 15 gives "2_15".
     */
    private String cacheKey(int selectedReso, int fragmentPointer) {
        return String.valueOf(selectedReso) + '_' + String.valueOf(fragmentPointer);
    }

    private void cancelPendingRequests() {
        synchronized (this) {
            // Only handles whose cancel succeeds are removed, through the iterator so the map can
            // shrink during the walk; handles that could not be cancelled stay in the map.
            Iterator<String> it = requestHandles.keySet().iterator();
            while (it.hasNext()) {
                String req = it.next();
                if (requestHandles.get(req).cancel(true)) {
                    it.remove();
                    if(streamList.remove(req)) {
                        ongoingStreams--;
                    }
                    logInfo(TAG, "CANCELLED " + req);
                }
            }
        }
        logCacheState();
    }

    /**
     * Returns the cached bytes of the given fragment of the selected resolution and evicts cached
     * fragments outside the current playback window. Returns an empty array if the fragment is
     * neither cached nor being streamed.
     */
    private byte[] readFragmentBytes(int findex) {

        byte[] want;

        // An index at or past the fragment count has no data; an empty array is returned without
        // any eviction.
        if (findex >= fragmentCounts.get(selectedReso)) {

            logDebug(TAG, "WHY WILL YOU DO THIS TO ME???");
            want = new byte[0];

        } else {

            synchronized (this) {

                // First pass, for the selected resolution only: the feed fragment and the next one
                // always stay, as do findex through findex + 6, plus, when findex lies behind
                // currentOffset, the indices strictly between them. Example: findex 10, feed at 9,
                // offset 3: fragments 9 to 16 stay while 4 and 17 are dropped.
                Iterator<String> itr = cacheList.iterator();

                while (itr.hasNext()) {
                    String saved = itr.next();

                    if (saved.startsWith(selectedReso + "_")) {

                        int save = Integer.valueOf(saved.split("_")[1]);

                        if (save != fragmentPointer && save != fragmentPointer + 1) {
                            boolean firstcheck = (save >= currentOffset || save <= findex);
                            boolean scondcheck = (save > findex + 10 - 4 || save < findex);

                            if(firstcheck && scondcheck){
                                fragmentCache.remove(selectedReso, save);
                                itr.remove();
                                cacheLength--;
                            }
                        }
                    }
                }
            }
            logCacheState();

            // Neither cached nor downloading: a second pass drops every cached fragment of this
            // resolution except the feed fragment and the next one, and currentOffset moves to
            // findex.
            if (!fragmentCache.contains(selectedReso, findex) && !streamList.contains(cacheKey(selectedReso, findex))) {

                logDebug(TAG, "Bytes not found " + findex + "; ongoing streams: " + ongoingStreams);
                logCacheState();

                synchronized (this) {
                    Iterator<String> itr = cacheList.iterator();

                    while (itr.hasNext()) {
                        String saved = itr.next();

                        if (saved.startsWith(selectedReso + "_")) {

                            int save = Integer.valueOf(saved.split("_")[1]);

                            if (save != fragmentPointer && save != fragmentPointer + 1) {
                                if(save > findex || save < findex){
                                    fragmentCache.remove(selectedReso, save);
                                    itr.remove();
                                    cacheLength--;
                                }
                            }
                        }
                    }
                }
                logCacheState();

                if(currentOffset != findex){
                    logDebug(TAG, "Taking drastic action, setting offset to " + findex);
                }
                currentOffset = findex;

                // The caller gets an empty array; FragmentWaiter calls this only for its side
                // effects and keeps polling.
                want = new byte[0];

            } else {
                want = fragmentCache.get(selectedReso, findex);
            }
        }

        return want;
    }

    private void removeFragment(final int sreso, final int ffp) {

        // Negative indices and fragments that are not cached are skipped, so cacheLength drops
        // only for a fragment that was actually present.
        if (ffp >= 0) {
            synchronized (this) {
                if (fragmentCache.contains(sreso, ffp)) {
                    String keyName = sreso + "_" + ffp;
                    fragmentCache.remove(sreso, ffp);
                    cacheList.remove(keyName);
                    cacheLength -= 1;
                }
            }
            logCacheState();
        }
    }

    /**
     * Drops every key of the resolution from cacheList and then the whole resolution from the
     * cache; the test against reso + "_" keeps resolution 1 from matching a key such as "12_3".
     */
    private void removeReso(final int sreso){
        synchronized (this){
            Iterator<String> itr = cacheList.iterator();
            while(itr.hasNext()){
                String saved = itr.next();
                if (saved.startsWith(sreso + "_")) {
                    itr.remove();
                    cacheLength--;
                }
            }
            fragmentCache.removeReso(sreso);
        }
    }

    private void logCacheState() {

        String cache = "";
        // The strings are built under the lock so that the lists cannot change while they are
        // iterated; the logging itself happens outside it.
        synchronized (this) {
            for(String item : cacheList){
                cache += ", " + item;
            }
        }
        logInfo(TAG, "Cached " + cacheLength + " items: " + cache);

        fragmentCache.logState();
        String streaming = "";
        String availableStreams = "";
        synchronized (this) {
            for(String key : streamList){
                availableStreams += key + ", ";
            }
            for(String key : requestHandles.keySet()){
                streaming += key + ", ";
            }
        }
        logInfo(TAG, "Streaming " + ongoingStreams + " through this instance of total " + streamList.size() + "; All streaming items: " + availableStreams + "; offset = " + currentOffset + "; targetOffset = " + targetOffset);
        logInfo(TAG, "ongoing requests: " + streaming);
    }

    // ------------------- bitrate-switching ----------------------

    private void setDiscontinuity(boolean rewind, final int freso,
                                  final int fFp, final int fFbpOrM) {

        // The target is stored before NativeOPIntf.setDiscontinuity is called, so it is already in
        // place when that call returns.
        discontinuityActive = true;
        logInfo(TAG, "setting discFp = " + fFp + ", discFbp = " + fFbpOrM);
        // The three values stay pending until setDiscontinuityPoints; -1 in them means nothing
        // is pending.
        pendingDiscReso = freso;
        discFragmentPointer = fFp;
        discFragmentByte = fFbpOrM;
        NativeOPIntf.setDiscontinuity(rewind);
    }

    /**
     * Applies a stored jump: the feed moves to the stored resolution, fragment and byte, and
     * seeking ends. In every case other resolutions are evicted, the pending values are cleared,
     * currentOffset takes the switch offset when a switch was active, and the discontinuity ends,
     * after which switchBitrate accepts requests again.
     */
    public void setDiscontinuityPoints(){

        // All three values must be set; with any of them at -1 the feed position is left as it is.
        if (pendingDiscReso >= 0 && discFragmentPointer >= 0 && discFragmentByte >= 0) {
            selectedReso = pendingDiscReso;
            fragmentPointer = discFragmentPointer;
            fragmentBytePointer = discFragmentByte;
            logInfo(TAG, "DISCONTINUITY POINTS SET");
            seeking = false;
        }

        // remove the cached fragments of the other resolutions
        clearOtherResos(selectedReso);

        pendingDiscReso = -1;
        discFragmentPointer = -1;
        discFragmentByte    = -1;

        if(bitrateSwitchActive){
            logDebug(TAG, "setting current reso offset to target reso offset " + targetOffset);
            currentOffset = targetOffset;
        }

        bitrateSwitchActive = false;
        discontinuityActive = false;
    }

    public void onStreamEnd(){

        logDebug(TAG, "NOW IT ENDS!");

        // Listeners hear the end only after the end signal reached native code, and only once per
        // run; the analytics end event goes out on every call.
        if(eosSent && !endNotified){
            notifyEnded();
        }

        try {
            sendEvent("playbackEnd");
        } catch (Exception e) {
            VdoUtils.logError(TAG, Log.getStackTraceString(e));
        }
    }

    private void notifyEnded() {
        // endNotified is set before the possible post, so a second onStreamEnd that arrives before
        // the posted loop runs cannot queue another notification.
        endNotified = true;
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        for (PlaybackEventListener listener : playbackListeners) {
                            listener.onPlayerStateChanged(false, STATE_ENDED);
                        }
                    } catch (NullPointerException e) {
                        logDebug(TAG, Log.getStackTraceString(e));
                    }
                }
            });
        } else {
            for (PlaybackEventListener listener : playbackListeners) {
                listener.onPlayerStateChanged(false, STATE_ENDED);
            }
        }
    }

    private void clearOtherResos(int resoIndex) {
        // Does nothing in offline mode; otherwise every resolution in bitrates except resoIndex is
        // evicted, and entries that are not ints are skipped with a log line.
        if(offlineMode){
            return;
        }
        for (int i = 0; i < bitrates.length(); i++) {
            try {
                int bitrate = bitrates.getInt(i);
                if (bitrate != resoIndex) {
                    removeReso(bitrate);
                }
            } catch (JSONException e) {
                logDebug(TAG, "Could not clear reso at mobiles index " + i);
            }
        }
    }

    // ----------------------- NATIVE CALLBACKS ----------------------

    public com.ralronia.aegis.player.internal.PacketReadResult readEPC_jvf_wrapper(final int rLength) {

        // Asks java_vdo_fread for rLength units of 188 bytes and reports whole units returned: -1
        // for an empty answer (end or stopped), 0 for the 11-byte filler, otherwise length / 188.
        // Example: rLength 10 requests 1880 bytes; a full answer gives 10, a 940-byte fragment
        // tail gives 5.
        com.ralronia.aegis.player.internal.PacketReadResult tsr;
        byte[] data = java_vdo_fread(rLength*188);
        int packets;
        if(data == null || data.length == 0){
            packets = -1;
        } else if (data.length == 11){
            packets = 0;
        } else {
            packets = data.length / 188;
        }
        tsr = new com.ralronia.aegis.player.internal.PacketReadResult(false, 0, packets, data);
        return tsr;

    }

    /**
     * Hands native code up to length bytes in one of four cases: the request fits in the current
     * fragment; it does not, but the next fragment is cached, so the tail alone is returned and
     * the feed moves on; the feed is past the end; or data is missing, giving filler or, at the
     * true end, nothing. Afterwards it schedules a waiter to keep data coming unless a seek or a
     * switch owns it.
     */
    public byte[] java_vdo_fread(final int length) {

        final ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Returns an empty array once stopped, which readEPC_jvf_wrapper maps to -1.
        if (stopped) {
            logDebug(TAG, "player stopping or stopped. skipping jvf");
            return baos.toByteArray();
        }

        // All fragments consumed: an empty array signals the end, and the end flags are set on the
        // main thread rather than on the calling thread.
        if (fragmentPointer == fragmentCounts.get(selectedReso)) {
            logInfo(TAG, "sending EOS when fp == fc. shutting down");
            mainHandler.post(new Runnable(){
                @Override
                public void run() {
                    eosReached = true;
                    eosSent = true;
                    logCacheState();
                }
            });
            return baos.toByteArray();
        }

        synchronized (this) {

            logDebug(TAG, "Java: required length = " + length + "; mSelReso = " + selectedReso + "; fPointer = " + fragmentPointer + "; fBytePointer = " + fragmentBytePointer + "; fpSize = " + fragmentCache.getLength(selectedReso, fragmentPointer));


            // Case 1 example: fragment length 1000, offset 600, length 376 copies bytes 600 to 975
            // and the offset becomes 976; from offset 624 it would reach 1000, so the fragment is
            // evicted and the feed moves to the next one at 0.
            if (fragmentBytePointer + length <= fragmentCache.getLength(selectedReso, fragmentPointer)) {
                logInfo(TAG, "in the ifff");
                try {
                    baos.write(Arrays.copyOfRange(readFragmentBytes(fragmentPointer), fragmentBytePointer, fragmentBytePointer + length));
                    fragmentBytePointer += length;
                    baos.flush();
                    if (fragmentBytePointer == fragmentCache.getLength(selectedReso, fragmentPointer)) {
                        logInfo(TAG, "switching to next fp");
                        removeFragment(selectedReso, fragmentPointer);
                        fragmentPointer = fragmentPointer + 1;
                        fragmentBytePointer = 0;
                    }
                } catch (Exception e) {
                    // Any failure during the copy ends the stream: eosReached is set, the buffer
                    // is emptied so nothing is returned, and an error report is posted.
                    eosReached = true;
                    logInfo(TAG, "Could not write to baos Exception: " + Log.getStackTraceString(e));
                    logInfo(TAG, "streamlength = " + ongoingStreams + ", streamerListSize = " + streamList.size() + ", handleMapSize = " + requestHandles.size());
                    baos.reset();
                    logInfo(TAG, "Preparing and sending empty byte[]");
                    postErrorLog("jvf: in the ifff", new Throwable("jvf_iff_" + e.getClass().getSimpleName(), e));
                }
            } else if (fragmentCache.contains(selectedReso, fragmentPointer) && fragmentCache.contains(selectedReso, fragmentPointer + 1)  && fragmentPointer + 1 < fragmentCounts.get(selectedReso)) {
                logInfo(TAG, "not in the ifff");
                try {
                    logInfo(TAG, "Length " + length + " from array #" + fragmentPointer + " from " + fragmentBytePointer + " to " + fragmentCache.getLength(selectedReso, fragmentPointer) + " from total " + fragmentCache.getLength(selectedReso, fragmentPointer));
                    baos.write(Arrays.copyOfRange(readFragmentBytes(fragmentPointer), fragmentBytePointer, fragmentCache.getLength(selectedReso, fragmentPointer)));

                    removeFragment(selectedReso, fragmentPointer);
                    fragmentPointer = fragmentPointer + 1;
                    fragmentBytePointer = 0;


                    if (fragmentCache.getLength(selectedReso, fragmentPointer) == 0) {
                        Log.wtf(TAG, "hue hue hue");
                    }


                    baos.flush();
                } catch (Exception e) {
                    eosReached = true;
                    logDebug(TAG, "EOS. shutting down. Exception: " + Log.getStackTraceString(e));
                    logInfo(TAG, "baos: " + baos.toByteArray().length);
                    baos.reset();
                    logDebug(TAG, "Preparing and sending empty byte[]");
                    postErrorLog("jvf: EOS not in the ifff.", new Throwable("jvf_not_iff_" + e.getClass().getSimpleName(), e));
                }
            } else if (fragmentPointer >= fragmentCounts.get(selectedReso)) {
                logDebug(TAG, "fp > fc. End of playback reached. Sending an EOS. shutting down");
                postErrorLog("jvf: EOS fp > fc.", new Throwable("EOS_fp_beyond_fc"));
            } else {
                // Case 4, not enough data. At the last fragment, with a request running past its
                // end, the remaining bytes are withheld and the empty answer marks the end;
                // anywhere else the filler goes out and starved is set, so a later play forces the
                // queue.
                boolean playbackEnd = (fragmentPointer + 1 == fragmentCounts.get(selectedReso))
                        && fragmentCache.contains(selectedReso, fragmentPointer)
                        && fragmentBytePointer + length > fragmentCache.getLength(selectedReso, fragmentPointer);

                logDebug(TAG, "playback end eos " + playbackEnd);
                if (playbackEnd) {
                    logInfo(TAG, "bytes untouched = " + (fragmentCache.getLength(selectedReso, fragmentPointer) - fragmentBytePointer));
                }
                if(!playbackEnd) {
                    // 11 filler bytes tell the native side that no data is available yet
                    byte[] noBytes = new byte[11];

                    Random rand = new Random();
                    rand.nextBytes(noBytes);

                    baos.reset();
                    baos.write(noBytes, 0, noBytes.length);
                    starved = true;
                }

                logDebug(TAG, "EOS no bytes. shutting down");
                // Set in both sub-cases; a starved player clears it again through
                // forceEnqueueResume, and the error report is skipped when the feed is at the last
                // fragment.
                eosReached = true;
                logCacheState();

                if (fragmentPointer + 1 != fragmentCounts.get(selectedReso)) {
                    logInfo(TAG, "fp, fc " + fragmentPointer + ", " + fragmentCounts.get(selectedReso));
                    postErrorLog("jvf: EOS no bytes.", new Throwable("EOS_no_bytes"));
                }

                mainHandler.post(new Runnable(){
                    @Override
                    public void run() {
                        eosSent = true;
                    }
                });

            }


            // Diagnostic only: reads after a pause log the native play state, with codes other
            // than 1 to 3 printed as UNKNOWN.
            if(!playing){
                int state = NativeOPIntf.getPlayState();
                String stateString = "UNKNOWN";
                switch(state){
                    case 1:
                        stateString = "PLAYING";
                        break;
                    case 2:
                        stateString = "PAUSED";
                        break;
                    case 3:
                        stateString = "STOPPED";
                        break;
                    default:
                        break;
                }

                logDebug(TAG, "residual jvf call. native playstate = " + stateString);
            }

            try {
                // While seeking, the seek's own waiter drives polling, so none is scheduled here.
                if (seeking) {
                    logDebug(TAG, "skipping jvf waitfornext while seeking");
                } else if(bitrateSwitch.isSwitching()){
                    logDebug(TAG, "jvf bSwitch active");
                    if (isAtOrAfter(fragmentPointer, fragmentBytePointer, bitrateSwitch.fragIndex, bitrateSwitch.byteIndex)) {
                        logDebug(TAG, "bswitch wait runnable");
                        fragmentWaiter = new FragmentWaiter(new Runnable(){

                            @Override
                            public void run() {
                                synchronized (VdoPlayerOld.this) {
                                    bitrateSwitch.onSwitchReady();
                                }
                            }

                        }, bitrateSwitch.resoIndex, bitrateSwitch.targetOffset, 0, true);

                        fragmentWaiter.run();
                    }
                } else {
                    // Otherwise the waiter is replaced by one at the new feed position, carrying
                    // waitingForResume over so that a buffering pause started by the old waiter
                    // still resumes.
                    seekFragment = fragmentPointer;
                    boolean resume = false;

                    if(fragmentWaiter != null){
                        resume = fragmentWaiter.waitingForResume;
                    }

                    if(fragmentWaiter != null){
                        mainHandler.removeCallbacks(fragmentWaiter);
                    }

                    fragmentWaiter = new FragmentWaiter(new Runnable(){

                        @Override
                        public void run() {
                        }

                    }, selectedReso, fragmentPointer, fragmentBytePointer, false);

                    fragmentWaiter.waitingForResume = resume;
                    fragmentWaiter.run();
                }
            } catch (Exception e) {
                logDebug(TAG, "fread wait set exception " + Log.getStackTraceString(e));
            }
        }
        return baos.toByteArray();
    }

    private boolean isAtOrAfter(int mainFragPtr, int mainBytePtr, int targetFrag, int targetByte){
        // Fragment is compared first, then byte. Example: (5, 0) is after (4, 900), while (4, 100)
        // is not at or after (4, 200).
        return mainFragPtr > targetFrag
                || (mainFragPtr == targetFrag && mainBytePtr >= targetByte);
    }

    /**
     * Rejected offline, before ready, for the current resolution, for an id absent from bitrates,
     * or while a switch or discontinuity is pending; otherwise bitrateSwitch is asked, and on
     * success its target resolution and offset are kept for setDiscontinuityPoints.
     */
    public boolean switchBitrate(int targetBitrate) {
        if (offlineMode || !ready) {
            return false;
        }

        if (targetBitrate == selectedReso) {
            logInfo(TAG, "Target bitrate is same as current bitrate!");
            return false;
        }

        boolean available = false;
        try {
            for (int i = 0; i < bitrates.length(); i++) {
                if (targetBitrate == bitrates.getInt(i)) {
                    available = true;
                    break;
                }
            }
        } catch (JSONException e) {
            logInfo(TAG, "Bitrate can't be checked!");
            return false;
        }
        if (!available) {
            logInfo(TAG, "Bitrate not available!");
            return false;
        }
        logInfo(TAG, "Bitrate available! Proceeding.");

        boolean switched;
        // The two pending checks and the request share one lock, so two concurrent calls cannot
        // both start a switch.
        synchronized (this) {
            if (bitrateSwitch.isSwitching()) {
                logDebug(TAG, "Cannot switch while another switch request is active.");
                switched = false;
            } else if (discontinuityActive) {
                logDebug(TAG, "Cannot switch while a discontinuity request is active.");
                switched = false;
            } else {
                try {
                    switched = bitrateSwitch.requestSwitch(targetBitrate);
                } catch (Exception e) {
                    logDebug(TAG, "ERROR SWITCHING BITRATE!\n" + Log.getStackTraceString(e));
                    switched = false;
                }
            }
        }

        if (!switched) {
            logDebug(TAG, "BITRATE WON'T BE SWITCHED");
            return false;
        }
        targetReso = targetBitrate;
        targetOffset = bitrateSwitch.targetOffset;
        bitrateSwitchActive = true;
        return true;
    }

    // ===================================
    // PRIMITIVE UTILITIES

    private int fragmentSize(int reso, int fp){
        // Byte length of a fragment, 0 at or past the count; a NullPointerException while reading
        // the length also counts as 0, which callers treat as not cached.
        int size;
        if(fp >= fragmentCounts.get(reso)){
            size = 0;
        } else {
            try {
                size = fragmentCache.getLength(reso, fp);
            } catch (NullPointerException e){
                logInfo(TAG, "fragment " + String.valueOf(fp) + " not available");
                size = 0;
            }
        }
        return size;
    }

    /**
     * Sums bytes from offset fFbpOrM in fFp and then from following cached fragments until the
     * goal is met, stopping at the first uncached fragment or at the end. Example: need 150400,
     * fragment 3 has 100000 bytes with offset 20000, giving 80000; fragment 4 adds 90000 for
     * 170000, so true. An uncached start fragment gives false.
     */
    private boolean hasFragmentsFor(int bytes, int reso, int fFp, int fFbpOrM){

        boolean valid = false;
        int available = 0;

        if(fragmentSize(reso, fFp) != 0){
            available = fragmentSize(reso, fFp) - fFbpOrM;

            int loop = 1;
            while(available < bytes && fragmentSize(reso, fFp + loop) != 0 && fFp + loop < fragmentCounts.get(reso)){
                available += fragmentSize(reso, fFp + loop);
                loop++;
            }
            valid = available >= bytes;
        }
        return valid;
    }

    // true if every fragment from ffp up to the last one of the resolution is cached
    private boolean isRangeCached(int reso, int ffp){

        // Lets FragmentWaiter stop waiting near the end, where the remaining tail can be shorter
        // than BYTES_BEFORE_START yet is fully cached.
        int lastFp = fragmentCounts.get(reso) - 1;
        boolean valid = true;
        for(int index = ffp; index <= lastFp; index++){
            if(!fragmentCache.contains(reso, index)){
                valid = false;
                break;
            }
        }
        return valid;
    }

    // relative to mainThread
    private void updateBuffering(final boolean init){

        // Posts a change only on a transition, STATE_BUFFERING for true and STATE_READY for false,
        // with the matching analytics event; with no listeners nothing is posted and the flag
        // keeps its old value. The flag flips at once on the calling thread while the notification
        // runs later on mainHandler.
        if(!playbackListeners.isEmpty()) {

            if(init){
                if(!buffering) {
                    mainHandler.post(new Runnable(){
                        @Override
                        public void run() {
                            boolean sameThread = Looper.getMainLooper().getThread() == Thread.currentThread();
                            logInfo(TAG, "onBuffering, " + ((sameThread) ? "MAIN" : "ALERT. DIFFERENT") + " THREAD");
                            try{
                                for(PlaybackEventListener listener : playbackListeners) {
                                    listener.onPlayerStateChanged(true, STATE_BUFFERING);
                                }
                            } catch (NullPointerException e){
                                logDebug(TAG, "ERROR!! Playback listener was null.");
                            }
                            try {
                                sendBufferEvent(true);
                            } catch (Exception e) {
                                VdoUtils.logError(TAG, Log.getStackTraceString(e));
                            }
                        }

                    });
                    buffering = true;
                }
            } else {
                if(buffering) {
                    mainHandler.post(new Runnable(){
                        @Override
                        public void run() {
                            boolean sameThread = Looper.getMainLooper().getThread() == Thread.currentThread();
                            logInfo(TAG, "onBuffering, " + ((sameThread) ? "MAIN" : "ALERT. DIFFERENT") + " THREAD");
                            try {
                                for(PlaybackEventListener listener : playbackListeners) {
                                    listener.onPlayerStateChanged(true, STATE_READY);
                                }
                            } catch (NullPointerException e) {
                                logDebug(TAG, "ERROR!! Playback listener was null.");
                            }
                            try {
                                sendBufferEvent(false);
                            } catch (Exception e) {
                                VdoUtils.logError(TAG, Log.getStackTraceString(e));
                            }
                        }
                    });
                    buffering = false;
                }
            }
        }
    }

    /**
     * Each event goes to the sink as type, a parameter JSON string and the snapshot from
     * buildEventJson; with no sink nothing is built.
     */
    private void sendPlayEvent(boolean play) throws JSONException {
        if (eventSink != null) {
            JSONObject params = new JSONObject();
            String type = play ? "play" : "pause";

            eventSink.sendEvent(type, params.toString(), buildEventJson());
        }
    }

    private void sendStopEvent() throws JSONException {
        if (eventSink != null) {
            JSONObject params = new JSONObject();
            eventSink.sendEvent("stop", params.toString(), buildEventJson());
        }
    }

    private void sendBufferEvent(boolean bufferStart) throws JSONException {
        if (eventSink != null) {
            JSONObject params = new JSONObject();
            String type = bufferStart ? "bufferStart" : "bufferStop";
            eventSink.sendEvent(type, params.toString(), buildEventJson());
        }
    }

    /**
     * seekTarget is in whole seconds; seekTo sends it at the start and again after the jump.
     */
    private void sendSeekEvent(boolean seekStart, int seekTarget) throws JSONException {
        if (eventSink != null) {
            JSONObject params = new JSONObject();
            params.put("target", seekTarget);
            String type = seekStart ? "seekStart" : "seekComplete";
            eventSink.sendEvent(type, params.toString(), buildEventJson());
        }
    }

    private void sendEvent(String type) throws JSONException {
        if (eventSink != null) {
            JSONObject params = new JSONObject();
            eventSink.sendEvent(type, params.toString(), buildEventJson());
        }
    }

    /**
     * Snapshot with the sink's timestamp plus position and buffer ahead in seconds; the other
     * fields are fixed zeros and an empty frames list. Buffer ahead is clamped at 0, e.g. buffered
     * 42500 ms at position 40000 gives 2.5. Callers check eventSink for null first.
     */
    private String buildEventJson() throws JSONException {
        JSONObject curstatus = new JSONObject();

        curstatus.put("t", eventSink.getTimestamp());
        curstatus.put("pT", getCurrentTime()/1000.0);

        long bufferLength = Math.max(getBufferedTime() - getCurrentTime(), 0);
        curstatus.put("bL", bufferLength/1000.0);
        curstatus.put("st", 0);
        curstatus.put("tP", 0.0);
        curstatus.put("tC", 0.0);
        curstatus.put("iS", 0);
        curstatus.put("iB", 0);
        curstatus.put("vo", 0.0);
        curstatus.put("frames", new JSONArray());

        return curstatus.toString();
    }

    /**
     * Builds the report on the main thread from the state when the runnable runs, which may be
     * later than the error, and posts it form-encoded: v1 holds a prefix plus the throwable's
     * message, v2 the SDK, OTP, video, session, device, package, player state, title and stack
     * trace.
     */
    private void postErrorLog(final String errorTitle, final Throwable e) {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                StringBuilder errBody = new StringBuilder();
                errBody.append("AEGIS_ERROR_LOG_").append(e.getMessage());
                String playerState = String.format(Locale.US,
                        "selectedReso = %d, fp = %d, fbp = %d, ffp = %d, offset = %d\n",
                        selectedReso, fragmentPointer, fragmentBytePointer, seekFragment, currentOffset
                )
                        + String.format(Locale.US,
                        "cacheLength = %d, cacheList.size = %d, streamlength = %d, streamList.size = %d, "
                                + "handleMap.size = %d",
                        cacheLength, cacheList.size(), ongoingStreams, streamList.size(),
                        requestHandles.size());
                StringBuilder debug;
                String stackTrace;

                debug = new StringBuilder();

                debug.append("SDK_VER = ").append(truncate("1.0.0-alpha3", 20)).append("\n----------\n");

                String otpLine = "OTP = " + truncate(otp, 100) + "\n----------\n";
                debug.append(otpLine);
                debug.append("VIDEO_ID = ").append(truncate(videoId, 50)).append("\n----------\n");
                debug.append("UNIQUE SESSION ID = ").append(sessionId).append("\n----------\n");

                // device info
                debug.append("DEVICE INFO").append("\n");
                debug.append(Build.MANUFACTURER).append("_");
                debug.append(Build.MODEL).append("_");
                debug.append(Build.VERSION.SDK_INT).append("\n----------\n");

                // app info
                String pkgName = "";
                try {
                    if (context != null) {
                        pkgName = context.getPackageName();
                    }
                } catch (Exception ex) {
                    logDebug(TAG, "ERROR adding info: " + Log.getStackTraceString(ex));
                } finally {
                    debug.append("PKGNAME").append(" ").append(truncate(pkgName, 50)).append("\n----------\n");
                }

                debug.append("PLAYER STATE").append("\n").append(playerState).append("\n----------\n");
                debug.append("ERROR MESSAGE").append("\n").append(errorTitle).append("\n----------\n");

                // For a wrapped throwable the cause's trace is used, which is the exception that
                // the read path wraps in its reports.
                if (e.getCause() == null) {
                    stackTrace = Log.getStackTraceString(e);
                } else {
                    stackTrace = Log.getStackTraceString(e.getCause());
                }

                debug.append("STACK TRACE").append("\n").append(truncate(stackTrace, 500)).append("\n----------\n");

                RequestParams params = new RequestParams();
                params.put("v1", errBody.toString());
                params.put("v2", debug.toString());

                logDebug("errorLog", errBody.toString());
                // the OTP goes out with the report but stays out of the device log
                logDebug("errorLog", debug.toString().replace(otpLine, "OTP = <hidden>\n----------\n"));

                // The response is only logged; nothing retries a failed post.
                httpClient.post(ERROR_URL, params, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                          Throwable throwable) {
                        logInfo(TAG, "Posting error log failed. status: " + statusCode
                                + " " + responseString);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        logInfo(TAG, "Error log posted successfully. status: " + statusCode
                                + " " + responseString);
                    }
                });
            }
        });
    }

    /**
     * First maxLength characters, or a placeholder for null input or a non-positive limit, so
     * building a report never fails on a missing value.
     */
    private static String truncate(String str, int maxLength){

        String truncated = null;
        if(str == null){
            truncated = "NULLSTRING";
        } else if(maxLength > 0) {
            truncated = str.substring(0, Math.min(str.length(), maxLength));
        } else {
            truncated = "INVALIDINDEX";
        }
        return truncated;
    }

    private static void logInfo(String tag, String msg){
        VdoUtils.logDebug(tag, msg);
    }

    private static void logDebug(String tag, String msg){
        VdoUtils.logInfo(tag, msg);
    }

    // State classes

    /**
     * Primary state of one VdoPlayer instance
     */
    static class StateImpl extends StateBase{}

    // base of the primary, secondary and rewind states
    static abstract class StateBase{}

    /**
     * Polls on mainHandler until fragment fragmentIndex of reso and enough following bytes are
     * cached, then runs onReady, reports ready and resumes playback if it paused it. While waiting
     * it reports buffering, pauses the player, requests the missing fragment through
     * readFragmentBytes and re-posts the current fragmentWaiter.
     */
    private class FragmentWaiter implements Runnable {

        /**
         * Set when this waiter or seekTo paused playback; play is called once the data is ready,
         * provided the player is prepared.
         */
        public boolean waitingForResume = false;

        private int reso, fragmentIndex, fragmentOffset;
        /**
         * When true, the prefetch request for the fragment after fragmentIndex is skipped.
         */
        private boolean fromSeek;
        private Runnable onReady;

        public FragmentWaiter(Runnable onReady, int reso, int fragmentIndex, int fragmentOffset, boolean fromSeek) {

            this.reso = reso;
            this.fragmentIndex = fragmentIndex;
            this.fragmentOffset = fragmentOffset;
            this.fromSeek = fromSeek;

            this.onReady = onReady;
        }

        @Override
        public void run(){

            try {
                // At the end index there is nothing to wait for, and onReady does not run.
                if(fragmentIndex == fragmentCounts.get(reso)){
                    logDebug(TAG, "END OF THE STREAM");
                } else {
                    boolean waitFpNull = !fragmentCache.contains(reso, fragmentIndex);
                    // waitNext is false at the last fragment, so there a cached last fragment
                    // alone ends the wait.
                    boolean waitNext = fragmentIndex + 1 != fragmentCounts.get(reso);

                    boolean fragmentsNeeded = !hasFragmentsFor(BYTES_BEFORE_START, reso, fragmentIndex, fragmentOffset);

                    // Example: fragment 7 of 10 cached with 60000 bytes left after the offset and
                    // fragment 8 missing: hasFragmentsFor fails and 7 to 9 are not all cached, so
                    // it waits; at fragment 9, the last, a cached 9 is enough.
                    boolean cacheNeeded = waitNext && fragmentsNeeded && !isRangeCached(reso, fragmentIndex);

                    if (waitFpNull || cacheNeeded) {

                        logInfo(TAG, "waiting for next. fromSeek = " + fromSeek + ", fReso = " + reso + ", fp = " + fragmentPointer + ", fbp = " + fragmentBytePointer + ", fFp = " + fragmentIndex + ", fFbpOrM = " + fragmentOffset + ", fl[ffp] = " + fragmentCache.getLength(reso, fragmentIndex));


                        updateBuffering(true);
                        if (playing) {
                            waitingForResume = true;
                            pause();
                        }

                        if (!fragmentCache.contains(reso, fragmentIndex)) {
                            logInfo(TAG, "waiting for " + fragmentIndex + " fragment pointer location is null...  early bird catches boolean");
                            readFragmentBytes(fragmentIndex);
                        } else if (fromSeek == false && fragmentIndex + 2 <= fragmentCounts.get(reso) && !fragmentCache.contains(reso, fragmentIndex + 1)) {
                            logDebug(TAG, "next fp not available; getting bytes");
                            readFragmentBytes(fragmentIndex + 1);
                        }

                        // Removing first keeps a single pending poll queued on mainHandler.
                        if(fragmentWaiter != null){
                            mainHandler.removeCallbacks(fragmentWaiter);
                        }
                        mainHandler.postDelayed(fragmentWaiter, BUFFERING_WAIT_DELAY);
                    } else {

                        // onReady runs before the ready state is posted, so listeners hear READY
                        // after the jump or switch has been applied.
                        onReady.run();
                        updateBuffering(false);
                        if(waitingForResume  && prepared) {
                            play();
                        }
                        waitingForResume = false;
                    }
                }
            } catch (Exception e){
                // An exception is only logged; nothing re-posts the waiter, so polling stops here.
                logInfo(TAG, "Runnable Exception: " + Log.getStackTraceString(e));
            }
        }

    }

    /**
     * Switch state as this class reads it: resoIndex is the target resolution, fragIndex and
     * byteIndex the feed position from which the switch waiter starts, and targetOffset the
     * fragment it waits for in the target resolution.
     */
    private class BitrateSwitcher {
        protected int targetOffset;
        protected int targetReso;
        private int resoIndex;
        private int fragIndex;
        private int byteIndex;
        boolean isSwitching(){ return false; }
        boolean requestSwitch(int reso){ return false;}
        void onSwitchReady(){}
        void onSwitchDone(){}
    }

}

package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import com.google.android.exoplayer2.source.ManifestMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for the old ExoPlayer 2.x SimpleExoPlayer (ExoPlayer 2.19, the one served, has another
 * API). A plain player: it decodes and draws nothing. prepare() reads the source's manifest on a
 * background thread; a manifest that cannot be fetched or read is onPlayerError (a source error)
 * and the player goes idle. Otherwise the listeners hear the timeline, the tracks (renderer 0
 * video, renderer 1 audio) and STATE_READY; while ready and playWhenReady the position advances
 * with the clock at the playback speed, and at the manifest's duration the player reaches
 * STATE_ENDED. Events are posted to the thread that made the player, as ExoPlayer does.
 */
public class SimpleExoPlayer implements ExoPlayer {

    private static final int[] RENDERER_TYPES = {2 /* video */, 1 /* audio */};

    private final MappingTrackSelector trackSelector;
    private final Handler handler;
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();

    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private PlaybackParameters parameters = PlaybackParameters.DEFAULT;
    private long durationMs = C.TIME_UNSET;
    private long positionMs;
    private long clockBaseMs;
    private int loadGeneration;
    private boolean released;
    private TrackSelectionArray selections = new TrackSelectionArray();

    private final Runnable endCheck = new Runnable() {
        @Override
        public void run() {
            if (isAdvancing() && durationMs != C.TIME_UNSET && getCurrentPosition() >= durationMs) {
                anchorClock();
                positionMs = durationMs;
                setState(STATE_ENDED);
            } else {
                scheduleEnd();
            }
        }
    };

    SimpleExoPlayer(MappingTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    /** Nothing is drawn: the stand-in decodes no video. */
    public void setVideoSurfaceView(SurfaceView surfaceView) {
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        final ManifestMediaSource source = (ManifestMediaSource) mediaSource;
        final int generation = ++loadGeneration;
        handler.removeCallbacks(endCheck);
        positionMs = 0;
        clockBaseMs = SystemClock.elapsedRealtime();
        durationMs = C.TIME_UNSET;
        setState(STATE_BUFFERING);
        dispatch(new Event() {
            @Override
            void send(EventListener l) {
                l.onLoadingChanged(true);
            }
        });
        new Thread("StandInExoPlayer:Load") {
            @Override
            public void run() {
                try {
                    final ManifestMediaSource.Manifest manifest = source.load();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onSourceLoaded(generation, manifest);
                        }
                    });
                } catch (final IOException | RuntimeException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onSourceFailed(generation, e instanceof IOException ? (IOException) e
                                    : new ParserException(String.valueOf(e)));
                        }
                    });
                }
            }
        }.start();
    }

    private void onSourceLoaded(int generation, final ManifestMediaSource.Manifest manifest) {
        if (released || generation != loadGeneration) {
            return;
        }
        durationMs = manifest.durationMs;
        dispatch(new Event() {
            @Override
            void send(EventListener l) {
                l.onTimelineChanged(new Timeline(), manifest);
                l.onLoadingChanged(false);
            }
        });
        selections = trackSelector.selectTracks(
                new TrackGroupArray[] {manifest.videoGroups, manifest.audioGroups}, new Runnable() {
                    @Override
                    public void run() {
                        selections = trackSelector.getSelections();
                        reportTracks(manifest);
                    }
                });
        reportTracks(manifest);
        anchorClock();
        setState(STATE_READY);
        scheduleEnd();
    }

    private void reportTracks(ManifestMediaSource.Manifest manifest) {
        TrackGroup[] all = new TrackGroup[manifest.videoGroups.length + manifest.audioGroups.length];
        for (int i = 0; i < manifest.videoGroups.length; i++) {
            all[i] = manifest.videoGroups.get(i);
        }
        for (int i = 0; i < manifest.audioGroups.length; i++) {
            all[manifest.videoGroups.length + i] = manifest.audioGroups.get(i);
        }
        final TrackGroupArray groups = new TrackGroupArray(all);
        final TrackSelectionArray current = selections;
        dispatch(new Event() {
            @Override
            void send(EventListener l) {
                l.onTracksChanged(groups, current);
            }
        });
    }

    private void onSourceFailed(int generation, IOException error) {
        if (released || generation != loadGeneration) {
            return;
        }
        final ExoPlaybackException exception = ExoPlaybackException.createForSource(error);
        dispatch(new Event() {
            @Override
            void send(EventListener l) {
                l.onLoadingChanged(false);
                l.onPlayerError(exception);
            }
        });
        setState(STATE_IDLE);
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        anchorClock();
        this.playWhenReady = playWhenReady;
        reportState();
        scheduleEnd();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long toMs) {
        anchorClock();
        long target = Math.max(0, toMs);
        if (durationMs != C.TIME_UNSET) {
            target = Math.min(target, durationMs);
        }
        positionMs = target;
        if (state == STATE_ENDED && (durationMs == C.TIME_UNSET || target < durationMs)) {
            setState(STATE_READY);
        }
        if (state != STATE_IDLE) {
            dispatch(new Event() {
                @Override
                void send(EventListener l) {
                    l.onPositionDiscontinuity();
                }
            });
        }
        scheduleEnd();
    }

    @Override
    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        anchorClock();
        final PlaybackParameters applied = playbackParameters != null ? playbackParameters
                : PlaybackParameters.DEFAULT;
        parameters = applied;
        dispatch(new Event() {
            @Override
            void send(EventListener l) {
                l.onPlaybackParametersChanged(applied);
            }
        });
        scheduleEnd();
    }

    @Override
    public PlaybackParameters getPlaybackParameters() {
        return parameters;
    }

    @Override
    public void stop() {
        anchorClock();
        loadGeneration++;
        handler.removeCallbacks(endCheck);
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        anchorClock();
        released = true;
        loadGeneration++;
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        state = STATE_IDLE;
    }

    @Override
    public int getRendererType(int index) {
        return RENDERER_TYPES[index];
    }

    @Override
    public TrackSelectionArray getCurrentTrackSelections() {
        return selections;
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public long getCurrentPosition() {
        long position = positionMs;
        if (isAdvancing()) {
            position += (long) ((SystemClock.elapsedRealtime() - clockBaseMs) * parameters.speed);
        }
        if (durationMs != C.TIME_UNSET) {
            position = Math.min(position, durationMs);
        }
        return position;
    }

    /** The stand-in holds the whole (undecoded) stream once ready. */
    @Override
    public long getBufferedPosition() {
        if ((state == STATE_READY || state == STATE_ENDED) && durationMs != C.TIME_UNSET) {
            return durationMs;
        }
        return getCurrentPosition();
    }

    private boolean isAdvancing() {
        return state == STATE_READY && playWhenReady && !released;
    }

    private void anchorClock() {
        positionMs = getCurrentPosition();
        clockBaseMs = SystemClock.elapsedRealtime();
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endCheck);
        if (isAdvancing() && durationMs != C.TIME_UNSET) {
            long remaining = durationMs - getCurrentPosition();
            long delay = parameters.speed > 0 ? (long) Math.ceil(remaining / parameters.speed) : remaining;
            handler.postDelayed(endCheck, Math.max(0, delay));
        }
    }

    private void setState(int newState) {
        if (state != newState) {
            anchorClock();
            state = newState;
            reportState();
        }
    }

    private void reportState() {
        final boolean reportedPlayWhenReady = playWhenReady;
        final int reportedState = state;
        dispatch(new Event() {
            @Override
            void send(EventListener l) {
                l.onPlayerStateChanged(reportedPlayWhenReady, reportedState);
            }
        });
    }

    private abstract static class Event {
        abstract void send(EventListener listener);
    }

    private void dispatch(final Event event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                for (EventListener l : listeners) {
                    event.send(l);
                }
            }
        });
    }
}

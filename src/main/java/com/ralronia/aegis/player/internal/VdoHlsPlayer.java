/*
 * Plays an HLS stream with ExoPlayer once a Base64-encoded JSON metadata document has been fetched
 * for a one-time value, and reports loading, state, track, buffering and error changes to
 * registered listeners and to an analytics session. prepare hands off to startLoad, which posts
 * fetchMeta to a background network thread. On HTTP 200, fetchMeta fills the media fields and
 * sends MSG_START to a main-looper handler, whose handleMessage runs initPlayer. ExoPlayer
 * callbacks become handler messages, so listener and analytics notifications run from
 * handleMessage on the main looper. The loaded flag splits errors into load errors, which are
 * reported at most once, and later playback errors.
 */
package com.ralronia.aegis.player.internal;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.view.SurfaceView;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.ralronia.aegis.media.ErrorDescription;
import com.ralronia.aegis.media.MediaInfo;
import com.ralronia.aegis.media.Track;
import com.ralronia.aegis.player.VdoPlayer;
import com.ralronia.aegis.telemetry.PlaybackAnalytics;
import com.ralronia.aegis.telemetry.SessionFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing Handler.Callback routes every message sent through the main-looper handler into
 * handleMessage. Media fields are written on the network thread inside fetchMeta and read on the
 * main thread only after MSG_START arrives.
 */
public final class VdoHlsPlayer implements Handler.Callback, PlaybackController {

	// handler message codes
	private static final int MSG_EXO_READY = 1;
	private static final int MSG_ERROR_LOAD = 2;
	private static final int MSG_BUFFERING = 5;
	private static final int MSG_ERROR = 7;
	private static final int MSG_TRACKS_CHANGED = 8;
	private static final int MSG_PLAYER_STATE = 9;
	private static final int MSG_MEDIA_ENDED = 10;
	/**
	 * MSG_START and MSG_EXO_ERROR are handled internally: MSG_START builds the player, and
	 * MSG_EXO_ERROR is re-sent as MSG_ERROR_LOAD or MSG_ERROR depending on whether loading has
	 * finished.
	 */
	private static final int MSG_START = 51;
	private static final int MSG_EXO_ERROR = 52;

	// arg1 values of MSG_BUFFERING
	private static final int MSG_BUFFER_START = 1;
	/**
	 * handleMessage only compares arg1 with MSG_BUFFER_START, so any other arg1 value is treated
	 * as a buffer stop.
	 */
	private static final int MSG_BUFFER_STOP = 0;

	/**
	 * Set by startLoad and passed back in onLoaded, onLoadError, onMediaEnded and onError; it is
	 * null until prepare runs.
	 */
	private VdoPlayer.VdoInitParams initParams;
	/**
	 * Apart from otp, which startLoad sets, these are filled by fetchMeta on the network thread;
	 * initPlayer parses mediaUrl, and MSG_START is sent only after these assignments succeed.
	 */
	private String otp, mediaUrl, metaJson, mediaId, mediaTitle, mediaDescription, posterUrl;
	/**
	 * Only the watermark callback uses this, and it checks for null when that callback runs.
	 */
	private PlaybackController.PlaybackCallback listener;
	private Context context;
	private MediaInfo mediaInfo;
	/**
	 * Set by startLoad from the resume position; the first STATE_READY seeks to resumePosition
	 * only when both are set and positive.
	 */
	private boolean isResume = false;
	private int resumePosition = 0;
	/**
	 * Makes the ready notification, the start of progress polling and the resume seek happen on
	 * the first STATE_READY only.
	 */
	private boolean hasStarted = false;
	/**
	 * Once true, ExoPlayer errors are reported as playback errors, and any further MSG_ERROR_LOAD
	 * is dropped.
	 */
	private boolean loaded = false;
	/**
	 * Checked when MSG_START is handled, so a release before the metadata fetch completes stops
	 * the player from being created.
	 */
	private boolean released = false;
	/** Kept so a play-when-ready set before the player exists applies once it is created. */
	private boolean playWhenReady = false;
	/**
	 * A copy-on-write set lets listeners add or remove themselves while a notify loop is
	 * iterating, and set semantics ignore duplicate registrations.
	 */
	private final CopyOnWriteArraySet<VdoPlayer.PlaybackEventListener> playbackListeners;
	private DefaultTrackSelector trackSelector;
	private ExoPlayer exoPlayer;
    private SurfaceView surfaceView;
	/**
	 * handler runs on the main looper and carries all notifications; networkHandler runs on
	 * networkThread and is used only for the metadata fetch.
	 */
	private Handler handler, networkHandler;
	/**
	 * Aliases of eventListener and sourceEventListener that are actually registered with ExoPlayer
	 * and the HLS source; dispose nulls both the aliases and the originals.
	 */
	private ExoPlayer.EventListener playerListener;
    private AdaptiveMediaSourceEventListener sourceListener;
	private HandlerThread networkThread;

	private PlaybackAnalytics analytics;
	/**
	 * The metadata gives duration in seconds as a string; for example "125" becomes 125000.
	 */
	private int durationMs;
	/**
	 * Static and shared by every instance; installCookieHandler makes it the process-wide default
	 * only when no default handler exists yet.
	 */
	private static final CookieManager cookieManager = new CookieManager();
	static {
		// Under this policy the manager accepts cookies handed to it through put only when they
		// match the origin server; storeCookies writes to the store directly.
		cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
	}
	
	/**
	 * Main-thread poller started on the first STATE_READY. It calls listeners only when a value
	 * differs from the previous tick, so a paused player at 12000 ms produces one onProgress and
	 * then none.
	 */
	private Runnable progressRunnable = new Runnable() {
		long lastCurrentTime = 0;
		long lastBufferedTime = 0;
		@Override
		public void run() {
			// With no listeners the values are not read, but the loop still reschedules itself
			// below.
			if (!playbackListeners.isEmpty()) {
			try {
				long currentTime = getCurrentTime();
				long bufferedTime = getBufferedTime();
				if (currentTime != lastCurrentTime) {
					for (VdoPlayer.PlaybackEventListener listener : playbackListeners) {
						listener.onProgress(currentTime);
					}
				}
				if (bufferedTime != lastBufferedTime) {
					for (VdoPlayer.PlaybackEventListener listener : playbackListeners) {
						listener.onBufferUpdate(bufferedTime);
					}
				}
				lastCurrentTime = currentTime;
				lastBufferedTime = bufferedTime;
			} catch (Exception e) {
				VdoUtils.logInfo("VdoHls", Log.getStackTraceString(e));
			}
			}

			// Reposted unconditionally every 500 ms, so the loop keeps running until dispose
			// removes it from the handler.
			handler.postDelayed(progressRunnable, 500);
		}
	};

	/**
	 * Analytics pulls a fresh state snapshot through this provider whenever it needs one.
	 */
	private PlaybackAnalytics.StatsProvider statsProvider = new PlaybackAnalytics.StatsProvider() {
		@Override
		public String getStats() {
			String stats;
			try {
				stats = analyticsState();
			} catch (Exception e) {
				// On failure the fallback has the same keys as analyticsState with zero values, so
				// the consumer still gets a well-formed object.
				stats = "{\"t\":0,\"pT\":0,\"bL\":0,\"st\":0,\"tP\":0,\"tC\":0,\"iS\":0,\"iB\":0,\"vo\":0,\"frames\":[]}";
				Log.e("VdoHls", Log.getStackTraceString(e));
			}
			return stats;
		}
	};

	/**
	 * Each ExoPlayer callback is turned into a handler message instead of notifying listeners
	 * directly, so all listener calls go through handleMessage.
	 */
	private ExoPlayer.EventListener eventListener = new ExoPlayer.EventListener() {

	    @Override
	    public void onTimelineChanged(Timeline timeline, Object manifest) { }

	    @Override
	    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
	    	VdoUtils.logInfo("VdoHls", "groups " + trackGroups.length + ", selections " + trackSelections.length);
			// Tracks are captured when the change happens and carried in the message, so listeners
			// get that snapshot even if the selection changes before the message runs.
			Track[] availableTracks = buildAvailableTracks();
			Track[] selectedTracks = buildSelectedTracks();
			handler.obtainMessage(MSG_TRACKS_CHANGED, Pair.create(availableTracks, selectedTracks)).sendToTarget();
	    }

	    @Override
	    public void onLoadingChanged(boolean isLoading) {
	        VdoUtils.logInfo("VdoHls", "loading " + isLoading);
	    }

	    @Override
	    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
	    	VdoUtils.logInfo("VdoHls", "params changed");
	    }

	    @Override
	    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
	        VdoUtils.logInfo("VdoHls", "state changed: " + playWhenReady + " " + VdoUtils.playbackStateName(playbackState));
	        switch (playbackState) {
	        	case ExoPlayer.STATE_BUFFERING:
					handler.obtainMessage(MSG_BUFFERING, MSG_BUFFER_START, 0).sendToTarget();
					break;
	        	case ExoPlayer.STATE_READY:
	        		// Later READY transitions, for example after a seek or rebuffer, skip this
	        		// block and only report a buffer stop.
	        		if (!hasStarted) {
	        			hasStarted = true;
	        			handler.obtainMessage(MSG_EXO_READY, isResume ? 1 : 0, 0).sendToTarget();
	        			handler.post(progressRunnable);
	        			if (isResume && resumePosition > 0) {
	        				VdoUtils.logInfo("VdoHls", "restore to " + resumePosition);
	        				// seekTo also sends a seekStart analytics event for the restored
	        				// position.
	        				seekTo(resumePosition);
	        			}
	        		}
					// Sent on every READY, including the first, so analytics sees a bufferStop
					// each time playback becomes ready.
					handler.obtainMessage(MSG_BUFFERING, MSG_BUFFER_STOP, 0).sendToTarget();
	        		break;
	        	case ExoPlayer.STATE_ENDED:
	        		handler.obtainMessage(MSG_MEDIA_ENDED).sendToTarget();
	        		break;
        		default: VdoUtils.logInfo("VdoHls", "unexpected state : " + VdoUtils.playbackStateName(playbackState));
        			break;
	        }
			// arg2 carries ExoPlayer's raw state constant, so listeners receive ExoPlayer values,
			// not the VdoPlayer mapping used by getPlaybackState.
			handler.obtainMessage(MSG_PLAYER_STATE, playWhenReady ? 1 : 0, playbackState).sendToTarget();
	    }

	    @Override
	    public void onPositionDiscontinuity() { }

	    @Override
	    public void onPlayerError(ExoPlaybackException e) {
	    	// A plain label for the error kind, stored in ErrorInfo.name.
	    	String type = e.type == ExoPlaybackException.TYPE_SOURCE ? "source"
					: (e.type == ExoPlaybackException.TYPE_RENDERER ? "renderer" : "unexpected");
			int httpStatusCode = -1;
			int errorCode;
			String failedUrl = null;
			Throwable t = null;
	    	// Source errors are classified by URL and HTTP status. For example, a 404 on a URL
	    	// containing "m3u8" gives 5132, a 503 on any other URL gives 5113, and an HTTP error
	    	// with no response code keeps status -1 and gives 5130 or 5110.
	    	if (e.type == ExoPlaybackException.TYPE_SOURCE) {

	    		IOException sourceException = e.getSourceException();
				if (sourceException != null && sourceException instanceof HttpDataSource.HttpDataSourceException) {
					try {
						// If the data spec or its URI is null, the exception is swallowed and
						// failedUrl stays null, which sends the code choice to the non-"m3u8"
						// branch.
						failedUrl = ((HttpDataSource.HttpDataSourceException) sourceException).dataSpec.uri.toString();
					} catch (NullPointerException ignored) {
					}
					if (sourceException instanceof HttpDataSource.InvalidResponseCodeException) {
						httpStatusCode = ((HttpDataSource.InvalidResponseCodeException) sourceException).responseCode;
					}
					// The "m3u8" substring test separates playlist requests from all other
					// requests.
					if (failedUrl!= null && failedUrl.contains("m3u8")) {
						if (httpStatusCode >= 400 && httpStatusCode < 500) {
							errorCode = 5132;
						} else if (httpStatusCode >= 500 && httpStatusCode < 600) {
							errorCode = 5133;
						} else {
							errorCode = 5130;
						}
					} else {
						if (httpStatusCode >= 400 && httpStatusCode < 500) {
							errorCode = 5112;
						} else if (httpStatusCode >= 500 && httpStatusCode < 600) {
							errorCode = 5113;
						} else {
							errorCode = 5110;
						}
					}
					t = sourceException;
				} else if (sourceException != null && sourceException instanceof ParserException) {
					errorCode = 6130; // parseException
					t = sourceException;
				} else {
					errorCode = 5110;
					t = sourceException;
				}
			} else if (e.type == ExoPlaybackException.TYPE_RENDERER) {
	    		t = e.getRendererException();
	    		errorCode = 6120; // render Error
			} else {
	    		t = e.getUnexpectedException();
	    		errorCode = 6101;
			}

			// The cause's stack trace is stored as the response text; analytics later truncates it
			// to 500 characters.
			ErrorInfo info = new ErrorInfo(type, httpStatusCode, failedUrl, t != null ? Log.getStackTraceString(t) : null);
	    	VdoUtils.logError("VdoHls", "epError: " + info.toString() + "--"+Log.getStackTraceString(e));
			String errorMessage = ErrorMessages.getMessage(errorCode);
			// Sent as MSG_EXO_ERROR so that handleMessage, not this callback, decides whether this
			// counts as a load error.
			handler.obtainMessage(MSG_EXO_ERROR, new PlayerError(errorCode, errorMessage, info)).sendToTarget();
	    }
	};

	/**
	 * Only logs the HLS source's load events; initPlayer registers it through a main-looper
	 * handler.
	 */
	private AdaptiveMediaSourceEventListener sourceEventListener = new AdaptiveMediaSourceEventListener() {
        @Override
        public void onLoadStarted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat,
                                  int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs,
                                  long mediaEndTimeMs, long elapsedRealtimeMs) {
			VdoUtils.logInfo("VdoHls", "start " + dataSpec.toString());
        }

        @Override
        public void onLoadCompleted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat,
                                    int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs,
                                    long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs,
                                    long bytesLoaded) {
        }

        @Override
        public void onLoadCanceled(DataSpec dataSpec, int dataType, int trackType, Format trackFormat,
                                   int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs,
                                   long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs,
                                   long bytesLoaded) {
			VdoUtils.logInfo("VdoHls", "load cancelled " + dataSpec.toString() + "\ntype " + dataType + ", trackType " + trackType);
        }

        @Override
        public void onLoadError(DataSpec dataSpec, int dataType, int trackType, Format trackFormat,
                                int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs,
                                long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded,
                                IOException error, boolean wasCanceled) {
			VdoUtils.logError("VdoHls", "load error " + dataSpec.toString() + "\ntype " + dataType + ", trackType " + trackType + ", canc " + wasCanceled);
        }

        @Override
        public void onUpstreamDiscarded(int trackType, long mediaStartTimeMs, long mediaEndTimeMs) { }

        @Override
        public void onDownstreamFormatChanged(int trackType, Format trackFormat, int trackSelectionReason,
                                              Object trackSelectionData, long mediaTimeMs) { }
    };

	/**
	 * The network thread starts here and runs until dispose quits it. analytics must not be null,
	 * and registering the stats provider means analyticsState may be called before any player
	 * exists, which it handles.
	 */
	public VdoHlsPlayer(Context context, SurfaceView surface, PlaybackAnalytics analytics) {
		this.context = context;
		this.surfaceView = surface;
		this.handler = new Handler(Looper.getMainLooper(), this);
		this.playerListener = eventListener;
		this.sourceListener = sourceEventListener;
		this.networkThread = new HandlerThread("VdoHls:NetworkThread");
		networkThread.start();
		this.networkHandler = new Handler(networkThread.getLooper());
		this.playbackListeners = new CopyOnWriteArraySet<>();
		this.analytics = analytics;
		this.analytics.setStatsProvider(statsProvider);
	}

	@Override
	public void load(VdoPlayer.VdoInitParams initParams) {
		        
	}

	@Override
	public void prepare(LoadParams loadParams) {
		// startLoad reads the one-time value from initParams.otp, not loadParams.otp, and keeps
		// the analytics instance given to the constructor.
		startLoad(loadParams.initParams, loadParams.otp, loadParams.resumePosition, loadParams.analytics);
	}

	@Override
	public void dispose() {
		context = null;
		this.playbackListeners.clear();
		listener = null;
		surfaceView = null;
		playerListener = null;
		eventListener = null;
		sourceListener = null;
		sourceEventListener = null;
		statsProvider = null;
		if (analytics != null) {
			analytics.release();
		}
		// Removing the pending callback before nulling the field ends the self-reposting poll
		// loop.
		handler.removeCallbacks(progressRunnable);
		progressRunnable = null;
		// HandlerThread.quit discards queued tasks, so a metadata fetch that has not started yet
		// never runs.
		this.networkThread.quit();
	}

	@Override
	public long getCurrentTime() {
		// Returns 0 before initPlayer has created the player.
		return exoPlayer != null ? exoPlayer.getCurrentPosition() : 0;
	}

	@Override
	public long getBufferedTime() {
		return 0;
	}

	@Override
	public long getDuration() {
		// Passes ExoPlayer's value through unchanged, including its marker for an unknown
		// duration.
		return exoPlayer != null ? exoPlayer.getDuration() : 0;
	}

	@Override
	public int getPlaybackState() {
		int state = VdoPlayer.STATE_IDLE;
		if (exoPlayer != null) {
			switch (exoPlayer.getPlaybackState()) {
				case ExoPlayer.STATE_BUFFERING:
					state = VdoPlayer.STATE_BUFFERING;
					break;
				case ExoPlayer.STATE_ENDED:
					state = VdoPlayer.STATE_ENDED;
					break;
				case ExoPlayer.STATE_READY:
					state = VdoPlayer.STATE_READY;
					break;
				default:
					//nothing
			}
		}
		return state;
	}

	@Override
	public void setPlayWhenReady(boolean playWhenReady) {
		// Stored so that initPlayer can apply a value set before the player exists.
		this.playWhenReady = playWhenReady;
		if (exoPlayer != null) { exoPlayer.setPlayWhenReady(playWhenReady); }
	}

	@Override
	public boolean getPlayWhenReady() {
		// Returns false before the player exists, even after setPlayWhenReady(true).
		return exoPlayer != null && exoPlayer.getPlayWhenReady();
	}

	@Override
	public boolean isSpeedControlSupported() {
		return false;
	}

	@Override
	public void setPlaybackSpeed(float speed) {
		// nothing
	}

	@Override
	public float getPlaybackSpeed() {
		return 1.0f;
	}

	@Override
	public void release() {
		// The flag only affects a MSG_START still to be handled; the exoPlayer field is not
		// cleared.
		released = true;
		if (exoPlayer != null) { exoPlayer.release(); }
	}

	@Override
	public void seekTo(long timeInMillis) {
		if (exoPlayer != null) {
			exoPlayer.seekTo(timeInMillis);
		}
		try {
			// The cast happens before the division, so the target becomes whole seconds; 125900 ms
			// gives 125. The event is sent even when no player exists.
			sendSeekEvent(true, (int)timeInMillis / 1000);
		} catch (Exception e) {
			VdoUtils.logError("VdoHls", Log.getStackTraceString(e));
		}

	}

	@Override
	public void addPlaybackEventListener(VdoPlayer.PlaybackEventListener listener) {
		// Null is ignored, and adding the same listener twice has no effect.
		if (listener != null) this.playbackListeners.add(listener);
	}

	@Override
	public void removePlaybackEventListener(VdoPlayer.PlaybackEventListener listener) {
		if (listener != null) this.playbackListeners.remove(listener);
	}

	@Override
	public void stop() {
		// Going through setPlayWhenReady also stores false, so a player created later does not
		// start on its own.
		setPlayWhenReady(false);
		if (exoPlayer != null) exoPlayer.stop();
		try {
			sendEvent("stop");
		} catch (Exception e) {
			VdoUtils.logError("VdoHls", Log.getStackTraceString(e));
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
	public void setSelectedTracks(Track[] tracks) {
		// A null or empty array leaves the current selection unchanged.
		if (tracks == null || tracks.length == 0) {
			return;
		}
		for (Track track : tracks) {
			try {
				// Each track is applied on its own; a NullPointerException, such as one before
				// mapping info exists, is logged and the loop moves to the next track.
				selectTrack(track);
			} catch (NullPointerException e) {
				VdoUtils.logError("VdoHls", Log.getStackTraceString(e));
			}
		}
	}

	@Override
	public MediaInfo getCurrentMedia() {
		return mediaInfo;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_START:
				if (released) {
					VdoUtils.logInfo("VdoHls", "released, skip start");
					break;
				}
				try {
					initPlayer();
				} catch (Exception | NoClassDefFoundError e) {
                    String stackTrace = Log.getStackTraceString(e);
                    VdoUtils.logError("VdoHls", stackTrace);
					ErrorInfo info = new ErrorInfo("startFail", -1, null, stackTrace);
					handler.obtainMessage(MSG_ERROR_LOAD, new PlayerError(6101, ErrorMessages.getMessage(6101), info)).sendToTarget();
				}
				break;
			case MSG_EXO_READY:
				loaded = true;
				notifyLoaded();
				break;
			case MSG_EXO_ERROR:
				VdoUtils.logError("VdoHls", "exo error");
				// Before loading finishes, ExoPlayer errors go through the load-error path; after
				// it finishes, they go through the playback-error path.
				if (!loaded) {
					// load error
					handler.obtainMessage(MSG_ERROR_LOAD, msg.obj).sendToTarget();
				} else {
					handler.obtainMessage(MSG_ERROR, msg.obj).sendToTarget();
				}
				break;
			case MSG_TRACKS_CHANGED:
				try {
					@SuppressWarnings("unchecked")
					Pair<Track[], Track[]> trackPair = (Pair<Track[], Track[]>) msg.obj;
					notifyTracksChanged(trackPair.first, trackPair.second);
				} catch (ClassCastException e) {
					VdoUtils.logError("VdoHls", Log.getStackTraceString(e));
				}
				break;
			case MSG_MEDIA_ENDED:
				notifyMediaEnded();
				break;
			case MSG_ERROR:
				notifyError((PlayerError) msg.obj);
				break;
			case MSG_ERROR_LOAD:
				// Setting loaded here means a later load error is dropped and later ExoPlayer
				// errors are routed to MSG_ERROR.
				if (!loaded) {
					loaded = true;
					notifyLoadError((PlayerError) msg.obj);
				}
				break;
			case MSG_PLAYER_STATE:
				// arg1 is 1 for play-when-ready true, and any nonzero value counts as true.
				notifyPlayerState(msg.arg1 != 0, msg.arg2);
				break;
			case MSG_BUFFERING:
				try {
					sendBufferEvent(msg.arg1 == MSG_BUFFER_START);
				} catch (Exception e) {
					VdoUtils.logError("VdoHls", Log.getStackTraceString(e));
				}
				break;
			default:
				return false;
		}

		return true;
	}

	/**
	 * Listeners are called first, and an analytics failure is logged without affecting them.
	 */
	private void notifyLoaded() {
		for (VdoPlayer.PlaybackEventListener listener : playbackListeners) {
			listener.onLoaded(initParams);
		}
		try {
			sendLoadedEvent();
		} catch (Exception e) {
			VdoUtils.logError("VdoHls", Log.getStackTraceString(e));
		}
	}

	/**
	 * error.info must not be null because its statusCode is read directly; every PlayerError built
	 * here supplies one. Listener, analytics and error-log steps each fail independently.
	 */
	private void notifyLoadError(PlayerError error) {
		for (VdoPlayer.PlaybackEventListener listener : playbackListeners) {
			listener.onLoadError(initParams, new ErrorDescription(error.code, error.message, error.info.statusCode));
		}

		try {
			sendLoadErrorEvent(error);
		} catch (JSONException | NullPointerException e) {
			VdoUtils.logError("VdoHls", Log.getStackTraceString(e));
		}
		try {
			// The id comes from the throwable message; for example, code 5122 gives the id
			// "AEGIS_ERROR_LOG_LoadError_5122".
			logError(error.info, new Throwable("LoadError_" + error.code));
		} catch (Exception e) {
			VdoUtils.logError("VdoHls", Log.getStackTraceString(e));
		}
	}

	private void notifyPlayerState(boolean playWhenReady, int playbackState) {
		for (VdoPlayer.PlaybackEventListener listener : playbackListeners) {
			listener.onPlayerStateChanged(playWhenReady, playbackState);
		}
	}

	private void notifyTracksChanged(Track[] availableTracks, Track[] selectedTracks) {
		for (VdoPlayer.PlaybackEventListener listener : playbackListeners) {
			listener.onTracksChanged(availableTracks, selectedTracks);
		}
	}

	private void notifyMediaEnded() {
		for (VdoPlayer.PlaybackEventListener listener : playbackListeners) {
			listener.onMediaEnded(initParams);
		}
		try {
			sendEvent("videoEnded");
		} catch (Exception e) {
			VdoUtils.logError("VdoHls", Log.getStackTraceString(e));
		}
	}

	/**
	 * Unlike load errors, playback errors do not post an error log; they go only to listeners and
	 * analytics.
	 */
	private void notifyError(PlayerError error) {
		for (VdoPlayer.PlaybackEventListener listener : playbackListeners) {
			listener.onError(initParams, new ErrorDescription(error.code, error.message, error.info.statusCode));
		}
		try {
			sendErrorEvent(error.info);
		} catch (Exception e) {
			VdoUtils.logError("VdoHls", Log.getStackTraceString(e));
		}
	}

	/**
	 * Keeps any default cookie handler already installed; storeCookies later writes to whichever
	 * default is present.
	 */
	private void installCookieHandler() {
		if (CookieHandler.getDefault() == null) {
			CookieHandler.setDefault(cookieManager);
		}
	}

	/**
	 * Runs on the caller's thread and only records state; the network request runs on
	 * networkThread, and its failures come back as MSG_ERROR_LOAD.
	 */
	private void startLoad(final VdoPlayer.VdoInitParams initParams, String otp, int resumePosition, PlaybackAnalytics analytics) {
		this.initParams = initParams;
		this.otp = initParams.otp;
		isResume = resumePosition > 0;
		this.resumePosition = resumePosition;
		installCookieHandler();
		networkHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// An IOException is reported as code 5124 and a JSONException, including a
					// missing required metadata key, as 3100.
					fetchMeta(VdoHlsPlayer.this.otp);
				} catch (IOException e) {
					VdoUtils.logError("VdoHls", "meta data error: " + Log.getStackTraceString(e));
					String errorMessage = ErrorMessages.getMessage(5124);
					ErrorInfo info = new ErrorInfo("IOException", -1, null, e.getMessage());
					handler.obtainMessage(MSG_ERROR_LOAD, new PlayerError(5124, errorMessage, info)).sendToTarget();
				} catch (JSONException e) {
					VdoUtils.logError("VdoHls", "meta data error: " + Log.getStackTraceString(e));
					String errorMessage = ErrorMessages.getMessage(3100);
					ErrorInfo info = new ErrorInfo("JSONException", -1, null, e.getMessage());
					handler.obtainMessage(MSG_ERROR_LOAD, new PlayerError(3100, errorMessage, info)).sendToTarget();
				}
			}
		});
	}

	/**
	 * Runs on the main looper through MSG_START and needs mediaUrl set by a successful fetchMeta.
	 * The stored play-when-ready value is applied before prepare, so playback starts as soon as it
	 * is ready if play was requested earlier.
	 */
	private void initPlayer() {
		DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
		TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
		this.trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
		DefaultLoadControl loadControl = new DefaultLoadControl();
		SimpleExoPlayer player = ExoPlayerFactory.newSimpleInstance(context, this.trackSelector, loadControl);
		player.setVideoSurfaceView(this.surfaceView);
		player.setPlayWhenReady(this.playWhenReady);
		this.exoPlayer = player;
		Uri uri = Uri.parse(this.mediaUrl);
		Handler mainHandler = new Handler(Looper.getMainLooper());
		// The data source sends the user agent built from the SDK name, version, API level and
		// package name.
		DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory(buildUserAgent(context));
		// HLS source events are delivered on a main-looper handler to sourceListener.
		HlsMediaSource mediaSource = new HlsMediaSource(uri, dataSourceFactory, mainHandler, this.sourceListener);
		player.prepare(mediaSource);
		player.addListener(this.playerListener);
	}

	/**
	 * GETs the metadata, concatenates the body lines, Base64-decodes them and parses JSON. url,
	 * id, title and duration are required; description defaults to "NA" and poster to null.
	 * Annotation and analytics failures are logged without stopping the load.
	 */
	private void fetchMeta(String info) throws IOException, JSONException {
		String urlString = VdoUtils.serviceUrl("https://meta.example/a/?p=hls&o=" + info);
		URL url = new URL(urlString);
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		try {
		con.setRequestMethod("GET");
		int responseCode = con.getResponseCode();
		VdoUtils.logInfo("VdoHls", "response code = " + responseCode);
		if (responseCode == HttpURLConnection.HTTP_OK) {
			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
			String inputLine;
			StringBuffer response = new StringBuffer();
			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}
			in.close();
			String responseString = response.toString();
			// Decoded bytes become a string in the platform default charset.
			String decoded = new String(Base64.decode(responseString, Base64.DEFAULT));
			VdoUtils.logInfo("response_decoded", decoded);
			this.metaJson = decoded;
			JSONObject jObject = new JSONObject(decoded);
			String targetUrl = jObject.getString("url");
			VdoUtils.logInfo("targetUrl", targetUrl);
			this.mediaUrl = targetUrl;
			this.mediaId = jObject.getString("id");
			this.mediaTitle = jObject.getString("title");
			this.mediaDescription = jObject.has("description") ? jObject.getString("description") : "NA";
			this.posterUrl = jObject.has("poster") ? jObject.getString("poster") : null;
			// duration is a string of whole seconds; "90" gives 90000 ms.
			this.durationMs = Integer.parseInt(jObject.getString("duration")) * 1000;
			this.mediaInfo = new MediaInfo(1, mediaId, mediaTitle, mediaDescription);
        	// process annotation
        	try {
        		if (jObject.has("annotations")) {
        			parseAnnotations(jObject.getString("annotations"));
        		}
        	} catch (Exception e) {
        		VdoUtils.logError("VdoHls", Log.getStackTraceString(e));
        	}
        	// send to analytics session
        	try {
        		sendMetaToAnalytics();
        	} catch (Exception e) {
        		VdoUtils.logError("VdoHls", Log.getStackTraceString(e));
        	}

			// Cookies are stored before MSG_START so they are in the default store before the
			// player makes any request.
			storeCookies(con.getHeaderFields());
			handler.obtainMessage(MSG_START).sendToTarget();
		} else {
			VdoUtils.logInfo("VdoHls", "meta call failed: " + responseCode);
			int errorCode;
			// A 404 gives 5122, a 503 gives 5123, and any other non-200 code, such as 302, gives
			// 5120.
			if (responseCode >= 400 && responseCode < 500) {
				errorCode = 5122;
			} else if (responseCode >= 500 && responseCode < 600) {
				errorCode = 5123;
			} else {
				errorCode = 5120;
			}
			String errorMessage = ErrorMessages.getMessage(errorCode);
			ErrorInfo errorInfo = new ErrorInfo("metaError", responseCode, urlString, "metaError");
			handler.obtainMessage(MSG_ERROR_LOAD, new PlayerError(errorCode, errorMessage, errorInfo)).sendToTarget();
		}
		} finally {
			// Runs on both success and failure paths, including when a parse exception propagates
			// to startLoad.
			con.disconnect();
		}
	}

	/**
	 * track.id packs three indices. The first selects the renderer's group array, and the next two
	 * become the group and track positions of a fixed override. Before mapping info exists, the
	 * call throws NullPointerException, which setSelectedTracks catches.
	 */
	private void selectTrack(Track track) throws NullPointerException {
		int groupIndex = VdoUtils.unpackGroupIndex(track.id);
		int trackIndex = VdoUtils.unpackTrackIndex(track.id);
		int trackInGroupIndex = VdoUtils.unpackIndexInGroup(track.id);

		TrackGroupArray mappedTrackGroups = this.trackSelector.getCurrentMappedTrackInfo().getTrackGroups(groupIndex);
		MappingTrackSelector.SelectionOverride override = new MappingTrackSelector.SelectionOverride(new FixedTrackSelection.Factory(), trackIndex, trackInGroupIndex);
		trackSelector.setSelectionOverride(groupIndex, mappedTrackGroups, override);
	}

	/**
	 * Walks renderer i, group j and track k, and returns an empty array until the player, the
	 * selector and the mapping info all exist.
	 */
	private Track[] buildAvailableTracks() {
		Track[] result;
		if (exoPlayer == null || trackSelector == null) {
			result = new Track[0];
		} else {
			MappingTrackSelector.MappedTrackInfo trackInfo = this.trackSelector.getCurrentMappedTrackInfo();
			if (trackInfo == null) {
				result = new Track[0];
			} else {
				List<Track> availableTracks = new ArrayList<>();
				for (int i = 0; i < trackInfo.length; i++) {
					TrackGroupArray trackGroups = trackInfo.getTrackGroups(i);
					int rendererType = exoPlayer.getRendererType(i);
					for (int j = 0; j < trackGroups.length; j++) {
						TrackGroup trackGroup = trackGroups.get(j);
						for (int k = 0; k < trackGroup.length; k++) {
							// Only tracks whose format is fully handled by the renderer are listed.
							if (trackInfo.getTrackFormatSupport(i, j, k) == RendererCapabilities.FORMAT_HANDLED) {
								VdoUtils.logInfo("VdoHls", "making track [" + i + ", " + j + ", " + k + "]");
								Format format = trackGroup.getFormat(k);
								// The renderer, group and in-group indices are passed to
								// createTrack so the resulting track can later be unpacked by
								// selectTrack.
								Track track = VdoUtils.createTrack(i, j, k, rendererType, format);
								availableTracks.add(track);
							}
						}
					}
				}
				result = availableTracks.toArray(new Track[availableTracks.size()]);
			}
		}
		return result;
	}

	/**
	 * For each renderer with a selection, finds that selection's group in the renderer's groups
	 * and reports the currently chosen track, which changes as the adaptive selection switches.
	 */
	private Track[] buildSelectedTracks() {
		Track[] result;
		if (exoPlayer == null || trackSelector == null) {
			result = new Track[0];
		} else {
			TrackSelectionArray selections = exoPlayer.getCurrentTrackSelections();
			MappingTrackSelector.MappedTrackInfo trackInfo = this.trackSelector.getCurrentMappedTrackInfo();
			if (selections == null || selections.length == 0) {
				result = new Track[0];
			} else {
				List<Track> selectedTracks = new ArrayList<>();
				for (int i = 0; i < trackInfo.length; i++) {
					VdoUtils.logInfo("VdoHls", "r " + i);
					TrackSelection selection = selections.get(i);
					if (selection == null) continue;
					// indexOf returns -1 when the selected group is not among this renderer's
					// mapped groups, and that renderer is then skipped.
					int groupIndex = trackInfo.getTrackGroups(i).indexOf(selection.getTrackGroup());
					if (groupIndex == -1) {
						VdoUtils.logError("VdoHls", "unexpected tg");
						continue; // unexpected
					}
					int trackIndexInGroup = selection.getSelectedIndexInTrackGroup();
					Format format = selection.getSelectedFormat();
					Track track = VdoUtils.createTrack(
							i, groupIndex, trackIndexInGroup,
							exoPlayer.getRendererType(i),
							format
					);
					selectedTracks.add(track);
				}
				result = selectedTracks.toArray(new Track[selectedTracks.size()]);
			}
		}
		return result;
	}

	/**
	 * Sends two records: media info with load time and duration, then a gotMeta event carrying the
	 * raw decoded metadata.
	 */
	private void sendMetaToAnalytics() throws JSONException {
		// send meta info to Analytics session
		JSONObject initObject = new JSONObject();
		initObject.put("mediaId", this.mediaId);
		initObject.put("mediaTitle", this.mediaTitle);
		// When posterUrl is null, org.json's put removes the key instead of storing a null.
		initObject.put("mediaImage", this.posterUrl);
		initObject.put("mediaLoadTime", analytics.getTimestamp());
		initObject.put("mediaDuration", this.durationMs);
		initObject.put("refUrl", SessionFactory.getAppId(this.context));
		analytics.sendMediaInfo(initObject.toString(), analyticsState());
		JSONObject gotMetaObject = new JSONObject();
		gotMetaObject.put("player", "VdoHls");
		gotMetaObject.put("meta", this.metaJson);
		analytics.sendEvent("gotMeta", gotMetaObject.toString(), analyticsState());
	}

	/**
	 * Like every send method here, it sends nothing when analytics is null.
	 */
	private void sendLoadedEvent() throws JSONException {
		if (analytics != null) {
			JSONObject object = new JSONObject();
			object.put("player", "VdoHls");
			analytics.sendEvent("loaded", object.toString(), analyticsState());
		}
	}

	/**
	 * The metadata is included only if the fetch got far enough to decode it, and the response
	 * text is cut to 500 characters.
	 */
	private void sendLoadErrorEvent(PlayerError error) throws JSONException {
		if (analytics != null) {
			JSONObject object = new JSONObject();
			object.put("errorClass", "VdoHls");
			if (metaJson != null) object.put("meta", this.metaJson);
			object.put("loadErrorCode", error.code);
			object.put("name", error.info.name);
			object.put("statusCode", error.info.statusCode);
			object.put("url", error.info.url);
			object.put("response", VdoUtils.truncate(error.info.response, 500));
			analytics.sendEvent("loadError", object.toString(), analyticsState());
		}
	}

	private void sendBufferEvent(boolean bufferStart) throws JSONException {
		if (analytics != null) {
			JSONObject object = new JSONObject();
			String eventName = bufferStart ? "bufferStart" : "bufferStop";
			analytics.sendEvent(eventName, object.toString(), analyticsState());
		}
	}

	/**
	 * target is whole seconds, as computed by seekTo.
	 */
	private void sendSeekEvent(boolean start, int target) throws JSONException {
		if (analytics != null) {
			JSONObject object = new JSONObject();
			object.put("target", target);
			String eventName = start ? "seekStart" : "seekComplete";
			analytics.sendEvent(eventName, object.toString(), analyticsState());
		}
	}

	private void sendErrorEvent(ErrorInfo info) throws JSONException {
		if (analytics != null) {
			JSONObject object = new JSONObject();
			object.put("name", info.name);
			object.put("statusCode", info.statusCode);
			object.put("url", info.url);
			object.put("response", VdoUtils.truncate(info.response, 500));
			analytics.sendEvent("error", object.toString(), analyticsState());
		}
	}

	private void sendEvent(String eventName) throws JSONException {
		if (analytics != null) {
			JSONObject object = new JSONObject();
			analytics.sendEvent(eventName, object.toString(), analyticsState());
		}
	}

	/**
	 * Times are in seconds. For example, position 12345 ms gives pT 12.345, and buffered 20000 ms
	 * gives bL 7.655. bL is clamped to 0 when the buffered position is not ahead. st is 12 without
	 * a player, else 0.
	 */
	private String analyticsState() throws JSONException {
		JSONObject state = new JSONObject();
		state.put("t", analytics.getTimestamp());
		state.put("pT", exoPlayer == null ? 0.0 : (double)exoPlayer.getCurrentPosition()/1000);
		long bufferedDuration = exoPlayer == null ? 0 : exoPlayer.getBufferedPosition() - exoPlayer.getCurrentPosition();
		state.put("bL", (bufferedDuration <= 0 ? 0 : bufferedDuration) / 1000.0);
		state.put("st", exoPlayer == null ? 12 : 0);
		double tP = 0.0;
		state.put("tP", tP);
		double tC = 0.0;
		state.put("tC", tC);
		state.put("iS", 0);
		state.put("iB", 0);
		double vo = 0.0;
		state.put("vo", vo);
		state.put("frames", new JSONArray());
		return state.toString();
	}

	/**
	 * Parses the annotations JSON array. Only entries with type "rtext" become watermark specs,
	 * and an entry that fails to parse is skipped without stopping the others.
	 */
	private void parseAnnotations(String annots) throws JSONException {
    	JSONArray annotations = new JSONArray(annots);
    	ArrayList<WatermarkSpec> wmAnnots = new ArrayList<>();
    	for (int i=0; i < annotations.length(); i++) {
    		try {
    		    JSONObject annot = annotations.getJSONObject(i);
    		    if (annot.has("type") && annot.getString("type").equals("rtext")) {
    		    	String text = annot.has("text") ? annot.getString("text") : "";
    		    	int color;
    		    	try {
    		    		String colorStr = annot.has("color") ? annot.getString("color") : "nothing";
						// "0x" becomes "#", so "0xff0000" parses as "#ff0000"; a missing color
						// becomes "nothing", fails to parse and falls back to red.
						color = Color.parseColor(colorStr.replace("0x", "#"));
					} catch (IllegalArgumentException e) {
						VdoUtils.logError("VdoHls", Log.getStackTraceString(e));
						color = Color.RED;
					}
    		    	// Defaults apply when a key is absent: alpha 1, size 0, interval 20000.
    		    	double opacity = annot.has("alpha") ? annot.getDouble("alpha") : 1;
    		    	int size = annot.has("size") ? annot.getInt("size") : 0;
    		    	int interval = annot.has("interval") ? annot.getInt("interval") : 20000;
    		    	VdoUtils.logInfo("VdoHls", String.format(Locale.US, "wmInfo: %s, %d, %f, %d, %d", text, color, opacity, size, interval));
    		    	WatermarkSpec watermarkSpec = new WatermarkSpec(text, color, opacity, size, interval);
					wmAnnots.add(watermarkSpec);
    		    }
    		} catch (JSONException e) {
    			VdoUtils.logError("VdoHls", "Error parsing annotations. " + Log.getStackTraceString(e));
    		}
    	}
    	
    	if (wmAnnots.size()>0) {
    		final WatermarkSpec[] wmSpecs = wmAnnots.toArray(new WatermarkSpec[wmAnnots.size()]);
    		try {
    			// Called from the network thread during fetchMeta, so the callback is posted to
    			// run on the main looper.
    			handler.post(new Runnable() {
    				@Override
    				public void run() {
    					// The listener is checked when the task runs, because dispose may have
    					// cleared it in the meantime.
    					if (listener != null) listener.onWatermarks(wmSpecs);
    				}
    			});
    		} catch (NullPointerException e) {
    			VdoUtils.logError("VdoHls", Log.getStackTraceString(e));
    		}
        }
	}

	/**
	 * Builds a plain-text report with sections separated by dashed lines, truncating the version,
	 * one-time value and package name. The post id comes from the throwable's message.
	 */
	private void logError(ErrorInfo errorInfo, Throwable t) {

		String id = "AEGIS_ERROR_LOG_" + t.getMessage();
		StringBuilder sb = new StringBuilder();
		sb.append("SDK_VER = ").append(VdoUtils.truncate("1.0.0-alpha3", 20)).append("\n----------\n");
		sb.append("OTP = ").append(VdoUtils.truncate(otp, 100)).append("\n----------\n");
		sb.append("ERROR CLASS = VdoHls").append("\n----------\n");
		String deviceInfo = Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.VERSION.SDK_INT;
		sb.append("DEVICE INFO\n").append(deviceInfo).append("\n----------\n");
		String packageName = "";
		try {
			// The package name stays empty after dispose has cleared the context.
			if (context != null) packageName = context.getPackageName();
		} catch (Exception e) {
			VdoUtils.logError("VdoHls", "ERROR adding info: " + Log.getStackTraceString(e));
		}
		sb.append("PKGNAME").append(" ").append(VdoUtils.truncate(packageName, 50)).append("\n----------\n");
		sb.append("ERROR MESSAGE\n").append(errorInfo.toString()).append("\n----------\n");
		VdoUtils.postErrorLog(id, sb.toString());
	}

	/**
	 * Reads only the "Set-Cookie" header values, keeps the first cookie parsed from each value,
	 * and adds it to the default store with no URI.
	 */
	private void storeCookies(Map<String, List<String>> headerMap) {
		if (headerMap == null) return;
		CookieManager manager = (CookieManager) CookieHandler.getDefault();
		List<String> cookies = headerMap.get("Set-Cookie");
		if (cookies == null) return;
		for (String cookie : cookies) {
			// HttpCookie.parse returns a list, and only its first element is stored.
			HttpCookie httpCookie = HttpCookie.parse(cookie).get(0);
			manager.getCookieStore().add(null, httpCookie); //ignore Uri
		}
	}

	/**
	 * Builds a slash-separated value of client name, version, API level and package name, using
	 * "appNameNA" when the package name is null. A failure partway keeps the parts already
	 * appended.
	 */
	private static String buildUserAgent(Context applicationContext) {
		String userAgent = "";
		try {
			userAgent += "Player_sdk_client";
			userAgent += "/" + "1.0.0-alpha3";
			userAgent += "/" + String.valueOf(Build.VERSION.SDK_INT);
			if (applicationContext != null) {
				String pkgName = applicationContext.getPackageName();
				userAgent += "/" + (pkgName == null ? "appNameNA" : pkgName);
			}
		} catch (Exception e) {
			VdoUtils.logInfo("VdoHls", "ERROR adding ua info: " + Log.getStackTraceString(e));
		}
		VdoUtils.logInfo("VdoHls", "ua = " + userAgent);
		return userAgent;
	}
}

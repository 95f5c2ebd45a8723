/*
 * Reports one playback session to an analytics service. Construction schedules a heartbeat on the
 * main looper and sends an init PUT with device details; when the reply brings a session id, it is
 * stored and any buffered stats and events are flushed. Until then, `recordEvent` appends events
 * to a pending JSON array string, `sendStats` merges stats into a pending object, and beats are
 * dropped. The instance lock is shared by the main-thread heartbeat, the network-thread init
 * callback and outside callers. `close` stops the heartbeat, flushes what is buffered and posts
 * the request thread's shutdown.
 */
package com.ralronia.aegis.telemetry;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ralronia.aegis.player.internal.VdoUtils;

import java.net.MalformedURLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Session handler that reports playback analytics over HTTP PUT requests.
 */
class DefaultSessionHandler extends PlaybackAnalytics {

    private final String logTag = "DefaultSH";

    private RequestHandler requestHandler;

    /**
     * Errors while building the init JSON or its URL surface from here as SessionException.
     */
    DefaultSessionHandler(String viewerId, String appId) throws SessionException {
        super(viewerId, appId);
        startSession();
    }

    /**
     * Synchronized so that setting the id pairs with the synchronized readers in `sendBeat`,
     * `recordEvent` and `sendStats`.
     */
    private synchronized void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    private void startSession() throws SessionException {
        // The heartbeat starts before the request handler exists, but its first run is
        // `beatInterval` later, and `sendBeat` skips beats until a session exists.
        startHeartbeat();
        try {
            this.requestHandler = new DefaultRequestHandler();
            JSONObject initInfo = new JSONObject();
            initInfo.put("sessionInitTime", sessionInitTime);
            initInfo.put("platform", DeviceInfo.platform());
            initInfo.put("viewer", viewerId);
            initInfo.put("osName", DeviceInfo.osName());
            initInfo.put("androidPrimAbi", DeviceInfo.primaryAbi());
            initInfo.put("androidSecAbi", DeviceInfo.secondaryAbi());
            initInfo.put("deviceName", DeviceInfo.deviceName());
            initInfo.put("androidApiLevel", DeviceInfo.apiLevel());
            initInfo.put("androidAegisVersion", DeviceInfo.sdkVersion());
            initInfo.put("clientKey", "nonnoonono");
            initInfo.put("beats", createEmptyBeat());

            DeviceInfo.logDebug(logTag, "sending " + initInfo.toString());
            // This callback runs on the request handler's network thread. A null result leaves the
            // id unset, so stats and events stay buffered and beats keep being skipped.
            sendRequest(initInfo.toString(), new SessionFactory.ResultCallback() {
                @Override
                public void onResult(String result) {
                    if (result == null) {
                        Log.e(logTag, "session id not obtained");
                    } else {
                        DeviceInfo.logDebug(logTag, "session id obtained = " + result);
                        // Holding the lock across both steps keeps `recordEvent` and `sendStats`
                        // from adding to a buffer between its flush and its clearing in
                        // `sendPending`.
                        synchronized (DefaultSessionHandler.this) {
                            setSessionId(result);
                            try {
                                sendPending();
                            } catch (Exception exc) {
                                DeviceInfo.logError(logTag, Log.getStackTraceString(exc));
                            }
                        }
                    }
                }
            });
        } catch (JSONException | MalformedURLException ex) {
            throw new SessionException("Error creating default session handler", ex);
        }
    }

    private Handler mainHandler;
    /**
     * The task reposts itself in `finally`, so an exception from `getBeat` or `sendBeat` skips one
     * beat without ending the heartbeat; only `close` removing the callback stops it.
     */
    private Runnable beatTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (beatSource != null) {
                    String beat = beatSource.getBeat();
                    sendBeat(beat);
                }
            } catch (Exception exc) {
                DeviceInfo.logError(logTag, Log.getStackTraceString(exc));
            } finally {
                mainHandler.postDelayed(this, beatInterval);
            }
        }
    };

    private void startHeartbeat() {
        // Beats run on the main looper, so `beatSource.getBeat` is called on the main thread.
        mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.postDelayed(beatTask, beatInterval);
    }

    private void sendRequest(String request, SessionFactory.ResultCallback callback) throws MalformedURLException {
        requestHandler.putAsync(VdoUtils.serviceUrl("https://analytics.example/api/"), request, callback);
    }

    /**
     * A beat arriving before the session id is dropped. Otherwise one beat is wrapped as a
     * one-element array: beat {"x":1} with id "abc" becomes {"session":"abc","beats":[{"x":1}]},
     * sent without a callback.
     */
    public synchronized void sendBeat(String beat) {
        if (hasSession()) {
            JSONObject beatData = null;
            try {
                JSONObject beatInfo = new JSONObject();
                beatInfo.put("session", sessionId);
                beatData = new JSONObject(beat);
                JSONArray beatArray = new JSONArray();
                beatArray.put(beatData);
                beatInfo.put("beats", beatArray);
                DeviceInfo.logDebug(logTag, "sending beat: " + beatInfo.toString());
                requestHandler.put(VdoUtils.serviceUrl("https://analytics.example/api/"), beatInfo.toString());
            } catch (MalformedURLException | JSONException mux) {
                DeviceInfo.logError(logTag, Log.getStackTraceString(mux));
            }
        }
    }

    @Override
    public synchronized void recordEvent(final String eventName, final String eventData, final String beat) {
        try {
            JSONObject eventObj = new JSONObject();
            eventObj.put("recordTime", currentTime());
            eventObj.put("name", eventName);
            eventObj.put("data", new JSONObject(eventData));
            eventObj.put("beat", new JSONObject(beat));
            if (hasSession()) {
                JSONArray eventArray = new JSONArray();
                eventArray.put(eventObj);
                sendEvents(eventArray.toString());
            } else {
                DeviceInfo.logInfo(logTag, "save event " + eventName + " for later");
                JSONArray allEvents;
                if (pendingEvents != null) {
                    allEvents = new JSONArray(pendingEvents);
                } else {
                    allEvents = new JSONArray();
                }
                allEvents.put(eventObj);
                pendingEvents = allEvents.toString();
            }
        } catch (JSONException | MalformedURLException exc) {
            DeviceInfo.logError(logTag, Log.getStackTraceString(exc));
        }
    }

    @Override
    public synchronized void sendStats(String info, String beats) {
        if (hasSession()) {
            try {
                JSONObject statInfo = new JSONObject(info);
                statInfo.put("session", sessionId);
                statInfo.put("beats", new JSONObject(beats));

                DeviceInfo.logDebug(logTag, "sending stat: " + statInfo.toString());
                requestHandler.put(VdoUtils.serviceUrl("https://analytics.example/api/"), statInfo.toString());

            } catch (JSONException | MalformedURLException jex) {
                DeviceInfo.logError(logTag, Log.getStackTraceString(jex));
            }
        } else { // save contents for later
            DeviceInfo.logInfo(logTag, "save info for later");
            try {
                savePendingStats(info);
            } catch (Exception exc) {
                DeviceInfo.logError(logTag, Log.getStackTraceString(exc));
            }
        }
    }

    @Override
    public void close() {
        DeviceInfo.logDebug(logTag, "close");
        try {
            mainHandler.removeCallbacks(beatTask);
            synchronized (this) {
                sendPending();
                requestHandler.close();
            }
        } catch (Exception exc) {
            DeviceInfo.logError(logTag, Log.getStackTraceString(exc));
        } finally {
            // The request handler is cleared only once a session id exists; without one, the
            // reference stays for the init callback, whose flush still uses it.
            synchronized (this) {
                if (hasSession()) {
                    requestHandler = null;
                }
            }
            beatSource = null;
        }
    }

    /**
     * The caller must hold a session. A missing `beatSource`, a failing `getBeat` or an unparsable
     * beat all fall back to an empty beat through the catch-all.
     */
    private void sendEvents(String events) throws JSONException, MalformedURLException {
        JSONObject eventInfo = new JSONObject();
        eventInfo.put("session", sessionId);

        JSONArray eventArray = new JSONArray(events);
        eventInfo.put("events", eventArray);
        JSONObject beatInfo;
        try {
            beatInfo = new JSONObject(beatSource.getBeat());
        } catch (Exception exc) {
            beatInfo = createEmptyBeat();
        }
        eventInfo.put("beats", beatInfo);

        DeviceInfo.logDebug(logTag, "sending event: " + eventInfo.toString());
        requestHandler.put(VdoUtils.serviceUrl("https://analytics.example/api/"), eventInfo.toString());
    }

    /**
     * Both buffers are JSON text guarded by the instance lock: `pendingStats` holds one merged
     * object and `pendingEvents` holds an array.
     */
    private String pendingStats;
    private String pendingEvents;

    /**
     * Stats go before events. Each buffer is cleared only after its send returns, so if
     * `sendEvents` throws, `pendingEvents` is kept. `sendStats` catches its own errors, so
     * `pendingStats` is cleared even when that send failed.
     */
    private void sendPending() throws JSONException, MalformedURLException {
        DeviceInfo.logDebug(logTag, "send pending stats: " + (pendingStats != null ? "top stats" : "") + (pendingEvents != null ? " some events" : " 0 events"));
        if (!hasSession()) {
            // Without a session id the buffers stay for the flush when the id arrives.
            return;
        }
        if (pendingStats != null) {
            // With no beat source, for example after `close`, an empty beat is used.
            String beat = beatSource != null ? beatSource.getBeat() : createEmptyBeat().toString();
            sendStats(pendingStats, beat);
            pendingStats = null;
        }
        if (pendingEvents != null) {
            sendEvents(pendingEvents);
            pendingEvents = null;
        }
    }

    /**
     * Later values win key by key: {"a":1,"b":2} followed by {"b":3} buffers {"a":1,"b":3}.
     */
    private void savePendingStats(String info) throws JSONException {
        if (pendingStats == null) {
            pendingStats = info;
        } else {
            pendingStats = DeviceInfo.mergeJson(pendingStats, info);
        }
    }

    /**
     * Every field is zero and "frames" is empty; this fills the init request and stands in
     * wherever no real beat can be read.
     */
    private static JSONObject createEmptyBeat() throws JSONException {
        JSONObject emptyBeat = new JSONObject();
        emptyBeat.put("t", 0);
        emptyBeat.put("pT", 0);
        emptyBeat.put("bL", 0);
        emptyBeat.put("st", 0);
        emptyBeat.put("tP", 0);
        emptyBeat.put("tC", 0);
        emptyBeat.put("iS", 0);
        emptyBeat.put("iB", 0);
        emptyBeat.put("vo", 0.0);
        emptyBeat.put("frames", new JSONArray());
        DeviceInfo.logDebug("emptyBeat", emptyBeat.toString());
        return emptyBeat;
    }
}

package com.ralronia.aegis.player.internal;

import com.ralronia.aegis.telemetry.PlaybackAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The events a player sends to its analytics session, each with the player's state (stats,
 * JSON): seeks, stops and other named events, buffering, the load and its errors.
 */
final class AnalyticsLogger {

    private AnalyticsLogger() {
    }

    /** A seek starting (or completing) at target seconds. */
    static void reportSeek(PlaybackAnalytics analytics, String stats, boolean start, int target) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("target", target);
        analytics.sendEvent(start ? "seekStart" : "seekComplete", data.toString(), stats);
    }

    static void reportEvent(PlaybackAnalytics analytics, String stats, String eventName) {
        analytics.sendEvent(eventName, new JSONObject().toString(), stats);
    }

    static void reportBuffering(PlaybackAnalytics analytics, String stats, boolean start) {
        analytics.sendEvent(start ? "bufferStart" : "bufferStop", new JSONObject().toString(), stats);
    }

    static void reportLoaded(PlaybackAnalytics analytics, String stats) {
        analytics.sendEvent("loaded", new JSONObject().toString(), stats);
    }

    /** A failed load, with the metadata it was loading and what failed. */
    static void reportLoadError(PlaybackAnalytics analytics, String stats, String meta, PlayerError error) throws JSONException {
        JSONObject data = describe(error.info);
        if (meta != null) {
            data.put("meta", meta);
        }
        data.put("loadErrorCode", error.code);
        analytics.sendEvent("loadError", data.toString(), stats);
    }

    static void reportError(PlaybackAnalytics analytics, String stats, ErrorInfo info) throws JSONException {
        analytics.sendEvent("error", describe(info).toString(), stats);
    }

    /** The reply or stack trace is cut to 500 characters. */
    private static JSONObject describe(ErrorInfo info) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("name", info.name);
        data.put("statusCode", info.statusCode);
        data.put("url", info.url);
        data.put("response", VdoUtils.truncate(info.response, 500));
        return data;
    }
}

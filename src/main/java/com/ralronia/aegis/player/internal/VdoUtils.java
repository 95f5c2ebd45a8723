/*
 * Static helpers shared by the player code. They build service URLs with an optional host
 * override, post error reports over HTTP and pack track indices into one id. They also map
 * ExoPlayer track types and states, encode and decode the Base64 JSON that carries playback info,
 * probe Widevine support and generate view ids. The only mutable state is the view id counter, and
 * the three log methods have empty bodies.
 */
package com.ralronia.aegis.player.internal;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.view.View;

import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.ignitor.application.IgnitorApplication;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ralronia.aegis.media.Track;
import com.ralronia.aegis.player.VdoPlayer;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class VdoUtils {

    /**
     * Sends the player id and the message as form fields v1 and v2 in an asynchronous POST; the
     * call returns at once, and either outcome is only logged, so a failed report is neither
     * retried nor surfaced.
     */
    public static void postErrorLog(String playerId, String msg) {
        RequestParams params = new RequestParams();
        params.put("v1", playerId);
        params.put("v2", msg);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setLoggingEnabled(false);
        client.post(serviceUrl("https://www.player.example/site/postEmailiuy45897/"), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                VdoUtils.logInfo("VdoUtils", "Posting error log failed. status: " + statusCode + " " + res);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                VdoUtils.logInfo("VdoUtils", "Error log posted successfully. status: " + statusCode + " " + res);
            }
        });
    }

    /**
     * The address of one of the player's services (metadata, error log, analytics): the app's
     * "vdo_player_host" setting (host:port), when set, in place of the service's own host.
     */
    public static String serviceUrl(String url) {
        Context context = IgnitorApplication.getContext();
        String host = context == null ? null : DeviceUtils.getValue(context, "vdo_player_host");
        // With no application context, or with the setting unset, empty or the text "null", the
        // URL is returned unchanged.
        if (host == null || host.isEmpty() || "null".equals(host)) {
            return url;
        }
        // encodedAuthority swaps only host and port; for example, a setting of host:8080 keeps the
        // scheme, path and query of the given URL.
        return Uri.parse(url).buildUpon().encodedAuthority(host).build().toString();
    }

    /**
     * Returns marker strings instead of throwing for null text or a non-positive size; otherwise
     * the first maxSize chars, so ("abcdef", 3) gives "abc" and ("ab", 3) gives "ab".
     */
    public static String truncate(String text, int maxSize) {
        if (text == null) {
            return "NULLSTRING";
        }
        if (maxSize <= 0) {
            return "INVALIDINDEX";
        }
        return text.substring(0, Math.min(text.length(), maxSize));
    }

    // logging is disabled in this build
    public static void logInfo(String tag, String msg) {
    }

    public static void logDebug(String tag, String msg) {
    }

    public static void logError(String tag, String msg) {
    }

    /**
     * The track id is the packed index triple, so the three unpack helpers recover where a track
     * came from; packIndices throws for indices past its limits.
     */
    static Track createTrack(int groupIndex, int indexInGroup, int trackIndex, int type, Format format) {
        int id = packIndices(groupIndex, indexInGroup, trackIndex);
        int tType = toTrackType(type);
        return new Track(id, tType, format.height, format.width, format.bitrate, format.language);
    }

    /**
     * Encode the group, track indices as a single integer.
     * Indices must be small enough to not cause encoding collision.
     * @throws IllegalArgumentException when hard-coded max limit for indices is reached
     */
    static int packIndices(int groupIndex, int indexInGroup, int trackIndex) throws IllegalArgumentException {
        if (groupIndex > 0x07 || indexInGroup > 0xff || trackIndex > 0x1f) {
            throw new IllegalArgumentException("indices too large: [" + groupIndex + ", " + indexInGroup + ", " + trackIndex + "]");
        }
        // Layout: bits 13 to 15 hold the group, bits 5 to 12 the index in the group and bits 0 to
        // 4 the track index; for example, (1, 2, 3) gives 8192 + 64 + 3 = 8259.
        return (groupIndex << 13) | (indexInGroup << 5) | (trackIndex);
    }

    /**
     * Each unpack shifts and masks to the width that packIndices allows: 8259 gives group 1, index
     * 2 and track 3.
     */
    static int unpackGroupIndex(int trackId) {
        return (trackId >> 13) & 0x07;
    }

    static int unpackIndexInGroup(int trackId) {
        return (trackId >> 5) & 0xff;
    }

    static int unpackTrackIndex(int trackId) {
        return (trackId) & 0x1f;
    }

    /**
     * ExoPlayer's track types 1, 2 and 3 are audio, video and text; any other value maps to
     * TYPE_UNKNOWN.
     */
    public static int toTrackType(int exoTrackType) {
        switch (exoTrackType) {
            case 1:
                return Track.TYPE_AUDIO;
            case 2:
                return Track.TYPE_VIDEO;
            case 3:
                return Track.TYPE_SUBTITLE;
            default:
                return Track.TYPE_UNKNOWN;
        }
    }

    /**
     * Values outside the four ExoPlayer states give STATE_UNKNOWN.
     */
    public static String playbackStateName(int state) {
        switch (state) {
            case ExoPlayer.STATE_IDLE:
                return "STATE_IDLE";
            case ExoPlayer.STATE_BUFFERING:
                return "STATE_BUFFERING";
            case ExoPlayer.STATE_READY:
                return "STATE_READY";
            case ExoPlayer.STATE_ENDED:
                return "STATE_ENDED";
            default:
                return "STATE_UNKNOWN";
        }
    }

    /**
     * The URL must end with the :authToken placeholder; replace swaps every occurrence of it, not
     * only the trailing one.
     */
    static String replaceAuthToken(String url, String authToken) throws IllegalArgumentException {
        // check that url is not null and ends with correct placeholder
        if (url == null || authToken == null || !url.endsWith(":authToken")) {
            throw new IllegalArgumentException();
        }
        return url.replace(":authToken", authToken);
    }

    /**
     * A signature wins over an OTP when both are set; the JSON is turned into UTF-8 bytes and
     * written as URL-safe Base64 with no line wraps.
     */
    static String encodeInitParams(VdoPlayer.VdoInitParams vdoParams) throws JSONException, UnsupportedEncodingException, IllegalArgumentException {
        // either a signature or an OTP is required
        JSONObject paramsObject = new JSONObject();
        if (vdoParams.signature != null) {
            paramsObject.put("signature", vdoParams.signature);
        } else if (vdoParams.otp != null) {
            paramsObject.put("otp", vdoParams.otp);
        } else {
            throw new IllegalArgumentException();
        }
        paramsObject.put("playbackInfo", vdoParams.playbackInfo);
        byte[] paramsRaw = paramsObject.toString().getBytes("UTF-8");
        return Base64.encodeToString(paramsRaw, Base64.URL_SAFE | Base64.NO_WRAP);
    }


    /**
     * Decodes standard Base64, parses the JSON and returns videoId; getString throws JSONException
     * when the key is absent.
     */
    public static String extractVideoId(String playbackInfo) throws IllegalArgumentException, UnsupportedEncodingException, JSONException {
        // check that playbackInfo is valid and contains videoId
        if (playbackInfo == null || playbackInfo.isEmpty()) {
            throw new IllegalArgumentException();
        }
        return new JSONObject(new String(Base64.decode(playbackInfo, Base64.DEFAULT), "UTF-8"))
                .getString("videoId");
    }

    /**
     * Widevine scheme UUID from ExoPlayer's constants, used by the DRM probe.
     */
    private final static UUID drmSchemeUuid = C.WIDEVINE_UUID;

    /**
     * Checks whether the Widevine DRM scheme reports an L1 or L3 security level.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static boolean isDrmSupported() {
        // MediaDrm exists from API 18 only, so older devices report false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                // A new MediaDrm is opened on each call and released in finally, even when reading
                // the property throws; any level other than L1 or L3, or null, gives false.
                MediaDrm mediaDrm = createWidevineDrm();
                try {
                    String securityLevel = getSecurityLevel(mediaDrm);
                    if (securityLevel != null) {
                        if ("L1".equalsIgnoreCase(securityLevel) || "L3".equalsIgnoreCase(securityLevel)) {
                            return true;
                        }
                    }
                } finally {
                    mediaDrm.release();
                }
            } catch (UnsupportedSchemeException | IllegalStateException e) {
                // treated as unsupported
            }
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static MediaDrm createWidevineDrm() throws UnsupportedSchemeException {
        return new MediaDrm(drmSchemeUuid);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static String getSecurityLevel(MediaDrm mediaDrm) throws IllegalStateException {
        return mediaDrm.getPropertyString("securityLevel");
    }

    public static class ViewIds {
        private static final AtomicInteger idCounter = new AtomicInteger(1);

        /**
         * Generate a new value suitable for use in {@link View#setId(int)}.
         */
        @SuppressLint("NewApi")
        public static int generateViewId() {
            // Before API 17, ids come from a local counter; the compare-and-set loop retries when
            // another thread changed the counter first, so no two callers get the same id.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                for (;;) {
                    final int result = idCounter.get();
                    int newValue = result + 1;
                    // Ids stay at or below 0x00FFFFFF; when the counter reads 0x00FFFFFF, that
                    // value is returned and the counter resets to 1.
                    if (newValue > 0x00FFFFFF) {
                        newValue = 1;
                    } // Roll over to 1, not 0
                    if (idCounter.compareAndSet(result, newValue)) {
                        return result;
                    }
                }
            } else {
                return View.generateViewId();
            }
        }
    }
}

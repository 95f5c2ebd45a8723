package com.altelin.android.videocipher;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.NetworkHelper;
import com.altelin.ignitor.application.IgnitorApplication;

import org.json.JSONObject;

/**
 * The video service's OTP API: a one-time password to play or download one video, asked for
 * with the signed-in user's token. The API's host is the "vdo_api_host" setting (the video
 * service's own host when unset). Blocks; call it off the main thread.
 */
public class RalroNiaAPIAdapter {

    private static final String DEFAULT_API_HOST = "api.ralronia.com";

    /** The OTP for the video, or null when the API gives none. */
    public static String getOtpForVideoId(String videoId) {
        Context context = IgnitorApplication.getContext();
        String host = DeviceUtils.getValue(context, "vdo_api_host");
        if (host == null || "null".equals(host)) {
            host = DEFAULT_API_HOST;
        }
        String response = NetworkHelper.postJsonResponse(context,
                "https://" + host + "/v2/otp/?video=" + Uri.encode(videoId), "{}");
        try {
            String otp = new JSONObject(response).optString("otp", null);
            return TextUtils.isEmpty(otp) ? null : otp;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

package com.altelin.testing;

import android.content.Context;

import com.altelin.android.lib.pojos.ConfigEntry;
import com.altelin.android.lib.pojos.UserEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.ignitor.application.Preferences;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import backend.BackendServer;

/**
 * For tests: signs a user of the backend replacement in and leaves the app as the sign-in does
 * (altelin id and token in Preferences, downloads pointed at the same server).
 */
public final class TestUser {

    private TestUser() {
    }

    /** Signs in with e-mail and password; the user's altelin id. */
    public static String signIn(BackendServer server, String email, String password) throws Exception {
        String body = "user[email]=" + URLEncoder.encode(email, "UTF-8") + "&user[password]=" + URLEncoder.encode(password, "UTF-8");
        JSONObject reply = new JSONObject(post(server, "/email_user_login.json", body));
        String altelinId = reply.getJSONObject("user").getString("altelin_id");
        Context ctx = RuntimeEnvironment.getApplication();
        UserEntry user = new UserEntry(altelinId, password, 0, 0, 0, 0, "", email);
        ctx.getContentResolver().insert(UserEntry.CONTENT_URI, UserEntry.getContentValues(user));
        Preferences.getInstance(ctx).setAltelinId(altelinId);
        Preferences.getInstance(ctx).setAutologinToken(reply.getString("authentication_token"));
        ConfigEntry.updateConfig(ctx, new ConfigEntry("download_server_port", String.valueOf(server.port()), "server", null));
        DeviceUtils.reloadUserData(ctx);
        DeviceUtils.reloadDeviceData(ctx);
        return altelinId;
    }

    static String post(BackendServer server, String path, String form) throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://127.0.0.1:" + server.port() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                bytes.write(b, 0, n);
            }
        }
        return bytes.toString("UTF-8");
    }
}

package backend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the streaming side of the video service (VdoCipher's player services, which
 * can't be had here): part of BackendServer (one of its areas). The app reaches it through the
 * "vdo_player_host" setting (VdoUtils.serviceUrl). A video is a folder videos/ID of
 * ServicesArea's content folder with its fragments _0.ts, _1.ts, ... (10 s each).
 * <ul>
 * <li>GET /api/meta/ID: the video's metadata for the player delegate: title, description,
 * duration (s), the players it can be played with ("dash", "hlse"), the DASH manifest and its
 * Widevine licence server (the token to put in its place is :authToken).</li>
 * <li>GET /a/?p=hls&amp;o=OTP: the HLS player's metadata (Base64 of JSON) for a one-time password
 * ServicesArea gave: the playlist address, id, title, duration and a watermark annotation with
 * the signed-in user's e-mail.</li>
 * <li>GET /dash/HASH/manifest.mpd, /hls/HASH/master.m3u8, /hls/HASH/media.m3u8: the manifests,
 * whose segments are ServicesArea's fragments.</li>
 * <li>PUT /api/: analytics. A body without "session" opens a session and is answered with its
 * id; the others (events, stats, beats) are kept with their session.</li>
 * <li>POST /site/postEmailiuy45897/: a player's error report (v1 the report's id, v2 its text),
 * kept.</li>
 * </ul>
 * What was received is kept per server (the state is cleared when a server starts).
 */
public class MediaArea implements BackendServer.Area {

    private static final int BITRATE = 100;
    private static final int SECONDS_PER_FRAGMENT = 10;
    private static final Pattern META = Pattern.compile("/api/meta/([^/]+)");
    private static final Pattern MANIFEST = Pattern.compile("/(dash|hls)/v([^/]+)/(manifest\\.mpd|master\\.m3u8|media\\.m3u8)");

    /** Analytics sessions: id to what was sent in it, in order (the session's own opening first). */
    private static final Map<String, List<Map<String, String>>> sessions = new HashMap<>();
    /** Error reports received: id (v1) and text (v2). */
    private static final List<String[]> errorReports = new CopyOnWriteArrayList<>();

    public MediaArea() {
        synchronized (sessions) {
            sessions.clear();
        }
        errorReports.clear();
    }

    @Override
    public Object answer(BackendServer backend, String path, Map<String, String> p, BackendServer.User user) {
        String base = "https://127.0.0.1:" + backend.port();
        Matcher m = META.matcher(path);
        if (m.matches()) {
            return meta(base, m.group(1));
        }
        m = MANIFEST.matcher(path);
        if (m.matches()) {
            return manifest(base, m.group(1), m.group(2), m.group(3));
        }
        switch (path) {
            case "/a/":
                return "hls".equals(p.get("p")) ? hlsMeta(base, p.get("o")) : null;
            case "/api/":
                return analytics(p);
            case "/site/postEmailiuy45897/":
                errorReports.add(new String[] { p.get("v1"), p.get("v2") });
                return BackendServer.obj("status", true);
            default:
                return null;
        }
    }

    /** The number of fragments of a video the content folder has; 0 when it has none. */
    private static int fragments(String videoId) {
        if (videoId == null || videoId.contains("/") || videoId.contains("..")) {
            return 0;
        }
        File[] f = new File(ServicesArea.files, "videos/" + videoId).listFiles((dir, name) -> name.matches("_\\d+\\.ts"));
        return f == null ? 0 : f.length;
    }

    private static Map<String, Object> meta(String base, String videoId) {
        int count = fragments(videoId);
        if (count == 0) {
            return null;
        }
        List<Object> techs = new ArrayList<>();
        techs.add("dash");
        techs.add("hlse");
        return BackendServer.obj("id", videoId, "title", videoId, "description", "Video " + videoId,
                "duration", String.valueOf(count * SECONDS_PER_FRAGMENT), "tech", techs,
                "dash", BackendServer.obj("manifest", base + "/dash/v" + videoId + "/manifest.mpd",
                        "licenseServers", BackendServer.obj("com.widevine.alpha",
                                base + "/license/v" + videoId + "?token=:authToken")));
    }

    private static String hlsMeta(String base, String otp) {
        String videoId = otp == null ? null : ServicesArea.otps.get(otp);
        int count = fragments(videoId);
        if (count == 0) {
            return null;
        }
        List<Object> annotations = new ArrayList<>();
        annotations.add(BackendServer.obj("type", "rtext", "text", "Video " + videoId, "color", "0xff0000",
                "alpha", 0.6, "size", 12, "interval", 5000));
        String json = BackendServer.Json.write(BackendServer.obj("url", base + "/hls/v" + videoId + "/master.m3u8",
                "id", videoId, "title", videoId, "description", "Video " + videoId,
                "duration", String.valueOf(count * SECONDS_PER_FRAGMENT),
                "annotations", BackendServer.Json.write(annotations)));
        return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    private static String manifest(String base, String kind, String videoId, String name) {
        int count = fragments(videoId);
        if (count == 0) {
            return null;
        }
        int seconds = count * SECONDS_PER_FRAGMENT;
        StringBuilder s = new StringBuilder();
        if ("manifest.mpd".equals(name) && "dash".equals(kind)) {
            s.append("<?xml version=\"1.0\"?>\n<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\" ")
                    .append("mediaPresentationDuration=\"PT").append(seconds).append("S\">\n<Period>\n")
                    .append("<AdaptationSet contentType=\"video\" mimeType=\"video/mp4\">\n")
                    .append("<Representation id=\"v").append(BITRATE).append("\" bandwidth=\"").append(BITRATE * 1000)
                    .append("\" width=\"640\" height=\"360\"/>\n</AdaptationSet>\n")
                    .append("<AdaptationSet contentType=\"audio\" mimeType=\"audio/mp4\" lang=\"en\">\n")
                    .append("<Representation id=\"a\" bandwidth=\"64000\"/>\n</AdaptationSet>\n</Period>\n</MPD>\n");
        } else if ("master.m3u8".equals(name) && "hls".equals(kind)) {
            s.append("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=").append(BITRATE * 1000).append(",RESOLUTION=640x360\n")
                    .append("media.m3u8\n");
        } else if ("media.m3u8".equals(name) && "hls".equals(kind)) {
            s.append("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:").append(SECONDS_PER_FRAGMENT).append('\n');
            for (int i = 0; i < count; i++) {
                s.append("#EXTINF:").append(SECONDS_PER_FRAGMENT).append(".0,\n").append(base).append("/data/v")
                        .append(videoId).append('.').append(BITRATE).append(".a3/_").append(i).append(".ts\n");
            }
            s.append("#EXT-X-ENDLIST\n");
        } else {
            return null;
        }
        return s.toString();
    }

    private static Map<String, Object> analytics(Map<String, String> p) {
        synchronized (sessions) {
            String id = p.get("session");
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                sessions.put(id, new ArrayList<>());
            }
            List<Map<String, String>> sent = sessions.get(id);
            if (sent == null) {
                return null;
            }
            sent.add(new HashMap<>(p));
            return BackendServer.obj("session", id);
        }
    }

    /** The names of the events sent in all analytics sessions, in order. */
    @SuppressWarnings("unchecked")
    public static List<String> eventNames() {
        List<String> names = new ArrayList<>();
        synchronized (sessions) {
            for (List<Map<String, String>> sent : sessions.values()) {
                for (Map<String, String> body : sent) {
                    if (body.get("events") != null) {
                        for (Object e : (List<Object>) new BackendServer.Json(body.get("events")).value()) {
                            names.add((String) ((Map<String, Object>) e).get("name"));
                        }
                    }
                }
            }
        }
        return names;
    }

    /** Whether the video service has given a one-time password for the video. */
    public static boolean otpGivenFor(String videoId) {
        synchronized (ServicesArea.otps) {
            return ServicesArea.otps.containsValue(videoId);
        }
    }

    /** The ids (v1) of the error reports received. */
    public static List<String> errorReportIds() {
        List<String> ids = new ArrayList<>();
        for (String[] report : errorReports) {
            ids.add(report[0]);
        }
        return ids;
    }
}

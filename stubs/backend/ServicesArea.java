package backend;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the content and device side of the app's backend, and for the video service's
 * OTP API and data host (VdoCipher, api.ralronia.com / cdn.example), which can't be had here.
 * Part of BackendServer (one of its areas).
 * <ul>
 * <li>Content files: GET /content/PATH sends the file PATH of the content folder (books'
 * packages, asset packages), which is {@link #files}.</li>
 * <li>GET /api/v2/user/download_info_child_assets/GUID.json: the assets of a content item, one
 * per file of the folder assets/GUID: an archive (.zip) is a download (its name without .zip is
 * the target id), a .video file holds a video id (a video asset), a .url file a web link.</li>
 * <li>Videos (a video is a folder videos/ID of fragments _0.ts, _1.ts, ...): POST /v2/otp/?video=ID
 * gives a signed-in user a one-time password for a video the folder has; /getData/meta/?o=OTP
 * answers the video's description (Base64 of JSON, as the video service sends it) for a password
 * it gave; /data/HASH/a3/points.vtd the fragment count per bitrate; /data/HASH.BITRATE.a3/_N.ts
 * fragment N.</li>
 * <li>POST /user_tab_sessions.json: keeps the sessions sent (logins and logouts of the device's
 * users) and answers the _id of each one kept.</li>
 * </ul>
 */
public class ServicesArea implements BackendServer.Area {

    /** The content folder; tests point it at a folder of their own. */
    public static volatile File files = new File("stubs/backend/files");

    private static final int BITRATE = 100;
    private static final int SECONDS_PER_FRAGMENT = 10;
    private static final Pattern CHILD_ASSETS = Pattern.compile("/api/v2/user/download_info_child_assets/([^/]+)\\.json");
    private static final Pattern POINTS = Pattern.compile("/data/([^/]+)/a3/points\\.vtd");
    private static final Pattern FRAGMENT = Pattern.compile("/data/([^/.]+)\\.(\\d+)\\.a3/_(\\d+)\\.ts");

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> otps = new HashMap<>();
    private final List<Map<String, Object>> sessions = new ArrayList<>();

    @Override
    public Object answer(BackendServer backend, String path, Map<String, String> p, BackendServer.User user) throws IOException {
        if (path.startsWith("/content/")) {
            return contentFile(path.substring("/content/".length()));
        }
        Matcher m = CHILD_ASSETS.matcher(path);
        if (m.matches()) {
            return childAssets(m.group(1));
        }
        switch (path) {
            case "/v2/otp/":
                return otp(p.get("video"), user);
            case "/getData/meta/":
                return meta(backend, p.get("o"));
            case "/user_tab_sessions.json":
                return keepSessions(p, user);
            default:
                break;
        }
        m = POINTS.matcher(path);
        if (m.matches()) {
            return points(m.group(1));
        }
        m = FRAGMENT.matcher(path);
        if (m.matches() && Integer.parseInt(m.group(2)) == BITRATE) {
            return fragment(m.group(1), Integer.parseInt(m.group(3)));
        }
        return null;
    }

    /** A file inside the content folder, or null (404). */
    private static File contentFile(String relative) throws IOException {
        File root = files.getCanonicalFile();
        File file = new File(root, relative).getCanonicalFile();
        return file.isFile() && file.getPath().startsWith(root.getPath() + File.separator) ? file : null;
    }

    private static Map<String, Object> childAssets(String guid) throws IOException {
        File[] children = guid.contains("..") ? null : new File(files, "assets/" + guid).listFiles();
        if (children == null) {
            return null;
        }
        Arrays.sort(children);
        List<Object> assets = new ArrayList<>();
        for (File f : children) {
            String name = f.getName();
            int dot = name.lastIndexOf('.');
            if (dot <= 0) {
                continue;
            }
            String target = name.substring(0, dot), kind = name.substring(dot + 1);
            if ("zip".equals(kind)) {
                assets.add(BackendServer.obj("targetGuid", target, "type", "content",
                        "downloadUrl", "/content/assets/" + guid + "/" + name));
            } else if ("video".equals(kind) || "url".equals(kind)) {
                String value = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim();
                assets.add(BackendServer.obj("targetGuid", target, "type", "video".equals(kind) ? "ralroniaVideo" : "weblink",
                        "url", value));
            }
        }
        return BackendServer.obj("assets", assets);
    }

    // ---- video service -----------------------------------------------------------------------

    private static File[] fragments(String videoId) {
        if (videoId == null || videoId.contains("/") || videoId.contains("..")) {
            return null;
        }
        File[] f = new File(files, "videos/" + videoId).listFiles((dir, name) -> name.matches("_\\d+\\.ts"));
        return f == null || f.length == 0 ? null : f;
    }

    private Map<String, Object> otp(String videoId, BackendServer.User user) {
        if (user == null || fragments(videoId) == null) {
            return BackendServer.obj("message", user == null ? "Please sign in" : "No such video");
        }
        byte[] b = new byte[16];
        random.nextBytes(b);
        String otp = Base64.getUrlEncoder().withoutPadding().encodeToString(b);
        otps.put(otp, videoId);
        String info = Base64.getEncoder().encodeToString(("{\"videoId\":\"" + videoId + "\"}").getBytes(StandardCharsets.UTF_8));
        return BackendServer.obj("otp", otp, "playbackInfo", info);
    }

    private String meta(BackendServer backend, String otp) {
        String videoId = otp == null ? null : otps.get(otp);
        File[] fragments = fragments(videoId);
        if (fragments == null) {
            return null;
        }
        List<Object> resolutions = new ArrayList<>();
        resolutions.add(BITRATE);
        String json = BackendServer.Json.write(BackendServer.obj("id", videoId, "hash", hash(videoId), "title", videoId,
                "description", "Video " + videoId, "duration", String.valueOf(fragments.length * SECONDS_PER_FRAGMENT),
                "status", 1, "mobileReso", resolutions, "cf", "127.0.0.1:" + backend.port()));
        return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    /** The name of a video's data folder on the data host. */
    private static String hash(String videoId) {
        return "v" + videoId;
    }

    private static String videoOf(String hash) {
        return hash.startsWith("v") ? hash.substring(1) : null;
    }

    private static Map<String, Object> points(String hash) {
        File[] fragments = fragments(videoOf(hash));
        if (fragments == null) {
            return null;
        }
        List<Object> times = new ArrayList<>();
        for (int i = 0; i < fragments.length; i++) {
            times.add(i * SECONDS_PER_FRAGMENT);
        }
        return BackendServer.obj(String.valueOf(BITRATE), BackendServer.obj("fragmentCount", fragments.length, "times", times));
    }

    private static File fragment(String hash, int index) {
        String videoId = videoOf(hash);
        File f = fragments(videoId) == null ? null : new File(files, "videos/" + videoId + "/_" + index + ".ts");
        return f != null && f.isFile() ? f : null;
    }

    // ---- device ------------------------------------------------------------------------------

    /** sessions is the JSON text of a list of {_id, user_id, time, type}. */
    @SuppressWarnings("unchecked")
    private List<Object> keepSessions(Map<String, String> p, BackendServer.User user) {
        List<Object> kept = new ArrayList<>();
        String sent = p.get("sessions");
        if (sent == null) {
            return kept;
        }
        for (Object o : (List<Object>) new BackendServer.Json(sent).value()) {
            Map<String, Object> session = (Map<String, Object>) o;
            session.put("device_id", p.get("device_id"));
            session.put("account", user == null ? null : user.id);
            sessions.add(session);
            kept.add(session.get("_id"));
        }
        return kept;
    }
}

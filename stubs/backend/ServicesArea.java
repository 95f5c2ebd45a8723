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
import java.util.LinkedHashMap;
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
 * <li>Device management (SyncService's tips, firewall and workspace apps syncs), from the seed:
 * the tips a user has not acknowledged yet, and the ones acknowledged kept; the firewall list;
 * the workspaces' apps.</li>
 * <li>POST /user_tab_sessions.json: keeps the sessions sent (logins and logouts of the device's
 * users) and answers the _id of each one kept.</li>
 * <li>Sync (SyncService): the rows the app sends (usages, detail usages, test results, device
 * events, acknowledgements, build info) are kept per user, each answered with the keys of the
 * rows kept (_id, uid$$last_modified, event_id, message_id); the server's time; the user's
 * access: every book of the content folder (books/GUID.zip, its time the purchase time and, in
 * seconds, the update time the app compares with the book's updateinfo.txt) for a
 * year from the user's sign-up, and the books the store gave the user (ScreensArea.booksOf; their
 * packages store/GUID.zip) for a year from the giving; the user's messages (seeded from
 * stubs/backend/messages.json) sent after the time the app asks from, each with its status:
 * sent, delivered once the app reports it stored, read once it acknowledges reading (state 4);
 * the updates of the apps store.json lists (a newer version_code than the device's, its build
 * apps/FILE in the content folder).</li>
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
    private static final Pattern MESSAGES = Pattern.compile("/users/get_user_messages/(\\d+)/(\\d+)\\.json");

    private final SecureRandom random = new SecureRandom();
    /** One-time passwords given, with the video each is for (the video player areas check them too). */
    static final Map<String, String> otps = new HashMap<>();
    private final List<Map<String, Object>> sessions = new ArrayList<>();
    /** What the app has synced, per path. */
    private final Map<String, List<Map<String, Object>>> received = new HashMap<>();
    /** The users' messages: to (the user's e-mail), the fields the app reads, status. */
    private final List<Map<String, Object>> messages = new ArrayList<>();

    @SuppressWarnings("unchecked")
    ServicesArea() throws IOException {
        File seed = new File(BackendServer.KEYSTORE.getParentFile(), "messages.json");
        Map<String, Object> data = (Map<String, Object>) new BackendServer.Json(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)).value();
        for (Object o : (List<Object>) data.get("messages")) {
            ((Map<String, Object>) o).put("status", "sent");
            messages.add((Map<String, Object>) o);
        }
    }

    @Override
    public Object answer(BackendServer backend, String path, Map<String, String> p, BackendServer.User user) throws IOException {
        if (path.startsWith("/content/")) {
            return contentFile(path.substring("/content/".length()));
        }
        Matcher m = CHILD_ASSETS.matcher(path);
        if (m.matches()) {
            return childAssets(m.group(1));
        }
        if (path.matches("/get_tip\\.json|/ack_tip\\.json|/get_firewall_list\\.json|/get_workspace_apps\\.json")) {
            return device(backend, path, p, user);
        }
        switch (path) {
            case "/v2/otp/":
                return otp(p.get("video"), user);
            case "/getData/meta/":
                return meta(backend, p.get("o"));
            case "/user_tab_sessions.json":
                return keepSessions(p, user);
            case "/usages.json":
            case "/users/user_usage.json":
                return keep(path, p, user, "_id", null);
            case "/users/user_activity.json":
                return keep(path, p, user, "event_id", null);
            case "/acknowledgements.json":
                return keep(path, p, user, "message_id", null);
            case "/user_build_info.json":
                received.computeIfAbsent(path, k -> new ArrayList<>()).add(new HashMap<String, Object>(p));
                return BackendServer.obj("status", true);
            case "/get_server_time.json":
                return BackendServer.obj("time", System.currentTimeMillis());
            case "/api/v2/user/get_store_url":
                return BackendServer.obj("url", "https://127.0.0.1:" + backend.port() + "/store");
            case "/api/v2/user/get_ignitor_web_url":
                return BackendServer.obj("url", "https://127.0.0.1:" + backend.port() + "/web");
            case "/api/v2/user/last_content_purchased":
                return user == null ? BackendServer.obj() : BackendServer.obj("last_content_purchased", lastPurchase(backend, user));
            case "/api/v2/user/accessible_content":
                return user == null ? null : access(backend, user);
            case "/users/set_messages_status.json":
                return user == null ? null : delivered(p, user);
            case "/altelin_build_update.json":
                return appUpdates(p.get("apps"));
            default:
                break;
        }
        m = MESSAGES.matcher(path);
        if (m.matches()) {
            return user == null || user.id != Long.parseLong(m.group(1)) ? null : messagesOf(user, Long.parseLong(m.group(2)));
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

    // ---- device management -------------------------------------------------------------------

    /** The tips each user has acknowledged. */
    private final Map<Long, List<Object>> tipsRead = new HashMap<>();

    /**
     * /get_tip.json: the seed's tips ({m_id, message}) the user has not acknowledged;
     * /ack_tip.json: keeps the ids acknowledged (a JSON list); /get_firewall_list.json: the
     * firewall's addresses; /get_workspace_apps.json: the workspaces' apps ({pkgName, screen}).
     */
    @SuppressWarnings("unchecked")
    private Object device(BackendServer backend, String path, Map<String, String> p, BackendServer.User user) {
        if (!path.contains("tip")) {
            return backend.seed.get(path.contains("firewall") ? "firewall" : "workspace_apps");
        }
        if (user == null) {
            return null;
        }
        List<Object> read = tipsRead.computeIfAbsent(user.id, k -> new ArrayList<>());
        if (path.equals("/ack_tip.json")) {
            read.addAll((List<Object>) new BackendServer.Json(p.get("_json")).value());
            return BackendServer.obj("status", true);
        }
        List<Object> tips = new ArrayList<>();
        for (Object tip : (List<Object>) backend.seed.get("tips")) {
            if (!read.contains(((Map<String, Object>) tip).get("m_id"))) {
                tips.add(tip);
            }
        }
        return tips;
    }

    // ---- sync --------------------------------------------------------------------------------

    /** Keeps the rows of a synced list; answers each row's key (key$$key2 when two). */
    @SuppressWarnings("unchecked")
    private List<Object> keep(String path, Map<String, String> p, BackendServer.User user, String key, String key2) {
        List<Object> kept = new ArrayList<>();
        if (p.get("_json") == null) {
            return kept;
        }
        for (Object o : (List<Object>) new BackendServer.Json(p.get("_json")).value()) {
            Map<String, Object> row = (Map<String, Object>) o;
            row.put("account", user == null ? null : user.id);
            received.computeIfAbsent(path, k -> new ArrayList<>()).add(row);
            kept.add(key2 == null ? row.get(key) : row.get(key) + "$$" + row.get(key2));
        }
        return kept;
    }

    private static File[] books() {
        File[] books = new File(files, "books").listFiles((dir, name) -> name.endsWith(".zip"));
        return books == null ? new File[0] : books;
    }

    private static long lastPurchase(BackendServer backend, BackendServer.User user) {
        long last = 0;
        for (File book : books()) {
            last = Math.max(last, book.lastModified());
        }
        for (Map<String, Object> given : backend.screens.booksOf(user)) {
            last = Math.max(last, (Long) given.get("given_at"));
        }
        return last;
    }

    private static Map<String, Object> access(BackendServer backend, BackendServer.User user) {
        long starts = java.time.Instant.parse(user.created).getEpochSecond();
        List<Object> books = new ArrayList<>();
        for (File book : books()) {
            String guid = book.getName().substring(0, book.getName().length() - ".zip".length());
            books.add(bookAccess(guid, "books/", book.lastModified(), starts));
        }
        for (Map<String, Object> given : backend.screens.booksOf(user)) {
            long at = (Long) given.get("given_at");
            if (!new File(files, "books/" + given.get("book_id") + ".zip").isFile()) {
                books.add(bookAccess((String) given.get("book_id"), "store/", at, at / 1000));
            }
        }
        return BackendServer.obj("courses", new ArrayList<>(), "books", books);
    }

    /** A book whose package is FOLDER/GUID.zip, bought at the time (ms), readable for a year from starts (s). */
    private static Map<String, Object> bookAccess(String guid, String folder, long bought, long starts) {
        long updated = new File(files, folder + guid + ".zip").lastModified() / 1000;
        return BackendServer.obj("guid", guid, "infoUrl", "/content/" + folder + guid + ".zip", "assignedVia", "store",
                "purchasedAt", java.time.Instant.ofEpochMilli(bought).toString(), "updatedAt", String.valueOf(updated), "starts", starts,
                "ends", starts + 365L * 24 * 3600, "onStore", false, "items", new ArrayList<>());
    }

    // ---- messages and app updates ------------------------------------------------------------

    /** The user's messages sent after the time (ms) the app asks from, in the form MessageEntry reads. */
    private List<Object> messagesOf(BackendServer.User user, long since) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> m : messages) {
            if (((String) m.get("to")).equalsIgnoreCase(user.email) && ((Number) m.get("created_at")).longValue() * 1000 > since) {
                Map<String, Object> message = new LinkedHashMap<>(m);
                message.remove("to");
                message.put("state", "0");
                message.put("updated_at", m.get("created_at"));
                message.put("status", readBy(user, m) ? "read" : m.get("status"));
                list.add(message);
            }
        }
        return list;
    }

    /** The app stored these of the user's messages (a list of {id}): they are delivered. */
    @SuppressWarnings("unchecked")
    private String delivered(Map<String, String> p, BackendServer.User user) {
        for (Object o : p.get("_json") == null ? new ArrayList<>() : (List<Object>) new BackendServer.Json(p.get("_json")).value()) {
            for (Map<String, Object> m : messages) {
                if (m.get("message_id").equals(((Map<String, Object>) o).get("id")) && ((String) m.get("to")).equalsIgnoreCase(user.email)) {
                    m.put("status", "delivered");
                }
            }
        }
        return "success";
    }

    /** Whether the user's device acknowledged reading the message (an acknowledgement of state 4). */
    private boolean readBy(BackendServer.User user, Map<String, Object> message) {
        for (Map<String, Object> ack : received.getOrDefault("/acknowledgements.json", new ArrayList<>())) {
            if (message.get("message_id").equals(ack.get("message_id")) && Long.valueOf(user.id).equals(ack.get("account"))
                    && Long.valueOf(4).equals(ack.get("state"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The update check: apps is the JSON text of the device's apps ({package_name, version_code});
     * each app of store.json with a newer version_code and its build in the content folder
     * (apps/FILE) is answered as a download (md5, name, path, size).
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> appUpdates(String apps) throws IOException {
        Map<String, Object> store = (Map<String, Object>) new BackendServer.Json(
                new String(Files.readAllBytes(ScreensArea.STORE_SEED.toPath()), StandardCharsets.UTF_8)).value();
        List<Object> updates = new ArrayList<>();
        for (Object o : apps == null ? new ArrayList<>() : (List<Object>) new BackendServer.Json(apps).value()) {
            Map<String, Object> installed = (Map<String, Object>) o;
            for (Object a : (List<Object>) store.get("apps")) {
                Map<String, Object> app = (Map<String, Object>) a;
                File build = contentFile("apps/" + app.get("file_name"));
                if (build != null && app.get("package_name").equals(installed.get("package_name"))
                        && ((Number) app.get("version_code")).longValue() > ((Number) installed.get("version_code")).longValue()) {
                    updates.add(BackendServer.obj("file_hash", md5(build), "file_name", build.getName(),
                            "file_url", "/content/apps/" + build.getName(), "file_size", build.length()));
                }
            }
        }
        return BackendServer.obj("apps", updates);
    }

    private static String md5(File file) throws IOException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}

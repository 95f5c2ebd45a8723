package backend;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend of the profile, store and QR screens (part of the backend replacement, see
 * BackendServer): profile edit, photo upload and password change, joining a classroom by code, the
 * store's licence keys (redeeming one gives the user its book) and the QR codes printed in books
 * (scanning one gives the user the books it names). The store's books, licence keys, QR codes and
 * classrooms are seeded from stubs/backend/store.json; the books each user has are kept here
 * (booksOf), and the QR codes assigned to the user, which the sync fetches as QR-code assets.
 */
class ScreensArea implements BackendServer.Area {

    static final File STORE_SEED = new File(BackendServer.KEYSTORE.getParentFile(), "store.json");

    private final Map<String, Map<String, Object>> books = new LinkedHashMap<>();
    /** Licence key (dashes removed, upper case) to the book it gives. */
    private final Map<String, String> licenceKeys = new HashMap<>();
    /** Licence key to the user who redeemed it. */
    private final Map<String, Long> redeemedBy = new HashMap<>();
    private final Map<String, Map<String, Object>> qrCodes = new HashMap<>();
    private final Map<String, Map<String, Object>> classrooms = new HashMap<>();
    /** User id to the ids of the books the user has, each with the time it was given (ms). */
    private final Map<Long, Map<String, Long>> userBooks = new HashMap<>();
    /** User id to the QR codes assigned to the user. */
    private final Map<Long, List<String>> userQrCodes = new HashMap<>();
    /** User id to the profile fields the sign-in part of the server doesn't keep. */
    private final Map<Long, Map<String, String>> profiles = new HashMap<>();
    private File photos;

    @SuppressWarnings("unchecked")
    ScreensArea() throws IOException {
        Map<String, Object> seed = (Map<String, Object>) new BackendServer.Json(
                new String(Files.readAllBytes(STORE_SEED.toPath()), StandardCharsets.UTF_8)).value();
        for (Object o : (List<Object>) seed.get("books")) {
            Map<String, Object> book = (Map<String, Object>) o;
            books.put((String) book.get("book_id"), book);
        }
        for (Object o : (List<Object>) seed.get("licence_keys")) {
            Map<String, Object> key = (Map<String, Object>) o;
            licenceKeys.put(normalKey((String) key.get("key")), (String) key.get("book_id"));
        }
        for (Object o : (List<Object>) seed.get("qr_codes")) {
            Map<String, Object> qr = (Map<String, Object>) o;
            qrCodes.put((String) qr.get("qr_code"), qr);
        }
        for (Object o : (List<Object>) seed.get("classrooms")) {
            Map<String, Object> classroom = (Map<String, Object>) o;
            classrooms.put(((String) classroom.get("code")).toUpperCase(), classroom);
        }
    }

    @Override
    public Object answer(BackendServer backend, String path, Map<String, String> p, BackendServer.User user) throws IOException {
        switch (path) {
            // app server
            case "/api/v2/user/add_to_classroom_by_code": return joinClassroom(p, user);
            case "/profile_update.json": return updateProfile(p, user);
            case "/profile_photo_update.json": return updatePhoto(p, user);
            case "/api/v2/user/user_change_password.json": return changePassword(p, user);
            case "/api/v2/user/assign_license_key.json": return assignLicence(p.get("license_key"), user);
            case "/api/v2/user/qr_code_asset_assign": return assignQrCode(p.get("qr_code"), user);
            case "/api/v2/user/get_qr_code_assets": return user == null ? null : qrAssetsOf(user);
            // store: the auto-login token comes in the body
            case "/assign_license.json": return assignLicence(p.get("license_key"), backend.userForToken(p.get("token")));
            default:
                if (path.startsWith("/profile_photos/") && photos != null) {
                    File photo = new File(photos, path.substring("/profile_photos/".length()));
                    return photo.isFile() && photo.getParentFile().equals(photos) ? photo : null;
                }
                return null;
        }
    }

    /** The books the user has: id, title and the time given (given_at, ms) of each (for the book sync). */
    synchronized List<Map<String, Object>> booksOf(BackendServer.User user) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, Long> given : userBooks.getOrDefault(user.id, new LinkedHashMap<String, Long>()).entrySet()) {
            Map<String, Object> book = new LinkedHashMap<>(books.get(given.getKey()));
            book.put("given_at", given.getValue());
            list.add(book);
        }
        return list;
    }

    /** The QR codes assigned to the user, as the sync stores them (QrInfo: book_id joins the code's books). */
    @SuppressWarnings("unchecked")
    private List<Object> qrAssetsOf(BackendServer.User u) {
        List<Object> list = new ArrayList<>();
        for (String code : userQrCodes.getOrDefault(u.id, new ArrayList<String>())) {
            Map<String, Object> qr = qrCodes.get(code);
            list.add(BackendServer.obj("user_id", "CEN-" + u.id, "qr_code", code, "target_guid", qr.get("asset_guid"),
                    "asset_type", qr.get("asset_type"), "book_id", String.join(",", (List<String>) qr.get("book_ids"))));
        }
        return list;
    }

    // ---- profile -----------------------------------------------------------------------------

    private Map<String, Object> updateProfile(Map<String, String> p, BackendServer.User u) {
        if (u == null) {
            return BackendServer.obj("status", false, "message", "Please sign in again");
        }
        String name = p.get("profile[firstname]");
        if (name == null || name.trim().isEmpty()) {
            return BackendServer.obj("status", false, "message", "Name can't be blank");
        }
        u.name = name.trim();
        if (p.get("profile[grade]") != null) {
            u.grade = p.get("profile[grade]");
        }
        Map<String, String> extra = profileOf(u);
        extra.put("gender", p.get("profile[gender]"));
        extra.put("alternateemail", p.get("profile[alternateemail]"));
        return BackendServer.obj("status", true, "message", "Profile updated", "profile", profileJson(u));
    }

    private Map<String, Object> updatePhoto(Map<String, String> p, BackendServer.User u) throws IOException {
        if (u == null) {
            return BackendServer.obj("status", false, "message", "Please sign in again");
        }
        String photo = p.get("photo");
        if (photo == null || photo.isEmpty()) {
            return BackendServer.obj("status", false, "message", "No photo was sent");
        }
        if (photos == null) {
            photos = Files.createTempDirectory("backend-photos").toFile();
            photos.deleteOnExit();
        }
        File file = new File(photos, u.id + ".jpg");
        Files.write(file.toPath(), photo.getBytes(StandardCharsets.ISO_8859_1));
        file.deleteOnExit();
        u.photo = "/profile_photos/" + file.getName();
        return BackendServer.obj("status", true, "message", "Photo updated", "profile", profileJson(u));
    }

    private Map<String, Object> changePassword(Map<String, String> p, BackendServer.User u) {
        if (u == null) {
            return BackendServer.obj("status", false, "message", "Please sign in again");
        }
        String oldPassword = p.get("old_password"), newPassword = p.get("changed_password");
        if (u.password == null || !u.password.equals(oldPassword)) {
            return BackendServer.obj("status", false, "message", "Old password is incorrect");
        }
        if (newPassword == null || newPassword.trim().isEmpty()) {
            return BackendServer.obj("status", false, "message", "New password can't be blank");
        }
        u.password = newPassword;
        return BackendServer.obj("status", true, "message", "Password changed, please sign in again");
    }

    private Map<String, Object> profileJson(BackendServer.User u) {
        Map<String, String> extra = profileOf(u);
        return BackendServer.obj("id", u.id, "user_id", "CEN-" + u.id, "first_name", u.name, "grade", u.grade,
                "gender", extra.get("gender"), "alternateemail", extra.get("alternateemail"), "phone", u.phone,
                "photo", u.photo, "updated_at", System.currentTimeMillis() / 1000);
    }

    private Map<String, String> profileOf(BackendServer.User u) {
        return profiles.computeIfAbsent(u.id, k -> new HashMap<String, String>());
    }

    // ---- classroom ---------------------------------------------------------------------------

    private Map<String, Object> joinClassroom(Map<String, String> p, BackendServer.User u) {
        if (u == null) {
            return BackendServer.obj("status", false, "message", "Please sign in again");
        }
        String code = p.get("class_code");
        Map<String, Object> classroom = code == null ? null : classrooms.get(code.trim().toUpperCase());
        if (classroom == null) {
            return BackendServer.obj("status", false, "message", "Invalid classroom code");
        }
        String className = (String) classroom.get("class"), section = (String) classroom.get("section");
        if (className.equals(u.className) && section.equals(u.sectionName)) {
            return BackendServer.obj("status", false, "message", "You are already in " + className + " " + section);
        }
        u.className = className;
        u.sectionName = section;
        return BackendServer.obj("status", true, "message", "You have joined " + className + " " + section);
    }

    // ---- store: licence keys and QR codes ----------------------------------------------------

    /** The store's reply: status 200 when the key gave the user its book. */
    private Map<String, Object> assignLicence(String key, BackendServer.User u) {
        if (u == null) {
            return BackendServer.obj("status", 401, "message", "Please sign in again");
        }
        String normal = key == null ? "" : normalKey(key);
        String bookId = licenceKeys.get(normal);
        if (bookId == null) {
            return BackendServer.obj("status", 404, "message", "Invalid licence key. Please check the key and try again");
        }
        Long owner = redeemedBy.get(normal);
        if (owner != null) {
            return BackendServer.obj("status", 422, "message", owner == u.id
                    ? "You have already redeemed this licence key" : "This licence key has already been redeemed");
        }
        redeemedBy.put(normal, u.id);
        giveBook(u, bookId);
        return BackendServer.obj("status", 200, "message", books.get(bookId).get("title") + " has been added to your bookshelf",
                "book_id", bookId);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> assignQrCode(String code, BackendServer.User u) {
        if (u == null) {
            return BackendServer.obj("status", false, "message", "Please sign in again");
        }
        Map<String, Object> qr = code == null ? null : qrCodes.get(code.trim());
        if (qr == null) {
            return BackendServer.obj("status", false, "message", "This QR code is not known");
        }
        for (Object bookId : (List<Object>) qr.get("book_ids")) {
            giveBook(u, (String) bookId);
        }
        List<String> assigned = userQrCodes.computeIfAbsent(u.id, k -> new ArrayList<String>());
        if (!assigned.contains(qr.get("qr_code"))) {
            assigned.add((String) qr.get("qr_code"));
        }
        return BackendServer.obj("status", true, "message", "Resource found", "asset_type", qr.get("asset_type"),
                "qr_code", qr.get("qr_code"), "asset_guid", qr.get("asset_guid"), "book_ids", qr.get("book_ids"));
    }

    private void giveBook(BackendServer.User u, String bookId) {
        userBooks.computeIfAbsent(u.id, k -> new LinkedHashMap<String, Long>()).putIfAbsent(bookId, System.currentTimeMillis());
    }

    private static String normalKey(String key) {
        return key.replace("-", "").replace(" ", "").toUpperCase();
    }

    // ---- requests ----------------------------------------------------------------------------

    /**
     * A multipart/form-data body (the profile photo upload) into the request's parameters: text
     * parts as text, file parts as their bytes (ISO-8859-1, one char a byte).
     */
    static void multipart(byte[] body, String contentType, Map<String, String> p) {
        int at = contentType.indexOf("boundary=");
        if (at < 0) {
            return;
        }
        String boundary = "--" + contentType.substring(at + "boundary=".length()).replace("\"", "").trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0) {
                continue;
            }
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, headersEnd));
            if (!name.find()) {
                continue;
            }
            String value = part.substring(headersEnd + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            boolean file = part.substring(0, headersEnd).contains("filename=");
            p.put(name.group(1), file ? value : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }
}

package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the app's backend, which can't be had here: the app server (DeviceUtils'
 * app.sample-server.example) and the store (CengageStore's betastore.northwind.example) in one
 * HTTPS server on 127.0.0.1. It keeps its own users, seeded from a JSON file (stubs/backend/seed.json),
 * checks passwords, creates users on sign-up, issues auth tokens, and answers the sign-in calls
 * of the app with the request and reply shapes the app builds and parses. Mail and SMS (one-time
 * codes, reset tokens) go to an outbox that lastCodeSentTo reads.
 *
 * TLS: the self-signed certificate in stubs/backend/backend.p12 (for 127.0.0.1 and localhost);
 * stubs/backend/truststore.p12 and res/raw/altelin hold its certificate for the clients.
 *
 * Start: BackendServer.start(port, seedFile) in-process (port 0 picks a free port), or from the
 * project root: java stubs/backend/BackendServer.java [port] [seed]
 */
public class BackendServer {

    static final File KEYSTORE = new File("stubs/backend/backend.p12");
    static final char[] KEYSTORE_PASSWORD = "backend".toCharArray();

    private final SecureRandom random = new SecureRandom();
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, String> phoneCodes = new HashMap<>();
    private final Map<String, String> devices = new HashMap<>();
    private final Map<String, Long> primaryUsers = new HashMap<>();
    private final Map<String, Long> groupIds = new HashMap<>();
    private final Map<String, String> outbox = new HashMap<>();
    private String packageId, googleClientId, instituteName, centerName;
    private long instituteId, centerId, nextId = 1001;
    private HttpsServer server;
    private ExecutorService executor;

    /** The areas beyond sign-in: each answers its own paths. */
    interface Area {
        /** A Map or List (sent as JSON), a File (sent as is), or null for a path it doesn't answer. */
        Object answer(BackendServer backend, String path, Map<String, String> p, User user) throws IOException;
    }

    private final List<Area> areas = new ArrayList<>();
    /** The seed file's data (ServicesArea answers the device syncs from it). */
    Map<String, Object> seed;
    /** The store's area, which keeps the books given to each user. */
    ScreensArea screens;

    static class User {
        long id;
        String email, phone, schoolUid, password, name, grade, rollno, extras, photo, className,
                sectionName, googleId, facebookId, emailCode, resetToken, mode = "email", created;
        long inst;
        boolean confirmed = true;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        File seed = new File(args.length > 1 ? args[1] : "stubs/backend/seed.json");
        BackendServer backend = start(port, seed);
        System.out.println("backend: https://127.0.0.1:" + backend.port() + " (seed " + seed + ")");
    }

    public static BackendServer start(int port, File seed) throws Exception {
        BackendServer backend = new BackendServer();
        backend.load(seed);
        backend.areas.add(backend.screens = new ScreensArea());
        backend.areas.add(new AssessmentArea());
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, KEYSTORE_PASSWORD);
        // the process's first TLS provider (Robolectric puts Conscrypt first; the JDK's then fails)
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        backend.server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        backend.server.setHttpsConfigurator(new HttpsConfigurator(tls));
        backend.server.createContext("/", backend::handle);
        backend.areas.add(new ForumArea());
        backend.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        backend.server.setExecutor(backend.executor);
        backend.areas.add(new ServicesArea());
        backend.areas.add(new MediaArea());
        backend.areas.add(new HomeArea());
        backend.server.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The user the auth token was issued to (null for none). */
    synchronized User userForToken(String token) {
        return tokens.get(token);
    }

    /** The last one-time code or reset token mailed or texted to the e-mail address or phone. */
    public synchronized String lastCodeSentTo(String address) {
        return outbox.get(address.toLowerCase());
    }

    @SuppressWarnings("unchecked")
    private synchronized void load(File seed) throws IOException {
        Map<String, Object> data = this.seed = (Map<String, Object>) new Json(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)).value();
        packageId = (String) data.get("package_id");
        googleClientId = (String) data.get("google_client_id");
        Map<String, Object> institution = (Map<String, Object>) data.get("institution");
        instituteId = ((Number) institution.get("id")).longValue();
        instituteName = (String) institution.get("name");
        Map<String, Object> center = (Map<String, Object>) data.get("center");
        centerId = ((Number) center.get("id")).longValue();
        centerName = (String) center.get("name");
        for (Object o : (List<Object>) data.get("users")) {
            Map<String, Object> m = (Map<String, Object>) o;
            User u = newUser((String) m.get("email"), (String) m.get("password"), (String) m.get("name"));
            u.phone = (String) m.get("phone_number");
            u.schoolUid = (String) m.get("school_uid");
            u.grade = (String) m.get("grade");
            u.rollno = (String) m.get("rollno");
            u.className = (String) m.get("class");
            u.sectionName = (String) m.get("section");
            u.googleId = (String) m.get("google_id");
            u.facebookId = (String) m.get("facebook_id");
            u.photo = (String) m.get("photo");
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Object reply;
        int status = 200;
        try {
            Map<String, String> p = params(exchange);
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String path = exchange.getRequestURI().getPath();
            synchronized (this) {
                reply = route(path, p, auth);
                for (int i = 0; reply == null && i < areas.size(); i++) {
                    reply = areas.get(i).answer(this, path, p, tokens.get(auth));
                }
            }
            if (reply == null) {
                status = 404;
                reply = Json.write(obj("error", "no such path"));
            }
        } catch (Exception e) {
            status = 500;
            reply = Json.write(obj("error", String.valueOf(e)));
        }
        byte[] body = reply instanceof File ? Files.readAllBytes(((File) reply).toPath())
                : (reply instanceof String ? (String) reply : Json.write(reply)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply instanceof File ? "application/octet-stream"
                : reply instanceof String && ((String) reply).startsWith("<") ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String route(String path, Map<String, String> p, String auth) {
        Map<String, Object> r;
        switch (path) {
            // app server, new sign-in (NewSignInManager, LoginOptionsActivity, MobileNumberLoginActivity, ...)
            case "/verify_user_email_registration.json": r = verifyEmailRegistration(p); break;
            case "/email_user_login.json": r = emailLogin(p); break;
            case "/phone_user_login.json": r = phoneLogin(p); break;
            case "/school_uid_login.json": r = schoolIdLogin(p); break;
            case "/verify_user_mobile_registration.json":
            case "/verify_mobile_registration.json":
            case "/verify_mobile_registration": r = verifyMobileRegistration(p); break;
            case "/resend_otp.json": r = resendPhoneCode(p); break;
            case "/verify_otp.json": r = verifyPhoneCode(p); break;
            case "/phone_otp_login.json": r = phoneCodeLogin(p); break;
            case "/phone_number_registration.json": r = phoneRegistration(p); break;
            case "/api/v2/user/set_user_details.json": r = setUserDetails(p, tokens.get(auth)); break;
            case "/user_forgot_password.json": r = forgotPassword(byEmail(p.get("email")), p.get("email")); break;
            case "/user_phone_forgot_password.json": r = forgotPassword(byPhone(p.get("phone_number")), p.get("phone_number")); break;
            case "/user_update_password.json": r = updatePassword(p); break;
            // app server and store: Google/Facebook token exchange
            case "/social_login.json": r = socialLogin(p); break;
            // app server, legacy sign-in (SignInManager)
            case "/app_user_device_registration.json": r = deviceRegistration(p); break;
            case "/users/user_login.json": r = checkCredentials(p); break;
            case "/user_detail.json": r = userDetail(p, tokens.get(auth)); break;
            // store (SignUpActivity)
            case "/users.json": r = storeSignUp(p); break;
            case "/signup/otp_email_confirmation.json": r = confirmEmail(p); break;
            case "/users/confirmation.json": r = resendEmailConfirmation(p); break;
            // store: the forgot-password page the app opens in a browser, and its form's submit
            case "/users/password/new": return passwordPage(null);
            case "/users/password": return passwordPage(forgotPassword(byEmail(p.get("user[email]")), p.get("user[email]")));
            default: return null;
        }
        return Json.write(r);
    }

    // ---- new sign-in -------------------------------------------------------------------------

    private Map<String, Object> verifyEmailRegistration(Map<String, String> p) {
        if (!forThisApp(p)) {
            return obj("is_registered", false, "message", "Unknown application");
        }
        boolean registered = byEmail(p.get("email")) != null;
        return obj("is_registered", registered, "message", registered ? "Registered user" : "New user");
    }

    /** An e-mail with no account signs up here with the password given (the app's sign-up mode). */
    private Map<String, Object> emailLogin(Map<String, String> p) {
        String email = p.get("user[email]"), password = p.get("user[password]");
        if (!forThisApp(p) || blank(email) || !email.contains("@")) {
            return failed("Please enter a valid email");
        }
        if (blank(password)) {
            return failed("Password can't be blank");
        }
        User u = byEmail(email);
        if (u == null) {
            u = newUser(email, password, null);
        } else if (!password.equals(u.password)) {
            return failed("Invalid email or password");
        }
        return signedIn(u, p, "email");
    }

    private Map<String, Object> phoneLogin(Map<String, String> p) {
        User u = byPhone(p.get("user[phone_number]"));
        if (u == null || u.password == null || !u.password.equals(p.get("user[password]"))) {
            return failed("Invalid mobile number or password");
        }
        return signedIn(u, p, "phone_number");
    }

    private Map<String, Object> schoolIdLogin(Map<String, String> p) {
        String schoolUid = p.get("user[school_uid]");
        for (User u : users) {
            if (u.schoolUid != null && u.schoolUid.equalsIgnoreCase(schoolUid) && inInstitute(u, p)
                    && u.password != null && u.password.equals(p.get("user[password]"))) {
                return signedIn(u, p, "school_uid");
            }
        }
        return failed("Invalid school id or password");
    }

    private Map<String, Object> verifyMobileRegistration(Map<String, String> p) {
        String phone = p.get("phone_number");
        if (blank(phone)) {
            return obj("is_registered", false, "otp_sent", false, "message", "Mobile number can't be blank");
        }
        if (byPhone(phone) != null) {
            return obj("is_registered", true, "otp_sent", false, "message", "Registered user");
        }
        phoneCodes.put(phone, send(phone, code(6)));
        return obj("is_registered", false, "otp_sent", true, "message", "A code has been sent to your mobile");
    }

    private Map<String, Object> resendPhoneCode(Map<String, String> p) {
        String phone = p.get("phone_number");
        if (blank(phone)) {
            return obj("status", false, "message", "Mobile number can't be blank");
        }
        phoneCodes.put(phone, send(phone, code(6)));
        return obj("status", true, "message", "Code sent");
    }

    private Map<String, Object> verifyPhoneCode(Map<String, String> p) {
        boolean ok = phoneCodeMatches(p.get("phone_number"), p.get("otp"));
        return obj("status", ok, "message", ok ? "Code verified" : "Invalid code");
    }

    private Map<String, Object> phoneCodeLogin(Map<String, String> p) {
        String phone = p.get("user[phone_number]");
        if (!phoneCodeMatches(phone, p.get("user[otp]"))) {
            return failed("Invalid code");
        }
        phoneCodes.remove(phone);
        User u = byPhone(phone);
        if (u == null) {
            u = newUser(null, null, null);
            u.phone = phone;
        }
        return signedIn(u, p, "phone_number");
    }

    /** The app sends the code it received by SMS under user[password]. */
    private Map<String, Object> phoneRegistration(Map<String, String> p) {
        String phone = p.get("user[phone_number]");
        if (byPhone(phone) != null) {
            return obj("status", false, "message", "Mobile number already registered");
        }
        if (!phoneCodeMatches(phone, p.get("user[password]"))) {
            return obj("status", false, "message", "Invalid code");
        }
        phoneCodes.remove(phone);
        User u = newUser(null, null, p.get("user[name]"));
        u.phone = phone;
        u.grade = p.get("user[grade]");
        return obj("status", true, "message", "Registered");
    }

    private Map<String, Object> setUserDetails(Map<String, String> p, User u) {
        if (u == null) {
            return obj("status", false, "message", "Please sign in again");
        }
        String name = p.get("user[name]"), phone = p.get("user[phone_number]"), password = p.get("user[password]");
        if (blank(name) || blank(p.get("user[grade]"))) {
            return obj("status", false, "message", "Name and grade are needed");
        }
        User owner = byPhone(phone);
        if (owner != null && owner != u) {
            return obj("status", false, "message", "Mobile number already registered");
        }
        u.name = name;
        u.grade = p.get("user[grade]");
        if (!blank(phone)) {
            u.phone = phone;
        }
        if (!blank(password)) {
            u.password = password;
        }
        return obj("status", true, "message", "Details updated", "user", userJson(u));
    }

    private Map<String, Object> forgotPassword(User u, String address) {
        if (u == null) {
            return obj("status", false, "message", "No account found");
        }
        u.resetToken = send(address, code(8));
        return obj("status", true, "message", "Password reset instructions have been sent");
    }

    private Map<String, Object> updatePassword(Map<String, String> p) {
        User u = byEmail(p.get("email")) != null ? byEmail(p.get("email")) : byPhone(p.get("phone_number"));
        String password = p.get("user[password]");
        if (u == null || u.resetToken == null || !u.resetToken.equals(p.get("user[reset_password_token]"))) {
            return obj("status", false, "message", "Invalid reset token");
        }
        if (blank(password) || !password.equals(p.get("user[password_confirmation]"))) {
            return obj("status", false, "message", "Passwords don't match");
        }
        u.password = password;
        u.resetToken = null;
        tokens.values().removeIf(owner -> owner == u);
        return obj("status", true, "message", "Password updated, please sign in");
    }

    /**
     * Google: the code is the ID token (a JWT) for this app's client id; the account comes from
     * its claims. Facebook: the access token can't be checked here (no Graph API), so a non-empty
     * token and the Facebook user id stand for the account. The legacy call sends only the code.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> socialLogin(Map<String, String> p) {
        String token = p.get("code"), via = p.get("via"), email = p.get("email"), name = p.get("name"), id;
        if (blank(token) || !forThisApp(p)) {
            return failed("Sign-in token missing");
        }
        if ("facebook".equals(via)) {
            id = p.get("user_id");
            if (blank(id)) {
                return failed("Facebook account missing");
            }
        } else {
            via = "gmail";
            String[] parts = token.split("\\.");
            Map<String, Object> claims;
            try {
                claims = (Map<String, Object>) new Json(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).value();
            } catch (RuntimeException e) {
                return failed("Invalid Google token");
            }
            Object exp = claims.get("exp");
            id = (String) claims.get("sub");
            if (!googleClientId.equals(claims.get("aud")) || id == null
                    || (exp instanceof Number && ((Number) exp).longValue() * 1000 < System.currentTimeMillis())) {
                return failed("Invalid Google token");
            }
            if ((!blank(p.get("user_id")) && !id.equals(p.get("user_id")))
                    || (!blank(email) && !email.equalsIgnoreCase((String) claims.get("email")))) {
                return failed("Google token does not match the account");
            }
            email = (String) claims.get("email");
            name = claims.get("name") != null ? (String) claims.get("name") : name;
        }
        User u = null;
        for (User each : users) {
            if (id.equals("gmail".equals(via) ? each.googleId : each.facebookId)) {
                u = each;
            }
        }
        if (u == null && !blank(email)) {
            u = byEmail(email);
        }
        if (u == null) {
            u = newUser(blank(email) ? null : email, null, name);
            u.phone = blank(p.get("mobile")) ? null : p.get("mobile");
        }
        if ("gmail".equals(via)) {
            u.googleId = id;
        } else {
            u.facebookId = id;
        }
        return signedIn(u, p, via);
    }

    // ---- legacy sign-in ----------------------------------------------------------------------

    /** user[edutorid] may be the altelin id, the e-mail or the roll number. */
    private Map<String, Object> deviceRegistration(Map<String, String> p) {
        User u = byLoginId(p.get("user[edutorid]"));
        if (u == null || u.password == null || !u.password.equals(p.get("user[password]"))) {
            return failed("Invalid user id or password");
        }
        return signedIn(u, p, u.mode);
    }

    private Map<String, Object> checkCredentials(Map<String, String> p) {
        User u = byLoginId(p.get("edutorid"));
        boolean ok = u != null && u.password != null && u.password.equals(p.get("password"));
        return obj("status", ok, "message", ok ? "Valid credentials" : "Invalid login credentials");
    }

    /** The user's details while the token is good for that user; {} once it is not (password changed). */
    private Map<String, Object> userDetail(Map<String, String> p, User u) {
        return u != null && u == byLoginId(p.get("altelin_id")) ? userJson(u) : obj();
    }

    // ---- store -------------------------------------------------------------------------------

    private Map<String, Object> storeSignUp(Map<String, String> p) {
        String email = p.get("user[email]"), password = p.get("user[password]");
        if (blank(email) || !email.contains("@")) {
            return obj("success", false, "message", obj("email", list("is invalid")));
        }
        if (byEmail(email) != null) {
            return obj("success", false, "message", obj("email", list("has already been taken")));
        }
        if (password == null || password.length() < 8) {
            return obj("success", false, "message", obj("password", list("is too short (minimum is 8 characters)")));
        }
        User u = newUser(email, password, p.get("profile[firstname]"));
        u.schoolUid = blank(p.get("user[school_uid]")) ? null : p.get("user[school_uid]");
        u.extras = p.get("user[extras]");
        u.confirmed = false;
        u.emailCode = send(email, code(6));
        return obj("success", true, "message", "A confirmation code has been sent to your email", "user", userJson(u));
    }

    private Map<String, Object> confirmEmail(Map<String, String> p) {
        User u = byEmail(p.get("user[email]"));
        boolean ok = u != null && u.emailCode != null && u.emailCode.equals(p.get("user[otp]"));
        if (ok) {
            u.confirmed = true;
            u.emailCode = null;
        }
        return obj("success", ok, "message", ok ? "Email confirmed" : "Invalid code");
    }

    private Map<String, Object> resendEmailConfirmation(Map<String, String> p) {
        User u = byEmail(p.get("user[email]"));
        if (u == null) {
            return obj("status", false, "message", obj("email", list("not found")));
        }
        if (u.confirmed) {
            return obj("status", false, "message", obj("email", list("was already confirmed, please try signing in")));
        }
        u.emailCode = send(u.email, code(6));
        return obj("status", true, "message", "A confirmation code has been sent to your email");
    }

    /** The store's forgot-password page: a form for the e-mail address; its submit mails a reset code. */
    private String passwordPage(Map<String, Object> sent) {
        return "<!DOCTYPE html><html><body>" + (sent == null ? "" : "<p>" + sent.get("message") + "</p>")
                + "<form action=\"/users/password\" method=\"post\"><input type=\"email\" name=\"user[email]\">"
                + "<input type=\"submit\" value=\"Send me reset password instructions\"></form></body></html>";
    }

    // ---- replies -----------------------------------------------------------------------------

    private Map<String, Object> failed(String message) {
        return obj("sign_in", false, "message", message);
    }

    /**
     * The reply both sign-in generations parse: the new one reads user (altelin_id, profile,
     * login_mode), device_id, authentication_token and is_setup_complete; the legacy one also
     * reads is_primary/is_enrolled, user.edutorid and rollno, and institution, center, class_arry
     * and sections_arry, which it stores as users of their own.
     */
    private Map<String, Object> signedIn(User u, Map<String, String> p, String mode) {
        u.mode = mode;
        String androidId = p.containsKey("device[android_id]") ? p.get("device[android_id]") : p.get("device[mac_id]");
        String deviceId = null;
        boolean primary = false;
        if (androidId != null) {
            deviceId = devices.computeIfAbsent(androidId, k -> "DEV-" + (devices.size() + 1));
            primary = primaryUsers.computeIfAbsent(androidId, k -> u.id) == u.id;
        }
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes(24));
        tokens.put(token, u);
        List<Object> classes = new ArrayList<>(), sections = new ArrayList<>();
        if (u.className != null) {
            classes.add(obj("class", group("CLS", u.className)));
        }
        if (u.sectionName != null) {
            sections.add(obj("section", group("SEC", u.sectionName)));
        }
        return obj("sign_in", true, "message", "Signed in successfully", "authentication_token", token,
                "device_id", deviceId, "is_setup_complete", !blank(u.name) && !blank(u.grade),
                "is_primary", primary, "is_enrolled", inInstitute(u, p), "user", userJson(u),
                "institution", group("INST", instituteName), "center", group("CTR", centerName),
                "class_arry", classes, "sections_arry", sections);
    }

    private Map<String, Object> userJson(User u) {
        String altelinId = "CEN-" + u.id;
        return obj("altelin_id", altelinId, "edutorid", altelinId, "email", u.email, "phone_number", u.phone,
                "rollno", u.rollno == null ? "" : u.rollno, "school_uid", u.schoolUid, "extras", u.extras,
                "institute_id", u.inst, "institution_id", u.inst, "institute_name", instituteName,
                "center_id", centerId, "center_name", centerName,
                "academic_class_id", u.className == null ? 0 : groupId("CLS", u.className), "academic_class_name", u.className,
                "section_id", u.sectionName == null ? 0 : groupId("SEC", u.sectionName), "section_name", u.sectionName,
                "is_activated", u.confirmed, "created_at", u.created, "updated_at", u.created,
                "login_mode", obj("mode", u.mode, "password", u.password != null),
                "profile", obj("user_id", u.id, "first_name", u.name, "firstname", u.name, "device_screen_name", u.name,
                        "grade", u.grade, "phone", u.phone, "photo", u.photo, "updated_at", Instant.parse(u.created).getEpochSecond()));
    }

    /** Institution, center, class and section, which the legacy app keeps as group users. */
    private Map<String, Object> group(String kind, String name) {
        long id = "INST".equals(kind) ? instituteId : "CTR".equals(kind) ? centerId : groupId(kind, name);
        return obj("edutorid", kind + "-" + id, "institution_id", instituteId, "center_id", centerId,
                "profile", obj("user_id", id, "firstname", name, "device_screen_name", name));
    }

    private long groupId(String kind, String name) {
        return groupIds.computeIfAbsent(kind + ":" + name, k -> (long) groupIds.size() + 1);
    }

    // ---- store helpers -----------------------------------------------------------------------

    private User newUser(String email, String password, String name) {
        User u = new User();
        u.id = nextId++;
        u.email = email;
        u.password = password;
        u.name = name;
        u.inst = instituteId;
        u.created = Instant.now().toString();
        users.add(u);
        return u;
    }

    User byEmail(String email) {
        for (User u : users) {
            if (u.email != null && u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    private User byPhone(String phone) {
        for (User u : users) {
            if (u.phone != null && u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    private User byLoginId(String loginId) {
        for (User u : users) {
            if (("CEN-" + u.id).equalsIgnoreCase(loginId) || (u.email != null && u.email.equalsIgnoreCase(loginId))
                    || (u.rollno != null && u.rollno.equalsIgnoreCase(loginId))) {
                return u;
            }
        }
        return null;
    }

    private boolean inInstitute(User u, Map<String, String> p) {
        String inst = p.get("user[inst]");
        return blank(inst) || inst.equals(String.valueOf(u.inst));
    }

    private boolean forThisApp(Map<String, String> p) {
        String pkg = p.containsKey("package_id") ? p.get("package_id") : p.get("user[package_id]");
        return pkg == null || pkg.equals(packageId);
    }

    private boolean phoneCodeMatches(String phone, String code) {
        return phone != null && code != null && code.equals(phoneCodes.get(phone));
    }

    private byte[] bytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private String code(int digits) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            s.append(random.nextInt(10));
        }
        return s.toString();
    }

    /** The mail/SMS gateway: keeps the code for lastCodeSentTo and prints it. */
    private String send(String address, String code) {
        outbox.put(address.toLowerCase(), code);
        System.out.println("backend: code " + code + " sent to " + address);
        return code;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static List<Object> list(Object... values) {
        List<Object> l = new ArrayList<>();
        for (Object v : values) {
            l.add(v);
        }
        return l;
    }

    /** Query string plus the body: a form (Volley's getParams) or a JSON object (postJsonResponse). */
    @SuppressWarnings("unchecked")
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        form(exchange.getRequestURI().getRawQuery(), p);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        String body = bytes.toString("UTF-8");
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.contains("json") && body.trim().startsWith("[")) {
            p.put("_json", body);   // a list (rows the app syncs): the areas read it whole
        } else if (type != null && type.contains("json")) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) new Json(body).value()).entrySet()) {
                Object v = e.getValue();
                p.put(e.getKey(), v == null ? null : v instanceof String ? (String) v : Json.write(v));
            }
        } else if (type != null && type.startsWith("multipart/form-data")) {
            ScreensArea.multipart(bytes.toByteArray(), type, p);
        } else {
            form(body, p);
        }
        return p;
    }

    private static void form(String encoded, Map<String, String> p) throws IOException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** JSON text to Map/List/String/Number/Boolean/null and back. */
    static class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                skip();
                if (s.charAt(i) == '}') {
                    i++;
                    return m;
                }
                do {
                    skip();
                    String key = (String) value();
                    skip();
                    expect(':');
                    m.put(key, value());
                    skip();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != '}') {
                    throw new IllegalArgumentException("bad JSON at " + i);
                }
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                skip();
                if (s.charAt(i) == ']') {
                    i++;
                    return l;
                }
                do {
                    l.add(value());
                    skip();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != ']') {
                    throw new IllegalArgumentException("bad JSON at " + i);
                }
                return l;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                i++;
                for (char d; (d = s.charAt(i++)) != '"'; ) {
                    if (d == '\\') {
                        d = s.charAt(i++);
                        switch (d) {
                            case 'n': b.append('\n'); break;
                            case 't': b.append('\t'); break;
                            case 'r': b.append('\r'); break;
                            case 'b': b.append('\b'); break;
                            case 'f': b.append('\f'); break;
                            case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                            default: b.append(d);
                        }
                    } else {
                        b.append(d);
                    }
                }
                return b.toString();
            }
            for (String word : new String[] {"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return "null".equals(word) ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String n = s.substring(start, i);
            if (n.isEmpty()) {
                throw new IllegalArgumentException("bad JSON at " + i);
            }
            return n.contains(".") || n.contains("e") || n.contains("E") ? (Object) Double.valueOf(n) : (Object) Long.valueOf(n);
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private void expect(char c) {
            if (s.charAt(i++) != c) {
                throw new IllegalArgumentException("expected " + c + " at " + i);
            }
        }

        @SuppressWarnings("unchecked")
        static String write(Object v) {
            if (v == null || v instanceof Number || v instanceof Boolean) {
                return String.valueOf(v);
            }
            StringBuilder b = new StringBuilder();
            if (v instanceof Map) {
                b.append('{');
                for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                    b.append(b.length() > 1 ? "," : "").append(write(e.getKey())).append(':').append(write(e.getValue()));
                }
                return b.append('}').toString();
            }
            if (v instanceof List) {
                b.append('[');
                for (Object o : (List<Object>) v) {
                    b.append(b.length() > 1 ? "," : "").append(write(o));
                }
                return b.append(']').toString();
            }
            b.append('"');
            for (char c : v.toString().toCharArray()) {
                if (c == '"' || c == '\\') {
                    b.append('\\').append(c);
                } else if (c < 0x20) {
                    b.append(String.format("\\u%04x", (int) c));
                } else {
                    b.append(c);
                }
            }
            return b.append('"').toString();
        }
    }
}

// Stand-in for the app's REST backend, which can't be had here. Test-only code.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * A small REST server on 127.0.0.1 that answers the app's auth, settings, company, lookup and
 * profile calls under {@code /api/v1/}, wrapping every JSON reply in the app's
 * {@code {"meta":{...},"data":...}} envelope. Uploaded files are served from {@code /files/}.
 */
public final class BackendServer {
    public static final String API_PREFIX = "/api/v1/";
    private static final String CLIENT_ID = "clientId";

    private final HttpServer server;
    private final ExecutorService executor;
    private final BackendState state = new BackendState();
    private final Gson gson = new Gson();

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        state.setPublicBase("http://127.0.0.1:" + port());
    }

    /** Starts a server on the given port (0 = any free port), bound to 127.0.0.1 only. */
    public static BackendServer start(int port) {
        try {
            BackendServer s = new BackendServer(port);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start stand-in backend on port " + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** {@code http://127.0.0.1:<port>/api/v1/}; app paths such as {@code auth/login} are relative to it. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + API_PREFIX;
    }

    public BackendState state() {
        return state;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        try {
            executor.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer s = start(port);
        System.out.println(s.baseUrl());
    }

    // ---------------------------------------------------------------- plumbing

    /** A success reply: data plus meta.message, and meta.totalCount where the data is not the whole list. */
    static final class Ok {
        final String message;
        final JsonElement data;
        final Integer total;

        Ok(String message, JsonElement data) {
            this(message, data, null);
        }

        Ok(String message, JsonElement data, Integer total) {
            this.message = message;
            this.data = data;
            this.total = total;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Request req = null;
        try {
            String rawPath = ex.getRequestURI().getRawPath();
            if (rawPath.startsWith("/files/") && ex.getRequestMethod().equalsIgnoreCase("GET")) {
                serveFile(ex, rawPath.substring("/files/".length()));
                return;
            }
            if (!rawPath.startsWith(API_PREFIX)) throw ApiError.notFound("Not found: " + rawPath);
            req = Request.parse(ex, rawPath.substring(API_PREFIX.length()));
            Ok ok = route(req);
            send(ex, 200, envelope(200, ok.message, ok.data, req, null, ok.total));
        } catch (ApiError e) {
            send(ex, e.status, envelope(e.status, e.getMessage(), null, req, e.type, null));
        } catch (RuntimeException e) {
            send(ex, 500, envelope(500, "Internal server error: " + e, null, req, "InternalServerError", null));
        } finally {
            ex.close();
        }
    }

    private JsonObject envelope(int status, String message, JsonElement data, Request req, String type, Integer total) {
        JsonObject meta = new JsonObject();
        meta.addProperty("status", status);
        meta.addProperty("message", message == null ? "" : message);
        meta.addProperty("offset", req == null ? 0 : intOr(req.query.get("offset"), 0));
        meta.addProperty("limit", req == null ? 20 : intOr(req.query.get("limit"), 20));
        meta.addProperty("totalCount", total != null ? total : area(HistoryRoutes.class).totalCount(req, data));
        meta.addProperty("unreadCount", req == null ? 0 : area(NotificationRoutes.class).unreadCount(req));
        if (type != null) meta.addProperty("type", type);
        JsonObject root = new JsonObject();
        root.add("meta", meta);
        // An empty object rather than null: hand-written parsers read "data" as an object.
        root.add("data", data == null ? new JsonObject() : data);
        return root;
    }

    private static void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] bytes = state.file(name);
        if (bytes == null) throw ApiError.notFound("File not found");
        ex.getResponseHeaders().set("Content-Type", state.fileType(name));
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static int intOr(String s, int dflt) {
        Long n = BackendState.toLong(s);
        return n == null ? dflt : n.intValue();
    }

    /** The endpoints of one part of the app; each answers null for a request it doesn't serve. */
    interface Routes {
        Ok route(Request r, String key);
    }

    private final Routes[] areas = {
        new DoctorRoutes(this), new ConsultationRoutes(this), new HistoryRoutes(this),
        new AppointmentRoutes(this), new ForumRoutes(this), new NotificationRoutes(this), new ScheduleRoutes(this),
        new CallRoutes(this),
    };

    /** The area of the given type, for areas that raise events in another (e.g. notifications). */
    <T extends Routes> T area(Class<T> type) {
        for (Routes area : areas) if (type.isInstance(area)) return type.cast(area);
        throw new IllegalArgumentException(type.getName());
    }

    /** The signed-in caller; 401 NotAuthorizedException for an unknown or revoked token. */
    BackendState.Account requireUser(Request r) {
        return state.byToken(r.token());
    }

    private BackendState.Account user(Request r) {
        return state.byToken(r.token());
    }

    // ---------------------------------------------------------------- routes

    private Ok route(Request r) {
        String key = r.method + " " + r.path;
        switch (key) {
            case "GET auth/ping":
                user(r);
                return new Ok("Success", null);
            case "POST auth/signup":
                return signup(r, false);
            case "POST auth/social-signup":
                return signup(r, true);
            case "POST auth/login":
                return login(r);
            case "POST auth/social-login":
                return socialLogin(r);
            case "POST auth/forgot-password":
                state.forgotPassword(r.param("email", "username"));
                return new Ok("A verification code has been sent to your email.", null);
            case "POST auth/set-password":
                state.setPassword(r.param("email", "username"), r.param("code", "verificationCode"),
                        r.param("password", "newPassword"));
                return new Ok("Password has been reset successfully.", null);
            case "POST auth/change-password":
                state.changePassword(user(r), r.param("currentPassword", "oldPassword"),
                        r.param("newPassword", "password"));
                return new Ok("Password changed successfully.", null);
            case "POST auth/logout":
                return logout(r);
            case "POST auth/user-status": {
                BackendState.Account a = user(r);
                String online = r.param("online", "isOnline", "status");
                state.setPresence(a, online != null && Boolean.parseBoolean(online.trim()), r.param("deviceId"));
                return new Ok("Status updated", null);
            }
            case "POST auth/register-fcm-token": {
                BackendState.Account a = user(r);
                String token = r.param("fcmToken", "fcmtoken", "token", "registrationId");
                if (token == null) throw ApiError.badRequest("fcmToken is required");
                state.setFcmToken(a, token, r.param("fcmGateway"));
                JsonObject data = new JsonObject();
                data.addProperty("message", "Token registered");
                return new Ok("Token registered", data);
            }
            case "PUT settings":
            case "POST settings":
                return settings(r);
            case "GET companies":
                return new Ok("Success", state.companies());
            case "GET lookups": {
                JsonArray list = state.lookups(r.param("type"), r.param("code"));
                return new Ok("Success", list);
            }
            case "GET profile/patient":
                return getProfile(r, BackendState.ROLE_PATIENT);
            case "GET profile/doctor":
                return getProfile(r, BackendState.ROLE_DOCTOR);
            case "PUT profile/patient":
            case "POST profile/patient":
                return putProfile(r, BackendState.ROLE_PATIENT);
            case "PUT profile/doctor":
            case "POST profile/doctor":
                return putProfile(r, BackendState.ROLE_DOCTOR);
            default:
                for (Routes area : areas) {
                    Ok ok = area.route(r, key);
                    if (ok != null) return ok;
                }
                throw ApiError.notFound("No such endpoint: " + key);
        }
    }

    private Ok signup(Request r, boolean social) {
        Map<String, String> f = new HashMap<>();
        f.put("firstName", r.param("firstName", "givenName", "given_name", "firstname"));
        f.put("lastName", r.param("lastName", "familyName", "family_name", "lastname"));
        f.put("username", r.param("username", "userName"));
        f.put("email", r.param("email", "emailAddress"));
        f.put("password", social ? null : r.param("password"));
        f.put("role", r.param("role", "userRole", "custom:role"));
        f.put("companyId", r.param("companyId", "company"));
        f.put("companyName", r.param("companyName"));
        f.put("employeeId", r.param("employeeId", "custom:employeeId"));
        f.put("pmdcLicense", r.param("pmdcLicense", "pmdc", "pmdcLicenseNo", "PMDCLicenseNo", "custom:PMDCLicenseNo"));
        f.put("phone", r.param("phone", "phoneNumber", "phone_number", "mobile"));
        BackendState.Account a = state.register(f, social);
        return new Ok("User registered successfully", state.login(a));
    }

    private Ok login(Request r) {
        String login = r.param("email", "username", "userName");
        String password = r.param("password");
        BackendState.Account a = state.checkPassword(login, password);
        return new Ok("Login successful", state.login(a));
    }

    private Ok socialLogin(Request r) {
        String username = r.param("username", "userName", "email");
        BackendState.Account a = state.findByUsername(username);
        if (a == null) throw ApiError.notFound("User not found");
        return new Ok("Login successful", state.login(a));
    }

    /** Records the call; never revokes the token. */
    private Ok logout(Request r) {
        BackendState.Account a = null;
        try {
            a = user(r);
        } catch (ApiError ignored) {
            // a logout with a stale token is still recorded and answered with 200
        }
        state.recordLogout(a);
        return new Ok("Logged out", null);
    }

    private Ok settings(Request r) {
        BackendState.Account a = user(r);
        Map<String, String> values = new LinkedHashMap<>();
        for (String k : new String[]{"muteNotifications", "instantConsultation", "timeToBookAppointment", "timeZone"}) {
            String v = r.param(k);
            if (v != null) values.put(k, v);
        }
        state.updateSettings(a, values);
        return new Ok("Settings updated", null);
    }

    private Ok getProfile(Request r, String role) {
        BackendState.Account me = user(r);
        String id = r.param("id", "userId");
        BackendState.Account target = id == null ? me : state.byId(id);
        JsonObject profile = target == null || !role.equals(target.role()) ? null : state.profileOf(target);
        if (profile == null) throw ApiError.notFound("Profile not found");
        JsonObject range = role.equals(BackendState.ROLE_DOCTOR) ? area(ScheduleRoutes.class).range(target.id()) : null;
        if (range != null) profile.add("scheduleRange", range);
        return new Ok("Success", profile);
    }

    private Ok putProfile(Request r, String role) {
        BackendState.Account me = user(r);
        if (!role.equals(me.role())) {
            throw ApiError.badRequest("This account is not a " + role);
        }
        Map<String, String> fields = new LinkedHashMap<>(r.fields);
        return new Ok("Profile updated successfully", state.updateProfile(me, fields, r.files.get("photo")));
    }
}

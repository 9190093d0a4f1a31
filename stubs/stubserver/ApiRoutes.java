/* Part of the stand-in server (see StubServer.java): the SDK's own API and the install-referrer endpoint. */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * The SDK's own API under /api/v1 and the install-referrer endpoint. Every /api/v1 call needs a
 * known x-nordedex-app-secret-key; all but /users, /auth/login and /auth/token also need a live
 * bearer access token. The state lasts as long as the JVM (it survives a server restart).
 */
public class ApiRoutes {
    public static final String API = "/api/v1";
    /** The path of NetworkConstants.INSTALL_REFERRER_BASE_URL. */
    public static final String REFERRER = "/ContentAPI/App.asmx/AppInstallTracking";
    /** Known app secrets: the app_secret string resource. */
    private static final Set<String> secrets = Set.of("app_secret_key");
    /** Lifetime of each access token issued. */
    public static volatile long tokenTtlSeconds = 3600;
    /** Users by id (the SDK's nordedex id). */
    public static final Map<String, User> users = new ConcurrentHashMap<>();
    /** The query parameters of each install-referrer report, in arrival order. */
    public static final List<Map<String, String>> referrers = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, User> devices = new ConcurrentHashMap<>();

    public static class User {
        public final String id = UUID.randomUUID().toString();
        public final String secret;
        public final JsonObject profile = new JsonObject();
        public JsonObject app = new JsonObject();
        public final List<JsonObject> events = Collections.synchronizedList(new ArrayList<>());
        /** Null until /notifications/activate or /deactivate. */
        public volatile Boolean pushEnabled;
        public volatile String pushToken;
        public volatile String accessToken, refreshToken;
        volatile long expiresAt;

        User(String secret) {
            this.secret = secret;
            profile.addProperty("nordedex_id", id);
            profile.addProperty("created_on", Instant.now().toString());
            profile.addProperty("updated_on", Instant.now().toString());
        }
    }

    static void register(StubServer server) {
        for (String prefix : new String[]{"/users", "/auth/", "/apps", "/notifications/", "/events"}) {
            server.route("*", API + prefix, ApiRoutes::api);
        }
        server.route("*", REFERRER, ex -> {
            referrers.add(ex.queryParams());
            reply(ex, 200, "{\"success\":true}");
        });
    }

    private static synchronized void api(StubServer.Exchange ex) throws IOException {
        String secret = ex.header("x-nordedex-app-secret-key");
        if (secret == null || !secrets.contains(secret)) {
            reply(ex, 401, "{\"error\":\"unknown app secret\"}");
            return;
        }
        String call = ex.method + " " + ex.path.substring(API.length());
        JsonObject in = ex.body.length == 0 ? new JsonObject() : JsonParser.parseString(ex.bodyText()).getAsJsonObject();
        User u;
        switch (call) {
            case "POST /users":
                u = new User(secret);
                users.put(u.id, u);
                devices.put(secret + "/" + text(in, "device_id"), u);
                break;
            case "POST /auth/login":
                u = devices.get(secret + "/" + text(in, "device_id"));
                break;
            case "POST /auth/token":
                u = find(secret, x -> text(in, "refresh_token").equals(x.refreshToken));
                break;
            default:
                String auth = String.valueOf(ex.header("Authorization"));
                u = find(secret, x -> auth.equals("Bearer " + x.accessToken) && System.currentTimeMillis() < x.expiresAt);
        }
        if (u == null) {
            reply(ex, 401, "{\"error\":\"unknown device or token\"}");
            return;
        }
        switch (call) {
            case "POST /users":
            case "POST /auth/login":
            case "POST /auth/token":
                issueTokens(ex, u, !call.endsWith("token"));
                break;
            case "PUT /users/_self":
                merge(u.profile, in);
                // fall through: reply with the stored profile
            case "GET /users/_self":
                reply(ex, 200, u.profile.toString());
                break;
            case "PUT /apps/_self":
                if (!u.app.has("created_on")) {
                    u.app.addProperty("created_on", Instant.now().toString());
                }
                merge(u.app, in);
                // fall through
            case "GET /apps/_self":
                reply(ex, 200, u.app.toString());
                break;
            case "DELETE /apps":
                u.app = new JsonObject();
                reply(ex, 200, "{\"deleted\":true}");
                break;
            case "POST /notifications/activate":
            case "POST /notifications/deactivate":
                u.pushEnabled = call.endsWith("/activate");
                u.pushToken = text(in, "fcm_token");
                reply(ex, 200, "{\"enabled\":" + u.pushEnabled + "}");
                break;
            case "POST /events":
                u.events.add(in);
                reply(ex, 200, "{\"stored\":true}");
                break;
            default:
                reply(ex, 404, "{\"error\":\"no such call\"}");
        }
    }

    private static User find(String secret, Predicate<User> test) {
        return users.values().stream().filter(x -> x.secret.equals(secret) && test.test(x)).findFirst().orElse(null);
    }

    /** New tokens for the user; the old ones stop working. */
    private static void issueTokens(StubServer.Exchange ex, User u, boolean withUser) throws IOException {
        u.accessToken = UUID.randomUUID().toString();
        u.refreshToken = UUID.randomUUID().toString();
        u.expiresAt = System.currentTimeMillis() + tokenTtlSeconds * 1000;
        JsonObject token = new JsonObject();
        token.addProperty("access_token", u.accessToken);
        token.addProperty("refresh_token", u.refreshToken);
        token.addProperty("expires_in", tokenTtlSeconds);
        token.addProperty("custom_token", "custom-" + u.id);
        JsonObject out = new JsonObject();
        out.add("token", token);
        if (withUser) {
            out.add("user", u.profile);
        }
        reply(ex, 200, out.toString());
    }

    /** Stores the sent values, except the ones the server owns. */
    private static void merge(JsonObject into, JsonObject values) {
        for (Map.Entry<String, JsonElement> e : values.entrySet()) {
            if (!e.getKey().equals("nordedex_id") && !e.getKey().equals("created_on") && !e.getKey().equals("updated_on")) {
                into.add(e.getKey(), e.getValue());
            }
        }
        into.addProperty("updated_on", Instant.now().toString());
    }

    private static String text(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }

    private static void reply(StubServer.Exchange ex, int status, String json) throws IOException {
        ex.send(status, "application/json; charset=utf-8", json);
    }
}

/* Stand-in server: a small working replacement, on this machine, for the servers the SDK talks to
 * (its own API, the install-referrer endpoint, ad tags, trackers, media, subscriptions, rewards).
 * One program on Java's built-in HTTP server, listening on 127.0.0.1. Each area's endpoints are in
 * a *Routes class of this package. Start: java -cp target/classes stubserver.StubServer 8080
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StubServer {

    /** Handles one request. */
    public interface Route {
        void handle(Exchange ex) throws IOException;
    }

    private final HttpServer http;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    /** Every request received, as "METHOD /path?query", in arrival order. */
    public final List<String> hits = Collections.synchronizedList(new ArrayList<>());
    /** Files served at GET /files/<name> (media, images, fonts, sounds), with their content type. */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> fileTypes = new ConcurrentHashMap<>();

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::dispatch);
        route("GET", "/files/", ex -> {
            String name = ex.path.substring("/files/".length());
            byte[] data = files.get(name);
            if (data == null) {
                ex.send(404, "text/plain", "no file");
            } else {
                ex.send(200, fileTypes.get(name), data);
            }
        });
        ApiRoutes.register(this);
        ZedoRoutes.register(this);
        StoreRoutes.register(this);
        RewardsRoutes.register(this);
        http.start();
    }

    /** Starts a server on the port (0: any free port). */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:port */
    public String base() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /** Serves the data at GET /files/<name> and returns its URL. */
    public String file(String name, String contentType, byte[] data) {
        files.put(name, data);
        fileTypes.put(name, contentType);
        return base() + "/files/" + name;
    }

    /** Serves requests of the method ("*" for any) whose path starts with the prefix; the longest prefix wins. */
    public synchronized void route(String method, String pathPrefix, Route route) {
        routes.put(method + " " + pathPrefix, route);
    }

    private void dispatch(HttpExchange he) throws IOException {
        Exchange ex = new Exchange(he);
        hits.add(ex.method + " " + ex.path + (ex.query.isEmpty() ? "" : "?" + ex.query));
        Route best = null;
        int bestLength = -1;
        synchronized (this) {
            for (Map.Entry<String, Route> e : routes.entrySet()) {
                int space = e.getKey().indexOf(' ');
                String method = e.getKey().substring(0, space);
                String prefix = e.getKey().substring(space + 1);
                if ((method.equals("*") || method.equals(ex.method)) && ex.path.startsWith(prefix) && prefix.length() > bestLength) {
                    best = e.getValue();
                    bestLength = prefix.length();
                }
            }
        }
        try {
            if (best == null) {
                ex.send(404, "text/plain", "no route");
            } else {
                best.handle(ex);
            }
        } catch (RuntimeException e) {
            ex.send(400, "text/plain", String.valueOf(e));
        } finally {
            he.close();
        }
    }

    /** One request and its reply. */
    public static class Exchange {
        public final HttpExchange raw;
        public final String method;
        public final String path;
        public final String query;
        public final byte[] body;

        Exchange(HttpExchange he) throws IOException {
            raw = he;
            method = he.getRequestMethod();
            path = he.getRequestURI().getRawPath();
            query = he.getRequestURI().getRawQuery() == null ? "" : he.getRequestURI().getRawQuery();
            body = readAll(he.getRequestBody());
        }

        public String header(String name) {
            return raw.getRequestHeaders().getFirst(name);
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The query string's parameters, decoded. */
        public Map<String, String> queryParams() {
            return decodeForm(query);
        }

        /** The body as form fields (application/x-www-form-urlencoded), decoded. */
        public Map<String, String> formParams() {
            return decodeForm(bodyText());
        }

        public void send(int status, String contentType, String text) throws IOException {
            send(status, contentType, text.getBytes(StandardCharsets.UTF_8));
        }

        public void send(int status, String contentType, byte[] data) throws IOException {
            raw.getResponseHeaders().set("Content-Type", contentType);
            raw.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
            if (data.length > 0) {
                try (OutputStream out = raw.getResponseBody()) {
                    out.write(data);
                }
            }
        }

        public void json(int status, Object json) throws IOException {
            send(status, "application/json", String.valueOf(json));
        }
    }

    public static Map<String, String> decodeForm(String text) {
        Map<String, String> out = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return out;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return out;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in server on " + server.base());
    }
}

/*
 * Stand-in for droid's backend (the API host behind prefs key_base_url, see shared/api/droid-api.md):
 * a small HTTP server on loopback that answers MainApiClient and SourcesApiClient from its own state
 * (Api) and serves the media the JSON points at (chapter audio, samples, chapter HTML, EPUB, covers,
 * avatars). Start in-process with DroidServer.start(port, dataDir), or standalone:
 * java -cp gson-2.8.9.jar:<classes> stubs.droidserver.DroidServer <port> [dataDir]
 */
package stubs.droidserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves HTTP on the loopback address and hands the Api object its base URL built from the port
 * actually bound, so a requested port of 0 still yields a usable URL. Each request is parsed into
 * a Req, with a query that arrives percent-encoded inside the path decoded like the real query,
 * form bodies going to f and multipart file parts to files, and is then answered by Api.handle. An
 * Api.Err becomes a JSON error carrying its own status code, and any other exception becomes a
 * 500. Byte answers honour one Range of the form bytes=a-b, bytes=a- or bytes=-n and return 206
 * with Content-Range; a HEAD request gets headers only. Parameters in the path or query keep the
 * first value sent for each key.
 */
public final class DroidServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(6);
    private final Api api;

    private DroidServer(int port, Path dataDir) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        api = new Api(dataDir, "http://127.0.0.1:" + http.getAddress().getPort() + "/");
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts the server on 127.0.0.1:port (0 picks a free port) with the catalogue in dataDir. */
    public static DroidServer start(int port, Path dataDir) throws IOException {
        return new DroidServer(port, dataDir);
    }

    /** As above, data from -Ddroid.server.data or stubs/droid-server/data under the working dir. */
    public static DroidServer start(int port) throws IOException {
        return start(port, Path.of(System.getProperty("droid.server.data", "stubs/droid-server/data")));
    }

    /** http://127.0.0.1:port/ with the trailing slash droid's key_base_url needs. */
    public String baseUrl() {
        return api.base;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Records a paid purchase, as a verified store receipt would; for test code only. */
    public void grantPurchase(String emailOrCustomerId, int bookId, String purchaseToken) {
        api.grantPurchase(emailOrCustomerId, bookId, purchaseToken);
    }

    /** Records a paid "ticket" or "unlimited" subscription lasting seconds; for test code only. */
    public void grantSubscription(String emailOrCustomerId, String subtype, long seconds) {
        api.grantSubscription(emailOrCustomerId, subtype, seconds);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        DroidServer s = args.length > 1 ? start(port, Path.of(args[1])) : start(port);
        System.out.println("droid stand-in server at " + s.baseUrl());
    }

    /** One request as the handlers see it: decoded path, query, form fields and file parts. */
    static final class Req {
        String method, path, contentType;
        final Map<String, String> q = new HashMap<>(), f = new HashMap<>(), h = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        String q(String k) {
            String v = q.get(k);
            return v != null ? v : f.get(k);
        }

        int qi(String k, int def) {
            try {
                return Integer.parseInt(q(k).trim());
            } catch (RuntimeException e) {
                return def;
            }
        }
    }

    /** An answer with an HTTP status and either JSON or raw bytes. */
    static final class Resp {
        int code = 200;
        JsonElement json;
        byte[] bytes;
        String type;

        static Resp json(int code, JsonElement j) {
            Resp r = new Resp();
            r.code = code;
            r.json = j;
            return r;
        }

        static Resp bytes(byte[] b, String type) {
            Resp r = new Resp();
            r.bytes = b;
            r.type = type;
            return r;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Resp resp;
        String range = null;
        try {
            Req r = parse(ex);
            range = r.h.get("range");
            resp = api.handle(r);
        } catch (Api.Err e) {
            JsonObject o = new JsonObject();
            o.addProperty("status", "error");
            o.addProperty("message", e.getMessage());
            resp = Resp.json(e.code, o);
        } catch (Exception e) {
            e.printStackTrace();
            JsonObject o = new JsonObject();
            o.addProperty("status", "error");
            o.addProperty("message", String.valueOf(e));
            resp = Resp.json(500, o);
        }
        byte[] body = resp.bytes != null ? resp.bytes : GSON.toJson(resp.json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", resp.bytes != null ? resp.type : "application/json; charset=utf-8");
        int code = resp.code, from = 0, to = body.length - 1;
        if (resp.bytes != null) {
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            if (range != null && range.startsWith("bytes=") && body.length > 0) {
                String[] p = range.substring(6).split("-", -1);
                from = p[0].isEmpty() ? Math.max(0, body.length - Integer.parseInt(p[1])) : Integer.parseInt(p[0]);
                to = p[0].isEmpty() || p[1].isEmpty() ? body.length - 1 : Math.min(body.length - 1, Integer.parseInt(p[1]));
                code = 206;
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            }
        }
        long len = Math.max(0, to - from + 1);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head ? -1 : len == 0 ? -1 : len);
        if (!head && len > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body, from, (int) len);
            } catch (IOException ignored) {
                // the player closed the stream early
            }
        }
        ex.close();
    }

    /** Decodes the path (the app percent-encodes whole routes, '?' included) and all parameters. */
    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        ex.getRequestHeaders().forEach((k, v) -> r.h.put(k.toLowerCase(), v.get(0)));
        String path = URLDecoder.decode(ex.getRequestURI().getRawPath().replace("+", "%2B"), StandardCharsets.UTF_8);
        int qm = path.indexOf('?');
        if (qm >= 0) {
            form(path.substring(qm + 1), r.q, false);
            path = path.substring(0, qm);
        }
        r.path = path.replaceAll("^/+|/+$", "");
        form(ex.getRequestURI().getRawQuery(), r.q, true);
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = r.contentType = r.h.getOrDefault("content-type", "");
        if (ct.startsWith("application/x-www-form-urlencoded")) {
            form(new String(body, StandardCharsets.UTF_8), r.f, true);
        } else if (ct.startsWith("multipart/")) {
            multipart(body, ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), r);
        }
        return r;
    }

    private static void form(String s, Map<String, String> into, boolean encoded) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq), v = eq < 0 ? "" : kv.substring(eq + 1);
            if (encoded) {
                k = URLDecoder.decode(k, StandardCharsets.UTF_8);
                v = URLDecoder.decode(v, StandardCharsets.UTF_8);
            }
            into.putIfAbsent(k, v);
        }
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int sep = part.indexOf("\r\n\r\n");
            if (sep < 0) continue;
            String head = part.substring(0, sep), data = part.substring(sep + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            String name = head.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            byte[] raw = data.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) r.files.put(name, raw);
            else r.f.put(name, new String(raw, StandardCharsets.UTF_8));
        }
    }
}

/* Stand-in for the app's backend server (none is published): a small HTTP server on this machine that
   answers every api the app calls, computing each answer from an in-memory store seeded from
   classpath resource /backend/seed.json, and serves the app's web pages, placeholder pictures and a placeholder
   video clip (/backend/placeholder.mp4). */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

/**
 * The backend replacement. Start: {@code java -cp <classes>:<fastjson.jar>:stubs/resources backend.BackendServer}
 * (port and base from classpath /api.properties {@code base=http://127.0.0.1:18080/}, 18080 without it).
 *
 * <p>Served addresses:
 * <ul>
 * <li>{@code POST /api/<name>} (form-urlencoded or multipart): {"code":"200"|"300"|"400","message":…,"obj":…}.
 *     app_key must be the lowercase hex MD5 of {@code <name>}, else "400". Calls that need a user check
 *     session_key (+ uid/id): stale or unknown → "300" 登录已失效，请重新登录.</li>
 * <li>{@code GET /page/<name>/…}: HTML pages (order, my_about, user_message/&lt;uid&gt;, user_num/&lt;uid&gt;,
 *     invitation_user/&lt;phone&gt;, wm_share/&lt;time_uid&gt;, banner/&lt;id&gt;, withdrawal/&lt;id&gt;, goods/&lt;id&gt;).</li>
 * <li>{@code GET /img/<name>}: an uploaded picture, or a generated solid-colour placeholder PNG.</li>
 * </ul>
 *
 * <p>Admin (the shop, the courier and the payment provider, played by hand or by tests):
 * <ul>
 * <li>{@code POST /admin/order_state} with {@code id} (order id or order_sn) and {@code state}:
 *     {@code accepted} (order_type 2 已接单), {@code delivering} (6: courier assigned, on the way to the shop;
 *     optional {@code courier}: the courier's id, 20 王师傅 or 21 李师傅, the first one without it),
 *     {@code picked_up} (8: courier has the food, on the way to the user), {@code completed} (9 已完成),
 *     {@code cancelled} (4 已取消, paid money back to the balance), {@code refund_agree} (a pending refund
 *     request is granted: 4 + money back), {@code refund_refuse} (the request is turned down); or the
 *     order_type digit itself. Order types the app reads: 1 未接单, 2 已接单, 6/8 配送中, 9 已完成, 4 已取消;
 *     user_refund 1 退款中. Unpaid orders (Alipay/WeChat not yet paid) have order_type 0 and are not listed.</li>
 * <li>{@code POST /admin/pay} with {@code sn} (an order's order_sn or id, or a recharge's sn): marks an Alipay /
 *     WeChat payment as done (the order becomes 1 未接单; the recharge is added to the balance).</li>
 * </ul>
 * Both answer the same JSON shape as the api. Parameters may also be given in the query string.
 *
 * <p>Each request is logged on one line on System.out; send_code also prints the code.
 */
public class BackendServer {

    private static final int DEFAULT_PORT = 18080;

    private static HttpServer server;
    private static Store store;
    private static int runningPort = -1;

    public static void main(String[] args) throws IOException {
        int port = settingsPort();
        start(port);
        System.out.println("[backend] listening on " + baseAddress());
    }

    /**
     * Starts the server in this JVM on the settings' port unless something already listens there.
     * Returns the port.
     */
    public static synchronized int ensureRunning() {
        int port = settingsPort();
        if (server != null) {
            return runningPort;
        }
        if (isListening(port)) {
            return port;
        }
        try {
            start(port);
        } catch (IOException e) {
            throw new IllegalStateException("backend: cannot listen on port " + port, e);
        }
        return port;
    }

    /** Reloads the store from the seed (every user, order and record made since is dropped). */
    public static synchronized void reset() {
        if (store == null) {
            store = new Store(baseAddress());
        } else {
            synchronized (store) {
                store.load();
            }
        }
    }

    private static synchronized void start(int port) throws IOException {
        if (store == null) {
            store = new Store(baseAddress());
        }
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        s.createContext("/", new Handler());
        s.setExecutor(Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        }));
        s.start();
        server = s;
        runningPort = port;
    }

    private static boolean isListening(int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", port), 300);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** base from /api.properties, ending in "/"; http://127.0.0.1:18080/ without it. */
    static String baseAddress() {
        String base = settings().getProperty("base");
        if (base == null || base.trim().isEmpty()) {
            return "http://127.0.0.1:" + DEFAULT_PORT + "/";
        }
        base = base.trim();
        return base.endsWith("/") ? base : base + "/";
    }

    private static int settingsPort() {
        try {
            int port = URI.create(baseAddress()).getPort();
            return port > 0 ? port : 80;
        } catch (IllegalArgumentException e) {
            return DEFAULT_PORT;
        }
    }

    private static Properties settings() {
        Properties p = new Properties();
        try (InputStream in = BackendServer.class.getResourceAsStream("/api.properties")) {
            if (in != null) {
                p.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException ignored) {
            // no settings: defaults
        }
        return p;
    }

    /** One request: the form fields (query string included) and the uploaded files. */
    static final class Req {
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, Upload> files = new LinkedHashMap<>();

        /** The field's value, "" when absent. */
        String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }
    }

    static final class Upload {
        final String filename;
        final byte[] data;

        Upload(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }
    }

    private static final class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            long t0 = System.currentTimeMillis();
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            String logNote = "";
            int status = 200;
            try {
                Req req = parse(ex);
                if (path.startsWith("/api/")) {
                    String name = path.substring("/api/".length());
                    if (name.endsWith("/")) {
                        name = name.substring(0, name.length() - 1);
                    }
                    name = name.substring(name.lastIndexOf('/') + 1);
                    Api.Reply reply;
                    if (!"POST".equals(method)) {
                        reply = Api.Reply.fail("400", "请使用 POST");
                    } else if (!Store.md5(name).equals(req.p("app_key"))) {
                        reply = Api.Reply.fail("400", "app_key 校验失败");
                    } else {
                        synchronized (store) {
                            reply = new Api(store).call(name, req);
                        }
                    }
                    logNote = "uid=" + firstNonEmpty(req.p("uid"), req.p("id"))
                            + (req.p("city_id").isEmpty() ? "" : " city_id=" + req.p("city_id")) + " -> " + reply.code + " " + reply.message;
                    sendJson(ex, reply);
                } else if (path.startsWith("/admin/")) {
                    String name = path.substring("/admin/".length());
                    Api.Reply reply;
                    synchronized (store) {
                        reply = new Api(store).admin(name, req);
                    }
                    logNote = "-> " + reply.code + " " + reply.message;
                    sendJson(ex, reply);
                } else if (path.startsWith("/page/")) {
                    String html;
                    synchronized (store) {
                        html = new Pages(store).page(path.substring("/page/".length()), req);
                    }
                    if (html == null) {
                        status = 404;
                        html = Pages.notFound();
                    }
                    send(ex, status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                } else if (path.startsWith("/img/")) {
                    byte[] png;
                    String name = path.substring("/img/".length());
                    synchronized (store) {
                        png = store.uploads.get(name);
                    }
                    if (png == null) {
                        png = Store.placeholderPng(name);
                    }
                    send(ex, 200, contentTypeOf(name), png);
                } else if (path.startsWith("/video/")) {
                    // every video (the video banner's) is one short placeholder clip
                    try (InputStream in = BackendServer.class.getResourceAsStream("/backend/placeholder.mp4")) {
                        send(ex, 200, "video/mp4", readAll(in));
                    }
                } else {
                    status = 404;
                    send(ex, 404, "text/html; charset=utf-8", Pages.notFound().getBytes(StandardCharsets.UTF_8));
                }
            } catch (RuntimeException e) {
                status = 500;
                logNote = "error " + e;
                e.printStackTrace();
                send(ex, 500, "application/json; charset=utf-8",
                        JSON.toJSONString(Api.Reply.fail("500", "服务器错误")).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
            System.out.println("[backend] " + method + " " + path + " " + (status == 200 ? "" : status + " ")
                    + logNote + " (" + (System.currentTimeMillis() - t0) + " ms)");
        }
    }

    private static String firstNonEmpty(String a, String b) {
        return a.isEmpty() ? b : a;
    }

    private static String contentTypeOf(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (n.endsWith(".gif")) {
            return "image/gif";
        }
        return "image/png";
    }

    private static void sendJson(HttpExchange ex, Api.Reply reply) throws IOException {
        JSONObject body = new JSONObject(true);
        body.put("code", reply.code);
        body.put("message", reply.message);
        body.put("obj", reply.obj);
        byte[] bytes = JSON.toJSONString(body, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect)
                .getBytes(StandardCharsets.UTF_8);
        send(ex, 200, "application/json; charset=utf-8", bytes);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req req = new Req();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            parseUrlEncoded(query, req.params);
        }
        byte[] body = readAll(ex.getRequestBody());
        if (body.length == 0) {
            return req;
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            parseMultipart(body, boundaryOf(type), req);
        } else {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), req.params);
        }
        return req;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseUrlEncoded(String text, Map<String, String> into) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException | IllegalArgumentException e) {
                into.put(k, v);
            }
        }
    }

    private static String boundaryOf(String contentType) {
        for (String part : contentType.split(";")) {
            String p = part.trim();
            if (p.toLowerCase().startsWith("boundary=")) {
                String b = p.substring("boundary=".length());
                if (b.startsWith("\"") && b.endsWith("\"") && b.length() >= 2) {
                    b = b.substring(1, b.length() - 1);
                }
                return b;
            }
        }
        return "";
    }

    /** Splits a multipart/form-data body into text fields and files. */
    private static void parseMultipart(byte[] body, String boundary, Req req) {
        if (boundary.isEmpty()) {
            return;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the boundary
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int end = next - 2; // CRLF before the next boundary
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd > 0 && headerEnd < end) {
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                int dataStart = headerEnd + 4;
                byte[] data = new byte[Math.max(0, end - dataStart)];
                System.arraycopy(body, dataStart, data, 0, data.length);
                String name = headerParam(headers, "name");
                String filename = headerParam(headers, "filename");
                if (name != null) {
                    if (filename != null) {
                        req.files.put(name, new Upload(filename, data));
                    } else {
                        req.params.put(name, new String(data, StandardCharsets.UTF_8));
                    }
                }
            }
            pos = next;
        }
    }

    private static String headerParam(String headers, String key) {
        String lower = headers.toLowerCase();
        int i = lower.indexOf("; " + key + "=\"");
        int skip = key.length() + 4;
        if (i < 0) {
            i = lower.indexOf(";" + key + "=\"");
            skip = key.length() + 3;
        }
        if (i < 0) {
            return null;
        }
        int from = i + skip;
        int to = headers.indexOf('"', from);
        return to < 0 ? null : headers.substring(from, to);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}

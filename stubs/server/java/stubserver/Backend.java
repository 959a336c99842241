// Backend stand-in for the driver app's servers, which can't be had here: the HTTP API (api.),
// the report server (report.) and the web pages (jump., app., driver., rental-host.) on
// 127.0.0.1:80, and the GPS/status socket on 127.0.0.1:8585. stubs/hosts maps the app's host names
// to 127.0.0.1 (the servers bind where the hosts file points, so builds with other hosts files can run side by
// side). Tests call Backend.start() (once per JVM); a person runs main (see README).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {

    private static final String DATA = "stubs/server/data";
    private static Store store;

    /**
     * Starts both servers on the first call in this JVM and returns the store. The store lives in
     * the system properties, so a copy of this class in another class loader (another Robolectric
     * sandbox) finds the running servers and the same data.
     */
    @SuppressWarnings("unchecked")
    public static synchronized Store start() {
        if (store != null) return store;
        Properties p = System.getProperties();
        synchronized (p) {
            Object root = p.get("stubserver.store");
            if (root == null) {
                try {
                    root = Store.load(new File(DATA));
                    Store s = new Store((Map<String, Object>) root);
                    new SocketServer(s).start();
                    HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("api.shuttle-app.example"), 80), 50);
                    Api api = new Api(s);
                    http.createContext("/", ex -> handle(s, api, ex));
                    http.setExecutor(Executors.newCachedThreadPool(r -> {
                        Thread t = new Thread(r, "stubserver-http");
                        t.setDaemon(true);
                        return t;
                    }));
                    http.start();
                } catch (IOException e) {
                    throw new IllegalStateException("backend stand-in can't start", e);
                }
                p.put("stubserver.store", root);
            }
            store = new Store((Map<String, Object>) root);
        }
        return store;
    }

    /** Test hook: while down, the GPS socket refuses connections as if its server were gone (the HTTP side stays up). */
    public static void socketDown(boolean down) throws IOException {
        SocketServer.setDown(down);
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Backend stand-in: HTTP on 127.0.0.1:80 (api., report., jump., app., driver., rental-host. hosts),"
                + " GPS socket on 127.0.0.1:8585, data from " + new File(DATA).getAbsolutePath());
        System.out.println("SMS codes are printed here when the app asks for one. Ctrl-C stops.");
        Thread.currentThread().join();
    }

    private static void handle(Store s, Api api, HttpExchange ex) throws IOException {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).split(":")[0].toLowerCase();
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = new HashMap<>();
            Map<String, byte[]> upload = new HashMap<>();
            decode(ex.getRequestURI().getRawQuery(), q);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) {
                multipart(body, type.substring(type.indexOf("boundary=") + 9), q, upload);
            } else {
                decode(new String(body, StandardCharsets.UTF_8), q);
            }
            if (path.startsWith("/files/") || host.startsWith("restapi.amap.")) {
                String name = host.startsWith("restapi.amap.") ? "map.png" : path.substring(7);
                byte[] b;
                synchronized (s.root) {
                    b = s.files.get(name);
                }
                for (String dir : new String[]{DATA + "/files/", "src/main/assets/"}) {
                    File f = new File(dir + name);
                    if (b == null && f.isFile() && !name.contains("..")) b = Files.readAllBytes(f.toPath());
                }
                if (b == null) {
                    send(ex, 404, "text/plain", "not found".getBytes());
                    return;
                }
                // ranges let a download resume
                String range = ex.getRequestHeaders().getFirst("Range");
                int from = range == null ? 0 : Math.min(b.length, Integer.parseInt(range.replaceAll("\\D*(\\d+)-.*", "$1")));
                if (from > 0) ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (b.length - 1) + "/" + b.length);
                String mime = URLConnection.guessContentTypeFromName(name);
                send(ex, from > 0 ? 206 : 200, mime == null ? "application/octet-stream" : mime,
                        Arrays.copyOfRange(b, from, b.length));
            } else if (host.startsWith("api.") || host.startsWith("report.")) {
                String json;
                synchronized (s.root) {
                    json = api.call(path, q, upload);
                }
                send(ex, json == null ? 404 : 200, "application/json; charset=utf-8",
                        (json == null ? "{\"ret\":404,\"msg\":\"no such path\"}" : json).getBytes(StandardCharsets.UTF_8));
            } else {
                String html;
                synchronized (s.root) {
                    html = api.page(path, q);
                }
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** "a=1&b=x%20y" into q; the first of a repeated name wins. */
    static void decode(String raw, Map<String, String> q) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            q.putIfAbsent(unescape(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : unescape(pair.substring(eq + 1)));
        }
    }

    static String unescape(String v) {
        try {
            return URLDecoder.decode(v, "UTF-8");
        } catch (Exception e) {
            return v;
        }
    }

    /** Text parts go to q; a file part goes to upload, and its file name to q. */
    private static void multipart(byte[] body, String boundary, Map<String, String> q, Map<String, byte[]> upload) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\""), file = Pattern.compile("filename=\"([^\"]*)\"");
        for (String part : all.split("--" + Pattern.quote(boundary.replace("\"", "")))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h);
            String data = part.substring(h + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            Matcher n = name.matcher(head), f = file.matcher(head);
            if (!n.find()) continue;
            byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
            if (f.find()) {
                upload.put(n.group(1), bytes);
                q.put(n.group(1), f.group(1));
            } else {
                q.put(n.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}

// Part of the replacement of the school's web service (stubs/server): a stand-in server for tests and the start.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the school's web server, on 127.0.0.1 at a free port. Loads every stubs/seed/*.json
 * (tables of rows) and stubs/seed/media/** (files served at the same relative URL path), routes a
 * request by the last segment of its path to the endpoint registered under that name, and serves
 * every stored media path back.
 */
public final class StubServer {
    private static StubServer instance;
    public final Db db = new Db();
    /** Every SMS the gateway got: {mobile, message}. */
    public final List<String[]> sms = Collections.synchronizedList(new ArrayList<String[]>());
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, byte[]> media = new HashMap<>();
    private final HttpServer http;
    private int mediaCount;

    public static synchronized StubServer get() {
        if (instance == null) {
            try {
                instance = new StubServer();
            } catch (Exception e) {
                throw new IllegalStateException("stub server did not start", e);
            }
        }
        return instance;
    }

    private StubServer() throws Exception {
        Path seed = Paths.get(System.getProperty("stubs.dir", "stubs"), "seed");
        try (Stream<Path> files = Files.list(seed)) {
            for (Object f : files.filter(p -> p.toString().endsWith(".json")).sorted().toArray()) {
                JSONObject o = new JSONObject(new String(Files.readAllBytes((Path) f), StandardCharsets.UTF_8));
                for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                    String table = it.next();
                    JSONArray rows = o.getJSONArray(table);
                    for (int i = 0; i < rows.length(); i++) db.table(table).add(rows.getJSONObject(i));
                }
            }
        }
        Path dir = seed.resolve("media");
        if (Files.isDirectory(dir)) {
            try (Stream<Path> files = Files.walk(dir)) {
                for (Object f : files.filter(Files::isRegularFile).toArray())
                    putMedia(dir.relativize((Path) f).toString().replace('\\', '/'), Files.readAllBytes((Path) f));
            }
        }
        Core.register(this);
        More.register(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    /** "http://127.0.0.1:PORT/", ending in "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void on(String file, Handler h) {
        handlers.put(file, h);
    }

    /** Decodes Base64 (line breaks allowed), stores it under URL folder dir, returns the new file name. */
    public String saveMedia(String dir, String base64, String ext) {
        byte[] bytes = Base64.getMimeDecoder().decode(base64);
        String folder = dir.substring(0, dir.length() - 1);
        char prefix = folder.charAt(folder.lastIndexOf('/') + 1);
        synchronized (media) {
            String name;
            do name = prefix + String.valueOf(++mediaCount) + "." + ext; while (media.containsKey(dir + name));
            media.put(dir + name, bytes);
            return name;
        }
    }

    public void putMedia(String path, byte[] bytes) {
        synchronized (media) {
            media.put(path.startsWith("/") ? path.substring(1) : path, bytes);
        }
    }

    /** The teacher whose access token (param "accesstoken") or id (teacher_id / teacherid) matches; null if none. */
    public JSONObject teacher(Req r) {
        JSONObject t = r.get("accesstoken").isEmpty() ? null : db.find("teacher", "access_token", r.get("accesstoken"));
        if (t == null && !r.get("teacher_id").isEmpty()) t = db.find("teacher", "teacher_id", r.get("teacher_id"));
        if (t == null && !r.get("teacherid").isEmpty()) t = db.find("teacher", "teacher_id", r.get("teacherid"));
        return t;
    }

    private void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String key = path.substring(1);
            String type = "text/html; charset=utf-8";
            int code = 200;
            byte[] body;
            synchronized (media) {
                body = media.get(key);
            }
            if (body != null) {
                String ext = key.substring(key.lastIndexOf('.') + 1).toLowerCase();
                type = ext.equals("png") ? "image/png" : ext.matches("jpe?g") ? "image/jpeg"
                        : ext.equals("pdf") ? "application/pdf" : "application/octet-stream";
            } else {
                Handler h = handlers.get(key.substring(key.lastIndexOf('/') + 1));
                String text;
                if (h == null) {
                    code = 404;
                    type = "text/plain; charset=utf-8";
                    text = "Unknown endpoint: " + key;
                } else {
                    try {
                        text = String.valueOf(h.handle(new Req(path, ex.getRequestURI().getRawQuery(), read(ex.getRequestBody()))));
                    } catch (Exception e) {
                        e.printStackTrace();
                        code = 500;
                        type = "text/plain; charset=utf-8";
                        text = "Error in " + key + ": " + e;
                    }
                }
                body = text.getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toString("UTF-8");
    }
}

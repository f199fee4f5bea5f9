package com.zalsaza.video.server;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The replacement of the app's backend (the hosts behind NewApi and LiveApi): one HTTP server
 * that answers NewApi paths at its root and LiveApi routes as POST /index.php?r=route, in the
 * envelope {code, message, data, timestamp} with 1001 for success. State lives in Store.
 */
public class ReplacementServer {
    public static final int OK = 1001, FAILED = 1002, NOT_LOGGED_IN = 4040, WX_UNBOUND = 600, IM_ELSEWHERE = 321735;

    interface Handler { Object handle(Req r); }

    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
        Fail(String message) { this(FAILED, message); }
    }

    /** One request: its query and body fields, uploaded files, the caller and the host it used. */
    static class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        Store.User viewer;
        String base;

        String s(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }

        int i(String k, int def) {
            try { return Integer.parseInt(s(k)); } catch (NumberFormatException e) { return def; }
        }

        Store.User user() {
            if (viewer == null) throw new Fail(NOT_LOGGED_IN, "请先登录");
            return viewer;
        }
    }

    static final Gson SEED_GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final Store store;
    private final Map<String, Handler> routes = new HashMap<>();
    private HttpServer http;

    ReplacementServer(Store store) {
        this.store = store;
        Accounts.register(this, store);
        Videos.register(this, store);
        Wallet.register(this, store);
    }

    void on(String route, Handler h) { routes.put(route, h); }

    public static ReplacementServer start(int port) {
        System.setProperty("java.awt.headless", "true");
        try (InputStream in = ReplacementServer.class.getResourceAsStream("/seed.json")) {
            Store store = SEED_GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Store.class);
            ReplacementServer s = new ReplacementServer(store);
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            // Seeded media are host-relative paths, served by this server.
            String base = "http://127.0.0.1:" + s.port();
            for (Map.Entry<String, Store.User> e : store.users.entrySet()) {
                e.getValue().userId = e.getKey();
                e.getValue().headimg = e.getValue().headimg.replaceAll("^/", base + "/");
            }
            for (Map.Entry<String, Store.Video> e : store.videos.entrySet()) {
                Store.Video v = e.getValue();
                v.id = e.getKey();
                v.coverUrl = v.coverUrl.replaceAll("^/", base + "/");
                v.playUrl = v.playUrl.replaceAll("^/", base + "/");
            }
            for (Store.Gift g : store.gifts) g.cover = g.cover.replaceAll("^/", base + "/");
            for (Store.Record r : store.records) r.img = r.img.replaceAll("^/", base + "/");
            store.version.put("download_url", store.version.get("download_url").replaceAll("^/", base + "/"));
            s.http.createContext("/", s::serve);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    public Store state() { return store; }

    /** The last SMS code sent to phone and not yet used, or null. */
    public String smsCode(String phone) {
        synchronized (store) { return store.sms.get(phone); }
    }

    public static void main(String[] args) {
        ReplacementServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Replacement server listening on http://127.0.0.1:" + s.port() + "/");
    }

    private void serve(HttpExchange ex) throws IOException {
        Map<String, Object> env = new LinkedHashMap<>();
        try {
            Req r = new Req();
            form(ex.getRequestURI().getRawQuery(), r.p);
            r.base = "http://" + ex.getRequestHeaders().getFirst("Host");
            String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("media/")) {
                byte[] bytes;
                synchronized (store) { bytes = store.media.get(path); }
                if (bytes == null && path.endsWith(".png")) bytes = Accounts.png(path.substring(path.lastIndexOf('/') + 1, path.length() - 4), 360, 640);
                if (bytes == null && path.endsWith(".mp4")) synchronized (store) { bytes = Videos.mp4(store, path); }
                send(ex, bytes == null ? 404 : 200, path.endsWith(".png") ? "image/png" : path.endsWith(".mp4") ? "video/mp4" : "image/jpeg", bytes == null ? new byte[0] : bytes);
                return;
            }
            if (path.startsWith("h5/")) {
                String[] page;
                Store.User u;
                synchronized (store) {
                    page = store.h5.get(path.substring(3));
                    u = store.users.get(store.tokens.get(r.s("token")));
                }
                String who = !r.p.containsKey("NeedToken") ? "" : u == null ? "<p>请先登录</p>"
                        : "<p>当前用户：" + u.nickname.replace("&", "&amp;").replace("<", "&lt;") + "</p>";
                send(ex, page == null ? 404 : 200, "text/html; charset=utf-8", page == null ? new byte[0]
                        : ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + page[0] + "</title></head><body><h1>" + page[0]
                        + "</h1><p>" + page[1] + "</p>" + who + "</body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) multipart(body, type, r);
            else form(new String(body, StandardCharsets.UTF_8), r.p);
            String route = path.equals("index.php") ? r.s("r").replaceAll("^/+", "") : path;
            Handler h = routes.get(route);
            if (h == null) throw new Fail(404, "no such endpoint: " + route);
            synchronized (store) {
                String uid = store.tokens.get(ex.getRequestHeaders().getFirst("token"));
                r.viewer = uid == null ? null : store.users.get(uid);
                Object data = h.handle(r);
                env.put("code", OK);
                env.put("message", "success");
                env.put("data", data);
            }
        } catch (Fail f) {
            env.put("code", f.code);
            env.put("message", f.getMessage());
            env.put("data", null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            env.put("code", 500);
            env.put("message", String.valueOf(e));
            env.put("data", null);
        }
        env.put("timestamp", Store.now());
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void form(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Splits a multipart body into text fields and files (bytes kept 1:1 through ISO-8859-1). */
    private static void multipart(byte[] body, String type, Req r) {
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String name = head.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) r.files.put(name, bytes);
            else r.p.put(name, new String(bytes, StandardCharsets.UTF_8));
        }
    }

    /** A JSON object from key, value pairs. */
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) out.put((String) kv[i], kv[i + 1]);
        return out;
    }
}

/*
 * On start, any missing top-level key among users, trains, notes, feedback, devices, version and
 * pages is filled with an empty array or object, so the handlers can read them without null
 * checks. Requests run on a pool of four threads, but handle is synchronized, so they are served
 * one at a time against the shared state. Pages under /page/, files beside the seed under /files/
 * and /app/version need no login. Each call in the API list needs a token header that matches a
 * user; without one it answers errCode 1. Successful answers carry errCode 0 with a data or list
 * field. A bind call replaces the user's token, so the old token stops matching any user. Logout
 * removes the user, so that user's trains no longer appear in /rank/history.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneId;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
 * Stand-in for the app's backend server (not available here): a small HTTP server that
 * answers the app's API calls from an in-memory JSON state loaded from a seed file
 * (see seed.json next to this file). Calls really change that state; nothing is saved.
 *
 * Run (see README): java -cp <classes and gson> server.StubServer stubs/server/seed.json [port]
 * It listens on loopback only, port 8787 by default, and prints each API call it answers. The
 * start command and the tests call start()/stop().
 */
public class StubServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String JSON = "application/json; charset=utf-8";
    private static final List<String> API = Arrays.asList(
            "POST /user/device", "POST /ad/boat", "POST /ad/play", "POST /user/bind/google",
            "POST /user/bind/qq", "POST /user/bind/wx", "POST /user/logout", "POST /user/set",
            "GET /train/list", "GET /rank/history", "POST /train/comment", "POST /feedback");

    public final JsonObject state;
    private final File dir;
    private HttpServer server;
    private ExecutorService pool;

    private StubServer(JsonObject state, File dir) {
        this.state = state;
        this.dir = dir;
    }

    public static StubServer start(int port, File seed) throws IOException {
        JsonObject st;
        try (Reader r = new InputStreamReader(new FileInputStream(seed), StandardCharsets.UTF_8)) {
            st = new JsonParser().parse(r).getAsJsonObject();
        }
        for (String k : new String[] {"users", "trains", "notes", "feedback", "devices", "version", "pages"}) {
            if (!st.has(k)) st.add(k, k.equals("version") || k.equals("pages") ? new JsonObject() : new JsonArray());
        }
        StubServer s = new StubServer(st, seed.getAbsoluteFile().getParentFile());
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.server.createContext("/", s::handle);
        s.pool = Executors.newFixedThreadPool(4);
        s.server.setExecutor(s.pool);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8787;
        start(port, new File(args[0]));
        System.out.println("stub server on http://localhost:" + port + "/");
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            route(ex);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", new byte[0]);
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        if (method.equals("GET") && path.startsWith("/page/")) {
            JsonElement page = state.getAsJsonObject("pages").get(path.substring(6));
            if (page == null || !page.isJsonPrimitive()) {
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                send(ex, 200, "text/html; charset=utf-8", page.getAsString().getBytes(StandardCharsets.UTF_8));
            }
        } else if (method.equals("GET") && path.startsWith("/files/")) {
            String name = path.substring(7);
            File f = new File(dir, name);
            boolean safe = !name.isEmpty() && !name.contains("/") && !name.contains("\\") && !name.startsWith(".");
            if (safe && f.isFile()) {
                send(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } else if (method.equals("GET") && path.equals("/app/version")) {
            json(ex, ok(state.get("version")));
        } else if (API.contains(method + " " + path)) {
            JsonObject user = userOf(ex.getRequestHeaders().getFirst("token"));
            Map<String, String> fields = form(ex);
            JsonObject answer = user == null ? err(1, "请先登录") : api(path, user, fields);
            System.out.println("[server] " + method + " " + path + " " + fields + " -> " + answer);
            json(ex, answer);
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private JsonObject api(String path, JsonObject user, Map<String, String> f) {
        String name = user.get("userName").getAsString();
        switch (path) {
            case "/user/device": {
                JsonObject d = new JsonObject();
                d.addProperty("userName", name);
                for (String k : new String[] {"channel", "app_ver", "app_code", "sys_ver", "brand", "model"}) {
                    d.addProperty(k, f.get(k));
                }
                state.getAsJsonArray("devices").add(d);
                return ok("ok");
            }
            case "/ad/boat": {
                JsonArray boats = child(user, "boats", new JsonArray());
                String boatId = f.get("boatId");
                if (boatId == null) return err(2, "缺少 boatId");
                if (!boats.contains(new JsonPrimitive(boatId))) boats.add(boatId);
                return ok("ok");
            }
            case "/ad/play": {
                int reward;
                try {
                    reward = Integer.parseInt(f.get("reward"));
                } catch (NumberFormatException e) {
                    return err(2, "参数错误");
                }
                int coins = (user.has("coins") ? user.get("coins").getAsInt() : 0) + reward;
                user.addProperty("coins", coins);
                return ok(String.valueOf(coins));
            }
            case "/user/bind/google": {
                JsonObject g = new JsonObject();
                for (String k : new String[] {"userId", "email", "displayName", "familyName", "picture"}) {
                    g.addProperty(k, f.get(k));
                }
                return bind(user, "google", g, f.get("email"));
            }
            case "/user/bind/qq": {
                JsonObject info = parseObject(f.get("info"));
                if (info == null) return err(2, "info 格式错误");
                JsonObject q = new JsonObject();
                q.addProperty("openId", f.get("openId"));
                q.add("info", info);
                JsonElement nick = info.get("nickname");
                boolean hasNick = nick != null && nick.isJsonPrimitive();
                return bind(user, "qq", q, hasNick ? nick.getAsString() : f.get("openId"));
            }
            case "/user/bind/wx": {
                JsonObject w = new JsonObject();
                w.addProperty("code", f.get("code"));
                return bind(user, "wx", w, f.get("code"));
            }
            case "/user/logout":
                state.getAsJsonArray("users").remove(user);
                return ok("ok");
            case "/user/set":
                if (f.containsKey("nickname")) user.addProperty("nickName", f.get("nickname"));
                if (f.containsKey("motto")) user.addProperty("motto", f.get("motto"));
                return ok("ok");
            case "/train/list":
                return trainList(name, f);
            case "/rank/history":
                return rankHistory(f);
            case "/train/comment": {
                JsonObject train = null;
                for (JsonElement e : state.getAsJsonArray("trains")) {
                    JsonObject t = e.getAsJsonObject();
                    if (t.get("id").getAsString().equals(f.get("trainId"))
                            && t.get("userName").getAsString().equals(name)) {
                        train = t;
                    }
                }
                if (train == null) return err(2, "记录不存在");
                JsonObject note = new JsonObject();
                note.addProperty("trainId", f.get("trainId"));
                note.addProperty("userName", name);
                note.addProperty("content", f.get("content"));
                state.getAsJsonArray("notes").add(note);
                return ok("ok");
            }
            case "/feedback": {
                JsonObject fb = new JsonObject();
                fb.addProperty("userName", name);
                fb.addProperty("content", f.get("content"));
                state.getAsJsonArray("feedback").add(fb);
                JsonObject r = ok("ok");
                r.addProperty("errMsg", "感谢您的反馈");
                return r;
            }
            default:
                return err(2, "unknown call");
        }
    }

    /** Records a third-party account on the user and gives it a fresh token. */
    private JsonObject bind(JsonObject user, String type, JsonObject account, String loginName) {
        child(user, "accounts", new JsonObject()).add(type, account);
        user.addProperty("loginType", type);
        user.addProperty("loginName", loginName);
        String token = UUID.randomUUID().toString();
        user.addProperty("token", token);
        return ok(token);
    }

    private JsonObject trainList(String name, Map<String, String> f) {
        long start = num(f.get("start"), 0);
        long end = num(f.get("end"), Long.MAX_VALUE);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : state.getAsJsonArray("trains")) {
            JsonObject t = e.getAsJsonObject();
            long begin = t.get("beginTime").getAsLong();
            if (t.get("userName").getAsString().equals(name) && begin >= start && begin <= end) {
                JsonObject row = new JsonObject();
                for (String k : new String[] {"id", "status", "duration", "tag", "beginTime"}) {
                    row.add(k, t.get(k));
                }
                rows.add(row);
            }
        }
        rows.sort((a, b) -> Long.compare(a.get("beginTime").getAsLong(), b.get("beginTime").getAsLong()));
        return list(rows);
    }

    private JsonObject rankHistory(Map<String, String> f) {
        long start = num(f.get("start"), 0);
        long end = num(f.get("end"), Long.MAX_VALUE);
        ZoneId zone = ZoneId.systemDefault();
        // day start (epoch ms) -> userName -> minutes; only trains inside [start, end] count
        Map<Long, Map<String, Integer>> days = new TreeMap<>();
        for (JsonElement e : state.getAsJsonArray("trains")) {
            JsonObject t = e.getAsJsonObject();
            long begin = t.get("beginTime").getAsLong();
            if (t.get("status").getAsInt() != 1 || begin < start || begin > end) continue;
            long day = Instant.ofEpochMilli(begin).atZone(zone).toLocalDate()
                    .atStartOfDay(zone).toInstant().toEpochMilli();
            days.computeIfAbsent(day, d -> new LinkedHashMap<>())
                    .merge(t.get("userName").getAsString(), t.get("duration").getAsInt(), Integer::sum);
        }
        Map<String, JsonObject> users = new HashMap<>();
        for (JsonElement e : state.getAsJsonArray("users")) {
            users.put(e.getAsJsonObject().get("userName").getAsString(), e.getAsJsonObject());
        }
        List<JsonObject> rows = new ArrayList<>();
        for (Map.Entry<Long, Map<String, Integer>> day : days.entrySet()) {
            List<JsonObject> dayRows = new ArrayList<>();
            for (Map.Entry<String, Integer> u : day.getValue().entrySet()) {
                JsonObject user = users.get(u.getKey());
                if (user == null) continue; // trains of logged-out users have no profile
                JsonObject row = new JsonObject();
                row.addProperty("updateDate", day.getKey());
                row.add("nickname", user.get("nickName"));
                row.add("motto", user.get("motto"));
                row.add("avatar", user.get("avatar"));
                row.addProperty("trainTime", u.getValue());
                dayRows.add(row);
            }
            dayRows.sort((a, b) -> Integer.compare(b.get("trainTime").getAsInt(), a.get("trainTime").getAsInt()));
            rows.addAll(dayRows);
        }
        return list(rows);
    }

    // ---- helpers ----

    private JsonObject userOf(String token) {
        if (token == null) return null;
        for (JsonElement e : state.getAsJsonArray("users")) {
            JsonElement t = e.getAsJsonObject().get("token");
            if (t != null && t.isJsonPrimitive() && t.getAsString().equals(token)) return e.getAsJsonObject();
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends JsonElement> T child(JsonObject o, String key, T empty) {
        if (!o.has(key) || o.get(key).isJsonNull()) o.add(key, empty);
        return (T) o.get(key);
    }

    private static JsonObject parseObject(String text) {
        try {
            JsonElement e = new JsonParser().parse(text == null ? "" : text);
            return e.isJsonNull() ? new JsonObject() : e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            return null;
        }
    }

    private static long num(String s, long fallback) {
        try {
            return s == null ? fallback : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Query string and (for POST) url-encoded form body, merged; body wins. */
    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> map = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : new String[] {ex.getRequestURI().getRawQuery(), body}) {
            if (part == null || part.isEmpty()) continue;
            for (String pair : part.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return map;
    }

    private static JsonObject err(int code, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("errCode", code);
        r.addProperty("errMsg", msg);
        return r;
    }

    private static JsonObject ok(Object data) {
        JsonObject r = err(0, "ok");
        r.add("data", GSON.toJsonTree(data));
        return r;
    }

    private static JsonObject list(List<JsonObject> rows) {
        JsonObject r = err(0, "ok");
        JsonArray a = new JsonArray();
        rows.forEach(a::add);
        r.add("list", a);
        return r;
    }

    private static void json(HttpExchange ex, JsonObject body) throws IOException {
        send(ex, 200, JSON, GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
    }
}

// Stands for the Xtream-style IPTV panel: player_api.php and the live/movie/series/event stream paths,
// answered from catalogue.json and the placeholder media in media/, on 127.0.0.1 only.
package panel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PanelServer {
    private static final Pattern NOW = Pattern.compile("\\{now([+-]\\d+)\\}");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private final JsonObject cat;
    private final Path media;
    private final long startedAt = System.currentTimeMillis() / 1000;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "panel");
        t.setDaemon(true);
        return t;
    });
    private final HttpServer server;

    private PanelServer(int port, Path catalogue) throws IOException {
        cat = JsonParser.parseString(Files.readString(catalogue)).getAsJsonObject();
        Path beside = catalogue.toAbsolutePath().resolveSibling("media");
        media = Files.isDirectory(beside) ? beside : Path.of("stubs/panel/media");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    public static PanelServer start(int port) throws IOException {
        return start(port, Path.of("stubs/panel/catalogue.json"));
    }

    public static PanelServer start(int port, Path catalogue) throws IOException {
        return new PanelServer(port, catalogue);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        PanelServer p = args.length > 1 ? start(port, Path.of(args[1])) : start(port);
        System.out.println("Panel IPTV en " + p.url());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String[] p = ex.getRequestURI().getPath().split("/");
            if (p.length == 2 && p[1].equals("player_api.php")) api(ex, query(ex));
            else if (p.length == 5) stream(ex, p[1], account(p[2], p[3]), p[4]);
            else if (p.length == 3 && p[1].equals("events")) event(ex, p[2]);
            else if (p.length == 3 && p[1].equals("images") && p[2].endsWith(".png")) file(ex, "poster.png", "image/png");
            else send(ex, 404, null, null);
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private JsonObject account(String user, String pass) {
        JsonObject a = find(cat.getAsJsonArray("accounts"), "username", user);
        return a != null && a.get("password").getAsString().equals(pass) ? a : null;
    }

    private long expDate(JsonObject a) {
        // Expiry counts exp_days from this server's start time, so an account's exp_date moves
        // with each restart instead of staying fixed as on a real panel.
        return startedAt + a.get("exp_days").getAsLong() * 86400;
    }

    private String status(JsonObject a) {
        return expDate(a) < System.currentTimeMillis() / 1000 ? "Expired" : a.get("status").getAsString();
    }

    private boolean active(JsonObject a) {
        return a != null && status(a).equals("Active");
    }

    private void api(HttpExchange ex, Map<String, String> q) throws IOException {
        JsonObject a = account(q.get("username"), q.get("password"));
        String action = q.get("action");
        if (action == null) {
            json(ex, 200, login(ex, a));
            return;
        }
        if (!active(a)) {
            send(ex, 401, null, null);
            return;
        }
        JsonElement body;
        switch (action) {
            case "get_live_categories": body = cat.get("live_categories"); break;
            case "get_vod_categories": body = cat.get("vod_categories"); break;
            case "get_series_categories": body = cat.get("series_categories"); break;
            case "get_live_streams": body = cat.get("live_streams"); break;
            case "get_vod_streams": body = without(cat.getAsJsonArray("vod_streams"), "info"); break;
            case "get_series": body = without(cat.getAsJsonArray("series"), "episodes"); break;
            case "get_vod_info": body = vodInfo(q.get("vod_id")); break;
            case "get_series_info": body = seriesInfo(q.get("series_id")); break;
            default: body = new JsonArray();
        }
        if (body == null) json(ex, 404, new JsonObject());
        else json(ex, 200, body);
    }

    private JsonObject login(HttpExchange ex, JsonObject a) {
        JsonObject r = new JsonObject();
        JsonObject u = a == null ? new JsonObject() : copyWithout(a, "exp_days");
        r.add("user_info", u);
        if (a == null) {
            u.addProperty("auth", 0);
            return r;
        }
        u.addProperty("auth", 1);
        u.addProperty("status", status(a));
        u.addProperty("exp_date", String.valueOf(expDate(a)));
        JsonObject s = new JsonObject();
        s.addProperty("url", "127.0.0.1");
        s.addProperty("port", String.valueOf(port()));
        s.addProperty("server_protocol", "http");
        s.addProperty("timezone", ZoneId.systemDefault().getId());
        s.addProperty("timestamp_now", System.currentTimeMillis() / 1000);
        r.add("server_info", s);
        return r;
    }

    private JsonObject vodInfo(String id) {
        JsonObject m = find(cat.getAsJsonArray("vod_streams"), "stream_id", id);
        if (m == null) return null;
        JsonObject r = new JsonObject();
        r.add("info", m.get("info"));
        r.add("movie_data", copyWithout(m, "info"));
        return r;
    }

    /**
     * Replies with info and episodes only; a real panel's series info also carries a seasons list.
     */
    private JsonObject seriesInfo(String id) {
        JsonObject s = find(cat.getAsJsonArray("series"), "series_id", id);
        if (s == null) return null;
        JsonObject r = new JsonObject();
        r.add("info", copyWithout(s, "episodes"));
        r.add("episodes", s.get("episodes"));
        return r;
    }

    private void stream(HttpExchange ex, String kind, JsonObject a, String name) throws IOException {
        int dot = name.lastIndexOf('.');
        String id = dot > 0 ? name.substring(0, dot) : name, ext = name.substring(dot + 1);
        JsonObject item = !active(a) ? null
                : kind.equals("live") ? find(cat.getAsJsonArray("live_streams"), "stream_id", id)
                : kind.equals("movie") ? find(cat.getAsJsonArray("vod_streams"), "stream_id", id)
                : kind.equals("series") ? episode(id) : null;
        if (item == null) send(ex, 404, null, null);
        else if (kind.equals("live")) live(ex, id, ext, cat.getAsJsonArray("ts_only").contains(new JsonPrimitive(Long.parseLong(id))));
        else if (ext.equals(item.get("container_extension").getAsString())) file(ex, "clip.mp4", "video/mp4");
        else send(ex, 404, null, null);
    }

    private JsonObject episode(String id) {
        for (JsonElement s : cat.getAsJsonArray("series"))
            for (Map.Entry<String, JsonElement> season : s.getAsJsonObject().getAsJsonObject("episodes").entrySet()) {
                JsonObject e = find(season.getValue().getAsJsonArray(), "id", id);
                if (e != null) return e;
            }
        return null;
    }

    private void event(HttpExchange ex, String name) throws IOException {
        int dot = name.lastIndexOf('.');
        if (dot > 0 && find(cat.getAsJsonArray("events"), "id", name.substring(0, dot)) != null)
            live(ex, name.substring(0, dot), name.substring(dot + 1), false);
        else send(ex, 404, null, null);
    }

    // A live HLS window of three 2 s segments, all the same channel's .ts, advancing with the clock
    private void live(HttpExchange ex, String id, String ext, boolean tsOnly) throws IOException {
        if (ext.equals("ts")) {
            file(ex, "clip.ts", "video/mp2t");
            return;
        }
        if (!ext.equals("m3u8") || tsOnly) {
            send(ex, 404, null, null);
            return;
        }
        long seq = System.currentTimeMillis() / 2000;
        StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:")
                .append(seq).append("\n#EXT-X-DISCONTINUITY-SEQUENCE:").append(seq).append('\n');
        for (int i = 0; i < 3; i++) b.append("#EXT-X-DISCONTINUITY\n#EXTINF:2.0,\n").append(id).append(".ts\n");
        send(ex, 200, "application/vnd.apple.mpegurl", b.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange ex, String name, String type) throws IOException {
        byte[] data = Files.readAllBytes(media.resolve(name));
        int from = 0, to = data.length - 1, code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range);
        if (m != null && m.matches() && !(m.group(1) + m.group(2)).isEmpty()) {
            if (m.group(1).isEmpty()) from = Math.max(0, data.length - Integer.parseInt(m.group(2)));
            else {
                from = Integer.parseInt(m.group(1));
                if (!m.group(2).isEmpty()) to = Math.min(to, Integer.parseInt(m.group(2)));
            }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                send(ex, 416, null, null);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            code = 206;
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        send(ex, code, type, Arrays.copyOfRange(data, from, to + 1));
    }

    /** Now plus [minutes], kept within today (channel names carry only HH:mm of today). */
    private static LocalTime nowPlus(long minutes) {
        java.time.LocalDateTime now = java.time.LocalDateTime.now(), t = now.plusMinutes(minutes);
        if (t.toLocalDate().isAfter(now.toLocalDate())) return LocalTime.of(23, 59);
        if (t.toLocalDate().isBefore(now.toLocalDate())) return LocalTime.MIDNIGHT;
        return t.toLocalTime();
    }

    private void json(HttpExchange ex, int code, JsonElement body) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        String s = body.toString().replace("{url}", host != null ? "http://" + host : url());
        Matcher m = NOW.matcher(s);
        StringBuilder b = new StringBuilder();
        while (m.find())
            m.appendReplacement(b, nowPlus(Long.parseLong(m.group(1))).format(DateTimeFormatter.ofPattern("HH:mm")));
        m.appendTail(b);
        send(ex, code, "application/json; charset=utf-8", b.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        int len = body == null ? 0 : body.length;
        boolean head = ex.getRequestMethod().equals("HEAD");
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(len));
        ex.sendResponseHeaders(code, head || len == 0 ? -1 : len);
        if (!head && len > 0) ex.getResponseBody().write(body);
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (value != null && o.has(key) && o.get(key).getAsString().equals(value)) return o;
        }
        return null;
    }

    private static JsonObject copyWithout(JsonObject o, String key) {
        JsonObject c = o.deepCopy();
        c.remove(key);
        return c;
    }

    private static JsonArray without(JsonArray list, String key) {
        JsonArray r = new JsonArray();
        list.forEach(e -> r.add(copyWithout(e.getAsJsonObject(), key)));
        return r;
    }
}

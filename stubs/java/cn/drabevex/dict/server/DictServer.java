/*
 * Stand-in for the maker's dictionary server, which can't be had: a small HTTP server on this
 * machine (the JDK's own) answering the app's form POSTs with {"code", "message", "list"}, code 0
 * being success. Its characters come from hanzi.json beside this class (real data, its sources
 * named in the README); it filters, sorts and pages them for real. The stroke-count and structure
 * look-ups order radicals by the app's radical index, src/main/assets/bushou.json, read from the
 * project folder it runs in. Favourites are kept per user while it runs. Speech is made by
 * Debian's espeak-ng (Mandarin).
 */
package cn.drabevex.dict.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class DictServer {
    private static final Map<String, String> VOICES = Map.ofEntries(Map.entry("baidu_0", "f3"), Map.entry("baidu_1", "m3"),
            Map.entry("baidu_3", "m1"), Map.entry("baidu_4", "f5"), Map.entry("baidu_5", "f2"), Map.entry("baidu_103", "f4"),
            Map.entry("baidu_106", "m2"), Map.entry("baidu_110", "m5"), Map.entry("baidu_111", "f1"), Map.entry("baidu_5003", "m7"),
            Map.entry("baidu_5118", "f4"));

    private final HttpServer http;
    private final List<JsonObject> hanzi = new ArrayList<>();
    /** The same characters by their zi, each listed once. */
    private final Map<String, JsonObject> byZi = new HashMap<>();
    /** Each radical's strokes in the app's radical index: one count per radical keeps its rows together. */
    private final Map<String, Integer> radicalStrokes = new HashMap<>();
    /** user id -> catalog -> characters, in the order added */
    private final Map<String, Map<String, List<String>>> favorites = new ConcurrentHashMap<>();

    private DictServer(int port) throws IOException {
        try (InputStream in = DictServer.class.getResourceAsStream("hanzi.json")) {
            for (JsonElement element : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray()) {
                hanzi.add(element.getAsJsonObject());
                byZi.put(text(element.getAsJsonObject(), "zi"), element.getAsJsonObject());
            }
        }
        for (JsonElement element : JsonParser.parseString(Files.readString(Path.of("src/main/assets/bushou.json"))).getAsJsonArray()) {
            radicalStrokes.put(text(element.getAsJsonObject(), "bushou"), element.getAsJsonObject().get("bihua").getAsInt());
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/api/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
    }

    /** Starts a server on the loopback address; port 0 picks a free one. */
    public static DictServer start(int port) throws IOException {
        DictServer server = new DictServer(port);
        server.http.start();
        return server;
    }

    /** The address the app's EasyHttp host setting takes. */
    public String getHost() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject reply;
        try {
            reply = answer(exchange.getRequestURI().getPath(), form(exchange));
        } catch (RuntimeException | IOException | InterruptedException e) {
            reply = reply(1, String.valueOf(e.getMessage()), new ArrayList<>());
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject answer(String path, Map<String, String> form) throws IOException, InterruptedException {
        Predicate<JsonObject> listed = h -> !text(h, "bushou").isEmpty();
        switch (path) {
            case "/api/dict/hanziQuery":
                return search(form);
            case "/api/dict/hanziQuerypy":
            case "/api/dict/hanziQuerypyfj":
            case "/api/dict/hanziQuerypyswjz":
                return page(form, listed.and(h -> text(h, "py").equals(form.get("py"))), Comparator.comparingInt(h -> tone(text(h, "pinyin"))));
            case "/api/dict/hanziQuerybs":
            case "/api/dict/hanziQuerybskxzd":
                return page(form, listed.and(h -> text(h, "bushou").equals(form.get("bushou"))), Comparator.comparingInt(h -> h.get("bihua").getAsInt()));
            case "/api/dict/hanziQuerybh":
                return page(form, listed.and(h -> String.valueOf(h.get("bihua").getAsInt()).equals(form.get("bihua"))), byRadical());
            case "/api/dict/hanziQueryjg":
                return page(form, listed.and(h -> text(h, "jiegou").equals(form.get("jiegou"))), byRadical());
            case "/api/dict/hanziDetail":
                return detail(form);
            case "/api/dict/favoriteList":
                return favoriteList(form);
            case "/api/dict/favoriteAdd":
                return favoriteAdd(form);
            case "/api/tts/synthesize":
                return speech(form);
            default:
                return reply(404, "no such request: " + path, new ArrayList<>());
        }
    }

    /** Pinyin (a prefix, without tones) or characters, in the order typed. */
    private JsonObject search(Map<String, String> form) {
        String query = form.getOrDefault("query", "").toLowerCase().replace('ü', 'v');
        List<JsonObject> found = new ArrayList<>();
        if (query.matches("[a-z]+")) {
            hanzi.stream().filter(h -> text(h, "py").replace('ü', 'v').startsWith(query))
                    .sorted(Comparator.comparing(h -> text(h, "py"))).forEach(found::add);
        } else {
            query.codePoints().distinct().mapToObj(c -> new String(Character.toChars(c)))
                    .filter(byZi::containsKey).forEach(zi -> found.add(byZi.get(zi)));
        }
        return page(form, found);
    }

    private JsonObject page(Map<String, String> form, Predicate<JsonObject> filter, Comparator<JsonObject> order) {
        return page(form, hanzi.stream().filter(filter).sorted(order).collect(Collectors.toList()));
    }

    /** The 常用 filter, then one page of count rows (page counts from 1). */
    private JsonObject page(Map<String, String> form, List<JsonObject> rows) {
        if ("1".equals(form.get("searchChangyong"))) {
            rows = rows.stream().filter(h -> h.has("is_changyong")).collect(Collectors.toList());
        }
        int count = Integer.parseInt(form.getOrDefault("count", "40"));
        int page = Math.max(1, Integer.parseInt(form.getOrDefault("page", "1")));
        int from = Math.min(rows.size(), (page - 1) * count);
        return reply(0, "", rows.subList(from, Math.min(rows.size(), from + count)));
    }

    /** 1 to 4 by the tone mark, 5 for the neutral tone. */
    private static int tone(String pinyin) {
        for (char c : pinyin.toCharArray()) {
            int i = "āáǎàēéěèīíǐìōóǒòūúǔùǖǘǚǜ".indexOf(c);
            if (i >= 0) {
                return i % 4 + 1;
            }
        }
        return 5;
    }

    private Comparator<JsonObject> byRadical() {
        return Comparator.comparingInt((JsonObject h) -> radicalStrokes.get(text(h, "bushou"))).thenComparing(h -> text(h, "bushou"));
    }

    private JsonObject detail(Map<String, String> form) {
        JsonObject h = byZi.get(form.get("zi"));
        if (h == null) {
            return reply(1, "没有找到这个字", new ArrayList<>());
        }
        JsonObject copy = h.deepCopy();
        boolean favorited = catalogs(form).values().stream().anyMatch(zis -> zis.contains(form.get("zi")));
        copy.addProperty("favorited", favorited ? 1 : 0);
        return reply(0, "", List.of(copy));
    }

    /** The user's catalogs with their counts and then the characters kept in none, or one catalog's. */
    private JsonObject favoriteList(Map<String, String> form) {
        if (form.getOrDefault("userId", "").isEmpty()) {
            return reply(401, "请先登录", new ArrayList<>());
        }
        String catalog = form.getOrDefault("catalog", "");
        List<JsonObject> rows = new ArrayList<>();
        if (catalog.isEmpty()) {
            catalogs(form).forEach((name, zis) -> {
                if (!name.isEmpty()) {
                    JsonObject row = new JsonObject();
                    row.addProperty("catalog", name);
                    row.addProperty("count", zis.size());
                    rows.add(row);
                }
            });
        }
        for (String zi : catalogs(form).getOrDefault(catalog, new ArrayList<>())) {
            if (byZi.containsKey(zi)) {
                rows.add(byZi.get(zi));
            }
        }
        return reply(0, "", rows);
    }

    private JsonObject favoriteAdd(Map<String, String> form) {
        if (form.getOrDefault("userId", "").isEmpty() || form.getOrDefault("zi", "").isEmpty()) {
            return reply(401, "请先登录", new ArrayList<>());
        }
        List<String> zis = catalogs(form).computeIfAbsent(form.getOrDefault("catalog", ""), name -> new ArrayList<>());
        synchronized (zis) {
            if (!zis.contains(form.get("zi"))) {
                zis.add(form.get("zi"));
            }
        }
        return reply(0, "", new ArrayList<>());
    }

    private Map<String, List<String>> catalogs(Map<String, String> form) {
        return favorites.computeIfAbsent(form.getOrDefault("userId", ""), user -> java.util.Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    /** Speech for the text, speed, pitch and volume (0 to 15) in the speaker's voice, as WAV. */
    private JsonObject speech(Map<String, String> form) throws IOException, InterruptedException {
        File wav = File.createTempFile("speech", ".wav");
        try {
            Process espeak = new ProcessBuilder("espeak-ng", "-v", "cmn+" + VOICES.getOrDefault(form.get("speaker"), "f3"),
                    "-s", String.valueOf(80 + 20 * level(form, "spd")), "-p", String.valueOf(level(form, "pit") * 99 / 15),
                    "-a", String.valueOf(Math.max(10, level(form, "vol") * 200 / 15)), "-w", wav.getPath(), form.getOrDefault("text", ""))
                    .redirectErrorStream(true).start();
            espeak.getInputStream().transferTo(new ByteArrayOutputStream());
            if (espeak.waitFor() != 0 || wav.length() == 0) {
                return reply(1, "speech failed", new ArrayList<>());
            }
            JsonObject audio = new JsonObject();
            audio.addProperty("audio", Base64.getEncoder().encodeToString(Files.readAllBytes(wav.toPath())));
            return reply(0, "", List.of(audio));
        } finally {
            wav.delete();
        }
    }

    private static int level(Map<String, String> form, String key) {
        return Math.max(0, Math.min(15, Integer.parseInt(form.getOrDefault(key, "5"))));
    }

    private static String text(JsonObject h, String key) {
        return h.has(key) ? h.get(key).getAsString() : "";
    }

    private static JsonObject reply(int code, String message, List<JsonObject> list) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        JsonArray array = new JsonArray();
        list.forEach(array::add);
        reply.add("list", array);
        return reply;
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}

// Stand-in for the merchant API server the app's ApiClient calls (GET devices, GET csrLogs, POST upgradeCheck)
// and for its APK download. Answers are computed per request from stubs/data/merchant-server.json.
package merchantserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MerchantServer {
    public static final String DATA_FILE = "stubs/data/merchant-server.json";
    /** The stores' zone: a log's "day" and "time" are wall-clock there. */
    static final ZoneId STORE_ZONE = ZoneId.of("Asia/Shanghai");
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    private final JsonObject data;
    private final HttpServer server;

    /** Listens on 127.0.0.1:port (0 = a free port). */
    public MerchantServer(int port, String dataFile) throws IOException {
        try (FileReader reader = new FileReader(dataFile, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        MerchantServer s = new MerchantServer(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? args[1] : DATA_FILE);
        System.out.println("merchant server at " + s.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        JsonObject merchant = merchant(ex.getRequestHeaders().getFirst("token"));
        byte[] body;
        String type = "application/json; charset=utf-8";
        if (path.equals("/devices")) {
            body = json(devices(merchant));
        } else if (path.equals("/csrLogs")) {
            body = json(csrLogs(merchant, query));
        } else if (path.equals("/upgradeCheck") && ex.getRequestMethod().equals("POST")) {
            body = json(upgradeCheck(JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject()));
        } else if (path.startsWith("/apk/") && apk(path.substring(5)) != null) {
            body = apkBytes(apk(path.substring(5)));
            type = "application/vnd.android.package-archive";
        } else {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject merchant(String token) {
        for (JsonElement m : data.getAsJsonArray("merchants")) {
            if (m.getAsJsonObject().get("token").getAsString().equals(token)) return m.getAsJsonObject();
        }
        return null;
    }

    /** The caller's stores with their cameras, the Ezviz access token and the TP ak/sk as a JSON string. */
    private Map<String, Object> devices(JsonObject merchant) {
        if (merchant == null) return result(401, "登录已失效，请重新登录");
        Map<String, Object> r = result(1, "ok");
        r.put("token", merchant.get("ezvizToken"));
        r.put("tpToken", merchant.get("tpToken").toString());
        r.put("data", merchant.get("stores"));
        return r;
    }

    /** The store's logs created in [start, end], newest first, page (0-based) of size, grouped by store day. */
    private Map<String, Object> csrLogs(JsonObject merchant, Map<String, String> q) {
        if (merchant == null) return result(401, "登录已失效，请重新登录");
        JsonObject store = null;
        for (JsonElement s : merchant.getAsJsonArray("stores")) {
            if (s.getAsJsonObject().get("_id").getAsString().equals(q.get("storeId"))) store = s.getAsJsonObject();
        }
        if (store == null) return result(404, "门店不存在");
        long start, end;
        int page, size;
        try {
            start = Long.parseLong(q.get("start"));
            end = Long.parseLong(q.get("end"));
            page = Integer.parseInt(q.get("page"));
            size = Integer.parseInt(q.get("size"));
        } catch (NumberFormatException e) {
            return result(400, "参数错误");
        }
        LocalDate today = LocalDate.now(STORE_ZONE);
        List<JsonObject> found = new ArrayList<>();
        JsonArray logs = data.getAsJsonArray("logs");
        for (int i = 0; i < logs.size(); i++) {
            JsonObject l = logs.get(i).getAsJsonObject();
            long at = today.plusDays(l.get("day").getAsLong()).atTime(LocalTime.parse(l.get("time").getAsString()))
                    .atZone(STORE_ZONE).toInstant().toEpochMilli();
            if (!l.get("store").getAsString().equals(q.get("storeId")) || at < start || at > end) continue;
            JsonObject log = new JsonObject();
            log.addProperty("_id", "log" + (i + 1));
            log.addProperty("createdAt", ISO.format(Instant.ofEpochMilli(at)));
            log.add("updatedAt", log.get("createdAt"));
            log.add("storeKey", store.get("_id"));
            log.add("storeName", store.get("name"));
            for (String k : List.of("action", "comments", "userId")) log.add(k, l.get(k));
            found.add(log);
        }
        found.sort(Comparator.comparing((JsonObject l) -> l.get("createdAt").getAsString()).reversed());
        Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
        Map<String, JsonElement> users = new HashMap<>();
        for (JsonObject log : found.subList(Math.min(found.size(), page * size), Math.min(found.size(), (page + 1) * size))) {
            String day = Instant.parse(log.get("createdAt").getAsString()).atZone(STORE_ZONE).toLocalDate().toString();
            groups.computeIfAbsent(day, d -> new ArrayList<>()).add(log);
            String user = log.get("userId").getAsString();
            users.put(user, data.getAsJsonObject("users").get(user));
        }
        Map<String, Object> r = result(1, "ok");
        r.put("logs", groups);
        r.put("users", users);
        return r;
    }

    /** The newest APK of the caller's package when its versionCode is higher than the caller's, else no data. */
    private Map<String, Object> upgradeCheck(JsonObject check) {
        JsonObject newest = null;
        for (JsonElement a : data.getAsJsonArray("apks")) {
            JsonObject apk = a.getAsJsonObject();
            if (apk.get("packageName").getAsString().equals(check.has("packageName") ? check.get("packageName").getAsString() : null)
                    && (newest == null || apk.get("versionCode").getAsLong() > newest.get("versionCode").getAsLong())) newest = apk;
        }
        long caller = check.has("versionCode") ? check.get("versionCode").getAsLong() : 0;
        if (newest == null || newest.get("versionCode").getAsLong() <= caller) return result(0, "已经是最新版本");
        JsonObject info = newest.deepCopy();
        byte[] bytes = apkBytes(newest);
        info.addProperty("url", baseUrl() + "apk/" + fileName(newest));
        info.addProperty("originalName", fileName(newest));
        info.addProperty("size", String.valueOf(bytes.length));
        try {
            info.addProperty("md5", String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        Map<String, Object> r = result(0, "有新版本");
        r.put("data", info);
        return r;
    }

    private static String fileName(JsonObject apk) {
        return apk.get("apkName").getAsString() + "_" + apk.get("versionName").getAsString() + ".apk";
    }

    private JsonObject apk(String fileName) {
        for (JsonElement a : data.getAsJsonArray("apks")) {
            if (fileName(a.getAsJsonObject()).equals(fileName)) return a.getAsJsonObject();
        }
        return null;
    }

    /** A small archive naming the package and version: the APK file this server hands out. */
    private static byte[] apkBytes(JsonObject apk) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            ZipEntry entry = new ZipEntry("AndroidManifest.txt");
            entry.setTime(0);
            zip.putNextEntry(entry);
            zip.write(("package=" + apk.get("packageName").getAsString() + "\nversionCode=" + apk.get("versionCode")
                    + "\nversionName=" + apk.get("versionName").getAsString() + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static Map<String, Object> result(int code, String msg) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", code);
        r.put("msg", msg);
        return r;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return q;
    }

    private static byte[] json(Object o) {
        return new Gson().toJson(o).getBytes(StandardCharsets.UTF_8);
    }
}

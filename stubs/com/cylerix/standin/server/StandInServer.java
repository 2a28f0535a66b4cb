// Stand-in for the app's back end, which cannot be had here; written from the app's API
// (core/api/service/ApiDataService.java and the entity classes under core/api/entities/).
package com.cylerix.standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Serves the endpoints the app calls on 127.0.0.1: the config (/enter/init, which also issues the
 * account token), the version check, the push token, the mark types, marks (stored per account and
 * synced to every account by sequence), caller names, black and suspected number reports, and the
 * data files, log uploads (multipart, /file/logUpload) and the analytics agent's event reports
 * (a JSON array posted to the server's root). Responses use the app's envelope {"code", "msg",
 * "data"}; code -5 means the request's token is unknown.
 */
public final class StandInServer {
    public static final int CODE_OK = 0;
    public static final int CODE_BAD_REQUEST = 1;
    public static final int CODE_UNKNOWN_TYPE = 2;
    public static final int CODE_SESSION_INVALID = -5;
    private static final int SYNC_PAGE = 100;

    /** What the server is started with: config, version info, mark types, caller names, files. */
    public static final class Data {
        final JsonObject config = new JsonObject();
        final JsonArray markTypes = new JsonArray();
        final Map<String, String[]> names = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        JsonObject version;

        /** A config field under its JSON key (privacy_policy, showtag_min_count, ...). */
        public Data config(String key, Object value) {
            if (value instanceof Number) {
                config.addProperty(key, (Number) value);
            } else if (value instanceof Boolean) {
                config.addProperty(key, (Boolean) value);
            } else if (value instanceof JsonElement) {
                config.add(key, (JsonElement) value);
            } else {
                config.addProperty(key, value == null ? null : String.valueOf(value));
            }
            return this;
        }

        /** One entry of the config's module_json switches. */
        public Data functionSwitch(String key, int state) {
            if (!config.has("module_json")) {
                config.add("module_json", new JsonObject());
            }
            config.getAsJsonObject("module_json").addProperty(key, state);
            return this;
        }

        public Data markType(int type, String name, int level, String icon) {
            JsonObject item = new JsonObject();
            item.addProperty("type", type);
            item.addProperty("tag_name", name);
            item.addProperty("level", level);
            item.addProperty("icon", icon);
            markTypes.add(item);
            return this;
        }

        /** The newest app version; versionId is the version code the app compares with its own. */
        public Data version(String versionId, String versionNumber, int forceUpdate, String url, String contents) {
            version = new JsonObject();
            version.addProperty("version_id", versionId);
            version.addProperty("version_number", versionNumber);
            version.addProperty("force_update", forceUpdate);
            version.addProperty("type", 1);
            version.addProperty("url", url);
            version.addProperty("contents", contents);
            version.addProperty("create_time", System.currentTimeMillis() / 1000);
            return this;
        }

        public Data callerName(String phonePrefix, String phoneNumber, String name, String op) {
            names.put(key(phonePrefix, phoneNumber), new String[]{name, op});
            return this;
        }

        /** A data file served by GET at path, e.g. "/kt/statics/x.db". */
        public Data file(String path, byte[] content) {
            files.put(path, content);
            return this;
        }
    }

    /** One log upload: its form fields, and the file part's name and content. */
    public static final class Upload {
        public final Map<String, String> fields = new HashMap<>();
        public String fileName;
        public byte[] file;
    }

    private static final class Account {
        long id;
        String token;
        long joinTime;
        String pushToken;
    }

    private static final class NumberMarks {
        String phonePrefix;
        String phoneNumber;
        long sequence;
        /** mark type -> account id -> how often that account marked it */
        final Map<Integer, Map<Long, Integer>> counts = new TreeMap<>();
    }

    private static StandInServer running;

    private final HttpServer http;
    private final Data data;
    private final Map<String, Account> accountsByDevice = new HashMap<>();
    private final Map<String, Account> accountsByToken = new HashMap<>();
    private final Map<String, NumberMarks> marks = new HashMap<>();
    private final Map<String, Integer> blackReports = new HashMap<>();
    private final Map<String, Integer> suspectedReports = new HashMap<>();
    private final List<Upload> uploads = new ArrayList<>();
    private final List<JsonObject> events = new ArrayList<>();
    private long nextUserId = 1;
    private long sequence;

    private StandInServer(int port, Data data) throws IOException {
        this.data = data == null ? new Data() : data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on 127.0.0.1 (port 0 picks a free one), stopping one already running. */
    public static synchronized int start(int port, Data data) throws IOException {
        stop();
        running = new StandInServer(port, data);
        return getPort();
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    public static synchronized int getPort() {
        return running == null ? -1 : running.http.getAddress().getPort();
    }

    public static synchronized String getUrl() {
        return running == null ? null : "http://127.0.0.1:" + getPort();
    }

    /** How often the number was reported through /tag/blackPhone. */
    public static synchronized int blackReports(String phonePrefix, String phoneNumber) {
        return running == null ? 0 : running.count(running.blackReports, phonePrefix, phoneNumber);
    }

    /** How often the number was reported through /tag/suspectedPhone. */
    public static synchronized int suspectedReports(String phonePrefix, String phoneNumber) {
        return running == null ? 0 : running.count(running.suspectedReports, phonePrefix, phoneNumber);
    }

    /** How often the number was marked with the type through /tag/signPhone, by all accounts. */
    public static synchronized int marks(String phonePrefix, String phoneNumber, int type) {
        if (running == null) {
            return 0;
        }
        synchronized (running) {
            NumberMarks numberMarks = running.marks.get(key(phonePrefix, phoneNumber));
            Map<Long, Integer> byAccount = numberMarks == null ? null : numberMarks.counts.get(type);
            int total = 0;
            if (byAccount != null) {
                for (Integer count : byAccount.values()) {
                    total += count;
                }
            }
            return total;
        }
    }

    /** The log uploads received so far, in order. */
    public static synchronized List<Upload> uploads() {
        if (running == null) {
            return new ArrayList<>();
        }
        synchronized (running) {
            return new ArrayList<>(running.uploads);
        }
    }

    /** The names ("event") of the analytics events reported so far, in order. */
    public static synchronized List<String> events() {
        List<String> names = new ArrayList<>();
        if (running == null) {
            return names;
        }
        synchronized (running) {
            for (JsonObject event : running.events) {
                names.add(string(event, "event"));
            }
        }
        return names;
    }

    private synchronized int count(Map<String, Integer> reports, String phonePrefix, String phoneNumber) {
        Integer count = reports.get(key(phonePrefix, phoneNumber));
        return count == null ? 0 : count;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if ("GET".equals(method)) {
                byte[] file = data.files.get(path);
                if (file == null) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/octet-stream", file);
                }
                return;
            }
            if (!"POST".equals(method)) {
                send(exchange, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] content = readAll(exchange.getRequestBody());
            JsonObject reply;
            if ("/file/logUpload".equals(path)) {
                reply = upload(exchange.getRequestHeaders().getFirst("Content-Type"), content);
            } else if ("/".equals(path)) {
                reply = agentReport(new String(content, StandardCharsets.UTF_8));
            } else {
                JsonObject body;
                try {
                    String text = new String(content, StandardCharsets.UTF_8);
                    JsonElement parsed = text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text);
                    body = parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
                } catch (RuntimeException e) {
                    body = null;
                }
                reply = body == null ? error(CODE_BAD_REQUEST, "body is not a JSON object")
                        : answer(path, exchange.getRequestHeaders(), body);
            }
            if (reply == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private synchronized JsonObject answer(String path, Headers headers, JsonObject body) {
        switch (path) {
            case "/enter/init":
                return init(headers);
            case "/sys/checkVersion":
            case "/user/fcmToken":
            case "/tag/taglist":
            case "/tag/signPhone":
            case "/tag/syncSignPhone":
            case "/phone/queryCname":
            case "/tag/blackPhone":
            case "/tag/suspectedPhone":
                break;
            default:
                return null;
        }
        Account account = account(headers);
        if (account == null) {
            return error(CODE_SESSION_INVALID, "invalid token");
        }
        switch (path) {
            case "/sys/checkVersion":
                return checkVersion(body);
            case "/user/fcmToken":
                String pushToken = string(body, "token");
                if (pushToken == null) {
                    return error(CODE_BAD_REQUEST, "token missing");
                }
                account.pushToken = pushToken;
                return ok(new JsonObject());
            case "/tag/taglist":
                JsonObject tagList = new JsonObject();
                tagList.add("taglist", data.markTypes.deepCopy());
                return ok(tagList);
            case "/tag/signPhone":
                return signPhone(account, body);
            case "/tag/syncSignPhone":
                return syncSignPhone(body);
            case "/phone/queryCname":
                return queryCallName(body);
            case "/tag/blackPhone":
                return report(blackReports, body, "black_list");
            default:
                return report(suspectedReports, body, "dirty_list");
        }
    }

    /** A known token names its account; without a token the device id in the base header does. */
    private Account account(Headers headers) {
        String token = headers.getFirst("token");
        if (token != null && !token.isEmpty()) {
            return accountsByToken.get(token);
        }
        String deviceId = deviceId(headers);
        return deviceId == null ? null : deviceAccount(deviceId, new boolean[1]);
    }

    private Account deviceAccount(String deviceId, boolean[] created) {
        Account account = accountsByDevice.get(deviceId);
        if (account == null) {
            account = new Account();
            account.id = nextUserId++;
            account.token = UUID.randomUUID().toString().replace("-", "");
            account.joinTime = System.currentTimeMillis() / 1000;
            accountsByDevice.put(deviceId, account);
            accountsByToken.put(account.token, account);
            created[0] = true;
        }
        return account;
    }

    private static String deviceId(Headers headers) {
        String base = headers.getFirst("base");
        if (base == null) {
            return null;
        }
        try {
            JsonElement json = JsonParser.parseString(base);
            String deviceId = json.isJsonObject() ? string(json.getAsJsonObject(), "device_id") : null;
            return deviceId == null || deviceId.isEmpty() ? null : deviceId;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private JsonObject init(Headers headers) {
        String token = headers.getFirst("token");
        Account account = token == null ? null : accountsByToken.get(token);
        boolean[] created = new boolean[1];
        if (account == null) {
            String deviceId = deviceId(headers);
            if (deviceId == null) {
                return error(CODE_BAD_REQUEST, "device_id missing");
            }
            account = deviceAccount(deviceId, created);
        }
        JsonObject config = data.config.deepCopy();
        config.addProperty("token", account.token);
        JsonObject user = new JsonObject();
        user.addProperty("id", account.id);
        user.addProperty("account_type", 0);
        user.addProperty("is_new_user", created[0] ? 1 : 0);
        user.addProperty("join_time", account.joinTime);
        user.addProperty("sync_time", System.currentTimeMillis() / 1000);
        config.add("user", user);
        return ok(config);
    }

    private JsonObject checkVersion(JsonObject body) {
        JsonObject result = new JsonObject();
        long current = number(string(body, "version"));
        boolean newer = data.version != null && number(string(data.version, "version_id")) > current;
        result.addProperty("update", newer ? 1 : 0);
        if (newer) {
            result.add("info", data.version.deepCopy());
        }
        return ok(result);
    }

    private JsonObject signPhone(Account account, JsonObject body) {
        String phonePrefix = string(body, "phone_prefix");
        String phoneNumber = string(body, "phone_number");
        JsonElement typeList = body.get("type_list");
        if (phonePrefix == null || !phonePrefix.matches("\\d+") || phoneNumber == null || typeList == null
                || !typeList.isJsonArray() || typeList.getAsJsonArray().size() == 0) {
            return error(CODE_BAD_REQUEST, "phone_prefix, phone_number and type_list are required");
        }
        List<Integer> types = new ArrayList<>();
        for (JsonElement type : typeList.getAsJsonArray()) {
            String value = type.isJsonPrimitive() ? type.getAsString() : null;
            if (value == null || !value.matches("\\d+")) {
                return error(CODE_BAD_REQUEST, "type_list holds numbers");
            }
            int markType = Integer.parseInt(value);
            if (data.markTypes.size() > 0 && markTypeName(markType) == null) {
                return error(CODE_UNKNOWN_TYPE, "unknown tag type " + markType);
            }
            types.add(markType);
        }
        String key = key(phonePrefix, phoneNumber);
        NumberMarks numberMarks = marks.get(key);
        if (numberMarks == null) {
            numberMarks = new NumberMarks();
            numberMarks.phonePrefix = phonePrefix;
            numberMarks.phoneNumber = phoneNumber;
            marks.put(key, numberMarks);
        }
        for (Integer type : types) {
            Map<Long, Integer> byAccount = numberMarks.counts.get(type);
            if (byAccount == null) {
                byAccount = new HashMap<>();
                numberMarks.counts.put(type, byAccount);
            }
            Integer count = byAccount.get(account.id);
            byAccount.put(account.id, count == null ? 1 : count + 1);
        }
        numberMarks.sequence = ++sequence;
        return ok(new JsonObject());
    }

    /** Marks of every account changed after the given sequence, for the given dial code, in order. */
    private JsonObject syncSignPhone(JsonObject body) {
        long since = number(string(body, "sequence"));
        String phonePrefix = string(body, "phone_prefix");
        List<NumberMarks> changed = new ArrayList<>();
        for (NumberMarks numberMarks : marks.values()) {
            if (numberMarks.sequence > since && (phonePrefix == null || phonePrefix.equals(numberMarks.phonePrefix))) {
                changed.add(numberMarks);
            }
        }
        changed.sort((a, b) -> Long.compare(a.sequence, b.sequence));
        JsonArray list = new JsonArray();
        for (NumberMarks numberMarks : changed.subList(0, Math.min(SYNC_PAGE, changed.size()))) {
            JsonArray items = new JsonArray();
            int total = 0;
            Map<Long, Boolean> users = new HashMap<>();
            for (Map.Entry<Integer, Map<Long, Integer>> entry : numberMarks.counts.entrySet()) {
                int typeTotal = 0;
                for (Map.Entry<Long, Integer> byAccount : entry.getValue().entrySet()) {
                    typeTotal += byAccount.getValue();
                    users.put(byAccount.getKey(), true);
                }
                total += typeTotal;
                JsonObject item = new JsonObject();
                item.addProperty("type", entry.getKey());
                item.addProperty("total_count", typeTotal);
                item.addProperty("user_count", entry.getValue().size());
                items.add(item);
            }
            JsonObject mark = new JsonObject();
            mark.addProperty("phone_prefix", Integer.parseInt(numberMarks.phonePrefix));
            mark.addProperty("phone_encry", md5(numberMarks.phoneNumber));
            mark.addProperty("total_count", total);
            mark.addProperty("total_user_count", users.size());
            mark.addProperty("sign_item_count", items.toString());
            mark.addProperty("sequence", numberMarks.sequence);
            list.add(mark);
        }
        JsonObject result = new JsonObject();
        result.add("list", list);
        return ok(result);
    }

    /** The known name of the number, else the name of the mark type marked most often on it. */
    private JsonObject queryCallName(JsonObject body) {
        String phonePrefix = string(body, "phone_prefix");
        String phoneNumber = string(body, "phone_number");
        if (phonePrefix == null || phoneNumber == null) {
            return error(CODE_BAD_REQUEST, "phone_prefix and phone_number are required");
        }
        String key = key(phonePrefix, phoneNumber);
        String[] known = data.names.get(key);
        String name = known == null ? null : known[0];
        String op = known == null ? null : known[1];
        NumberMarks numberMarks = marks.get(key);
        if (name == null && numberMarks != null) {
            int topCount = 0;
            for (Map.Entry<Integer, Map<Long, Integer>> entry : numberMarks.counts.entrySet()) {
                int typeTotal = 0;
                for (Integer count : entry.getValue().values()) {
                    typeTotal += count;
                }
                if (typeTotal > topCount) {
                    topCount = typeTotal;
                    name = markTypeName(entry.getKey());
                }
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("name", name);
        result.addProperty("op", op);
        result.addProperty("phone_number", phoneNumber);
        return ok(result);
    }

    private JsonObject report(Map<String, Integer> reports, JsonObject body, String listKey) {
        JsonElement list = body.get(listKey);
        if (list == null || !list.isJsonArray()) {
            return error(CODE_BAD_REQUEST, listKey + " is required");
        }
        List<String> keys = new ArrayList<>();
        for (JsonElement element : list.getAsJsonArray()) {
            String phonePrefix = element.isJsonObject() ? string(element.getAsJsonObject(), "phone_prefix") : null;
            String phoneNumber = element.isJsonObject() ? string(element.getAsJsonObject(), "phone_number") : null;
            if (phonePrefix == null || phoneNumber == null) {
                return error(CODE_BAD_REQUEST, listKey + " entries need phone_prefix and phone_number");
            }
            keys.add(key(phonePrefix, phoneNumber));
        }
        for (String key : keys) {
            Integer count = reports.get(key);
            reports.put(key, count == null ? 1 : count + 1);
        }
        return ok(new JsonObject());
    }

    /** A multipart/form-data log upload: its text fields and its one file part named "file". */
    private synchronized JsonObject upload(String contentType, byte[] content) {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return error(CODE_BAD_REQUEST, "not multipart");
        }
        byte[] boundary = ("--" + contentType.substring(at + 9).replace("\"", "").trim()).getBytes(StandardCharsets.UTF_8);
        Upload upload = new Upload();
        int start = indexOf(content, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int headersEnd = indexOf(content, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), headersStart);
            int next = indexOf(content, boundary, headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(content, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] value = java.util.Arrays.copyOfRange(content, headersEnd + 4, next - 2);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName != null && "file".equals(name)) {
                upload.fileName = fileName;
                upload.file = value;
            } else if (name != null) {
                upload.fields.put(name, new String(value, StandardCharsets.UTF_8));
            }
            start = next;
        }
        if (upload.file == null) {
            return error(CODE_BAD_REQUEST, "file missing");
        }
        uploads.add(upload);
        return ok(new JsonObject());
    }

    /** The analytics agent's report: a JSON array of events, each with its "event" name. */
    private synchronized JsonObject agentReport(String text) {
        JsonElement parsed;
        try {
            parsed = JsonParser.parseString(text);
        } catch (RuntimeException e) {
            parsed = null;
        }
        if (parsed == null || !parsed.isJsonArray()) {
            return error(CODE_BAD_REQUEST, "events are a JSON array");
        }
        for (JsonElement event : parsed.getAsJsonArray()) {
            if (!event.isJsonObject() || string(event.getAsJsonObject(), "event") == null) {
                return error(CODE_BAD_REQUEST, "an event needs its name");
            }
        }
        for (JsonElement event : parsed.getAsJsonArray()) {
            events.add(event.getAsJsonObject());
        }
        return ok(new JsonObject());
    }

    private static String attribute(String headers, String name) {
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return i;
            }
        }
        return -1;
    }

    /** The configured name of a mark type, or null. */
    private String markTypeName(int type) {
        for (JsonElement element : data.markTypes) {
            JsonObject markType = element.getAsJsonObject();
            if (markType.get("type").getAsInt() == type) {
                return string(markType, "tag_name");
            }
        }
        return null;
    }

    private static JsonObject ok(JsonObject datasets) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", CODE_OK);
        reply.addProperty("msg", "ok");
        reply.add("data", datasets);
        return reply;
    }

    private static JsonObject error(int code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        return reply;
    }

    private static String key(String phonePrefix, String phoneNumber) {
        return phonePrefix + " " + phoneNumber;
    }

    private static String string(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() || !value.isJsonPrimitive() ? null : value.getAsString();
    }

    private static long number(String text) {
        try {
            return text == null ? 0 : Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Lower-case hex MD5 of the text, the form the app stores marked numbers in. */
    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] content) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, content.length == 0 ? -1 : content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }
}

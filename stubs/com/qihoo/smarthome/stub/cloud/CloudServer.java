// Stand-in for the cloud server: an HTTP server (JDK com.sun.net.httpserver) on 127.0.0.1 serving the paths of the
// app's LoginApi, ConsumableApi (error texts per language and consumables, from cloud_data.json beside this class),
// UploadService and downloads (backup maps, large push payloads). Login takes an auth code the host SDK stand-in
// issued; commands are acknowledged (errno 0) and handed to the Robot model, whose answers come back by push.
// A login also gives the host its list of the account's devices (HostAccount.listDevices). A session ends
// stub.cloud.sessionSeconds after its login: from then on the API answers errno 102 until the next login.
// Settings (system properties): stub.cloud.port (default 0, any free port), stub.cloud.uploadDir (default
// <tmp>/stub-cloud-uploads), stub.upload.secret (the upload signature key, default the app's placeholder),
// stub.cloud.sessionSeconds (unset: a session never ends; read at each request).
package com.qihoo.smarthome.stub.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.qihoo.common.log.Logger;
import com.qihoo.smarthome.stub.host.HostAccount;
import com.qihoo.smarthome.sweeper.net.api.ApiClient;
import com.qihoo.smarthome.sweeper.net.download.DownloadClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CloudServer {
    public static final String LATEST_FIRMWARE = "1.8.0";
    /** Its version code: new enough for every feature the app gates on a code (AR sweeping needs 2635). */
    public static final int LATEST_FIRMWARE_CODE = 2700;
    static final int INLINE_PUSH_LIMIT = 4096;

    /** A saved map of one finished sweep. */
    static class Backup {
        String cleanId, name, md5;
        long startTime;
        int collected, area, time;
        byte[] file;
    }

    private static HttpServer server;
    private static final ScheduledExecutorService relay = Executors.newSingleThreadScheduledExecutor();
    private static String base;
    private static JsonObject data;
    /** Devices bound to the signed-in account (by cloud sn) → their name. */
    public static final Map<String, String> devices = new HashMap<>();
    private static final Map<String, List<Backup>> backups = new HashMap<>();
    /** The sweep records (every finished sweep, newest first). */
    private static final Map<String, List<Backup>> records = new HashMap<>();
    private static final Map<String, String> pushData = new LinkedHashMap<String, String>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
            return size() > 64;
        }
    };
    public static final List<String> uploads = new ArrayList<>();
    public static final List<Integer> shareResults = new ArrayList<>();

    public static synchronized int start() {
        if (server != null) {
            return server.getAddress().getPort();
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stub.cloud.port", 0)), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cloud stand-in cannot listen", e);
        }
        server.createContext("/", CloudServer::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        ApiClient.baseUrl = base;
        DownloadClient.baseUrl = base;
        Logger.debug("cloud stand-in at " + base);
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        Robot.stopAll();
    }

    private static void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> p = params(exchange);
            Logger.debug("cloud " + exchange.getRequestMethod() + " " + path + " " + p.keySet());
            Object answer = route(path, p);
            if (answer == null) {
                status = 404;
                body = "{\"errno\":404,\"errmsg\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
            } else if (answer instanceof byte[]) {
                body = (byte[]) answer;
                type = "application/octet-stream";
            } else if (answer instanceof String) {
                body = ((String) answer).getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            Logger.error("cloud: " + e);
            status = 500;
            body = ("{\"errno\":500,\"errmsg\":" + new JsonPrimitive(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Object route(String path, Map<String, String> p) throws Exception {
        if (path.startsWith("/clean/")) {
            return config(path.substring("/clean/".length()));
        }
        if (path.startsWith("/download/map/")) {
            Backup b = backup(null, path.substring("/download/map/".length()));
            return b == null ? null : b.file;
        }
        if (path.startsWith("/push-data/")) {
            synchronized (pushData) {
                String text = pushData.get(path.substring("/push-data/".length()));
                return text == null ? null : JsonParser.parseString(text);
            }
        }
        if (path.startsWith("/shop/")) {
            String item = path.substring("/shop/".length()).replaceAll("[^A-Za-z]", "");
            return "<html><body><h1>" + item + "</h1><p>In stock.</p></body></html>";
        }
        if (path.startsWith("/h5/")) {
            return h5(path.substring("/h5/".length()));
        }
        if (path.equals("/voice/packets")) {
            JsonObject list = new JsonObject();
            list.add("list", data().get("voicePackets"));
            return ok(list);
        }
        if (path.startsWith("/voice/")) {
            return voice(path.substring("/voice/".length()));
        }
        if (path.equals("/login")) {
            return login(p);
        }
        String seconds = System.getProperty("stub.cloud.sessionSeconds");
        if (seconds != null && System.currentTimeMillis() - HostAccount.sessionOpened >= Long.parseLong(seconds.trim()) * 1000) {
            return error(102, "session expired");
        }
        if (path.equals("/upload")) {
            return upload(p);
        }
        if (path.equals("/share/notice")) {
            JsonObject notice = new JsonObject();
            notice.addProperty("title", "My robot's map");
            notice.addProperty("notice", "Share the map your " + p.get("model") + " drew today.");
            notice.addProperty("weiboContent", "My robot vacuum just cleaned the flat.");
            notice.addProperty("qrUrl", base + "share/qr");
            return ok(notice);
        }
        if (path.equals("/share/result")) {
            synchronized (shareResults) {
                shareResults.add(Integer.parseInt(p.get("channel")));
            }
            return ok(JsonNull.INSTANCE);
        }
        String sn = p.get("sn");
        synchronized (CloudServer.class) {
            if (sn == null || !devices.containsKey(sn)) {
                return error(104, "device not bound to this account");
            }
        }
        Robot robot = Robot.get(sn);
        switch (path) {
            case "/device/command":
                if (!robot.online) {
                    return error(212, "device offline");
                }
                final String cmd = p.get("cmd"), d = p.get("data"), taskId = p.get("taskId");
                relay.schedule(() -> robot.handle(cmd, d, taskId), 100, TimeUnit.MILLISECONDS);
                return error(0, "ok");
            case "/device/setting":
                JsonObject setting = new JsonObject();
                synchronized (robot) {
                    setting.add("sweepStrategyList", "cleaningStrategy".equals(p.get("key")) ? robot.strategies.deepCopy() : JsonNull.INSTANCE);
                }
                return ok(setting);
            case "/device/rename":
                String name = p.get("name");
                if (name == null || name.trim().isEmpty() || name.length() > 32) {
                    return error(1002, "bad name");
                }
                synchronized (CloudServer.class) {
                    devices.put(sn, name);
                }
                return error(0, "ok");
            case "/device/info":
                JsonObject info = new JsonObject();
                JsonObject devinfo = new JsonObject();
                devinfo.addProperty("sn", sn);
                devinfo.addProperty("title", devices.get(sn));
                devinfo.addProperty("model", robot.model);
                devinfo.addProperty("version", robot.firmware);
                devinfo.addProperty("versionCode", robot.firmwareCode);
                info.add("devinfo", devinfo);
                return ok(info);
            case "/device/invite-code":
                JsonObject invite = new JsonObject();
                invite.addProperty("inviteCode", md5((HostAccount.qid + "/" + sn).getBytes(StandardCharsets.UTF_8)).substring(0, 8).toUpperCase(Locale.US));
                return ok(invite);
            case "/share/area-rank":
                int area = Integer.parseInt(p.get("area"));
                JsonObject rank = new JsonObject();
                rank.addProperty("message", "You cleaned " + area + " m², more than " + Math.min(99, 20 + area) + "% of users.");
                return ok(rank);
            case "/device/invites":
                JsonObject invites = new JsonObject();
                invites.add("list", new JsonArray());
                return ok(invites);
            case "/sweep/records":
                JsonArray records = new JsonArray();
                synchronized (CloudServer.class) {
                    for (Backup b : CloudServer.records.getOrDefault(sn, new ArrayList<>())) {
                        JsonObject r = new JsonObject();
                        r.addProperty("sweepId", b.cleanId);
                        r.addProperty("startTime", b.startTime);
                        r.addProperty("area", b.area);
                        r.addProperty("cleanTime", b.time);
                        r.add("record", record(b));
                        records.add(r);
                    }
                }
                return ok(records);
            case "/sweep/records/delete":
                synchronized (CloudServer.class) {
                    List<Backup> list = CloudServer.records.getOrDefault(sn, new ArrayList<>());
                    return list.removeIf(b -> b.cleanId.equals(p.get("sweepId"))) ? error(0, "ok") : error(1004, "no such record");
                }
            default:
                return path.startsWith("/map/backups") ? backups(path, sn, p) : null;
        }
    }

    private static Object login(Map<String, String> p) {
        String sn = p.get("sn");
        if (!HostAccount.redeemAuthCode(p.get("code"))) {
            return error(103, "invalid auth code");
        }
        if (sn == null || sn.isEmpty()) {
            return error(1002, "sn is required");
        }
        HostAccount.openSession();
        Robot robot = Robot.get(sn);
        boolean first;
        Map<String, String> bound;
        synchronized (CloudServer.class) {
            first = !devices.containsKey(sn);
            if (first) {
                devices.put(sn, "Robot vacuum");
            }
            bound = new HashMap<>(devices);
        }
        if (first) {
            addBackup(robot);
        }
        HostAccount.listDevices(bound);
        JsonObject body = new JsonObject();
        body.addProperty("sn", sn);
        body.addProperty("q", HostAccount.q);
        body.addProperty("t", HostAccount.t);
        body.addProperty("qid", HostAccount.qid);
        body.addProperty("sid", HostAccount.sessionId);
        body.addProperty("pushKey", HostAccount.pushKey);
        body.addProperty("hardware", robot.model);
        JsonObject support = new JsonObject();
        for (String key : new String[]{"arSweep", "maxBanArea30", "maxMode", "mop", "mopBanArea", "multiQuietHours",
                "remoteControl", "restoreMap", "roomSweep", "saveMap", "setRoomAttrib", "smartArea", "sweepAreaInTimer",
                "timedSweepMode", "virtualWall", "waterPump"}) {
            support.addProperty(key, 1);
        }
        body.add("support", support);
        return ok(body);
    }

    private static Object upload(Map<String, String> p) throws Exception {
        String secret = System.getProperty("stub.upload.secret", "YOUR_UPLOAD_SIGN_SECRET");
        String signed = "clientId" + p.get("clientId") + "fileName" + p.get("fileName") + "fileTypeId" + p.get("fileTypeId")
                + "from" + p.get("from") + "itemId" + p.get("itemId") + "time" + p.get("time") + secret;
        if (!md5(signed.getBytes(StandardCharsets.UTF_8)).equalsIgnoreCase(p.get("sign"))) {
            return error(1003, "bad signature");
        }
        byte[] content = Base64.getMimeDecoder().decode(p.get("content"));
        File dir = new File(System.getProperty("stub.cloud.uploadDir", System.getProperty("java.io.tmpdir") + "/stub-cloud-uploads"));
        dir.mkdirs();
        File file = new File(dir, new File(p.get("fileName")).getName());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        synchronized (uploads) {
            uploads.add(file.getPath());
        }
        return error(0, "ok");
    }

    private static Object backups(String path, String sn, Map<String, String> p) {
        synchronized (CloudServer.class) {
            List<Backup> list = backups.computeIfAbsent(sn, k -> new ArrayList<>());
            if (path.equals("/map/backups")) {
                int from = p.get("cursor") == null || p.get("cursor").isEmpty() ? 0 : Integer.parseInt(p.get("cursor"));
                int count = p.get("count") == null ? 10 : Integer.parseInt(p.get("count"));
                JsonArray items = new JsonArray();
                for (int i = from; i < Math.min(list.size(), from + count); i++) {
                    items.add(item(list.get(i)));
                }
                JsonObject page = new JsonObject();
                page.add("list", items);
                return ok(page);
            }
            if (path.equals("/map/backups/delete")) {
                JsonArray ids = JsonParser.parseString(p.get("ids")).getAsJsonArray();
                int before = list.size();
                list.removeIf(b -> ids.contains(new JsonPrimitive(b.cleanId)));
                return before == list.size() ? error(1004, "no such map") : error(0, "ok");
            }
            Backup b = backup(sn, p.get("cleanId"));
            if (b == null) {
                return error(1004, "no such map");
            }
            if (path.equals("/map/backups/rename")) {
                String name = p.get("name");
                if (name == null || name.trim().isEmpty()) {
                    return error(1002, "bad name");
                }
                b.name = name;
            } else if (path.equals("/map/backups/collect") || path.equals("/map/backups/uncollect")) {
                b.collected = path.endsWith("/collect") ? 1 : 0;
            } else {
                return null;
            }
            return error(0, "ok");
        }
    }

    private static JsonObject item(Backup b) {
        JsonObject item = new JsonObject();
        item.addProperty("cleanId", b.cleanId);
        item.addProperty("mapName", b.name);
        item.addProperty("startTime", b.startTime);
        item.addProperty("isCollection", b.collected);
        item.add("record", record(b));
        JsonObject map = new JsonObject();
        map.addProperty("downUrl", base + "download/map/" + b.cleanId);
        map.addProperty("md5", b.md5);
        item.add("backupMap", map);
        return item;
    }

    /** The sweep's map with its path, as the map file holds it. */
    private static JsonObject record(Backup b) {
        JsonObject record = JsonParser.parseString(new String(b.file, StandardCharsets.UTF_8)).getAsJsonObject();
        record.addProperty("area", b.area);
        record.addProperty("time", b.time);
        record.addProperty("startTime", b.startTime);
        return record;
    }

    /** The help and terms pages the app opens in its web page (plain pages; the help page links back into the app). */
    private static String h5(String page) {
        String title;
        String body = "";
        switch (page) {
            case "faq_offline.html": title = "The robot is offline"; body = "<p>Check its power and Wi-Fi, then wait a minute.</p>"; break;
            case "remote_control_guide.html": title = "Remote control"; body = "<p>Hold an arrow to steer the robot.</p>"; break;
            case "user_agreement.html": title = "User agreement"; break;
            case "privacy_statement.html": title = "Privacy statement"; break;
            case "fault_help_information.html":
                title = "Fault help";
                body = "<p>Share your map: <a href=\"smarthome://sweeper/tosharemap\">share the map</a></p>"
                        + "<p>Service code: <a href=\"smarthome://sweeper/clipboard?str=SWEEPER-HELP\">copy</a></p>";
                break;
            default: return null;
        }
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    /** A voice packet's preview clip (a short tone, WAV) or its packet file. */
    private static byte[] voice(String file) {
        if (file.endsWith(".zip")) {
            return ("voice packet " + file).getBytes(StandardCharsets.UTF_8);
        }
        int rate = 8000, samples = rate / 2;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + samples * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        double pitch = file.startsWith("v2") ? 660 : 440;
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (8000 * Math.sin(2 * Math.PI * pitch * i / rate)));
        }
        return b.array();
    }

    /** Keeps the robot's current map as a backup of its last sweep. */
    static void addBackup(Robot robot) {
        Backup b = new Backup();
        JsonObject file = robot.mapInfo();
        b.cleanId = robot.cleanId.isEmpty() ? robot.sn + "_" + System.currentTimeMillis() : robot.cleanId;
        b.startTime = System.currentTimeMillis() / 1000;
        b.name = "Map " + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
        b.area = robot.squareMetres();
        b.time = robot.cleanTime / 60;
        file.addProperty("cleanId", b.cleanId);
        file.add("posArray", robot.pathInfo(0).get("posArray"));
        b.file = file.toString().getBytes(StandardCharsets.UTF_8);
        b.md5 = md5(b.file);
        synchronized (CloudServer.class) {
            insert(robot.sn, b);
            List<Backup> sweeps = records.computeIfAbsent(robot.sn, k -> new ArrayList<>());
            sweeps.add(0, b);
            if (sweeps.size() > 50) {
                sweeps.remove(50);
            }
        }
    }

    private static void insert(String sn, Backup b) {
        List<Backup> list = backups.computeIfAbsent(sn, k -> new ArrayList<>());
        list.add(0, b);
        for (Iterator<Backup> it = list.iterator(); list.size() > 10 && it.hasNext(); ) {
            if (it.next().collected == 0 && list.size() > 10) {
                it.remove();
            }
        }
    }

    /** The backup of that cleanId among sn's (among all when sn is null). */
    static synchronized Backup backup(String sn, String cleanId) {
        for (Map.Entry<String, List<Backup>> e : backups.entrySet()) {
            for (Backup b : sn == null || sn.equals(e.getKey()) ? e.getValue() : new ArrayList<Backup>()) {
                if (b.cleanId.equals(cleanId)) {
                    return b;
                }
            }
        }
        return null;
    }

    /** A payload too big for a push message is kept here and pushed as its pushDataUrl. */
    static JsonElement maybeByUrl(JsonObject protocol) {
        String text = protocol.toString();
        if (text.length() <= INLINE_PUSH_LIMIT || base == null) {
            return protocol;
        }
        String id = HostAccount.newToken(8);
        synchronized (pushData) {
            pushData.put(id, text);
        }
        JsonObject byUrl = new JsonObject();
        byUrl.addProperty("pushDataUrl", base + "push-data/" + id);
        return byUrl;
    }

    /** errorInfo{lang}.json, consumable{lang}.json and consume/consume_{postfix}.json from cloud_data.json. */
    private static Object config(String file) throws IOException {
        JsonObject all = data();
        String name = file.replaceFirst("\\.json$", "");
        if (name.startsWith("errorInfo")) {
            return all.getAsJsonObject("errorInfo").get(name.substring("errorInfo".length()));
        }
        if (name.startsWith("consumable")) {
            return all.getAsJsonObject("consumables").get(name.substring("consumable".length()));
        }
        if (name.startsWith("consume/consume_")) {
            return all.getAsJsonObject("consumables").get("_" + name.substring("consume/consume_".length()));
        }
        return null;
    }

    private static synchronized JsonObject data() throws IOException {
        if (data == null) {
            try (InputStream in = CloudServer.class.getResourceAsStream("cloud_data.json")) {
                if (in == null) {
                    throw new IOException("cloud_data.json is not on the class path");
                }
                data = JsonParser.parseString(new String(readAll(in), StandardCharsets.UTF_8).replace("{base}", base))
                        .getAsJsonObject();
            }
        }
        return data;
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String form = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        for (String part : ((query == null ? "" : query) + "&" + form).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static JsonObject ok(JsonElement body) {
        JsonObject head = error(0, "ok");
        head.add("data", body);
        return head;
    }

    private static JsonObject error(int errno, String errmsg) {
        JsonObject head = new JsonObject();
        head.addProperty("errno", errno);
        head.addProperty("errmsg", errmsg);
        return head;
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Compares dotted version numbers: 1.8.0 > 1.7.12. */
    public static int compareVersions(String x, String y) {
        String[] a = x.split("\\.");
        String[] b = y.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int d = Integer.parseInt(i < a.length ? a[i] : "0") - Integer.parseInt(i < b.length ? b[i] : "0");
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }
}

// Stand-in for the robot vacuum behind the cloud: a small model of one robot (state, battery, suction mode, water,
// map of a two-room flat, sweep path, timers and quiet hours, consumables, rooms, backup maps, volume, LED, network)
// that carries out the commands the cloud relays to it. Its replies (event 10, with the command's taskid) and its
// own reports (event 4) go to the app through the push stand-in. It keeps out of the forbid areas and behind the
// virtual walls last set (21007; mop forbid areas only while a mop is on), which its map report carries as `forbid`;
// it carries the sweep areas last given (21003, or 21007's `areas`) as `areas`.
// A sweep that ends on a low battery keeps its subState while the robot returns and charges, then goes on; one
// that runs to its end is told of as the error event (20003) with code 6023; Recharge ends a sweep.
// A sweep that reaches the spot stub.robot.stuckAt (X,Y) stops there with error 2001 (in errorState and as a 20003
// event), and its map then proposes a forbid area around that spot (smartForbidArea).
// Rotating the map (26200) turns the walls, the robot, its dock, the rooms, the forbid areas and the sweep areas.
// An AR anchor (23001) is swept as a square metre around the point tapped.
// Remote control: the 21026 reply names a UDP port on 127.0.0.1 that answers speed packets with the robot's pose.
// Settings (system properties): stub.robot.tickMs (time step, default 500), stub.robot.model (default H9),
// stub.robot.online (default true), stub.robot.mopStatus (0 no mop, 1 sweep and mop, 2 mop only; default 1),
// stub.robot.shipPowerSwitch (default 1), stub.robot.stuckAt (X,Y; unset: nowhere, read when a sweep starts).
package com.qihoo.smarthome.stub.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.qihoo.common.log.Logger;
import com.qihoo.smarthome.stub.push.PushServer;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class Robot {
    // state: what the robot does; subState: the kind of sweep under way or paused (0 none)
    public static final int IDLE = 0, SWEEPING = 1, RETURNING = 2, CHARGING = 3, PAUSED = 4, REMOTE = 7, FULL = 9;
    public static final int TOTAL = 1, AREA = 2, ROOM = 6;
    /** A room's windMode per suction mode (sweepMode 0..3). */
    static final String[] WIND_MODES = {"quiet", "auto", "strong", "max"};
    // the map: W x H cells of 5 cm; cell values
    public static final int W = 80, H = 80;
    public static final byte UNKNOWN = 0, WALL = 1, FLOOR = 2, CLEANED = 3;
    static final long TICK_MS = Long.getLong("stub.robot.tickMs", 500L);
    static final int STEPS_PER_TICK = 6;
    /** Commands that only ask; the others change the robot, which then reports its status. */
    static final java.util.Set<String> QUERIES = new java.util.HashSet<>(java.util.Arrays.asList("20001", "20002", "21002",
            "21004", "21006", "21008", "21010", "21011", "21015", "21019", "21021", "21026", "21027"));

    private static final Map<String, Robot> robots = new HashMap<>();
    private static final Map<String, ScheduledFuture<?>> ticks = new HashMap<>();
    private static final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stub-robot");
        t.setDaemon(true);
        return t;
    });
    private static final Gson gson = new Gson();

    public final String sn;
    public final String model = System.getProperty("stub.robot.model", "H9");
    public boolean online = Boolean.parseBoolean(System.getProperty("stub.robot.online", "true"));
    public String firmware = "1.7.2";
    public int firmwareCode = 2100;

    public int state = FULL, subState, lastSubState, sweepMode = 1, elec = 100, water = 2,
            mopStatus = Integer.getInteger("stub.robot.mopStatus", 1);
    /** cleanTime and allTime in seconds. */
    public int cleanArea, cleanTime, allArea = 46, allTime = 187200, vol = 5, led = 1, autoBoost, soft, timerStatus;
    public float x = 25, y = 13, angle = (float) (Math.PI / 2);
    public int pileX, pileY;
    /** The error the robot stopped with (0 none), reported in errorState. */
    public int error;
    public int shipPowerSwitch = Integer.getInteger("stub.robot.shipPowerSwitch", 1);
    /** Seconds each consumable has been used. */
    public final Map<String, Long> consumables = new HashMap<>();
    public JsonObject strategies = new JsonObject();
    public JsonObject rooms;
    public JsonObject smartForbidArea;
    /** The last forbid areas, mop forbid areas and virtual walls set (as sent). */
    public JsonObject forbidAreas = new JsonObject();
    /** The sweep areas last given (as sent). */
    public JsonArray sweepAreas = new JsonArray();
    public final byte[] map = new byte[W * H];
    /** Cells the robot keeps out of (from forbidAreas). */
    private final boolean[] forbidden = new boolean[W * H];
    public long mapId = 1, pathId = 1;
    /** The current map's sweep (the flat was swept once before). */
    public String cleanId;
    public final List<float[]> path = new ArrayList<>();
    public String ssid = "HomeWiFi", ip = "192.168.1.23";
    public String voiceId = "v1";
    public int voiceProgress = 100;
    public int signal = -52;
    /** Route cells swept per tick (a test may raise it to finish a sweep soon). */
    public int stepsPerTick = STEPS_PER_TICK;

    private List<int[]> route = new ArrayList<>();
    private int routeIndex;
    private int sweepSeconds;
    private int startElec;
    /** The cell where this sweep gets stuck, or null. */
    private int[] stuckAt;
    /** Sent home by a low battery: the sweep (its subState kept) goes on once charged. */
    private boolean resumeAfterCharge;
    private int updateProgress = -1;
    private long lastTimerCheck = System.currentTimeMillis() / 1000;
    private DatagramSocket udp;
    private long udpLastPacket;

    private Robot(String sn) {
        this.sn = sn;
        consumables.put("filter", 36000L);
        consumables.put("sideBrush", 54000L);
        consumables.put("mainBrush", 72000L);
        consumables.put("sensors", 18000L);
        strategies.addProperty("timeZone", TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000);
        strategies.add("value", new JsonArray());
        drawFlat();
        rooms = roomList();
        cleanId = sn + "_" + System.currentTimeMillis();
    }

    public static synchronized Robot get(String sn) {
        Robot robot = robots.get(sn);
        if (robot == null) {
            robot = new Robot(sn);
            robots.put(sn, robot);
            final Robot r = robot;
            ticks.put(sn, clock.scheduleAtFixedRate(() -> {
                try {
                    r.tick();
                } catch (Exception e) {
                    Logger.error("robot tick: " + e);
                }
            }, TICK_MS, TICK_MS, TimeUnit.MILLISECONDS));
        }
        return robot;
    }

    public static synchronized Robot find(String sn) {
        return robots.get(sn);
    }

    /** The host's upgrade page: each robot with an older firmware starts installing the latest. */
    public static synchronized void installLatest() {
        for (Robot r : robots.values()) {
            synchronized (r) {
                if ((r.updateProgress < 0 || r.updateProgress == 100) && CloudServer.compareVersions(CloudServer.LATEST_FIRMWARE, r.firmware) > 0) {
                    r.updateProgress = 0;
                }
            }
        }
    }

    /** Two rooms side by side with a doorway, a sofa, all of it explored once. */
    private void drawFlat() {
        pileX = 25;
        pileY = 12;
        for (int j = 10; j < 70; j++) {
            for (int i = 10; i < 70; i++) {
                boolean wall = i == 10 || i == 69 || j == 10 || j == 69 || (i == 40 && j < 50)
                        || (i >= 52 && i <= 58 && j >= 22 && j <= 27);
                map[j * W + i] = wall ? WALL : FLOOR;
            }
        }
    }

    private JsonObject room(int id, String name, float l, float t, float r, float b) {
        JsonObject room = new JsonObject();
        room.addProperty("id", id);
        room.addProperty("name", Base64.getEncoder().encodeToString(name.getBytes(StandardCharsets.UTF_8)));
        JsonArray rect = new JsonArray();
        rect.add(l);
        rect.add(t);
        rect.add(r);
        rect.add(b);
        room.add("rect", rect);
        room.addProperty("windMode", "auto");
        room.addProperty("waterPump", 2);
        room.addProperty("cleanTimes", 1);
        return room;
    }

    private JsonObject roomList() {
        JsonObject list = new JsonObject();
        JsonArray value = new JsonArray();
        value.add(room(1, "Living room", 11, 11, 39, 68));
        value.add(room(2, "Bedroom", 41, 11, 68, 68));
        list.add("value", value);
        list.add("activeIds", new JsonArray());
        list.addProperty("autoOrder", true);
        return list;
    }

    // ---- commands ----

    /** Carries out a command from the cloud and replies with event 10 under the command's taskid. */
    public synchronized void handle(String cmd, String data, String taskId) {
        JsonObject in = parse(data);
        JsonElement reply = code(0);
        boolean mapChanged = false;
        switch (cmd) {
            case "20001":
                reply = status();
                break;
            case "20002":
                reply = mapInfo();
                break;
            case "21011":
                reply = pathInfo(number(in, 0, "startPos"));
                break;
            case "21005":
                // cleanType total, or smart: the rooms chosen in the list sent (activeIds, in that order unless
                // autoOrder), which the robot keeps; without a list all rooms
                boolean list = in.has("value") && in.get("value").isJsonArray();
                if (list) {
                    rooms = roomsOf(in);
                }
                if ("smart".equals(text(in, "cleanType")) && rooms != null) {
                    startSweep(ROOM, roomRects(list ? activeIds() : new JsonArray(), !list || bool(rooms, "autoOrder")));
                } else {
                    startSweep(TOTAL, new ArrayList<>());
                }
                mapChanged = true;
                break;
            case "21003":
                // the areas to sweep; update: the areas of the area sweep under way changed (no new start)
                JsonArray areas = in.has("value") && in.get("value").isJsonArray() ? in.getAsJsonArray("value") : new JsonArray();
                if (areas.size() == 0) {
                    reply = code(-1);
                    break;
                }
                sweepAreas = areas;
                if (number(in, 0, "update") == 1 && subState == AREA) {
                    route = plan(rectsOf(areas));
                    route.removeIf(p -> map[p[1] * W + p[0]] == CLEANED);
                    routeIndex = 0;
                } else {
                    startSweep(AREA, rectsOf(areas));
                    mapChanged = true;
                }
                break;
            case "21004":
                reply = rooms != null ? rooms : new JsonObject();
                break;
            case "21017":
                if ("pause".equals(text(in, "action")) && state == SWEEPING) {
                    state = PAUSED;
                } else if ("resume".equals(text(in, "action")) && subState != 0 && state != SWEEPING) {
                    state = SWEEPING;
                    resumeAfterCharge = false;
                    error = 0;
                } else {
                    reply = code(-1);
                }
                break;
            case "21012":
                if ("pause".equals(text(in, "action")) && state == RETURNING) {
                    state = IDLE;
                } else if ("start".equals(text(in, "action")) && state != CHARGING && state != FULL) {
                    // sent home: the sweep under way ends
                    state = RETURNING;
                    lastSubState = subState != 0 ? subState : lastSubState;
                    subState = 0;
                    resumeAfterCharge = false;
                    error = 0;
                } else {
                    reply = code(-1);
                }
                break;
            case "21022":
                sweepMode = (int) number(in, sweepMode, "mode");
                // in the room tab the mode is also that of the rooms chosen
                if ("smart".equals(text(in, "cleanType")) && sweepMode >= 0 && sweepMode < WIND_MODES.length) {
                    mapChanged = setRooms("windMode", new JsonPrimitive(WIND_MODES[sweepMode]));
                }
                break;
            case "21009":
            case "21023":
                if (!applySettings(in)) {
                    reply = code(-1);
                } else if (in.has("water") && "smart".equals(text(in, "cleanType"))) {
                    mapChanged = setRooms("waterPump", in.get("water"));
                }
                forbid();
                break;
            case "21007":
                // forbid: forbid areas, mop forbid areas and virtual walls ({type, points}); areas: the sweep areas
                forbidAreas = in;
                if (in.has("areas") && in.get("areas").isJsonArray()) {
                    sweepAreas = in.getAsJsonArray("areas");
                }
                forbid();
                mapChanged = true;
                break;
            case "21015":
                reply = consumables();
                break;
            case "21016":
                for (String key : in.keySet()) {
                    if (consumables.containsKey(key)) {
                        consumables.put(key, in.get(key).getAsLong());
                    }
                }
                reply = consumables();
                break;
            case "21001":
                if (in.has("value") && in.get("value").isJsonArray()) {
                    // quietHoursOnly: the list holds quiet hours only; the timers stay
                    if (bool(in, "quietHoursOnly")) {
                        for (JsonElement e : strategies.getAsJsonArray("value")) {
                            if (bool(e.getAsJsonObject(), "active")) {
                                in.getAsJsonArray("value").add(e);
                            }
                        }
                    }
                    in.remove("quietHoursOnly");
                    strategies = in;
                    if (!strategies.has("timeZone")) {
                        strategies.addProperty("timeZone", TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000);
                    }
                }
                timerStatus = (countTimers(true) > 0 ? 1 : 0) | (countTimers(false) > 0 ? 2 : 0);
                break;
            case "21002":
                reply = strategies;
                break;
            case "21006":
                break;
            case "23001":
                // AR: a square metre around the point tapped, sweep_count times
                float[] spot = arTarget(in);
                if (spot == null) {
                    reply = code(-1);
                } else {
                    List<float[]> rects = new ArrayList<>();
                    rects.add(new float[]{spot[0] - 10, spot[1] - 10, spot[0] + 10, spot[1] + 10, number(in, 1, "sweep_count")});
                    startSweep(AREA, rects);
                    mapChanged = true;
                }
                break;
            case "21008":
                reply = point(pileX, pileY);
                break;
            case "21019":
                JsonObject net = new JsonObject();
                net.addProperty("staId", ssid);
                net.addProperty("staIp", ip);
                net.addProperty("staSignal", signal);
                reply = net;
                break;
            case "21010":
                reply = new JsonObject();
                break;
            case "21021":
                if (updateProgress < 0 && CloudServer.compareVersions(CloudServer.LATEST_FIRMWARE, firmware) > 0) {
                    updateProgress = 0;
                }
                JsonObject progress = new JsonObject();
                progress.addProperty("progress", Math.max(updateProgress, 0));
                reply = progress;
                break;
            case "21024":
                java.util.Arrays.fill(map, UNKNOWN);
                path.clear();
                mapId++;
                rooms = null;
                cleanId = "";
                forbidAreas = new JsonObject();
                sweepAreas = new JsonArray();
                forbid();
                mapChanged = true;
                break;
            case "21025":
                reply = code(restoreMap(in));
                break;
            case "21026":
                reply = endpoint();
                break;
            case "21027":
                if (in.has("voiceId")) {
                    // the robot fetches the packet now and reports its progress over the next ticks
                    try (java.io.InputStream stream = new java.net.URL(text(in, "url")).openStream()) {
                        byte[] buffer = new byte[4096];
                        int total = 0;
                        for (int n; (n = stream.read(buffer)) > 0; ) {
                            total += n;
                        }
                        if (total == 0) {
                            throw new java.io.IOException("empty voice packet");
                        }
                        voiceId = text(in, "voiceId");
                        voiceProgress = 0;
                    } catch (Exception e) {
                        reply = code(-3);
                        break;
                    }
                }
                reply = voice();
                break;
            case "26000":
                smartForbidArea = null;
                break;
            case "26100":
                if (in.has("value") && in.get("value").isJsonArray()) {
                    rooms = roomsOf(in);
                    mapChanged = true;
                } else {
                    reply = code(-1);
                }
                break;
            case "26200":
                rotate((int) number(in, 90, "angle"));
                break;
            default:
                reply = code(-1);
                break;
        }
        Logger.debug("robot " + sn + " <- " + cmd + " " + data + " -> " + reply);
        send(10, taskId, cmd, reply);
        if (mapChanged) {
            report("20002", mapInfo());
        }
        if (!QUERIES.contains(cmd)) {
            report("20001", status());
        }
    }

    /** Settings sent under codes of their own: every known status field in the data is taken. */
    private boolean applySettings(JsonObject in) {
        boolean any = false;
        for (String key : new String[]{"vol", "led", "autoBoost", "soft", "water", "sweepMode", "mopStatus"}) {
            if (in.has(key)) {
                int value = in.get(key).getAsInt();
                switch (key) {
                    case "vol": vol = value; break;
                    case "led": led = value; break;
                    case "autoBoost": autoBoost = value; break;
                    case "soft": soft = value; break;
                    case "water": water = value; break;
                    case "sweepMode": sweepMode = value; break;
                    default: mopStatus = value; break;
                }
                any = true;
            }
        }
        return any;
    }

    /** Starts a sweep of the rects given ({left, top, right, bottom, times}; none = the whole map). */
    private void startSweep(int kind, List<float[]> rects) {
        if (map[pileY * W + pileX] == UNKNOWN) {
            // no map (deleted): the robot explores the flat again
            drawFlat();
        }
        if (rects.isEmpty()) {
            rects.add(new float[]{0, 0, W, H, 1});
        }
        route = plan(rects);
        routeIndex = 0;
        startElec = elec;
        sweepSeconds = 0;
        cleanArea = 0;
        cleanTime = 0;
        pathId++;
        path.clear();
        cleanId = sn + "_" + System.currentTimeMillis();
        for (int i = 0; i < map.length; i++) {
            if (map[i] == CLEANED) {
                map[i] = FLOOR;
            }
        }
        subState = kind;
        state = SWEEPING;
        resumeAfterCharge = false;
        error = 0;
        String spot = System.getProperty("stub.robot.stuckAt");
        stuckAt = null;
        if (spot != null) {
            String[] xy = spot.split(",");
            stuckAt = new int[]{Integer.parseInt(xy[0].trim()), Integer.parseInt(xy[1].trim())};
        }
    }

    /** Back and forth over each rect, as often as it says, over the floor the robot can reach. */
    private List<int[]> plan(List<float[]> rects) {
        boolean[] reach = reachable();
        List<int[]> cells = new ArrayList<>();
        for (float[] r : rects) {
            for (int times = 0; times < Math.max(1, (int) r[4]); times++) {
                boolean right = true;
                for (int j = (int) Math.max(Math.min(r[1], r[3]), 1) + 1; j < Math.min(Math.max(r[1], r[3]), H - 1); j += 3) {
                    for (int k = 0; k < W; k++) {
                        int i = right ? k : W - 1 - k;
                        if (i >= Math.min(r[0], r[2]) && i <= Math.max(r[0], r[2]) && reach[j * W + i]) {
                            cells.add(new int[]{i, j});
                        }
                    }
                    right = !right;
                }
            }
        }
        return cells;
    }

    /** The known floor the robot reaches from where it stands without crossing walls, forbid areas or virtual walls. */
    private boolean[] reachable() {
        boolean[] seen = new boolean[W * H];
        java.util.ArrayDeque<Integer> queue = new java.util.ArrayDeque<>();
        int start = Math.max(0, Math.min(H - 1, (int) y)) * W + Math.max(0, Math.min(W - 1, (int) x));
        seen[start] = true;
        queue.add(start);
        while (!queue.isEmpty()) {
            int c = queue.poll();
            for (int n : new int[]{c % W > 0 ? c - 1 : -1, c % W < W - 1 ? c + 1 : -1, c - W, c + W}) {
                if (n >= 0 && n < W * H && !seen[n] && map[n] != WALL && map[n] != UNKNOWN && !forbidden[n]) {
                    seen[n] = true;
                    queue.add(n);
                }
            }
        }
        return seen;
    }

    /** Marks the cells inside the forbid areas (mop forbid areas while a mop is on) and along the virtual walls. */
    private void forbid() {
        java.util.Arrays.fill(forbidden, false);
        JsonElement list = forbidAreas.get("forbid");
        for (JsonElement e : list != null && list.isJsonArray() ? list.getAsJsonArray() : new JsonArray()) {
            String type = text(e.getAsJsonObject(), "type");
            JsonArray p = e.getAsJsonObject().getAsJsonArray("points");
            if ("wall".equals(type)) {
                for (int k = 0; k + 3 < p.size(); k += 2) {
                    float x0 = p.get(k).getAsFloat(), y0 = p.get(k + 1).getAsFloat();
                    float x1 = p.get(k + 2).getAsFloat(), y1 = p.get(k + 3).getAsFloat();
                    int steps = (int) (Math.hypot(x1 - x0, y1 - y0) * 4) + 1;
                    for (int n = 0; n <= steps; n++) {
                        mark(x0 + (x1 - x0) * n / steps, y0 + (y1 - y0) * n / steps, 0, 0);
                    }
                }
            } else if (!"mop".equals(type) || mopStatus != 0) {
                float l = W, t = H, r = 0, b = 0;
                for (int k = 0; k + 1 < p.size(); k += 2) {
                    l = Math.min(l, p.get(k).getAsFloat());
                    r = Math.max(r, p.get(k).getAsFloat());
                    t = Math.min(t, p.get(k + 1).getAsFloat());
                    b = Math.max(b, p.get(k + 1).getAsFloat());
                }
                mark(l, t, r - l, b - t);
            }
        }
    }

    private void mark(float left, float top, float width, float height) {
        for (int j = Math.max(0, (int) top); j <= Math.min(H - 1, (int) (top + height)); j++) {
            for (int i = Math.max(0, (int) left); i <= Math.min(W - 1, (int) (left + width)); i++) {
                forbidden[j * W + i] = true;
            }
        }
    }

    /** The map cell of the AR point "to", seen from the robot's AR pose "from" (t, q; its front along local -z, y up),
     * or null. */
    private float[] arTarget(JsonObject in) {
        try {
            JsonObject from = in.getAsJsonObject("from"), t = from.getAsJsonObject("t"), to = in.getAsJsonObject("to");
            JsonObject q = from.getAsJsonObject("q");
            double[] v = {to.get("x").getAsDouble() - t.get("x").getAsDouble(), to.get("y").getAsDouble() - t.get("y").getAsDouble(),
                    to.get("z").getAsDouble() - t.get("z").getAsDouble()};
            // into the robot's frame: rotate by the inverse of q
            double[] u = {-q.get("x").getAsDouble(), -q.get("y").getAsDouble(), -q.get("z").getAsDouble()};
            double w = q.get("w").getAsDouble();
            double[] c1 = cross(u, v), c2 = cross(u, c1);
            double right = (v[0] + 2 * w * c1[0] + 2 * c2[0]) * 20, ahead = -(v[2] + 2 * w * c1[2] + 2 * c2[2]) * 20;
            return new float[]{(float) (x + Math.cos(angle) * ahead - Math.sin(angle) * right),
                    (float) (y + Math.sin(angle) * ahead + Math.cos(angle) * right)};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static double[] cross(double[] a, double[] b) {
        return new double[]{a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
    }

    /** The rects of areas sent ({id, rect, cleanTimes}). */
    private static List<float[]> rectsOf(JsonArray areas) {
        List<float[]> rects = new ArrayList<>();
        for (JsonElement area : areas) {
            JsonArray r = area.getAsJsonObject().getAsJsonArray("rect");
            rects.add(new float[]{r.get(0).getAsFloat(), r.get(1).getAsFloat(), r.get(2).getAsFloat(), r.get(3).getAsFloat(),
                    number(area.getAsJsonObject(), 1, "cleanTimes")});
        }
        return rects;
    }

    /** The rooms of ids (all rooms when none), in the list's order, or in that of ids when not autoOrder. */
    private List<float[]> roomRects(JsonArray ids, boolean autoOrder) {
        JsonArray chosen = new JsonArray();
        for (JsonElement room : rooms.getAsJsonArray("value")) {
            if (ids.size() == 0 || autoOrder && ids.contains(room.getAsJsonObject().get("id"))) {
                chosen.add(room);
            }
        }
        for (int n = 0; !autoOrder && n < ids.size(); n++) {
            for (JsonElement room : rooms.getAsJsonArray("value")) {
                if (room.getAsJsonObject().get("id").equals(ids.get(n))) {
                    chosen.add(room);
                }
            }
        }
        return rectsOf(chosen);
    }

    private JsonArray activeIds() {
        JsonElement ids = rooms == null ? null : rooms.get("activeIds");
        return ids != null && ids.isJsonArray() ? ids.getAsJsonArray() : new JsonArray();
    }

    /** Sets a setting of the rooms chosen, or of all rooms when none is chosen; false without rooms. */
    private boolean setRooms(String key, JsonElement value) {
        if (rooms == null || !rooms.has("value")) {
            return false;
        }
        JsonArray ids = activeIds();
        for (JsonElement room : rooms.getAsJsonArray("value")) {
            if (ids.size() == 0 || ids.contains(room.getAsJsonObject().get("id"))) {
                room.getAsJsonObject().add(key, value);
            }
        }
        return true;
    }

    /** Downloads the backup map from downUrl, checks its md5 and takes it: 0, or -1 busy, -2 bad md5, -3 download
     * failed, -5 firmware update under way. */
    private int restoreMap(JsonObject in) {
        if (updateProgress >= 0 && updateProgress < 100) {
            return -5;
        }
        if (state == SWEEPING || state == REMOTE) {
            return -1;
        }
        byte[] file;
        try (java.io.InputStream stream = new java.net.URL(text(in, "downUrl")).openStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            file = out.toByteArray();
        } catch (Exception e) {
            return -3;
        }
        if (!CloudServer.md5(file).equalsIgnoreCase(text(in, "md5"))) {
            return -2;
        }
        JsonObject saved = JsonParser.parseString(new String(file, StandardCharsets.UTF_8)).getAsJsonObject();
        byte[] cells = Base64.getDecoder().decode(saved.get("data").getAsString());
        System.arraycopy(cells, 0, map, 0, Math.min(cells.length, map.length));
        rooms = saved.has("smartArea") && saved.get("smartArea").isJsonObject() ? saved.getAsJsonObject("smartArea") : roomList();
        cleanId = saved.get("cleanId").getAsString();
        mapId++;
        path.clear();
        report("20002", mapInfo());
        return 0;
    }

    private void rotate(int degrees) {
        int turns = ((degrees / 90) % 4 + 4) % 4;
        for (int n = 0; n < turns; n++) {
            byte[] copy = map.clone();
            for (int j = 0; j < H; j++) {
                for (int i = 0; i < W; i++) {
                    map[i * W + (W - 1 - j)] = copy[j * W + i];
                }
            }
            float ox = x;
            x = W - 1 - y;
            y = ox;
            int px = pileX;
            pileX = W - 1 - pileY;
            pileY = px;
            for (JsonElement room : rooms != null ? rooms.getAsJsonArray("value") : new JsonArray()) {
                turn(room.getAsJsonObject().getAsJsonArray("rect"), true);
            }
            if (smartForbidArea != null) {
                turn(smartForbidArea.getAsJsonArray("rect"), true);
            }
            for (JsonElement area : sweepAreas) {
                turn(area.getAsJsonObject().getAsJsonArray("rect"), true);
            }
            JsonElement list = forbidAreas.get("forbid");
            for (JsonElement e : list != null && list.isJsonArray() ? list.getAsJsonArray() : new JsonArray()) {
                turn(e.getAsJsonObject().getAsJsonArray("points"), false);
            }
        }
        forbid();
        mapId++;
        report("20002", mapInfo());
        report("21008", point(pileX, pileY));
    }

    /** Turns points (x, y, x, y...) a quarter turn with the map; a rect [left, top, right, bottom] stays sorted. */
    private static void turn(JsonArray p, boolean rect) {
        for (int k = 0; k + 1 < p.size(); k += 2) {
            float px = p.get(k).getAsFloat();
            p.set(k, new JsonPrimitive(W - 1 - p.get(k + 1).getAsFloat()));
            p.set(k + 1, new JsonPrimitive(px));
        }
        if (rect && p.size() == 4) {
            JsonElement left = p.get(2);
            p.set(2, p.get(0));
            p.set(0, left);
        }
    }

    /** The timers (active) or quiet hours (not active) switched on (unlock). */
    private int countTimers(boolean active) {
        int n = 0;
        for (JsonElement e : strategies.getAsJsonArray("value")) {
            JsonObject s = e.getAsJsonObject();
            if (bool(s, "active") == active && bool(s, "unlock")) {
                n++;
            }
        }
        return n;
    }

    // ---- time ----

    private synchronized void tick() {
        boolean changed = false;
        if (state == SWEEPING) {
            for (int n = 0; n < stepsPerTick && routeIndex < route.size(); n++, routeIndex++) {
                int[] p = route.get(routeIndex);
                if (forbidden[p[1] * W + p[0]]) {
                    // set out of bounds while sweeping
                    continue;
                }
                angle = (float) Math.atan2(p[1] - y, p[0] - x);
                x = p[0];
                y = p[1];
                if (stuckAt != null && Math.abs(p[0] - stuckAt[0]) <= 1 && Math.abs(p[1] - stuckAt[1]) <= 1) {
                    // stuck there: it stops (the sweep kept, once per sweep) and proposes to keep out of that spot
                    stuckAt = null;
                    state = PAUSED;
                    error = 2001;
                    smartForbidArea = new JsonObject();
                    smartForbidArea.addProperty("id", pathId);
                    JsonArray rect = new JsonArray();
                    for (int d : new int[]{-3, 3}) {
                        rect.add(p[0] + d);
                        rect.add(p[1] + d);
                    }
                    smartForbidArea.add("rect", rect);
                    errorEvent(error);
                    break;
                }
                path.add(new float[]{x, y});
                for (int j = p[1] - 1; j <= p[1] + 1; j++) {
                    for (int i = p[0] - 1; i <= p[0] + 1; i++) {
                        if (i > 0 && j > 0 && i < W && j < H && map[j * W + i] != WALL && !forbidden[j * W + i]) {
                            if (map[j * W + i] != CLEANED) {
                                cleanArea++;
                            }
                            map[j * W + i] = CLEANED;
                        }
                    }
                }
                sweepSeconds += 2;
                consumables.replaceAll((k, v) -> v + 2);
            }
            cleanTime = sweepSeconds;
            elec = Math.max(5, startElec - routeIndex / 25);
            if (state == PAUSED) {
                report("20002", mapInfo());
                changed = true;
            } else if (routeIndex >= route.size() || elec <= 10) {
                lastSubState = subState;
                subState = elec <= 10 ? subState : 0;
                resumeAfterCharge = subState != 0;
                if (subState == 0) {
                    // the sweep ran to its end
                    errorEvent(6023);
                }
                allArea += squareMetres();
                allTime += cleanTime;
                CloudServer.addBackup(this);
                state = RETURNING;
                report("20002", mapInfo());
                changed = true;
            } else if (routeIndex % (stepsPerTick * 4) < stepsPerTick) {
                report("20002", mapInfo());
                changed = true;
            }
        } else if (state == RETURNING) {
            float dx = pileX - x, dy = pileY - y;
            float d = (float) Math.hypot(dx, dy);
            if (d <= 4) {
                x = pileX;
                y = pileY;
                state = CHARGING;
                changed = true;
            } else {
                x += dx / d * 4;
                y += dy / d * 4;
                angle = (float) Math.atan2(dy, dx);
            }
        } else if (state == CHARGING) {
            elec = Math.min(100, elec + 2);
            if (elec == 100) {
                state = resumeAfterCharge ? SWEEPING : FULL;
                startElec = 100 + routeIndex / 25;
                resumeAfterCharge = false;
                changed = true;
            }
            changed |= elec % 10 == 0;
        } else if (state == REMOTE && System.currentTimeMillis() - udpLastPacket > 3000) {
            state = IDLE;
            changed = true;
        }
        if (updateProgress >= 0 && updateProgress < 100) {
            updateProgress = Math.min(100, updateProgress + 10);
            JsonObject progress = new JsonObject();
            progress.addProperty("progress", updateProgress);
            report("21021", progress);
            if (updateProgress == 100) {
                firmware = CloudServer.LATEST_FIRMWARE;
                firmwareCode = CloudServer.LATEST_FIRMWARE_CODE;
            }
        }
        if (voiceProgress < 100) {
            voiceProgress = Math.min(100, voiceProgress + 25);
            report("21027", voice());
        }
        changed |= checkTimers();
        if (changed) {
            report("20001", status());
        }
    }

    /** Starts the sweep of an unlocked timer whose start time has come (seconds of the day, or a date for a one-off):
     * whole home, its rooms (sweepType 1) or its areas (sweepType 2). */
    private boolean checkTimers() {
        long now = System.currentTimeMillis() / 1000;
        long from = lastTimerCheck;
        lastTimerCheck = now;
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_WEEK) - 1;
        long midnight = now - (c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND));
        for (JsonElement e : strategies.getAsJsonArray("value")) {
            JsonObject s = e.getAsJsonObject();
            if (!bool(s, "active") || !bool(s, "unlock") || !s.has("startTime")) {
                continue;
            }
            long start = s.get("startTime").getAsLong();
            JsonArray period = s.has("period") && s.get("period").isJsonArray() ? s.getAsJsonArray("period") : new JsonArray();
            boolean today = period.size() == 0 || period.contains(new JsonPrimitive(day));
            long at = start > 86400 ? start : midnight + start;
            if (today && at > from && at <= now && state != SWEEPING) {
                long type = number(s, 0, "sweepType");
                JsonElement ids = s.get("roomIds"), areas = s.get("areas");
                if (type == 1 && rooms != null && ids != null && ids.isJsonArray()) {
                    startSweep(ROOM, roomRects(ids.getAsJsonArray(), true));
                } else if (type == 2 && areas != null && areas.isJsonArray()) {
                    startSweep(AREA, rectsOf(areas.getAsJsonArray()));
                } else {
                    startSweep(TOTAL, new ArrayList<>());
                }
                report("20002", mapInfo());
                return true;
            }
        }
        return false;
    }

    // ---- remote control ----

    private JsonObject endpoint() {
        try {
            if (udp == null) {
                udp = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
                Thread t = new Thread(this::serveUdp, "stub-robot-udp");
                t.setDaemon(true);
                t.start();
            }
        } catch (Exception e) {
            return code(-1);
        }
        JsonObject endpoint = new JsonObject();
        endpoint.addProperty("ip", "127.0.0.1");
        endpoint.addProperty("port", udp.getLocalPort());
        return endpoint;
    }

    /** Speed packets {"infoType":21020,"data":{"ctrlCode":3013,"ctrlParams":{"speedV","speedW"}}} move the robot;
     * ctrlCode 4000 stops it. Each packet is answered with {"infoType":21020,"x","y","angle" (milliradians)}. */
    private void serveUdp() {
        byte[] buffer = new byte[1024];
        while (!udp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                JsonObject in = JsonParser.parseString(new String(packet.getData(), 0, packet.getLength(),
                        StandardCharsets.UTF_8)).getAsJsonObject();
                JsonObject data = in.getAsJsonObject("data");
                String reply;
                synchronized (this) {
                    int ctrl = data.get("ctrlCode").getAsInt();
                    long now = System.currentTimeMillis();
                    if (ctrl == 3013) {
                        float dt = udpLastPacket == 0 ? 0.2f : Math.min(now - udpLastPacket, 500) / 1000f;
                        JsonObject p = data.getAsJsonObject("ctrlParams");
                        angle += p.get("speedW").getAsFloat() * dt;
                        // speedV is in m/s; a cell is 5 cm
                        float step = p.get("speedV").getAsFloat() * dt * 20;
                        float nx = x + (float) Math.cos(angle) * step, ny = y + (float) Math.sin(angle) * step;
                        if (nx > 0 && ny > 0 && nx < W && ny < H && map[(int) ny * W + (int) nx] != WALL) {
                            x = nx;
                            y = ny;
                        }
                        if (state != REMOTE) {
                            state = REMOTE;
                            subState = 0;
                            report("20001", status());
                        }
                    } else if (ctrl == 4000 && state == REMOTE) {
                        state = IDLE;
                        report("20001", status());
                    }
                    udpLastPacket = now;
                    reply = String.format(Locale.US, "{\"infoType\":21020,\"x\":%d,\"y\":%d,\"angle\":%d}",
                            (int) x, (int) y, (int) (angle * 1000));
                }
                byte[] out = reply.getBytes(StandardCharsets.UTF_8);
                udp.send(new DatagramPacket(out, out.length, packet.getSocketAddress()));
            } catch (Exception e) {
                if (!udp.isClosed()) {
                    Logger.error("robot udp: " + e);
                }
            }
        }
    }

    // ---- what the robot tells ----

    int squareMetres() {
        return cleanArea / 400;
    }

    public synchronized JsonObject status() {
        JsonObject s = new JsonObject();
        s.addProperty("status", state);
        s.addProperty("subState", subState);
        s.addProperty("lastSubState", lastSubState);
        s.addProperty("sweepMode", sweepMode);
        s.addProperty("elec", elec);
        s.addProperty("cleanArea", squareMetres());
        s.addProperty("cleanTime", cleanTime);
        s.addProperty("allArea", allArea);
        s.addProperty("allTime", allTime);
        s.addProperty("vol", vol);
        s.addProperty("led", led);
        s.addProperty("autoBoost", autoBoost);
        s.addProperty("water", water);
        s.addProperty("soft", soft);
        s.addProperty("reliable", 1);
        s.addProperty("mopStatus", mopStatus);
        s.addProperty("timerStatus", timerStatus);
        s.addProperty("showSmartArea", rooms != null && rooms.getAsJsonArray("value").size() > 0 ? 1 : 0);
        s.addProperty("pointCleanCount", 0);
        s.addProperty("pointCleanStyle", 0);
        s.addProperty("shipPowerSwitch", shipPowerSwitch);
        s.addProperty("firmwareUpdating", updateProgress >= 0 && updateProgress < 100 ? 1 : 0);
        JsonArray pos = new JsonArray();
        pos.add((int) x);
        pos.add((int) y);
        s.add("pos", pos);
        JsonArray errors = new JsonArray();
        if (error != 0) {
            errors.add(error);
        }
        s.add("errorState", errors);
        return s;
    }

    public synchronized JsonObject mapInfo() {
        JsonObject m = new JsonObject();
        m.addProperty("cleanId", cleanId);
        m.addProperty("cleanId2", state == SWEEPING ? "" : cleanId);
        m.addProperty("mapId", mapId);
        m.addProperty("pathId", pathId);
        m.addProperty("width", W);
        m.addProperty("height", H);
        m.addProperty("data", Base64.getEncoder().encodeToString(map));
        m.addProperty("autoOrder", rooms != null && rooms.has("autoOrder") && rooms.get("autoOrder").getAsBoolean());
        m.add("smartArea", rooms);
        m.add("forbid", forbidAreas.has("forbid") ? forbidAreas.get("forbid") : new JsonArray());
        m.add("areas", sweepAreas);
        if (smartForbidArea != null) {
            m.add("smartForbidArea", smartForbidArea);
        }
        return m;
    }

    public synchronized JsonObject pathInfo(long startPos) {
        JsonObject p = new JsonObject();
        JsonArray points = new JsonArray();
        int from = (int) Math.max(0, Math.min(startPos, path.size()));
        int to = Math.min(path.size(), from + 500);
        for (int i = from; i < to; i++) {
            JsonArray xy = new JsonArray();
            xy.add(path.get(i)[0]);
            xy.add(path.get(i)[1]);
            points.add(xy);
        }
        p.addProperty("pathID", pathId);
        p.addProperty("startPos", from);
        p.addProperty("pointCounts", to - from);
        p.addProperty("totalPoints", path.size());
        p.add("posArray", points);
        return p;
    }

    private JsonObject voice() {
        JsonObject v = new JsonObject();
        v.addProperty("voiceId", voiceId);
        v.addProperty("progress", voiceProgress);
        return v;
    }

    private JsonObject consumables() {
        return gson.toJsonTree(consumables).getAsJsonObject();
    }

    private static JsonObject point(int x, int y) {
        JsonObject p = new JsonObject();
        p.addProperty("x", x);
        p.addProperty("y", y);
        return p;
    }

    private static JsonObject code(int code) {
        JsonObject c = new JsonObject();
        c.addProperty("code", code);
        return c;
    }

    /** The error event (20003): {"msg": {"code"}}. */
    private void errorEvent(int code) {
        JsonObject msg = new JsonObject();
        msg.add("msg", code(code));
        report("20003", msg);
    }

    private void report(String infoType, JsonElement data) {
        send(4, "", infoType, data);
    }

    private void send(int event, String taskId, String infoType, JsonElement data) {
        JsonObject protocol = new JsonObject();
        protocol.addProperty("infoType", infoType);
        protocol.add("data", data);
        protocol.addProperty("online", online ? 1 : 0);
        JsonObject head = new JsonObject();
        head.addProperty("event", event);
        head.addProperty("sn", sn);
        head.addProperty("taskid", taskId);
        head.addProperty("createTime", System.currentTimeMillis() / 1000);
        head.add("data", CloudServer.maybeByUrl(protocol));
        PushServer.publish(head.toString());
    }

    private static JsonObject parse(String data) {
        try {
            JsonElement e = data == null || data.trim().isEmpty() ? null : JsonParser.parseString(data);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (Exception e) {
            return new JsonObject();
        }
    }

    /** A sweep area list out of a command's data (which carries other fields too). */
    private static JsonObject roomsOf(JsonObject in) {
        JsonObject list = new JsonObject();
        list.add("value", in.get("value"));
        list.add("activeIds", in.has("activeIds") ? in.get("activeIds") : new JsonArray());
        list.addProperty("autoOrder", bool(in, "autoOrder"));
        return list;
    }

    private static String text(JsonObject in, String name) {
        return in.has(name) && in.get(name).isJsonPrimitive() ? in.get(name).getAsString() : "";
    }

    private static long number(JsonObject in, long fallback, String... names) {
        for (String name : names) {
            if (in.has(name) && in.get(name).isJsonPrimitive()) {
                return in.get(name).getAsLong();
            }
        }
        return fallback;
    }

    private static boolean bool(JsonObject in, String name) {
        JsonElement e = in.has(name) ? in.get(name) : in.get("is" + Character.toUpperCase(name.charAt(0)) + name.substring(1));
        return e != null && e.isJsonPrimitive() && (e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : e.getAsInt() != 0);
    }

    public static synchronized void stopAll() {
        for (Robot robot : robots.values()) {
            ticks.get(robot.sn).cancel(false);
            if (robot.udp != null) {
                robot.udp.close();
            }
        }
        robots.clear();
        ticks.clear();
    }
}

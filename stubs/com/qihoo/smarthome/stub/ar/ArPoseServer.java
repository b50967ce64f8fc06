package com.qihoo.smarthome.stub.ar;

import com.huawei.hiardemo.java.arpose.ArPoseClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the robot pose service that ArPoseClient talks to (a remote service behind an app
 * token). An HTTP server on 127.0.0.1 (port from the system property stub.ar.port, 0 = any free
 * port); start() points ArPoseClient.baseUrl at it. Paths, JSON in and out, replies
 * {errno, errmsg, data}:
 * <ul>
 * <li>POST ar/token: data {token}.</li>
 * <li>POST ar/pose with header X-App-Token and {width, height, focal_length [fx, fy],
 * principal_point [cx, cy], camera_pose (16, column-major camera-to-world), image (base64
 * luminance, one byte a pixel, row after row)}: data {pose (16, column-major)}.</li>
 * </ul>
 * It finds the robot in the image as it looks from above: a dark disk of known size with a light
 * mark at its front. The disk's width in pixels gives its distance, the camera pose turns that into
 * a world point, and the mark gives the heading. The pose is the robot's base centre, with its
 * front along local -z and y up.
 */
public final class ArPoseServer {
    /** The robot model the service knows: diameter and height in metres. */
    private static final float ROBOT_DIAMETER = 0.34f;
    private static final float ROBOT_HEIGHT = 0.09f;
    private static final int DARK = 80;
    private static final int LIGHT = 230;
    /** Fewer dark pixels than this is no robot. */
    private static final int MIN_ROBOT_PIXELS = 30;

    private static final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private static HttpServer server;

    public static synchronized int start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stub.ar.port", 0)), 0);
            } catch (IOException e) {
                throw new IllegalStateException("pose service stand-in cannot listen", e);
            }
            server.createContext("/ar/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    serve(exchange);
                }
            });
            server.start();
        }
        int port = server.getAddress().getPort();
        ArPoseClient.baseUrl = "http://127.0.0.1:" + port + "/";
        return port;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        JSONObject reply = new JSONObject();
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/ar/token")) {
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                reply.put("errno", 0).put("data", new JSONObject().put("token", token));
            } else if (!path.equals("/ar/pose")) {
                reply.put("errno", 404).put("errmsg", "no such path");
            } else if (!tokens.contains(String.valueOf(exchange.getRequestHeaders().getFirst("X-App-Token")))) {
                reply.put("errno", 401).put("errmsg", "invalid app token");
            } else {
                float[] pose = locateRobot(new JSONObject(read(exchange.getRequestBody())));
                if (pose == null) {
                    reply.put("errno", 1).put("errmsg", "robot not found");
                } else {
                    reply.put("errno", 0).put("data", new JSONObject().put("pose", new JSONArray(pose)));
                }
            }
        } catch (JSONException | RuntimeException e) {
            try {
                reply.put("errno", 400).put("errmsg", "bad request: " + e);
            } catch (JSONException ignored) {
                // a string value always fits
            }
        }
        byte[] body = reply.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The robot's pose as a column-major matrix, or null when the image shows no robot. */
    private static float[] locateRobot(JSONObject request) throws JSONException {
        int width = request.getInt("width");
        int height = request.getInt("height");
        float fx = (float) request.getJSONArray("focal_length").getDouble(0);
        float fy = (float) request.getJSONArray("focal_length").getDouble(1);
        float cx = (float) request.getJSONArray("principal_point").getDouble(0);
        float cy = (float) request.getJSONArray("principal_point").getDouble(1);
        float[] camera = new float[16];
        for (int i = 0; i < 16; i++) {
            camera[i] = (float) request.getJSONArray("camera_pose").getDouble(i);
        }
        byte[] image = Base64.getDecoder().decode(request.getString("image"));

        // Centroids of the dark (robot) and light (front mark) pixels.
        float[] robot = new float[3];
        float[] mark = new float[3];
        for (int v = 0; v < height; v++) {
            for (int u = 0; u < width; u++) {
                int luma = image[v * width + u] & 0xff;
                float[] sum = luma < DARK ? robot : luma > LIGHT ? mark : null;
                if (sum != null) {
                    sum[0] += u + 0.5f;
                    sum[1] += v + 0.5f;
                    sum[2]++;
                }
            }
        }
        if (robot[2] < MIN_ROBOT_PIXELS || mark[2] == 0) {
            return null;
        }
        float u0 = robot[0] / robot[2];
        float v0 = robot[1] / robot[2];
        // The disk's widest extent across the centroid row is its diameter seen at its depth.
        int row = (int) v0;
        int left = width;
        int right = -1;
        for (int u = 0; u < width; u++) {
            if (((image[row * width + u] & 0xff) < DARK || (image[row * width + u] & 0xff) > LIGHT)) {
                left = Math.min(left, u);
                right = Math.max(right, u);
            }
        }
        float depth = fx * ROBOT_DIAMETER / (right - left + 1);
        float[] top = toWorld(camera, new float[]{(u0 - cx) / fx * depth, (cy - v0) / fy * depth, -depth});

        // The mark lies on the same level as the robot's top: meet its ray with that level.
        float[] o = {camera[12], camera[13], camera[14]};
        float[] d = toWorld(camera, new float[]{(mark[0] / mark[2] - cx) / fx, (cy - mark[1] / mark[2]) / fy, -1f});
        for (int i = 0; i < 3; i++) {
            d[i] -= o[i];
        }
        float t = (top[1] - o[1]) / d[1];
        float frontX = o[0] + t * d[0] - top[0];
        float frontZ = o[2] + t * d[2] - top[2];
        // Turning local -z (0, 0, -1) by yaw about y gives (-sin yaw, 0, -cos yaw).
        float yaw = (float) Math.atan2(-frontX, -frontZ);
        float cos = (float) Math.cos(yaw);
        float sin = (float) Math.sin(yaw);
        return new float[]{cos, 0f, -sin, 0f, 0f, 1f, 0f, 0f, sin, 0f, cos, 0f,
                top[0], top[1] - ROBOT_HEIGHT, top[2], 1f};
    }

    /** A camera-space point in the world, through the column-major camera-to-world matrix. */
    private static float[] toWorld(float[] m, float[] p) {
        return new float[]{m[0] * p[0] + m[4] * p[1] + m[8] * p[2] + m[12],
                m[1] * p[0] + m[5] * p[1] + m[9] * p[2] + m[13],
                m[2] * p[0] + m[6] * p[1] + m[10] * p[2] + m[14]};
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            text.write(chunk, 0, n);
        }
        return text.toString("UTF-8");
    }
}

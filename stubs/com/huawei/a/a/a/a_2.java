// Stand-in for the host app SDK (shortened name): a() is the SDK, a(context, callback) initialises it and
// a(json, callback) runs the function named by the JSON's "functionName". It keeps the host's side of things: auth
// codes for the signed-in account, each device's name, room, firmware and auto-update flag, and the NPS
// questionnaires (from nps_questionnaires.json beside this class) with the answers submitted to them. Settings:
// system properties stub.host.deviceName, stub.host.roomName, stub.host.firmware, stub.host.firmwareLatest.
package com.huawei.a.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.common.log.Logger;
import com.qihoo.smarthome.stub.cloud.CloudServer;
import com.qihoo.smarthome.stub.host.HostAccount;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class a_2 {
    public static final int INIT_OK = 2000;
    public static final int ALREADY_INITIALISED = 4001;
    public static final int OK = 0;
    public static final int BAD_REQUEST = -1002;
    public static final int UNKNOWN_FUNCTION = -1001;
    public static final int NO_DEVICE = -1004;
    public static final int FIRMWARE_NEW_VERSION = 1000;
    public static final int FIRMWARE_UP_TO_DATE = 1003;

    private static a_2 instance;

    /** One device as the host knows it. */
    public static class Device {
        public String name = System.getProperty("stub.host.deviceName", "Robot vacuum");
        public String room = System.getProperty("stub.host.roomName", "Living room");
        public String firmware = System.getProperty("stub.host.firmware", "1.7.2");
        public String latestFirmware = System.getProperty("stub.host.firmwareLatest", "1.8.0");
        public String releaseNotes = "Faster mapping and longer battery life.";
        public boolean autoUpdate;
        public boolean deleted;
    }

    public final Map<String, Device> devices = new HashMap<>();
    /** The host view the last openHostView call opened (10001 device info, 10002 upgrade, 10003 network). */
    public int lastHostView;
    /** "sn/npsId/times" of questionnaires handed out, and their submitted answers. */
    public final Set<String> questionnairesFetched = new HashSet<>();
    public final Map<String, JSONArray> answers = new HashMap<>();

    private Context context;
    private JSONObject questionnaires;
    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized a_2 a() {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    public void a(Context context, b_2 callback) {
        boolean first = this.context == null;
        this.context = context.getApplicationContext();
        if (first) {
            reply(callback, true, INIT_OK, "success", "");
        } else {
            reply(callback, false, ALREADY_INITIALISED, "already initialised", "");
        }
    }

    public void a(String json, b_2 callback) {
        try {
            JSONObject request = new JSONObject(json);
            String functionName = request.optString("functionName");
            if (context == null) {
                reply(callback, false, BAD_REQUEST, "sdk not initialised", "");
            } else if (functionName.isEmpty() || request.optString("accessId").isEmpty()) {
                reply(callback, false, BAD_REQUEST, "functionName and accessId are required", "");
            } else {
                call(functionName, request, callback);
            }
        } catch (JSONException e) {
            reply(callback, false, BAD_REQUEST, "bad request: " + e.getMessage(), "");
        }
    }

    private void call(String functionName, JSONObject request, b_2 callback) throws JSONException {
        Logger.debug("host sdk: " + functionName + " " + request);
        if ("getHmsCode".equals(functionName)) {
            need(request, "subAppId", "pluginHmsScope");
            reply(callback, true, OK, HostAccount.issueAuthCode(), "");
            return;
        }
        if (functionName.startsWith("getNps") || functionName.startsWith("submitNps")) {
            nps(functionName, request, callback);
            return;
        }
        if ("openHostView".equals(functionName)) {
            int view = request.getInt("targetView");
            if (view < 10001 || view > 10003) {
                reply(callback, false, BAD_REQUEST, "unknown targetView " + view, "");
                return;
            }
            lastHostView = view;
            if (view == 10002) {
                // The upgrade page installs the latest firmware (data: the device id).
                device(request.optString("data")).firmware = device(request.optString("data")).latestFirmware;
                com.qihoo.smarthome.stub.cloud.Robot.installLatest();
            }
            reply(callback, true, OK, "success", "");
            return;
        }
        Device device = device(request.getString("deviceId"));
        if (device.deleted) {
            reply(callback, false, NO_DEVICE, "no such device", "");
            return;
        }
        switch (functionName) {
            case "setDeviceName":
                device.name = nonEmpty(request, "deviceName");
                reply(callback, true, OK, "success", "");
                break;
            case "setDeviceRoomName":
                device.room = nonEmpty(request, "roomName");
                reply(callback, true, OK, "success", "");
                break;
            case "getDeviceRoomName":
                reply(callback, true, OK, "success", device.room);
                break;
            case "deleteDevice":
                device.deleted = true;
                reply(callback, true, OK, "success", "");
                break;
            case "getDeviceFirmwareUpdateInfo":
                boolean newer = CloudServer.compareVersions(device.latestFirmware, device.firmware) > 0;
                JSONObject info = new JSONObject().put("version", newer ? device.latestFirmware : device.firmware);
                if (newer) {
                    info.put("updateIntroduction", device.releaseNotes);
                }
                reply(callback, true, newer ? FIRMWARE_NEW_VERSION : FIRMWARE_UP_TO_DATE,
                        newer ? "new version" : "up to date", info.toString());
                break;
            case "changeAutoUpdateStatus":
                String status = request.getString("autoUpdateStatus");
                if (!"1".equals(status) && !"0".equals(status)) {
                    throw new JSONException("autoUpdateStatus must be 1 or 0");
                }
                device.autoUpdate = "1".equals(status);
                reply(callback, true, OK, "success", "");
                break;
            default:
                reply(callback, false, UNKNOWN_FUNCTION, "unsupported functionName: " + functionName, "");
                break;
        }
    }

    public synchronized Device device(String deviceId) {
        Device device = devices.get(deviceId);
        if (device == null) {
            device = new Device();
            devices.put(deviceId, device);
        }
        return device;
    }

    /** The NPS functions answer a JSON string (quoted) holding {responseCode, responseDesc, responseData}. */
    private void nps(String functionName, JSONObject request, b_2 callback) throws JSONException {
        need(request, "sn", "npsId");
        JSONObject survey = questionnaires().optJSONObject(request.getString("npsId"));
        String key = request.getString("sn") + "/" + request.getString("npsId") + "/" + request.optString("times");
        String code = "200";
        String desc = "success";
        Object data = null;
        if (survey == null) {
            code = "302002";
            desc = "no questionnaire";
        } else if ("getNpsIntervalQuestions".equals(functionName)) {
            JSONArray batches = survey.getJSONArray("batches");
            StringBuilder batch = new StringBuilder();
            StringBuilder intervals = new StringBuilder();
            for (int i = 0; i < batches.length(); i++) {
                JSONObject b = batches.getJSONObject(i);
                String range = b.getInt("fromDays") + "-" + b.getInt("toDays");
                batch.append(i == 0 ? "" : ";").append(b.getString("id")).append(':').append(range);
                intervals.append(i == 0 ? "" : ",").append(range);
            }
            data = new JSONObject().put("batch", batch).put("intervals", intervals).put("qty", batches.length())
                    .put("npsId", request.getString("npsId")).put("npsTitle", survey.getString("npsTitle"));
        } else if ("getNpsQuestionnaireQuestions".equals(functionName)) {
            need(request, "times");
            if (answers.containsKey(key)) {
                code = "302002";
                desc = "already answered";
            } else if (!questionnairesFetched.add(key)) {
                code = "305003";
                desc = "questionnaire already sent";
            } else {
                data = new JSONObject().put("firstTime", "1").put("id", key).put("responseCode", "200")
                        .put("queryTimes", request.getString("times"))
                        .put("npsContent", new JSONObject().put("questions", survey.getJSONArray("questions")));
            }
        } else if ("submitNpsQuestionnaireQuestions".equals(functionName)) {
            need(request, "times", "id", "answers");
            String error = checkAnswers(survey, key, request);
            if (error != null) {
                code = "400";
                desc = error;
            } else {
                answers.put(key, new JSONObject(request.getString("answers")).getJSONArray("answers"));
            }
        } else {
            reply(callback, false, UNKNOWN_FUNCTION, "unsupported functionName: " + functionName, "");
            return;
        }
        JSONObject response = new JSONObject().put("responseCode", code).put("responseDesc", desc);
        if (data != null) {
            response.put("responseData", data);
        }
        reply(callback, true, OK, "success", JSONObject.quote(response.toString()));
    }

    private String checkAnswers(JSONObject survey, String key, JSONObject request) throws JSONException {
        if (!key.equals(request.getString("id")) || !questionnairesFetched.contains(key)) {
            return "unknown questionnaire";
        }
        if (answers.containsKey(key)) {
            return "already answered";
        }
        Set<String> questionIds = new HashSet<>();
        JSONArray questions = survey.getJSONArray("questions");
        for (int i = 0; i < questions.length(); i++) {
            questionIds.add(questions.getJSONObject(i).getString("id"));
        }
        JSONArray given = new JSONObject(request.getString("answers")).getJSONArray("answers");
        if (given.length() == 0) {
            return "no answers";
        }
        for (int i = 0; i < given.length(); i++) {
            if (!questionIds.contains(given.getJSONObject(i).optString("questionId"))) {
                return "unknown question " + given.getJSONObject(i).optString("questionId");
            }
        }
        return null;
    }

    private synchronized JSONObject questionnaires() throws JSONException {
        if (questionnaires == null) {
            try (InputStream in = a_2.class.getResourceAsStream("nps_questionnaires.json")) {
                if (in == null) {
                    throw new JSONException("nps_questionnaires.json is not on the class path");
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                questionnaires = new JSONObject(out.toString("UTF-8"));
            } catch (IOException e) {
                throw new JSONException("cannot read nps_questionnaires.json: " + e);
            }
        }
        return questionnaires;
    }

    private static void need(JSONObject request, String... names) throws JSONException {
        for (String name : names) {
            nonEmpty(request, name);
        }
    }

    private static String nonEmpty(JSONObject request, String name) throws JSONException {
        String value = request.getString(name);
        if (value.trim().isEmpty()) {
            throw new JSONException(name + " is empty");
        }
        return value;
    }

    /** The SDK answers later, on the main thread, as an answer from the host process would arrive. */
    private void reply(final b_2 callback, final boolean success, final int code, final String msg, final String data) {
        Logger.debug("host sdk reply: " + (success ? "a" : "b") + "(" + code + ", " + msg + ", " + data + ")");
        if (callback != null) {
            main.post(() -> {
                if (success) {
                    callback.a(code, msg, data);
                } else {
                    callback.b(code, msg, data);
                }
            });
        }
    }
}

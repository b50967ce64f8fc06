// Stand-in for the host app's signed-in account: who is signed in (system properties stub.user.*), the auth codes the
// host SDK stand-in issues for that account, the session the cloud stand-in opened at the last login, and the host's
// list of the account's devices (one brief each: sn, name, latest message and its time) in its preferences
// smart_home_user_<qid> under sweeper_messagelist, where the host's message centre reads it.
package com.qihoo.smarthome.stub.host;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class HostAccount {
    /** An auth code is good for one login within this time. */
    public static final long AUTH_CODE_LIFETIME_MS = 5 * 60 * 1000L;

    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, Long> authCodes = new HashMap<>();

    public static final String qid = System.getProperty("stub.user.qid", "1000001");
    public static final String userName = System.getProperty("stub.user.name", "user1000001");
    public static final String nickName = System.getProperty("stub.user.nick", "Test user");
    public static final String avatarUrl = System.getProperty("stub.user.avatar", "");
    public static final String secPhone = System.getProperty("stub.user.phone", "138****0000");

    /** The session of the last login (null before it). */
    public static volatile String q, t, u, sessionId, pushKey;
    /** When the last login opened its session (ms; 0 before it). */
    public static volatile long sessionOpened;

    public static String newToken(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    public static synchronized String issueAuthCode() {
        String code = newToken(12);
        authCodes.put(code, System.currentTimeMillis());
        return code;
    }

    /** True once for a code this host issued that has not expired. */
    public static synchronized boolean redeemAuthCode(String code) {
        Long issued = code == null ? null : authCodes.remove(code);
        return issued != null && System.currentTimeMillis() - issued <= AUTH_CODE_LIFETIME_MS;
    }

    /** Opens a new session for the signed-in account (a login) and returns its session id. */
    public static synchronized String openSession() {
        q = "u=" + userName + "&n=" + qid + "&s=" + newToken(8);
        t = newToken(16);
        u = userName;
        sessionId = newToken(16);
        pushKey = newToken(8);
        sessionOpened = System.currentTimeMillis();
        return sessionId;
    }

    /** The host lists the devices bound to the account (sn → name): a device listed before keeps its brief. */
    public static synchronized void listDevices(Map<String, String> bound) {
        Context host = com.qihoo360.replugin.a_2.b();
        if (host == null) {
            return;
        }
        android.content.SharedPreferences prefs = host.getSharedPreferences("smart_home_user_" + qid, Context.MODE_PRIVATE);
        JsonArray list = new JsonArray();
        Set<String> listed = new HashSet<>();
        for (JsonElement e : JsonParser.parseString(prefs.getString("sweeper_messagelist", "[]")).getAsJsonArray()) {
            String sn = e.getAsJsonObject().get("sn").getAsString();
            if (bound.containsKey(sn) && listed.add(sn)) {
                list.add(e);
            }
        }
        for (Map.Entry<String, String> device : bound.entrySet()) {
            if (listed.add(device.getKey())) {
                JsonObject brief = new JsonObject();
                brief.addProperty("sn", device.getKey());
                brief.addProperty("name", device.getValue());
                list.add(brief);
            }
        }
        prefs.edit().putString("sweeper_messagelist", list.toString()).commit();
    }

    public static boolean isSession(String sid) {
        return sid != null && sid.equals(sessionId);
    }
}

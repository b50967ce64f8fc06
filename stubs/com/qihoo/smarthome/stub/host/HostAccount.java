// Stand-in for the host app's signed-in account: who is signed in (system properties stub.user.*), the auth codes the
// host SDK stand-in issues for that account, and the session the cloud stand-in opened at the last login.
package com.qihoo.smarthome.stub.host;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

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
        return sessionId;
    }

    public static boolean isSession(String sid) {
        return sid != null && sid.equals(sessionId);
    }
}

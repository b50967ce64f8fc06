package com.qihoo.common.log;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class KeyUtils {

    /** A device id as a preference-key part: URL-safe Base64 without padding; null stays "". */
    public static String encodeKey(String key) {
        if (key == null) {
            return "";
        }
        return Base64.encodeToString(key.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}

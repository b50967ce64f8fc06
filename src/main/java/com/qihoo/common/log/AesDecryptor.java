package com.qihoo.common.log;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Decrypts push payloads: Base64 of AES/ECB/PKCS5 ciphertext under the MD5 of the user's push key. */
public class AesDecryptor {

    /** The UTF-8 plain text; null when the data cannot be decrypted. */
    public static String decryptBase64(String key, String base64) {
        try {
            byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
            return new String(cipher.doFinal(Base64.decode(base64, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.error("decryptBase64 failed: " + e);
            return null;
        }
    }
}

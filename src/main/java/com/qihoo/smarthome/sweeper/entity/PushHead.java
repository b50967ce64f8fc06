package com.qihoo.smarthome.sweeper.entity;

import java.io.Serializable;

/**
 * The push message body: devType 3 = sweeper; data is Base64 text, AES-encrypted with the user's
 * push key when encrypt is not 0.
 */
public class PushHead implements Serializable {
    private int devType;
    private int encrypt;
    private String data;

    public int getDevType() { return devType; }
    public int getEncrypt() { return encrypt; }
    public String getData() { return data; }
    public void setData(String data) { this.data = data; }

    /** The first maxLength characters of text, for logs; null stays null. */
    public static String cutString(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        return text.substring(0, maxLength) + "...";
    }
}

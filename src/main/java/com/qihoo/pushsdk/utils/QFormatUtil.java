/*
 * Writes numbers as big-endian bytes, most significant byte first.
 */
package com.qihoo.pushsdk.utils;

/**
 * Big-endian byte forms of numbers.
 */
public class QFormatUtil {

    public static byte[] long2Stream(long value) {
        byte[] bytes = new byte[8];
        for (int i = 7; i >= 0; i--) {
            // Each step stores the low byte in the next slot from the end; for example, 0x0102
            // ends as 00 00 00 00 00 00 01 02.
            bytes[i] = (byte) value;
            value >>>= 8;
        }
        return bytes;
    }

    public static byte[] int2Stream(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }
}

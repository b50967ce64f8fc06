package com.qihoo.pushsdk.stack;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Turns the bytes read from the server into frames; a partial frame is kept for the next read.
 */
public interface PushStackParser<T> {

    List<T> parserMessage(ByteBuffer buffer, int bytesRead);

    void clearBuffer();
}

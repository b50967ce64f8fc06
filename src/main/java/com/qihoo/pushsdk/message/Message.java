package com.qihoo.pushsdk.message;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One frame of the push protocol (big-endian), as PushStackParserImp reads it and toByteBuffer
 * writes it:
 * <pre>
 * u16 version (5), u16 opCode
 * -- a frame with no properties and no data ends here (ping, pong)
 * u16 propLen, propLen bytes of UTF-8 "key:value" lines joined by '\n'
 * -- a frame with no data ends here (bind, unbind, push ack, bind ack, unbind ack)
 * i32 dataLen, then records: i64 messageId, i32 appId, i32 bodyLen, body
 * </pre>
 */
public class Message {

    public static final short VERSION = 5;

    public static final short OP_PING = 0;
    public static final short OP_PONG = 1;
    public static final short OP_BIND = 2;
    public static final short OP_UNBIND = 3;
    public static final short OP_BIND_ACK = 4;
    public static final short OP_PUSH = 5;
    public static final short OP_UNBIND_ACK = 6;
    public static final short OP_PUSH_ACK = 7;

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final short version;
    private final short opCode;
    private final Map<String, String> properties = new LinkedHashMap<>();
    private final List<MessageData> messageDatas = new ArrayList<>();

    public Message(short version, short opCode) {
        this.version = version;
        this.opCode = opCode;
    }

    public short getOpCode() {
        return opCode;
    }

    public void addProperty(String key, String value) {
        properties.put(key, value);
    }

    public String getPropery(String key) {
        return properties.get(key);
    }

    public List<MessageData> getMessageDatas() {
        return messageDatas;
    }

    public void addMessageData(MessageData messageData) {
        messageDatas.add(messageData);
    }

    /** The frame, ready to be written. */
    public ByteBuffer toByteBuffer() {
        byte[] props = null;
        int size = 4;
        if (!properties.isEmpty() || !messageDatas.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : properties.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(entry.getKey()).append(':').append(entry.getValue());
            }
            props = sb.toString().getBytes(UTF8);
            size += 2 + props.length;
        }
        int dataLen = 0;
        for (MessageData data : messageDatas) {
            dataLen += 8 + 4 + 4 + data.getBodyLength();
        }
        if (!messageDatas.isEmpty()) {
            size += 4 + dataLen;
        }
        ByteBuffer buffer = ByteBuffer.allocate(size);
        buffer.putShort(version);
        buffer.putShort(opCode);
        if (props != null) {
            buffer.putShort((short) props.length);
            buffer.put(props);
        }
        if (!messageDatas.isEmpty()) {
            buffer.putInt(dataLen);
            for (MessageData data : messageDatas) {
                buffer.putLong(data.getMessageId());
                buffer.putInt((int) data.getAppId());
                buffer.putInt(data.getBodyLength());
                buffer.put(data.getBodyBytes());
            }
        }
        buffer.flip();
        return buffer;
    }

    @Override
    public String toString() {
        return "Message{version=" + version + ", opCode=" + opCode + ", properties=" + properties
                + ", datas=" + messageDatas + "}";
    }
}

/*
 * Builds the frames a client sends: a bare ping, plus bind, unbind and push-ack frames that hold
 * only properties. toByteBuffer therefore writes those three with a property block and no data
 * section.
 */
package com.qihoo.pushsdk.message;

import com.qihoo.pushsdk.config.PushConfig;
import com.qihoo.pushsdk.term.PushTerm;

/**
 * The frames a client sends.
 */
public class MessageBuilder {

    public static Message buildPingMessage() {
        return new Message(Message.VERSION, Message.OP_PING);
    }

    public static Message buildBindMessage(PushTerm term, PushConfig config) {
        Message message = new Message(Message.VERSION, Message.OP_BIND);
        message.addProperty("appId", term.getAppId());
        message.addProperty("registerId", term.getRegisterId());
        // The heartbeat is added only when a config is given, as its decimal string; for example,
        // 60000 becomes "60000".
        if (config != null) {
            message.addProperty("heartbeat", String.valueOf(config.getHeartBeatTimeOut()));
        }
        return message;
    }

    public static Message buildUnBindMessage(PushTerm term) {
        Message message = new Message(Message.VERSION, Message.OP_UNBIND);
        message.addProperty("appId", term.getAppId());
        message.addProperty("registerId", term.getRegisterId());
        return message;
    }

    public static Message buildPushMessageACK(String ack) {
        Message message = new Message(Message.VERSION, Message.OP_PUSH_ACK);
        // The ack value is passed through unchanged under the key "ack".
        message.addProperty("ack", ack);
        return message;
    }
}

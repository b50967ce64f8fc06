package com.qihoo.pushsdk.stack;

import com.qihoo.pushsdk.message.Message;

import java.nio.channels.SocketChannel;
import java.util.List;

/**
 * What a connection reports from its loop thread.
 */
public interface ConnectionObserver {

    void onConnected(SocketChannel socketChannel);

    void onDisconnected();

    void onMessageRawRecv(List<Message> messages);

    void onMessageSendFinished(Message message, boolean result);
}

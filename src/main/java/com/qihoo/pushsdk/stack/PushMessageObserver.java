package com.qihoo.pushsdk.stack;

import com.qihoo.pushsdk.message.Message;

/**
 * The client's listener: push frames, a connect given up for lack of network, and a bind acked.
 */
public interface PushMessageObserver {

    /** @return true when the message was handed on, so that it is acked */
    boolean onReceivePushMessage(Message message);

    void onConnectCanceled();

    void onBindSuccessed();
}

/*
 * Bridges PushTermService to the remote push service over a Messenger. Until onServiceConnected
 * supplies the binder, every outgoing message is queued in mPending. On each connect, a register
 * message (what 0) carrying this client's package, appId, registerId and stack config is put at
 * the head of the queue and the whole queue is flushed, so the service sees this client's
 * registration before any queued client messages. Access to mRemote and the queue is synchronized
 * on the instance.
 */
package com.qihoo.pushsdk.local;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.qihoo.pushsdk.config.StackConfig;
import com.qihoo.pushsdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * PushTermService's link to the remote push service: once bound it registers its client, then
 * passes on the clients' register (what 0) and unregister (what 1) messages; those sent before the
 * bind wait for it.
 */
public class LocalConnection implements ServiceConnection {

    private static final String TAG = "LocalConnection";

    private final String mPackageName;
    private final String mAppId;
    private final String mRegisterId;
    private final StackConfig mStackConfig;
    private Messenger mRemote;
    /**
     * Messages sent while unbound, kept in send order.
     */
    private final List<Message> mPending = new ArrayList<>();

    public LocalConnection(Context context, String packageName, String appId, String registerId,
            StackConfig stackConfig) {
        mPackageName = packageName;
        mAppId = appId;
        mRegisterId = registerId;
        mStackConfig = stackConfig;
    }

    public synchronized boolean isBound() {
        return mRemote != null;
    }

    /**
     * Message.obtain(msg) sends a pooled copy rather than the caller's own Message object.
     */
    public void register(Message msg) {
        send(Message.obtain(msg));
    }

    public void unRegister(Message msg) {
        send(Message.obtain(msg));
    }

    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder service) {
        LogUtils.d(TAG, "onServiceConnected " + name);
        // A null binder leaves the connection unbound, so later messages keep queuing.
        if (service == null) {
            return;
        }
        mRemote = new Messenger(service);
        Message register = Message.obtain(null, 0);
        Bundle data = new Bundle();
        data.putString("packageName", mPackageName);
        data.putString("appId", mAppId);
        data.putString("registerId", mRegisterId);
        data.putParcelable("stackConfig", mStackConfig);
        register.setData(data);
        // Index 0 puts the registration ahead of anything queued earlier.
        mPending.add(0, register);
        for (Message msg : mPending) {
            send(msg);
        }
        // The queue is cleared only after the loop; send cannot re-queue during the flush because
        // mRemote is already set.
        mPending.clear();
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName name) {
        LogUtils.d(TAG, "onServiceDisconnected " + name);
        // After a disconnect, sends queue again until the next connect, which sends the
        // registration first once more.
        mRemote = null;
    }

    private synchronized void send(Message msg) {
        if (mRemote == null) {
            mPending.add(msg);
            return;
        }
        try {
            mRemote.send(msg);
        } catch (RemoteException e) {
            LogUtils.e(TAG, "send", e);
        }
    }
}

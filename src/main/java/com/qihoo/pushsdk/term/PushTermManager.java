/*
 * Keeps a process-wide map of terms keyed by appId and tracks each term's bind state. A connect
 * asks the listener to bind every term not yet bound, a disconnect marks every term unbound, and
 * bind or unbind acks set the state of the term they name. Once stopCheckTerms clears the
 * listener, connects no longer request binds.
 */
package com.qihoo.pushsdk.term;

import android.content.Context;

import com.qihoo.pushsdk.message.Message;
import com.qihoo.pushsdk.utils.LogUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The terms of the multi-client stack, by appId, and their bind states.
 */
public class PushTermManager {

    private static final String TAG = "PushTermManager";

    private static PushTermManager sInstance;

    /**
     * A concurrent map lets the connect and disconnect loops iterate while other threads update
     * it.
     */
    private final Map<String, PushTerm> mTerms = new ConcurrentHashMap<>();
    private OnTermsStateChange mListener;

    public static synchronized PushTermManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushTermManager();
        }
        return sInstance;
    }

    public void setTermChangeListener(OnTermsStateChange listener) {
        mListener = listener;
    }

    public void stopCheckTerms() {
        LogUtils.d(TAG, "stopCheckTerms");
        mListener = null;
    }

    /** The link is up: every term not bound yet is bound. */
    public void onConnected() {
        // The listener is read once into a local, so stopCheckTerms on another thread cannot null
        // it partway through the loop.
        OnTermsStateChange listener = mListener;
        for (PushTerm term : mTerms.values()) {
            if (listener != null && term.getTermState() != 1) {
                listener.onTermNeedBind(term);
            }
        }
    }

    public void onDisconnected() {
        for (PushTerm term : mTerms.values()) {
            term.setTermState(0);
        }
    }

    /** A bind or unbind ack, which names its appId. */
    public void updateBindState(Message message, boolean bound) {
        updateBindState(message.getPropery("appId"), bound);
    }

    public void updateBindState(String appId, boolean bound) {
        LogUtils.d(TAG, "updateBindState appId:" + appId + " bound:" + bound);
        // A missing appId, or one with no term, changes nothing; for example, an ack naming appId
        // "42" with no such term is only logged.
        PushTerm term = appId == null ? null : mTerms.get(appId);
        if (term != null) {
            term.setTermState(bound ? 1 : 0);
        }
    }
}

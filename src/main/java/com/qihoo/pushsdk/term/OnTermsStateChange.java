package com.qihoo.pushsdk.term;

import java.util.Map;

/**
 * What the term manager asks of the stack.
 */
public interface OnTermsStateChange {

    void onTermNeedRemove(Map<String, PushTerm> terms);

    void checkAndRebind(PushTerm pushTerm);

    void onTermNeedBind(PushTerm pushTerm);

    void onTermNeedUnBind(PushTerm pushTerm);
}

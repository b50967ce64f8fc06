package com.qihoo.smarthome.sweeper.net.api;

import com.qihoo.smarthome.sweeper.net.entity.ErrorInfo;

/** The ApiObserver whose callers name the failure callback onFailure. */
public class ResponseCallback<T> extends ApiObserver<T> {

    @Override
    public void onFailed(ErrorInfo errorInfo) {
        onFailure(errorInfo);
    }

    public void onFailure(ErrorInfo errorInfo) {
        super.onFailed(errorInfo);
    }
}

package com.qihoo.smarthome.sweeper.net.api;

import com.qihoo.common.log.Logger;
import com.qihoo.smarthome.sweeper.net.entity.ErrorInfo;
import com.qihoo.smarthome.sweeper.net.entity.Head;

/** A ResultCallback for Head replies whose callbacks only log until overridden. */
public class ApiObserver<T> extends ResultCallback<Head<T>> {

    @Override
    public void onSuccess(Head<T> data) {
    }

    @Override
    public void onFailed(ErrorInfo errorInfo) {
        Logger.error("onFailed(errorInfo=" + errorInfo + ")");
    }
}

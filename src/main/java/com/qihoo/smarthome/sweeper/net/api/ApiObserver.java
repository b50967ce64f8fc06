package com.qihoo.smarthome.sweeper.net.api;

import com.qihoo.common.log.Logger;
import com.qihoo.smarthome.sweeper.net.entity.ErrorInfo;
import com.qihoo.smarthome.sweeper.net.entity.Head;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/** Splits a Head reply into onSuccess (errno 0) and onFailed (any other errno). */
public class ApiObserver<T> implements Observer<Head<T>> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(Head<T> head) {
        if (head.getErrno() == 0) {
            onSuccess(head);
        } else {
            onFailed(head);
        }
    }

    public void onSuccess(Head<T> data) {
    }

    public void onFailed(ErrorInfo errorInfo) {
        Logger.error("onFailed(errorInfo=" + errorInfo + ")");
    }

    @Override
    public void onError(Throwable e) {
        Logger.error("onError(e=" + e + ")");
    }

    @Override
    public void onComplete() {
    }
}

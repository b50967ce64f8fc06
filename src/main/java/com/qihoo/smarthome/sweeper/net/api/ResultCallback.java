/*
 * An RxJava Observer for reply envelopes that ignores subscription and completion. Each emitted
 * reply goes to exactly one abstract callback, while stream errors reach onError, which only logs
 * them and never calls onFailed.
 */
package com.qihoo.smarthome.sweeper.net.api;

import com.qihoo.common.log.Logger;
import com.qihoo.smarthome.sweeper.net.entity.ErrorInfo;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/** Splits a reply into onSuccess (errno 0) and onFailed (any other errno). */
public abstract class ResultCallback<T extends ErrorInfo> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T result) {
        if (result.getErrno() == 0) {
            onSuccess(result);
        } else {
            // The whole reply is passed on, typed only as ErrorInfo.
            onFailed(result);
        }
    }

    public abstract void onSuccess(T data);

    public abstract void onFailed(ErrorInfo errorInfo);

    @Override
    public void onError(Throwable e) {
        Logger.error("onError(e=" + e + ")");
    }

    @Override
    public void onComplete() {
    }
}

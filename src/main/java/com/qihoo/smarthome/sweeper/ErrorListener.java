/*
 * Adapter that forwards each request error from RequestErrorDispatcher to the owning
 * SweeperApplication's handleErrorInfo. The constructor is private, so instances come only from
 * create, and initNetwork registers one at startup.
 */
package com.qihoo.smarthome.sweeper;

import com.qihoo.smarthome.sweeper.net.entity.ErrorInfo;
import com.qihoo.smarthome.sweeper.net.request.RequestErrorDispatcher;

final class ErrorListener implements RequestErrorDispatcher.OnErrorListener{
    private final SweeperApplication mApplication;

    private ErrorListener(SweeperApplication application) {
        mApplication = application;
    }

    public static RequestErrorDispatcher.OnErrorListener create(SweeperApplication application) {
        return new ErrorListener(application);
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        mApplication.handleErrorInfo(errorInfo);
    }
}

/*
 * A service that, once created, gives each binding client the binder of an Authenticator built on
 * itself.
 */
package com.qihoo.pushsdk.keepalive.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.qihoo.pushsdk.utils.LogUtils;

public class AuthenticationService extends Service {

    private static final String TAG = "AuthenticationService";

    /**
     * Stays null until onCreate runs.
     */
    private Authenticator mAuthenticator = null;

    @Override
    public void onCreate() {
        LogUtils.d(TAG,"AuthenticationService onCreate");
        super.onCreate();
        mAuthenticator = new Authenticator(this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.d(TAG,"onBind");
        // Returns null if the service is bound before onCreate has built the authenticator.
        return mAuthenticator == null ? null : mAuthenticator.getIBinder();
    }

}

package com.qihoo.pushsdk.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qihoo.pushsdk.cx.PushClientAgent;
import com.qihoo.pushsdk.utils.LogUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asks the dispatcher where the push server is. The dispatcher's URL is a setting
 * ({@link #setServerUrl}); it answers a GET with JSON
 * {"ip": host, "port": n, "heartbeat": ms (optional), "next": ms before connecting (optional)}.
 * Loads run on their own thread and report to the listener from it.
 */
public class ConfigDispatcher {

    private static final String TAG = "ConfigDispatcher";

    /** reason: the network is not connected (the caller then gives up instead of retrying). */
    public static final int REASON_NO_NETWORK = 1;
    /** reason: the dispatcher could not be reached or its answer was not understood. */
    public static final int REASON_REQUEST_FAILED = 2;

    private static volatile String sServerUrl = "https://push.sweeper.example/list/get";

    private static ConfigDispatcher sInstance;

    /** When the last load started (ms). */
    public long lastLoadTime;

    private final Context mContext;
    /** Looked up once, by the caller's thread (the service's main thread), not by each load. */
    private final ConnectivityManager mConnectivity;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private DispatchConfig mDispatchConfig;
    private PushConfig mPushConfig;

    public interface PushConfigLoadListener {
        void onConfigLoad(DispatchConfig dispatchConfig, PushConfig pushConfig, boolean result, int reason,
                boolean force);
    }

    public static synchronized ConfigDispatcher getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ConfigDispatcher(context);
        }
        return sInstance;
    }

    private ConfigDispatcher(Context context) {
        mContext = context == null ? null : context.getApplicationContext();
        mConnectivity = mContext == null ? null
                : (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** The dispatcher's URL. */
    public static void setServerUrl(String serverUrl) {
        LogUtils.d(TAG, "setServerUrl:" + serverUrl);
        sServerUrl = serverUrl;
    }

    /**
     * Reports the server config; a forced load asks the dispatcher again, otherwise the last
     * answer is reused while the link to its server has not failed.
     */
    public void loadPushConfigure(final PushConfigLoadListener listener, final boolean force) {
        lastLoadTime = System.currentTimeMillis();
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                load(listener, force);
            }
        });
    }

    private void load(PushConfigLoadListener listener, boolean force) {
        synchronized (this) {
            if (!force && mPushConfig != null) {
                listener.onConfigLoad(mDispatchConfig, mPushConfig, true, 0, force);
                return;
            }
        }
        if (!isNetworkConnected()) {
            LogUtils.d(TAG, "loadPushConfigure: network is not connected");
            listener.onConfigLoad(null, null, false, REASON_NO_NETWORK, force);
            return;
        }
        String url = sServerUrl;
        try {
            LogUtils.d(TAG, "loadPushConfigure url:" + url);
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IllegalStateException("dispatcher answered " + connection.getResponseCode());
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                JSONObject json = new JSONObject(out.toString("UTF-8"));
                PushConfig pushConfig = new PushConfig(json.getString("ip"), json.getInt("port"),
                        json.optLong("heartbeat", PushClientAgent.getPushConfig().heartBeatTimeOut));
                DispatchConfig dispatchConfig = new DispatchConfig(json.optLong("next", 0));
                synchronized (this) {
                    mPushConfig = pushConfig;
                    mDispatchConfig = dispatchConfig;
                }
                listener.onConfigLoad(dispatchConfig, pushConfig, true, 0, force);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "loadPushConfigure failed url:" + url, e);
            listener.onConfigLoad(null, null, false, REASON_REQUEST_FAILED, force);
        }
    }

    private boolean isNetworkConnected() {
        if (mContext == null) {
            return true;
        }
        NetworkInfo info = mConnectivity == null ? null : mConnectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void onConnnected(PushConfig pushConfig) {
        LogUtils.d(TAG, "onConnnected " + pushConfig);
    }

    /** The link to this server failed: the next load asks the dispatcher again. */
    public synchronized void onDisconnted(PushConfig pushConfig) {
        LogUtils.d(TAG, "onDisconnted " + pushConfig);
        if (pushConfig != null && pushConfig == mPushConfig) {
            mPushConfig = null;
        }
    }
}

/*
 * OkHttp interceptor held as a process-wide singleton. The setters store three strings, and
 * intercept appends them as query parameters to the URL of each request passing through any client
 * that installs it.
 */
package com.qihoo.smarthome.sweeper.net.request;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Response;

/** Parameters the API client adds to every request: app version, plugin name and MCC. */
public class RequestConfig implements Interceptor {
    private static final RequestConfig INSTANCE = new RequestConfig();

    /**
     * The empty defaults mean these parameters are sent with empty values until a setter runs.
     */
    private String appVersion = "";
    private String pluginName = "";
    private String mcc = "";

    public static RequestConfig getInstance() {
        return INSTANCE;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // addQueryParameter appends, so a request that already carries one of these names ends up
        // with that name twice.
        HttpUrl url = chain.request().url().newBuilder()
                .addQueryParameter("appVersion", appVersion)
                .addQueryParameter("pluginName", pluginName)
                .addQueryParameter("mcc", mcc)
                .build();
        return chain.proceed(chain.request().newBuilder().url(url).build());
    }
}

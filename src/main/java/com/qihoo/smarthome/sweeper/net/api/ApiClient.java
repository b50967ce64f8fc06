/*
 * Builds Retrofit services for the JSON API, each on its own freshly configured OkHttp client, and
 * keeps one lazily made ConsumableApi. createService sets up TLS with the SslHelper trust manager
 * and TlsSocketFactory, the shared HostResolver, a 30 second connect timeout, and the
 * RequestConfig and RequestErrorDispatcher interceptors. It then adds RxJava2 call adapting and
 * Gson conversion.
 */
package com.qihoo.smarthome.sweeper.net.api;

import com.qihoo.common.log.Logger;
import com.qihoo.http.AppConfig;
import com.qihoo.smarthome.sweeper.net.HostResolver;
import com.qihoo.smarthome.sweeper.net.SslHelper;
import com.qihoo.smarthome.sweeper.net.TlsSocketFactory;
import com.qihoo.smarthome.sweeper.net.request.RequestConfig;
import com.qihoo.smarthome.sweeper.net.request.RequestErrorDispatcher;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    /**
     * Read on each createService call, so changing it affects only services made afterwards, not
     * an already cached configApi.
     */
    public static String baseUrl = "https://api.sweeper.example/";
    /**
     * One resolver shared by every client built here.
     */
    private static HostResolver hostResolver = new HostResolver();

    public static <T> T createService(Class<T> clazz) {
        SslHelper.HttpsTrustManager trustManager = new SslHelper.HttpsTrustManager();
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
            try {
                sslContext.init(null, new TrustManager[]{trustManager}, null);
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // The same trustManager goes both into the SSLContext behind the socket factory and to
        // OkHttp.
        OkHttpClient.Builder client = new OkHttpClient.Builder()
                .sslSocketFactory(new TlsSocketFactory(sslContext.getSocketFactory()), trustManager)
                .connectTimeout(30L, TimeUnit.SECONDS)
                .dns(hostResolver)
                .addInterceptor(RequestConfig.getInstance())
                .addInterceptor(RequestErrorDispatcher.getInstance());
        if (AppConfig.cookieJar != null) {
            client.cookieJar(AppConfig.cookieJar);
        }
        // In debug mode one logger is added both as the application interceptor after the two
        // earlier ones and as a network interceptor, so each exchange is logged with bodies at
        // both levels.
        if (AppConfig.debugMode) {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            client.addInterceptor(interceptor)
                    .addNetworkInterceptor(interceptor);
        }
        Retrofit retrofit = new Retrofit.Builder()
                .client(client.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(baseUrl)
                .build();
        return retrofit.create(clazz);
    }

    private static ConsumableApi configApi = null;

    public static ConsumableApi getConfigApi() {
        Logger.error("sConfigApi=" + configApi);
        // The first call builds the service; later calls return that same instance.
        if (configApi == null) {
            configApi = ApiClient.createService(ConsumableApi.class);
        }

        return configApi;
    }


}

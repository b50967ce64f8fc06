/*
 * Builds Retrofit services for file downloads on a plain OkHttp client with a 30 second connect
 * timeout and RxJava2 call adapting. It has none of the API client's DNS, TLS, interceptors,
 * cookies or JSON converter.
 */
package com.qihoo.smarthome.sweeper.net.download;

import com.qihoo.http.AppConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class DownloadClient {
    public static String baseUrl = "https://api.sweeper.example/";

    public static <T> T createService(Class<T> clazz) {

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .connectTimeout(30L, TimeUnit.SECONDS);
        if (AppConfig.debugMode) {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            // HEADERS level logs no bodies, so streamed downloads are left for the caller to read.
            interceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
            clientBuilder.addInterceptor(interceptor)
                    .addNetworkInterceptor(interceptor);
        }
        // No converter is added, since Retrofit returns ResponseBody through its built-in
        // converter.
        Retrofit retrofit = new Retrofit.Builder()
                .client(clientBuilder.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(baseUrl)
                .build();
        return retrofit.create(clazz);
    }

}

package com.qihoo.smarthome.sweeper.net.download;

import com.qihoo.config.AppConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class DownloadClient {
    public static String baseUrl = "https://api.sweeper.example/";

    public static <T> T createService(Class<T> clazz) {

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .a(30L, TimeUnit.SECONDS);
        if (AppConfig.debugEnabled) {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
            clientBuilder.a(interceptor)
                    .b(interceptor);
        }
        Retrofit retrofit = new Retrofit.Builder()
                .a(clientBuilder.a())
                .a(RxJava2CallAdapterFactory.a())
                .baseUrl(baseUrl)
                .a();
        return retrofit.create(clazz);
    }

}

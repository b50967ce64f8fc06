/*
 * Retrofit description of JSON files fetched from the base URL. Each path value is spliced
 * straight into the file name, so a lang of "_en" requests /clean/consumable_en.json, and Gson
 * maps the file onto nested maps.
 */
package com.qihoo.smarthome.sweeper.net.api;

import com.qihoo.smarthome.sweeper.entity.ConsumableInfo;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;

public interface ConsumableApi {
    @GET("/clean/consumable{lang}.json")
    Flowable<Map<String, Map<String, ConsumableInfo>>> getConsumables(@Path("lang") String lang);

    @GET("/clean/consume/consume_{postfix}.json")
    Flowable<Map<String, Map<String, ConsumableInfo>>> getConsumeInfo(@Path("postfix") String postfix);

    @GET("/clean/errorInfo{lang}.json")
    Observable<Map<Integer, String>> getConfig(@Path("lang")String lang);
}

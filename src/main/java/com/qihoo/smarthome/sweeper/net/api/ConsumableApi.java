package com.qihoo.smarthome.sweeper.net.api;

import com.qihoo.smarthome.sweeper.entity.ConsumableInfo;

import io.reactivex.d_2;
import io.reactivex.k;

import java.util.Map;

import retrofit2.b.f;
import retrofit2.b.s;

public interface ConsumableApi {
    @f(a = "/clean/consumable{lang}.json")
    d_2<Map<String, Map<String, ConsumableInfo>>> getConsumables(@s(a = "lang") String lang);

    @f(a = "/clean/consume/consume_{postfix}.json")
    d_2<Map<String, Map<String, ConsumableInfo>>> getConsumeInfo(@s(a = "postfix") String postfix);

    @f(a = "/clean/errorInfo{lang}.json")
    k<Map<Integer, String>> getErrorInfo(@s(a = "lang")String lang);
}

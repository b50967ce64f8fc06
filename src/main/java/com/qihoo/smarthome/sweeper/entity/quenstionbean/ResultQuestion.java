package com.qihoo.smarthome.sweeper.entity.quenstionbean;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;

/** A host reply wrapped as {"data": reply}; data is the reply's JSON text whether it came as a string or an object. */
public class ResultQuestion {
    @JsonAdapter(JsonText.class)
    private String data;

    public String getData() {
        return data;
    }

    static final class JsonText implements JsonDeserializer<String> {
        @Override
        public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            return json.isJsonPrimitive() ? json.getAsString() : json.toString();
        }
    }
}

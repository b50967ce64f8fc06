/*
 * Wraps a reply with a code, a description and a payload. The payload is kept untyped, so a caller
 * can check responseCode first and convert responseData afterwards.
 */
package com.qihoo.smarthome.sweeper.entity.quenstionbean;

import com.google.gson.JsonElement;

public class QuestionResponse {

    private String responseDesc;
    /**
     * Kept as a raw JsonElement rather than a bean, so one wrapper can carry an object, an array,
     * a primitive or a JSON null; toString prints it as JSON text.
     */
    private JsonElement responseData;
    private String responseCode;

    public void setResponseDesc(String responseDesc) {
        this.responseDesc = responseDesc;
    }

    public String getResponseDesc() {
        return responseDesc;
    }

    public void setResponseData(JsonElement responseData) {
        this.responseData = responseData;
    }

    public JsonElement getResponseData() {
        return responseData;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseCode() {
        return responseCode;
    }

    @Override
    public String toString() {
        return "QuestionResponse{" +
                "responseDesc='" + responseDesc + '\'' +
                ", responseData=" + responseData +
                ", responseCode='" + responseCode + '\'' +
                '}';
    }
}

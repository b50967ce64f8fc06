/*
 * Serializable top-level holder for a questionnaire reply: text fields plus the nested NpsContent,
 * each with a getter and setter and no logic. Java serialization of an instance also writes
 * npsContent. NpsContent must therefore be serializable, or writing an instance with a non-null
 * npsContent throws NotSerializableException.
 */
package com.qihoo.smarthome.sweeper.entity.quenstionbean;

import java.io.Serializable;

/**
 * Bean类
 * 最上层
 */
@SuppressWarnings("unused")
public class QuestionRootBean implements Serializable{

    private String firstTime;
    /**
     * The only non-string field; it may be null, and toString then prints npsContent=null.
     */
    private NpsContent npsContent;
    private String id;
    private String responseCode;
    private String queryTimes;

    public void setFirstTime(String firstTime) {
        this.firstTime = firstTime;
    }

    public String getFirstTime() {
        return firstTime;
    }

    public void setQueryTimes(String queryTimes) {
        this.queryTimes = queryTimes;
    }

    public String getQueryTimes() {
        return queryTimes;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setNpsContent(NpsContent npsContent) {
        this.npsContent = npsContent;
    }

    public NpsContent getNpsContent() {
        return npsContent;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseCode() {
        return responseCode;
    }

    @Override
    public String toString() {
        // Includes npsContent through its own toString, so nested question data appears inline in
        // the output.
        return "QuestionRootBean{" +
                "firstTime='" + firstTime + '\'' +
                ", queryTimes='" + queryTimes + '\'' +
                ", id='" + id + '\'' +
                ", npsContent=" + npsContent +
                ", responseCode='" + responseCode + '\'' +
                '}';
    }

}

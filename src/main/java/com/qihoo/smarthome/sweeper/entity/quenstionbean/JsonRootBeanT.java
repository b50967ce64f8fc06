/*
 * Carries the same five fields as QuestionRootBean, each with a getter and setter. It does not
 * implement Serializable and has no toString, so it cannot go through Java serialization and
 * prints with Object's default identity text.
 */
package com.qihoo.smarthome.sweeper.entity.quenstionbean;

/**
 * 用于解决问卷的类
 */

@SuppressWarnings("unused")
public class JsonRootBeanT {

    private String firstTime;
    /**
     * Nested questionnaire content; it stays null until setNpsContent is called.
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
}

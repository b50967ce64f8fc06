/*
 * Holds five text fields of a questionnaire schedule entry, each with a getter and setter and no
 * logic of its own. Nothing is parsed, checked or converted, so qty and batch stay strings exactly
 * as set and may be null.
 */
package com.qihoo.smarthome.sweeper.entity.quenstionbean;

public class IntervalQuestions {

    /**
     * Stored as plain text; nothing here splits or validates it, so its format is left to the code
     * that sets and reads it.
     */
    private String intervals;
    private String qty;
    private String batch;
    private String npsId;
    private String npsTitle;

    public void setIntervals(String intervals) {
        this.intervals = intervals;
    }

    public String getIntervals() {
        return intervals;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getQty() {
        return qty;
    }

    public void setBatch(String batch) {
        this.batch = batch;
    }

    public String getBatch() {
        return batch;
    }

    public void setNpsId(String npsId) {
        this.npsId = npsId;
    }

    public String getNpsId() {
        return npsId;
    }

    public void setNpsTitle(String npsTitle) {
        this.npsTitle = npsTitle;
    }

    public String getNpsTitle() {
        return npsTitle;
    }

    @Override
    public String toString() {
        // A null field prints as the word null inside quotes, so in logs a missing value and the
        // literal text null look the same.
        return "IntervalQuestions{" +
                "intervals='" + intervals + '\'' +
                ", qty='" + qty + '\'' +
                ", batch='" + batch + '\'' +
                ", npsId='" + npsId + '\'' +
                ", npsTitle='" + npsTitle + '\'' +
                '}';
    }
}

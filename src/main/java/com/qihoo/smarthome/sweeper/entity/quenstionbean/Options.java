/*
 * Read-only answer option of a questionnaire question; nextID links the option to the question
 * that follows it.
 */
package com.qihoo.smarthome.sweeper.entity.quenstionbean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** One answer option of a question: its text, remark, the next question and feedback flag. */
public class Options implements Serializable {
    private String name;
    private String remark;
    /**
     * Accepts either the nextID or the nextId key; if both appear, Gson keeps the value of the one
     * read last.
     */
    @SerializedName(value = "nextID", alternate = {"nextId"})
    private String nextID;
    private String feedback_flag;

    public String getName() {
        return name;
    }

    public String getRemark() {
        return remark;
    }

    public String getNextID() {
        return nextID;
    }

    public String getFeedback_flag() {
        return feedback_flag;
    }

    @Override
    public String toString() {
        return "Options{name='" + name + "', nextID='" + nextID + "'}";
    }
}

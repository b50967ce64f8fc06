/*
 * Describes one questionnaire question as text fields plus a list of Options, with a plain getter
 * and setter per field. Every value, including type, required and the next-question link, is a
 * string, so any comparison or branching on them happens in the code that reads the bean. Java
 * serialization also writes the options list, so the list implementation and each Options element
 * must be serializable too.
 */
package com.qihoo.smarthome.sweeper.entity.quenstionbean;

import java.io.Serializable;
import java.util.List;

/**
 * 问卷问题
 */

@SuppressWarnings({"ALL", "unused"})
public class Questions  implements Serializable{
    private String id;
    private String type;
    private String group;
    // Holds the next question's id as text; nothing here checks that it names an existing
    // question.
    private String qNextId;
    private String subTitle;
    private String question;
    private String pictureUrl;
    // A string, not a boolean; no parsing happens here, so the code that reads it decides which
    // spellings count as required.
    private String required;
    // Null until set. getOptions returns this same list object, so changes made through the getter
    // change the bean.
    private List<Options> options;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getGroup() {
        return group;
    }

    public void setQNextId(String qNextId) {
        this.qNextId = qNextId;
    }

    public String getQNextId() {
        return qNextId;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getQuestion() {
        return question;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setRequired(String required) {
        this.required = required;
    }

    public String getRequired() {
        return required;
    }

    public void setOptions(List<Options> options) {
        this.options = options;
    }

    public List<Options> getOptions() {
        return options;
    }

    @Override
    public String toString() {
        // Prints options through the list's own toString, which calls toString on each Options
        // element.
        return "Questions{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", group='" + group + '\'' +
                ", qNextId='" + qNextId + '\'' +
                ", subTitle='" + subTitle + '\'' +
                ", question='" + question + '\'' +
                ", pictureUrl='" + pictureUrl + '\'' +
                ", required='" + required + '\'' +
                ", options=" + options +
                '}';
    }
}

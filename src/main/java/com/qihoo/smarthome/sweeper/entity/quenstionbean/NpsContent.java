/*
 * Questionnaire body that is only read: the question list has a getter but no setter, so it stays
 * null unless deserialized.
 */
package com.qihoo.smarthome.sweeper.entity.quenstionbean;

import java.io.Serializable;
import java.util.List;

/** The questions of a satisfaction questionnaire. */
public class NpsContent implements Serializable {
    private List<Questions> questions;

    public List<Questions> getQuestions() {
        return questions;
    }
}

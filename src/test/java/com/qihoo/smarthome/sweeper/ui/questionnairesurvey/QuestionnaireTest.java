package com.qihoo.smarthome.sweeper.ui.questionnairesurvey;

import android.widget.CheckBox;

import com.huawei.a.a.a.a_2;
import com.qihoo.smarthome.sweeper.AppDriver;
import com.qihoo.smarthome.sweeper.HostedApplication;
import com.qihoo.smarthome.sweeper.ui.timingsettings.SweepPlanTest;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The survey the main screen offers: star, option (with a remark) and essay pages, submitted through the host. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class QuestionnaireTest {

    @Test
    public void answerAndSubmit() throws Exception {
        AppDriver app = openSurvey();
        app.click("item_ll", 2);
        app.text("edit_option", "It is noisy");
        app.click("next_question");
        app.text("edit_essay", "Works fine");
        app.click("next_question");
        assertTrue(app.dump(), app.waitUntil(() -> !a_2.a().answers.isEmpty(), 10000));
        JSONArray answers = a_2.a().answers.values().iterator().next();
        assertEquals(3, answers.length());
        assertEquals("q1", answers.getJSONObject(0).getString("questionId"));
        assertEquals("It is noisy", answers.getJSONObject(1).getString("feedbackAndSuggestions"));
        assertEquals("Hardly ever", answers.getJSONObject(1).getString("answer"));
        assertEquals("Works fine", answers.getJSONObject(2).getString("answer"));
        System.out.println(app.dump());
    }

    @Test
    public void multipleChoiceRowsShowTheirCheck() throws Exception {
        AppDriver app = openSurvey();
        app.click("item_ll", 0);
        app.click("next_question");
        assertTrue(app.waitForText("3.Which features do you use?", 5000));
        app.click("item_ll", 1);
        assertTrue(((CheckBox) app.find("item_checkBox", 1)).isChecked());
        app.click("item_ll", 1);
        assertFalse(((CheckBox) app.find("item_checkBox", 1)).isChecked());
    }

    /** Starts the app and opens the survey it offers, past the star page. */
    private static AppDriver openSurvey() throws Exception {
        a_2.a().answers.clear();
        a_2.a().questionnairesFetched.clear();
        SweepPlanTest.noFirmwarePrompt();
        AppDriver app = new AppDriver().startMain();
        assertTrue(app.dump(), app.waitUntil(() -> app.find("immediately_tv", 0) != null, 10000));
        app.click("immediately_tv");
        app.click("ok");
        app.click("next_question"); // disabled until a star is given
        assertTrue(app.dump(), app.find("starBar1", 0) != null);
        app.tap("starBar1", 2000, 10);
        app.click("next_question");
        return app;
    }
}

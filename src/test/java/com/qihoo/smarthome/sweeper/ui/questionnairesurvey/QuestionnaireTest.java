/*
 * Robolectric tests that walk the app through the survey the main screen offers and then check
 * what reached the answers map held by a_2.a(). Every test begins with openSurvey, which empties
 * that map and the questionnairesFetched set, starts the main screen, accepts the offer and gives
 * stars so the option page is shown. Because of that reset, each test sees only its own
 * submission. Each test then answers the remaining pages and waits for a submission, for a branch
 * or for a refusal.
 */
package com.qihoo.smarthome.sweeper.ui.questionnairesurvey;

import android.os.Looper;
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
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        // Waits up to 10 s, because the submit reaches the answers map some time after the click.
        assertTrue(app.dump(), app.waitUntil(() -> !a_2.a().answers.isEmpty(), 10000));
        // Takes the first entry, which is this run's submission because openSurvey emptied the
        // map.
        JSONArray answers = a_2.a().answers.values().iterator().next();
        // There is one answer per page: star, option and essay.
        assertEquals(3, answers.length());
        assertEquals("q1", answers.getJSONObject(0).getString("questionId"));
        assertEquals("It is noisy", answers.getJSONObject(1).getString("feedbackAndSuggestions"));
        // Row 2 is the option whose answer text is "Hardly ever", and the remark typed into
        // edit_option travels with it.
        assertEquals("Hardly ever", answers.getJSONObject(1).getString("answer"));
        assertEquals("Works fine", answers.getJSONObject(2).getString("answer"));
        System.out.println(app.dump());
    }

    @Test
    public void multipleChoiceRowsShowTheirCheck() throws Exception {
        AppDriver app = openSurvey();
        app.click("item_ll", 0);
        app.click("next_question");
        // Choosing row 0 on the option page leads on to the multiple-choice question 3.
        assertTrue(app.waitForText("3.Which features do you use?", 5000));
        app.click("item_ll", 1);
        // Clicking a row toggles its checkbox, so a second click on the same row clears it again.
        assertTrue(((CheckBox) app.find("item_checkBox", 1)).isChecked());
        app.click("item_ll", 1);
        assertFalse(((CheckBox) app.find("item_checkBox", 1)).isChecked());
    }

    /** The branch of the option chosen last; the app closed before the host answers the submit. */
    @Test
    public void lastOptionsBranchAndLeavingBeforeTheAnswer() throws Exception {
        AppDriver app = openSurvey();
        app.click("item_ll", 0); // on to question 3
        app.click("item_ll", 2); // on to question 4, with a remark
        app.click("next_question");
        // Row 2 was chosen after row 0, and the page shown is question 4, so the last choice
        // decides the branch.
        assertTrue(app.dump(), app.waitForText("4.Anything else you want to tell us?", 5000));
        // The view is clicked directly and the app is closed at once, so the host answers the
        // submit only after the app has gone.
        app.find("next_question", 0).performClick();
        app.close();
        // Running the queued main-looper work lets the pending submit finish, which is what the
        // next check needs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, a_2.a().answers.size());
    }

    /** A submit the host refuses, then one it takes: each answer once. */
    @Test
    public void eachAnswerSentOnce() throws Exception {
        AppDriver app = openSurvey();
        app.click("item_ll", 2);
        app.click("next_question");
        app.text("edit_essay", "Works fine");
        Set<String> fetched = new HashSet<>(a_2.a().questionnairesFetched);
        a_2.a().questionnairesFetched.clear();
        app.click("next_question");
        String fail = app.top().getString(com.qihoo.smarthome.sweeper2.R.string.submit_fail);
        assertTrue(app.dump(), app.waitUntil(() -> fail.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 5000));
        // Restoring the set lets the next click succeed.
        a_2.a().questionnairesFetched.addAll(fetched);
        app.click("next_question");
        assertTrue(app.dump(), app.waitUntil(() -> !a_2.a().answers.isEmpty(), 10000));
        // Three answers in the accepted submission show that the refused attempt did not add
        // copies.
        assertEquals(3, a_2.a().answers.values().iterator().next().length());
    }

    /** Starts the app and opens the survey it offers, past the star page. */
    private static AppDriver openSurvey() throws Exception {
        // Clearing both collections keeps earlier tests' submissions out of this test's checks.
        a_2.a().answers.clear();
        a_2.a().questionnairesFetched.clear();
        // Stops an update prompt from covering the survey offer.
        SweepPlanTest.noFirmwarePrompt();
        AppDriver app = new AppDriver().startMain();
        assertTrue(app.dump(), app.waitUntil(() -> app.find("immediately_tv", 0) != null, 10000));
        app.click("immediately_tv");
        app.click("ok");
        // The click does nothing before stars are given, and the next line checks that the star
        // page is still shown.
        app.click("next_question"); // disabled until a star is given
        assertTrue(app.dump(), app.find("starBar1", 0) != null);
        app.tap("starBar1", 2000, 10);
        app.click("next_question");
        return app;
    }
}

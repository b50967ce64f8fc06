/*
 * Connects StarBar's change callback to a QuestionnaireStarFragment through the static factory,
 * passing each new mark to the fragment's package-private onRatingChanged.
 */
package com.qihoo.smarthome.sweeper.ui.questionnairesurvey;

import com.qihoo.smarthome.sweeper.common.widget.StarBar;

/**
 * rating bar change listener
 */
final class StarChangeListener implements StarBar.OnStarChangeListener {
    private final QuestionnaireStarFragment fragment;

    private StarChangeListener(QuestionnaireStarFragment fragment) {
        this.fragment = fragment;
    }

    public static StarBar.OnStarChangeListener create(QuestionnaireStarFragment fragment) {
        return new StarChangeListener(fragment);
    }
    @Override
    public void onStarChange(float mark) {
        // The mark goes on as a float; the fragment cuts it to a whole star count.
        fragment.onRatingChanged(mark);
    }
}

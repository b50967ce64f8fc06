/*
 * Hosts the product satisfaction questionnaire under a title bar. It reads the root questionnaire
 * bean, serial, model and times from its own arguments. It then places a QuestionnaireFragment
 * built from them into its R.id.fragment container through the child fragment manager. The
 * question fragments then take turns in that same container.
 */
package com.qihoo.smarthome.sweeper.ui.questionnairesurvey;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.smarthome.sweeper.entity.quenstionbean.QuestionRootBean;
import com.qihoo.smarthome.sweeper.ui.SweeperFragment;
import com.qihoo.smarthome.sweeper2.R;

public class QuestionnaireSurveyFragmentV2 extends SweeperFragment implements View.OnClickListener {

    private int position = 0;
    private FragmentManager fragmentManager = null;
    private FragmentTransaction transaction = null;
    private String sn;
    private QuestionRootBean rootBean;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_questionnaire_survey_v2, container, false);
        setupTitleBar(v, getString(R.string.product_satisfaction_questionnaire_survey), false);
        // The arguments must carry a serializable "questionRootBean", together with "sn", "model"
        // and "times".
        rootBean =(QuestionRootBean) getArguments().getSerializable("questionRootBean");
        // The child manager keeps the questionnaire's fragments inside this fragment's own layout,
        // not the activity's.
        fragmentManager = getChildFragmentManager();
        sn = getArguments().getString("sn");
        QuestionnaireFragment questionnaireFragment = new QuestionnaireFragment();
        Bundle bundle = new Bundle();
        // The serial is read from "sn" but passed on as "mSn", which is the key the question
        // fragments read.
        bundle.putString("mSn",sn);
        bundle.putString("model",getArguments().getString("model"));
        bundle.putString("times", getArguments().getString("times"));
        bundle.putSerializable("questionRootBean",rootBean);
        questionnaireFragment.setArguments(bundle);
        transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment, questionnaireFragment);
        // commit() only schedules the replacement, so the first question fragment appears after
        // this method returns.
        transaction.commit();
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
    }
}

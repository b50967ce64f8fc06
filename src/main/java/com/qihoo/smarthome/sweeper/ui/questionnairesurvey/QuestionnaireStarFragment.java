/*
 * Shows one star-rating question from a questionnaire whose question list, collected answers,
 * current id, model and submit parameters all come in through the fragment arguments. loadQuestion
 * runs after the views exist: it finds the question, sizes the star bar to the number of options,
 * and marks required titles with a red asterisk. Star changes reach onRatingChanged through
 * StarChangeListener, which shows the matching option remark and enables Next for required
 * questions. On Next, the answer is added to the shared answers list. The answers are then
 * submitted as JSON, or the fragment replaces itself with the fragment for the next question and
 * passes the same arguments on.
 */
package com.qihoo.smarthome.sweeper.ui.questionnairesurvey;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.qihoo.common.log.Logger;
import com.qihoo.smarthome.sweeper.common.widget.StarBar;
import com.qihoo.smarthome.sweeper.entity.quenstionbean.Options;
import com.qihoo.smarthome.sweeper.entity.quenstionbean.Questions;
import com.qihoo.smarthome.sweeper2.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionnaireStarFragment extends QuestionnaireBaseFragment implements View.OnClickListener {
    /**
     * The fragment created for the next question; it is set only inside the type switch in
     * onClick.
     */
    Fragment nextFragment;
    private TextView titleText;
    private TextView remarkText;
    private RatingBar ratingBar;
    private ImageView starIcon;
    private TextView nextButton;
    private String questionId;
    private String nextQuestionId;
    /**
     * Filled from the "questionsList" argument in loadQuestion, which replaces this empty list.
     */
    List<Questions> questions = new ArrayList<>();
    private int currentIndex = 0;//当前题目索引值
    private String answeredQuestionId;
    private StarBar starBar;
    private ImageView loadingIcon;
    private TextView tipsText;
    private View tipsLayout;
    List<Options> options = new ArrayList<>();
    /**
     * Answers gathered across every question fragment, handed along from one fragment to the next
     * through the "answersList" argument.
     */
    List<Map<String, Object>> answers = new ArrayList<>();
    //每一个问题返回数据的结构
    Map<String, Object> answerItem = new HashMap<>();
    private AnimationSet loadingAnimation;
    /**
     * The whole-star rating currently chosen; 0 means nothing is chosen yet.
     */
    private int rating = 0;
    /**
     * Set in loadQuestion and read by onRatingChanged to decide whether Next depends on the
     * rating.
     */
    private Boolean required = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_questionnaire_star, container, false);
        starIcon = view.findViewById(R.id.ic_star_light);
        nextButton = view.findViewById(R.id.next_question);
        nextButton.setOnClickListener(this);
        titleText = view.findViewById(R.id.title_tv);
        remarkText = view.findViewById(R.id.textView);
        ratingBar = view.findViewById(R.id.ratingbar);
        tipsText = view.findViewById(R.id.text_tips);
        loadingIcon = view.findViewById(R.id.icon_loading);
        tipsLayout = view.findViewById(R.id.layout_tips);
        starBar = view.findViewById(R.id.starBar1);
        starBar.setIntegerMark(true); //只能选择整数等级(1分，2分。。)
        // The adapter sends each star change back into onRatingChanged on this fragment.
        starBar.setOnStarChangeListener(StarChangeListener.create(this));
        return view;
    }


    /**
     * The float mark is cut to an int. The star count equals options.size(), so rating N shows the
     * remark of options.get(N - 1); for example 3 stars shows options.get(2). The button state
     * only changes for required questions, because optional ones never disable it.
     */
    void onRatingChanged(float rating) {
        this.rating = (int) rating;
        if (required) {
            if (this.rating < 1) {
                nextButton.setEnabled(false);
                nextButton.setAlpha(.3f);
            } else {
                nextButton.setEnabled(true);
                nextButton.setAlpha(1f);
            }
        }
        if (this.rating == 0) {
            remarkText.setText("");
        } else {
            remarkText.setText(options.get(this.rating - 1).getRemark());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs here rather than in onCreateView, because loadQuestion writes to views that
        // onCreateView has just looked up.
        loadQuestion();
    }

    private void loadQuestion() {
        // Built now but only started by showSubmitting: a linear, endlessly repeating 800 ms spin,
        // with a one-time 800 ms fade-in on top.
        loadingAnimation = new AnimationSet(false);
        RotateAnimation rotateAnim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(800);
        rotateAnim.setRepeatCount(Animation.INFINITE);
        rotateAnim.setInterpolator(new LinearInterpolator());
        AlphaAnimation alphaAnim = new AlphaAnimation(0f, 1f);
        alphaAnim.setDuration(800);
        loadingAnimation.addAnimation(rotateAnim);
        loadingAnimation.addAnimation(alphaAnim);
        //getArguments()获取Fragment 传过来的问题题目信息
        questions = (List<Questions>) getArguments().getSerializable("questionsList");
        answers = (List<Map<String, Object>>) getArguments().getSerializable("answersList");
        questionId = getArguments().getString("id");
        // questionId is later overwritten with the next question's id in onClick, so this keeps
        // the id that the answer belongs to.
        answeredQuestionId = questionId;
        model = getArguments().getString("model");
        //当前的问题在questions中的索引值
        currentIndex = findQuestionIndex(questions, questionId);
        nextQuestionId = questions.get(currentIndex).getQNextId();
        //设置题目的答案标签
        options = questions.get(currentIndex).getOptions();
        String questionRequired = questions.get(currentIndex).getRequired();
        // A missing or empty value counts as required, so "true", "" and null all give true, and
        // "false" gives false.
        required = TextUtils.equals(questionRequired, "true") || TextUtils.isEmpty(questionRequired);
        starBar.setStarCount(options.size());
        if (TextUtils.equals(questions.get(currentIndex).getRequired(), "true")
                || TextUtils.isEmpty(questions.get(currentIndex).getRequired())) {
            // The int sum is worked out before the string join, so index 2 gives "3.", followed by
            // the question text.
            String title = currentIndex + 1 + "." + questions.get(currentIndex).getQuestion();
            SpannableString spannableString = new SpannableString(title + "*");
            spannableString.setSpan(new ForegroundColorSpan(Color.RED),
                    spannableString.length() - 1,
                    spannableString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleText.setText(spannableString);
            // A required question starts with Next disabled and dimmed until onRatingChanged sees
            // at least one star.
            nextButton.setEnabled(false);
            nextButton.setAlpha(.3f);
        } else {
            String title = currentIndex + 1 + "." + questions.get(currentIndex).getQuestion();
            titleText.setText(title);
        }
        //如果不足最后一问且存在NextId，则“提交”改为“下一题”
        if (!TextUtils.equals(nextQuestionId, "-1") && currentIndex != questions.size() - 1) {
            // The counter shows this question's position, not the next one's; for example index 1
            // of 5 questions appends "  (2/5)".
            nextButton.setText(getString(R.string.next_question) + "  (" + (currentIndex + 1) + "/" + questions.size() + ")");
        } else {
            nextButton.setText(getString(R.string.submit_question));
        }


    }

    /**
     * Scans the whole list and keeps the last matching index. If no id matches it returns 0, so
     * the first question is shown.
     */
    private int findQuestionIndex(List<Questions> questions, String questionId) {
        int index = 0;
        for (int i = 0; i < questions.size(); i++) {
            if (questions.get(i).getId().equals(questionId)) {
                index = i;
            }
        }
        return index;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_question:
                answers = (List<Map<String, Object>>) getArguments().getSerializable("answersList");
                // The Java literal "\\/" is a backslash followed by a slash, so 4 stars out of 5
                // options gives the text 4\/5.
                String result = this.rating + "\\/" + options.size();
                // The same map instance is filled on every tap, so a repeat tap overwrites its
                // values instead of making a second entry.
                answerItem.put("questionId", answeredQuestionId);
                answerItem.put("answer", result);
                // A second tap or a retry after a failed submit sends this entry once
                if (!answers.contains(answerItem)) {
                    answers.add(answerItem);
                }
                // Each map in the list becomes one JSON object, such as {"questionId":…,
                // "answer":…}, and the whole list is wrapped under "answers" when it is submitted.
                JSONArray jsonArray = new JSONArray(answers);
                Logger.debug("arrayarrayarrayarrayarray>" + jsonArray.toString());
                //next_question;用于判断跳题题目编号和是否调至最后一个问题
                if (TextUtils.equals(nextQuestionId, "-1") || currentIndex == questions.size() - 1) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("answers", jsonArray);
                        Logger.debug("answersanswers>>>>>>" + json.toString());
                        // The submitting indicator stays up until onSubmitFail or onSubmitSuccess
                        // hides it.
                        showSubmitting();
                        submitNpsQuestionnaire(json.toString(), getArguments().getString("times"), getArguments().getString("questionRootBeanId"), getArguments().getString("mSn"), model);
                    } catch (Exception exception) {
                        Logger.debug("Exception>>>" + exception);
                    }
                } else {
                    //nextQuestionId不为空，则跳转到nextQuestionId题目
                    if (TextUtils.isEmpty(nextQuestionId)) {
                        //nextQuestionId为空时，默认跳转到下一题
                        questionId = questions.get(currentIndex + 1).getId();
                    } else {
                        questionId = nextQuestionId;
                    }
                    // Finds the target question by id and picks a fragment by its type: option,
                    // multioption, essay or star. The loop stops at the first id match.
                    for (int i = 0; i < questions.size(); i++) {
                        if (TextUtils.equals(questionId, questions.get(i).getId())) {
                            switch (questions.get(i).getType()) {
                                case "option":
                                    nextFragment = new QuestionnaireOptionFragment();//单选题
                                    break;
                                case "multioption":
                                    nextFragment = new QuestionnaireMultioptionFragment();//多选题
                                    break;
                                case "essay":
                                    nextFragment = new QuestionnaireEssayFragment();//问答题
                                    break;
                                case "star":
                                    nextFragment = new QuestionnaireStarFragment();//星级
                                    break;
                            }
                            break;
                        }
                    }
                    Logger.debug("timesString=====6>>>" + getArguments().getString("times"));
                    // Forwards the same argument keys that loadQuestion and onClick read, with
                    // "id" now set to the next question and the list of answers so far.
                    Bundle bundle = new Bundle();
                    bundle.putString("mSn", getArguments().getString("mSn"));
                    bundle.putString("times", getArguments().getString("times"));
                    bundle.putString("questionRootBeanId", getArguments().getString("questionRootBeanId"));
                    bundle.putSerializable("questionsList", (Serializable) questions);
                    bundle.putString("id", questionId);
                    bundle.putSerializable("answersList", (Serializable) answers);
                    bundle.putString("model", model);
                    nextFragment.setArguments(bundle);
                    // Swaps the next question into the shared R.id.fragment container without
                    // adding to the back stack, so Back does not return to this question.
                    getFragmentManager().beginTransaction().replace(R.id.fragment, nextFragment, null).commit();
                }
                break;
        }
    }


    /**
     * Shows the tips layout with the "submitting" text and starts the spinner built in
     * loadQuestion.
     */
    private void showSubmitting() {
        tipsText.setText(getString(R.string.submitting));
        loadingIcon.startAnimation(loadingAnimation);
        loadingIcon.setVisibility(View.VISIBLE);
        tipsLayout.setVisibility(View.VISIBLE);
    }

    private void hideSubmitting() {
        tipsLayout.setVisibility(View.GONE);
        loadingIcon.clearAnimation();
    }

    @Override
    public void onSubmitFail() {
        Logger.error("onSendNPSFail");
        hideSubmitting();
    }

    /**
     * After a successful submit the host activity is closed, which ends the questionnaire.
     */
    @Override
    public void onSubmitSuccess() {
        Logger.error("onSendNPSSuccess");
        hideSubmitting();
        finishHostActivity();
    }
}

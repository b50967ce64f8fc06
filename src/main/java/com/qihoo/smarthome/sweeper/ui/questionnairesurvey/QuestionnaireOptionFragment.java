/*
 * Shows one single-choice survey question taken from the fragment arguments, records the chosen
 * option's name and any feedback, then opens the next question's fragment or submits every answer.
 * loadQuestion sets up the title, the button, the option list and the listeners. The selection
 * listener tracks the chosen name, can take the next question from the option's own next id, and
 * shows or hides the feedback box. onClick appends this question's entry to the answers list
 * carried between fragments. It then either passes everything on in a Bundle or calls
 * submitNpsQuestionnaire, whose result returns through onSubmitSuccess or onSubmitFail.
 */
package com.qihoo.smarthome.sweeper.ui.questionnairesurvey;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.common.log.Logger;
import com.qihoo.smarthome.sweeper.common.BaseFragment;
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

public class QuestionnaireOptionFragment extends QuestionnaireBaseFragment implements View.OnClickListener {

    private RecyclerView optionsRecycler;
    private TextView nextButton;
    private TextView titleText;
    private TextView tipsText;
    private ImageView loadingIcon;
    private View tipsLayout;
    private View feedbackLayout;
    private ImageView starIcon;
    private EditText optionEdit;
    private TextView countText;
    private String questionId;
    private String nextQuestionId;
    /**
     * Keeps the opening id, because onClick replaces questionId with the id of the question that
     * follows.
     */
    private String initialQuestionId;
    private String feedbackText;
    private int currentIndex = 0;
    /**
     * Written by onTextChanged and read by afterTextChanged to detect text past maxLength.
     */
    private CharSequence lastText;
    private int selectionStart;
    private int selectionEnd;
    private int remainingCount;
    /**
     * Feedback length limit. The counter label hard-codes 100 to match it.
     */
    private int maxLength = 100;
    BaseFragment nextFragment;
    private AnimationSet loadingAnimation;
    /**
     * Name of the option from the most recent selection callback. It stays null until the first
     * callback.
     */
    private String selectedName;
    private List<String> selectedOptions = new ArrayList<>();
    private ArrayList<String> optionNames = new ArrayList<>();
    List<Questions> questions = new ArrayList<>();
    List<Options> options = new ArrayList<>();
    /**
     * answers accumulates one map per answered question along the chain of fragments. answer is
     * this question's map, reused on every press.
     */
    List<Map<String, Object>> answers = new ArrayList<>();
    Map<String, Object> answer = new HashMap<>();

    JSONObject answerJson = new JSONObject();
    private Boolean required = false;

    public QuestionnaireOptionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_questionnaire_option, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        tipsText = view.findViewById(R.id.text_tips);
        loadingIcon = view.findViewById(R.id.icon_loading);
        tipsLayout = view.findViewById(R.id.layout_tips);
        starIcon = view.findViewById(R.id.ic_star_light);
        optionsRecycler = view.findViewById(R.id.recycler_multioption);
        nextButton = view.findViewById(R.id.next_question);
        nextButton.setOnClickListener(this);
        titleText = view.findViewById(R.id.title_tv);
        optionEdit = view.findViewById(R.id.edit_option);
        countText = view.findViewById(R.id.number);
        feedbackLayout = view.findViewById(R.id.edit_describe);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadQuestion();
    }

    /**
     * Returns the last position whose id equals questionId, or 0 when none does, which falls back
     * to the first question.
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

    private void loadQuestion() {
        // Spinner for the submit overlay: a centred 800 ms rotation that repeats at a constant
        // speed, plus an 800 ms fade-in, each with its own interpolator.
        loadingAnimation = new AnimationSet(false);
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(800);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        AlphaAnimation iconAlpha = new AlphaAnimation(0, 1);
        iconAlpha.setDuration(800);
        loadingAnimation.addAnimation(rotateAnimation);
        loadingAnimation.addAnimation(iconAlpha);

        // These keys are filled by the Bundle that onClick builds in whichever question fragment
        // came before.
        questions = (List<Questions>) getArguments().getSerializable("questionsList");
        answers = (List<Map<String, Object>>) getArguments().getSerializable("answersList");
        questionId = getArguments().getString("id");
        initialQuestionId = questionId;
        model = getArguments().getString("model");
        currentIndex = findQuestionIndex(questions, questionId);
        nextQuestionId = questions.get(currentIndex).getQNextId();
        options = questions.get(currentIndex).getOptions();
        // A null or empty required flag counts the same as "true".
        required = TextUtils.equals(questions.get(currentIndex).getRequired(), "true")
                ||TextUtils.isEmpty(questions.get(currentIndex).getRequired());
        Logger.debug("requiredrequiredrequired>>>>"+required);
        if (required) {
            // For index 3 and the question "Any issues?", the title reads "4.Any issues?*", with
            // only the asterisk in red.
            String content = (currentIndex + 1) + "." + questions.get(currentIndex).getQuestion();
            SpannableString spannableString = new SpannableString(content + "*");
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
            spannableString.setSpan(colorSpan, spannableString.length() - 1, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleText.setText(spannableString);
            nextButton.setEnabled(false);
            nextButton.setAlpha(0.3f);
        } else {
            titleText.setText((currentIndex + 1) + "." + questions.get(currentIndex).getQuestion());

        }
        // The label is fixed here from the question's own next id. An option tapped later can
        // still send onClick down the submit branch.
        if (TextUtils.equals(nextQuestionId, "-1") || currentIndex == questions.size() - 1) {
            nextButton.setText(getString(R.string.submit_question));
        } else {
            nextButton.setText(getString(R.string.next_question) + "  (" + (currentIndex + 1) + "/" + questions.size() + ")");
        }
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        optionsRecycler.setLayoutManager(manager);
        RecyclerOptionAdapter adapter = new RecyclerOptionAdapter(getContext(), options);
        GridItemDecoration decoration = new GridItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
        decoration.setDivider(ContextCompat.getDrawable(getContext(), R.drawable.divider));
        optionsRecycler.addItemDecoration(decoration);
        optionsRecycler.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Every callback enables the button whatever isSelected is, so a required question unlocks
        // after its first tap.
        adapter.setSelectionListener(new RecyclerOptionAdapter.OptionSelectListener() {
            @Override
            public void onOptionSelected(Options option, Boolean isSelected) {
                QuestionnaireOptionFragment.this.nextButton.setEnabled(true);
                QuestionnaireOptionFragment.this.nextButton.setAlpha(1f);
                // An option's next id is used only when the question has none of its own; the
                // question's own next id takes precedence. The latest option's id replaces an
                // earlier option's.
                if (TextUtils.isEmpty(questions.get(currentIndex).getQNextId())) {
                    nextQuestionId = option.getNextID();
                }
                // The box shows only when the tapped option has the feedback flag and the tap
                // selected it. Any other callback hides it.
                if (TextUtils.equals(option.getFeedback_flag(), "true")&&(isSelected)) {
                    QuestionnaireOptionFragment.this.feedbackLayout.setVisibility(View.VISIBLE);

                } else {
                    QuestionnaireOptionFragment.this.feedbackLayout.setVisibility(View.GONE);
                }
                 // Set whether or not isSelected is true, so the last option tapped is the one
                 // recorded.
                 selectedName = option.getName();
                Logger.debug("QuestionnaireOptionFragment>>"+option);

            }
        });
        optionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lastText = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // With maxLength 100, a length of 42 gives remaining 58, and the label shows
                // "42/100".
                remainingCount = maxLength - s.length();
                countText.setText((100 - remainingCount) + "/100");
                selectionStart = optionEdit.getSelectionStart();
                selectionEnd = optionEdit.getSelectionEnd();
                // Trims from one character before the selection start to the selection end. Unlike
                // the multiple-choice fragment, this one shows no toast.
                if (lastText.length() > maxLength) {
                    s.delete(selectionStart - 1, selectionEnd);
                    // setText re-enters this watcher, so keep the cursor position locally
                    int cursor = selectionEnd;
                    optionEdit.setText(s);
                    optionEdit.setSelection(cursor);
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.next_question) {
            answers = (List<Map<String, Object>>) getArguments().getSerializable("answersList");
            answer.put("questionId", initialQuestionId);
            // A single name here, or null if no option callback has fired.
            answer.put("answer", selectedName);
            // Feedback is recorded only while the box is visible. A value stored by an earlier
            // press stays otherwise.
            if(feedbackLayout.getVisibility() == View.VISIBLE) {
            feedbackText = optionEdit.getText().toString();
            answer.put("feedbackAndSuggestions", feedbackText);
        }

            // A retry after a failed submit sends this entry once
            if (!answers.contains(answer)) {
                answers.add(answer);
            }
            // Each map becomes a JSON object, for example {"questionId":"q2","answer":"Yes"}.
            JSONArray answersArray = new JSONArray(answers);
            Logger.debug("arrayarrayarrayarrayarray>" + answersArray.toString());
            // nextQuestionId may have come from the tapped option. For example, a question with no
            // next id whose chosen option has next id "-1" submits here even when it is not the
            // final list entry.
            if (TextUtils.equals(nextQuestionId, "-1") || currentIndex == questions.size() - 1) {
                JSONObject answersJson = new JSONObject();
                try {
                    answersJson.put("answers", answersArray);
                    Logger.debug("answersanswers>>>>>>" + answersJson.toString());
                    showSubmitting();
                    // The answers JSON, times, questionRootBeanId, mSn and model go to the base
                    // class. Success or failure arrives through the callbacks below.
                    submitNpsQuestionnaire(answersJson.toString(), getArguments().getString("times"), getArguments().getString("questionRootBeanId"), getArguments().getString("mSn"), model);

                } catch (Exception e) {
                    Logger.debug("Exception>>>" + e);
                }
            } else {
                // An empty id, from neither the question nor the option, falls back to the next
                // list entry. That entry exists because the final entry took the submit branch.
                if (TextUtils.isEmpty(nextQuestionId)) {
                    questionId = questions.get(currentIndex + 1).getId();
                } else {
                    questionId = nextQuestionId;
                }
                Logger.debug("idididididid>>>>>>" + questionId);
                // The type of the first matching question picks one of four fragment classes.
                for (int i = 0; i < questions.size(); i++) {
                    if (TextUtils.equals(questionId, questions.get(i).getId())) {
                        String typeString = questions.get(i).getType();
                        switch (typeString) {
                            case "option":
                                nextFragment = new QuestionnaireOptionFragment();
                                break;
                            case "multioption":
                                nextFragment = new QuestionnaireMultioptionFragment();
                                break;
                            case "essay":
                                nextFragment = new QuestionnaireEssayFragment();
                                break;
                            case "star":
                                nextFragment = new QuestionnaireStarFragment();
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                }
                Logger.debug("timesString=====3>>>" + getArguments().getString("times"));
                // The keys mirror those read in loadQuestion, so the next fragment sees the same
                // survey, the answers so far and its own id.
                Bundle bundle = new Bundle();
                bundle.putString("mSn", getArguments().getString("mSn"));
                bundle.putString("times", getArguments().getString("times"));
                bundle.putString("model", model);
                bundle.putString("questionRootBeanId", getArguments().getString("questionRootBeanId"));
                bundle.putSerializable("questionsList", (Serializable) questions);
                bundle.putString("id", questionId);
                bundle.putSerializable("answersList", (Serializable) answers);
                nextFragment.setArguments(bundle);

                // Swaps this fragment out of R.id.fragment without adding the transaction to the
                // back stack.
                getFragmentManager().beginTransaction().replace(R.id.fragment, nextFragment, null).commit();
            }
        }
    }


    /**
     * Shows the submitting text and starts the spinner until a submit callback arrives.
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


    /**
     * Hides the overlay and keeps the question on screen. Another press reuses the same answer
     * map, so the list does not gain a second entry.
     */
    @Override
    public void onSubmitFail() {
        Logger.error("onSendNPSFail");
        hideSubmitting();
    }

    /**
     * On success the overlay is removed and the host activity is finished.
     */
    @Override
    public void onSubmitSuccess() {
        Logger.error("onSendNPSSuccess");
        hideSubmitting();
        finishHostActivity();
    }
}

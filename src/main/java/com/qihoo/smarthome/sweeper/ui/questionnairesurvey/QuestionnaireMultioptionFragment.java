/*
 * Shows one multiple-choice survey question taken from the fragment arguments, records the names
 * of the ticked options and any free-text feedback as one answer entry, then opens the next
 * question's fragment or submits every answer. loadQuestion reads the arguments, finds the current
 * question and sets up the title, the button, the option list and the listeners. onClick builds
 * the answer entry, adds it to the answers list carried between fragments, and then either hands
 * everything on in a new Bundle under the same keys loadQuestion reads or calls
 * submitNpsQuestionnaire. The base class reports the result through onSubmitSuccess or
 * onSubmitFail, and both stop the spinner that showSubmitting started.
 */
package com.qihoo.smarthome.sweeper.ui.questionnairesurvey;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import android.widget.Toast;

import com.qihoo.common.log.Logger;
import com.qihoo.common.widget.ToastUtil;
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

public class QuestionnaireMultioptionFragment extends QuestionnaireBaseFragment implements View.OnClickListener {
    private RecyclerView optionsRecycler;
    private TextView nextButton;
    private TextView titleText;
    private TextView tipsText;
    private ImageView loadingIcon;
    private View tipsLayout;
    private View feedbackLayout;
    private ImageView starIcon;
    private EditText answerEdit;
    private TextView countText;

    /**
     * Set in onClick from the next question's type. Only the four handled types create a fragment.
     */
    Fragment nextFragment;

    private AnimationSet loadingAnimation;
    private String questionId;
    private String nextQuestionId;
    /**
     * Holds the id this fragment was opened with. onClick overwrites questionId with the id of the
     * question to show next, so the answer entry is keyed by this copy instead.
     */
    private String initialQuestionId;
    private String feedbackText;
    /**
     * Shared by the TextWatcher callbacks: onTextChanged stores the text, and afterTextChanged
     * compares it with maxLength and trims at the stored selection.
     */
    private CharSequence lastText;
    private int selectionStart;
    private int selectionEnd;
    private int remainingCount;
    private int currentIndex = 0;
    /**
     * Character limit for the feedback box. The counter label writes 100 literally, so the limit
     * and the label change together.
     */
    private int maxLength = 100;
    /**
     * Rebuilt on every selection change: true when at least one ticked option has feedback_flag
     * "true".
     */
    private Boolean hasFeedback = false;
    private Boolean required = false;

    private ArrayList<String> optionNames = new ArrayList<>();
    /**
     * Names of the ticked options, cleared and refilled on each selection change. onClick stores
     * this list object itself in the answer map.
     */
    private List<String> selectedOptions = new ArrayList<>();
    List<Questions> questions = new ArrayList<>();
    List<Options> options = new ArrayList<>();
    /**
     * answers is the running list of entries passed from question to question. answer is this
     * question's single entry, reused on every press so repeated presses update one map.
     */
    List<Map<String, Object>> answers = new ArrayList<>();
    Map<String, Object> answer = new HashMap<>();

    public QuestionnaireMultioptionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_questionnaire_multioption, container, false);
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
        answerEdit = view.findViewById(R.id.edit_mult);
        countText = view.findViewById(R.id.number);
        feedbackLayout = view.findViewById(R.id.edit_describe);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadQuestion();
    }

    private void loadQuestion() {
        // Submit spinner: one full turn around the icon's centre every 800 ms, repeated forever at
        // a constant speed, combined with an 800 ms fade-in. Passing false lets each animation
        // keep its own interpolator.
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

        // onClick writes these keys for the next fragment: questionsList, answersList, id and
        // model.
        questions = (List<Questions>) getArguments().getSerializable("questionsList");
        answers = (List<Map<String, Object>>) getArguments().getSerializable("answersList");
        questionId = getArguments().getString("id");
        initialQuestionId = questionId;
        model = getArguments().getString("model");
        // currentIndex drives the title number, the submit-or-next decision and the fallback next
        // question.
        currentIndex = findQuestionIndex(questions, questionId);
        nextQuestionId = questions.get(currentIndex).getQNextId();
        options = questions.get(currentIndex).getOptions();
        // A question counts as required when its flag is "true", null or empty. A flag of "false"
        // leaves the button enabled from the start.
        required = TextUtils.equals(questions.get(currentIndex).getRequired(), "true")
                ||TextUtils.isEmpty(questions.get(currentIndex).getRequired());
        if (required) {
            // For example, index 0 with question "Which rooms?" gives "1.Which rooms?*". The span
            // colours only that final asterisk red.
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
        // A question is the last one when its own next id is "-1" or it is the final list entry.
        // Otherwise, at index 2 of 5 questions, the label ends with "(3/5)".
        if (TextUtils.equals(nextQuestionId, "-1") || currentIndex == questions.size() - 1) {
            nextButton.setText(getString(R.string.submit_question));
        } else {
            nextButton.setText(getString(R.string.next_question) + "  (" + (currentIndex + 1) + "/" + questions.size() + ")");
        }
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        optionsRecycler.setLayoutManager(manager);
        RecyclerMultioptionAdapter adapter = new RecyclerMultioptionAdapter(getContext(), options);
        GridItemDecoration decoration = new GridItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
        decoration.setDivider(ContextCompat.getDrawable(getContext(), R.drawable.divider));
        optionsRecycler.addItemDecoration(decoration);
        optionsRecycler.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // The adapter passes the full current selection each time, so the state is rebuilt rather
        // than patched. The parameter shadows the field of the same name, which is why the field
        // is reached through the outer-class reference.
        adapter.setSelectionListener(new RecyclerMultioptionAdapter.MultioptionSelectListener() {
            @Override
            public void onSelectionChanged(ArrayList<Options> selectedOptions) {
                QuestionnaireMultioptionFragment.this.selectedOptions.clear();
                QuestionnaireMultioptionFragment.this.hasFeedback = false;
                // Only a required question gates the button. An optional one stays enabled from
                // loadQuestion onward, even with nothing ticked.
                if(required){
                    if(selectedOptions.size()<1){
                        QuestionnaireMultioptionFragment.this.nextButton.setEnabled(false);
                        QuestionnaireMultioptionFragment.this.nextButton.setAlpha(0.3f);
                    }else{
                        QuestionnaireMultioptionFragment.this.nextButton.setEnabled(true);
                        QuestionnaireMultioptionFragment.this.nextButton.setAlpha(1f);
                    }
                }
                for (Options option : selectedOptions) {
                    QuestionnaireMultioptionFragment.this.selectedOptions.add(option.getName());
                    if(TextUtils.equals(option.getFeedback_flag(),"true")) {
                        QuestionnaireMultioptionFragment.this.hasFeedback = true;
                    }
                }
                // onClick checks this visibility to decide whether feedback is recorded.
                if(hasFeedback){
                    QuestionnaireMultioptionFragment.this.feedbackLayout.setVisibility(View.VISIBLE);

                }else{
                    QuestionnaireMultioptionFragment.this.feedbackLayout.setVisibility(View.GONE);
                }
            }
        });


        answerEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lastText = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the current length. With maxLength 100, 37 characters give
                // remaining 63 and the label "37/100".
                remainingCount = maxLength - s.length();
                countText.setText((100 - remainingCount) + "/100");
                selectionStart = answerEdit.getSelectionStart();
                selectionEnd = answerEdit.getSelectionEnd();
                // Over the limit, the span from one character before the selection start to the
                // selection end is removed. For example, typing a 101st character at the end
                // deletes just that character, which leaves 100.
                if (lastText.length() > maxLength) {
                    s.delete(selectionStart - 1, selectionEnd);
                    // setText re-enters this watcher, so keep the cursor position locally
                    int cursor = selectionEnd;
                    answerEdit.setText(s);
                    answerEdit.setSelection(cursor);
                    ToastUtil.show(getContext(), QuestionnaireMultioptionFragment.this.getString(R.string.max_size), Toast.LENGTH_LONG);
                }
            }
        });

    }

    /**
     * Scans the whole list and keeps the last index whose id equals questionId. With no match the
     * result stays 0, so the first question is shown.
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
    public void onClick(View view) {
        if (view.getId() == R.id.next_question) {
            answers = (List<Map<String, Object>>) getArguments().getSerializable("answersList");
            // Keyed by initialQuestionId because questionId is reassigned further down to the next
            // question's id.
            answer.put("questionId", initialQuestionId);
            answer.put("answer", selectedOptions);
            // Feedback is written only while the box is visible, that is, while some ticked option
            // carries the feedback flag. Otherwise an earlier value under this key is left as it
            // was.
            if(feedbackLayout.getVisibility() == View.VISIBLE) {
                feedbackText = answerEdit.getText().toString();
                answer.put("feedbackAndSuggestions", feedbackText);
            }

            // A retry after a failed submit sends this entry once
            if (!answers.contains(answer)) {
                answers.add(answer);
            }
            // JSONArray wraps each map as an object and each list as an array, for example
            // {"questionId":"q1","answer":["A","B"]}.
            JSONArray answersArray = new JSONArray(answers);
            Logger.debug("arrayarrayarrayarrayarray>" + answersArray.toString());
            // The same test that set the button label decides between submitting and moving on.
            if (TextUtils.equals(nextQuestionId, "-1") || currentIndex == questions.size() - 1) {
                JSONObject answersJson = new JSONObject();
                try {
                    answersJson.put("answers", answersArray);
                    Logger.debug("answersanswers>>>>>>" + answersJson.toString());
                    showSubmitting();
                    // Besides the answers JSON, the call gets times, questionRootBeanId, mSn and
                    // model. The result comes back later through onSubmitSuccess or onSubmitFail.
                    submitNpsQuestionnaire(answersJson.toString(), getArguments().getString("times"), getArguments().getString("questionRootBeanId"), getArguments().getString("mSn"), model);
                } catch (Exception e) {
                    Logger.debug("Exception>>>" + e);
                }
            } else {
                // Without a next id of its own, the next list entry follows. currentIndex + 1 is
                // in range here, because the final entry took the submit branch.
                if (TextUtils.isEmpty(nextQuestionId)) {
                    questionId = questions.get(currentIndex + 1).getId();
                } else {
                    questionId = nextQuestionId;
                }
                // The first question whose id matches decides the fragment type.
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


                Logger.debug("timesString=====4>>>" + getArguments().getString("times"));
                // The bundle repeats every key loadQuestion reads, so the next fragment gets the
                // same survey, the answers so far and its own id.
                Bundle bundle = new Bundle();
                bundle.putString("mSn", getArguments().getString("mSn"));
                bundle.putString("times", getArguments().getString("times"));
                bundle.putString("questionRootBeanId", getArguments().getString("questionRootBeanId"));
                bundle.putSerializable("questionsList", (Serializable) questions);
                bundle.putString("id", questionId);
                bundle.putSerializable("answersList", (Serializable) answers);
                bundle.putString("model", model);
                nextFragment.setArguments(bundle);
                // Replaces whatever occupies R.id.fragment, which is this fragment. The
                // transaction does not call addToBackStack.
                getFragmentManager().beginTransaction().replace(R.id.fragment, nextFragment, null).commit();
            }
        }
    }

    /**
     * Starts the spinner and shows the tips overlay while the submission is in flight.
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
     * Only the overlay is removed. The fragment stays, so the button can be pressed again, and the
     * reused answer map is found already in the list.
     */
    @Override
    public void onSubmitFail() {
        Logger.error("onSendNPSFail");
        hideSubmitting();
    }

    /**
     * After a successful submission the overlay is hidden and the host activity is closed.
     */
    @Override
    public void onSubmitSuccess() {
        Logger.error("onSendNPSSuccess");
        hideSubmitting();
        finishHostActivity();
    }
}

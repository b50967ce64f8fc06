/*
 * Shows one free-text question from a survey list passed in the arguments, caps the input at 100
 * characters and then either opens the next question or submits all answers. bindQuestion reads
 * the question list, the shared answers list and the current id from the arguments, finds the
 * question, marks it with a red asterisk when required and labels the button. A click adds the
 * typed answer to the answers list and passes that list on in the next fragment's arguments. The
 * next question is qNextId, or the following entry when that is empty, and its type picks the
 * fragment class. On the last question the answers are wrapped as {"answers": [...]} and
 * submitted, and success finishes the host activity.
 */
package com.qihoo.smarthome.sweeper.ui.questionnairesurvey;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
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

public class QuestionnaireEssayFragment extends QuestionnaireBaseFragment implements View.OnClickListener {

	private TextView titleView;
	private EditText essayEditText;
	private TextView counterView;
	private TextView nextButton;
	private ImageView starIcon;
	private View tipsLayout;
	private TextView tipsText;
	private ImageView loadingIcon;
	private AnimationSet loadingAnimation;
	/**
	 * Input cap; the counter label reads 100 - remaining, which is the typed length while this
	 * stays 100.
	 */
	private int maxLength = 100;
	/**
	 * Characters left; briefly negative when one character too many was typed.
	 */
	private int remaining;
	private int selectionStart;
	private int selectionEnd;
	/**
	 * Set in onTextChanged and read in afterTextChanged to detect overflow.
	 */
	private CharSequence currentText;

	List<Questions> questions = new ArrayList<>();
	private int currentIndex = 0;
	private String questionId;
	List<Options> options = new ArrayList<>();
	/**
	 * Answers collected so far, handed from question to question through the arguments.
	 */
	List<Map<String, Object>> answers = new ArrayList<>();
	/**
	 * One map per fragment instance, reused on every click, so a repeated click finds it already
	 * in the list.
	 */
	Map<String, Object> currentAnswer = new HashMap<>();
	/**
	 * Id of the question on screen; questionId is overwritten with the next id during onClick, so
	 * the answer is stored under this one.
	 */
	private String initialQuestionId;
	Fragment nextFragment;
	/**
	 * "-1" marks the last question; empty means the next entry in the list.
	 */
	private String nextId;
	private Boolean required = false;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_questionnaire_essay, container, false);
		initViews(rootView);
		return rootView;
	}


	private void initViews(View rootView) {
		tipsText = rootView.findViewById(R.id.text_tips);
		loadingIcon = rootView.findViewById(R.id.icon_loading);
		tipsLayout = rootView.findViewById(R.id.layout_tips);
		starIcon = rootView.findViewById(R.id.ic_star_light);
		essayEditText = rootView.findViewById(R.id.edit_essay);
		counterView = rootView.findViewById(R.id.number);
		nextButton = rootView.findViewById(R.id.next_question);
		nextButton.setOnClickListener(this);
		titleView = rootView.findViewById(R.id.title_tv);
		essayEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				Logger.debug("edit---beforeTextChanged>>>" + s);
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Logger.debug("edit---onTextChanged>>>" + s + ",count>>" + count);
				currentText = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// With maxLength 100, typing a 101st character gives remaining -1 and the label
				// "101/100" until the excess is removed.
				remaining = maxLength - s.length();
				counterView.setText(100 - remaining + "/" + "100");
				selectionStart = essayEditText.getSelectionStart();
				selectionEnd = essayEditText.getSelectionEnd();
				// Drop the character that was just typed beyond the limit
				if (currentText.length() > maxLength) {
					// Removes the character just before the cursor, which is the one that was
					// typed.
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					essayEditText.setText(s);
					essayEditText.setSelection(tempSelection);
					ToastUtil.show(getContext(), getString(R.string.max_size), Toast.LENGTH_LONG);
				}
				// Only required questions toggle the button; optional ones keep it enabled while
				// empty.
				if (required) {
					if (s.length() < 1) {
						nextButton.setEnabled(false);
						nextButton.setAlpha(0.3f);
					} else {
						nextButton.setEnabled(true);
						nextButton.setAlpha(1f);
					}
				}
			}
		});
	}


	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindQuestion();
	}

	private void bindQuestion() {
		// Loading indicator started by showSubmitting: an endless 800 ms spin around the icon's
		// centre combined with an 800 ms fade-in.
		loadingAnimation = new AnimationSet(false);
		RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF
				, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(800);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
		alphaAnimation.setDuration(800);
		loadingAnimation.addAnimation(rotateAnimation);
		loadingAnimation.addAnimation(alphaAnimation);
		// The arguments must hold questionsList, answersList, id and model; list position gives
		// the question number.
		questions = (List<Questions>) getArguments().getSerializable("questionsList");
		answers = (List<Map<String, Object>>) getArguments().getSerializable("answersList");
		questionId = getArguments().getString("id");
		initialQuestionId = questionId;
		model = getArguments().getString("model");
		// Falls back to index 0 when the id is not in the list.
		currentIndex = indexOfQuestion(questions, questionId);
		nextId = questions.get(currentIndex).getQNextId();
		options = questions.get(currentIndex).getOptions();
		// Required when the flag is "true" or empty or null; any other value, e.g. "false", makes
		// the question optional.
		required = TextUtils.equals(questions.get(currentIndex).getRequired(), "true")
				|| TextUtils.isEmpty(questions.get(currentIndex).getRequired());
		// E.g. index 2 gives the title "3." followed by the question text.
		String questionString = (currentIndex + 1) + "." + questions.get(currentIndex).getQuestion();
		if (required) {
			// Required questions get a red asterisk
			SpannableString spannableString = new SpannableString(questionString + "*");
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
			spannableString.setSpan(colorSpan, spannableString.length() - 1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			titleView.setText(spannableString);
			// The edit text starts empty, so a required question starts with the button disabled.
			nextButton.setEnabled(false);
			nextButton.setAlpha(0.3f);
		} else {
			titleView.setText(questionString);
		}
		// The button submits when qNextId is "-1" or this is the final entry in the list.
		if (TextUtils.equals(nextId, "-1") || currentIndex == questions.size() - 1) {
			nextButton.setText(getString(R.string.submit_question));
		} else {
			// The count shows the current question's position, e.g. index 1 of 5 gives "(2/5)".
			nextButton.setText(getString(R.string.next_question) + "  (" + (currentIndex + 1) + "/" + questions.size() + ")");
		}
	}

	/**
	 * Scans the whole list and keeps the last match; returns 0 when nothing matches.
	 */
	private int indexOfQuestion(List<Questions> questions, String questionId) {
		int index = 0;
		for (int i = 0; i < questions.size(); i++) {
			String id = questions.get(i).getId();
			if (id.equals(questionId)) {
				index = i;
			}
		}
		return index;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.next_question) {
			// The list is read again from the arguments on each click, and this fragment's answer
			// is added to it.
			answers = (List<Map<String, Object>>) getArguments().getSerializable("answersList");
			currentAnswer.put("questionId", initialQuestionId);
			currentAnswer.put("answer", essayEditText.getText().toString());
			// A retry after a failed submit sends this entry once
			if (!answers.contains(currentAnswer)) {
				answers.add(currentAnswer);
			}
			// Each answer map becomes an object holding questionId and answer.
			JSONArray answersArray = new JSONArray(answers);
			// Last question: submit all collected answers
			if (TextUtils.equals(nextId, "-1") || currentIndex == questions.size() - 1) {
				JSONObject object = new JSONObject();
				Logger.debug("array----------》" + answersArray.toString());
				try {
					object.put("answers", answersArray);
					showSubmitting();
					// times, questionRootBeanId and mSn come from this fragment's arguments; the
					// outcome arrives through onSubmitSuccess or onSubmitFail.
					submitNpsQuestionnaire(object.toString(), getArguments().getString("times"),
							getArguments().getString("questionRootBeanId"), getArguments().getString("mSn"), model);
				} catch (Exception e) {
					// A failure while building or sending is only logged and the fragment stays on
					// screen.
					Logger.debug("Exception>>>" + e);
				}
				return;
			}
			// Reading currentIndex + 1 stays in range here because the last entry already returned
			// above.
			if (TextUtils.isEmpty(nextId)) {
				questionId = questions.get(currentIndex + 1).getId();
			} else {
				questionId = nextId;
			}
			// The first question whose id matches decides the next fragment class through its
			// type.
			for (int i = 0; i < questions.size(); i++) {
				if (TextUtils.equals(questionId, questions.get(i).getId())) {
					switch (questions.get(i).getType()) {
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
					}
					break;
				}
			}
			// Passes on the same keys so the next fragment's bindQuestion finds the list, its id
			// and the collected answers.
			Bundle args = new Bundle();
			args.putString("mSn", getArguments().getString("mSn"));
			args.putString("times", getArguments().getString("times"));
			args.putString("questionRootBeanId", getArguments().getString("questionRootBeanId"));
			args.putSerializable("questionsList", (Serializable) questions);
			args.putString("id", questionId);
			args.putSerializable("answersList", (Serializable) answers);
			args.putString("model", model);
			nextFragment.setArguments(args);
			FragmentManager fm = getFragmentManager();
			// Swaps the next question into the R.id.fragment container without adding a back-stack
			// entry.
			fm.beginTransaction().replace(R.id.fragment, nextFragment, null).commit();
		}
	}

	/**
	 * Shows the spinning indicator and the submitting text while the request runs.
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
		tipsText.setVisibility(View.GONE);
	}

	@Override
	public void onSubmitFail() {
		Logger.error("onSendNPSFail");
		hideSubmitting();
	}

	@Override
	public void onSubmitSuccess() {
		Logger.error("onSendNPSSuccess");
		hideSubmitting();
		finishHostActivity();
	}
}

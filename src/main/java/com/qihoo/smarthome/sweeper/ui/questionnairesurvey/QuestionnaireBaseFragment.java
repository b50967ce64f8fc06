/*
 * Submits survey answers through DeviceApi and turns the outcome into calls to onSubmitSuccess or
 * onSubmitFail, which subclasses override. The response callback parses the result, shows a toast,
 * stores the submitted flag on success and posts message 1 or 2 to a Handler. That Handler is
 * bound to the looper of the thread that constructs the fragment, so the hooks run on that thread
 * whatever thread the callback arrives on.
 */
package com.qihoo.smarthome.sweeper.ui.questionnairesurvey;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.huawei.a.a.a.b_2;
import com.qihoo.common.log.Logger;
import com.qihoo.common.widget.ToastUtil;
import com.qihoo.smarthome.sweeper.common.BaseFragment;
import com.qihoo.smarthome.sweeper.common.LocaleHelper;
import com.qihoo.smarthome.sweeper.entity.quenstionbean.QuestionResponse;
import com.qihoo.smarthome.sweeper.entity.quenstionbean.ResultQuestion;
import com.qihoo.smarthome.sweeper.huawei.DeviceApi;
import com.qihoo.smarthome.sweeper.user.PrefsHelper;
import com.qihoo.smarthome.sweeper2.R;

import org.json.JSONException;

public class QuestionnaireBaseFragment extends BaseFragment {

	private final Gson gson = new Gson();
	private int status = 0;

	/**
	 * Filled by subclasses from their arguments.
	 */
	protected String model;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * answersArray must already be a serialized JSON string; times, the root id and sn are
	 * forwarded unchanged.
	 */
	public void submitNpsQuestionnaire(String answersArray, String times, String questionRootBeanId,
	                                   String sn, String model) throws JSONException {
		Logger.debug("submitNpsQuestionnaireQuestions--->>>开始");
		Logger.debug("submitNpsQuestionnaireQuestions--->>>answers=" + answersArray);
		Logger.debug("submitNpsQuestionnaireQuestions--->>>times=" + times);
		Logger.debug("submitNpsQuestionnaireQuestions--->>>id=" + questionRootBeanId);
		// LocaleHelper must be initialised before getLanguage is read; underscores become hyphens,
		// e.g. "zh_CN" becomes "zh-CN".
		LocaleHelper.init(getContext());
		String language = LocaleHelper.getLanguage().replace("_", "-");
		DeviceApi.INSTANCE.submitNpsQuestionnaire(sn, answersArray, times, questionRootBeanId,
				language, 863, new b_2() {
					// This override logs the response, parses it and picks the success or failure
					// path.
					@Override
					public void a(int errorCode, String errMsg, String result) {

						Logger.debug("submitNpsQuestionnaireQuestions >---onSuccess->(errorCode=" + errorCode + ",errMsg=" + errMsg + ",result=" + result + ")");

						// The response body is wrapped so that it can be parsed as ResultQuestion
						String wrappedJson = "{\"data\":" + result + '}';
						ResultQuestion question = gson.fromJson(wrappedJson, ResultQuestion.class);
						// The data field holds the raw response, which is parsed a second time as
						// QuestionResponse.
						String data = question.getData();
						QuestionResponse response = gson.fromJson(data, QuestionResponse.class);
						// Only a response code of exactly "200" counts as success; any other code,
						// null included, takes the failure path.
						if (TextUtils.equals(response.getResponseCode(), "200")) {
							// The toasts take string ids: ToastUtil reads them through the app
							// context once the page has been left.
							ToastUtil.show(getContext(), R.string.submit_success, Toast.LENGTH_SHORT);
							// Records that the questionnaire was submitted.
							PrefsHelper.saveQuestionnaireSubmit(getContext(), "1");
							Message message = Message.obtain();
							// Message 1 leads the handler to onSubmitSuccess.
							message.what = 1;
							handler.sendMessage(message);
						} else {
							ToastUtil.show(getContext(), R.string.submit_fail, Toast.LENGTH_SHORT);
							Message message = Message.obtain();
							message.what = 2;
							handler.sendMessage(message);
						}
					}

					@Override
					public void b(int errorCode, String errMsg, String result) {
						// This override takes the same route as a non-200 response: failure toast,
						// then message 2.
						Logger.debug("submitNpsQuestionnaireQuestions >---onFailure->(errorCode=" + errorCode + ",errMsg=" + errMsg + ",result=" + result + ")");
						ToastUtil.show(getContext(), R.string.submit_fail, Toast.LENGTH_SHORT);
						Message message = Message.obtain();
						message.what = 2;
						handler.sendMessage(message);
					}
				});
	}

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(@NonNull Message msg) {
			// Any code other than 1 or 2 is ignored.
			switch (msg.what) {
				case 1:
					onSubmitSuccess();
					break;
				case 2:
					onSubmitFail();
					break;
				default:
					break;
			}
			return false;
		}
	});

	/**
	 * Default hooks only log; subclasses override them to update their screen.
	 */
	public void onSubmitSuccess() {
		Logger.error("onSendNPSSuccess");
	}

	public void onSubmitFail() {
		Logger.error("onSendNPSFail");
	}

}

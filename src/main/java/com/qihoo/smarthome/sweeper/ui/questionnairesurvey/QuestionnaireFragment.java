/*
 * Shows the opening screen of a questionnaire, where the user either starts the survey or declines
 * it. After the view is inflated, loadArguments reads the device serial, the times value and a
 * serialized QuestionRootBean from the fragment arguments. It then swaps the URL spans in the tips
 * text for WebLinkSpan, so tapping a link opens an in-app web page. Pressing ok picks a question
 * fragment from the type of the first question, forwards the arguments with an empty answer list,
 * and replaces the container with that fragment. Pressing no finishes the host activity.
 */
package com.qihoo.smarthome.sweeper.ui.questionnairesurvey;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qihoo.common.log.Logger;
import com.qihoo.smarthome.sweeper.common.BaseFragment;
import com.qihoo.smarthome.sweeper.entity.quenstionbean.QuestionRootBean;
import com.qihoo.smarthome.sweeper.entity.quenstionbean.Questions;
import com.qihoo.smarthome.sweeper.ui.web.WebViewActivity;
import com.qihoo.smarthome.sweeper2.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fields are filled by initViews and loadArguments, and onClick reads them, so they must be set
 * before any click.
 */
public class QuestionnaireFragment extends QuestionnaireBaseFragment implements View.OnClickListener {
    private TextView okButton, noButton, tipsView;
    private String sn;
    private String times;
    private QuestionRootBean rootBean;
    /**
     * The empty default is replaced by the bean's list in loadArguments, and onClick reads index
     * 0, so a bean with no questions makes the ok button throw IndexOutOfBoundsException.
     */
    List<Questions> questions = new ArrayList<>();
    String sampleJson = "{\"firstTime\":\"2021-04-16 10:23:06\",\"queryTimes\":\"0\",\"id\":\"1591671522026\",\"npsContent\":{\"endDesc\":\"问卷调查提交成功，非常感谢您的参与。\",\"questions\":[{\"subTitle\":\"推荐意愿\",\"question\":\"综合考虑您目前使用本产品的各方面因素，您有多大可能向您的朋友或同事推荐本品牌的产品？\",\"options\":[{\"name\":\"10分\",\"remark\":\"(非常愿意)\"},{\"name\":\"9分\"},{\"name\":\"8分\"},{\"name\":\"7分\"},{\"name\":\"6分\"},{\"name\":\"5分\"},{\"name\":\"4分\"},{\"name\":\"3分\"},{\"name\":\"2分\"},{\"name\":\"1分\"},{\"name\":\"0分\",\"remark\":\"(非常不愿意)\"}],\"id\":\"100001\",\"type\":\"option\",\"required\":\"true\"},{\"subTitle\":\"产品体验\",\"question\":\"根据您的使用体会，您对本产品是否满意？请根据您的满意程度评分：\",\"options\":[{\"name\":\"10分\",\"remark\":\"(非常满意)\"},{\"name\":\"9分\"},{\"name\":\"8分\"},{\"name\":\"7分\"},{\"name\":\"6分\"},{\"name\":\"5分\"},{\"name\":\"4分\"},{\"name\":\"3分\"},{\"name\":\"2分\"},{\"name\":\"1分\"},{\"name\":\"0分\",\"remark\":\"(非常不满意)\"}],\"id\":\"200001\",\"type\":\"option\",\"required\":\"true\"},{\"random\":\"true\",\"subTitle\":\"服务渠道\",\"question\":\"请问您最近一次接受过示例公司的哪种服务？  \",\"options\":[{\"name\":\"官方网站\"},{\"name\":\"热线、在线客服、邮件等在线支持\"},{\"name\":\"微信公众号（示例终端客户服务）\"},{\"name\":\"服务APP\"},{\"name\":\"门店维修\"},{\"nextId\":\"510001\",\"name\":\"没有体验过示例的服务\"},{\"name\":\"寄修\"}],\"id\":\"400002\",\"type\":\"option\",\"required\":\"true\"},{\"subTitle\":\"服务体验\",\"question\":\"您对服务过程是否满意？请根据您的满意程度进行评分： \",\"options\":[{\"name\":\"10分\",\"remark\":\"(非常满意)\"},{\"name\":\"9分\"},{\"name\":\"8分\"},{\"name\":\"7分\"},{\"name\":\"6分\"},{\"name\":\"5分\"},{\"name\":\"4分\"},{\"name\":\"3分\"},{\"name\":\"2分\"},{\"name\":\"1分\"},{\"name\":\"0分\",\"remark\":\"(非常不满意)\"}],\"id\":\"400001\",\"type\":\"option\",\"required\":\"true\"},{\"subTitle\":\"品牌体验\",\"question\":\"您是否喜爱本品牌？请根据您的喜爱程度评分：\",\"options\":[{\"name\":\"10分\",\"remark\":\"(非常喜爱)\"},{\"name\":\"9分\"},{\"name\":\"8分\"},{\"name\":\"7分\"},{\"name\":\"6分\"},{\"name\":\"5分\"},{\"name\":\"4分\"},{\"name\":\"3分\"},{\"name\":\"2分\"},{\"name\":\"1分\"},{\"name\":\"0分\",\"remark\":\"(非常不喜爱)\"}],\"id\":\"510001\",\"type\":\"option\",\"required\":\"true\"},{\"subTitle\":\"品牌体验\",\"question\":\"请问您上一部平板电脑是什么品牌？\",\"options\":[{\"name\":\"示例\"},{\"name\":\"荣耀\"},{\"name\":\"苹果\"},{\"name\":\"小米\"},{\"name\":\"联想\"},{\"name\":\"三星\"},{\"feedback_flag\":\"true\",\"name\":\"其他：\"}],\"id\":\"500103\",\"type\":\"option\",\"required\":\"true\"},{\"subTitle\":\"反馈与建议\",\"question\":\"感谢您的评分，请给出您对以上问题打分的原因。\",\"pictureUrl\":\"\",\"id\":\"900004\",\"type\":\"essay\",\"required\":\"false\"},{\"id\":\"2\",\"type\":\"multioption\",\"group\":\"g1\",\"subTitle\":\"问题一\",\"question\":\"手机使用是否满意？\",\"pictureUrl\":\"www.shop.example\",\"required\":\"true\",\"options\":[{\"name\":\"10分\",\"remark\":\"非常满意\"},{\"name\":\"9分\",\"remark\":\"9分\"}]},{\"id\":\"4\",\"type\":\"star\",\"group\":\"g1\",\"qNextId\":\"-1\",\"subTitle\":\"问题二\",\"question\":\"服务满意度可以打几颗星？\",\"pictureUrl\":\"www.shop.example\",\"required\":\"true\",\"options\":[{\"name\":\"1\",\"remark\":\"1星，非常差\",\"nextID\":\"13\"},{\"name\":\"2\",\"remark\":\"2星,较差\"},{\"name\":\"3\",\"remark\":\"3星,一般\"}]}],\"title\":\"平1板用户体验改进问卷调查\",\"startDesc\":\"感谢您使用本产品。为了不断提升我们的产品和服务，给您提供更好的体验，我们诚意邀请您回答几个小问题。\"}}";
    private Gson gson = new Gson();
    /**
     * When the first question's type matches no case in onClick, this object is not replaced, so a
     * plain BaseFragment receives the arguments and is shown.
     */
    BaseFragment currentFragment = new BaseFragment();
    Map extraParams = new HashMap();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_questionnaire, container, false);
        // Views are bound here, before onViewCreated runs loadArguments, so tipsView is non-null
        // when the tips text is linkified.
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        okButton = rootView.findViewById(R.id.ok);
        noButton = rootView.findViewById(R.id.no);
        tipsView = rootView.findViewById(R.id.tips);
        okButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadArguments();
    }

    private void loadArguments() {
        sn = getArguments().getString("mSn");
        times = getArguments().getString("times");
        rootBean = (QuestionRootBean)getArguments().getSerializable("questionRootBean");
        questions = rootBean.getNpsContent().getQuestions();
        Logger.debug("timesString=====2>>>"+times);
        // Only tips text inflated as a Spannable, for example text with URL spans, is rewritten;
        // plain text keeps only the movement method.
        linkifyUrls(getContext(), tipsView);
    }

    public static void linkifyUrls(Context context, TextView textView) {
        textView.setMovementMethod(LinkMovementMethod.getInstance()); // 增加这句，这样URLSpan才能响应，变蓝色后无法点击
        CharSequence text = textView.getText();
        if (text instanceof Spannable) {
            // Returns without changing the text when it is not Spannable, after the movement
            // method has already been set.
            int end = text.length();
            Spannable spannableText = (Spannable) text;
            // The URL spans are collected before the builder clears its copy, and their positions
            // are read from the original spannableText because the builder no longer holds them.
            URLSpan[] urlSpans = spannableText.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(text);
            // Every span in the copy is removed, not only URLSpans, so any other styling in the
            // tips text is lost and only WebLinkSpans come back.
            spannableBuilder.clearSpans();
            for (URLSpan uri : urlSpans) {
                // 将我们自定义的WebLinkSpan设置给SpannableStringBuilder，因为WebLinkSpan里面做了对URL的处理及点击事件
                WebLinkSpan clickSpan = new WebLinkSpan(uri.getURL(), context);
                // Each new span keeps the old range, so a URL span covering characters 5 to 12
                // becomes a WebLinkSpan covering 5 to 12; EXCLUSIVE_INCLUSIVE means text added at
                // its end grows the span.
                spannableBuilder.setSpan(clickSpan, spannableText.getSpanStart(uri),
                        spannableText.getSpanEnd(uri),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            textView.setText(spannableBuilder);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                // 开始调查
                switch (questions.get(0).getType()) {
                    case "option": // 单聚焦条目 --> 单项选择（option）
                        currentFragment = new QuestionnaireOptionFragment();
                        break;
                    case "star": // 星级条目 --> 星级打分（star）
                        currentFragment = new QuestionnaireStarFragment();
                        break;
                    case "essay": // 文档条目 --> 问答
                        currentFragment = new QuestionnaireEssayFragment();
                        break;
                    case "multioption": // 多聚焦条目 --> 多项选择（multioption）
                        currentFragment = new QuestionnaireMultioptionFragment();
                        break;
                    default:
                        break;
                }
                // fragment 跳转传参
                ArrayList answersList = new ArrayList<>(); // 选择框选项（起始时无选择项，先创建空list<>）
                Bundle arguments = new Bundle();
                arguments.putString("mSn", sn);
                arguments.putString("times", times);
                // The model value is copied unchanged from this fragment's own arguments, so it is
                // null if the caller did not supply it.
                arguments.putString("model", getArguments().getString("model"));

                arguments.putString("questionRootBeanId", rootBean.getId());
                // The cast makes the bean's list implementation Serializable or throws
                // ClassCastException, because putSerializable only takes Serializable values.
                arguments.putSerializable("questionsList", (Serializable) questions);
                // This is the id of the same question whose type chose the fragment above, so both
                // the fragment type and the id come from index 0.
                arguments.putString("id", questions.get(0).getId());
                arguments.putSerializable("answersList", (Serializable) answersList);
                currentFragment.setArguments(arguments);
                // 跳转
                getFragmentManager().beginTransaction().replace(R.id.fragment, currentFragment, null).commit();
                break;
            case R.id.no:
                // Declining leaves the survey without showing any question screen.
                finishHostActivity(); 
                break;
            default:
                break;
        }
    }

    /**
     * The class is static, so it holds no reference to the fragment, but it keeps the Context
     * passed in and uses it to start the web view.
     */
    private static class WebLinkSpan extends ClickableSpan {

        private String url;
        private Context context;

        WebLinkSpan(String url, Context context) {
            super();
            this.context = context;
            this.url = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Super is not called, so every link is drawn in this fixed blue without an underline,
            // whatever the TextView's link colour is.
            ds.setColor(Color.parseColor("#007DFF")); // 设置文字颜色
            ds.setUnderlineText(false); // 去掉下划线
        }

        @Override
        public void onClick(View widget) {
            Logger.error("跳转网页：" + url);
            // Any link in the tips text opens in WebViewActivity under the privacy statement title
            // string, whatever its URL.
            WebViewActivity.startWebViewWithExtras(context, context.getString(R.string.privacy_statement), url, null, 0);
        }
    }


}

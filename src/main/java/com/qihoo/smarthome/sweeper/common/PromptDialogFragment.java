/*
 * Shows a prompt dialog that lists no-go area tips, with a single OK button that closes it.
 * onCreate reads the device model and two mop flags from the arguments. onCreateView inflates the
 * frame and binds the OK button and the content container. onViewCreated then builds the tips view
 * from those flags and adds it to the container, so it depends on both earlier steps having run.
 */
package com.qihoo.smarthome.sweeper.common;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qihoo.common.log.CommonUtils;
import com.qihoo.smarthome.sweeper2.R;

public class PromptDialogFragment extends BaseDialogFragment implements View.OnClickListener {


    /**
     * 按钮
     */
    private TextView okButton;

    private FrameLayout contentLayout;
    private String model;

    private int mopType;
    private int mopBanAreaType;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            model = args.getString("model");
            // Missing keys fall back to 0. That hides the second tips row and, when no model is
            // given either, selects the plain sweep tip text.
            mopType = args.getInt("mop", 0);
            mopBanAreaType = args.getInt("mopBanArea", 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 隐藏Dialog内容标题
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 背景透明
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        View rootView = inflater.inflate(R.layout.dialog_common_prompt, container);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.item_forbid_area_tips, null);
        TextView tvTips1 = contentView.findViewById(R.id.text_sweep_forbid_area_tips);
        TextView tvTips2 = contentView.findViewById(R.id.text_mop_forbid_area_tips);
        contentView.findViewById(R.id.layout_item_2).setVisibility(mopType == 0 ? View.GONE : View.VISIBLE);
        // The ban-area flag takes precedence over the model. mopBanArea 1 with model S6 gives
        // sweep_mop_forbid_area_tips, mopBanArea 0 with S6 gives the S6 variant, and anything else
        // gives sweep_forbid_area_tips. TextUtils.equals tolerates a null model.
        String tips1 = getString(mopBanAreaType != 0 ? R.string.sweep_mop_forbid_area_tips : TextUtils.equals(model, "S6") ? R.string.sweep_mop_forbid_area_tips_s6 : R.string.sweep_forbid_area_tips);
        String tips2 = getString(R.string.mop_forbid_area_tips);

        tvTips1.setText(CommonUtils.formatText(tips1));
        tvTips2.setText(CommonUtils.formatText(tips2));
        // contentLayout is non-null here only because bindViews ran in onCreateView, which comes
        // before this callback.
        contentLayout.addView(contentView);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 绑定View
     */
    private void bindViews(View rootView) {
        okButton = rootView.findViewById(R.id.text_ok);
        okButton.setOnClickListener(this);
        contentLayout = rootView.findViewById(R.id.layout_content);
    }



    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.text_ok:
                dismissAllowingStateLoss();
                break;

        }
    }
}

/*
 * Shows an introduction screen for the AR scan feature with agree and disagree check boxes that
 * act as a pair, plus a commit button that saves the choice for the current device and closes the
 * host activity. The fragment itself is the click listener for all four views, so every
 * interaction goes through onClick.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.qihoo.smarthome.sweeper.ui.SweeperFragment;
import com.qihoo.smarthome.sweeper.user.PrefsHelper;
import com.qihoo.smarthome.sweeper2.R;

public class ARIntroductionFragment extends SweeperFragment implements View.OnClickListener {

    private ImageView backImage;
    private CheckBox agreeCheckBox, disagreeCheckBox;
    private Button commitButton;

    public ARIntroductionFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_ar_introduction, container, false);
        setupTitleBar(root, getString(R.string.ar_fun_scan_introduction), false);
        initViews(root);
        return root;
    }

    private void initViews(View root) {
        backImage = root.findViewById(R.id.image_back);
        agreeCheckBox = root.findViewById(R.id.cb_agree);
        disagreeCheckBox = root.findViewById(R.id.cb_disagree);
        commitButton = root.findViewById(R.id.btn_commit);
        backImage.setOnClickListener(this);
        agreeCheckBox.setOnClickListener(this);
        disagreeCheckBox.setOnClickListener(this);
        commitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_commit:
                // Saves only the agree box's state, keyed by the inherited deviceSn so each device
                // keeps its own setting. If the user never tapped either box, whatever checked
                // state the layout starts with is what gets stored.
                PrefsHelper.setArFunPlan(getContext(), deviceSn, agreeCheckBox.isChecked());
                finishHostActivity();
                break;
            case R.id.image_back:
                finishHostActivity();
                break;
            case R.id.cb_agree:
                // A CheckBox toggles itself before this listener runs, so tapping an already
                // checked box would uncheck it. Forcing both states here keeps exactly one box
                // checked after any tap on either of them.
                agreeCheckBox.setChecked(true);
                disagreeCheckBox.setChecked(false);
                break;
            case R.id.cb_disagree:
                agreeCheckBox.setChecked(false);
                disagreeCheckBox.setChecked(true);
                break;
            default:
                break;
        }
    }
}

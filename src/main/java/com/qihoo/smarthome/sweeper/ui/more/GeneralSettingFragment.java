/*
 * Lets the user view and change one sweeper's settings. The mop radio group first shows the
 * "mopStatus" argument; after onViewCreated, a SweeperController created for this sn refreshes
 * name, volume and mop state through onSweeperUpdated and receives mop and volume changes. The
 * invite list is loaded once per view through a chained stream that ends in handleError. Rows and
 * volume buttons share onClick, which opens other pages with the sn and model.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.common.log.Logger;
import com.qihoo.common.widget.ToastUtil;
import com.qihoo.smarthome.sweeper.common.BaseFragment;
import com.qihoo.smarthome.sweeper.controller.SweeperListener;
import com.qihoo.smarthome.sweeper.entity.InviteInfo;
import com.qihoo.smarthome.sweeper.entity.Sweeper;
import com.qihoo.smarthome.sweeper.net.api.LoginApi;
import com.qihoo.smarthome.sweeper.controller.SweeperController;
import com.qihoo.smarthome.sweeper.ui.FragmentsActivity;
import com.qihoo.smarthome.sweeper.ui.SweeperFragment;
import com.qihoo.smarthome.sweeper.ui.common.OnItemClickListener;
import com.qihoo.smarthome.sweeper2.R;

import java.util.ArrayList;
import java.util.List;

/**
 * General settings of one sweeper (page "general_setting", args sn, model, mopStatus): its name,
 * the people it is shared with, the mop mode, the volume, and the way to the other pages of this
 * package.
 */
public class GeneralSettingFragment extends SweeperFragment implements SweeperListener, View.OnClickListener {

    private String model;
    private int mopStatus;
    private int volume;

    private SweeperController sweeperController;

    private TextView nameText;
    private TextView sharedText;
    private TextView volumeText;
    private RadioGroup mopGroup;

    /**
     * The volume buttons in onClick pass the proposed level through this listener and do not call
     * the controller directly.
     */
    private final OnItemClickListener valueListener = ValueChangeListener.create(this);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // super.onCreate has to run first, because it fills deviceSn from the "sn" argument.
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            model = arguments.getString("model");
            // A missing "mopStatus" gives 0, which shows sweep only.
            mopStatus = arguments.getInt("mopStatus");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_general_setting, container, false);
        setupTitleBar(root, getString(R.string.general_setting), false);
        nameText = root.findViewById(R.id.text_device_name);
        sharedText = root.findViewById(R.id.text_shared_users);
        volumeText = root.findViewById(R.id.text_volume);
        // All eight views share onClick, which tells them apart by id.
        int[] clickable = {R.id.text_device_name, R.id.text_my_qr_code, R.id.text_remote_control, R.id.text_sweep_record,
                R.id.text_consumable, R.id.text_backup_map, R.id.btn_volume_down, R.id.btn_volume_up};
        for (int id : clickable) {
            root.findViewById(id).setOnClickListener(this);
        }
        mopGroup = root.findViewById(R.id.radio_group_mop);
        // This shows the state from the arguments before the controller exists, since
        // showMopStatus does not use the controller.
        showMopStatus();
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The controller lives from here until onDestroyView. Calling onSweeperUpdated once fills
        // the views from whatever the controller already holds.
        sweeperController = new SweeperController(deviceSn, this);
        sweeperController.start();
        onSweeperUpdated();
        loadInviteList();
    }

    @Override
    public void onDestroyView() {
        sweeperController.stop();
        super.onDestroyView();
    }

    /**
     * The invited people whose invitation stands, by name, in one line.
     */
    private void loadInviteList() {
        // The stream goes response, then its head data, then the invite list, then each invite,
        // keeps only visible invites, collects them into a list and joins their names. handleError
        // then gets either the joined names or the failure.
        LoginApi.getInstance().getInviteList(deviceSn)
                .compose(observeEvent(BaseFragment.Event.DESTROY_VIEW))
                .map(HeadDataExtractor.getInstance())
                .map(InviteListExtractor.getInstance())
                .flatMap(ListToFlowable.getInstance())
                .filter(InviteInfoFilter.getInstance())
                .toList()
                .map(InviteListHandler.create(this))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(ErrorHandler.create(this));
    }

    static boolean isInviteVisible(InviteInfo inviteInfo) {
        // Only status 1 counts as a standing invitation, and every other status is filtered out.
        return inviteInfo.getStatus() == 1;
    }

    static String handleInviteList(GeneralSettingFragment fragment, List<InviteInfo> inviteInfoList) {
        List<String> names = new ArrayList<>();
        for (InviteInfo info : inviteInfoList) {
            names.add(info.getNickName());
        }
        // For example, nick names A and B give "A, B", and an empty list gives "", which
        // handleError shows as not shared yet.
        return TextUtils.join(", ", names);
    }

    static void handleError(GeneralSettingFragment fragment, String names, Throwable error) {
        // A failure takes precedence, so the line shows a network error instead of stale names.
        if (error != null) {
            Logger.error("loadInviteList -> " + error);
            fragment.sharedText.setText(R.string.error_network_anomaly);
        } else if (TextUtils.isEmpty(names)) {
            fragment.sharedText.setText(R.string.not_shared_yet);
        } else {
            fragment.sharedText.setText(names);
        }
    }

    /**
     * Checks the button of mopStatus without reporting it (the group also reports the button it
     * unchecks).
     */
    private void showMopStatus() {
        mopGroup.setOnCheckedChangeListener(null);
        // Status 2 maps to mop only and 1 to sweep-and-mop, and any other value maps to sweep
        // only.
        mopGroup.check(mopStatus == 2 ? R.id.radio_mop_only : mopStatus == 1 ? R.id.radio_sweep_mop : R.id.radio_sweep_only);
        mopGroup.setOnCheckedChangeListener(RadioCheckListener.create(this));
    }

    /**
     * As on the main screen, only a switch between sweep-and-mop (1) and mop only (2) is sent; fitting
     * or taking off the mop (0) is done on the robot, so such a choice is undone with a tip.
     */
    static void handleRadioChecked(GeneralSettingFragment fragment, RadioGroup group, int checkedId) {
        // This is the inverse of the mapping in showMopStatus, and any other id counts as 0.
        int selected = checkedId == R.id.radio_mop_only ? 2 : checkedId == R.id.radio_sweep_mop ? 1 : 0;
        // A choice equal to the current status sends nothing.
        if (selected == fragment.mopStatus) {
            return;
        }
        // For example, going from status 1 to sweep only, or from 0 to anything, shows the tip and
        // puts the old button back.
        if (fragment.mopStatus == 0 || selected == 0) {
            ToastUtil.show(fragment.getContext(), R.string.fit_or_remove_mop_on_robot, Toast.LENGTH_LONG);
            fragment.showMopStatus();
            return;
        }
        // The status is updated before the command is sent. Going from 1 to mop only stores 2 and
        // calls setMopMode(true).
        fragment.mopStatus = selected;
        fragment.sweeperController.setMopMode(selected == 2);
    }

    /**
     * Volume level 1 to 10, shown as percent.
     */
    void updateValue(int value) {
        // At 10, the plus button proposes 11, and at 1, the minus button proposes 0; both are
        // dropped, so the level stays within range.
        if (value < 1 || value > 10) {
            return;
        }
        volume = value;
        // For example, level 7 shows "70%".
        volumeText.setText(value * 10 + "%");
        sweeperController.setVolume(value);
    }

    @Override
    public void onSweeperUpdated() {
        Sweeper sweeper = sweeperController.getSweeper();
        // With no sweeper known yet, the views keep what they show.
        if (sweeper != null) {
            nameText.setText(sweeper.getTitle());
            volume = sweeper.getVol();
            // The volume reported by the robot is shown without the 1 to 10 check that updateValue
            // applies.
            volumeText.setText(volume * 10 + "%");
            mopStatus = sweeper.getMopStatus();
            // The robot's mop status replaces any local choice and is applied without reporting a
            // change.
            showMopStatus();
        }
    }

    /**
     * A status report also carries the volume and the mop status.
     */
    @Override
    public void onSweeperStatusChanged() {
        onSweeperUpdated();
    }

    @Override
    public void onClick(View v) {
        // Every page and the rename dialog get this device's sn and model.
        Bundle args = new Bundle();
        args.putString("sn", deviceSn);
        args.putString("model", model);
        switch (v.getId()) {
            case R.id.text_device_name: {
                args.putString("title", getString(R.string.device_name));
                // The dialog starts from the name currently shown, which onSweeperUpdated fills
                // from the controller.
                args.putString("name", nameText.getText().toString());
                args.putString("hint", getString(R.string.device_name));
                ReNameDialogFragment dialog = new ReNameDialogFragment();
                dialog.setArguments(args);
                dialog.show(getChildFragmentManager(), "dialog_rename_sweeper");
                break;
            }
            case R.id.btn_volume_down:
                // Both buttons step from the last known level, which is either the robot's value
                // or the last value accepted by updateValue.
                valueListener.onValueChanged(volume - 1);
                break;
            case R.id.btn_volume_up:
                valueListener.onValueChanged(volume + 1);
                break;
            case R.id.text_my_qr_code:
                FragmentsActivity.start(getContext(), "my_qr_code", args);
                break;
            case R.id.text_remote_control:
                FragmentsActivity.start(getContext(), "remote_control_v2", args);
                break;
            case R.id.text_sweep_record:
                FragmentsActivity.start(getContext(), "sweep_record", args);
                break;
            case R.id.text_consumable:
                FragmentsActivity.start(getContext(), "consumable_maintenance", args);
                break;
            case R.id.text_backup_map:
                FragmentsActivity.start(getContext(), "backup_map_list", args);
                break;
            default:
                break;
        }
    }
}

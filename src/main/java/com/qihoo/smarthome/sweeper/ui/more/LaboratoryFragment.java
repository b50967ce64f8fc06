/*
 * Settings screen with one switch that turns AR positioning sweep on or off for the device in
 * deviceSn. The switch state is stored per device in PrefsHelper, and each change sends a local
 * broadcast on the AR state action. Turning the switch on is gated. The device version code, read
 * from prefs and refreshed from the server on every resume, must be at least 2635, or an upgrade
 * dialog appears. If the AR plan has not been done, an introduction screen opens for result
 * instead. onActivityResult then aligns the switch with the stored plan flag. Turning the switch
 * off has no gate.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qihoo.common.LocalBroadcastHelper;
import com.qihoo.common.log.Logger;
import com.qihoo.smarthome.sweeper.common.AlertDialogFragment;
import com.qihoo.smarthome.sweeper.common.BaseFragment;
import com.qihoo.smarthome.sweeper.entity.HuaweiDeviceData;
import com.qihoo.smarthome.sweeper.entity.SweeperSupport;
import com.qihoo.smarthome.sweeper.huawei.DeviceApi;
import com.qihoo.smarthome.sweeper.net.api.ApiObserver;
import com.qihoo.smarthome.sweeper.net.api.LoginApi;
import com.qihoo.smarthome.sweeper.net.entity.ErrorInfo;
import com.qihoo.smarthome.sweeper.net.entity.Head;
import com.qihoo.smarthome.sweeper.state.SweeperController;
import com.qihoo.smarthome.sweeper.ui.FragmentsActivity;
import com.qihoo.smarthome.sweeper.ui.SweeperFragment;
import com.qihoo.smarthome.sweeper.ui.panels.LoadingView;
import com.qihoo.smarthome.sweeper.user.PrefsHelper;
import com.qihoo.smarthome.sweeper2.R;

public class LaboratoryFragment extends SweeperFragment implements View.OnClickListener {

    /**
     * Shown while the device info request runs and returned to its default state on success,
     * failure or error.
     */
    private LoadingView loadingHelper;

    /**
     * 返回键
     */
    private ImageView backImage;

    /**
     * 开关所在布局
     */
    private RelativeLayout onOffLayout;

    /**
     * 开关图片
     */
    private CheckBox switchBox;

    /**
     * 这个设备是否支持ar定位扫地
     */
    private boolean arSupported = false;

    /**
     * 设备的VersionCode
     */
    private int versionCode = -1;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_laboratory, container, false);
        setupTitleBar(view, getString(R.string.ar_laboratory), false);
        initViews(view);
        // initData must run after initViews, because it reads the switch state set there.
        initData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 请求该设备最新的versionCode保存本地
        loadDeviceVersion();
    }

    /**
     * The switch starts from the state stored for this device, so it reflects earlier choices
     * before any network reply arrives.
     */
    private void initViews(View view) {
        onOffLayout = (RelativeLayout) view.findViewById(R.id.laboratory_on_off);
        onOffLayout.setOnClickListener(this);
        switchBox = (CheckBox) view.findViewById(R.id.check_box_switch);
        boolean isShow = PrefsHelper.isArShowOn(getContext(), this.deviceSn);
        Logger.error("ddd  LaboratoryFragment  initView  isShow==" + isShow);
        switchBox.setChecked(isShow);

        backImage = (ImageView) view.findViewById(R.id.image_back);
        backImage.setOnClickListener(this);
        loadingHelper = new LoadingView(view.findViewById(R.id.layout_loading));
        loadingHelper.showDefault();
    }

    private void initData() {
        //只有没有打开时，才去判断 arSupported
        if (!switchBox.isChecked()) {
            // arSupported is set only when a support entry exists; with no entry it keeps its
            // earlier value, which starts as false.
            SweeperSupport support = SweeperController.querySweeperSupport(this.deviceSn);
            if (support != null) {
                Logger.error("ddd  LaboratoryFragment  initData  getArSweep==" + support.getArSweep());
                if (support.getArSweep() == 1) {// 1的时候arSupported 为true
                    arSupported = true;
                } else {
                    arSupported = false;
                }
            }
        }
        // Loads the cached version code so that the gate in onClick has a value before
        // loadDeviceVersion replies.
        versionCode = PrefsHelper.getArVersionCode(getContext(), this.deviceSn);
        Logger.error("ddd  LaboratoryFragment  initData  mVersionCode==" + versionCode);
    }

    /**
     * The request runs on the io scheduler and its results arrive on the main thread; the
     * subscription is tied to the DESTROY_VIEW event so that callbacks stop with the view.
     */
    private void loadDeviceVersion() {
        loadingHelper.postShow();
        LoginApi.getInstance().getDeviceInfo(this.deviceSn)
                .compose(observeEvent(BaseFragment.Event.DESTROY_VIEW))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<HuaweiDeviceData>() {
                    @Override
                    public void onSuccess(Head<HuaweiDeviceData> data) {
                        super.onSuccess(data);
                        loadingHelper.showDefault();
                        if (data != null) {
                            if (data.getData() != null && data.getData().getDevinfo() != null) {
                                // This local shadows the field; the next line copies it into the
                                // field, and only when devinfo is present.
                                int versionCode = data.getData().getDevinfo().getVersionCode();
                                LaboratoryFragment.this.versionCode = versionCode;
                            }
                        }
                        // Here versionCode is the field, since the local is out of scope; it is
                        // written back even when devinfo was missing, which rewrites the prior
                        // cached value.
                        PrefsHelper.setArVersionCode(LaboratoryFragment.this.getContext(), LaboratoryFragment.this.deviceSn, versionCode);
                        Logger.error("ddd  LaboratoryFragment  onSuccess  mVersionCode==" + versionCode);
                    }

                    @Override
                    public void onFailed(ErrorInfo errm) {
                        super.onFailed(errm);
                        // Failure and error leave both the field and the cached version code
                        // unchanged.
                        loadingHelper.showDefault();
                        Logger.error("ddd  LaboratoryFragment  onFailed  errorInfo ==" + errm.toString());
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        loadingHelper.showDefault();
                        Logger.error("ddd  LaboratoryFragment  onError  e ==" + e.toString());
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.laboratory_on_off://打开定位扫地开关的
                // The checks below apply only when switching on; switching off falls straight
                // through to the toggle.
                if (!switchBox.isChecked()) {//如果没打开就执行
                    Logger.error("ddd  LaboratoryFragment  onClick  mVersionCode==" + versionCode);

                    // For example, a cached code of 2600 shows the upgrade dialog and leaves the
                    // switch off, while 2635 or higher goes on to the plan check.
                    if (versionCode < 2635) {
                        new AlertDialogFragment.Builder()
                                .withMessage(getStringOrEmpty(R.string.ar_fun_sweep_firmware_update_tips))
                                .withConfirmText(getStringOrEmpty(R.string.upgrade))
                                .withClickListener(LaboratoryFragment::handleUpgradeClick)
                                .build()
                                .show(getChildFragmentManager(), "dialog_switch_sweep_method_tips");
                        return;
                    } else if (!PrefsHelper.isArFunPlan(getContext(), deviceSn)) {
                        Bundle arguments = new Bundle();
                        arguments.putString("sn", deviceSn);
                        FragmentsActivity.startFragmentForResult(this, "ar_introduction", arguments, 1);
                        return;
                    }
                }
                //不需要规划的 就直接设置
                boolean newCheck = !switchBox.isChecked();
                switchBox.setChecked(newCheck);
                PrefsHelper.setArShowOn(getContext(), this.deviceSn, newCheck);
                LocalBroadcastHelper.getInstance(getContext()).sendBroadcast(new Intent("com.qihoo.smarthome.ar.state.ACTION"));
                break;
            case R.id.image_back:
                finishHostActivity();
                break;
        }
    }

    static void handleUpgradeClick(DialogInterface dialogInterface, int action) {
        // Only the positive button opens the device upgrade page; any other action does nothing here.
        if (action == DialogInterface.BUTTON_POSITIVE) {
            DeviceApi.INSTANCE.openDeviceUpgradePage();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //规划后返回到这里
        if (requestCode == 1) {
            boolean isChecked = PrefsHelper.isArFunPlan(getContext(), deviceSn);
            if (switchBox.isChecked() != isChecked) {
                switchBox.setChecked(isChecked);
                PrefsHelper.setArShowOn(getContext(), this.deviceSn, isChecked);
                LocalBroadcastHelper.getInstance(getContext()).sendBroadcast(new Intent("com.qihoo.smarthome.ar.state.ACTION"));
            }
        }
    }
}

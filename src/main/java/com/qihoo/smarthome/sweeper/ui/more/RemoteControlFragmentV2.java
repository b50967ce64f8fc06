/*
 * Drives a robot sweeper by joystick over a direct UDP link and shows its live position on a map.
 * Once the device is found to support remote control, the view starts a status controller and a
 * map presenter, pauses the sweeper if its state is 1 or 2, and requests an endpoint. The 21026
 * response carries that IP and port and starts a background loop that sends a speed command about
 * every 200 ms. Replies go to the main thread, where positions move the robot on the map. The loop
 * also emits a sliding count of answered packets; the first window with an answer hides the mask,
 * enables the joystick and starts a once-a-second state check. The charge and sweep buttons stop
 * joystick sending and issue controller commands, and a confirmed start tagged with a task id from
 * this class closes the host activity.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.qihoo.common.log.Logger;
import com.qihoo.common.widget.ToastUtil;
import com.qihoo.smarthome.sweeper.common.AlertDialogFragment;
import com.qihoo.smarthome.sweeper.common.StatHelper;
import com.qihoo.smarthome.sweeper.common.widget.JoyStickView;
import com.qihoo.smarthome.sweeper.entity.EndPointInfo;
import com.qihoo.smarthome.sweeper.entity.MapInfo;
import com.qihoo.smarthome.sweeper.entity.Sweeper;
import com.qihoo.smarthome.sweeper.map.HistoryMapCallback;
import com.qihoo.smarthome.sweeper.map.MapManager;
import com.qihoo.smarthome.sweeper.map.MapView;
import com.qihoo.smarthome.sweeper.controller.MapPresenter;
import com.qihoo.smarthome.sweeper.controller.SweeperController;
import com.qihoo.smarthome.sweeper.controller.SweeperListener;
import com.qihoo.smarthome.sweeper.ui.SweeperFragment;
import com.qihoo.smarthome.sweeper.ui.panels.ControlButton;
import com.qihoo.smarthome.sweeper.ui.panels.ControlButtonBase;
import com.qihoo.smarthome.sweeper.ui.web.WebViewActivity;
import com.qihoo.smarthome.sweeper2.R;
import com.qihoo360.replugin.loader.b.PluginLocalBroadcastManager;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Receives status and command callbacks from SweeperController, map callbacks from MapView and
 * MapPresenter, and clicks from both control buttons, so all UI reactions meet in this one class.
 */
public class RemoteControlFragmentV2 extends SweeperFragment implements SweeperListener, HistoryMapCallback, ControlButtonBase.OnItemClickListener {

    /**
     * Read by the background loop on every pass. It starts true, so speed commands go out from the
     * first pass, before any touch, and those packets are what prove the link works.
     */
    private boolean playing = true;
    /**
     * Counts passes sent since sending stopped being forced. The loop sends only while this is
     * below 30, so a joystick release (reset to 0) allows about 30 more commands, roughly 6 s at
     * 200 ms each. The buttons set it to 100 to stop sending at once.
     */
    private int extraCount = 0;
    /**
     * Task ids created in this class for start commands. A 21012, 21005 or 21017 response whose
     * task id is here closes the host activity. An id is removed only when its matching response
     * arrives.
     */
    private HashSet<String> pendingTaskIds = new HashSet<>();

    private MapView mapView;
    private MapManager mapManager = new MapManager();
    private View tipsLayout;
    private ImageView loadingIcon;
    private TextView tipsText;
    private View maskLayout;
    private AnimationSet loadingAnimation;

    private ControlButton chargeButton;
    private ControlButton sweepButton;
    private JoyStickView joyStick;

    private Disposable queryDisposable;
    private Disposable sendDisposable;

    private SweeperController sweeperController;
    private MapPresenter mapPresenter;

    private FlowableProcessor<String> commandProcessor = PublishProcessor.create();
    /**
     * The background loop pushes raw UDP replies into this serialized view from the I/O thread.
     * The main-thread subscriber set up in onViewCreated reads them through the same underlying
     * processor.
     */
    private FlowableProcessor<String> responseProcessor = commandProcessor.toSerialized();

    private final Timer timer = new Timer();
    /**
     * Runs on the Timer's own thread, once a second after the first answered window. It finishes
     * the host activity as soon as the sweeper's state is anything other than 7.
     */
    TimerTask statusTask = new TimerTask() {
        @Override
        public void run() {
            Sweeper sweeper = sweeperController.getSweeper();
            if (sweeper.getState() != 7) {
                finishHostActivity();
            }
        }
    };
    private boolean statusTaskScheduled = false;

    /**
     * Latches the low-battery toast in onBatteryChanged so it shows once per drop to the threshold
     * or below, not on every battery update.
     */
    private boolean lowBatteryWarned = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_remote_control_v2, container, false);
        setupTitleBar(root, getString(R.string.remote_control), true);
        setPlusImageResource(R.drawable.icon_forbid_area_tips);
        initViews(root);

        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 检查设备是否支持远程控制
        if (checkFeatureSupported(com.qihoo.smarthome.sweeper.state.SweeperController.querySweeperSupport(deviceSn).getRemoteControl(), true)) {

            // Only this branch creates the controller and presenter, shows the loading mask and
            // pauses the device. The session receiver and the reply subscription below are set up
            // whether or not remote control is supported.
            sweeperController = new SweeperController(deviceSn, this);
            mapPresenter = new MapPresenter(deviceSn, this);

            sweeperController.start();
            sweeperController.requestStatus();
            // The endpoint reply arrives as a 21026 command response. onCmdResponse turns it into
            // the UDP control loop.
            sweeperController.requestEndPointInfo();

            mapPresenter.start();
            mapPresenter.setRemoteControlMode(true);
            // Remote-control mode with the map options turned off, so the map only tracks the
            // robot here.
            mapPresenter.getOptions().setEnabled(false);

            // One full turn every 800 ms, repeating with no end, spun around the icon's centre
            // while the mask says the network and firmware are being checked.
            loadingAnimation = new AnimationSet(false);
            RotateAnimation ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            ra.setDuration(800);
            ra.setRepeatCount(Animation.INFINITE);
            ra.setInterpolator(new LinearInterpolator());
            AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
            aa.setDuration(500);
            loadingAnimation.addAnimation(ra);

            showLoading();

            // pauseCharge and pauseSweep take no id from newTaskId, so their responses never close
            // the screen. The joystick can then be used on a stopped device.
            Sweeper s = sweeperController.getSweeper();
            if (s != null) {
                if (s.getState() == 2) {
                    sweeperController.pauseCharge();
                }

                if (s.getState() == 1) {
                    sweeperController.pauseSweep();
                }
            }
        }

        // 监听sid失效和设备解绑
        Object lbm = PluginLocalBroadcastManager.getInstance(getContext());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.qihoo.smarthome.sid.overdue");
        intentFilter.addAction("com.qihoo.smarthome.unauthorized");
        // Local broadcasts for an expired session or lost authorization stop the UDP loop through
        // sessionReceiver.
        PluginLocalBroadcastManager.registerReceiver(lbm, sessionReceiver, intentFilter);

        // Every UDP reply reaches handleResult on the main thread, which is where the map can be
        // updated.
        queryDisposable = responseProcessor.observeOn(AndroidSchedulers.mainThread()).subscribe(this::handleResult);

    }

    /**
     * Disposing ends the control loop, as detaching does (isAdded() turns false). The timer is
     * cancelled so statusTask cannot finish the activity after the view is gone.
     */
    @Override
    public void onDestroyView() {
        if (queryDisposable != null && !queryDisposable.isDisposed()) {
            queryDisposable.dispose();
        }

        Object lbm = PluginLocalBroadcastManager.getInstance(getContext());
        PluginLocalBroadcastManager.unregisterReceiver(lbm, sessionReceiver);

        if (sendDisposable != null && !sendDisposable.isDisposed()) {
            sendDisposable.dispose();
        }

        if (mapPresenter != null) {
            mapPresenter.stop();
        }

        if (sweeperController != null) {
            sweeperController.stop();
        }

        if (timer != null) {
            timer.cancel();
        }

        super.onDestroyView();
    }

    /**
     * 遥控说明
     */
    @Override
    public void onPlusClick() {
        super.onPlusClick();

        // Options for the remote-control guide page that opens from the title bar's plus icon.
        WebViewActivity.Options options = new WebViewActivity.Options().
                setForceSoftwareLayer(false).
                setAppendLangParam(false).
                setEnableRefresh(true);
        Bundle extras = options.getBundle();

        WebViewActivity.startWebViewWithExtrasNoHtmlTitle(getContext(), getStringOrEmpty(R.string.instructions), getStringOrEmpty(R.string.url_remote_control_guide), extras, 0);
    }

    private void initViews(View root) {
        mapView = root.findViewById(R.id.view_sweeper_map);
        mapView.setMapManager(mapManager);
        mapView.setOnMapListener(this);

        maskLayout = root.findViewById(R.id.layout_mask);
        tipsLayout = root.findViewById(R.id.layout_tips);
        loadingIcon = root.findViewById(R.id.icon_loading);
        tipsText = root.findViewById(R.id.text_tips);

        chargeButton = new ControlButton(root.findViewById(R.id.layout_battery_charging), R.drawable.button_charge_selector, getString(R.string.to_charge), this);
        sweepButton = new ControlButton(root.findViewById(R.id.layout_sweep), R.drawable.button_sweep_selector, getString(R.string.sweep), this);

        joyStick = root.findViewById(R.id.view_joystick);
        // Stays disabled until onReceived sees the first window with an answered packet, and again
        // while any start or pause command is pending.
        joyStick.setEnabled(false);
        joyStick.setCallback(new JoyStickView.JoyStickCallback() {
            // Each drag sets playing again, which resumes sending after a button click had stopped
            // it. The battery toast here shows on every drag, unlike onBatteryChanged.
            @Override
            public void onStart() {
                playing = true;

                //检查电量
                Sweeper s = sweeperController.getSweeper();
                if (s != null) {
                    if (s.getBatteryUse() <= lowBatteryLevel(s.getModel())) {
                        ToastUtil.show(getContext(), R.string.error_low_battery_to_recharge, Toast.LENGTH_LONG);
                    }
                }
            }

            @Override
            public void onMove(float radian, float mSpeed) {
                if (radian > Math.PI / 2) {
                    radian = (float) (Math.PI - radian);
                }

                int direction;
                if (radian < -Math.PI / 2) {
                    direction = -1;
                } else if (radian == -Math.PI / 2) {
                    direction = 0;
                } else {
                    direction = 1;
                }
            }

            @Override
            public void onEnd() {
                // A release lets the loop send up to 30 more commands before it idles. The counter
                // is reset here so the 30 are counted from this release.
                playing = false;
                extraCount = 0;
            }
        });
    }

    /**
     * Registers the id before the command is sent, so a response that arrives quickly is still
     * recognized in onCmdResponse.
     */
    private String newTaskId() {
        String taskId = UUID.randomUUID().toString();
        pendingTaskIds.add(taskId);

        return taskId;
    }

    /**
     * The charge button waits while a sweep command is on its way.
     */
    private void beforeSweep() {
        chargeButton.setEnabled(false);
    }

    /**
     * Shows the full mask with the spinning icon. It is used at start and after a 21026 timeout is
     * retried.
     */
    private void showLoading() {
        tipsText.setText(getStringOrEmpty(R.string.checking_network_and_firmware_version));
        loadingIcon.startAnimation(loadingAnimation);
        loadingIcon.setVisibility(View.VISIBLE);
        tipsLayout.setVisibility(View.VISIBLE);
        maskLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the mask and the tip together and stops the spin. The icon's visibility is left as it
     * was.
     */
    private void hideLoading() {
        tipsLayout.setVisibility(View.GONE);
        maskLayout.setVisibility(View.GONE);
        loadingIcon.clearAnimation();
    }

    /**
     * Same mask as showLoading, but with the icon hidden and still. It is used for connection
     * failures, which need the user to act.
     */
    private void showTips(String tip) {
        tipsText.setText(tip);
        loadingIcon.setVisibility(View.GONE);
        tipsLayout.setVisibility(View.VISIBLE);
        maskLayout.setVisibility(View.VISIBLE);
        loadingIcon.clearAnimation();
    }

    /**
     * Both buttons first stop joystick traffic: playing goes false and extraCount jumps past the
     * 30-pass limit. The branch then depends on the sweeper's current state.
     */
    @Override
    public void onItemClick(ControlButtonBase button) {
        if (button == chargeButton) {
            playing = false;
            extraCount = 100;
            Sweeper s = sweeperController.getSweeper();
            // State 2 is the state in which onSweeperStatusChanged labels this button "pause". A
            // click pauses, with no task id, so the screen stays open.
            if (s.getState() == 2) {
                joyStick.setEnabled(false);
                chargeButton.startLoading();
                sweeperController.pauseCharge();
                StatHelper.incrementStat(getContext(), "1003");

            } else if (s.getState() == 1) {
                // In state 1 a dialog asks first. The button labelled by the cancel text runs
                // onCancel, which starts charging. The button labelled by the confirm text only
                // closes the dialog.
                AlertDialogFragment dialog = new AlertDialogFragment();
                dialog.setMessage(getString(R.string.back_charge_tips));
                dialog.setMessageCentered(true);
                dialog.setCancelText(getString(R.string.confirm));
                dialog.setConfirmText(getString(R.string.continue_sweep));
                dialog.setActionListener(new AlertDialogFragment.ActionListener() {
                    @Override
                    public void onConfirm(DialogFragment dialog) {
                        dialog.dismissAllowingStateLoss();
                    }

                    @Override
                    public void onCancel(DialogFragment dialog) {
                        dialog.dismissAllowingStateLoss();
                        joyStick.setEnabled(false);
                        chargeButton.startLoading();
                        sweepButton.setEnabled(false);
                        // The sweep button is disabled as well so a second command cannot overlap
                        // this one. The new task id makes the charge response close the screen.
                        sweeperController.startCharge(newTaskId());
                        StatHelper.incrementStat(getContext(), "1002");
                    }

                    @Override
                    public void onDialogDismissed(DialogInterface dialog) {

                    }

                });
                dialog.show(getChildFragmentManager(), "dialog_alert");

            } else {
                // In any other state charging starts straight away. Its tagged response later
                // closes the host activity.
                joyStick.setEnabled(false);
                chargeButton.startLoading();
                sweeperController.startCharge(newTaskId());
                StatHelper.incrementStat(getContext(), "1002");
            }
        } else if (button == sweepButton) {
            playing = false;
            extraCount = 100;
            joyStick.setEnabled(false);
            sweepButton.startLoading();
            Sweeper s = sweeperController.getSweeper();
            // State 1 pauses an ongoing sweep. Otherwise a non-zero sub-state resumes; with
            // sub-state 0, a smart or plain sweep starts depending on getShowSmartArea().
            if (s.getState() == 1) {
                sweeperController.pauseSweep();
                StatHelper.incrementStat(getContext(), "1001");

            } else {
                if (s.getSubState() != 0) {
                    beforeSweep();
                    sweeperController.resumeSweep(newTaskId());

                } else {
                    beforeSweep();
                    if (s.getShowSmartArea() == 1) {
                        sweeperController.startSmartSweep(newTaskId());
                        StatHelper.incrementStat(getContext(), "1078");
                    } else {
                        sweeperController.startSweep(newTaskId());
                        StatHelper.incrementStat(getContext(), "1000");
                    }

                }
            }
        }
    }

    /**
     * Maps each known state to the labels and icons of both buttons. States not listed (5, 8, and
     * any above 9) leave the buttons as they were. After that, any pending command sets the
     * loading look back on its button.
     */
    @Override
    public void onSweeperStatusChanged() {
        Sweeper s = sweeperController.getSweeper();
        if (s != null) {
            if (s.getState() == 1) {
                chargeButton.setTextAndIcon(getString(R.string.to_charge), R.drawable.button_charge_selector);
                sweepButton.setTextAndIcon(getString(R.string.pause), R.drawable.button_pause_selector);

            } else if (s.getState() == 0 || s.getState() == 4 || s.getState() == 6 || s.getState() == 7) {
                chargeButton.setTextAndIcon(getString(R.string.to_charge), R.drawable.button_charge_selector);
                sweepButton.setTextAndIcon(getString(R.string.sweep), R.drawable.button_sweep_selector);

            } else if (s.getState() == 2) {
                chargeButton.setTextAndIcon(getString(R.string.pause), R.drawable.button_pause_selector);
                sweepButton.setTextAndIcon(getString(R.string.sweep), R.drawable.button_sweep_selector);

            } else if (s.getState() == 3) {
                chargeButton.setTextAndIcon(getString(R.string.charging), R.drawable.button_charging_selector);
                // The charge button is disabled in states 3 and 9. onDeviceOnline keeps it
                // disabled in those states.
                chargeButton.setEnabled(false);
                sweepButton.setTextAndIcon(getString(R.string.sweep), R.drawable.button_sweep_selector);

            } else if (s.getState() == 9) {
                chargeButton.setTextAndIcon(getString(R.string.full_charge), R.drawable.button_charging_selector);
                chargeButton.setEnabled(false);
                sweepButton.setTextAndIcon(getString(R.string.sweep), R.drawable.button_sweep_selector);
            }

            // These are the codes that onCmdResponse, onCmdError and onCmdTimeout tie to the sweep
            // button (21005, 21017) and to the charge button (21012). While one is pending, the
            // joystick stays off.
            if (sweeperController.isCmdPending("21005") ||
                    sweeperController.isCmdPending("21017")) {
                joyStick.setEnabled(false);
                sweepButton.startLoading();
            }

            if (sweeperController.isCmdPending("21012")) {
                joyStick.setEnabled(false);
                chargeButton.startLoading();
            }
        }
    }

    /**
     * Example for an "S8" (threshold 15): battery 15 shows the toast, 14 shows nothing more, 16
     * clears the latch, and a later 15 shows it again.
     */
    @Override
    public void onBatteryChanged() {
        Sweeper s = sweeperController.getSweeper();
        if (s != null) {
            if (s.getBatteryUse() <= lowBatteryLevel(s.getModel())) {
                if (!lowBatteryWarned) {
                    ToastUtil.show(getContext(), R.string.error_low_battery_to_recharge, Toast.LENGTH_LONG);
                    lowBatteryWarned = true;
                }

            } else {
                lowBatteryWarned = false;
            }

        }
    }

    /**
     * Only "S8" uses 15. "S5", "S7", any other model and null all use 20, because TextUtils.equals
     * accepts null.
     */
    private int lowBatteryLevel(String model) {
        if (TextUtils.equals(model, "S5") || TextUtils.equals(model, "S7")) {
            return 20;

        } else if (TextUtils.equals(model, "S8")) {
            return 15;
        }

        return 20;
    }

    /**
     * On an online device the charge button is enabled unless 21012 is pending or the state is 3
     * or 9. The sweep button is enabled unless 21005 or 21017 is pending. When the device is
     * offline only the two buttons are disabled, and the joystick is left as it is.
     */
    @Override
    public void onDeviceOnline() {
        Logger.error("onOnline()");
        boolean bremoteAvaliable;
        Sweeper sweeper = sweeperController.getSweeper();
        if (sweeper != null) {
            if (sweeper.getOnline() != 0) {
                bremoteAvaliable = !sweeperController.isCmdPending("21012") && (sweeper.getState() != 3 && sweeper.getState() != 9);
                chargeButton.setEnabled(bremoteAvaliable);

                bremoteAvaliable = !sweeperController.isCmdPending("21005") && !sweeperController.isCmdPending("21017");
                sweepButton.setEnabled(bremoteAvaliable);

                // The joystick is re-enabled here only after reportFirstUse has run, which happens
                // on the first answered window. Before that, onReceived alone enables it.
                if (!firstRemoteUse) {
                    bremoteAvaliable = !sweeperController.isCmdPending("21012") &&
                            !sweeperController.isCmdPending("21005") &&
                            !sweeperController.isCmdPending("21017");
                    joyStick.setEnabled(bremoteAvaliable);
                }

            } else {
                chargeButton.setEnabled(false);
                sweepButton.setEnabled(false);
            }
        }
    }

    private Gson gson = new Gson();
    private int packId = 0;
    /**
     * The number of recent passes that countFailures sums. At about 200 ms per pass this is
     * roughly 5 s of traffic.
     */
    private final int packWindowSize = 25; // receiver packet count window
    /**
     * Filled in by buildSpeedCmd with linear speed, angular speed and packet id. The stop template
     * carries only the packet id. Both share packId, so each datagram gets the next number.
     */
    private final String speedCmdTemplate = "{\"infoType\":21020,\"data\":{\"ctrlCode\":3013,\"ctrlParams\":{\"speedV\":%f,\"speedW\":%f}},\"packId\":%d}";
    private final String stopCmdTemplate = "{\"infoType\":21020,\"data\":{\"ctrlCode\":4000},\"packId\":%d}";
    /**
     * Selects the tip shown when a window has no answered packets. It becomes false after the
     * first window that had an answer.
     */
    private boolean firstConnect = true;
    /**
     * Set only by sessionReceiver and never cleared. It ends the current loop and any loop started
     * later by a new 21026 response.
     */
    private boolean stopRequested = false;

    @Override
    public void onCmdSent(String cmd, String taskId) {
        if (TextUtils.equals(cmd, "21026")) {
        }
    }

    /**
     * Clears the loading state of the button tied to the failed command and re-enables the
     * joystick. Every error shows its message as a toast unless the command is 21011 or the error
     * code is 103.
     */
    @Override
    public void onCmdError(String cmd, int errcode, String errmsg, String taskId) {
        if (TextUtils.equals(cmd, "21012")) {
            joyStick.setEnabled(true);
            chargeButton.stopLoading();
        }
        if (TextUtils.equals(cmd, "21005") || TextUtils.equals(cmd, "21017")) {
            joyStick.setEnabled(true);
            sweepButton.stopLoading();
        }

        if (TextUtils.equals(cmd, "21011") || errcode == 103) {

        } else {
            ToastUtil.show(getContext(), errmsg, Toast.LENGTH_LONG);
        }

        // For the endpoint request the mask shows a tip as well (code 212 gives the offline
        // wording), so the user is not left on the spinner.
        if (TextUtils.equals(cmd, "21026")) {
            if (errcode == 212) {
                showTips(getStringOrEmpty(R.string.error_device_offline_retry_later));

            } else {
                showTips(getStringOrEmpty(R.string.error_network_anomaly_retry_later));
            }
        }
    }

    /**
     * Any response to a charge or sweep command ends that button's loading state. Only a response
     * to a tagged start from this class closes the screen.
     */
    @Override
    public void onCmdResponse(String cmd, String cmdData, String taskId) {
        Logger.error("onResponse(cmd=" + cmd + ", data=" + cmdData + ", taskid=" + taskId + ")");

        if (TextUtils.equals(cmd, "21012")) {
            joyStick.setEnabled(true);
            chargeButton.stopLoading();
            if (pendingTaskIds.contains(taskId)) {
                pendingTaskIds.remove(taskId);
                finishHostActivity();
            }

        } else if (TextUtils.equals(cmd, "21005") || TextUtils.equals(cmd, "21017")) {
            joyStick.setEnabled(true);
            sweepButton.stopLoading();
            if (pendingTaskIds.contains(taskId)) {
                pendingTaskIds.remove(taskId);
                finishHostActivity();
            }

        } else if (TextUtils.equals(cmd, "21026")) {
            Logger.error("收到扫地机遥控服务的IP地址和端口号 -> " + cmdData);
            // Gson maps the command data to the endpoint. startSendControl ignores it while a loop
            // is already running.
            EndPointInfo endPointInfo = gson.fromJson(cmdData, EndPointInfo.class);
            startSendControl(endPointInfo);
        }
    }

    /**
     * 30000 is treated like the sweep commands here. A timeout on the endpoint request offers a
     * retry (request again and show the spinner) or a way back (finish the host activity).
     */
    @Override
    public void onCmdTimeout(String cmd, String taskId) {
        Logger.error("onSendCmdTimeout(cmd=" + cmd + ", taskid=" + taskId + ")");

        if (TextUtils.equals(cmd, "21012")) {
            joyStick.setEnabled(true);
            chargeButton.stopLoading();

        } else if (TextUtils.equals(cmd, "21005") || TextUtils.equals(cmd, "21017")
                || TextUtils.equals(cmd, "30000")) {
            joyStick.setEnabled(true);
            sweepButton.stopLoading();

        } else if (TextUtils.equals(cmd, "21026")) {
            AlertDialogFragment dialog = new AlertDialogFragment();
            dialog.setMessage(getStringOrEmpty(R.string.error_network_request_timeout));
            dialog.setMessageCentered(true);
            dialog.setConfirmText(getStringOrEmpty(R.string.reload));
            dialog.setCancelText(getStringOrEmpty(R.string.back));
            dialog.setActionListener(new AlertDialogFragment.ActionListener() {
                @Override
                public void onConfirm(DialogFragment dialog) {
                    dialog.dismissAllowingStateLoss();
                    sweeperController.requestEndPointInfo();
                    showLoading();
                }

                @Override
                public void onCancel(DialogFragment dialog) {
                    dialog.dismissAllowingStateLoss();
                    finishHostActivity();
                }

                @Override
                public void onDialogDismissed(DialogInterface dialog) {
                }

            });
            dialog.show(getFragmentManager(), "alert_remote_control_tips");

            // The spinner is hidden so the dialog is the only thing asking for input.
            hideLoading();
        }
    }

    /**
     * Worked example with speed 1 and angle 3π/4: degreeW becomes π/4 ≈ 0.785 and speedV becomes
     * −0.3. speedW starts at 0.785; because speedV is negative, speedW flips to −0.785 and speedV
     * halves to −0.15. Scaling then gives speedW ≈ −0.746. The two reflections fold the back
     * half-plane onto the front, so turning is at most ±π/2 times the speed, and reverse runs at
     * half speed.
     */
    private String buildSpeedCmd() {
        float speedV = joyStick.getSpeed() * 0.3f;
        float degreeW = joyStick.getAngle();
        if (degreeW > Math.PI / 2) {
            degreeW = (float) (Math.PI - degreeW);
            speedV = -speedV;
        }
        if (degreeW < -Math.PI / 2) {
            degreeW = (float) (-(Math.PI + degreeW));
            speedV = -speedV;
        }
        float speedW = degreeW * joyStick.getSpeed();
        if (speedV < 0) {
            speedW = -speedW;
            speedV = (float) (0.5 * speedV);
        }
        speedW = speedW * 0.95f;
        // A fixed locale keeps %f independent of the device default. packId increases by one for
        // every command built.
        String cmd = String.format(Locale.CHINESE, speedCmdTemplate, speedV, speedW, packId++);
        return cmd;
    }

    /**
     * Returns false instead of throwing. The caller then skips the receive, and the pass counts as
     * unanswered.
     */
    private boolean sendUdp(DatagramSocket sock, InetAddress addr, int port, String data) {
        boolean success = true;
        try {
            DatagramPacket dataSent = new DatagramPacket(data.getBytes(), data.getBytes().length, addr, port);
            sock.send(dataSent);
            Logger.info("sendUDPData -> [" + addr + ":" + port + "]: " + data);

        } catch (Exception e) {
            success = false;
            Logger.error("sendUDPData -> exception=" + e);
        }

        return success;
    }

    /**
     * Blocks for at most the 200 ms socket timeout. It returns null on timeout or error, and a
     * reply longer than 1024 bytes is cut to the buffer.
     */
    private String receiveUdp(DatagramSocket sock) {
        String data = null;

        byte[] recvBuf = new byte[1024];
        try {
            DatagramPacket dataRecv = new DatagramPacket(recvBuf, recvBuf.length);
            sock.receive(dataRecv);
            data = new String(dataRecv.getData(), 0, dataRecv.getLength());
            Logger.info("recvUDPData -> message: " + data);

        } catch (Exception e) {
            data = null;
            Logger.error("recvUDPData -> exception=" + e);
        }

        return data;
    }

    /**
     * The angle is read as thousandths of a radian. For example, 1571 becomes 1.571 rad, about
     * 90.0°, and is passed as −90 because the sign is flipped for the map. Missing keys or bad
     * JSON are only logged.
     */
    void handleResult(String data) {
        Logger.error("handleResultData(result=" + data + ")");

        try {
            JSONObject jo = new JSONObject(data);
            String infoType = jo.getString("infoType");
            Logger.error("handleResultData -> infoType=" + infoType);

            if (TextUtils.equals(infoType, "21020")) {
                int x = jo.getInt("x");
                int y = jo.getInt("y");
                int angle = jo.getInt("angle");

                double proAngle = angle / 1000.0f;
                proAngle = Math.toDegrees(proAngle);
                Logger.error("handleResultData -> x=" + x + ", y=" + y + ", angle=" + angle + ", degree=" + (float) proAngle);

                mapPresenter.updateRobotPosition(x, y, (float) -proAngle);
                mapView.postInvalidate();
            }

        } catch (Exception e) {
            Logger.error("handleResultData -> exception=" + e);
        }

    }

    /**
     * Sleeps only the time left in the slot. For example, a pass that took 60 ms sleeps 140 ms. An
     * interrupt cuts the sleep short and is only logged.
     */
    private void waitUntil(long usedTime, long maxTime) {
        Logger.debug("waitUntil(usedTime=" + usedTime + ", maxTime=" + maxTime + ")");
        if (usedTime < maxTime) {
            try {
                Thread.sleep(maxTime - usedTime);
            } catch (InterruptedException e) {
                Logger.error("catch ie=" + e);
            }
        }

    }

    /**
     * Holds one entry per sending pass, oldest first: 1 if the pass got a reply, 0 if not.
     */
    private List<Integer> packetResults = new LinkedList<>();

    /**
     * Despite the name, returns how many of the last 25 passes were answered. It returns −1 until
     * 25 results exist. After that each call sums the window and then drops the oldest entry, so
     * the list stays at 24 between calls. For example, 20 replies and 5 timeouts give 20.
     */
    private long countFailures(boolean failed) {
        long fails = -1;

        Logger.error("calcPacketReceived(bSuccess=" + failed + ")");

        if (failed) {
            packetResults.add(0);

        } else {
            packetResults.add(1);
        }

        if (packetResults.size() >= packWindowSize) {
            fails = 0;
            for (int packet : packetResults) {
                fails += packet;
            }
            packetResults.remove(0);
        }

        return fails;

    }

    /**
     * LATEST keeps only the newest count if the main thread falls behind. The −1 warm-up values
     * are filtered out before onReceived.
     */
    private void startSendControl(EndPointInfo endPointInfo) {
        Logger.error("startSendControlData(endPointInfo=" + endPointInfo + ")");
        // Only one loop at a time. A later 21026 response starts a new one only after the old
        // subscription is disposed.
        if (sendDisposable == null || sendDisposable.isDisposed()) {
            sendDisposable = Flowable.<Long>create(emitter -> runControlLoop(endPointInfo, emitter), BackpressureStrategy.LATEST).
                    subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).filter(RemoteControlFragmentV2::hasReceived).
                    subscribe(this::onReceived, RemoteControlFragmentV2::onError);
        }
    }

    /**
     * Runs on a background thread and owns the socket until it returns. It sends one speed command
     * per pass, at most one pass every 200 ms. The loop ends when the fragment is detached, the
     * subscription is disposed or stopRequested is set, and the socket is closed only after the
     * stop commands go out.
     */
    void runControlLoop(EndPointInfo endPointInfo, FlowableEmitter<Long> emitter) throws SocketException, UnknownHostException {
        Logger.error("subscribe(e=" + emitter + ")");
        final String ip = endPointInfo.getIp();
        final int port = endPointInfo.getPort();

        final DatagramSocket sock = new DatagramSocket();
        // The 200 ms receive timeout is also the length of a slot, so one unanswered pass costs
        // about 200 ms in all.
        sock.setSoTimeout(200);
        InetAddress addr = InetAddress.getByName(ip);
        boolean bSuccess = false;
        int maxPacketTimeout = 200;
        // isAdded() is checked on the I/O thread each pass. Detach, disposal or stopRequested all
        // end the loop, and each exit still reaches the stop commands below.
        while (isAdded() && !stopRequested && !emitter.isCancelled()) {
            Logger.error("mIsPlaying=" + playing + ", mExraCount=" + extraCount);
            // While the joystick is held the counter stays at 0, so sending never runs out.
            if (playing) {
                extraCount = 0;
            }

            if (extraCount < 30) {
                extraCount++;
                String data = null;
                long timeUseMs = SystemClock.elapsedRealtime();
                if (sendUdp(sock, addr, port, buildSpeedCmd())) {
                    data = receiveUdp(sock);
                    if (data != null) {
                        responseProcessor.onNext(data);
                    }

                }
                timeUseMs = SystemClock.elapsedRealtime() - timeUseMs;
                waitUntil(timeUseMs, maxPacketTimeout);

                // A pass counts as answered only if a send and a receive both succeeded within the
                // slot.
                bSuccess = data != null;

                emitter.onNext(countFailures(!bSuccess));

            } else {
                // Idle passes send nothing and emit nothing, so the answered count freezes until
                // sending starts again.
                waitUntil(0, maxPacketTimeout);
            }

        }

        // 发送三次停止命令
        String msg = String.format(Locale.CHINESE, stopCmdTemplate, packId++);
        sendUdp(sock, addr, port, msg);
        msg = String.format(Locale.CHINESE, stopCmdTemplate, packId++);
        sendUdp(sock, addr, port, msg);
        msg = String.format(Locale.CHINESE, stopCmdTemplate, packId++);
        sendUdp(sock, addr, port, msg);

        // The socket is closed only after the three stop datagrams have been sent. The close also
        // ends any use of the socket by this thread.
        sock.close();
        emitter.onComplete();

    }

    /**
     * Drops the −1 that countFailures returns while its window is still filling.
     */
    static boolean hasReceived(Long recvNum) {
        return recvNum != -1;
    }

    /**
     * Any answered packet in the window (count > 0) counts as connected. A count of 0 shows a tip
     * but leaves the loop running, so a later window with answers can still hide it.
     */
    void onReceived(Long recvNum) {
        Logger.error("subscribe -> accept(recvNum=" + recvNum + ")");
        if (isAdded()) {
            if (recvNum > 0) {
                joyStick.setEnabled(true);
                hideLoading();
                firstConnect = false;

                reportFirstUse();

                // a TimerTask may only be scheduled once
                if (!statusTaskScheduled) {
                    statusTaskScheduled = true;
                    timer.schedule(statusTask, 0L, 1000L);
                }

            } else {
                // Before any success, silence is reported as needing the same LAN. After a success
                // it is reported as a network problem.
                if (firstConnect) {
                    showTips(getStringOrEmpty(R.string.tip_remote_control_must_in_lan));

                } else {
                    showTips(getStringOrEmpty(R.string.error_network_anomaly_retry_later));

                }
            }
        }
    }

    /**
     * Also receives a SocketException or UnknownHostException from runControlLoop. Such an error
     * is only logged, and the mask keeps its last state.
     */
    static void onError(Throwable error) {
        Logger.error("accept(throwable=" + error + ")");
    }

    @Override
    public void onSweeperStopped() {

    }

    @Override
    public void onSweeperReset() {

    }

    private boolean firstRemoteUse = true;

    /**
     * Sends the stat once per fragment instance. It also clears firstRemoteUse, which lets
     * onDeviceOnline manage the joystick from then on.
     */
    private void reportFirstUse() {
        if (firstRemoteUse) {
            firstRemoteUse = false;

            StatHelper.incrementStat(getContext(), "1061");

        }

    }

    /**
     * Sets stopRequested before disposing, so the loop exits by either check. It also keeps any
     * later loop from running at all.
     */
    private BroadcastReceiver sessionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, "com.qihoo.smarthome.sid.overdue")
                    || TextUtils.equals(action, "com.qihoo.smarthome.unauthorized")) {
                stopRequested = true;
                if (sendDisposable != null && !sendDisposable.isDisposed()) {
                    sendDisposable.dispose();
                }

            }
        }
    };

    @Override
    public void onMapReady() {
        Logger.error("onMapViewReady()");

        // The map loads only once its view reports ready, so the presenter never draws into a view
        // without size.
        mapPresenter.loadMap();
    }

    @Override
    public MapManager getMapManager() {
        return mapManager;
    }

    @Override
    public void onMapCenter() {
        Logger.error("onMapCenter()");

        mapView.moveToCenter();
    }

    /**
     * While the joystick is being dragged the map keeps the robot centred. When idle, the user can
     * pan freely.
     */
    @Override
    public void onMapRectChanged(Rect rect) {
        if (joyStick.getState() == JoyStickView.State.DRAGGING) {
            mapView.moveToCenter();
        }
        mapView.postInvalidate();
    }

    @Override
    public void onMapInfo(MapInfo mapInfo) {
        super.onMapInfo(mapInfo);

        // Passes the map info to the presenter after the base class has handled it.
        mapPresenter.setMapInfo(mapInfo);

    }

}

/*
 * Shows a guide for one of two settings, chosen by the integer type argument: 0 for
 * do-not-disturb, and any other value for the timer. Each has its own title, background and sample
 * layout. Cancel only closes the dialog. OK normally opens the quiet_hours or sweep_plan screen in
 * FragmentsActivity with sn, model and defaultItem=true. For type 0 on a robot whose support info
 * reports multiQuietHours 1, OK instead sends command 21001 carrying a one-entry strategy list.
 * The dialog closes after OK in every case.
 */
package com.qihoo.smarthome.sweeper.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.qihoo.common.log.Logger;
import com.qihoo.common.widget.ToastUtil;
import com.qihoo.smarthome.sweeper.common.BaseDialogFragment;
import com.qihoo.smarthome.sweeper.entity.SweepStrategy;
import com.qihoo.smarthome.sweeper.entity.SweepStrategyList;
import com.qihoo.smarthome.sweeper.entity.SweeperSupport;
import com.qihoo.smarthome.sweeper.net.api.LoginApi;
import com.qihoo.smarthome.sweeper.net.entity.ErrorInfo;
import com.qihoo.smarthome.sweeper.state.SweeperController;
import com.qihoo.smarthome.sweeper.ui.FragmentsActivity;
import com.qihoo.smarthome.sweeper2.R;

import java.util.ArrayList;
import java.util.UUID;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class SweepStrategyGuideDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * 0 selects do-not-disturb and any other value selects the timer; it stays 0 when there are no
     * arguments or no "type" key.
     */
    private int type = 0;

    private String sn;

    private String model;

    private TextView titleView;
    private View backgroundView;
    private View dndSampleView;
    private View timerSampleView;
    private TextView cancelView;
    private TextView okView;

    /**
     * Collects the subscriptions created by sendCommand.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type", 0);
            sn = bundle.getString("sn");
            model = bundle.getString("model");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_sweep_strategy_guide, null);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        titleView = view.findViewById(R.id.text_title);
        backgroundView = view.findViewById(R.id.layout_background);
        dndSampleView = view.findViewById(R.id.layout_do_not_disturb_guide_sample);
        timerSampleView = view.findViewById(R.id.layout_timer_guide_sample);
        cancelView = view.findViewById(R.id.text_cancel);
        okView = view.findViewById(R.id.text_ok);

        cancelView.setOnClickListener(this);
        okView.setOnClickListener(this);

        // Only type 0 gets the do-not-disturb title, background and sample; every other value
        // shows the timer variant.
        if (type == 0) {
            titleView.setText(R.string.set_do_not_disturb_tip);
            backgroundView.setBackgroundResource(R.drawable.icon_do_not_disturb_guide);
            dndSampleView.setVisibility(View.VISIBLE);
            timerSampleView.setVisibility(View.GONE);
        } else {
            titleView.setText(R.string.set_timer_tip);
            backgroundView.setBackgroundResource(R.drawable.icon_timer_guide);
            dndSampleView.setVisibility(View.GONE);
            timerSampleView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_cancel:
                dismissAllowingStateLoss();
                break;

            case R.id.text_ok:
                Bundle bundle = new Bundle();
                bundle.putString("sn", sn);
                bundle.putString("model", model);
                // The same bundle goes to whichever screen opens; defaultItem is always true here.
                bundle.putBoolean("defaultItem", true);

                // Support info may be null for an unknown robot; that case, like any
                // multiQuietHours other than 1, opens the quiet_hours screen.
                SweeperSupport sweeperSupport = SweeperController.querySweeperSupport(sn);
                if (type == 0) {
                    if (sweeperSupport != null && sweeperSupport.getMultiQuietHours() ==1) {
                        // A single strategy is built with start 79200 and end 28800, marked
                        // inactive but unlocked.
                        SweepStrategy sweepStrategy = new SweepStrategy();
                        sweepStrategy.setStartTime(79200L);
                        sweepStrategy.setEndTime(28800L);
                        sweepStrategy.setActive(false);
                        sweepStrategy.setUnlock(true);

                        ArrayList<SweepStrategy> mQuietHoursList = new ArrayList<>();
                        mQuietHoursList.add(sweepStrategy);

                        Logger.error("applySetting -> mQuietHoursList=" + mQuietHoursList);
                        // Gson serialises the one-item list, together with the true flag, into the
                        // JSON string sent as the command data.
                        String param = new Gson().toJson(new SweepStrategyList(mQuietHoursList, true));
                        sendCommand("21001", param);
                    }else {
                        FragmentsActivity.start(getContext(), "quiet_hours", bundle);
                    }
                } else {
                    FragmentsActivity.start(getContext(), "sweep_plan", bundle);
                }
                // Closes right after the request starts, so handleConsumableInfo or logError runs
                // after the dialog is gone.
                dismissAllowingStateLoss();
                break;
        }
    }

    private String sendCommand(String command, String data) {
        Logger.debug("data==>>" + data.toString());
        // Each send gets a new random UUID as its task id; onClick ignores the returned value.
        String taskId = UUID.randomUUID().toString();
        Disposable disposable = LoginApi.getInstance().sendCommand(sn, command, data, taskId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleConsumableInfo, SweepStrategyGuideDialogFragment::logError);
        disposables.add(disposable);
        return taskId;
    }

    /**
     * errno 0 is only logged; any other errno shows the server's errmsg as a short toast.
     */
    private void handleConsumableInfo(ErrorInfo errorInfo) {
        if (errorInfo.getErrno() == 0) {
            Logger.error("getConsumableInfo() request GET_CONSUMABLE_MATERIAL success");
        } else {
            ToastUtil.show(getContext(), errorInfo.getErrmsg(), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Transport errors are only logged and show nothing to the user.
     */
    static void logError(Throwable throwable) {
        Logger.error("getConsumableInfo() throwable=" + throwable);
    }
}

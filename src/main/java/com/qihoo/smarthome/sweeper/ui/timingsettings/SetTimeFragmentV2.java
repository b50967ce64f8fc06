/*
 * Edits one cleaning timer of a robot sweeper and sends the whole timer list to the device.
 * onCreate picks either a fresh SweepStrategy or the entry at the passed index of timerList, and
 * builds the name lists for the pickers. onCreateView then fills the rows and, for a new timer,
 * stamps the current time, before onViewCreated positions the hour and minute wheels from that
 * start time. Every picker, wheel and returned result writes into the one shared sweepStrategy and
 * reveals the Cancel and OK buttons. OK checks the map and quiet hours, saveTimer completes the
 * list and applySettings sends it, and a local "set" broadcast finally closes the screen with the
 * result.
 */
package com.qihoo.smarthome.sweeper.ui.timingsettings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.contrarywind.c.c;
import com.contrarywind.view.WheelView;
import com.qihoo.common.LocalBroadcastHelper;
import com.qihoo.common.log.Logger;
import com.qihoo.common.widget.ToastUtil;
import com.qihoo.smarthome.sweeper.common.AlertDialogFragment;
import com.qihoo.smarthome.sweeper.common.StringPickerListDialogFragment;
import com.qihoo.smarthome.sweeper.common.adapter.NumberWheelAdapter;
import com.qihoo.smarthome.sweeper.entity.RepeatMode;
import com.qihoo.smarthome.sweeper.entity.SweepStrategy;
import com.qihoo.smarthome.sweeper.entity.SweeperSupport;
import com.qihoo.smarthome.sweeper.net.entity.ErrorInfo;
import com.qihoo.smarthome.sweeper.state.SweeperController;
import com.qihoo.smarthome.sweeper.ui.FragmentsActivity;
import com.qihoo.smarthome.sweeper.ui.listener.OnItemClickListener;
import com.qihoo.smarthome.sweeper.ui.panels.LoadingView;
import com.qihoo.smarthome.sweeper2.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 单个预约项的设置
 */
public class SetTimeFragmentV2 extends TimingSettingsFragment implements View.OnClickListener {


  private View layoutSweepMethod;
  private View layoutRepeatMode;
  View layoutSweepMode;
  private View layoutSweepPriority;
  private View divider0;
  View divider3;
  private View divider4;
  TextView textSweepMethod;
  private TextView textRepeatMode;
  private TextView textSweepMode;
  private TextView textSweepPriority;
  /**
   * Position of the edited entry in timerList. -1 means a new timer: Delete is hidden, and
   * saveTimer appends the entry and stores its new position here.
   */
  private int selectedIndex = -1;
  /**
   * When false, saveTimer sends the list as it stands, without converting the start time or adding
   * the entry.
   */
  private boolean timeUpdateEnabled = true;
  /**
   * Display names for the suction levels. Positions 0 to 3 match the strings of indexToModeString,
   * and the fourth entry exists only when the device reports getMaxMode() == 1.
   */
  private ArrayList<String> sweepGearNames = new ArrayList<>();
  /**
   * Chosen position in sweepGearNames. It is set in setupViews and by the gear picker, and is
   * passed to the picker as its preselected row.
   */
  private int sweepGearIndex = -1;
  ArrayList<String> sweepMethodNames = new ArrayList<>();
  /**
   * Picker position of the clean method, stored unchanged as the strategy's clean mode, so the
   * order of sweepMethodNames decides what each mode number shows.
   */
  int sweepMethodIndex = 0;
  private ArrayList<String> repeatModeNames = new ArrayList<>();
  /**
   * Row position in repeatModeNames, not the API mode; mapApiMode and mapIndexToApiMode convert
   * between the two.
   */
  private int repeatModeIndex = 0; // Default: nonperiod repetition
  private View btnSetOk;
  private SweeperSupport sweeperSupport;
  /**
   * The one strategy that all pickers and wheels write to. For an existing timer it is the same
   * object held in timerList, so edits change that entry directly.
   */
  SweepStrategy sweepStrategy;
  private String model;
  private WheelView wheelHour;
  private WheelView wheelMinute;
  private View textDelete;
  private View btnCancel;
  private LoadingView loadingView;

  private OnItemClickListener sweepMethodListener = new OnItemClickListener() {
    @Override
    public void onItemClick(int index) {
      // Stores the picked position as clean mode and hides the suction-level row and its divider
      // while clean mode is 1. For positions 1 and 2 it then shows an explanatory dialog; position
      // 2 exists only in the three-entry list built for model "H8".
      sweepMethodIndex = index;
      String tips = null;
      if (index == 1) {
        tips = getStringOrEmpty(R.string.mop_dialog_tips);
      } else if (index == 2) {
        tips = getStringOrEmpty(R.string.setting_time_sweep_mode_tips);
      }
      textSweepMethod.setText(sweepMethodNames.get(index));
      sweepStrategy.setCleanMode(sweepMethodIndex);
      layoutSweepMode.setVisibility(sweepStrategy.getCleanMode() == 1 ? View.GONE : View.VISIBLE);
      divider3.setVisibility(sweepStrategy.getCleanMode() == 1 ? View.GONE : View.VISIBLE);
      setActionButtonsVisible(true);
      if (!TextUtils.isEmpty(tips)) {
        new AlertDialogFragment.Builder()
            .withMessage(tips)
            .withMessageCentered(true)
            .withDefaultButtons(false)
            .withConfirmText(getStringOrEmpty(R.string.I_know))
            .withClickListener(SetTimeCancelListener.getInstance())
            .build()
            .show(getChildFragmentManager(), "dialog_set_sweep_method");
      }
    }
  };

  private OnItemClickListener sweepGearListener = new OnItemClickListener() {
    @Override
    public void onItemClick(int i) {
      // Positions past the list, such as 3 when the fourth level is absent, are ignored, so
      // indexToModeString never returns null here.
      if (sweepGearNames == null || i >= sweepGearNames.size()) {
        return;
      }
      sweepGearIndex = i;
      textSweepMode.setText(sweepGearNames.get(i));
      sweepStrategy.setWorkNoisy(indexToModeString(i));
      setActionButtonsVisible(true);
    }
  };

  private OnItemClickListener repeatModeListener = new OnItemClickListener() {
    @Override
    public void onItemClick(int i) {
      repeatModeIndex = i;
      // Positions 0 to 3 are fixed repeat kinds and are converted to the API mode at once.
      // Position 4 opens the custom-repeat screen with request 1000 and does not set the mode
      // here.
      if (i >= 0 && i < 4) {
        sweepStrategy.setMode(mapIndexToApiMode(i));
        textRepeatMode.setText(sweepStrategy.getName(getContext()));
        setActionButtonsVisible(true);
      } else if (i == 4) {
        Bundle bundle = new Bundle();
        FragmentsActivity.startFragmentForResult(getActivity(), "custom_repeat_mode", bundle, 1000);
        setActionButtonsVisible(true);
      }
    }
  };

  /**
   * Listens for the list-sync broadcast registered in onViewCreated. Only a "type" extra equal to
   * "set" closes the editor; other types are just logged.
   */
  BroadcastReceiver syncReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      Logger.error("onReceive(context" + context + ", intent=" + intent + ")");
      Logger.error("sn=" + intent.getStringExtra("sn"));
      String type = intent.getStringExtra("type");
      Logger.error("type=" + type);
      if (TextUtils.equals(type, "set")) {
        refreshTimerList();
      }
    }
  };

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = getArguments();
    Logger.error("args=" + bundle);
    if (bundle != null) {
      selectedIndex = bundle.getInt("index", -1);
      timerList = (ArrayList<SweepStrategy>) bundle.getSerializable("timer");
      quietHoursList = (ArrayList<SweepStrategy>) bundle.getSerializable("quiethours");
      model = bundle.getString("model");
    }
    Logger.error("mSelectedIndex=" + selectedIndex);
    // Without a usable index or list, a new strategy with an empty period is created; otherwise
    // the list's own object is edited in place.
    if (selectedIndex == -1 || timerList == null || timerList.size() <= 0) {
      sweepStrategy = new SweepStrategy();
      sweepStrategy.setPeriod(new ArrayList<>());
    } else {
      sweepStrategy = timerList.get(selectedIndex);
    }

    // Device capabilities decide whether the fourth suction level appears here and, in
    // onViewCreated, whether the method and task rows are shown.
    sweeperSupport = SweeperController.querySweeperSupport(deviceSn);
    sweepGearNames.add(getString(R.string.mode_quiet));
    sweepGearNames.add(getString(R.string.mode_auto));
    sweepGearNames.add(getString(R.string.mode_strong));
    if (sweeperSupport.getMaxMode() == 1) {
      sweepGearNames.add(getString(R.string.mode_max));
    }
    // For "H8" the list has three entries, but mop is still position 1, so clean mode 1 hides the
    // suction row for either model.
    if ("H8".equals(model)) {
      sweepMethodNames.add(getString(R.string.sweep_drag));
      sweepMethodNames.add(getString(R.string.mop));
      sweepMethodNames.add(getString(R.string.sweep_the_floor));
    } else {
      sweepMethodNames.add(getString(R.string.sweep_the_floor));
      sweepMethodNames.add(getString(R.string.mop));
    }
    // The stored clean mode is used directly as a list position when setupViews fills the method
    // row.
    sweepMethodIndex = sweepStrategy.getCleanMode();
    Logger.debug("nSweepMethodIndex>>>" + sweepMethodIndex);
    repeatModeNames.add(getString(R.string.mode_once));
    repeatModeNames.add(getString(R.string.mode_workday));
    repeatModeNames.add(getString(R.string.mode_weekend));
    repeatModeNames.add(getString(R.string.mode_daily));
    repeatModeNames.add(getString(R.string.mode_custom));
    // Converts the API mode to its row in repeatModeNames; for example, API mode 1 gives row 3,
    // the fourth entry.
    repeatModeIndex = mapApiMode(sweepStrategy.getMode());
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_set_time_v2, container, false);
    setupTitleBar(view, getString(R.string.set_timer), false);
    // setupViews runs here, before onViewCreated, so a new timer's current-time start is already
    // set when the wheels read it.
    setupViews(view);
    return view;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    wheelHour.setAdapter(new NumberWheelAdapter(0));
    wheelMinute.setAdapter(new NumberWheelAdapter(1));
    // The wheels are positioned before their listeners are attached, so this initial placement is
    // not passed through onHourSelected or onMinuteSelected.
    int[] startTimeArr = splitStartTime(sweepStrategy.getStartTime());
    wheelHour.setCurrentItem(startTimeArr[0]);
    wheelMinute.setCurrentItem(startTimeArr[1]);
    wheelHour.setOnItemSelectedListener(index -> onHourSelected(index));
    // While a wheel changes state, Cancel and OK are hidden; the item-selected callback shows them
    // again after the new value is stored.
    wheelHour.setOnStateChangedListener(new c() {
      @Override
      public void a(boolean dragging) {
        setActionButtonsVisible(false);
      }
    });
    wheelMinute.setOnItemSelectedListener(index -> onMinuteSelected(index));
    wheelMinute.setOnStateChangedListener(new c() {
      @Override
      public void a(boolean dragging) {
        setActionButtonsVisible(false);
      }
    });

    // A null capability object hides the method and task rows instead of failing here.
    boolean hasMop = sweeperSupport != null && sweeperSupport.getMop() == 1;

    layoutSweepMethod.setVisibility(hasMop ? View.VISIBLE : View.GONE);
    divider0.setVisibility(hasMop ? View.VISIBLE : View.GONE);
    boolean hasSweepArea = sweeperSupport != null && sweeperSupport.getSmartArea() == 1;
    layoutSweepPriority.setVisibility(hasSweepArea ? View.VISIBLE : View.GONE);
    // 监听预约队列主动同步
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.qihoo.smarthome.sweeper.SWEEP_STRATEGY_LIST");
    // Registered with the local broadcast helper and undone in onDestroyView, so the receiver is
    // tied to the lifetime of this view.
    LocalBroadcastHelper.getInstance(getContext()).registerReceiver(syncReceiver, filter);
  }

  final void onHourSelected(int hour) {
    // Stores seconds since midnight; hour 7 and minute 30 give 7*3600 + 30*60 = 27000. An absolute
    // time held before, as for a one-time timer, is replaced by this day-relative value until
    // saveTimer converts it again.
    sweepStrategy.setStartTime(hour * 3600 + wheelMinute.getCurrentItem() * 60);
    setActionButtonsVisible(true);
  }

  final void onMinuteSelected(int minute) {
    // Same seconds-since-midnight formula, reading the hour from the other wheel.
    sweepStrategy.setStartTime(wheelHour.getCurrentItem() * 3600 + minute * 60);
    setActionButtonsVisible(true);
  }

  @Override
  public void onDestroyView() {
    // Unregistered before the view goes, matching the registration in onViewCreated.
    LocalBroadcastHelper.getInstance(getContext()).unregisterReceiver(syncReceiver);
    super.onDestroyView();
  }

  private void setupViews(View view) {
    view.findViewById(R.id.text_delete).setOnClickListener(this);
    loadingView = new LoadingView(view.findViewById(R.id.layout_loading));
    layoutSweepMethod = view.findViewById(R.id.layout_sweep_method);
    layoutRepeatMode = view.findViewById(R.id.layout_repeat_mode);
    layoutSweepMode = view.findViewById(R.id.layout_sweep_mode);
    layoutSweepPriority = view.findViewById(R.id.layout_sweep_priority);
    divider0 = view.findViewById(R.id.divider_0);
    divider3 = view.findViewById(R.id.divider_3);
    divider4 = view.findViewById(R.id.divider_4);
    textSweepMethod = layoutSweepMethod.findViewById(R.id.text_sweep_method);
    textRepeatMode = layoutRepeatMode.findViewById(R.id.text_repeat_mode);
    textSweepMode = layoutSweepMode.findViewById(R.id.text_sweep_mode);
    textSweepPriority = layoutSweepPriority.findViewById(R.id.text_sweep_priority);
    wheelHour = view.findViewById(R.id.wheel_hour);
    wheelMinute = view.findViewById(R.id.wheel_minute);
    // Cyclic wheels with seven visible rows and unit labels. The selected item index is taken as
    // the hour or minute itself by onHourSelected, onMinuteSelected and splitStartTime.
    wheelHour.setCyclic(true);
    wheelMinute.setCyclic(true);
    wheelHour.setItemsVisible(7);
    wheelMinute.setItemsVisible(7);
    wheelHour.setLabel(getString(R.string.hour_hint));
    wheelMinute.setLabel(getString(R.string.minute_hint));
    wheelHour.b(false);
    wheelMinute.b(false);
    textDelete = view.findViewById(R.id.text_delete);
    btnCancel = view.findViewById(R.id.btn_cancel);
    btnSetOk = view.findViewById(R.id.btn_set_ok);
    layoutSweepMethod.setOnClickListener(this);
    layoutRepeatMode.setOnClickListener(this);
    layoutSweepMode.setOnClickListener(this);
    layoutSweepPriority.setOnClickListener(this);
    btnCancel.setOnClickListener(this);
    btnSetOk.setOnClickListener(this);
    // Cancel and OK start hidden and appear only after a change, except for a new timer, which
    // shows them at once below.
    btnCancel.setVisibility(View.GONE);
    btnSetOk.setVisibility(View.GONE);

    if (selectedIndex == -1) {
      // A new timer starts at the second suction level and at the current hour and minute, as
      // seconds since midnight; for example, 14:05 gives 50700.
      sweepGearIndex = 1;
      textRepeatMode.setText(sweepStrategy.getName(getContext()));
      textSweepMode.setText(sweepGearNames.get(sweepGearIndex));
      Calendar calendar = Calendar.getInstance();
      int hour = calendar.get(Calendar.HOUR_OF_DAY);
      int minute = calendar.get(Calendar.MINUTE);
      sweepStrategy.setStartTime(hour * 3600 + minute * 60);
      textDelete.setVisibility(View.GONE);
      setActionButtonsVisible(true);
    } else {
      sweepGearIndex = modeStringToIndex(sweepStrategy.getWorkNoisy());
      textRepeatMode.setText(sweepStrategy.getName(getContext()));
      // The modulo keeps a saved "max" level in range when the device list has only three entries:
      // index 3 % 3 = 0 shows the first name.
      textSweepMode.setText(sweepGearNames.get(sweepGearIndex % sweepGearNames.size()));
      // Clean mode 1 hides the suction row, as in sweepMethodListener.
      layoutSweepMode.setVisibility(sweepStrategy.getCleanMode() == 1 ? View.GONE : View.VISIBLE);
      divider3.setVisibility(sweepStrategy.getCleanMode() == 1 ? View.GONE : View.VISIBLE);
    }
    textSweepMethod.setText(sweepMethodNames.get(sweepMethodIndex));
    textSweepPriority.setText(sweepStrategy.getSweepAreaDesc(getContext()));
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_cancel:
        finishHostActivity();
        break;
      case R.id.btn_set_ok:
        // When the current map id is known (not -1), a room or area task bound to another map
        // cannot be saved; the toast asks the user to reset it and nothing is sent.
        if (mapId != -1L) {
          if ((sweepStrategy.isRoomSweep() && sweepStrategy.getMapId() != mapId)) {
            ToastUtil.show(getContext(), R.string.invalid_timer_reset_room_number, Toast.LENGTH_LONG, Gravity.CENTER);
            return;
          }
          if ((sweepStrategy.isAreaSweep() && sweepStrategy.getMapId() != mapId)) {
            ToastUtil.show(getContext(), R.string.invalid_timer_reset_the_cleaning_area, Toast.LENGTH_LONG, Gravity.CENTER);
            return;
          }
        }
        // A start inside an enabled quiet hour needs confirmation. Continue saves, Cancel only
        // closes the dialog, and without a conflict the save runs at once.
        if (hasQuietHourConflict()) {
          AlertDialogFragment dialog = new AlertDialogFragment();
          dialog.setMessage(getString(R.string.sweep_plan_in_quiet_hour));
          dialog.setCancelText(getString(R.string.cancel));
          dialog.setConfirmText(getString(R.string.continue_apply));
          dialog.setActionListener(new AlertDialogFragment.ActionListener() {
            @Override
            public void onConfirm(DialogFragment fragment) {
              fragment.dismissAllowingStateLoss();
              saveTimer();
            }

            @Override
            public void onCancel(DialogFragment fragment) {
              fragment.dismissAllowingStateLoss();
            }

            @Override
            public void onDialogDismissed(DialogInterface dialog) {
            }
          });
          dialog.show(getChildFragmentManager(), "alert_set_time_dialog");
        } else {
          saveTimer();
        }
        break;
      case R.id.layout_repeat_mode: // 重复类型
        // The picker receives the names and the current row; the choice comes back through
        // repeatModeListener.
        Bundle repeatArgs = new Bundle();
        repeatArgs.putStringArrayList("display_list", repeatModeNames);
        repeatArgs.putInt("index", repeatModeIndex);
        repeatArgs.putString("title", getString(R.string.push_time));
        StringPickerListDialogFragment repeatPicker = new StringPickerListDialogFragment();
        repeatPicker.setOnItemClickListener(repeatModeListener);
        repeatPicker.setArguments(repeatArgs);
        repeatPicker.show(getChildFragmentManager(), "string_picker_dialog");
        break;
      case R.id.layout_sweep_method:
        Bundle methodArgs = new Bundle();
        methodArgs.putStringArrayList("display_list", sweepMethodNames);
        methodArgs.putInt("index", sweepMethodIndex);
        methodArgs.putString("title", getStringOrEmpty(R.string.clean_way));
        StringPickerListDialogFragment methodPicker = new StringPickerListDialogFragment();
        methodPicker.setOnItemClickListener(sweepMethodListener);
        methodPicker.setArguments(methodArgs);
        methodPicker.show(getChildFragmentManager(), "string_picker_dialog");
        break;
      case R.id.layout_sweep_mode:// 扫地机器人：扫地档位
        // The suction picker opens only when the device allows a level for timed cleaning;
        // otherwise tapping the row does nothing.
        if (isTimedSweepModeEnabled(sweeperSupport.getTimedSweepMode())) {
          Bundle gearArgs = new Bundle();
          gearArgs.putStringArrayList("display_list", sweepGearNames);
          gearArgs.putInt("index", sweepGearIndex);
          gearArgs.putString("title", getStringOrEmpty(R.string.sweep_gear));
          StringPickerListDialogFragment gearPicker = new StringPickerListDialogFragment();
          gearPicker.setArguments(gearArgs);
          gearPicker.setOnItemClickListener(sweepGearListener);
          gearPicker.show(getChildFragmentManager(), "string_picker_dialog");
        }
        break;
      case R.id.layout_sweep_priority: // 扫地机器人：清扫任务
        // Hands the whole strategy to the area screen with request 1001; the strategy it returns
        // replaces sweepStrategy in onActivityResult.
        Bundle data = new Bundle();
        data.putString("sn", deviceSn);
        data.putSerializable("data", sweepStrategy);
        FragmentsActivity.startFragmentForResult(this, "select_sweep_area", data, 1001);
        break;
      case R.id.text_delete:
        AlertDialogFragment deleteConfirm = new AlertDialogFragment();
        deleteConfirm.setMessage(getString(R.string.is_delete_sweep_plan));
        deleteConfirm.setConfirmText(getString(R.string.confirm));
        deleteConfirm.setCancelText(getString(R.string.cancel));
        deleteConfirm.setActionListener(new AlertDialogFragment.ActionListener() {

          @Override
          public void onConfirm(DialogFragment fragment) {
            fragment.dismissAllowingStateLoss();
            // Delete is hidden for new timers, so the strategy is an entry of the list. It is
            // removed by itself, so a retry after a failed send removes no other entry. The
            // shortened list is then sent as the new schedule.
            if (timerList != null) {
              timerList.remove(sweepStrategy);
            }
            Logger.error("set mTimerList=" + timerList + ", mSelectedIndex=" + selectedIndex);
            // The shortened list is sent like a save, with the loading view up and OK disabled
            // until a reply, an error or the sync broadcast.
            loadingView.postShow();
            btnSetOk.setEnabled(false);
            applySettings();
          }

          @Override
          public void onCancel(DialogFragment fragment) {
            fragment.dismissAllowingStateLoss();
          }

          @Override
          public void onDialogDismissed(DialogInterface dialog) {
          }
        });
        deleteConfirm.show(getChildFragmentManager(), "alert_set_time_dialog");
        break;
      default:
    }
  }

  /**
   * Returns true at the first quiet hour that overlaps the timer's start; a null list means no
   * conflict.
   */
  private boolean hasQuietHourConflict() {
    if (quietHoursList != null) {
      for (SweepStrategy quietHour : quietHoursList) {
        if (isOverlappingQuietHour(quietHour)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Entries that are null or not unlocked never conflict. All three values are compared as seconds
   * since midnight.
   */
  private boolean isOverlappingQuietHour(SweepStrategy quietHour) {
    if (quietHour == null || !quietHour.isUnlock()) {
      return false;
    }
    long startTime = quietHour.getStartTime();
    long endTime = quietHour.getEndTime();
    long time = sweepStrategy.getStartTime();
    Logger.error("startTime=" + startTime + ", time=" + time + ", endTime=" + endTime);
    // The start is inside and the end outside, so a timer starting exactly when a quiet hour
    // starts is a conflict, and one starting when it ends is not. Equal start and end never
    // conflict.
    if (startTime < endTime) { // 没有跨天的情况
      Logger.error("没有跨天的情况");
      return startTime <= time && time < endTime;
    } else if (startTime > endTime) { // 跨天的情况
      Logger.error("跨天的情况");
      return (startTime <= time && time < 86400L)
          || (0 <= time && time < endTime);
    } else {
      return false;
    }
  }

  /**
   * A retry after a command error or timeout runs this block again: the start time is converted
   * from the wheels' time again, and a new timer, appended once, keeps its index in timerList.
   */
  private void saveTimer() {
    if (timeUpdateEnabled) {
      // A one-time timer is stored as absolute epoch seconds: the wheel's hour and minute on
      // today's date with seconds 0. Milliseconds are not reset but are dropped by the division by
      // 1000.
      if (sweepStrategy.getMode() == 0) { // 不重复
        int[] startTimeArr = splitStartTime(sweepStrategy.getStartTime());
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, startTimeArr[0]);
        calendar.set(Calendar.MINUTE, startTimeArr[1]);
        calendar.set(Calendar.SECOND, 0);
        long time = calendar.getTimeInMillis() / 1000;
        // Now, truncated to the whole minute, so picking the current minute keeps today. At
        // 14:05:30, 14:05 stays today and 14:04 moves to tomorrow by adding 86400.
        long curTime = System.currentTimeMillis() / 1000 / 60 * 60;
        // 如果设置的时间小于当前时间，则日期为明天
        if (time < curTime) {
          time += 86400L;
        }
        sweepStrategy.setStartTime(time);
      } else if (sweepStrategy.getStartTime() > 86400L) {
        int[] startTimeArr = splitStartTime(sweepStrategy.getStartTime());
        sweepStrategy.setStartTime(startTimeArr[0] * 3600 + startTimeArr[1] * 60);
      }
      // Every saved timer is marked active and unlocked.
      sweepStrategy.setActive(true);
      sweepStrategy.setUnlock(true);
      if (timerList == null) {
        timerList = new ArrayList<>();
      }
      if (selectedIndex == -1) {
        timerList.add(sweepStrategy);
        selectedIndex = timerList.size() - 1;
      }
      Logger.error("set mTimerList=" + timerList);
    }
    // OK stays disabled until an errno from onSendCmdSuccess, onSendCmdError or showLoadError
    // re-enables it, so a second send cannot start while one is pending.
    loadingView.postShow();
    btnSetOk.setEnabled(false);
    applySettings();
  }

  @Override
  public void onSendCmdSuccess(String cmd, ErrorInfo errorInfo, String taskid) {
    Logger.error("onSendCmdSuccess(cmd=" + cmd + ", errorInfo=" + errorInfo + ", taskid=" + taskid + ")");
    // Errno 0 only means the command was accepted. The screen waits, with startTimeout running,
    // for the "set" broadcast before closing; any other errno shows the server message and
    // restores the form.
    if (errorInfo.getErrno() == 0) {
      startTimeout();
    } else {
      ToastUtil.show(getContext(), errorInfo.getErrmsg(), Toast.LENGTH_SHORT);
      loadingView.showDefault();
      btnSetOk.setEnabled(true);
    }
  }

  @Override
  public void onSendCmdError(String cmd, Throwable throwable) {
    Logger.error("onSendCmdError(cmd=" + cmd + ", throwable=" + throwable + ")");
    // On a transport failure the form is restored, so OK can be pressed again.
    ToastUtil.show(getContext(), R.string.error_network_anomaly, Toast.LENGTH_SHORT);
    loadingView.showDefault();
    btnSetOk.setEnabled(true);
  }

  @Override
  public void showLoadError() {
    // Restores the form like the other failure paths and reports a request timeout.
    super.showLoadError();
    loadingView.showDefault();
    btnSetOk.setEnabled(true);
    ToastUtil.show(getContext(), R.string.error_request_timeout, Toast.LENGTH_SHORT);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Logger.error("onActivityResult(requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data + ")");
    // Results other than RESULT_OK change nothing.
    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == 1000) {
        RepeatMode repeatMode = (RepeatMode) data.getSerializableExtra("data");
        Logger.error("repeatMode=" + repeatMode);
        // Custom repeat only replaces the period list; the row shows the returned description.
        sweepStrategy.setPeriod(repeatMode.period);
        textRepeatMode.setText(repeatMode.getDesc(getContext()));
        setActionButtonsVisible(true);
      } else if (requestCode == 1001) {
        // The returned strategy replaces the edited one. For an existing timer the list slot is
        // replaced too, since the old object is no longer the one being edited; a new timer is
        // appended later by saveTimer.
        sweepStrategy = (SweepStrategy) data.getSerializableExtra("data");
        if (selectedIndex != -1) {
          timerList.set(selectedIndex, sweepStrategy);
        }
        textSweepPriority.setText(sweepStrategy.getSweepAreaDesc(getContext()));
        setActionButtonsVisible(true);
      }
    }
  }

  /**
   * The device acknowledged the saved list ("set"), so the editor closes with the new lists.
   */
  private void refreshTimerList() {
    // The wait started in onSendCmdSuccess is stopped before the screen closes with the new lists.
    cancelTimeout();
    finishWithResult();
  }

  static void onDialogClick(DialogInterface dialog, int which) {
  }

  /**
   * Cancel and OK always change visibility together.
   */
  private void setActionButtonsVisible(boolean visible) {
    if (visible) {
      btnCancel.setVisibility(View.VISIBLE);
      btnSetOk.setVisibility(View.VISIBLE);
    } else {
      btnCancel.setVisibility(View.GONE);
      btnSetOk.setVisibility(View.GONE);
    }
  }

  private int[] splitStartTime(long startTime) {
    int hour, minute;
    // Values above one day are treated as epoch seconds of a one-time timer and read in the
    // default time zone. Smaller values are seconds since midnight; for example, 27000 gives hour
    // 7 and minute 30.
    if (startTime > 86400L) { // 类型是单次的情况
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(startTime * 1000);
      hour = calendar.get(Calendar.HOUR_OF_DAY);
      minute = calendar.get(Calendar.MINUTE);
    } else {
      hour = (int) (startTime / 3600);
      minute = (int) (startTime / 60 % 60);
    }
    return new int[]{hour, minute};
  }

  private int modeStringToIndex(String modeString) {
    // Unknown or null level strings fall back to position 1.
    if (TextUtils.equals(modeString, "auto")) {
      return 1; //自动
    } else if (TextUtils.equals(modeString, "quiet")) {
      return 0; //安静
    } else if (TextUtils.equals(modeString, "strong")) {
      return 2; // 强力
    } else if (TextUtils.equals(modeString, "max")) {
      return 3; //超级快洁
    }
    return 1;
  }

  /**
   * Maps an API repeat mode to its row in repeatModeNames: API 0 to row 0, 1 to row 3, 2 to row 1,
   * 3 to row 2, and 4 to row 4.
   */
  private int apiModeToIndex[] = {0, 3, 1, 2, 4};

  private int mapApiMode(int apiMode) {
    if (apiMode >= 0 && apiMode < apiModeToIndex.length) {
      return apiModeToIndex[apiMode];
    }
    // Out-of-range API modes show row 3 (mode_daily), the row that the fallback API mode 1 of
    // mapIndexToApiMode also maps to.
    return 3;
  }

  /**
   * Inverse of apiModeToIndex: row 1 gives API 2, row 2 gives API 3, row 3 gives API 1, and rows 0
   * and 4 keep their number.
   */
  private int indexToApiMode[] = {0, 2, 3, 1, 4};

  private int mapIndexToApiMode(int index) {
    if (index >= 0 && index < indexToApiMode.length) {
      return indexToApiMode[index];
    }
    return 1;
  }

  /**
   * Inverse of modeStringToIndex for positions 0 to 3; any other position yields null.
   */
  private String indexToModeString(int index) {
    switch (index) {
      case 0:
        return "quiet";
      case 1:
        return "auto";
      case 2:
        return "strong";
      case 3:
        return "max";
    }
    return null;
  }
}

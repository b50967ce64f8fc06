/*
 * Drives the main control screen for one robot cleaner, identified by deviceSn. onViewCreated
 * builds two presenters, a device-state controller and a MapPresenter, and both report back
 * through the SweeperListener callbacks in this class. Those callbacks refresh the status bars,
 * control buttons, side panels and map layers. Taps reach onClick and onItemClick, which switch
 * between sweep method 0 (total), 1 (room) and 2 (area), open edit sessions that end in confirm or
 * cancel, and send commands whose task ids are matched later in onCmdSent and onCmdResponse. The
 * views must exist before the presenters start, the heartbeat starts in onMapLoaded, and
 * onDestroyView undoes what onViewCreated registered.
 */
package com.qihoo.smarthome.sweeper.ui;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.huawei.hiardemo.java.MainActivity;
import com.huawei.hiardemo.java.c.FileLogger;
import com.huawei.service.api.callback.ResponseCallback;
import com.qihoo.common.LocalBroadcastHelper;
import com.qihoo.common.log.CommonUtils;
import com.qihoo.common.log.Logger;
import com.qihoo.common.widget.DensityUtil;
import com.qihoo.common.widget.TextButton;
import com.qihoo.common.widget.ToastUtil;
import com.qihoo.pushsdk.cx.PushClientHolder;
import com.qihoo.smarthome.sweeper.SweeperApplication;
import com.qihoo.smarthome.sweeper.common.AlertDialogFragment;
import com.qihoo.smarthome.sweeper.common.BaseFragment;
import com.qihoo.smarthome.sweeper.common.LocaleHelper;
import com.qihoo.smarthome.sweeper.common.PromptDialogFragment;
import com.qihoo.smarthome.sweeper.common.StatHelper;
import com.qihoo.smarthome.sweeper.common.SweeperStates;
import com.qihoo.smarthome.sweeper.common.SweeperUtils;
import com.qihoo.smarthome.sweeper.entity.MapInfo;
import com.qihoo.smarthome.sweeper.entity.PathInfo;
import com.qihoo.smarthome.sweeper.entity.SweepArea;
import com.qihoo.smarthome.sweeper.entity.SweepAreaList;
import com.qihoo.smarthome.sweeper.entity.SweepShareInfo;
import com.qihoo.smarthome.sweeper.entity.Sweeper;
import com.qihoo.smarthome.sweeper.entity.SweeperErrorEvent;
import com.qihoo.smarthome.sweeper.entity.SweeperSupport;
import com.qihoo.smarthome.sweeper.entity.quenstionbean.IntervalQuestions;
import com.qihoo.smarthome.sweeper.entity.quenstionbean.QuestionResponse;
import com.qihoo.smarthome.sweeper.entity.quenstionbean.QuestionRootBean;
import com.qihoo.smarthome.sweeper.entity.quenstionbean.Questions;
import com.qihoo.smarthome.sweeper.entity.quenstionbean.ResultQuestion;
import com.qihoo.smarthome.sweeper.huawei.DeviceApi;
import com.qihoo.smarthome.sweeper.map.MapManager;
import com.qihoo.smarthome.sweeper.map.MapView;
import com.qihoo.smarthome.sweeper.map.HistoryMapCallback;
import com.qihoo.smarthome.sweeper.map.element.PolygonShape;
import com.qihoo.smarthome.sweeper.map.element.RectangleShape;
import com.qihoo.smarthome.sweeper.map.layer.BaseLayer;
import com.qihoo.smarthome.sweeper.map.layer.ChargingPileInfo;
import com.qihoo.smarthome.sweeper.map.layer.EditableLayer;
import com.qihoo.smarthome.sweeper.map.layer.MapLayer;
import com.qihoo.smarthome.sweeper.map.layer.RoomLayer;
import com.qihoo.smarthome.sweeper.map.layer.SweepAreaLayer;
import com.qihoo.smarthome.sweeper.map.layer.VirtualWallLayer;
import com.qihoo.smarthome.sweeper.map.listener.OnShapeChangedListener;
import com.qihoo.smarthome.sweeper.map.listener.OnShapeClickListener;
import com.qihoo.smarthome.sweeper.map.listener.OnShapeSelectedListener;
import com.qihoo.smarthome.sweeper.map.shape.Shape;
import com.qihoo.smarthome.sweeper.net.entity.OTAInfo;
import com.qihoo.smarthome.sweeper.controller.MapPresenter;
import com.qihoo.smarthome.sweeper.controller.SweeperListener;
import com.qihoo.smarthome.sweeper.push.ErrorHandler;
import com.qihoo.smarthome.sweeper.state.OtaUpdateManager;
import com.qihoo.smarthome.sweeper.state.SweeperController;
import com.qihoo.smarthome.sweeper.state.SweeperMessageStore;
import com.qihoo.smarthome.sweeper.ui.dialog.SetRoomAttributeDialogFragment;
import com.qihoo.smarthome.sweeper.ui.dialog.ShipPowerSwitchDialogFragment;
import com.qihoo.smarthome.sweeper.ui.dialog.SweepStrategyGuideDialogFragment;
import com.qihoo.smarthome.sweeper.ui.more.AutoForbidAreaTipsDialogFragment;
import com.qihoo.smarthome.sweeper.ui.moreoption.MoreOptionFragment;
import com.qihoo.smarthome.sweeper.ui.panels.CleanModeSelector;
import com.qihoo.smarthome.sweeper.ui.panels.ControlButton;
import com.qihoo.smarthome.sweeper.ui.panels.ControlButtonBase;
import com.qihoo.smarthome.sweeper.ui.panels.LoadingView;
import com.qihoo.smarthome.sweeper.ui.panels.MainStatusBarPanel;
import com.qihoo.smarthome.sweeper.ui.panels.OrderSelector;
import com.qihoo.smarthome.sweeper.ui.panels.PromptBar;
import com.qihoo.smarthome.sweeper.ui.panels.SweepControlBar;
import com.qihoo.smarthome.sweeper.ui.panels.SweepMenu;
import com.qihoo.smarthome.sweeper.ui.panels.SweepMethodBar;
import com.qihoo.smarthome.sweeper.ui.panels.SweepModePanel;
import com.qihoo.smarthome.sweeper.ui.panels.TipBarView;
import com.qihoo.smarthome.sweeper.ui.panels.WaterVolumePanel;
import com.qihoo.smarthome.sweeper.ui.questionnairesurvey.AirBubbleDialog;
import com.qihoo.smarthome.sweeper.ui.sharemap.ShareMapDialogFragment;
import com.qihoo.smarthome.sweeper.ui.web.WebViewActivity;
import com.qihoo.smarthome.sweeper.user.PrefsHelper;
import com.qihoo.smarthome.sweeper2.R;
import com.qihoo360.replugin.loader.b.PluginLocalBroadcastManager;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * One instance serves several roles. It is the click listener for plain views, the SweeperListener
 * for both presenters, the map view's callback (set through setOnMapListener), and the item
 * listener that every SweepMenu and ControlButton reports to. Its callbacks therefore share the
 * fields declared below.
 */
public class MainFragmentV3 extends SweeperFragment
        implements View.OnClickListener, SweeperListener, HistoryMapCallback, ControlButtonBase.OnItemClickListener {

    /**
     * Static, so every instance of this fragment shares it. onViewCreated sets it to 30 when
     * getMaxBanArea30 returns 1 and to 15 otherwise. The add handlers compare a layer's shape
     * count against it with "<", so with a cap of 15 a layer can hold 15 shapes and the sixteenth
     * add only shows a toast.
     */
    private static int maxRegionCount = 15;
    private ImageView closeMopTipsImage;
    private TipBarView popupTipsBar;
    private LoadingView loadingBar;
    private View titleBar;
    private TextView sweeperNameText;
    private View shareButton;
    private ImageView shareIcon;
    private TextButton waterVolumeButton;
    private TextView forbidAreaTipsText;
    private TextButton sweepOrderButton;
    TextButton sweepMopButton;
    private ImageView smartAreaEntry;
    private MapView sweeperMapView;
    private View moreContainer;
    private View grayBgView;
    private View rotateMapLoadingView;
    private SweeperSupport sweeperSupport;
    /**
     * Task ids returned by the presenter. They are kept so that a later acknowledgement can be
     * matched to the request that caused it: deleteMapTaskId is checked against 21024 responses,
     * while roomAttributeTaskId and saveMapTaskId pick which toast onCmdSent shows for 26100.
     */
    private String deleteMapTaskId;
    private String waterVolumeTaskId;
    private String roomAttributeTaskId;
    /**
     * Parsed questionnaire content. fetchNpsQuestionnaire fills it from a fresh 200 response or
     * from the cached copy, and the "take survey now" action hands it to the survey page.
     */
    private QuestionRootBean questionRootBean;
    /**
     * Id of the bind-time interval chosen in fetchSurveyInterval. It is passed to the survey page
     * as "times".
     */
    private String surveyTimes;
    private String saveMapTaskId;
    private View questionnaireView;
    /**
     * 18 dp converted to pixels in onResume. A 150 ms timer then pushes it into the map presenter
     * while the fragment is resumed.
     */
    private int markerSizePx;
    private AutoForbidAreaTipsDialogFragment autoForbidAreaTipsDialog;
    /**
     * Stays null until onViewCreated. The broadcast receivers check it before use for that reason.
     */
    com.qihoo.smarthome.sweeper.controller.SweeperController sweeperPresenter;
    MapPresenter mapPresenter;
    private SweepMethodBar sweepMethodBar;
    SweepControlBar sweepControlBar;
    private ControlButton moreButton;
    private SweepMenu editButtonsBar;
    private MainStatusBarPanel mainStatusBarPanel;
    private PromptBar promptBar;
    private OrderSelector sweepOrderPanel;
    private WaterVolumePanel waterVolumePanel;
    private CleanModeSelector sweepMopPanel;
    SweepModePanel sweepModeMenu;
    private ControlButton cancelButton;
    private ControlButton confirmButton;
    private View mainStatusBarView;
    private View controlBarView;
    private View confirmBarView;
    private View mopModeTipsView;
    private View smartAreaDefaultView;
    /**
     * The same manager goes to the map view in initViews and is returned from getMapManager, so
     * the view and this callback see one instance.
     */
    private MapManager mapManager = new MapManager();
    /**
     * Gathers everything the share dialog draws, updated from several callbacks: sn, map, path
     * points, robot position, swept area and clean time.
     */
    private SweepShareInfo shareInfo = new SweepShareInfo();
    /**
     * onPathLoaded sets it when a chunk ends on the path's last point, and onSweeperStopped clears
     * it. pathPollTask waits on it before offering to share, and the heartbeat keeps fetching the
     * path while it is false.
     */
    private boolean pathCompleted = false;
    /**
     * Id of the last auto-detected forbidden area already shown to the user. It starts at -1,
     * onCreate restores it from preferences, and handleSmartForbidArea prompts only for an id that
     * differs from it.
     */
    private int smartForbidAreaId = -1;
    /**
     * Set by the unit broadcast and read in onResume, which redraws the areas in the new unit.
     * onPause clears it, so a change is applied once per return to the screen.
     */
    private boolean areaUnitChanged = false;
    /**
     * Taken from the device's smartArea flag. When false, the room tab is hidden, and
     * showShareDialog skips the smart-area guide.
     */
    private boolean smartAreaEnabled = false;
    /**
     * Empty until onViewCreated finds a sweeper. It is passed on to most pages and dialogs opened
     * from here.
     */
    private String model = "";
    private AirBubbleDialog surveyDialog = null;
    /**
     * Handles the keys sent by the more-options panel. The smart-area entry button and the
     * smart-area guide dialog also call it directly with the "smart_area" key.
     */
    private MoreOptionFragment.MoreOptionListener moreOptionListener = new MoreOptionFragment
            .MoreOptionListener() {

        @Override
        public void onOptionClick(final String key, final int position) {
            // Opening the smart-area editor needs room-sweep support and a clean id. Without a
            // clean id, a tips page opens instead. With one, the editor starts with request code
            // 1003, and onActivityResult applies the SweepAreaList it returns.
            if (TextUtils.equals(key, "smart_area")) {
                if (MainFragmentV3.this.checkFeatureSupported(MainFragmentV3.this.sweeperSupport
                        .getRoomSweep(), false)) {
                    final MapInfo mapInfo = MainFragmentV3.this.mapPresenter.getMapInfo();
                    if (mapInfo == null || TextUtils.isEmpty(mapInfo.getCleanId())) {
                        FragmentsActivity.startPage(MainFragmentV3.this.getContext(), "smart_area_tips");
                        return;
                    }
                    final Bundle arguments = new Bundle();
                    arguments.putString("sn", MainFragmentV3.this.deviceSn);
                    arguments.putSerializable("map", mapInfo);
                    FragmentsActivity.startForResult(MainFragmentV3.this, "smart_area_editer",
                            arguments, 1003);
                    // While sweep method 1 (room) is active, the room layer's editing is ended
                    // once the editor has been launched.
                    if (MainFragmentV3.this.mapPresenter.getSweepMethod() == 1) {
                        MainFragmentV3.this.mapPresenter.getRoomLayer().exitEdit();
                    }
                }
            } else if (TextUtils.equals(key, "map_restore_list")) {
                final Bundle arguments = new Bundle();
                arguments.putString("sn", MainFragmentV3.this.deviceSn);
                arguments.putString("model", MainFragmentV3.this.model);
                // cleanId is added only when a map is known. Otherwise the restore list opens with
                // just sn and model.
                final MapInfo mapInfo = MainFragmentV3.this.mapPresenter.getMapInfo();
                if (mapInfo != null) {
                    arguments.putString("cleanId", mapInfo.getCleanId());
                }
                FragmentsActivity.start(MainFragmentV3.this.getContext(), "map_restore_list", arguments);
            } else if (TextUtils.equals(key, "rotate_map")) {
                // A null sweeper passes both guards below. A sweeper reporting online 0 gets the
                // offline toast.
                final Sweeper sweeper = MainFragmentV3.this.sweeperPresenter.getSweeper();
                if (sweeper != null && sweeper.getOnline() == 0) {
                    ToastUtil.show(MainFragmentV3.this.getContext(), R.string.error_device_offline_retry_later, Toast.LENGTH_LONG);
                    return;
                }
                // States 1, 2 and 7, or any nonzero sub state, block rotation with the "can't
                // while sweeping" toast.
                if (sweeper != null && (sweeper.getState() == 1 || sweeper.getSubState() != 0 || sweeper.getState() == 7
                        || sweeper.getState() == 2)) {
                    ToastUtil.show(MainFragmentV3.this.getContext(), R.string.can_not_refresh_area_while_sweeping, Toast.LENGTH_LONG);
                    return;
                }
                final MapInfo mapInfo = MainFragmentV3.this.mapPresenter.getMapInfo();
                if (mapInfo != null) {
                    // Rotation needs an estimated area above 1, the same threshold that shows the
                    // edit bar. The request asks for 90 degrees. The spinner stays until onMapInfo
                    // sees a new map id, or until 26200 fails, times out or answers code -5.
                    if (MainFragmentV3.this.mapPresenter.getEstimatedArea() > 1) {
                        MainFragmentV3.this.sweeperPresenter.rotateMap(mapInfo.getMapId(), 90);
                        MainFragmentV3.this.rotateMapLoadingView.setVisibility(View.VISIBLE);
                    } else {
                        ToastUtil.show(MainFragmentV3.this.getContext(),
                                R.string.please_start_sweep_before_rotate_map, Toast.LENGTH_LONG);
                    }
                }
                // The stat is counted and the panel closed even when the map was too small to
                // rotate. Only the offline and busy guards above return before this point.
                StatHelper.incrementStat(MainFragmentV3.this.getContext(), "2021");
                MainFragmentV3.this.toggleMorePanel();
            } else if (TextUtils.equals(key, "deletemap")) {
                // The id is stored so that the 21024 response for this request can be matched. The
                // share icon is hidden straight away, without waiting for that reply.
                MainFragmentV3.this.deleteMapTaskId = MainFragmentV3.this.sweeperPresenter.deleteMap();
                StatHelper.incrementStat(MainFragmentV3.this.getContext(), "1056");
                MainFragmentV3.this.shareIcon.setVisibility(View.INVISIBLE);
                MainFragmentV3.this.toggleMorePanel();
            } else if (TextUtils.equals(key, "sweep_plan")) {
                final Bundle arguments = new Bundle();
                arguments.putString("sn", MainFragmentV3.this.deviceSn);
                arguments.putString("model", MainFragmentV3.this.model);
                final MapInfo mapInfo = MainFragmentV3.this.mapPresenter.getMapInfo();
                if (mapInfo != null) {
                    arguments.putLong("mapId", mapInfo.getMapId());
                }
                FragmentsActivity.start(MainFragmentV3.this.getContext(), "sweep_plan", arguments);
            } else if (TextUtils.equals(key, "general_setting")) {
                final Sweeper sweeper = MainFragmentV3.this.sweeperPresenter.getSweeper();
                final Bundle arguments = new Bundle();
                arguments.putString("sn", MainFragmentV3.this.deviceSn);
                arguments.putString("model", MainFragmentV3.this.model);
                arguments.putInt("mopStatus", sweeper.getMopStatus());
                FragmentsActivity.startForResult(MainFragmentV3.this, "general_setting", arguments, 1002);
            } else if (TextUtils.equals(key, "laboratory")) {
                final Bundle arguments = new Bundle();
                arguments.putString("sn", MainFragmentV3.this.deviceSn);
                arguments.putString("model", MainFragmentV3.this.model);
                FragmentsActivity.start(MainFragmentV3.this.getContext(), "laboratory", arguments);
            }
        }
    };
    /**
     * Registered in onViewCreated and unregistered in onDestroyView. It watches one key per
     * device.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener = new SharedPreferences
            .OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
            // The key is "<sn>_has_update". For sn "A1", only a change to "A1_has_update"
            // refreshes the badge on the more button.
            if (TextUtils.equals(key, MainFragmentV3.this.deviceSn + "_has_update")) {
                MainFragmentV3.this.moreButton.setBadgeVisible(PrefsHelper.hasUpdate(MainFragmentV3.this.getContext(),
                        MainFragmentV3.this.deviceSn));
            }
        }
    };
    /**
     * Registered through the plugin broadcast manager, unlike the three receivers below. It only
     * sets a flag; the redraw waits for refreshAreaUnit in onResume.
     */
    BroadcastReceiver unitChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            Logger.error("action=" + action);
            if (TextUtils.equals(action, "com.qihoo.smarthome.unit.changed.ACTION")) {
                MainFragmentV3.this.areaUnitChanged = true;
            }
        }
    };
    /**
     * After the push channel reconnects, it asks the device for a fresh status, since updates may
     * have been missed while it was down.
     */
    BroadcastReceiver pushConnectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            Logger.error("action=" + action);
            if (TextUtils.equals(action, "com.qihoo.smarthome.global.push.connected.ACTION")
                    && MainFragmentV3.this.sweeperPresenter != null) {
                MainFragmentV3.this.sweeperPresenter.requestStatus();
            }
        }
    };
    /**
     * Forwards the AR mode JSON extra to the presenter. Each step is also written to FileLogger.
     */
    BroadcastReceiver armModeReceiver = new BroadcastReceiver() {
        // Starts at -1, so the first broadcast is always processed, even one without a timestamp
        // extra, which reads as 0.
        private long mPrevTimeStamp = -1L;

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            Logger.error("armode action=" + action);
            FileLogger.log(MainFragmentV3.this.getContext(), "MainFragmentV3__onReceive__action==" +
                    action + "\n");
            if (TextUtils.equals(action, "com.qihoo.smarthome.ar.mode.ACTION")) {
                FileLogger.log(MainFragmentV3.this.getContext(), "MainFragmentV3__onReceive__equals_ACTION_AR_MODE\n");
                FileLogger.log(MainFragmentV3.this.getContext(), "MainFragmentV3__onReceive__(mSweeperPresenter != " +
                        "null)==" + (MainFragmentV3.this.sweeperPresenter != null) + "\n");
                if (MainFragmentV3.this.sweeperPresenter != null) {
                    // A missing timestamp extra reads as 0.
                    final long timestamp = intent.getLongExtra("timestamp", 0L);
                    FileLogger.log(MainFragmentV3.this.getContext(), "MainFragmentV3__onReceive__timestamp==" + timestamp + "\n");
                    FileLogger.log(MainFragmentV3.this.getContext(), "MainFragmentV3__onReceive__mPrevTimeStamp==" +
                            this.mPrevTimeStamp + "\n");
                    // The same AR mode broadcast is ignored when it arrives again with an unchanged timestamp
                    if (this.mPrevTimeStamp != timestamp) {
                        FileLogger.log(MainFragmentV3.this.getContext(), "MainFragmentV3__onReceive__intent.hasExtra(\"json" +
                                "str\")==" + intent.hasExtra("jsonstr") + "\n");
                        if (intent.hasExtra("jsonstr")) {
                            final String json = intent.getStringExtra("jsonstr");
                            FileLogger.log(MainFragmentV3.this.getContext(), "MainFragmentV3__onReceive__jsonString==" + json + "\n");
                            if (!TextUtils.isEmpty(json)) {
                                FileLogger.log(MainFragmentV3.this.getContext(), "MainFragmentV3__onReceive__mSweeperPresenter.setA" +
                                        "RMode\n");
                                MainFragmentV3.this.sweeperPresenter.setARMode(json);
                            }
                        }
                    }
                    // Updated after every broadcast that reaches this point, including ones
                    // without usable JSON. For timestamps 5, 5, 6, the second broadcast is ignored
                    // and the third is processed.
                    this.mPrevTimeStamp = timestamp;
                }
            }
        }
    };
    /**
     * Acts only while the area method is selected. It then re-reads the stored AR state for this
     * device, enables or disables the scan item to match, and shows the scan items.
     */
    BroadcastReceiver arStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            Logger.error("action=" + action);
            if (MainFragmentV3.this.sweepMethodBar != null && MainFragmentV3.this.sweepMethodBar.isAreaSelected()
                    && TextUtils.equals(action, "com.qihoo.smarthome.ar.state.ACTION")) {
                Logger.debug("action====" + PrefsHelper.getArState(MainFragmentV3.this.getContext(),
                        MainFragmentV3.this.deviceSn));
                MainFragmentV3.this.editButtonsBar.setScanEnabled(PrefsHelper.getArState(MainFragmentV3.this
                        .getContext(), MainFragmentV3.this.deviceSn));
                MainFragmentV3.this.editButtonsBar.showScanItems();
            }
        }
    };
    private boolean firstSweepArea = true;
    /**
     * Bridges the control bar to the presenter. The start action depends on the current sweep
     * method.
     */
    private ControlButtonBase.SweepActionListener buttonListener = new ControlButtonBase.SweepActionListener() {
        @Override
        public void onStartSweep() {
            // 1 starts a room sweep and 2 starts an area sweep. Any other value, meaning total
            // mode, goes to onAreaModifySave, which starts a plain sweep.
            final int sweepMethod = MainFragmentV3.this.mapPresenter.getSweepMethod();
            if (sweepMethod == 1) {
                MainFragmentV3.this.onRoomSweepSave();
            } else if (sweepMethod == 2) {
                MainFragmentV3.this.onAreaSweepSave();
            } else {
                MainFragmentV3.this.onAreaModifySave();
            }
        }

        @Override
        public void onPauseSweep() {
            MainFragmentV3.this.sweeperPresenter.pauseSweep();
        }

        @Override
        public void onResumeSweep() {
            MainFragmentV3.this.sweeperPresenter.resumeSweep(null);
        }

        @Override
        public void onStartCharge() {
            MainFragmentV3.this.sweeperPresenter.startCharge(null);
        }

        @Override
        public void onPauseCharge() {
            MainFragmentV3.this.sweeperPresenter.pauseCharge();
        }

        // The menu is seeded with the device's current mode before it slides in. With a null
        // sweeper it keeps whatever mode it showed last.
        @Override
        public void onModeClick() {
            final Sweeper sweeper = MainFragmentV3.this.sweeperPresenter.getSweeper();
            if (sweeper != null) {
                MainFragmentV3.this.sweepModeMenu.setMode(sweeper.getSweepMode());
            }
            MainFragmentV3.this.sweepModeMenu.slideIn();
        }
    };
    /**
     * One set of listener lambdas is shared by the virtual wall layer and the sweep area layer.
     * setRoomMode also attaches the click listener to the room layer.
     */
    private OnShapeClickListener shapeClickListener = (layer, shape) -> onShapeClick(layer, shape);
    private OnShapeSelectedListener touchDownListener = (layer, shape) -> onShapeTouchDown(layer, shape);
    private OnShapeChangedListener shapeChangedListener = (layer, shape) -> onShapeChanged(layer, shape);
    /**
     * All four are in pixels. initEdgePadding sets them from dp values, and onMapCenter applies
     * them so the map is drawn clear of the title and control bars.
     */
    private float edgePadding = 0.0f;
    private float edgePaddingSide = 0.0f;
    private float topPadding = 0.0f;
    private float bottomPadding = 0.0f;
    /**
     * Makes onMapCenter use the cached path only once, and only while no live path has arrived.
     * onPathLoaded clears it too.
     */
    private boolean pathNotLoaded = true;
    /**
     * Decremented on each 21011 response and never allowed below zero.
     */
    private int pathPendingRequests = 0;
    /**
     * Kept so the power-switch dialog is created only once and can be dismissed when the switch
     * state changes.
     */
    private ShipPowerSwitchDialogFragment shipPowerSwitchDialog = null;
    private Gson gson = new Gson();
    /**
     * Makes autoExtendSmartArea act only once for the life of this fragment instance, on the first
     * 20002 event that arrives after a completed sweep.
     */
    private boolean firstExtendSmartArea = true;
    /**
     * Cleared once the strategy guide dialog has been shown.
     */
    private boolean strategyGuidePending = true;
    /**
     * Posted 1.5 s after a completed sweep stops. It then checks every 500 ms until the final path
     * chunk has arrived.
     */
    private Runnable pathPollTask = new Runnable() {
        @Override
        public void run() {
            Logger.error("run() -> mPathCompleted=" + MainFragmentV3.this.pathCompleted);
            // The share dialog opens with the completion title, and the loop ends because nothing
            // is reposted.
            if (MainFragmentV3.this.pathCompleted) {
                MainFragmentV3.this.showShareDialog("清扫完成啦!");
                return;
            }
            // onDestroyView removes this callback, which stops the loop if the path never
            // completes.
            MainFragmentV3.this.sweeperMapView.postDelayed(this, 500L);
            Logger.error("run() -> mViewSweeperMap.postDelayed(this, 500);");
        }
    };
    // Requests path updates every 1.5 s and renews the 60 s heartbeat once every 16 runs
    private Runnable heartBeatTask = new Runnable() {
        private int heartBeatCount = 0;

        @Override
        public void run() {
            // The path is fetched only when the device reports online == 1, and either the path is
            // incomplete or the state is 1, 2 or 7. An idle robot with a complete path gets no
            // fetch, but the heartbeat counter still advances.
            final Sweeper sweeper = MainFragmentV3.this.sweeperPresenter.getSweeper();
            if (sweeper != null && sweeper.getOnline() == 1 && (!MainFragmentV3.this.pathCompleted || sweeper.getState() == 1
                    || sweeper.getState() == 2 || sweeper.getState() == 7)) {
                MainFragmentV3.this.sweeperPresenter.fetchPath();
            }
            // Count 0 sends the heartbeat and moves to 1. Counts 1 to 14 just increment. Count 15
            // resets to 0, so the next run sends again. That is one send per 16 runs, or every 24
            // s at 1.5 s per run.
            if (this.heartBeatCount == 0) {
                Logger.info("sendHeartBeat(60)");
                MainFragmentV3.this.sweeperPresenter.sendHeartBeat(60);
                ++this.heartBeatCount;
            } else if (this.heartBeatCount >= 15) {
                this.heartBeatCount = 0;
            } else {
                ++this.heartBeatCount;
            }
            // The task reposts itself, so it keeps running until stopHeartBeat removes it. Each
            // startHeartBeat without a prior stop queues another chain, which is why onPathLoaded
            // stops before it starts.
            MainFragmentV3.this.sweeperMapView.postDelayed(this, 1500L);
        }
    };
    /**
     * -1 matches no real sub state, so the first updateSweepMethodTab call always picks a tab.
     */
    private int lastSubState = -1;
    /**
     * The more panel starts hidden. toggleMorePanel flips this flag, and interceptBackPress reads
     * it.
     */
    private boolean panelHidden = true;
    private String surveyInterval = null;
    private List<Questions> questionList = new ArrayList<Questions>();
    /**
     * 1440 minutes is 86,400,000 ms, one day. showQuestionnaire uses it as the normal delay before
     * the survey bubble opens itself again.
     */
    private final long oneDayMillis = 1440L * 60 * 1000;
    private final long oneWeekMillis = 10080L * 60 * 1000;
    /**
     * Created with Handler(Callback), so it uses the looper of the thread that constructs the
     * fragment. The network callbacks send their show and hide results through it.
     */
    private Handler surveyHandler;

    public MainFragmentV3() {
        this.surveyHandler = new Handler(new Handler.Callback() {
            @Override
            @RequiresApi(api = 23)
            public boolean handleMessage(@NonNull Message message) {
                switch (message.what) {
                    case 1:
                        // Message 1 shows the survey entry. When the stored next time has already
                        // passed, it also opens the bubble by simulating a tap.
                        MainFragmentV3.this.questionnaireView.setVisibility(View.VISIBLE);
                        // showQuestionnaire moves the next time a day ahead, or a week on "later",
                        // so the automatic open happens at most once per interval.
                        if (PrefsHelper.getQuestionnaireNextTime(MainFragmentV3.this.getContext())
                                <= System.currentTimeMillis()) {
                            MainFragmentV3.this.questionnaireView.performClick();
                        }
                        break;
                    case 2:
                        MainFragmentV3.this.questionnaireView.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
                return false;
            }

        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        Logger.error("onCreate()");
        super.onCreate(bundle);
        this.shareInfo.setSn(this.deviceSn);
        LocalBroadcastHelper.getInstance(this.getContext())
                .sendBroadcast(new Intent("com.qihoo.smarthome.global.checkPushService"));
        // Restored so that an auto forbidden area already shown in an earlier session is not
        // prompted again.
        this.smartForbidAreaId = PrefsHelper.getSmartForbidAreaId(this.getContext(), this.deviceSn);
    }

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, @Nullable final Bundle bundle) {
        Logger.error("onCreateView()");
        // initViews must run here, before onViewCreated, because onViewCreated configures the
        // panels it creates.
        final View root = layoutInflater.inflate(R.layout.fragment_main_v3, viewGroup, false);
        this.initViews(root);
        // Posted so that it runs after layout. Before layout the container height is 0, and
        // translating by it would leave the panel on screen.
        root.post(this::hideMorePanel);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        Logger.error("onViewCreated()");
        // Both presenters get this fragment as their listener and are built only after the views
        // exist, because their callbacks write straight to those views.
        this.sweeperPresenter = new com.qihoo.smarthome.sweeper.controller.SweeperController(this.deviceSn, this);
        this.mapPresenter = new MapPresenter(this.deviceSn, this);
        // With auto load on, the map presenter fetches map data by itself once started.
        this.mapPresenter.setAutoLoad(true);
        this.sweeperPresenter.start();
        this.mapPresenter.start();
        final Sweeper sweeper = this.sweeperPresenter.getSweeper();
        if (sweeper != null) {
            this.model = sweeper.getModel();
        }
        // The virtual wall and sweep area layers share the same click, touch-down and change
        // listeners, so one set of handlers serves both edit sessions.
        final VirtualWallLayer virtualWallLayer = this.mapPresenter.getVirtualWallLayer();
        virtualWallLayer.setOnShapeClickListener(this.shapeClickListener);
        virtualWallLayer.setOnTouchDownListener(this.touchDownListener);
        virtualWallLayer.setOnShapeChangedListener(this.shapeChangedListener);
        final RoomLayer roomLayer = this.mapPresenter.getRoomLayer();
        final SweepAreaLayer sweepAreaLayer = this.mapPresenter.getSweepAreaLayer();
        sweepAreaLayer.setOnShapeClickListener(this.shapeClickListener);
        sweepAreaLayer.setOnTouchDownListener(this.touchDownListener);
        sweepAreaLayer.setOnShapeChangedListener(this.shapeChangedListener);
        // The count label follows the layer only in area method and outside editing.
        // onSweepCountClick updates the label itself.
        sweepAreaLayer.setOnSweepCountChangedListener(count -> this.updateAreaMode(sweepAreaLayer, count));
        this.mapPresenter.setOnSmartAreaCreatedListener(
                (mapInfo, sweepAreaList) -> this.onSmartAreaCreated(mapInfo, sweepAreaList));
        // This SweeperController is the one from the state package. The sweeperPresenter field's
        // type has the same simple name but comes from the controller package, which is why that
        // field is written fully qualified.
        this.sweeperSupport = SweeperController.querySweeperSupport(this.deviceSn);
        if (this.sweeperSupport != null) {
            // A device that reports getMaxBanArea30() == 1 allows 30 shapes per layer; any other
            // value keeps 15.
            maxRegionCount = this.sweeperSupport.getMaxBanArea30() == 1 ? 30 : 15;
            this.smartAreaEnabled = this.sweeperSupport.getSmartArea() == 1;
            // Without smart areas the room tab is hidden. It then cannot reach the room branch of
            // onClick.
            if (!this.smartAreaEnabled) {
                this.sweepMethodBar.setRoomTabVisible(false);
            }
            this.editButtonsBar.setTitle(this.model);
            // Each edit item follows one capability flag. Forbidden areas are enabled by any
            // nonzero mopBanArea, while save map, count and wall need exactly 1.
            this.editButtonsBar.setForbidAreaEnabled(this.sweeperSupport.getMopBanArea() != 0);
            this.editButtonsBar.setSaveMapEnabled(this.sweeperSupport.getSaveMap() == 1);
            this.editButtonsBar.setCountEnabled(this.sweeperSupport.getSetRoomAttrib() == 1);
            this.editButtonsBar.setWallEnabled(this.sweeperSupport.getVirtualWall() == 1);
            this.sweepModeMenu.setMaxModeSupported(this.sweeperSupport.getMaxMode() != 0);
            // GONE marks an unsupported feature. showSweepTabs restores the mop button only from
            // INVISIBLE, so a GONE mop button stays hidden.
            this.waterVolumeButton.setVisibility(this.sweeperSupport.getWaterPump() == 0 ? View.GONE : View.VISIBLE);
            this.sweepMopButton.setVisibility(this.sweeperSupport.getMop() == 0 ? View.GONE : View.VISIBLE);
            roomLayer.setWaterPumpSupported(this.sweeperSupport.getWaterPump() != 0);
        }
        // A pending update shows the badge and may show the forced-update prompt at once.
        // Otherwise the badge is cleared.
        if (PrefsHelper.hasUpdate(this.getContext(), this.deviceSn)) {
            this.moreButton.setBadgeVisible(true);
            this.checkFirmwareUpdate();
        } else {
            this.moreButton.setBadgeVisible(false);
        }
        // The listener keeps the badge in sync when the update flag changes later.
        PrefsHelper.getPreferences(this.getContext()).registerOnSharedPreferenceChangeListener(this.preferenceChangeListener);
        final Bundle arguments = new Bundle();
        arguments.putString("sn", this.deviceSn);
        // The options panel is a child fragment. Its option clicks come back through
        // moreOptionListener.
        final MoreOptionFragment fragment = new MoreOptionFragment();
        fragment.setArguments(arguments);
        fragment.setListener(this.moreOptionListener);
        fragment.setOnCloseListener(MainFragmentV3::onMorePanelClosed);
        // commitAllowingStateLoss lets the transaction go through even if state has already been
        // saved.
        this.getChildFragmentManager().beginTransaction()
                .replace(R.id.layout_more_container, fragment).commitAllowingStateLoss();
        // Each registration here is matched by an unregistration in onDestroyView, through the
        // same manager.
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.qihoo.smarthome.unit.changed.ACTION");
        PluginLocalBroadcastManager.registerReceiver(PluginLocalBroadcastManager.getInstance(this.getContext()),
                this.unitChangedReceiver, filter);
        LocalBroadcastHelper.getInstance(this.getContext())
                .registerReceiver(this.pushConnectedReceiver, new IntentFilter("com.qihoo.smarthome.global.push.connected.ACTION"));
        LocalBroadcastHelper.getInstance(this.getContext())
                .registerReceiver(this.armModeReceiver, new IntentFilter("com.qihoo.smarthome.ar.mode.ACTION"));
        LocalBroadcastHelper.getInstance(this.getContext())
                .registerReceiver(this.arStateReceiver, new IntentFilter("com.qihoo.smarthome.ar.state.ACTION"));
        // The charging pile tip shows until its action is tapped, which turns it off for this
        // device.
        if (PrefsHelper.isShowChargingPileTips(this.getContext(), this.deviceSn)) {
            this.popupTipsBar.show(this.getStringOrEmpty(R.string.permanent_tips_for_charging_piles), this::onChargingPileTipsClick);
        }
        // Pixel paddings are computed before the map first centres. Total mode is the starting
        // method until the device reports a sub state.
        this.initEdgePadding(this.getContext());
        this.setTotalMode();
        // The first check runs 8 s after view creation, then every 6 s on the main thread. The
        // stream ends at DESTROY_VIEW.
        Flowable.interval(8L, 6L, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .compose(this.observeEvent(BaseFragment.Event.DESTROY_VIEW)).subscribe(this::checkPushConnection);
        Logger.debug("getQuestionSubmit>>>>>" + PrefsHelper.getQuestionSubmit(this.getContext()));
        // INVISIBLE keeps the entry's space while the fetch decides. A stored submit value of "0"
        // starts the fetch, and any other value removes the entry.
        this.questionnaireView.setVisibility(View.INVISIBLE);
        if (TextUtils.equals(PrefsHelper.getQuestionSubmit(this.getContext()), "0")) {
            this.fetchSurveyInterval();
        } else {
            this.questionnaireView.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the layer's sweep count to the menu label only in area method (2) and when the layer
     * is not being edited.
     */
    private void updateAreaMode(final SweepAreaLayer sweepAreaLayer, final int count) {
        if (this.mapPresenter.getSweepMethod() == 2 && !sweepAreaLayer.isEditing()) {
            this.editButtonsBar.setSweepCount(count);
        }
    }

    /**
     * The map presenter reports a newly built room list. It is sent to the device under the map's
     * clean id.
     */
    private void onSmartAreaCreated(final MapInfo mapInfo, final SweepAreaList sweepAreaList) {
        Logger.error("setOnSmartAreaCreatedListener(mapInfo=" + mapInfo + ", sweepAreaList=" + sweepAreaList + ")");
        this.sweeperPresenter.createSmartArea(mapInfo.getCleanId(), sweepAreaList);
    }

    /**
     * Hides the tip and turns it off for this device, so it does not come back on later views.
     */
    private void onChargingPileTipsClick(final View view) {
        this.popupTipsBar.hide();
        PrefsHelper.setShowChargingPileTips(this.getContext(), this.deviceSn, false);
    }

    /**
     * The tick value is ignored. The push connection is checked only when the network is
     * available.
     */
    private void checkPushConnection(final Long n) {
        final boolean available = SweeperUtils.isNetworkAvailable(this.getContext());
        Logger.error("isNetworkAvailable=" + available);
        if (available) {
            Logger.error("PushClientHolder.checkConn()");
            PushClientHolder.checkConn();
        }
    }

    //清扫完成后弹出share分享的dialog
    private void showShareDialog(final String title) {
        // Nothing happens unless the fragment is attached, a sweeper is known and an activity
        // exists, because the dialogs need the activity's fragment manager.
        final Sweeper sweeper = this.sweeperPresenter.getSweeper();
        if (this.isAdded() && sweeper != null && this.getActivity() != null) {
            final PointF sweeperPos = new PointF(sweeper.getPosX(), sweeper.getPosY());
            // The first record of a robot that finds rooms shows the smart-area guide instead.
            if (this.smartAreaEnabled && PrefsHelper.isFirstShowSmartAreaGuide(this.getContext(), this.deviceSn)) {
                // The flag is cleared before the guide is shown, so the guide appears once per
                // device. Its action opens the smart-area editor through the options listener.
                PrefsHelper.setFirstShowSmartAreaGuide(this.getContext(), this.deviceSn, false);
                com.qihoo.smarthome.sweeper.ui.dialog.SmartAreaGuideDialogFragment.show(this.getActivity().getSupportFragmentManager(),
                        this.shareInfo, () -> this.moreOptionListener.onOptionClick("smart_area", 0));
                return;
            }
            // The rating dialog decides for itself whether it is due. The share dialog always
            // follows, with the current sweep method.
            com.qihoo.smarthome.sweeper.ui.dialog.UserRatingDialogFragment.showIfDue(this.getChildFragmentManager(), this.getContext(), this.deviceSn, this.model);
            // The title is null when the share icon is tapped and set when pathPollTask opens the
            // dialog.
            ShareMapDialogFragment.showDialog(this.getActivity().getSupportFragmentManager(), this.shareInfo, sweeperPos, true, title,
                    this.mapPresenter.getSweepMethod());
            StatHelper.incrementStat(this.getContext(), "1025");
        }
    }

    /**
     * Does nothing unless the unit broadcast arrived while away. It then reloads the unit and
     * redraws the swept and map areas with it.
     */
    private void refreshAreaUnit(final Context context) {
        Logger.error("onAreaUnitChanged() -> mIsAreaUnitChanged=" + this.areaUnitChanged);
        if (this.areaUnitChanged) {
            this.mainStatusBarPanel.refreshUnit();
            final Sweeper sweeper = this.sweeperPresenter.getSweeper();
            if (sweeper != null) {
                this.mainStatusBarPanel.setSweepArea(sweeper.getArea());
            }
            this.mainStatusBarPanel.setMapArea(this.mapPresenter.getEstimatedArea());
        }
    }

    @Override
    public boolean interceptBackPress() {
        if (this.sweepOrderPanel.isVisible()) {
            this.sweepOrderPanel.slideOut();
            return true;
        }
        if (this.waterVolumePanel.isVisible()) {
            this.waterVolumePanel.slideOut();
            return true;
        }
        if (this.sweepMopPanel.isVisible()) {
            this.sweepMopPanel.slideOut();
            return true;
        }
        if (this.sweepModeMenu.isVisible()) {
            this.sweepModeMenu.slideOut();
            return true;
        }
        if (!this.panelHidden) {
            this.toggleMorePanel();
            return true;
        }
        return false;
    }

    /**
     * Hides the more panel at once, with no animation. The more panel sits one full height below
     * its place and is fully transparent.
     */
    final void hideMorePanel() {
        this.panelHidden = true;
        this.moreContainer.setTranslationY(this.moreContainer.getHeight());
        this.moreContainer.setAlpha(0.0f);
        this.grayBgView.setVisibility(View.GONE);
    }

    /**
     * The forced-update prompt shows only when all of these hold. The device is online, the OTA
     * result has hasNew == 1 and isForce == 3, and the stored prompt state for this pair of
     * current and target versions is 1.
     */
    private void checkFirmwareUpdate() {
        final OTAInfo.Result result = OtaUpdateManager.getInstance(this.deviceSn).getResult();
        final Sweeper sweeper = this.sweeperPresenter.getSweeper();
        if (sweeper != null && sweeper.getOnline() != 0) {
            if (result != null && result.getHasNew() == 1 && result.getIsForce() == 3) {
                if (PrefsHelper.getUpdatePromptState(this.getContext(), this.deviceSn, sweeper.getFirmwareVersionCode(),
                        result.getVersionCode()) == 1) {
                    // Setting the state to 2 before showing makes the prompt appear once per
                    // version pair.
                    PrefsHelper.setUpdatePromptState(this.getContext(), this.deviceSn, sweeper.getFirmwareVersionCode(),
                            result.getVersionCode(), 2);
                    new AlertDialogFragment.Builder()
                            .withMessage(this.getString(R.string.detected_new_verion_tips))
                            .withConfirmText(this.getString(R.string.update_now))
                            .withCancelText(this.getString(R.string.cancel))
                            .withClickListener(this::onUpdateDialogClick).build()
                            .show(this.getChildFragmentManager(), "alert_prompt_update_dialog");
                }
            }
        }
    }

    /**
     * The positive button opens the firmware update page for this device.
     */
    final void onUpdateDialogClick(final DialogInterface dialogInterface, final int which) {
        // Any other button just closes the dialog.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            final Bundle arguments = new Bundle();
            arguments.putString("sn", this.deviceSn);
            FragmentsActivity.start(this.getContext(), "firmware_update", arguments);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.surveyDialog != null) {
            this.surveyDialog.dismiss();
            this.surveyDialog = null;
        }
    }

    @Override
    public void onDestroyView() {
        Logger.error("onDestroyView()");
        PluginLocalBroadcastManager.unregisterReceiver(PluginLocalBroadcastManager.getInstance(this.getContext()),
                this.unitChangedReceiver);
        LocalBroadcastHelper.getInstance(this.getContext()).unregisterReceiver(this.pushConnectedReceiver);
        LocalBroadcastHelper.getInstance(this.getContext()).unregisterReceiver(this.armModeReceiver);
        LocalBroadcastHelper.getInstance(this.getContext()).unregisterReceiver(this.arStateReceiver);
        // Both self-reposting tasks are removed before the presenters stop, so no queued run calls
        // into a stopped presenter.
        this.sweeperMapView.removeCallbacks(this.pathPollTask);
        this.stopHeartBeat();
        this.mapPresenter.stop();
        this.sweeperPresenter.stop();
        this.popupTipsBar.disposeRequest();
        PrefsHelper.getPreferences(this.getContext()).unregisterOnSharedPreferenceChangeListener(this.preferenceChangeListener);
        super.onDestroyView();
    }

    /**
     * Looks up the views and wraps sub-layouts in panel helpers. The item-based helpers get this
     * fragment as listener, and the selectors get method references.
     */
    private void initViews(final View inflate) {
        inflate.findViewById(R.id.button_back).setOnClickListener(this);
        this.grayBgView = inflate.findViewById(R.id.view_gray_bg);
        this.grayBgView.setOnClickListener(this);
        this.rotateMapLoadingView = inflate.findViewById(R.id.layout_rotate_map_loading);
        this.moreContainer = inflate.findViewById(R.id.layout_more_container);
        this.shareButton = inflate.findViewById(R.id.button_share);
        this.shareButton.setOnClickListener(this);
        this.shareIcon = inflate.findViewById(R.id.iv_share);
        this.shareIcon.setOnClickListener(this);
        // The share icon starts invisible. onMapRectChanged shows it only on tablet layouts with a
        // non-empty map.
        this.shareIcon.setVisibility(View.INVISIBLE);
        this.sweepOrderButton = inflate.findViewById(R.id.text_sweep_order);
        this.sweepOrderButton.setOnClickListener(this);
        this.waterVolumeButton = inflate.findViewById(R.id.text_water_volume);
        this.waterVolumeButton.setOnClickListener(this);
        this.sweepMopButton = inflate.findViewById(R.id.text_sweep_mop);
        this.sweepMopButton.setOnClickListener(this);
        this.forbidAreaTipsText = inflate.findViewById(R.id.text_forbid_area_tips);
        this.forbidAreaTipsText.setOnClickListener(this);
        this.smartAreaEntry = inflate.findViewById(R.id.btn_smart_area_entry);
        this.smartAreaEntry.setOnClickListener(this);
        this.sweeperMapView = inflate.findViewById(R.id.view_sweeper_map);
        // The map view reports back through the map callbacks implemented here.
        this.sweeperMapView.setMapManager(this.mapManager);
        this.sweeperMapView.setOnMapListener(this);
        this.closeMopTipsImage = inflate.findViewById(R.id.image_close_mop_tips);
        this.closeMopTipsImage.setOnClickListener(this);
        // onItemClick tells these apart by object identity, so the instances created here are the
        // ones it compares against.
        this.editButtonsBar = new SweepMenu(inflate.findViewById(R.id.layout_edit_buttons_bar), this);
        this.cancelButton = new ControlButton(inflate.findViewById(R.id.layout_cancel),
                R.drawable.icon_button_cancel, R.string.cancel, this);
        this.confirmButton = new ControlButton(inflate.findViewById(R.id.layout_confirm),
                R.drawable.icon_button_confirm, R.string.effective_immediately, this);
        this.mainStatusBarView = inflate.findViewById(R.id.layout_main_status_bar);
        this.controlBarView = inflate.findViewById(R.id.layout_control_bar);
        this.confirmBarView = inflate.findViewById(R.id.layout_confirm_bar);
        this.mopModeTipsView = inflate.findViewById(R.id.layout_main_mop_mode_tips);
        this.smartAreaDefaultView = inflate.findViewById(R.id.layout_smart_area_default);
        this.popupTipsBar = new TipBarView(inflate.findViewById(R.id.layout_popup_tips));
        this.loadingBar = new LoadingView(inflate.findViewById(R.id.layout_loading));
        this.loadingBar.setClickableState(true);
        this.titleBar = inflate.findViewById(R.id.layout_title_bar);
        this.sweeperNameText = inflate.findViewById(R.id.text_sweeper_name);
        this.sweeperNameText.setOnClickListener(this);
        this.sweepMethodBar = new SweepMethodBar(inflate.findViewById(R.id.layout_sweep_method_bar), this);
        this.promptBar = new PromptBar(inflate.findViewById(R.id.layout_prompt_bar));
        this.mainStatusBarPanel = new MainStatusBarPanel(this.mainStatusBarView);
        // The control bar reports start, pause, charge and mode actions through buttonListener,
        // not through onItemClick.
        this.sweepControlBar = new SweepControlBar(this.controlBarView, this.buttonListener);
        // Each selector is created with its own apply callback. That callback runs when a choice
        // is made in the panel.
        this.sweepOrderPanel = new OrderSelector(inflate.findViewById(R.id.layout_select_sweep_order),
                this::onSweepOrderToggle);
        this.waterVolumePanel = new WaterVolumePanel(inflate.findViewById(R.id.layout_select_water_volume),
                this::onWaterVolumeClick);
        this.sweepMopPanel = new CleanModeSelector(inflate.findViewById(R.id.layout_select_sweep_mop),
                this::onSweepMopClick);
        this.sweepModeMenu = new SweepModePanel(inflate.findViewById(R.id.layout_sweep_mode_menu), this::applySweepMode);
        this.sweepModeMenu.setListener(this::onSweepModeMenuShown);
        this.moreButton = new ControlButton(inflate.findViewById(R.id.layout_more),
                R.drawable.button_more_selector_v3, this.getString(R.string.more), this);
        this.questionnaireView = inflate.findViewById(R.id.questionnaire_survey);
        this.questionnaireView.setOnClickListener(this);
    }

    /**
     * Flips between automatic and custom room order for the loaded room list, then closes the
     * panel. With no room list it only closes.
     */
    private void onSweepOrderToggle(final ControlButtonBase controlButtonBase) {
        if (!this.sweepOrderButton.isEnabled()) {
            // Disabled while the sub state is 6, set in onSweeperStatusChanged.
            ToastUtil.showAtGravity(this.getContext(), R.string.stop_sweep_before_change_sweep_order, Toast.LENGTH_LONG, Gravity.CENTER);
            this.sweepOrderPanel.slideOut();
            return;
        }
        final RoomLayer roomLayer = this.mapPresenter.getRoomLayer();
        // Unsaved room edits are discarded before the order is flipped and applied.
        roomLayer.resetEdit();
        final SweepAreaList sweepAreaList = roomLayer.getSweepAreaList();
        if (sweepAreaList != null) {
            // The value is inverted. A list in auto order becomes custom, and the label and icon
            // switch to the custom pair.
            final boolean autoOrder = !sweepAreaList.isAutoOrder();
            sweepAreaList.setAutoOrder(autoOrder);
            roomLayer.applyOrder();
            this.updateSweepOrderLabel(autoOrder);
        }
        // The panel closes on every path out of this method.
        this.sweepOrderPanel.slideOut();
    }

    private void onWaterVolumeClick(final ControlButtonBase controlButtonBase) {
        this.applyWaterVolume();
    }

    private void onSweepMopClick(final ControlButtonBase controlButtonBase) {
        this.applySweepMop();
    }

    private void onSweepModeMenuShown(final boolean shown) {
        this.sweepControlBar.setModeMenuShown(shown);
    }

    /**
     * The first water change made in room method shows a one-time notice. Confirming calls this
     * method again; the first-time flag is already cleared, so the second call takes the else
     * branch and sends the setting.
     */
    private void applyWaterVolume() {
        // The flag is cleared before the dialog is shown. Dismissing the dialog still counts as
        // the first time.
        if (this.sweepMethodBar.isRoomSelected() && PrefsHelper.isFirstSetWater(this.getContext())) {
            PrefsHelper.setFirstSetWater(this.getContext(), false);
            new AlertDialogFragment.Builder()
                    .withMessage(this.getString(R.string.first_set_water_volume))
                    .withClickListener(this::onWaterVolumeConfirm).build()
                    .show(this.getChildFragmentManager(), "dialog_set_water_volume");
        } else {
            final Sweeper device = this.sweeperPresenter.getSweeper();
            // Mop status 0, labelled sweep only in updateSweepStatus, takes no water setting. The
            // toast tells an offline device apart from a missing tank.
            if (device.getMopStatus() == 0) {
                if (device.getOnline() == 0) {
                    ToastUtil.showAtGravity(this.getContext(), R.string.error_device_offline_retry_later, Toast.LENGTH_LONG, Gravity.CENTER);
                } else {
                    ToastUtil.showAtGravity(this.getContext(), R.string.install_water_tank_and_mop_first, Toast.LENGTH_LONG, Gravity.CENTER);
                }
            } else {
                // The water value goes out together with the current method name ("smart", "total"
                // or "area").
                this.waterVolumeTaskId = this.sweeperPresenter.setWaterVolume(this.waterVolumePanel.getWater(),
                        this.getSweepModeName());
            }
        }
        // The panel closes whether or not a command was sent.
        this.waterVolumePanel.slideOut();
    }

    final void onWaterVolumeConfirm(final DialogInterface dialogInterface, final int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            this.applyWaterVolume();
        }
    }

    /**
     * Compares the device's mop status with the selected mode. Moving from 0 to 1 or 2, or from 1
     * or 2 to 0, only shows an information dialog. Moving between 1 and 2 sends a command.
     */
    private void applySweepMop() {
        final Sweeper device = this.sweeperPresenter.getSweeper();
        if (device != null) {
            final int mopStatus = device.getMopStatus();
            final int selected = this.sweepMopPanel.getMode();
            // No change between the current and selected mode sends nothing. A null device also
            // sends nothing, and only the panel closes.
            if (mopStatus != selected) {
                if (mopStatus == 0 && selected == 1) {
                    this.showMopModeDialog(this.getString(R.string.set_sweep_mop_mode_tips_1));
                } else if (mopStatus == 0 && selected == 2) {
                    this.showMopModeDialog(this.getString(R.string.set_sweep_mop_mode_tips_2));
                } else if ((mopStatus == 1 || mopStatus == 2) && selected == 0) {
                    this.showMopModeDialog(this.getString(R.string.set_sweep_mop_mode_tips_3));
                } else if (selected == 2) {
                    this.sweeperPresenter.setMopMode(true);
                } else if (selected == 1) {
                    this.sweeperPresenter.setMopMode(false);
                }
            }
        }
        this.sweepMopPanel.slideOut();
    }

    /**
     * A single-button notice. Its click handler is empty, so the button only closes the dialog.
     */
    private void showMopModeDialog(final String message) {
        new AlertDialogFragment.Builder().withMessage(message).withMessageCentered(true)
                .withDefaultButtons(false).withConfirmText(this.getStringOrEmpty(R.string.I_know))
                .withClickListener(MainFragmentV3::onDialogAccept).build()
                .show(this.getChildFragmentManager(), "dialog_set_sweep_mop_mode");
    }

    /**
     * Uses the same one-time notice pattern as water volume. The confirm path calls this method
     * again, which then sends the mode.
     */
    private void applySweepMode(final int mode) {
        if (this.sweepMethodBar.isRoomSelected() && PrefsHelper.isFirstSetMode(this.getContext())) {
            PrefsHelper.setFirstSetMode(this.getContext(), false);
            new AlertDialogFragment.Builder()
                    .withMessage(this.getString(R.string.first_set_mode_tips))
                    .withClickListener((dialogInterface, which) -> this.onSweepModeConfirm(mode, dialogInterface, which))
                    .build().show(this.getChildFragmentManager(), "dialog_set_sweep_mode");
        } else {
            // The spinner is shown before the command is sent. onSweepModeChanged shows it again
            // while 21022 is pending.
            this.sweepControlBar.showModeLoading();
            this.sweeperPresenter.setSweepMode(mode, this.getSweepModeName());
        }
        this.sweepModeMenu.slideOut();
    }

    private void onSweepModeConfirm(final int mode, final DialogInterface dialogInterface, final int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            this.applySweepMode(mode);
        }
    }

    /**
     * The tabs are checked in this order: room, total, area. The first selected one gives the
     * name, and none selected gives "".
     */
    private String getSweepModeName() {
        if (this.sweepMethodBar.isRoomSelected()) {
            return "smart";
        }
        if (this.sweepMethodBar.isTotalSelected()) {
            return "total";
        }
        if (this.sweepMethodBar.isAreaSelected()) {
            return "area";
        }
        return "";
    }

    @Override
    @SuppressLint({"CheckResult"})
    public void onResume() {
        super.onResume();
        Logger.error("onResume()");
        // 18 dp; at a density of 3 this is 54 px.
        this.markerSizePx = DensityUtil.dp2px(this.getContext(), 18.0F);
        // Over the first 3 s after resume, the timer fires at 1000, 1150, … 2950 ms, which is 14
        // times.
        Flowable.interval(1000L, 150L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .compose(this.observeEvent(BaseFragment.Event.PAUSE)).subscribe(this::updateMarkerSize);
        this.sweeperMapView.postInvalidate();
        this.refreshAreaUnit(this.getContext());
        // Once the survey has been submitted, the entry is hidden on every resume.
        if (TextUtils.equals(PrefsHelper.getQuestionSubmit(this.getContext()), "1")) {
            this.questionnaireView.setVisibility(View.GONE);
        }
    }

    /**
     * The tick value is ignored. The same size is applied on every tick.
     */
    private void updateMarkerSize(final Long n) {
        this.mapPresenter.setMarkerSize(this.markerSizePx);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The map is paused and its selection dropped, so no shape stays selected on return.
        this.areaUnitChanged = false;
        this.mapPresenter.pauseMap();
        this.mapPresenter.clearSelection();
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.btn_smart_area_entry:
                this.moreOptionListener.onOptionClick("smart_area", 0);
                break;
            case R.id.button_back:
                this.finishHostActivity();
                break;
            case R.id.button_share: {
                // The device settings page gets the current mop status.
                final Sweeper device = this.sweeperPresenter.getSweeper();
                final Bundle bundle = new Bundle();
                bundle.putString("sn", this.deviceSn);
                bundle.putString("model", this.model);
                bundle.putInt("mopStatus", device.getMopStatus());
                // Request code 1001 (general_setting uses 1002). An OK result unbinds the device in
                // onActivityResult.
                FragmentsActivity.startForResult(this, "device_setting", bundle, 1001);
                break;
            }
            case R.id.image_close_mop_tips:
                this.mopModeTipsView.setVisibility(View.GONE);
                PrefsHelper.setShowMopTips(this.getContext(), this.deviceSn, false);
                break;
            case R.id.iv_share:
                this.showShareDialog(null);
                break;
            // A tap on the survey entry opens the bubble and pushes the next automatic open a day
            // ahead.
            case R.id.questionnaire_survey:
                this.showQuestionnaire();
                break;
            case R.id.text_forbid_area_tips: {
                final Bundle bundle = new Bundle();
                bundle.putString("model", this.model);
                // The forbidden area prompt is built from the support flags, so it can describe
                // mop and mop-ban capability.
                bundle.putInt("mop", this.sweeperSupport.getMop());
                bundle.putInt("mopBanArea", this.sweeperSupport.getMopBanArea());
                final PromptDialogFragment promptDialogFragment = new PromptDialogFragment();
                promptDialogFragment.setArguments(bundle);
                promptDialogFragment.show(this.getChildFragmentManager(), "dialog_prompt_forbid_area_tips");
                break;
            }
            // The mop panel opens only for an online device, seeded with its mop status. An
            // offline device gets a toast, and a null device gets nothing.
            case R.id.text_sweep_mop: {
                final Sweeper device = this.sweeperPresenter.getSweeper();
                if (device != null) {
                    // The break inside this branch skips the offline toast below.
                    if (device.getOnline() != 0) {
                        this.sweepMopPanel.setMode(device.getMopStatus());
                        this.sweepMopPanel.slideIn();
                        break;
                    }
                    ToastUtil.showAtGravity(this.getContext(), R.string.error_device_offline_retry_later, Toast.LENGTH_LONG, Gravity.CENTER);
                }
                break;
            }
            case R.id.text_sweep_order: {
                // The order panel opens only once the room layer has a list, showing that list's
                // current auto-order flag.
                final SweepAreaList sweepAreaList = this.mapPresenter.getRoomLayer().getSweepAreaList();
                if (sweepAreaList != null) {
                    this.sweepOrderPanel.setAutoOrder(sweepAreaList.isAutoOrder());
                    this.sweepOrderPanel.slideIn();
                }
                break;
            }
            // The panel is seeded with the device's current water level before it slides in.
            case R.id.text_water_volume:
                // A null sweeper does nothing, as for the mop button.
                if (this.sweeperPresenter.getSweeper() != null) {
                    this.waterVolumePanel.setWater(this.sweeperPresenter.getSweeper().getWater());
                    this.waterVolumePanel.slideIn();
                }
                break;
            case R.id.view_gray_bg:
                this.toggleMorePanel();
                break;
            default:
                break;
        }
        // Room tab: needs room-sweep support, a method other than room, an online device and a
        // non-empty map. The checks run left to right and stop at the first failure, so only one
        // toast is shown.
        if (this.sweepMethodBar.isRoomTab(view.getId())) {
            if (this.checkFeatureSupported(this.sweeperSupport.getRoomSweep(), false) && this.mapPresenter.getSweepMethod() != 1
                    && this.checkDeviceOnline() && !this.checkEmptyMap()) {
                final Sweeper device = this.sweeperPresenter.getSweeper();
                // While state is 1, switching asks first. The confirm handler pauses the sweep,
                // then switches.
                if (device != null && device.getState() == 1) {
                    new AlertDialogFragment.Builder()
                            .withMessage(this.getStringOrEmpty(R.string.switch_room_sweep_pause_current_sweeping_tips))
                            .withClickListener(this::onRoomSwitchConfirm).build()
                            .show(this.getChildFragmentManager(), "dialog_switch_sweep_method_tips");
                } else {
                    this.setRoomMode();
                }
            }
        } else if (this.sweepMethodBar.isTotalTab(view.getId())) {
            // The total tab has no empty-map check, so total mode can be chosen with an empty map.
            if (this.mapPresenter.getSweepMethod() != 0 && this.checkDeviceOnline()) {
                final Sweeper device = this.sweeperPresenter.getSweeper();
                if (device != null && device.getState() == 1) {
                    new AlertDialogFragment.Builder()
                            .withMessage(this.getStringOrEmpty(R.string.switch_total_sweep_pause_current_sweeping_tips))
                            .withClickListener(this::onTotalSwitchConfirm).build()
                            .show(this.getChildFragmentManager(), "dialog_switch_sweep_method_tips");
                } else {
                    this.setTotalMode();
                }
            }
        } else if (this.sweepMethodBar.isAreaTab(view.getId()) && this.mapPresenter.getSweepMethod() != 2
                && this.checkDeviceOnline() && !this.checkEmptyMap()) {
            // The area tab has the same online and non-empty map guards as the room tab, and the
            // same confirm-then-pause step while state is 1.
            final Sweeper device = this.sweeperPresenter.getSweeper();
            if (device != null && device.getState() == 1) {
                new AlertDialogFragment.Builder()
                        .withMessage(this.getStringOrEmpty(R.string.switch_area_sweep_pause_current_sweeping_tips))
                        .withClickListener(this::onAreaSwitchConfirm).build()
                        .show(this.getChildFragmentManager(), "dialog_switch_sweep_method_tips");
            } else {
                this.setAreaMode();
            }
        }
    }

    /**
     * Only the positive button pauses and switches. Any other button leaves the current tab in
     * place.
     */
    final void onRoomSwitchConfirm(final DialogInterface dialogInterface, final int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            this.sweeperPresenter.pauseSweep();
            this.setRoomMode();
        }
    }

    final void onTotalSwitchConfirm(final DialogInterface dialogInterface, final int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            this.sweeperPresenter.pauseSweep();
            this.setTotalMode();
        }
    }

    final void onAreaSwitchConfirm(final DialogInterface dialogInterface, final int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            this.sweeperPresenter.pauseSweep();
            this.setAreaMode();
        }
    }

    /**
     * Returns true when the map is empty, after showing the empty-map toast.
     */
    private boolean checkEmptyMap() {
        final boolean empty = this.mapPresenter.isMapEmpty();
        if (empty) {
            ToastUtil.show(this.getContext(), R.string.empty_map_tips, Toast.LENGTH_LONG);
        }
        return empty;
    }

    /**
     * A null sweeper counts as offline and gets the same toast.
     */
    private boolean checkDeviceOnline() {
        final Sweeper sweeper = this.sweeperPresenter.getSweeper();
        if (sweeper != null && sweeper.getOnline() != 0) {
            return true;
        }
        ToastUtil.show(this.getContext(), R.string.error_device_offline_retry_later, Toast.LENGTH_LONG);
        return false;
    }

    /**
     * Switches to room method. A map with a clean id shows the rooms and the sweep tabs. Without a
     * clean id, a placeholder replaces the map and the tabs are hidden.
     */
    private void setRoomMode() {
        Logger.error("setRoomMode()");
        this.sweepMethodBar.selectRoom();
        this.mapPresenter.setRoomMode();
        // Rooms can be toggled only in this method. Total and area mode set this listener to null.
        this.mapPresenter.getRoomLayer().setOnShapeClickListener(this.shapeClickListener);
        final MapInfo mapInfo = this.mapPresenter.getMapInfo();
        // A clean id means rooms exist for the map. onRoomSweepSave reads the map view's
        // visibility set here to choose between a room sweep and a plain sweep.
        if (mapInfo != null && !TextUtils.isEmpty(mapInfo.getCleanId())) {
            this.editButtonsBar.showCountItems();
            this.smartAreaDefaultView.setVisibility(View.GONE);
            this.sweeperMapView.setVisibility(View.VISIBLE);
            this.showSweepTabs();
            this.smartAreaEntry.setVisibility(View.VISIBLE);
        } else {
            this.editButtonsBar.showDefaultItems();
            this.smartAreaDefaultView.setVisibility(View.VISIBLE);
            this.sweeperMapView.setVisibility(View.GONE);
            this.hideSweepTabs();
            this.smartAreaEntry.setVisibility(View.GONE);
        }
        this.sweeperMapView.postInvalidate();
    }

    /**
     * Switches to total method. The map is shown, the save-map items appear, the rooms are not
     * clickable and the smart-area entry is hidden.
     */
    private void setTotalMode() {
        Logger.error("setTotalMode()");
        this.sweepMethodBar.selectTotal();
        this.mapPresenter.setTotalMode();
        // With no listener, taps on rooms do nothing in total mode.
        this.mapPresenter.getRoomLayer().setOnShapeClickListener(null);
        this.editButtonsBar.showSaveMapItems();
        this.smartAreaDefaultView.setVisibility(View.GONE);
        this.sweeperMapView.setVisibility(View.VISIBLE);
        this.sweeperMapView.postInvalidate();
        this.showSweepTabs();
        this.smartAreaEntry.setVisibility(View.GONE);
    }

    /**
     * Switches to area method. The edit items depend on the sweep area layer's data, which may not
     * be loaded yet, so a polling runnable decides them.
     */
    private void setAreaMode() {
        Logger.error("setAreaMode()");
        final SweepAreaLayer areaLayer = this.mapPresenter.getSweepAreaLayer();
        this.sweepMethodBar.selectArea();
        this.mapPresenter.setAreaMode();
        // The scan item's enabled state is read from stored AR state only when AR is supported.
        if (this.sweeperPresenter.isArSupported(this.getContext())) {
            this.editButtonsBar.setScanEnabled(PrefsHelper.getArState(this.getContext(), this.deviceSn));
        }
        // Waits for the area layer data, then opens the editor when no area exists yet
        this.sweeperMapView.postDelayed(new Runnable() {
            // Each attempt is 10 ms apart, and the limit is 500 attempts, about 5 s. If the data
            // never loads, or the method leaves area first, the poll stops without changing the
            // items.
            private int tryCount = 0;

            @Override
            public void run() {
                Logger.error("setAreaMode -> tryCount=" + this.tryCount);
                // The method is checked again on each run, so leaving area mode during the wait
                // cancels the poll.
                if (MainFragmentV3.this.mapPresenter.getSweepMethod() == 2 && this.tryCount < 500) {
                    Logger.error("setAreaMode -> sweepAreaLayer.isDataLoaded()=" + areaLayer.isDataLoaded());
                    if (areaLayer.isDataLoaded()) {
                        // With no areas, one default area is added at the map view's size and edit
                        // mode starts. Area mode then opens straight into editing.
                        if (areaLayer.getShapes().size() == 0) {
                            MainFragmentV3.this.mapPresenter.setAreaEditMode();
                            areaLayer.setEditing(true);
                            areaLayer.addArea(MainFragmentV3.this.sweeperMapView.getWidth(),
                                    MainFragmentV3.this.sweeperMapView.getHeight());
                            areaLayer.refresh();
                            MainFragmentV3.this.editButtonsBar.showAreaItems();
                        } else if (areaLayer.isEditPending()) {
                            MainFragmentV3.this.mapPresenter.setAreaEditMode();
                            areaLayer.refresh();
                            MainFragmentV3.this.editButtonsBar.showAreaItems();
                        } else {
                            MainFragmentV3.this.mapPresenter.setAreaMode();
                            MainFragmentV3.this.editButtonsBar.showScanItems();
                        }
                    } else {
                        ++this.tryCount;
                        MainFragmentV3.this.sweeperMapView.postDelayed(this, 10L);
                    }
                }
            }
        }, 1L);
        // The count label is set at once from the layer, before the poll above finishes.
        this.editButtonsBar.setSweepCount(areaLayer.getSweepCount());
        this.mapPresenter.getRoomLayer().setOnShapeClickListener(null);
        this.smartAreaDefaultView.setVisibility(View.GONE);
        this.sweeperMapView.setVisibility(View.VISIBLE);
        this.sweeperMapView.postInvalidate();
        this.showSweepTabs();
        this.smartAreaEntry.setVisibility(View.GONE);
    }

    /**
     * Shows the sweep tabs. The mop button is restored only from INVISIBLE, the state
     * hideSweepTabs leaves, so a mop button removed as unsupported (GONE) stays hidden.
     */
    private void showSweepTabs() {
        if (this.sweepMopButton.getVisibility() == View.INVISIBLE) {
            this.sweepMopButton.setVisibility(View.VISIBLE);
        }
        // Water volume is shown only for devices with a water pump.
        if (this.sweeperSupport.getWaterPump() != 0) {
            this.waterVolumeButton.setVisibility(View.VISIBLE);
        }
        // The order button shows only in room method.
        this.sweepOrderButton.setVisibility(this.mapPresenter.getSweepMethod() != 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * Hides the sweep tabs. The mop button becomes INVISIBLE, not GONE, so showSweepTabs can tell
     * it apart from an unsupported mop.
     */
    private void hideSweepTabs() {
        if (this.sweepMopButton.getVisibility() == View.VISIBLE) {
            this.sweepMopButton.setVisibility(View.INVISIBLE);
        }
        this.waterVolumeButton.setVisibility(View.GONE);
        this.sweepOrderButton.setVisibility(View.GONE);
        this.mopModeTipsView.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(final ControlButtonBase controlButtonBase) {
        Logger.error("onButtonClick(holder=" + controlButtonBase + ")");
        final VirtualWallLayer virtualWallLayer = this.mapPresenter.getVirtualWallLayer();
        final SweepAreaLayer sweepAreaLayer = this.mapPresenter.getSweepAreaLayer();
        final RoomLayer roomLayer = this.mapPresenter.getRoomLayer();
        // The room attribute dialog gets the current room list, whether the robot is sweeping and
        // whether it has a water pump. Its result goes to updateAreaAttribute.
        if (controlButtonBase == this.editButtonsBar.strategyItem) {
            final Bundle arguments = new Bundle();
            arguments.putSerializable("data", roomLayer.getSweepAreaList());
            arguments.putBoolean("isSweeping", SweeperStates.isSweeping(this.sweeperPresenter.getSweeper()));
            arguments.putBoolean("supportWaterPump", this.sweeperSupport.getWaterPump() != 0);
            final SetRoomAttributeDialogFragment dialogFragment = new SetRoomAttributeDialogFragment();
            dialogFragment.setListener((sweepAreaList, b) -> this.updateAreaAttribute(roomLayer, sweepAreaList, b));
            dialogFragment.setArguments(arguments);
            dialogFragment.show(this.getChildFragmentManager(), "dialog_set_sweep_attribute");
        } else {
            if (controlButtonBase == this.editButtonsBar.saveMapItem) {
                // Saving needs a map with a cleanId2. Without one, a single-button notice asks the
                // user to finish a sweep first.
                if (this.isShowSaveMapButton(this.mapPresenter.getMapInfo())) {
                    new AlertDialogFragment.Builder().withMessage(this.getString(R.string.save_map_tips))
                            .withMessageCentered(true).withClickListener(this::onSaveMapConfirm).build()
                            .show(this.getChildFragmentManager(), "dialog_save_map");
                } else {
                    new AlertDialogFragment.Builder()
                            .withMessage(this.getString(R.string.save_map_after_sweep_completed))
                            .withMessageCentered(true).withDefaultButtons(false)
                            .withConfirmText(this.getStringOrEmpty(R.string.confirm))
                            .withClickListener(MainFragmentV3::onDialogIgnore).build()
                            .show(this.getChildFragmentManager(), "dialog_clean_first");
                }
            } else if (controlButtonBase == this.editButtonsBar.setForbidItem) {
                // Only an explicit offline report blocks entry. A null sweeper still enters wall
                // editing.
                final Sweeper sweeper = this.sweeperPresenter.getSweeper();
                if (sweeper != null && sweeper.getOnline() == 0) {
                    ToastUtil.show(this.getContext(), R.string.error_device_offline_retry_later, Toast.LENGTH_LONG);
                    return;
                }

                //跳转到修改禁区那里
                this.editButtonsBar.showWallItems();
                // Entering forbidden-area editing swaps the status and control bars for the
                // confirm bar and disables the tabs. onConfirmClick and onCancelClick undo these
                // steps.
                this.sweepMethodBar.setTabsEnabled(false);
                this.mainStatusBarView.setVisibility(View.GONE);
                this.controlBarView.setVisibility(View.GONE);
                this.confirmBarView.setVisibility(View.VISIBLE);
                this.mapPresenter.getRoomLayer().setOnShapeClickListener(null);
                // The wall layer enters edit at the map view's size. The sweep area layer is
                // disabled and deselected, so taps reach only the wall layer.
                virtualWallLayer.enterEdit(this.sweeperMapView.getWidth(), this.sweeperMapView.getHeight());
                virtualWallLayer.refresh();
                // While the forbidden-area tips text is visible, updateSweepStatus skips its tab
                // updates. That keeps status callbacks from bringing the tabs back during editing.
                sweepAreaLayer.setEnabled(false);
                sweepAreaLayer.setShapesSelected(false);
                this.smartAreaEntry.setVisibility(View.GONE);
                this.forbidAreaTipsText.setVisibility(View.VISIBLE);
                this.hideSweepTabs();
                // Guide key 4 is stored as a first-time flag. On the first entry the tips dialog
                // opens by calling onClick with the tips text view.
                if (PrefsHelper.isFirstGuide(this.getContext(), 4)) {
                    PrefsHelper.setFirstGuide(this.getContext(), 4, false);
                    this.onClick(this.forbidAreaTipsText);
                }
            } else if (controlButtonBase == this.editButtonsBar.editAreaItem) {
                this.onAreaEditClick();
            } else if (controlButtonBase == this.cancelButton) {
                this.onCancelClick(virtualWallLayer, sweepAreaLayer);
            } else if (controlButtonBase == this.confirmButton) {
                this.onConfirmClick(virtualWallLayer, sweepAreaLayer);
            } else if (controlButtonBase == this.editButtonsBar.forbidItem) {
                this.onForbidAddClick(virtualWallLayer);
            } else if (controlButtonBase == this.editButtonsBar.mopForbidItem) {
                this.onMopForbidAddClick(virtualWallLayer);
            } else if (controlButtonBase == this.editButtonsBar.virtualWallItem) {
                this.onVirtualWallAddClick(virtualWallLayer);
            } else if (controlButtonBase == this.editButtonsBar.addAreaItem) {
                this.onAreaAddClick(sweepAreaLayer);
            } else if (controlButtonBase == this.editButtonsBar.countItem) {
                this.onSweepCountClick(sweepAreaLayer);
            } else if (controlButtonBase == this.editButtonsBar.scanItem) {
                this.onArScanClick(sweepAreaLayer);
            }
        }
        // The stat is counted each time the panel is toggled from this button.
        if (controlButtonBase == this.moreButton) {
            this.toggleMorePanel();
            StatHelper.incrementStat(this.getContext(), "1007");
        }
    }

    /**
     * Checks run in order, and the first failure shows its toast. The order is offline, firmware
     * updating, state 6, low battery in state 3 or 9, then low battery in general. A null sweeper
     * does nothing.
     */
    private void onArScanClick(final SweepAreaLayer sweepAreaLayer) {
        final Sweeper sweeper = this.sweeperPresenter.getSweeper();
        if (sweeper != null) {
            if (sweeper.getOnline() == 0) {
                ToastUtil.show(this.getContext(), R.string.hint_device_offline_cannot_enter_ar_scan, Toast.LENGTH_SHORT);
                return;
            }
            if (sweeper.getFirmwareUpdating() == 1) {
                ToastUtil.show(this.getContext(), R.string.hint_device_upgrade_cannot_enter_ar_scan, Toast.LENGTH_SHORT);
                return;
            }
            if (sweeper.getState() == 6) {
                ToastUtil.show(this.getContext(), R.string.hint_device_anomaly_cannot_enter_ar_scan, Toast.LENGTH_SHORT);
                return;
            }
            // In state 3 or 9 the battery must be at least 30. For example, 25 in state 3 is
            // refused, while 25 in state 1 passes, since only values below 15 fail the general
            // check.
            if ((sweeper.getState() == 3 || sweeper.getState() == 9) && sweeper.getBatteryUse() < 30) {
                ToastUtil.show(this.getContext(), R.string.hint_low_battery_cannot_enter_ar_scan, Toast.LENGTH_SHORT);
                return;
            }
            if (sweeper.getBatteryUse() < 15) {
                ToastUtil.show(this.getContext(), R.string.hint_low_battery_cannot_enter_ar_scan, Toast.LENGTH_SHORT);
                return;
            }
            // The AR activity is started with the area layer's sweep count.
            final Intent intent = new Intent(this.getContext(), MainActivity.class);
            intent.putExtra("sweep_count", sweepAreaLayer.getSweepCount());
            this.startActivity(intent);
        }
    }

    /**
     * Toggles between one and two passes. The layer and the label change together, and any other
     * count is left as is.
     */
    private void onSweepCountClick(final SweepAreaLayer sweepAreaLayer) {
        final int sweepCount = sweepAreaLayer.getSweepCount();
        if (sweepCount == 1) {
            sweepAreaLayer.setSweepCount(2);
            this.editButtonsBar.setSweepCount(2);
        } else if (sweepCount == 2) {
            sweepAreaLayer.setSweepCount(1);
            this.editButtonsBar.setSweepCount(1);
        }
    }

    /**
     * Areas are counted against the cap on the sweep area layer alone.
     */
    private void onAreaAddClick(final SweepAreaLayer sweepAreaLayer) {
        if (sweepAreaLayer.getShapes().size() < maxRegionCount) {
            sweepAreaLayer.addArea(this.sweeperMapView.getWidth(), this.sweeperMapView.getHeight());
            sweepAreaLayer.refresh();
        } else {
            ToastUtil.showText(this.getContext(), this.getString(R.string.area_max_count,
                    Integer.valueOf(maxRegionCount)), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Walls, forbidden areas and mop forbidden areas all live in the virtual wall layer, so they
     * share one cap. With a cap of 15, ten walls plus five forbidden areas block further adds of
     * every kind.
     */
    private void onVirtualWallAddClick(final VirtualWallLayer virtualWallLayer) {
        if (virtualWallLayer.getShapes().size() < maxRegionCount) {
            virtualWallLayer.addVirtualWall(this.sweeperMapView.getWidth(), this.sweeperMapView.getHeight());
            virtualWallLayer.refresh();
        } else {
            ToastUtil.showText(this.getContext(), this.getString(R.string.region_max_count,
                    Integer.valueOf(maxRegionCount)), Toast.LENGTH_SHORT);
        }
    }

    /**
     * true marks the new forbidden area as mop-only. onForbidAddClick passes false.
     */
    private void onMopForbidAddClick(final VirtualWallLayer virtualWallLayer) {
        if (virtualWallLayer.getShapes().size() < maxRegionCount) {
            virtualWallLayer.addForbidArea(this.sweeperMapView.getWidth(), this.sweeperMapView.getHeight(), true);
            virtualWallLayer.refresh();
        } else {
            ToastUtil.showText(this.getContext(), this.getString(R.string.region_max_count,
                    Integer.valueOf(maxRegionCount)), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Adds a regular forbidden area, counted against the same shared cap.
     */
    private void onForbidAddClick(final VirtualWallLayer virtualWallLayer) {
        if (virtualWallLayer.getShapes().size() < maxRegionCount) {
            virtualWallLayer.addForbidArea(this.sweeperMapView.getWidth(), this.sweeperMapView.getHeight(), false);
            virtualWallLayer.refresh();
        } else {
            ToastUtil.showText(this.getContext(), this.getString(R.string.region_max_count,
                    Integer.valueOf(maxRegionCount)), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Enters area editing with the same bar swap as wall editing. The tabs are hidden and disabled
     * until confirm or cancel.
     */
    private void onAreaEditClick() {
        this.editButtonsBar.showAreaItems();
        this.sweepMethodBar.setTabsEnabled(false);
        this.mainStatusBarView.setVisibility(View.GONE);
        this.controlBarView.setVisibility(View.GONE);
        this.confirmBarView.setVisibility(View.VISIBLE);
        this.hideSweepTabs();
        this.mapPresenter.getSweepAreaLayer().startEdit();
        this.mapPresenter.getSweepAreaLayer().refresh();
    }

    /**
     * Applies whichever edit sessions are open, then restores the normal bars and re-enters the
     * current method. Both checks can return early, leaving the user in edit mode.
     */
    private void onConfirmClick(final VirtualWallLayer virtualWallLayer, final SweepAreaLayer sweepAreaLayer) {
        if (virtualWallLayer.isEditing()) {
            final ChargingPileInfo chargingPile = this.mapPresenter.getChargingPile();
            if (chargingPile.exists()) {
                // With a charging pile on the map, any forbidden rectangle, or any polygon, that
                // contains its position stops the save and shows the warning. Rectangles that are
                // not forbidden areas are skipped.
                for (final Shape shape : virtualWallLayer.getShapes()) {
                    // Non-forbidden rectangles skip the containment test through continue.
                    if (shape instanceof RectangleShape) {
                        final RectangleShape rectangleShape = (RectangleShape) shape;
                        if (rectangleShape.isForbidArea() && rectangleShape.contains(chargingPile.getPosition())) {
                            this.showChargingPileWarning();
                            return;
                        }
                        continue;
                    }
                    if (shape instanceof PolygonShape && ((PolygonShape) shape).contains(chargingPile.getPosition())) {
                        this.showChargingPileWarning();
                        return;
                    }
                }
            }
            // Wall edits are committed to the layer and sent together with the current sweep
            // areas.
            virtualWallLayer.applyEdit();
            this.sweeperPresenter.setForbidAreas(virtualWallLayer.getForbidAreas(), sweepAreaLayer.getAreas(), null);
        }
        // An empty area list stops the confirm with a toast and keeps the edit open.
        if (sweepAreaLayer.isEditing()) {
            final List<SweepArea> areas = sweepAreaLayer.getAreas();
            if (areas.size() == 0) {
                ToastUtil.show(this.getContext(), R.string.area_sweep_error_empty_area, Toast.LENGTH_LONG);
                return;
            }
            // The second argument is true only when the robot is already sweeping and the areas
            // changed.
            this.sweeperPresenter.startAreaSweep(areas,
                    SweeperStates.isSweeping(this.sweeperPresenter.getSweeper()) && sweepAreaLayer.hasChanges(), null);
            sweepAreaLayer.applyEdit();
        }
        // Re-entering the method rebuilds the tabs and items that the edit session had hidden.
        this.sweepMethodBar.setTabsEnabled(true);
        this.mainStatusBarView.setVisibility(View.VISIBLE);
        this.controlBarView.setVisibility(View.VISIBLE);
        this.confirmBarView.setVisibility(View.GONE);
        // The method values are 1 room, 0 total, and anything else area.
        if (this.mapPresenter.getSweepMethod() == 1) {
            this.setRoomMode();
        } else if (this.mapPresenter.getSweepMethod() == 0) {
            this.setTotalMode();
        } else {
            this.setAreaMode();
        }
        this.forbidAreaTipsText.setVisibility(View.GONE);
        this.updateSweepStatus(this.sweeperPresenter.getSweeper());
    }

    /**
     * Leaves any edit session without sending anything. The bars come back, and the current method
     * is re-entered as on confirm.
     */
    private void onCancelClick(final VirtualWallLayer virtualWallLayer, final SweepAreaLayer sweepAreaLayer) {
        this.sweepMethodBar.setTabsEnabled(true);
        this.mainStatusBarView.setVisibility(View.VISIBLE);
        this.controlBarView.setVisibility(View.VISIBLE);
        this.confirmBarView.setVisibility(View.GONE);
        if (this.mapPresenter.getSweepMethod() == 1) {
            this.setRoomMode();
        } else if (this.mapPresenter.getSweepMethod() == 0) {
            this.setTotalMode();
        } else {
            // Area edits are discarded before setAreaMode runs its data check.
            sweepAreaLayer.resetEdit();
            this.setAreaMode();
        }
        // Wall edits are discarded in every method, since wall editing can start from any of them.
        virtualWallLayer.resetEdit();
        this.forbidAreaTipsText.setVisibility(View.GONE);
        this.updateSweepStatus(this.sweeperPresenter.getSweeper());
    }

    /**
     * Saves the edited room list under the map's clean id and shows it on the room layer straight
     * away, without waiting for the reply. Without a clean id nothing happens.
     */
    private void updateAreaAttribute(final RoomLayer roomLayer, final SweepAreaList sweepAreaList, final boolean reset) {
        final MapInfo mapInfo = this.mapPresenter.getMapInfo();
        if (mapInfo != null && !TextUtils.isEmpty(mapInfo.getCleanId())) {
            this.roomAttributeTaskId = this.sweeperPresenter.saveSmartArea(mapInfo.getCleanId(),
                    mapInfo.getMapId(), "areaModify", sweepAreaList);
            // When reset is true the task id is cleared, so the 26100 ack for this save shows no
            // room_attribute_saved toast.
            if (reset) {
                this.roomAttributeTaskId = "";
            }
            // The local room list is replaced before the device responds.
            roomLayer.setSweepAreaList(sweepAreaList);
        }
    }

    /**
     * Saves the map with its smart rooms, or with default rooms named from the room_title array
     * when it has none. The task id is kept for the 26100 toast.
     */
    final void onSaveMapConfirm(final DialogInterface dialogInterface, final int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            final MapInfo mapInfo = this.mapPresenter.getMapInfo();
            // Uses getCleanId2, the same value isShowSaveMapButton checks.
            if (mapInfo != null && !TextUtils.isEmpty(mapInfo.getCleanId2())) {
                // A null smart area means rooms have never been set for this map.
                final SweepAreaList smartArea = mapInfo.getSmartArea();
                final SweepAreaList sweepAreaList = smartArea == null
                        ? this.mapPresenter.createDefaultRooms(mapInfo, this.getResources().getStringArray(R.array.room_title))
                        : smartArea;
                this.saveMapTaskId = this.sweeperPresenter.saveSmartArea(mapInfo.getCleanId2(), mapInfo.getMapId(),
                        "saveMap", sweepAreaList);
            }
        }
    }

    /**
     * Start for total mode: a plain sweep with no area or room list.
     */
    final void onAreaModifySave() {
        this.sweeperPresenter.startSweep();
        this.refreshAfterAction();
    }

    /**
     * Start for room mode. A visible map means rooms exist, so the selected rooms are swept. A
     * hidden map, the no-rooms placeholder, starts a plain sweep and switches to total.
     */
    final void onRoomSweepSave() {
        final RoomLayer roomLayer = this.mapPresenter.getRoomLayer();
        // The visibility set by setRoomMode decides the branch.
        if (this.sweeperMapView.getVisibility() == View.VISIBLE) {
            final SweepAreaList sweepAreaList = roomLayer.getSweepAreaList();
            if (sweepAreaList != null) {
                // No active room resets the start button, so it does not stay in its loading
                // state, and shows a toast.
                if (sweepAreaList.getActiveIds().size() == 0) {
                    this.sweepControlBar.resetStartButton();
                    ToastUtil.show(this.getContext(), R.string.room_sweep_error_empty_room, Toast.LENGTH_LONG);
                } else {
                    roomLayer.exitEdit();
                    this.sweeperPresenter.startRoomSweep(this.mapPresenter.getMapInfo().getCleanId(), sweepAreaList);
                }
            }
        } else {
            // Without rooms, a full sweep starts and the tab moves to total to match it.
            this.sweeperPresenter.startSweep();
            this.setTotalMode();
        }
        this.refreshAfterAction();
    }

    /**
     * Start for area mode. No areas resets the start button and shows a toast. Otherwise the sweep
     * starts, editing ends and the scan items return.
     */
    final void onAreaSweepSave() {
        final SweepAreaLayer sweepAreaLayer = this.mapPresenter.getSweepAreaLayer();
        final List<SweepArea> areas = sweepAreaLayer.getAreas();
        if (areas.size() == 0) {
            this.sweepControlBar.resetStartButton();
            ToastUtil.show(this.getContext(), R.string.area_sweep_error_empty_area, Toast.LENGTH_LONG);
        } else {
            this.sweeperPresenter.startAreaSweep(areas, false, null);
            // Editing is turned off before applyEdit.
            sweepAreaLayer.setEditing(false);
            sweepAreaLayer.applyEdit();
            this.editButtonsBar.showScanItems();
        }
        this.refreshAfterAction();
    }

    /**
     * Room taps toggle a room in or out of the selection. Taps on the area or wall layers select a
     * shape only if it is clickable, then redraw and notify.
     */
    private void onShapeClick(final MapLayer layer, final Shape shape) {
        Logger.error("onClick(layer=" + layer + ", shape=" + shape + ")");
        final BaseLayer baseLayer = (BaseLayer) layer;
        if (layer == this.mapPresenter.getRoomLayer()) {
            final RoomLayer roomLayer = (RoomLayer) baseLayer;
            final Sweeper sweeper = this.sweeperPresenter.getSweeper();
            // Rooms cannot be changed while the state is 1.
            if (sweeper != null && sweeper.getState() == 1) {
                ToastUtil.show(this.getContext(), R.string.pause_sweep_before_edit_room, Toast.LENGTH_LONG);
                return;
            }
            // Outside edit mode, the edit state is reset before the first toggle, so the toggle
            // starts from the saved selection.
            if (!roomLayer.isEditing()) {
                roomLayer.resetEdit();
            }
            roomLayer.toggleRoom(shape);
        } else if (layer == this.mapPresenter.getSweepAreaLayer() || layer == this.mapPresenter.getVirtualWallLayer()) {
            final EditableLayer editableLayer = (EditableLayer) baseLayer;
            // Shapes that are neither rectangles nor polygons are ignored.
            if (shape instanceof RectangleShape) {
                if (((RectangleShape) shape).isClickable()) {
                    editableLayer.selectShape(shape);
                    editableLayer.refresh();
                    editableLayer.notifyChanged();
                }
            } else if (shape instanceof PolygonShape && ((PolygonShape) shape).isClickable()) {
                editableLayer.selectShape(shape);
                editableLayer.refresh();
                editableLayer.notifyChanged();
            }
        }
    }

    /**
     * Clears every selection in the layer, then selects the touched shape, so at most one shape
     * per layer is selected after a touch.
     */
    private static void onShapeTouchDown(final MapLayer layer, final Shape shape) {
        Logger.error("onTouchDown(layer=" + layer + ", shape=" + shape + ")");
        ((BaseLayer) layer).setShapesSelected(false);
        shape.setSelected(true);
    }

    /**
     * Runs after a shape is moved or resized. The shape is updated, then checked against the
     * charging pile.
     */
    private void onShapeChanged(final MapLayer layer, final Shape shape) {
        Logger.error("onChanged(layer=" + layer + ", shape=" + shape + ")");
        // Only warns. The shape stays where it is, and onConfirmClick blocks the save.
        if (shape instanceof RectangleShape) {
            // A rectangle warns only if it is a forbidden area. A polygon warns whenever it covers
            // the pile.
            final RectangleShape rectangleShape = (RectangleShape) shape;
            rectangleShape.update();
            final ChargingPileInfo chargingPile = this.mapPresenter.getChargingPile();
            if (chargingPile.exists() && rectangleShape.isForbidArea() && rectangleShape.contains(chargingPile.getPosition())) {
                this.showChargingPileWarning();
            }
        } else if (shape instanceof PolygonShape) {
            final PolygonShape polygonShape = (PolygonShape) shape;
            polygonShape.update();
            final ChargingPileInfo chargingPile = this.mapPresenter.getChargingPile();
            if (chargingPile.exists() && polygonShape.contains(chargingPile.getPosition())) {
                this.showChargingPileWarning();
            }
        }
    }

    /**
     * A single-button warning. Its click handler is empty, so the button only closes the dialog.
     */
    private void showChargingPileWarning() {
        new AlertDialogFragment.Builder().withMessage(this
                .getString(R.string.not_cover_charging_pile_tips)).withDefaultButtons(false)
                .withConfirmText(this.getStringOrEmpty(R.string.confirm))
                .withClickListener(MainFragmentV3::onDialogCancel).build()
                .show(this.getChildFragmentManager(), "dialog_not_cover_charging_pile");
    }

    @Override
    public void onMapReady() {
        Logger.error("onMapViewReady()");
        final MapInfo mapInfo = this.mapPresenter.getCachedMapInfo();
        Logger.error("onMapViewReady() cache mapInfo=" + mapInfo);
        this.shareInfo.setMapInfo(mapInfo);
        this.sweeperPresenter.loadMap();
        this.sweeperPresenter.requestStatus();
    }

    @Override
    public MapManager getMapManager() {
        return this.mapManager;
    }

    /**
     * Padding is 10 dp on the sides, 90 dp on top and 150 dp at the bottom, converted to pixels.
     */
    private void initEdgePadding(final Context context) {
        this.edgePadding = this.edgePaddingSide = CommonUtils.dp2px(context, 10.0f);
        this.topPadding = CommonUtils.dp2px(context, 90.0f);
        this.bottomPadding = CommonUtils.dp2px(context, 150.0f);
    }

    @Override
    public void onMapCenter() {
        Logger.error("onMapCenter()");
        this.sweeperMapView.setMapPadding(this.edgePadding, this.topPadding, this.edgePaddingSide, this.bottomPadding);
        if (this.pathNotLoaded) {
            this.pathNotLoaded = false;
            this.loadPathFromCache();
        }
    }

    /**
     * The cached path feeds only the share info, not the map layer. Without a cached position
     * array nothing changes.
     */
    private void loadPathFromCache() {
        Logger.error("loadPathFromCache()");
        final PathInfo pathInfo = this.mapPresenter.getCachedPath();
        if (pathInfo != null && pathInfo.getPosArray() != null) {
            this.shareInfo.setPath(pathInfo.getPosArray());
        }
    }

    @Override
    public void onMapRectChanged(final Rect rect) {
        if (rect == null) {
            this.handleSmartForbidArea();
        }
        // Once room shapes exist, the map replaces the room placeholder even if setRoomMode hid it
        // earlier.
        if (this.sweeperMapView.getVisibility() != View.VISIBLE && this.mapPresenter.getRoomLayer().getShapes().size() > 0) {
            this.sweeperMapView.setVisibility(View.VISIBLE);
            this.smartAreaDefaultView.setVisibility(View.GONE);
        }
        this.sweeperMapView.postInvalidate();
        if (rect == null) {
            final int mapArea = this.mapPresenter.getEstimatedArea();
            if (CommonUtils.isTabletLayout() && !this.mapPresenter.isMapEmpty()) {
                this.shareIcon.setVisibility(View.VISIBLE);
            }
            this.mainStatusBarPanel.setMapArea(mapArea);
            // The edit bar shows only when the estimated area is above 1. An area of 1 or less
            // hides it.
            this.editButtonsBar.setRootVisible(mapArea > 1);
            this.editButtonsBar.refreshItems();
        }
    }

    @Override
    public void onMapLoaded() {
        Logger.error("onLoadMapComplete()");
        // Starts the chain of path fetches and heartbeats described at heartBeatTask.
        this.startHeartBeat();
        this.showSweepStrategyGuide();
        this.setSmartEnabled(true);
        final Sweeper sweeper = this.sweeperPresenter.getSweeper();
        if (sweeper != null) {
            // The tab is set from the device's sub state so the screen matches what the robot is
            // doing.
            this.updateSweepMethodTab(sweeper);
        }
        this.updateSweepOrderUi(this.mapPresenter.getMapInfo());
    }

    @Override
    public void onSweeperUpdated() {
        final Sweeper sweeper = this.sweeperPresenter.getSweeper();
        if (sweeper != null) {
            this.sweeperNameText.setText(sweeper.getTitle());
        }
    }

    @Override
    public void onSweeperStatusChanged() {
        final Sweeper sweeper = this.sweeperPresenter.getSweeper();
        if (sweeper != null) {
            this.updateSweepStatus(sweeper);
            // Changing room order is disabled while the sub state is 6. onSweepOrderToggle checks
            // this enabled flag.
            this.sweepOrderButton.setEnabled(sweeper.getSubState() != 6);
            // Water is disabled while the state is 1 or the mop status is 0.
            this.waterVolumeButton.setEnabled(sweeper.getState() != 1 && sweeper.getMopStatus() != 0);
            this.sweepControlBar.update(sweeper);
            // A pending 21005 or 21017 shows the start spinner, and a pending 21012 shows the
            // charge spinner.
            if (this.sweeperPresenter.isCmdPending("21005") || this.sweeperPresenter.isCmdPending("21017")) {
                this.sweepControlBar.showStartLoading();
            }
            if (this.sweeperPresenter.isCmdPending("21012")) {
                this.sweepControlBar.showChargeLoading();
            }
            this.updateLowBattery(sweeper);
        }
    }

    @Override
    public void onSweeperStopped() {
        // A finished sweep offers to share its map once the whole path has arrived: its last points are
        // asked for first, and the flag waits for their reply, as it tells only of the replies before the stop.
        if (SweeperStates.isSweepCompleted(this.sweeperPresenter.getSweeper())) {
            this.pathCompleted = false;
            this.sweeperPresenter.fetchPath();
            this.sweeperMapView.removeCallbacks(this.pathPollTask);
            this.sweeperMapView.postDelayed(this.pathPollTask, 1500L);
        }
    }

    /**
     * The warning is on in state 6 or at 20% battery or less. At 20 it is on; at 21 in any state
     * other than 6 it is off.
     */
    private void updateLowBattery(final Sweeper sweeper) {
        this.mapPresenter.setSweeperWarning(sweeper.getState() == 6 || sweeper.getBatteryUse() <= 20);
    }

    @Override
    public void onSweepModeChanged() {
        final Sweeper sweeper = this.sweeperPresenter.getSweeper();
        if (sweeper != null) {
            this.sweepControlBar.update(sweeper);
            this.sweepModeMenu.setMode(sweeper.getSweepMode());
            if (this.sweeperPresenter.isCmdPending("21022")) {
                this.sweepControlBar.showModeLoading();
            }
        }
    }

    @Override
    public void onBatteryChanged() {
        final Sweeper sweeper = this.sweeperPresenter.getSweeper();
        if (sweeper != null) {
            this.promptBar.setBattery(sweeper.getBatteryUse());
            this.updateLowBattery(sweeper);
        }
    }

    @Override
    public void onDeviceOnline() {
        Logger.error("onOnline()");
        final Sweeper sweeper = this.sweeperPresenter.getSweeper();
        Logger.debug("-------" + (sweeper != null ? sweeper.getModel() : null));
        if (sweeper != null) {
            // Charge is off while 21012 is pending or the state is 3 or 9. Start is off while
            // 21005 or 21017 is pending. Mode is off at mop status 2 or while 21022 is pending.
            if (sweeper.getOnline() != 0) {
                this.sweepControlBar.setChargeEnabled(!this.sweeperPresenter.isCmdPending("21012")
                        && sweeper.getState() != 3 && sweeper.getState() != 9);
                this.sweepControlBar.setStartEnabled(!this.sweeperPresenter.isCmdPending("21005")
                        && !this.sweeperPresenter.isCmdPending("21017"));
                this.sweepControlBar.setModeEnabled(sweeper.getMopStatus() != 2
                        && !this.sweeperPresenter.isCmdPending("21022"));
                this.updateSweepStatus(sweeper);
            } else {
                // The tip's layout follows whether the room tab is selected.
                this.sweepControlBar.setButtonsEnabled(false);
                this.promptBar.setStatusText(this.getString(R.string.offline));
                final boolean roomSelected = this.sweepMethodBar != null && this.sweepMethodBar.isRoomSelected();
                this.popupTipsBar.showWithPlaceholder(this.getString(R.string.device_offline), roomSelected,
                        view -> this.showOfflineFaq(sweeper, view));
            }
        }
    }

    /**
     * Hides the offline tip and opens the offline FAQ page.
     */
    private void showOfflineFaq(@NonNull final Sweeper sweeper, final View view) {
        this.popupTipsBar.hide();
        if (!"H8".equals(sweeper.getModel())) {
            "H2".equals(sweeper.getModel());
        }
        WebViewActivity.startWebView(this.getContext(), this.getString(R.string.url_faq_offline),
                this.getString(R.string.faq));
    }

    @Override
    public void onErrorCode() {
        final Sweeper sweeper = this.sweeperPresenter.getSweeper();
        if (sweeper != null) {
            // For example, an error created 30 minutes ago is shown, and one from 2 hours ago is
            // ignored.
            final int error = sweeper.getError();
            final long creationTime = sweeper.getCreateTime();
            final long currentTime = System.currentTimeMillis();
            final long elapsed = currentTime - creationTime;
            Logger.error("onError() -> createTime=" + creationTime + ", currentTime=" + currentTime + ", elapsedTime=" + elapsed);
            // Only errors reported within the last hour are shown
            if (error != 0 && elapsed < 3600000L) {
                final String errorDesc = ErrorHandler.getErrorDesc(error);
                Logger.error("show sweeper error tips: " + errorDesc);
                if (!TextUtils.isEmpty(errorDesc)) {
                    this.popupTipsBar.show(errorDesc, null);
                } else {
                    this.popupTipsBar.hide();
                }
            } else if (error == 0) {
                this.popupTipsBar.hide();
            }
        }
    }

    @Override
    public void onPositionChanged() {
        final Sweeper sweeper = this.sweeperPresenter.getSweeper();
        if (sweeper != null) {
            // While working, the marker is moved from path data in onPathLoaded, so only idle
            // positions are applied here.
            if (!SweeperStates.isWorking(sweeper)) {
                this.mapPresenter.setPosition(sweeper.getPosX(), sweeper.getPosY());
            }
            // The share dialog uses the raw device position, whichever way the marker is set.
            this.shareInfo.setSweeperPos(new PointF(sweeper.getPosX(), sweeper.getPosY()));
            this.updateLowBattery(sweeper);
            this.sweeperMapView.postInvalidate();
        }
    }

    @Override
    public void onAreaChanged() {
        final Sweeper sweeper = this.sweeperPresenter.getSweeper();
        if (sweeper != null) {
            this.mainStatusBarPanel.setSweepArea(sweeper.getArea());
            // Integer division by 60, so 150 becomes 2 and 59 becomes 0.
            this.mainStatusBarPanel.setCleanTime(sweeper.getTime() / 60);
            this.shareInfo.setSweepArea(sweeper.getArea());
            this.shareInfo.setCleanTime(sweeper.getTime() / 60);
        }
    }

    @Override
    public void onMapInfo(final MapInfo mapInfo) {
        Logger.error("onMapChanged(mapInfo=" + mapInfo + ")");
        final MapInfo current = this.mapPresenter.getMapInfo();
        if (current != null && mapInfo != null) {
            // Requesting from 0 fetches the whole new path, not just the rest of the old one.
            if (current.getPathId() != mapInfo.getPathId()) {
                Logger.error("PathID变了,开始请求新的路径");
                this.sweeperPresenter.requestPath(0L);
            }
            // A rotated map comes back with a new map id. That is the normal end of the spinner
            // started in the rotate option.
            if (current.getMapId() != mapInfo.getMapId()) {
                this.rotateMapLoadingView.setVisibility(View.GONE);
            }
        }
        // The presenter is updated only after the comparisons above have read the old value.
        this.mapPresenter.setMapInfo(mapInfo);
        this.shareInfo.setMapInfo(mapInfo);
        this.updateSweepOrderUi(mapInfo);
        this.updateMapInfoUi(mapInfo);
    }

    /**
     * The save-map dialog is offered only when the map has a cleanId2.
     */
    private boolean isShowSaveMapButton(final MapInfo mapInfo) {
        Logger.error("isShowSaveMapButton(mapInfo=" + mapInfo + ")");
        return mapInfo != null && !TextUtils.isEmpty(mapInfo.getCleanId2());
    }

    @Override
    public void onPathLoaded(final PathInfo pathInfo) {
        Logger.verbose("onPathLoaded(pathInfo=" + pathInfo + ")");
        if (pathInfo != null) {
            // Live data has arrived, so the cached path is no longer loaded on map centre.
            this.pathNotLoaded = false;
            // The path is complete when this chunk ends on the last point of the map's current path. For
            // example, total 5000, start 3000 and count 2000 give 5000 == 5000.
            final MapInfo current = this.mapPresenter.getMapInfo();
            this.pathCompleted = pathInfo.getTotalPoints() == pathInfo.getStartPos() + pathInfo.getPointCounts()
                    && (current == null || current.getPathId() == pathInfo.getPathID());
            Logger.error("mPathCompleted=" + this.pathCompleted);
            // The whole chunk is given to the map presenter.
            this.mapPresenter.setPath(pathInfo);
            final List posArray = pathInfo.getPosArray();
            this.shareInfo.setPath(posArray);
            final Sweeper sweeper = this.sweeperPresenter.getSweeper();
            // While working, the marker follows the last point of the chunk. Otherwise the
            // device's reported position is used.
            if (SweeperStates.isWorking(sweeper) && posArray != null && posArray.size() > 0) {
                final float[] lastPoint = (float[]) posArray.get(posArray.size() - 1);
                this.mapPresenter.setPosition(lastPoint[0], lastPoint[1]);
            } else if (sweeper != null) {
                this.mapPresenter.setPosition(sweeper.getPosX(), sweeper.getPosY());
            }
            // Points still missing after this chunk. For example, total 9000, start 0 and count
            // 2000 leave 7000.
            final long remaining = pathInfo.getTotalPoints() - (pathInfo.getStartPos() + pathInfo.getPointCounts());
            Logger.error("path left dot count=" + remaining);
            // Above 2000 missing points, the heartbeat chain is restarted so its next run comes in
            // 1 s, and one fetch is sent now. Stopping first keeps a single chain queued.
            if (remaining > 2000L) {
                Logger.error("立即获取剩下的轨迹数据");
                this.stopHeartBeat();
                this.startHeartBeat();
                this.sweeperPresenter.fetchPath();
            }
        }
    }

    @Override
    public void onCmdSent(final String cmd, final String taskId) {
        // 21011 is the path fetch sent every heartbeat, and 26100 has its own loading bar, so
        // neither replaces the status text.
        if (!TextUtils.equals(cmd, "21011") && !TextUtils.equals(cmd, "26100")) {
            this.promptBar.setStatusText(this.getStringOrEmpty(R.string.querying_status));
        }
        // An empty roomAttributeTaskId (set when reset is true) matches no real task id, so no
        // toast is shown for that save.
        if (TextUtils.equals(cmd, "26100")) {
            this.loadingBar.postShow();
            if (TextUtils.equals(taskId, this.roomAttributeTaskId)) {
                ToastUtil.showText(this.getContext(), this.getString(R.string.room_attribute_saved), Toast.LENGTH_LONG);
            } else if (TextUtils.equals(taskId, this.saveMapTaskId)) {
                ToastUtil.showText(this.getContext(), this.getStringOrEmpty(R.string.save_ok), Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    public void onCmdError(final String cmd, final int errno, final String errmsg, final String taskId) {
        this.sweepControlBar.onCommandDone(cmd);
        // The toast is shown only while resumed. It is skipped for 21011 and for errno 103.
        if (this.isResumed() && !TextUtils.equals(cmd, "21011") && errno != 103) {
            ToastUtil.showText(this.getContext(), errmsg, Toast.LENGTH_LONG);
        }
        // A failed 26000 leaves the forbidden-area dialog open with its loading cleared, so the
        // user can try again.
        if (TextUtils.equals(cmd, "26000")) {
            this.resetForbidAreaTips();
        }
        if (TextUtils.equals(cmd, "26200")) {
            this.rotateMapLoadingView.setVisibility(View.GONE);
        }
        if (TextUtils.equals(cmd, "26100")) {
            this.loadingBar.showDefault();
        }
    }

    @Override
    public void onCmdResponse(final String cmd, final String data, final String taskId) {
        Logger.error("onResponse(cmd=" + cmd + ", data=" + data + ", taskid=" + taskId + ")");
        this.sweepControlBar.onCommandDone(cmd);
        final Sweeper sweeper = this.sweeperPresenter.getSweeper();
        if (sweeper != null) {
            Logger.debug("sweeper>>>" + sweeper.toString());
            //对于一些机型，展示一个电源管理的dialog
            if ("H8".equals(sweeper.getModel())) {
                if (sweeper.getShipPowerSwitch() == 0) {
                    if (this.shipPowerSwitchDialog == null) {
                        this.shipPowerSwitchDialog = new ShipPowerSwitchDialogFragment();
                        this.shipPowerSwitchDialog.setCancelable(false);
                        this.shipPowerSwitchDialog.show(this.getChildFragmentManager(), "dialog_ship_power_switch");
                    }
                } else if (this.shipPowerSwitchDialog != null) {
                    this.shipPowerSwitchDialog.dismissAllowingStateLoss();
                }
            }
            this.promptBar.update(sweeper);
            // 20001 and 30000 may bring a new sub state, so the method tab is re-evaluated.
            if (TextUtils.equals(cmd, "20001") || TextUtils.equals(cmd, "30000")) {
                this.updateSweepMethodTab(sweeper);
            }
        }
        // Each 21011 reply counts down the pending path requests, never below zero.
        if (TextUtils.equals(cmd, "21011")) {
            if (this.pathPendingRequests > 0) {
                --this.pathPendingRequests;
            }
            Logger.error("echo   mPathPendingRequest=" + this.pathPendingRequests);
        } else if (TextUtils.equals(cmd, "26000")) {
            this.dismissForbidAreaTips();
        } else if (TextUtils.equals(cmd, "21006")) {
            Logger.error("收到心跳包");
        } else if (TextUtils.equals(cmd, "26200")) {
            // The rotate reply's code is read from the JSON data.
            final int code = SweeperUtils.getJsonInt(data, "code");
            // Only -5 is handled here. For other codes the spinner stays until onMapInfo sees
            // a new map id.
            if (code != 0 && code == -5) {
                this.rotateMapLoadingView.setVisibility(View.GONE);
                ToastUtil.show(this.getContext(), R.string.not_available_in_firmware_update, Toast.LENGTH_LONG);
            }
        } else if (TextUtils.equals(cmd, "21025")) {
            // A successful 21025 in room method brings up the rooms view and its count items.
            if (SweeperUtils.getJsonInt(data, "code") == 0 && this.mapPresenter.getSweepMethod() == 1) {
                this.editButtonsBar.showCountItems();
                this.smartAreaDefaultView.setVisibility(View.GONE);
                this.sweeperMapView.setVisibility(View.VISIBLE);
            }
        } else if (TextUtils.equals(cmd, "21024") && TextUtils.equals(this.deleteMapTaskId, taskId)) {
            // Only the response to this screen's own delete request is handled.
            final int code = SweeperUtils.getJsonInt(data, "code");
            // 0 moves to total mode if needed and confirms. -5 reports a firmware update in
            // progress. Every other code shows the same confirmation as 0.
            if (code == 0) {
                if (this.mapPresenter.getSweepMethod() != 0) {
                    this.setTotalMode();
                }
                ToastUtil.show(this.getContext(), R.string.send_delete_map_cmd_ok, Toast.LENGTH_SHORT);
            } else if (code == -5) {
                ToastUtil.show(this.getContext(), R.string.not_available_in_firmware_update, Toast.LENGTH_LONG);
            } else {
                ToastUtil.show(this.getContext(), R.string.send_delete_map_cmd_ok, Toast.LENGTH_SHORT);
            }
        }
        // The loading bar is shown on a 2 s delay after the reply.
        if (TextUtils.equals(cmd, "26100")) {
            this.loadingBar.showDelayed(2000L);
        }
        // On 23001 the area layer is reset, any area edit is dropped, and an AR close broadcast is
        // sent.
        if (TextUtils.equals(cmd, "23001")) {
            //这里是关闭 AR的时候，重置地图状态
            final SweepAreaLayer sweepAreaLayer = this.mapPresenter.getSweepAreaLayer();
            // The null check covers a presenter that returns no area layer.
            if (sweepAreaLayer != null) {
                sweepAreaLayer.reset();
                sweepAreaLayer.notifyChanged();
                if (sweepAreaLayer.isEditing()) {
                    sweepAreaLayer.setEditing(false);
                    sweepAreaLayer.resetEdit();
                }
            }
            LocalBroadcastHelper.getInstance(this.getContext()).sendBroadcast(new Intent("com.qihoo.smarthome.ar.close.ACTION"));
        }
    }

    @Override
    public void onPropertyChanged(final String cmd, final String data) {
        Logger.error("onEvent(cmd=" + cmd + ", data=" + data);
        if (TextUtils.equals(cmd, "20001")) {
            final Sweeper sweeper = this.sweeperPresenter.getSweeper();
            if (sweeper != null) {
                this.updateSweepMethodTab(sweeper);
            }
        } else if (TextUtils.equals(cmd, "20003")) {
            try {
                // A parse failure, or an event with no msg, throws inside the try and is logged by
                // the catch.
                final SweeperErrorEvent sweeperErrorEvent = this.gson.fromJson(data, SweeperErrorEvent.class);
                if (sweeperErrorEvent != null) {
                    // Codes 6023 and 6138 lead to the strategy guide. Any other code is ignored.
                    final int code = sweeperErrorEvent.getMsg().getCode();
                    if (code == 6023 || code == 6138) {
                        //弹出扫地模式配置引导
                        this.showSweepStrategyGuide();
                        this.setSmartEnabled(false);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Logger.error("onEvent(cmd=" + cmd + ") e=" + ex.toString());
            }
        } else if (TextUtils.equals(cmd, "20002")) {
            // The raw JSON is passed on to be parsed as MapInfo.
            this.autoExtendSmartArea(data);
        }
    }

    /**
     * On the first 20002 event after a completed sweep, the presenter extends the smart rooms from
     * the event's map. The result is saved under "autoSet" when the map has a clean id.
     */
    private void autoExtendSmartArea(final String data) {
        final boolean completed = SweeperStates.isSweepCompleted(this.sweeperPresenter.getSweeper());
        Logger.error("autoExtendSmartArea() isFirstExtendSmartArea=" + this.firstExtendSmartArea + ", isSweepCompleted=" + completed);
        // Both conditions must hold. An event during a sweep leaves the flag set, so a later event
        // can still act.
        if (this.firstExtendSmartArea && completed) {
            // The flag is cleared before parsing, so this runs at most once even if nothing is
            // saved.
            this.firstExtendSmartArea = false;
            final MapInfo mapInfo = new Gson().fromJson(data, MapInfo.class);
            Logger.error("autoExtendSmartArea -> mapInfo=" + mapInfo);
            final SweepAreaList sweepAreaList = this.mapPresenter.extendSmartArea(mapInfo);
            Logger.error("autoExtendSmartArea -> sweepAreaList=" + sweepAreaList);
            // Nothing is saved without an extended list and a clean id.
            if (sweepAreaList != null && mapInfo != null && !TextUtils.isEmpty(mapInfo.getCleanId())) {
                this.sweeperPresenter.saveSmartArea(mapInfo.getCleanId(), mapInfo.getMapId(), "autoSet", sweepAreaList);
            }
        }
    }

    @Override
    public void onCmdTimeout(final String cmd, final String taskId) {
        Logger.error("onSendCmdTimeout(cmd=" + cmd + ", taskid=" + taskId + ")");
        this.sweepControlBar.onCommandDone(cmd);
        // A 26000 timeout works like an error: the dialog stays open, loading stops, and a toast
        // says to retry later.
        if (TextUtils.equals(cmd, "26000")) {
            this.resetForbidAreaTips();
            ToastUtil.showText(this.getContext(), "自动禁区设置超时,请稍后重试!", Toast.LENGTH_SHORT);
        }
        if (TextUtils.equals(cmd, "26200")) {
            this.rotateMapLoadingView.setVisibility(View.GONE);
        }
        if (TextUtils.equals(cmd, "26100")) {
            this.loadingBar.showDefault();
            ToastUtil.show(this.getContext(), R.string.error_network_request_timeout, Toast.LENGTH_LONG);
        }
    }

    /**
     * Looks for an auto-detected forbidden area that has not been shown yet. It sorts the area's
     * rectangle, overlays it and focuses the map on it, then asks the user whether to keep it.
     */
    private void handleSmartForbidArea() {
        Logger.error("handleSmartForbidArea() sn=" + this.deviceSn + ", mSmartForbidAreaId=" + this.smartForbidAreaId);
        final MapInfo mapInfo = this.mapPresenter.getMapInfo();
        if (mapInfo != null) {
            final SweepArea smartForbidArea = mapInfo.getSmartForbidArea();
            // Areas without a rectangle, or with the id already handled, are ignored.
            if (smartForbidArea != null && smartForbidArea.getRectF() != null
                    && smartForbidArea.getId() != this.smartForbidAreaId) {
                // The in-memory id is updated before the dialog is attempted, so this instance
                // does not retry the same area even if showing fails.
                this.smartForbidAreaId = smartForbidArea.getId();
                final RectF rectF = smartForbidArea.getRectF();
                // RectF.sort swaps edges so that left <= right and top <= bottom. A rectangle from
                // (80,60) to (20,10) becomes (20,10)-(80,60) before it is drawn and focused.
                rectF.sort();
                this.mapPresenter.setSmartForbidArea(rectF);
                this.sweeperMapView.focusOnRect(rectF);
                // The id is saved only when the dialog is shown. If showing fails, the overlay is
                // cleared and the id is not saved, so a later launch prompts again.
                if (this.showAutoForbidAreaTips()) {
                    PrefsHelper.setSmartForbidAreaId(this.getContext(), this.deviceSn, this.smartForbidAreaId);
                } else {
                    this.mapPresenter.clearSmartForbidArea();
                }
            }
        }
    }

    /**
     * Replaces any dialog still attached, then shows a new one. It returns whether show succeeded,
     * since show can throw, for example once state has been saved.
     */
    private boolean showAutoForbidAreaTips() {
        Logger.error("showAutoForbidAreaTips()");
        // An attached earlier dialog is removed so that only one is open.
        if (this.autoForbidAreaTipsDialog != null && this.autoForbidAreaTipsDialog.isAdded()) {
            this.getChildFragmentManager().beginTransaction().remove(this.autoForbidAreaTipsDialog).commitAllowingStateLoss();
        }
        // A fresh instance is built each time, with its own listener.
        this.autoForbidAreaTipsDialog = new AutoForbidAreaTipsDialogFragment();
        this.autoForbidAreaTipsDialog.setListener(new AutoForbidAreaTipsDialogFragment.AutoForbidAreaTipsListener() {
            // Confirm enables the area and keeps the dialog open with a loading state. A 26000
            // reply dismisses it, and an error or timeout clears the loading.
            @Override
            public void onConfirm(final AutoForbidAreaTipsDialogFragment autoForbidAreaTipsDialogFragment) {
                Logger.error("onConfim(dialogFragment=" + autoForbidAreaTipsDialogFragment + ")");
                this.updateForbidArea(true);
                autoForbidAreaTipsDialogFragment.showLoading();
            }

            // Cancel sends a disable and closes the dialog at once.
            @Override
            public void onCancel(final AutoForbidAreaTipsDialogFragment autoForbidAreaTipsDialogFragment) {
                Logger.error("onCancel(dialogFragment=" + autoForbidAreaTipsDialogFragment + ")");
                this.updateForbidArea(false);
                autoForbidAreaTipsDialogFragment.dismissAllowingStateLoss();
            }

            // Back sends nothing. It only removes the overlay.
            @Override
            public void onBack(final AutoForbidAreaTipsDialogFragment autoForbidAreaTipsDialogFragment) {
                Logger.error("onBack(dialogFragment=" + autoForbidAreaTipsDialogFragment + ")");
                MainFragmentV3.this.mapPresenter.clearSmartForbidArea();
                MainFragmentV3.this.sweeperMapView.postInvalidate();
            }

            // Sends the choice for the current map and area, then clears the overlay. A missing
            // map sends mapId 0, and a missing area sends areaId 0.
            private void updateForbidArea(final boolean enable) {
                final MapInfo mapInfo = MainFragmentV3.this.mapPresenter.getMapInfo();
                // 0 is sent when the map info has no smart forbidden area.
                int areaId = 0;
                long mapId;
                if (mapInfo != null) {
                    mapId = mapInfo.getMapId();
                    final SweepArea smartForbidArea = mapInfo.getSmartForbidArea();
                    if (smartForbidArea != null) {
                        areaId = smartForbidArea.getId();
                    }
                } else {
                    mapId = 0L;
                }
                MainFragmentV3.this.sweeperPresenter.setSmartForbidArea(enable, mapId, areaId);
                MainFragmentV3.this.mapPresenter.clearSmartForbidArea();
                MainFragmentV3.this.sweeperMapView.postInvalidate();
            }
        });
        // A failed show is logged and reported as false, not thrown.
        try {
            this.autoForbidAreaTipsDialog.show(this.getChildFragmentManager(), "auto_forbid_area_tips");
            return true;
        } catch (Exception ex) {
            Logger.error("showAutoForbidAreaTips -> exception=" + ex);
            return false;
        }
    }

    /**
     * Called on the 26000 reply. It closes the dialog and drops the reference.
     */
    private void dismissForbidAreaTips() {
        if (this.autoForbidAreaTipsDialog != null && this.autoForbidAreaTipsDialog.isAdded()) {
            this.autoForbidAreaTipsDialog.dismissAllowingStateLoss();
            this.autoForbidAreaTipsDialog = null;
        }
    }

    /**
     * Only the loading state is cleared, so the dialog stays open for another try.
     */
    private void resetForbidAreaTips() {
        if (this.autoForbidAreaTipsDialog != null && this.autoForbidAreaTipsDialog.isAdded()) {
            this.autoForbidAreaTipsDialog.hideLoading();
        }
    }

    /**
     * The first heartbeat run comes 1 s after start. Later runs repost themselves every 1.5 s.
     */
    private void startHeartBeat() {
        this.sweeperMapView.postDelayed(this.heartBeatTask, 1000L);
    }

    /**
     * Removes every queued run of the heartbeat task from the map view.
     */
    private void stopHeartBeat() {
        this.sweeperMapView.removeCallbacks(this.heartBeatTask);
    }

    /**
     * Shows the night strategy guide at most once per device, and not at all when the device
     * already has a do-not-disturb task.
     */
    private void showSweepStrategyGuide() {
        final Sweeper sweeper = this.sweeperPresenter.getSweeper();
        Logger.debug("timerStatus==" + (sweeper != null ? sweeper.getTimerStatus() : null));
        // A device that already has a do-not-disturb task never gets the guide.
        if (sweeper != null && sweeper.hasDoNotDisturbTask()) {
            Logger.error("showSweepStrategyGuide() -> 已经存在勿扰任务了就不提示了");
            return;
        }
        // Both flags are cleared before showing. If show throws, the guide is still treated as
        // shown.
        if (PrefsHelper.isShowStrategyGuide(this.getContext(), this.deviceSn, "night")) {
            PrefsHelper.setShowNightGuide(this.getContext(), this.deviceSn, false);
            PrefsHelper.setShowStrategyGuide(this.getContext(), this.deviceSn, "night", false);
            try {
                final Bundle arguments = new Bundle();
                arguments.putInt("type", 0);
                arguments.putString("sn", this.deviceSn);
                arguments.putString("model", this.model);
                final SweepStrategyGuideDialogFragment dialogFragment = new SweepStrategyGuideDialogFragment();
                dialogFragment.setArguments(arguments);
                dialogFragment.show(this.getChildFragmentManager(), "dialog_sweep_strategy_guide");
                // Reached only if show did not throw.
                this.strategyGuidePending = false;
            } catch (Exception ex) {
                Logger.error("showSweepStrategyGuide -> exception=" + ex);
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        Logger.error("onActivityResult(requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + intent + ")");
        // Only an OK result whose data is a SweepAreaList is applied. Anything else is ignored.
        if (requestCode == 1003) {
            // Only SweepAreaList data is applied.
            if (resultCode == Activity.RESULT_OK) {
                final Serializable data = intent.getSerializableExtra("data");
                if (data instanceof SweepAreaList) {
                    this.mapPresenter.setSmartArea((SweepAreaList) data);
                }
            }
        } else if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            // The host activity is finished first. The device is then dropped from the controller,
            // its preferences and stored messages are cleared, and an unbind broadcast tells other
            // screens.
            this.finishHostActivity();
            SweeperController.getInstance(this.deviceSn).removeCurrentSweeper();
            PrefsHelper.clearDeviceData(SweeperApplication.getAppContext(), this.deviceSn);
            SweeperMessageStore.deleteBySn(this.deviceSn);
            PluginLocalBroadcastManager.sendBroadcast(PluginLocalBroadcastManager.getInstance(this.getContext()),
                    new Intent("com.qihoo.smarthome.sweeper.SWEEPER_UNBIND"));
        }
    }

    /**
     * Refreshes the prompt bar, then the mop and water tabs from the device. The tabs are skipped
     * while forbidden-area editing shows its tips text.
     */
    private void updateSweepStatus(final Sweeper sweeper) {
        Logger.error("updateSweepStatus(sweeper=" + sweeper + ")");
        this.promptBar.update(sweeper);
        // The tips text is visible only during forbidden-area editing, and there the tabs must
        // stay hidden.
        if (this.forbidAreaTipsText.getVisibility() != View.VISIBLE) {
            int showTabs;
            // The tabs may be shown only when the map is visible and no confirm bar is up.
            if (this.sweeperMapView.getVisibility() == View.VISIBLE && this.confirmBarView.getVisibility() != View.VISIBLE) {
                showTabs = 1;
            } else {
                showTabs = 0;
            }
            // Mop status 0 changes only the label. 1 and 2 also set the tabs' visibility.
            final int mopStatus = sweeper.getMopStatus();
            // At status 0 the water and mop tabs keep their current visibility.
            if (mopStatus == 0) {
                this.sweepMopButton.setIconTop(R.drawable.icon_button_sweep_only);
                this.sweepMopButton.setText(R.string.title_sweep_mode);
            } else if (mopStatus == 1) {
                int visibility;
                // For example, mop status 2 with tabs blocked gives water GONE and mop INVISIBLE.
                // The mop button can then come back through showSweepTabs.
                if (showTabs != 0 && this.sweeperSupport.getWaterPump() != 0) {
                    visibility = View.VISIBLE;
                } else {
                    visibility = View.GONE;
                }
                this.waterVolumeButton.setVisibility(visibility);
                int visibility2;
                if (showTabs != 0) {
                    visibility2 = View.VISIBLE;
                } else {
                    visibility2 = View.INVISIBLE;
                }
                this.sweepMopButton.setVisibility(visibility2);
                this.sweepMopButton.setIconTop(R.drawable.icon_button_sweep_mop);
                this.sweepMopButton.setText(R.string.title_sweep_mop_mode);
            } else if (mopStatus == 2) {
                int visibility3;
                if (showTabs != 0 && this.sweeperSupport.getWaterPump() != 0) {
                    visibility3 = View.VISIBLE;
                } else {
                    visibility3 = View.GONE;
                }
                this.waterVolumeButton.setVisibility(visibility3);
                int visibility4;
                if (showTabs != 0) {
                    visibility4 = View.VISIBLE;
                } else {
                    visibility4 = View.INVISIBLE;
                }
                this.sweepMopButton.setVisibility(visibility4);
                this.sweepMopButton.setIconTop(R.drawable.icon_button_mop_only);
                this.sweepMopButton.setText(R.string.title_mop_mode);
            }
            // Levels 1, 2 and 3 map to low, middle and high. Level 0 and unknown levels leave the
            // water label as it was.
            final int water = sweeper.getWater();
            // The nested checks give the same mapping as a switch on 1 to 3. Any other nonzero
            // level returns early.
            if (water != 0) {
                if (water != 1) {
                    if (water != 2) {
                        if (water != 3) {
                            return;
                        }
                        this.waterVolumeButton.setIconTop(R.drawable.icon_water_volume_high);
                        this.waterVolumeButton.setText(R.string.title_water_volume_high);
                    }
                    else {
                        this.waterVolumeButton.setIconTop(R.drawable.icon_water_volume_middle);
                        this.waterVolumeButton.setText(R.string.title_water_volume_middle);
                    }
                }
                else {
                    this.waterVolumeButton.setIconTop(R.drawable.icon_water_volume_low);
                    this.waterVolumeButton.setText(R.string.title_water_volume_low);
                }
            }
        }
    }

    /**
     * The label follows the map's auto-order flag. A null map shows the custom label.
     */
    private void updateSweepOrderUi(final MapInfo mapInfo) {
        // While rooms are being edited, the label keeps the user's unsaved choice.
        if (!this.mapPresenter.getRoomLayer().isEditing()) {
            this.updateSweepOrderLabel(mapInfo != null && mapInfo.isAutoOrder());
        }
    }

    /**
     * true selects the auto-order text and icon, false the custom pair.
     */
    private void updateSweepOrderLabel(final boolean autoOrder) {
        this.sweepOrderButton.setText(autoOrder ? R.string.title_sweep_order_auto : R.string.title_sweep_order_custom);
        this.sweepOrderButton.setIconTop(autoOrder ? R.drawable.icon_sweep_order_auto : R.drawable.icon_sweep_order_custom);
    }

    /**
     * Moves the tab to match the device's sub state, but only when that state differs from the
     * last one seen.
     */
    private void updateSweepMethodTab(final Sweeper sweeper) {
        Logger.error("updateSweepMethodTab(sweeper=" + sweeper + ")");
        final int subState = sweeper.getSubState();
        // Repeated reports of the same sub state do nothing, so a tab the user picked stays until
        // the device changes state.
        if (this.lastSubState != subState) {
            this.lastSubState = subState;
            if (this.confirmBarView.getVisibility() != View.VISIBLE) {
                // While the confirm bar is visible, the tab is left alone, so an edit session is
                // not torn down.
                if (subState == 0) {
                    // Sub state 0 restores the last sub state when it is nonzero and the map is
                    // larger than 1. For example, last 6 with area 20 returns to room mode; last 0
                    // gives total.
                    if (sweeper.getLastSubState() != 0 && this.mapPresenter.getEstimatedArea() > 1) {
                        this.switchSweepMethod(sweeper.getLastSubState());
                    } else {
                        this.setTotalMode();
                    }
                } else {
                    this.switchSweepMethod(subState);
                }
            }
        }
    }

    /**
     * 1 selects total, 2 to 5 select area, and 6 selects room. Any other value leaves the tab as
     * it is.
     */
    private void switchSweepMethod(final int subState) {
        Logger.error("switchSweepMethod(subState=" + subState + ")");
        // Sub states 2 to 5 all map to area method.
        switch (subState) {
            case 1:
                this.setTotalMode();
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                this.setAreaMode();
                break;
            case 6:
                this.setRoomMode();
                break;
            default:
                break;
        }
    }

    /**
     * Slides the panel up from one full height to 0 when it is hidden, and back down when it is
     * shown.
     */
    private void toggleMorePanel() {
        if (this.panelHidden) {
            // The offset runs from the full height to 0, so the panel rises into place.
            this.animatePanel(this.moreContainer.getHeight(), 0.0f, new AccelerateDecelerateInterpolator());
        } else {
            this.animatePanel(0.0f, this.moreContainer.getHeight(), new DecelerateInterpolator());
        }
        // The flag flips at once, before the animation ends. A second tap reverses direction from
        // the flag, not from where the animation is.
        this.panelHidden = !this.panelHidden;
    }

    /**
     * Each animation runs for 300 ms. Each frame is forwarded to onPanelAnimate together with the
     * full travel distance.
     */
    private void animatePanel(final float from, final float to, final Interpolator interpolator) {
        // The larger end is the panel height in both directions, so onPanelAnimate divides by the
        // full height.
        final float panelHeight = Math.max(from, to);
        final ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(300L);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(animation -> this.onPanelAnimate(panelHeight, animation));
        animator.start();
    }

    /**
     * Moves the panel by the animated offset and fades it with the same value.
     */
    private void onPanelAnimate(final float panelHeight, final ValueAnimator valueAnimator) {
        final float offset = (float) valueAnimator.getAnimatedValue();
        // For example, a height of 600 and an offset of 150 give alpha 0.75. An offset of 600
        // gives 0.
        final float alpha = 1.0f - offset / panelHeight;
        // Below 0.01 the panel counts as closed. The gray backdrop is removed and the more button
        // shows as inactive.
        if (alpha < 0.01f) {
            this.grayBgView.setVisibility(View.GONE);
            this.moreButton.setActive(false);
        } else {
            this.moreButton.setActive(true);
            this.grayBgView.setVisibility(View.VISIBLE);
            this.grayBgView.setAlpha(0.0f);
        }
        // Translation and alpha are set together on each frame.
        this.moreContainer.setTranslationY(offset);
        this.moreContainer.setAlpha(alpha);
    }

    //问卷调查相关
    private void fetchSurveyInterval() {
        // Asks the server which survey interval applies to this device. Any failure or mismatch
        // ends with hide message 2.
        DeviceApi.INSTANCE.fetchNpsIntervalQuestions(DeviceApi.INSTANCE.getDeviceSn(), LocaleHelper.getLocale(), new ResponseCallback() {
            @Override
            public void onSuccess(int code, String msg, String data) {
                Logger.debug("getNpsIntervalQuestions >---onSuccess->(i=" + code + ",s=" + msg + ",s1=" + data + ")");
                // The raw data is wrapped as {"data": …} so Gson can read it into ResultQuestion.
                // The inner data is then parsed again as a QuestionResponse.
                String body = "{\"data\":" + data + "}";
                ResultQuestion resultQuestion = gson.fromJson(body, ResultQuestion.class);
                QuestionResponse questionResponse = gson.fromJson(resultQuestion.getData(), QuestionResponse.class);
                Logger.debug("getNpsIntervalQuestions >---getResponseCode->(i=" + questionResponse.getResponseCode() + ")");
                boolean matched = false;
                // Only response code "200" is treated as success.
                if (TextUtils.equals(questionResponse.getResponseCode(), "200")) {
                    String batch = gson.fromJson(questionResponse.getResponseData(), IntervalQuestions.class).getBatch();
                    // An empty batch, or no known device yet, skips matching and leads to the hide
                    // message.
                    if (!batch.isEmpty() && sweeperPresenter.getSweeper() != null) {
                        // Each entry has the form "id:fromDays-toDays" relative to the bind time
                        String[] entries = batch.split(";");
                        for (int j = 0; j < entries.length; j++) {
                            Sweeper sweeper = sweeperPresenter.getSweeper();
                            // Time since binding in milliseconds, compared with day bounds turned
                            // into milliseconds.
                            long boundMillis = System.currentTimeMillis() - sweeper.getBindTime();
                            String[] entry = entries[j].split(":");
                            String[] days = entry[1].split("-");
                            Logger.debug("bindTime---->" + boundMillis);
                            // Both ends count. For an entry "3:7-30" and a device bound 10 days
                            // ago, 7 days <= 10 days <= 30 days, so interval "3" is requested.
                            if (daysToMillis(Long.parseLong(days[0])) <= boundMillis
                                    && daysToMillis(Long.parseLong(days[1])) >= boundMillis) {
                                surveyInterval = entry[0];
                                surveyTimes = surveyInterval;
                                fetchNpsQuestionnaire(surveyInterval);
                                matched = true;
                            }
                        }
                    }
                }
                // No match, a non-200 code, an empty batch or no device yet all hide the entry.
                if (!matched) {
                    // Sent on the handler's thread so the view change happens there.
                    Message message = Message.obtain();
                    message.what = 2;
                    surveyHandler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(int code, String msg, String data) {
                Logger.debug("getNpsIntervalQuestions >---onFailure->(i=" + code + ",s=" + msg + ",s1=" + data + ")");
                Message message = Message.obtain();
                message.what = 2;
                surveyHandler.sendMessage(message);
            }
        });
    }

    /**
     * Fetches the questions for the chosen interval. A fresh result is parsed and cached. Code
     * 305003 falls back to the cached copy. Any other outcome hides the entry.
     */
    private void fetchNpsQuestionnaire(String interval) {
        LocaleHelper.applyLocale(getContext());
        Logger.debug("localelocalelocalelocale>>>" + LocaleHelper.getLocale());
        surveyTimes = interval;
        sweeperPresenter.getSweeper();
        // The wrapped body is cached whole so it can be parsed the same way later.
        DeviceApi.INSTANCE.fetchNpsQuestionnaireQuestions(DeviceApi.INSTANCE.getDeviceSn(), interval, LocaleHelper.getLocale(), 863, new ResponseCallback() {
            @Override
            public void onSuccess(int code, String msg, String data) {
                Logger.debug("getNpsQuestionnaireQuestions >---onSuccess->(i=" + code + ",s=" + msg + ",s1=" + data + ")");
                String body = "{\"data\":" + data + "}";
                ResultQuestion resultQuestion = gson.fromJson(body, ResultQuestion.class);
                QuestionResponse questionResponse = gson.fromJson(resultQuestion.getData(), QuestionResponse.class);
                // On "200" the entry is shown, the questions are parsed, and the wrapped body is
                // stored per device.
                if (TextUtils.equals(questionResponse.getResponseCode(), "200")) {
                    Message message = Message.obtain();
                    message.what = 1;
                    surveyHandler.sendMessage(message);
                    // The questions are parsed after the show message has been posted.
                    questionRootBean = gson.fromJson(questionResponse.getResponseData(), QuestionRootBean.class);
                    PrefsHelper.saveQuestionnaire(getContext(), body, DeviceApi.INSTANCE.getDeviceSn());
                } else if (TextUtils.equals(questionResponse.getResponseCode(), "305003")) {
                    // For 305003 the cached body, if there is one, is parsed through the same two
                    // wrapper steps as a fresh one. An empty cache hides the entry.
                    String cached = PrefsHelper.getQuestionnaire(getContext(), DeviceApi.INSTANCE.getDeviceSn());
                    Logger.debug("getNpsQuestionnaireQuestions >---questionResponse重复查询问卷->(=" + cached + ")");
                    Message message = Message.obtain();
                    // An empty cache string means no earlier questionnaire was stored for this
                    // device.
                    if (cached.isEmpty()) {
                        message.what = 2;
                    } else {
                        ResultQuestion resultQuestion2 = gson.fromJson(cached, ResultQuestion.class);
                        QuestionResponse questionResponse2 = gson.fromJson(resultQuestion2.getData(), QuestionResponse.class);
                        questionRootBean = gson.fromJson(questionResponse2.getResponseData(), QuestionRootBean.class);
                        message.what = 1;
                    }
                    surveyHandler.sendMessage(message);
                } else if (TextUtils.equals(questionResponse.getResponseCode(), "302002")) {
                    Message message = Message.obtain();
                    message.what = 2;
                    surveyHandler.sendMessage(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 2;
                    surveyHandler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(int code, String msg, String data) {
                Logger.debug("getNpsQuestionnaireQuestions >---onFailure->(i=" + code + ",s=" + msg + ",s1=" + data + ")");
                Message message = Message.obtain();
                message.what = 2;
                surveyHandler.sendMessage(message);
            }
        });
    }

    /**
     * Opens the survey bubble, creating it only when none is open, and moves the next automatic
     * opening one day ahead.
     */
    private void showQuestionnaire() {
        final Sweeper sweeper = this.sweeperPresenter.getSweeper();
        // A bubble that is still open is not built again. onStop and "later" clear the field so a
        // new one can be made.
        if (this.surveyDialog == null) {
            this.surveyDialog = (AirBubbleDialog) new AirBubbleDialog(getContext()).attachTo(questionnaireView);
            surveyDialog.setListener(new AirBubbleDialog.AirBubbleListener() {
                @Override
                public void onLater() {
                    // "Later" pushes the next automatic opening a week ahead, overriding the
                    // one-day delay set on opening.
                    PrefsHelper.setQuestionnaireNextTime(getContext(), System.currentTimeMillis() + oneWeekMillis);
                    surveyDialog.dismiss();
                    surveyDialog = null;
                }

                @Override
                public void onImmediately() {
                    Bundle arguments = new Bundle();
                    arguments.putString("sn", DeviceApi.INSTANCE.getDeviceSn());
                    // The survey page gets the interval id and the parsed questions. The bubble
                    // itself stays open.
                    arguments.putString("times", surveyTimes);
                    arguments.putString("model", sweeper.getModel());
                    arguments.putSerializable("questionRootBean", questionRootBean);
                    FragmentsActivity.start(getActivity(), "questionnaire_survey", arguments);
                }
            });
            this.surveyDialog.show();
        }
        // Set on every tap, so the handler's automatic open waits at least a day after the last
        // manual one.
        PrefsHelper.setQuestionnaireNextTime(this.getContext(), System.currentTimeMillis() + this.oneDayMillis);
    }

    private void refreshAfterAction() {
    }

    static void onMorePanelClosed() {
    }

    private void setSmartEnabled(final boolean b) {
    }

    /**
     * Multiplies by 86,400,000. For example, 7 days gives 604,800,000 ms.
     */
    private long daysToMillis(long days) {
        return days * 24L * 60L * 60L * 1000L;
    }

    private void updateMapInfoUi(final MapInfo mapInfo) {
    }

    private static void onDialogIgnore(final DialogInterface dialogInterface, final int n) {
    }

    static void onDialogAccept(final DialogInterface dialogInterface, final int n) {
    }

    static void onDialogCancel(final DialogInterface dialogInterface, final int n) {
    }

    @Override
    public void onAreaListChanged(final SweepAreaList sweepAreaList) {
    }

    @Override
    public void onMapUpdated() {
    }
}

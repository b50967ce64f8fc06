/*
 * Maps a string page key to a fragment class and shows a fresh instance of it in this activity.
 * The static start helpers build an Intent through createIntent, copying the caller's bundle into
 * the extras and the key under "type". onCreate looks the key up in PAGES, creates the class
 * reflectively, hands it all extras as arguments and installs it in the container. Later intents
 * and untagged activity results are forwarded to that one fragment.
 */
package com.qihoo.smarthome.sweeper.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.qihoo.common.log.Logger;
import com.qihoo.smarthome.sweeper.common.BaseActivity;
import com.qihoo.smarthome.sweeper.common.BaseFragment;
import com.qihoo.smarthome.sweeper2.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Hosts one page of the plug-in. The page key travels in the extra "type"; the other extras
 * become the page fragment's arguments.
 */
public class FragmentsActivity extends BaseActivity {

    /**
     * Filled once in the static block. Several keys share a class (main and main_c60,
     * firmware_info and firmware_update, set_time and set_time_v2), and the key still reaches the
     * fragment in its arguments under "type".
     */
    private static final Map<String, Class<? extends Fragment>> PAGES = new HashMap<>();

    static {
        // One line per page key (owners add theirs here).
        PAGES.put("main", MainFragmentV3.class);
        PAGES.put("main_c60", MainFragmentV3.class);
        PAGES.put("device_setting", com.qihoo.smarthome.sweeper.huawei.ui.DeviceSettingFragment.class);
        PAGES.put("firmware_info", com.qihoo.smarthome.sweeper.huawei.ui.FirmwareVersionFragment.class);
        PAGES.put("device_info", com.qihoo.smarthome.sweeper.huawei.ui.DeviceInfoFragment.class);
        PAGES.put("network_info", com.qihoo.smarthome.sweeper.huawei.ui.NetworkInfoFragment.class);
        PAGES.put("map_restore_list", com.qihoo.smarthome.sweeper.ui.restoremap.RestoreMapListFragment.class);
        PAGES.put("laboratory", com.qihoo.smarthome.sweeper.ui.more.LaboratoryFragment.class);
        PAGES.put("ar_introduction", com.qihoo.smarthome.sweeper.ui.more.ARIntroductionFragment.class);
        PAGES.put("general_setting", com.qihoo.smarthome.sweeper.ui.more.GeneralSettingFragment.class);
        PAGES.put("remote_control_v2", com.qihoo.smarthome.sweeper.ui.more.RemoteControlFragmentV2.class);
        PAGES.put("remote_control", com.qihoo.smarthome.sweeper.ui.more.RemoteControlFragment.class);
        PAGES.put("my_qr_code", com.qihoo.smarthome.sweeper.ui.more.MyQRCodeFragment.class);
        PAGES.put("consumable_maintenance", com.qihoo.smarthome.sweeper.ui.more.ConsumableMaintenanceFragment.class);
        PAGES.put("consumable_detail", com.qihoo.smarthome.sweeper.ui.more.ConsumableMaintenanceDetailFragment.class);
        PAGES.put("sweep_record", com.qihoo.smarthome.sweeper.ui.more.SweepRecordFragment.class);
        PAGES.put("history_map", com.qihoo.smarthome.sweeper.ui.more.HistoryMapFragment.class);
        PAGES.put("history_map_video", com.qihoo.smarthome.sweeper.ui.more.HistoryMapVideoFragment.class);
        PAGES.put("backup_map_list", com.qihoo.smarthome.sweeper.ui.more.MapRestoreListFragment.class);
        PAGES.put("map_restore", com.qihoo.smarthome.sweeper.ui.more.MapRestoreFragment.class);
        PAGES.put("sweep_plan", com.qihoo.smarthome.sweeper.ui.timingsettings.SweepPlanFragmentV2.class);
        PAGES.put("set_time_v2", com.qihoo.smarthome.sweeper.ui.timingsettings.SetTimeFragmentV2.class);
        PAGES.put("questionnaire_survey", com.qihoo.smarthome.sweeper.ui.questionnairesurvey.QuestionnaireSurveyFragmentV2.class);
        PAGES.put("set_time", com.qihoo.smarthome.sweeper.ui.timingsettings.SetTimeFragmentV2.class);
        PAGES.put("custom_repeat_mode", com.qihoo.smarthome.sweeper.ui.timingsettings.CustomRepeatModeFragment.class);
        PAGES.put("quiet_hours", com.qihoo.smarthome.sweeper.ui.timingsettings.QuietHoursFragment.class);
        PAGES.put("quiet_hours_v2", com.qihoo.smarthome.sweeper.ui.timingsettings.QuietHoursFragmentV2.class);
        PAGES.put("quiet_hours_editer", com.qihoo.smarthome.sweeper.huawei.ui.QuietHoursEditerFragment.class);
        PAGES.put("smart_area_tips", com.qihoo.smarthome.sweeper.ui.timingsettings.SmartAreaTipsFragment.class);
        PAGES.put("smart_area_editer", com.qihoo.smarthome.sweeper.ui.timingsettings.SmartAreaEditerFragment.class);
        PAGES.put("firmware_update", com.qihoo.smarthome.sweeper.huawei.ui.FirmwareVersionFragment.class);
        PAGES.put("voice_packet", com.qihoo.smarthome.sweeper.ui.voicepacket.VoicePacketFragment.class);
        PAGES.put("select_sweep_area", com.qihoo.smarthome.sweeper.ui.timingsettings.SelectSweepAreaFragment.class);
        // Pages whose fragment is not written yet:
        // message_box: no fragment
    }

    /**
     * The one page shown here, set only in onCreate. It stays null when the key was unknown or
     * creation failed, and onNewIntent and onActivityResult both allow for that.
     */
    private Fragment fragment;

    public static void start(Context context, String page, Bundle bundle) {
        context.startActivity(createIntent(context, page, bundle));
    }

    public static void startPage(Context context, String page) {
        start(context, page, null);
    }

    public static void startFragment(Context context, String page) {
        start(context, page, null);
    }

    public static void startFragment(Context context, String page, Bundle bundle) {
        start(context, page, bundle);
    }

    /**
     * The support library tags the request code with the fragment's index in the upper 16 bits. So
     * requestCode must fit in the lower 16, and the result returns straight to that fragment.
     */
    public static void startForResult(Fragment fragment, String page, Bundle bundle, int requestCode) {
        fragment.startActivityForResult(createIntent(fragment.getContext(), page, bundle), requestCode);
    }

    public static void startFragmentForResult(Fragment fragment, String page, Bundle bundle, int requestCode) {
        startForResult(fragment, page, bundle, requestCode);
    }

    /**
     * Started from an activity, the code stays untagged; when that activity is a
     * FragmentsActivity, onActivityResult forwards the result to its page.
     */
    public static void startFragmentForResult(Activity activity, String page, Bundle bundle, int requestCode) {
        activity.startActivityForResult(createIntent(activity, page, bundle), requestCode);
    }

    public static Intent createIntent(Context context, String page, Bundle bundle) {
        // Extras are copied before "type" is put, so a "type" entry in the caller's bundle is
        // overwritten by page. A null bundle yields an intent holding only the key.
        Intent intent = new Intent(context, FragmentsActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra("type", page);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragments);
        // A missing extra gives null, and PAGES.get(null) returns null because no null key was
        // put, so that case ends in finish like an unknown key.
        String page = getIntent().getStringExtra("type");
        Class<? extends Fragment> pageClass = PAGES.get(page);
        Logger.error("FragmentsActivity page=" + page + " -> " + pageClass);
        if (pageClass == null) {
            finish();
            return;
        }
        try {
            // Needs a public no-argument constructor. A failure here, or an exception thrown by
            // the constructor, is logged and closes the activity instead of crashing it.
            fragment = pageClass.newInstance();
        } catch (Exception e) {
            Logger.error("FragmentsActivity cannot create " + pageClass + ": " + e);
            finish();
            return;
        }
        // The whole extras bundle, "type" included, becomes the arguments; it is set before the
        // fragment is added, as Fragment requires.
        fragment.setArguments(getIntent().getExtras());
        // Runs on every onCreate, including recreation, so a fresh instance replaces any fragment
        // restored into the container. commitAllowingStateLoss commits even after state is saved,
        // instead of throwing.
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragment_container, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current. The page's arguments still hold the first intent's extras, so
        // only handleIntent sees the new ones.
        setIntent(intent);
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).handleIntent(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests started by the activity itself (startFragmentForResult) go to the page.
        if ((requestCode & 0xffff0000) == 0 && fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}

/*
 * Static accessors for the app's persisted settings, stored in Android SharedPreferences. Most
 * values live in one private file; per-device or per-name keys append KeyUtils.encodeKey of the id
 * to a fixed prefix, though a few keys append the raw id. Red-dot flags and unread message counts
 * live in a second file. Each getter returns a fixed default when its key is absent. Each setter
 * commits with apply, so the next read sees the new value at once while the disk write runs in the
 * background.
 */
package com.qihoo.smarthome.sweeper.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.common.log.KeyUtils;
import com.qihoo.smarthome.sweeper.SweeperApplication;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class PrefsHelper {

    /**
     * Main store; getPreferences is only an alias for it, and every key here except the red-dot
     * and unread-count ones lives in it.
     */
    public static SharedPreferences getPrefs(Context context) {
        return getPrefsByName(context,"sweeper_local_shared_preferences");
    }

    public static SharedPreferences getPreferences(Context context) {
        return getPrefs(context);
    }

    public static SharedPreferences getPrefsByName(Context context, String name) {
        // A null context falls back to the application instance, which exists only once
        // SweeperApplication.onCreate has passed its side-process check; before that, or in a side
        // process, a null context fails.
        if (context == null) {
            context = SweeperApplication.getInstance().getApplicationContext();
        }
        SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return prefs;
    }

    public static boolean isLogToFile(Context context) {
        // Defaults to false; SweeperApplication reads it only in onCreate.
        return getPrefs(context).getBoolean("save_log_to_file", false);
    }

    /**
     * 消息通知开关 默认都为true
     */
    public static boolean isMsgSwitchOn(Context context, String did) {
        // The prefix plus the encoded device id gives each device its own switch.
        return getPrefs(context).getBoolean("msg_switch_" + KeyUtils.encodeKey(did), true);
    }

    public static void setMsgSwitch(Context context, String did, boolean on){
        getPrefs(context).edit().putBoolean("msg_switch_" + KeyUtils.encodeKey(did), on).apply();
    }

    public static void saveErrorList(Context context, Map<Integer,String> errorList){
        Gson gson=new Gson();
        // The TypeToken keeps the generic Map type for Gson; integer keys become JSON field names,
        // so {102: x} is stored as {"102":"x"} and read back with Integer key 102.
        Type type=new TypeToken<Map<Integer,String>>(){}.getType();
        String list=gson.toJson(errorList,type);
        getPrefs(context).edit().putString("sweeper_error_list", list).apply();
    }

    public static Map<Integer,String> getErrorList(Context context){
        String json = getPrefs(context).getString("sweeper_error_list", "");
        // Returns null, not an empty map, when nothing was saved; onCreate passes the result
        // straight to ErrorHandler.setErrorDescs.
        if(TextUtils.isEmpty(json)){
            return null;
        }
        Gson gson=new Gson();
        Type type=new TypeToken<Map<Integer,String>>(){}.getType();
        return gson.fromJson(json,type);
    }

    public static boolean hasUpdate(Context context, String did){
        // Here the encoded id comes first and the suffix second, the reverse of most keys;
        // defaults to false.
        return getPrefs(context).getBoolean(KeyUtils.encodeKey(did) + "_has_update", false);
    }

    //保存清扫策略参数
    public static void saveStrategyValue(Context context, String name,int mode,int brush,int value){
        // For example, mode 2 and brush 1 give the key encodedName_2_1, so each (name, mode,
        // brush) triple holds its own int. getStrategyValue builds the same key and returns 0 when
        // it is absent.
        getPrefs(context).edit().putInt(KeyUtils.encodeKey(name)+"_"+mode+"_"+brush,value).apply();
    }
    //取得清扫策略的参数
    public static int getStrategyValue(Context context,String name,int mode,int brush){
        return getPrefs(context).getInt(KeyUtils.encodeKey(name) + "_" + mode+"_"+brush,0);
    }

    //清扫完成保存状态
    public static void setSweepFinished(Context context, String name, boolean isFinished){
        getPrefs(context).edit().putBoolean("sweep_finish_" + KeyUtils.encodeKey(name), isFinished).apply();
    }

    public static void incrementSweepFinishCount(Context context, String name){
        SharedPreferences prefs = getPrefs(context);
        // Read-then-write: the first call reads the default 0 and stores 1; because apply updates
        // memory at once, the next call reads 1 and stores 2.
        int count = prefs.getInt("sweep_finish_count_" + KeyUtils.encodeKey(name), 0);
        prefs.edit().putInt("sweep_finish_count_" + KeyUtils.encodeKey(name), count + 1).apply();
    }

    public static int getSweepFinishCount(Context context, String name){
        return getPrefs(context).getInt("sweep_finish_count_" + KeyUtils.encodeKey(name), 0);
    }

    public static long getUserRatingTime(Context context){
        return getPrefs(context).getLong("show_user_rating_time", 0L);
    }

    public static void setUserRatingTime(Context context, long time){
        getPrefs(context).edit().putLong("show_user_rating_time", time).apply();
    }

    public static boolean isSplitAreaGuideShown(Context context){
        // Defaults to true until a value is stored.
        return getPrefs(context).getBoolean("show_split_area_guide", true);
    }

    public static void setSplitAreaGuideShown(Context context, boolean bShown){
        getPrefs(context).edit().putBoolean("show_split_area_guide", bShown).apply();
    }

    public static void setShowStrategyGuide(Context context, String did, String strategyKey, boolean shown){
        // The device id is encoded but strategyKey is appended as given; the getter below builds
        // the same key and defaults to true.
        getPrefs(context).edit().putBoolean("is_show_sweep_strategy_guide_" + KeyUtils.encodeKey(did) + "_" + strategyKey, shown).apply();
    }

    public static boolean isShowStrategyGuide(Context context, String did, String strategyKey){
        return getPrefs(context).getBoolean("is_show_sweep_strategy_guide_" + KeyUtils.encodeKey(did) + "_" + strategyKey, true);
    }


    public static void setSmartForbidAreaId(Context context, String did, int forbidAreaId){
        getPrefs(context).edit().putInt("smart_forbid_area_id_" + KeyUtils.encodeKey(did), forbidAreaId).apply();
    }

    public static int getSmartForbidAreaId(Context context, String did){
        // Returns -1 when no area id was stored for the device.
        return getPrefs(context).getInt("smart_forbid_area_id_" + KeyUtils.encodeKey(did), -1);
    }

    public static void setNewFunctionFlag(Context context, String did, String type, boolean red){
        // This key uses the raw device id, not the encoded one.
        getPrefs(context).edit().putBoolean(did + "_new_function_flag_" + type, red).apply();
    }

    public static void setFirstGuide(Context context, int sweepType, boolean showTips){
        // Keyed by the integer sweep type, so type 3 uses show_edit_area_tips_3; the getter
        // defaults to true.
        getPrefs(context).edit().putBoolean("show_edit_area_tips_" + sweepType, showTips).apply();
    }

    public static boolean isFirstGuide(Context context, int sweepType){
        return getPrefs(context).getBoolean("show_edit_area_tips_" + sweepType, true);
    }

    public static boolean isFirstShowSmartAreaGuide(Context context, String did){
        // Raw device id in the key; defaults to true.
        return getPrefs(context).getBoolean("first_show_smart_area_guide_" + did, true);
    }
    public static void setFirstShowSmartAreaGuide(Context context, String did, boolean firstShow){
        getPrefs(context).edit().putBoolean("first_show_smart_area_guide_" + did, firstShow).apply();
    }

    public static int getUnitIndex(Context context){
        // Global, not per device; defaults to index 0.
        return getPrefs(context).getInt("key_unit_index", 0);
    }

    public static void setUnitIndex(Context context, int index){
        getPrefs(context).edit().putInt("key_unit_index", index).apply();
    }
    public static boolean isDefaultSweepStrategySet(Context context, String did, String name){
        // The device id is raw but the name is encoded. The setter can only store true, so within
        // this class only clearDeviceData turns the flag back to false.
        return getPrefs(context).getBoolean("is_set_default_sweep_stratrey_" + did + "_" + KeyUtils.encodeKey(name), false);
    }

    public static void setDefaultSweepStrategySet(Context context, String did, String name){
        getPrefs(context).edit().putBoolean("is_set_default_sweep_stratrey_" + did + "_" + KeyUtils.encodeKey(name), true).apply();
    }

    public static boolean isShowChargingPileTips(Context context, String name){
        // Defaults to true.
        return getPrefs(context).getBoolean("is_show_charging_pie_always_need_power_" + KeyUtils.encodeKey(name), true);
    }

    public static void setShowChargingPileTips(Context context, String name, boolean isShow){
        getPrefs(context).edit().putBoolean("is_show_charging_pie_always_need_power_" + KeyUtils.encodeKey(name), isShow).apply();
    }

    public static void setShowMopTips(Context context, String name, boolean isShow) {
        getPrefs(context).edit().putBoolean("is_show_mop_mode_tips_" + KeyUtils.encodeKey(name), isShow).apply();
    }

    public static int getPrivacyPolicyFlag(Context context, String name){
        // A per-name int, 0 when nothing was stored.
        return getPrefs(context).getInt("key_privacy_policy_flag_" + KeyUtils.encodeKey(name), 0);
    }

    public static void setPrivacyPolicyFlag(Context context, String name , int showTypePriority){
        getPrefs(context).edit().putInt("key_privacy_policy_flag_" + KeyUtils.encodeKey(name), showTypePriority).apply();
    }

    /**
     * Each first-time flag from here to setFirstSetWater is global and defaults to true until its
     * setter stores a value.
     */
    public static boolean isRestoreMapFirstShow(Context context){
        return getPrefs(context).getBoolean("key_restore_map_first_show", true);
    }

    public static void setRestoreMapFirstShow(Context context, boolean shown){
        getPrefs(context).edit().putBoolean("key_restore_map_first_show", shown).apply();
    }

    public static boolean isFirstStartSweep(Context context) {
        return getPrefs(context).getBoolean("key_is_first_start_sweep", true);
    }

    public static void setFirstStartSweep(Context context, boolean isFirst) {
        getPrefs(context).edit().putBoolean("key_is_first_start_sweep", isFirst).apply();
    }

    public static boolean isFirstSetRoomAttribute(Context context) {
        return getPrefs(context).getBoolean("key_is_first_set_room_attribute", true);
    }

    public static void setFirstSetRoomAttribute(Context context, boolean isFirst) {
        getPrefs(context).edit().putBoolean("key_is_first_set_room_attribute", isFirst).apply();
    }

    public static boolean isFirstSetMode(Context context) {
        return getPrefs(context).getBoolean("key_is_first_set_sweep_mode", true);
    }

    public static void setFirstSetMode(Context context, boolean isFirst) {
        getPrefs(context).edit().putBoolean("key_is_first_set_sweep_mode", isFirst).apply();
    }

    public static boolean isFirstSetWater(Context context) {
        return getPrefs(context).getBoolean("key_is_first_set_water_volume", true);
    }

    public static void setFirstSetWater(Context context, boolean isFirst) {
        getPrefs(context).edit().putBoolean("key_is_first_set_water_volume", isFirst).apply();
    }

    public static String getRedDotKey() {
        // Appends the account qid from the cached user info, so each account has its own flags; it
        // reads the application instance, so it works only after onCreate.
        return "show_red_dot_flag" + UserInfoRepository.getInstance(SweeperApplication.getInstance()).getUserInfo().getQid();
    }

    public static void addRedDotFlag(Context context, int flag) {
        // Red-dot flags live in the second preferences file, not the main one.
        SharedPreferences prefs = getPrefsByName(context, "smart_home_sweeper");
        int oldFlag = prefs.getInt(getRedDotKey(), 0);
        // Bitwise OR accumulates flags: old 0b01 with flag 0b10 stores 0b11, and adding a bit that
        // is already set leaves the value unchanged.
        int newFlag = oldFlag | flag;
        prefs.edit().putInt(getRedDotKey(), newFlag).apply();
    }

    public static void addUnreadMsgCount(Context context, String did, int count) {
        Gson gson=new Gson();
        SharedPreferences prefs = PrefsHelper.getPrefsByName(context, "smart_home_sweeper");
        // All counts are kept as one JSON object that maps device id to count, stored in the
        // second file.
        String countList = prefs.getString("sweeper_unread_msg_count", "");

        Type type=new TypeToken<Map<String,Integer>>(){}.getType();
        // Gson returns null for the empty default string, which is how the first call is detected.
        Map<String,Integer> unreadCounts = gson.fromJson(countList, type);
        if (unreadCounts == null) {
            unreadCounts = new HashMap<>();
            unreadCounts.put(did, count);

        } else {
            Integer oldCount = unreadCounts.get(did);
            // Adds to an existing count, so {"d1":2} plus 3 for d1 gives {"d1":5}; a device seen
            // for the first time starts at count.
            unreadCounts.put(did, oldCount == null ? count : oldCount + count);
        }
        prefs.edit().putString("sweeper_unread_msg_count", gson.toJson(unreadCounts)).apply();
    }

    public static void clearUnreadMsgCount(Context context, String did) {
        Gson gson=new Gson();
        SharedPreferences prefs = PrefsHelper.getPrefsByName(context, "smart_home_sweeper");
        String countList = prefs.getString("sweeper_unread_msg_count", "");

        Type type=new TypeToken<Map<String,Integer>>(){}.getType();
        Map<String,Integer> unreadCounts = gson.fromJson(countList, type);
        if (unreadCounts != null) {
            // Sets the entry to zero instead of removing it, so the device id stays in the map.
            unreadCounts.put(did, 0);
        }
        prefs.edit().putString("sweeper_unread_msg_count", gson.toJson(unreadCounts)).apply();
    }

    public static boolean isArShowOn(Context context,String did) {
        return getPrefs(context).getBoolean("key_Show_AR_On_Off" + KeyUtils.encodeKey(did), false);
    }

    public static boolean getArState(Context context, String did) {
        // Same value as isArShowOn; defaults to false.
        return isArShowOn(context, did);
    }

    public static void setArShowOn(Context context, String did, boolean on){
        getPrefs(context).edit().putBoolean("key_Show_AR_On_Off" + KeyUtils.encodeKey(did), on).apply();
    }

    public static boolean isArFunPlan(Context context,String did) {
        return getPrefs(context).getBoolean("key_ar_fun_plan_" + KeyUtils.encodeKey(did), false);
    }

    public static void setArFunPlan(Context context, String did, boolean on){
        getPrefs(context).edit().putBoolean("key_ar_fun_plan_" + KeyUtils.encodeKey(did), on).apply();
    }

    public static int getArVersionCode(Context context,String did) {
        // 0 when nothing was stored.
        return getPrefs(context).getInt("key_ar_version_code_" + KeyUtils.encodeKey(did), 0);
    }

    public static void setArVersionCode(Context context, String did, int versionCode){
        getPrefs(context).edit().putInt("key_ar_version_code_" + KeyUtils.encodeKey(did), versionCode).apply();
    }

    //保存问卷调查
    public static void saveQuestionnaire(Context context,String json,String did){
        // Questionnaire JSON is kept per device; getQuestionnaire returns an empty string when
        // none was saved.
        getPrefs(context).edit().putString("key_questionRootBean360" + KeyUtils.encodeKey(did),json).apply();
    }

    public static String getQuestionnaire(Context context,String did){
        return getPrefs(context).getString("key_questionRootBean360" + KeyUtils.encodeKey(did),"");
    }

    //保存是否提交了问卷调查
    public static void saveQuestionnaireSubmit(Context context,String submitted){
        // A global string flag, not per device; getQuestionSubmit returns "0" before anything is
        // saved.
        getPrefs(context).edit().putString("key_questionRootBean360Submit",submitted).apply();
    }

    public static String getQuestionSubmit(Context context){
        return getPrefs(context).getString("key_questionRootBean360Submit","0");
    }

    //保存问卷调如留的时间
    public static void setQuestionnaireNextTime(Context context,long time){
        getPrefs(context).edit().putLong("key_questionRootBean360Time",time).apply();
    }

    public static long getQuestionnaireNextTime(Context context){
        // 0L when no time was stored.
        return getPrefs(context).getLong("key_questionRootBean360Time",0L);
    }

    public static void setShowNightGuide(Context context, String did, boolean show) {
        getPrefs(context).edit().putBoolean("is_show_night_guide_" + KeyUtils.encodeKey(did), show).apply();
    }

    /**
     * The firmware-update prompt state of a device for one (installed, offered) version pair:
     * 1 = not prompted yet (the default), 2 = prompted.
     */
    public static int getUpdatePromptState(Context context, String did, int versionCode, int newVersionCode) {
        return getPrefs(context).getInt(updatePromptKey(did, versionCode, newVersionCode), 1);
    }

    public static void setUpdatePromptState(Context context, String did, int versionCode, int newVersionCode, int state) {
        getPrefs(context).edit().putInt(updatePromptKey(did, versionCode, newVersionCode), state).apply();
    }

    private static String updatePromptKey(String did, int versionCode, int newVersionCode) {
        // Installed version 3 with offered version 5 gives update_prompt_state_<encoded id>_3_5,
        // so each newly offered version starts from the default state 1.
        return "update_prompt_state_" + KeyUtils.encodeKey(did) + "_" + versionCode + "_" + newVersionCode;
    }

    /** Removes every preference kept for the device (keys holding its id, plain or encoded). */
    public static void clearDeviceData(Context context, String did) {
        // An empty id must stop here: every key contains the empty string, so the loop would
        // remove every entry in the file.
        if (TextUtils.isEmpty(did)) {
            return;
        }
        // Only the main file is scanned; red-dot and unread-count entries in the second file stay
        // as they are.
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        String encoded = KeyUtils.encodeKey(did);
        for (String key : prefs.getAll().keySet()) {
            if (key.contains(did) || key.contains(encoded)) {
                editor.remove(key);
            }
        }
        // All removals are staged in one editor and written together by this single apply after
        // the loop.
        editor.apply();
    }
}

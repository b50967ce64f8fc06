/*
 * Builds JSON requests for the host app, each tagged with a functionName, and hands their string
 * form with the caller's callback to a_2.a().a. All shared state lives in this singleton.
 * accessId, deviceSn, subAppId, hmsScope and hostData are read as each request is built, so they
 * need to be set before the request methods are called. initSdk is the only entry that wraps its
 * callback, so that certain results lead to a getHmsCode request instead of reaching the caller.
 * The three open…Page helpers go through openHostView with fixed target codes and with callbacks
 * that log, and that also toast on b.
 */
package com.qihoo.smarthome.sweeper.huawei

import android.content.Context
import android.widget.Toast
import com.huawei.a.a.a.a_2
import com.huawei.a.a.a.b_2
import com.qihoo.common.log.Logger
import com.qihoo.common.widget.ToastUtil
import com.qihoo.smarthome.sweeper.SweeperApplication
import org.json.JSONException
import org.json.JSONObject

object DeviceApi {

    /**
     * Added to every request built here. While it is null the accessId key is left out, because
     * org.json's put removes a mapping whose value is null.
     */
    var accessId: String? = null
    /**
     * Sent as sn in the three NPS requests.
     */
    var deviceSn: String? = null
    var userRole: String? = null
    var permissions: Array<String>? = null
    var extraParam: String? = null
    var callerTag: String? = null

    /**
     * 申请鉴权用的 scope
     */
    private var hmsScope = "https://smarthome.com/auth/smarthome/devices"

    /**
     * 插件背景打开独立页的参数
     */
    var hostData: String? = null

    /**
     * changeAutoUpdateStatus sets this as soon as its request is handed off, without waiting for
     * the callback. It holds the last requested value, not a confirmed one.
     */
    var autoUpdateEnabled: Boolean = true

    var subAppId: String = "YOUR_SUB_APP_ID"

    /**
     * Exact, case-sensitive comparison, so a null or any other role string gives false.
     */
    val isOwner get() = userRole == "owner"

    init {
        hmsScope = "https://smarthome.com/auth/smarthome/devices"
    }

    /**
     * 初始化Sdk
     */
    fun initSdk (context: Context, callback: b_2) {
        // The caller's callback is wrapped here and nowhere else. CallbackWrapper decides which
        // results turn into a getHmsCode request.
        a_2.a().a(context, CallbackWrapper(callback))
    }

    /**
     * Takes the caller's unwrapped callback. When CallbackWrapper calls this, the getHmsCode
     * result goes straight to the caller and cannot start another fetch.
     */
    fun fetchHmsCode(callback: b_2) {
        val json = JSONObject()
            .put("functionName", "getHmsCode")
            .put("accessId", accessId)
            .put("subAppId", subAppId)
            .put("pluginHmsScope", hmsScope)
        a_2.a().a(json.toString(), callback)
    }

    /**
     * 修改设备名字
     */
    fun setDeviceName(deviceId: String?, deviceName: String, callback: b_2?) {
        val json = JSONObject()
            .put("functionName", "setDeviceName")
            .put("accessId", accessId)
            .put("deviceId", deviceId)
            .put("deviceName", deviceName)
        a_2.a().a(json.toString(), callback)
    }

    /**
     * 修改设备所在区域名字
     */
    fun setDeviceRoomName(deviceId: String?, roomName: String, callback: b_2?) {
        val json = JSONObject()
            .put("functionName", "setDeviceRoomName")
            .put("accessId", accessId)
            .put("deviceId", deviceId)
            .put("roomName", roomName)
        a_2.a().a(json.toString(), callback)
    }

    /**
     * 获取设备所在区域名字
     */
    fun getDeviceRoomName(deviceId: String?, callback: b_2?) {
        val json = JSONObject()
            .put("functionName", "getDeviceRoomName")
            .put("accessId", accessId)
            .put("deviceId", deviceId)
        a_2.a().a(json.toString(), callback)
    }

    /**
     * 删除设备
     */
    fun deleteDevice(deviceId: String?, callback: b_2?) {
        val json = JSONObject()
            .put("functionName", "deleteDevice")
            .put("accessId", accessId)
            .put("deviceId", deviceId)
        a_2.a().a(json.toString(), callback)
    }

    /**
     * 获取设备固件升级信息
     */
    @Throws(JSONException::class)
    fun getFirmwareUpdateInfo(deviceId: String?, callback: b_2?) {
        val json = JSONObject()
            .put("functionName", "getDeviceFirmwareUpdateInfo")
            .put("accessId", accessId)
            .put("deviceId", deviceId)
        a_2.a().a(json.toString(), callback)
    }

    /**
     * 切换设备固件自动升级开关
     */
    fun changeAutoUpdateStatus(deviceId: String?, enabled: Boolean, callback: b_2?) {
        // The flag goes out as the string "1" or "0", not as a JSON boolean.
        val json = JSONObject()
            .put("functionName", "changeAutoUpdateStatus")
            .put("accessId", accessId)
            .put("deviceId", deviceId)
            .put("autoUpdateStatus", if (enabled) "1" else "0") // 1 自动升级开启 0 自动升级关闭
        a_2.a().a(json.toString(), callback)
        autoUpdateEnabled = enabled
    }

    /**
     * 打开宿主页面
     */
    fun openHostView(targetView: Int, data: String?, pageIdentifier: String, callback: b_2?) {
        val json = JSONObject()
            .put("functionName", "openHostView")
            .put("accessId", accessId)
            .put("targetView", targetView)
            .put("data", data)
        a_2.a().a(json.toString(), callback)
    }

    /**
     * Each page helper reads hostData at call time, so set it first; while it is null the request
     * carries no data field.
     */
    fun openDeviceUpgradePage() {
        openHostView(10002, hostData, "deviceUpgrade", DeviceUpgradeCallback())
    }

    fun openNetworkInfoPage() {
        openHostView(10003, hostData, "", NetworkInfoCallback())
    }

    fun openDeviceInfoPage() {
        openHostView(10001, hostData, "", DeviceInfoCallback())
    }

    /**
     * 获取NPS 问卷触发时间点问题
     */
    fun fetchNpsIntervalQuestions(deviceId: String?, locale: String, callback: b_2?) {
        // locale fills both langCode and siteCode, and channelCode and npsId are fixed strings.
        val json = JSONObject()
            .put("functionName", "getNpsIntervalQuestions")
            .put("sn", deviceSn)
            .put("channelCode", "APP") // 渠道码
            .put("langCode", locale)
            .put("siteCode", locale)
            .put("npsId", "32") // NPS Id
            .put("accessId", accessId)
        Logger.debug("getNpsIntervalQuestions-->${json.toString()}")
        a_2.a().a(json.toString(), callback)
    }

    /**
     * 获取一份NPS 问卷问题
     */
    fun fetchNpsQuestionnaireQuestions(deviceId: String?, times: String, locale: String, cVer: Int, callback: b_2?) {
        // Has the same fixed fields as the interval request, plus a fixed model string, cVer as a
        // JSON number and times as a string.
        val json = JSONObject()
            .put("functionName", "getNpsQuestionnaireQuestions")
            .put("sn", deviceSn)
            .put("model", "SHEP-ER0-3602S")
            .put("channelCode", "APP") // 渠道码
            .put("langCode", locale)
            .put("siteCode", locale)
            .put("npsId", "32") // NPS Id
            .put("cVer", cVer)
            .put("times", times)
            .put("accessId", accessId)
        Logger.debug("getNpsQuestionnaireQuestions--->请求数据${json.toString()}")
        a_2.a().a(json.toString(), callback)
    }

    /**
     * 提交NPS 问卷
     */
    @Throws(JSONException::class)
    fun submitNpsQuestionnaire(deviceId: String?, answers: String?, times: String?, id: String?, locale: String, cVer: Int, callback: b_2?) {
        // answers is put as a plain string, so JSON text in it goes out escaped inside a string
        // value, not as a nested object. firmware is always sent empty.
        val json = JSONObject()
            .put("functionName", "submitNpsQuestionnaireQuestions")
            .put("siteCode", locale)
            .put("channelCode", "APP") // 渠道码
            .put("npsId", "32") // 固定值
            .put("sn", deviceSn)
            .put("model", "SHEP-ER0-3602S")
            .put("times", times)
            .put("id", id)
            .put("cVer", cVer)
            .put("answers", answers)
            .put("firmware", "")
            .put("accessId", accessId)
        a_2.a().a(json.toString(), callback)
    }

    /**
     * Routing, traced: a(2000, m, d) or b(4001, m, d) calls fetchHmsCode(callback), and the caller
     * never sees that first result. Any other code, e.g. a(0, m, d) or b(500, m, d), is passed to
     * callback.b with the same three values, whichever method it arrived on.
     */
    private class CallbackWrapper(private val callback: b_2): b_2 {
        override fun a(errCode: Int, errMsg: String?, data: String?) {
            Logger.error("onSuccess(errorCode=$errCode, errMsg=$errMsg, response=$data)")
            if (errCode == 2000) {
                fetchHmsCode(callback)
            } else {
                callback.b(errCode, errMsg, data)
            }
        }

        override fun b(errCode: Int, errMsg: String?, data: String?) {
            Logger.error("onFailure(errorCode=$errCode, errMsg=$errMsg, response=$data)")
            if (errCode == 4001) {
                fetchHmsCode(callback)
            } else {
                callback.b(errCode, errMsg, data)
            }
        }
    }

    /**
     * Used by openDeviceUpgradePage. a only logs, while b also shows a long toast built on the
     * application instance, so no Activity context is needed.
     */
    private class DeviceUpgradeCallback: b_2 {
        override fun a(errCode: Int, errMsg: String?, data: String?) {
            Logger.error("onSuccess(errorCode=$errCode, errMsg=$errMsg, response=$data)")
        }

        override fun b(errCode: Int, errMsg: String?, data: String?) {
            Logger.error("onFailure(errorCode=$errCode, errMsg=$errMsg, response=$data)")
            ToastUtil.show(SweeperApplication.getInstance(),
                "openDeviceUpgradePage -> onFailure(errorCode=$errCode, errMsg=$errMsg, response=$data)", Toast.LENGTH_LONG)
        }
    }

    /**
     * Behaves like DeviceUpgradeCallback, with the openNetworkInfoPage label in the toast.
     */
    private class NetworkInfoCallback: b_2 {
        override fun a(errCode: Int, errMsg: String?, data: String?) {
            Logger.error("onSuccess(errorCode=$errCode, errMsg=$errMsg, response=$data)")
        }

        override fun b(errCode: Int, errMsg: String?, data: String?) {
            Logger.error("onFailure(errorCode=$errCode, errMsg=$errMsg, response=$data)")
            ToastUtil.show(SweeperApplication.getInstance(),
                "openNetworkInfoPage -> onFailure(errorCode=$errCode, errMsg=$errMsg, response=$data)", Toast.LENGTH_LONG)
        }
    }

    /**
     * Behaves like DeviceUpgradeCallback, with the openDeviceInfoPage label in the toast.
     */
    private class DeviceInfoCallback: b_2 {
        override fun a(errCode: Int, errMsg: String?, data: String?) {
            Logger.error("onSuccess(errorCode=$errCode, errMsg=$errMsg, response=$data)")
        }

        override fun b(errCode: Int, errMsg: String?, data: String?) {
            Logger.error("onFailure(errorCode=$errCode, errMsg=$errMsg, response=$data)")
            ToastUtil.show(SweeperApplication.getInstance(),
                "openDeviceInfoPage -> onFailure(errorCode=$errCode, errMsg=$errMsg, response=$data)", Toast.LENGTH_LONG)
        }
    }
}

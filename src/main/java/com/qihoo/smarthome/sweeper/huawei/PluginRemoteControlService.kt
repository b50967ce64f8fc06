/*
 * A bound service that gives the host a binder which answers JSON string requests by their
 * functionName, through the optional callback. Three notice names are acknowledged with 2000
 * through b. A missing name gets -1002 and any other name gets -1001, both through a.
 */
package com.qihoo.smarthome.sweeper.huawei

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.huawei.a.a.a.e
import com.huawei.a.a.a.f
import com.qihoo.common.log.Logger
import org.json.JSONObject

class PluginRemoteControlService: Service() {

    companion object {
    }

    override fun onBind(intent: Intent): IBinder {
        Logger.error("onBind(intent=$intent)")
        // Every bind gets a new binder, and the binder keeps no state.
        return RemoteBinder()
    }

    private inner class RemoteBinder: f() {
        override fun a(paramJsonString: String, callback: e?) {
            super.a(paramJsonString, callback)
            Logger.error("MyBinder -> call(paramJsonString=$paramJsonString, callback=$callback)")
            // Malformed JSON makes this constructor throw before any callback is called, so the
            // caller gets no reply.
            val data = JSONObject(paramJsonString)
            // A request without functionName gets -1002 through callback.a and stops. A null callback
            // gets no reply at all.
            if (!data.has("functionName")) {
                callback?.a(-1002, "functionName字段不存在", "")
                return
            }

            // getString converts non-string values, so a functionName of 5 becomes "5" and ends at
            // the -1001 reply.
            val functionName = data.getString("functionName")
            Logger.error("functionName=$functionName")

            // Only the else branch sets this, and every known branch returns first, so the flag is
            // true whenever control reaches the check below.
            var hasError = false
            // The three known functions only log and acknowledge with 2000 through callback.b. Any
            // other name falls through to the -1001 reply below.
            when (functionName) {
                "deviceDataChanged" -> {
                    Logger.error("设备的数据变化后通知到插件，变化的数据有：设备被删除了，设备名称改变，设备的位置改变")
                    callback?.b(2000, "success", "")
                    return
                }
                "deleteShareDevice" -> {
                    Logger.error("宿主侧取消分享通知插件去关闭")
                    callback?.b(2000, "success", "")
                    return
                }
                "deleteHomeDevice" -> {
                    Logger.error("宿主侧在APP首页九宫格删除设备通知插件去删除，宿主侧再以插件的返回码去判断是否删除设备")
                    callback?.b(2000, "success", "")
                    return
                }
                else -> {
                    hasError = true
                }
            }

            if (hasError) {
                callback?.a(-1001, "不支持的functionName:$functionName", "")
                return
            }
        }
    }
}

package com.qihoo.smarthome.sweeper.huawei

/**
 * The app's registration with the host's account service: the app id its sign-in requests use.
 */
object HuaweiLoginManager {
    var appId: String? = null
}

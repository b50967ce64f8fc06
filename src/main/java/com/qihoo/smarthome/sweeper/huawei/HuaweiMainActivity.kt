/*
 * Runs a sweeper control screen whose setup is fixed in order: onCreate copies device identity
 * from the launching intent into fields and the shared DeviceApi, then either shows a
 * privacy-policy fragment or starts login. Login is a chain of callbacks: startLogin arms a
 * 30-second timeout on handler, requestAuthCode gets a code through DeviceApi.initSdk,
 * doLoginAction exchanges it on an io thread, and handleLoginSuccess saves user info, syncs the
 * device, swaps in MainFragmentV3, loads error descriptions, checks firmware and restarts push,
 * timing each step. The timeout only finishes the activity if the loading view still reports
 * loading, and onDestroy clears the handler and the login subscription.
 */
package com.qihoo.smarthome.sweeper.huawei

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.widget.Toast
import com.huawei.a.a.a.b_2
import com.qihoo.common.log.CommonUtils
import com.qihoo.common.log.Logger
import com.qihoo.common.widget.ToastUtil
import com.qihoo.pushsdk.utils.AndroidUtils
import com.qihoo.pushsdk.utils.AppContext
import com.qihoo.smarthome.sweeper.SweeperApplication
import com.qihoo.smarthome.sweeper.common.AlertDialogFragment
import com.qihoo.smarthome.sweeper.common.BaseActivity
import com.qihoo.smarthome.sweeper.common.SweeperUtils
import com.qihoo.smarthome.sweeper.entity.LoginResponseBody
import com.qihoo.smarthome.sweeper.huawei.ui.PrivacyPolicyFragment
import com.qihoo.smarthome.sweeper.net.api.ApiClient
import com.qihoo.smarthome.sweeper.net.api.LoginApi
import com.qihoo.smarthome.sweeper.net.entity.DeviceInfo
import com.qihoo.smarthome.sweeper.push.ErrorHandler
import com.qihoo.smarthome.sweeper.push.PushDelegate
import com.qihoo.smarthome.sweeper.state.SweeperController
import com.qihoo.smarthome.sweeper.ui.MainFragmentV3
import com.qihoo.smarthome.sweeper.ui.panels.LoadingView
import com.qihoo.smarthome.sweeper.user.PrefsHelper
import com.qihoo.smarthome.sweeper.user.UserInfoRepository
import com.qihoo.smarthome.sweeper2.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_main_huawei.*
import org.json.JSONObject
import retrofit2.HttpException
import java.util.Locale

class HuaweiMainActivity : BaseActivity() {

   /**
    * Set clickable in onCreate, shown by startLogin and reset by showPrivacyPolicy and by each
    * login response; handler reads its loading state when the timeout fires.
    */
   private var mLoadingViewHolder: LoadingView? = null

   /**
    * Filled from intent extras in onCreate; deviceId is also sent to login and copied into
    * DeviceApi.hostData, and deviceName goes to registerDevice.
    */
   var accessId: String? = null
   var deviceId: String? = null
   var deviceName: String? = null
   var deviceRoomName: String? = null
   var hasNewVersion = false
   var local: Locale? = null

   /**
    * Durations in milliseconds from SystemClock.elapsedRealtime; the first two are set in
    * callbacks before handleLoginSuccess copies them into its timing report.
    */
   private var getHmsCodeCostTime = 0L
   private var innerLoginCostTime = 0L
   private var totalCostTime = 0L
   /**
    * Holds the login subscription so onDestroy can dispose it if the response has not arrived yet.
    */
   var compositeDisposable = CompositeDisposable()

   override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      setContentView(R.layout.activity_main_huawei)

      mLoadingViewHolder = LoadingView(layout_loading)
      mLoadingViewHolder?.setClickableState(true)

      var sn: String? = null
      // With no extras every field stays null and only the built-in values below apply.
      intent.extras?.let { bundle ->
         sn = bundle.getString("sn")
         accessId = bundle.getString("accessId")
         deviceId = bundle.getString("deviceId")
         deviceName = bundle.getString("deviceName")
         deviceRoomName = bundle.getString("deviceRoomName")
         DeviceApi.userRole = bundle.getString("role")
         DeviceApi.permissions = bundle.getStringArray("roomList")
         hasNewVersion = bundle.getBoolean("hasNewVersion")
         // The nullable cast tolerates a missing key, and the elvis falls back to the device
         // default, so local is non-null whenever extras exist.
         local = bundle.getSerializable("locale") as Locale? ?: Locale.getDefault()
         local?.let { applyLocale(it) }
         // Only the exact string "1" enables auto update; a missing key or any other value
         // disables it.
         DeviceApi.autoUpdateEnabled = bundle.getString("autoUpdate") == "1"
      }

      // Records the string form of the whole extras bundle, or the literal "null" when the intent
      // has none.
      DeviceApi.extraParam = intent.extras?.toString() ?: "null"

      if (sn.isNullOrEmpty()) {
         sn = "55041028201B0026"
      }

      // Built-in device values used when no accessId was passed in
      if (accessId.isNullOrEmpty()) {
         // deviceId and deviceName are overwritten together with accessId here, even when they
         // were passed in.
         accessId = "kdjafkdjasfklds"
         deviceId = "360CN890101000609"
         deviceName = "360扫地机器人 X90"
      }

      // After the defaults above, sn and accessId cannot be null, but deviceId still can when
      // accessId was passed without it; the checks short-circuit, so only the first failing
      // message is shown before finish, and the return stops the rest of setup.
      if (!checkNotEmpty(sn, "sn is null") ||
         !checkNotEmpty(accessId, "accessId is null") ||
         !checkNotEmpty(deviceId, "deviceId is null")) {
         return
      }

      // These must be set before the privacy check below, because its stored flag is keyed by
      // DeviceApi.deviceSn.
      DeviceApi.accessId = accessId
      DeviceApi.hostData = deviceId
      DeviceApi.deviceSn = sn

      // A flag of 0 means the policy was not yet confirmed for this sn; onConfirm stores 1 and
      // then calls startLogin, so login never starts before confirmation.
      if (PrefsHelper.getPrivacyPolicyFlag(this, DeviceApi.deviceSn) == 0) {
         showPrivacyPolicy()
      } else {
         startLogin()
      }
   }

   override fun onSaveInstanceState(outState: Bundle) {
      super.onSaveInstanceState(outState)
   }

   override fun onDestroy() {
      // Drops the pending timeout so it cannot toast or finish after the activity is destroyed.
      handler.removeCallbacksAndMessages(null)
      PushDelegate.getInstance(this).stopPush()
      if (!compositeDisposable.isDisposed) {
         compositeDisposable.dispose()
      }
      super.onDestroy()
   }

   private fun startLogin() {
      mLoadingViewHolder?.postShow()
      // Gives up after 30 seconds if still loading
      handler.sendEmptyMessageDelayed(0, 30000)
      requestAuthCode(DeviceApi.deviceSn)
   }

   private fun requestAuthCode(sn: String?) {
      val startTime = SystemClock.elapsedRealtime()
      // In a, errCode 0 passes errMsg as the code to doLoginAction, so a success with errMsg "abc"
      // logs in with code "abc".
      DeviceApi.initSdk(this, object : b_2 {
         override fun a(errCode: Int, errMsg: String?, data: String?) {
            Logger.error ("onSuccess(errorCode=$errCode, response=$data)")
            // Measured before branching, so the time is recorded even when the result is routed to
            // b.
            getHmsCodeCostTime = SystemClock.elapsedRealtime() - startTime
            if (errCode == 0) {
               doLoginAction(errMsg, sn)
            } else {
               // Nonzero codes reuse b, so both failure paths show the same long toast and finish
               // the activity.
               b(errCode, errMsg, data)
            }
         }

         override fun b(errCode: Int, errMsg: String?, data: String?) {
            Logger.error ("onFailure(errorCode=$errCode, errMsg=$errMsg, response=$data)")
            ToastUtil.show(this@HuaweiMainActivity, "获取授权code失败: errCode=$errCode, errMsg=$errMsg", Toast.LENGTH_LONG)
            finish()
         }
      })
   }

   private fun doLoginAction(code: String?, sn: String?) {
      Logger.error ("doLoginAction()")
      val loginStartTime = SystemClock.elapsedRealtime()
      // The request runs on an io thread and its result is delivered on the main thread, so the
      // toasts and fragment transactions that follow run there.
      compositeDisposable.add (LoginApi.getInstance()
         .login(code, sn, DeviceApi.subAppId, deviceId, buildDeviceInfoJson())
         .subscribeOn(Schedulers.io())
         .observeOn(AndroidSchedulers.mainThread())
         .subscribe(Consumer {head ->
            Logger.error ("listen -> onNext -> $head")
            // Taken after the hop to the main thread, so it includes delivery time as well as the
            // network call.
            innerLoginCostTime = SystemClock.elapsedRealtime() - loginStartTime
            // The response data is handled only when errno is zero; otherwise the toast below reports the failure.
            if (head.errno == 0) handleLoginSuccess(head.data)
            // The loading view is reset whether errno is zero or not; the onError branch leaves it
            // untouched, so the pending timeout decides whether to finish.
            mLoadingViewHolder?.showDefault()
            if (head.errno != 0) {
               ToastUtil.show(this, "内部服务登录失败:" + head.errno + "," + head.errmsg, Toast.LENGTH_LONG)
            }
         }, Consumer { t ->
            Logger.error ("listen -> onError -> $t")
            ToastUtil.show(this, getString(R.string.error_network_anomaly_retry_later), Toast.LENGTH_LONG)
         }))
   }

   /**
    * Each step runs in turn on the main thread; loadErrorCodesCostTime covers only building and
    * subscribing the config request, since its result arrives later.
    */
   private fun handleLoginSuccess(data: LoginResponseBody) {
      Logger.error("handleLoginSuccess(data=$data)")
      val startTime = SystemClock.elapsedRealtime()
      val inSn = data.sn
      // An empty internal sn stops here, so no main fragment, device sync or push restart happens;
      // the caller has already reset the loading view.
      if (inSn.isNullOrEmpty()) {
         ToastUtil.show(this, "获取内部SN为空", Toast.LENGTH_LONG)
         return
      }

      saveUserInfo(data)
      var stepStartTime = SystemClock.elapsedRealtime()
      registerDevice(inSn, deviceName, data)
      val registerDeviceCostTime = (SystemClock.elapsedRealtime() - stepStartTime)
      stepStartTime = SystemClock.elapsedRealtime()
      showMainFragment(inSn)
      val showMainFragmentCostTime = (SystemClock.elapsedRealtime() - stepStartTime)
      stepStartTime = SystemClock.elapsedRealtime()
      loadErrorCodes()
      val loadErrorCodesCostTime = (SystemClock.elapsedRealtime() - stepStartTime)
      stepStartTime = SystemClock.elapsedRealtime()
      checkFirmwareUpdate()
      val checkFirmwareUpdateCostTime = (SystemClock.elapsedRealtime() - stepStartTime)
      stepStartTime = SystemClock.elapsedRealtime()
      Logger.error("AndroidUtils.isMainProcess=" + AndroidUtils.isMainProcess(AppContext.getContext()))
      // The push listener is registered before the restart so the restarted push has a listener to
      // report to.
      SweeperApplication.getInstance().setPushListener(PushDelegate.getInstance(this))
      PushDelegate.getInstance(this).restartPushIfLoggedIn()
      val pushManagerServiceCostTime = SystemClock.elapsedRealtime() - stepStartTime

      // Covers only the steps in this method, not the auth code or login times listed separately;
      // for example auth 400 ms, login 600 ms and total 150 ms are reported as three separate
      // lines.
      totalCostTime = SystemClock.elapsedRealtime() - startTime
      val builder = StringBuilder().apply {
         append("获取华为Code   : ").append(getHmsCodeCostTime).append("ms").append("\n")
         append("-------------------------").append("\n")
         append("登录内部服务器 : ").append(innerLoginCostTime).append("ms").append("\n")
         append("-------------------------").append("\n")
         append("插件初始化时间: ").append(totalCostTime).append("ms").append("\n")
         append("1.更新设备信息   : ").append(registerDeviceCostTime).append("ms").append("\n")
         append("2.进入地图主界面 : ").append(showMainFragmentCostTime).append("ms").append("\n")
         append("3.更新服务端配置 : ").append(loadErrorCodesCostTime).append("ms").append("\n")
         append("4.检查固件更新   : ").append(checkFirmwareUpdateCostTime).append("ms").append("\n")
         append("5.开启长连服务   : ").append(pushManagerServiceCostTime).append("ms").append("\n")
      }

      // The report is kept in DeviceApi.callerTag as well as logged at debug level.
      DeviceApi.callerTag = builder.toString()
      Logger.debug("Spend time>>$builder")
   }

   /**
    * Mutates the object held by the repository; sid is stored as sessionId.
    */
   private fun saveUserInfo(data: LoginResponseBody) {
      val userInfo = UserInfoRepository.getInstance(this).userInfo
      userInfo.q = data.q
      userInfo.t = data.t
      userInfo.qid = data.qid
      userInfo.sessionId = data.sid
      userInfo.pushKey = data.pushKey
   }

   private fun registerDevice(sn: String, deviceName: String?, data: LoginResponseBody?) {
      // Falls back to "h9" when data is null or carries no hardware value.
      val hardware = data?.hardware ?: "h9"
      // Stamped with the current wall-clock time and the login's support value, then passed to
      // SweeperController.syncDevice.
      val deviceInfo = DeviceInfo(3, sn, deviceName, hardware, "1.7.2", 2100, 0, 1, "", "", "", System.currentTimeMillis(), data?.support, "")
      SweeperController.syncDevice(deviceInfo)
   }

   private fun buildDeviceInfoJson(): String {
      // Sent as the login's last argument; org.json drops a key whose value is null, so a null
      // IMEI leaves imei out of the JSON.
      return JSONObject()
         .put("model", Build.MODEL)
         .put("imei", CommonUtils.getImei(this))
         .put("brand", Build.BRAND)
         .toString()
   }

   /**
    * Only null fails; an empty string passes. Calling finish does not stop the caller, so the
    * false result lets onCreate return.
    */
   private fun checkNotEmpty(value: String?, messageIfEmpty: String): Boolean {
      if (value == null) {
         ToastUtil.show(this, messageIfEmpty, Toast.LENGTH_LONG)
         finish()
         return false
      }
      return true
   }

   private fun showMainFragment(sn: String?) {
      // Replaces the sn extra from the launch with the internal sn from login, and these extras
      // become the fragment's arguments.
      intent?.putExtra("sn", sn)
      intent?.putExtra("model", "H9")
      val mainFragment = MainFragmentV3().apply {
         arguments = intent.extras
      }
      // commitAllowingStateLoss does not throw if the login result arrives after the state was
      // saved; the transaction can then be lost on restore.
      supportFragmentManager
         .beginTransaction()
         .replace(R.id.fragment_container, mainFragment)
         .commitAllowingStateLoss()
   }

   private fun showPrivacyPolicy() {
      // No timeout is armed yet on this path, because startLogin only runs after confirmation.
      mLoadingViewHolder?.showDefault()
      val mainFragment = PrivacyPolicyFragment()
      mainFragment.listener = object : PrivacyPolicyFragment.PrivacyPolicyListener {
         override fun onConfirm() {
            // The flag is stored before the fragment is removed and login starts, so a later
            // launch for this sn goes straight to login.
            PrefsHelper.setPrivacyPolicyFlag(this@HuaweiMainActivity, DeviceApi.deviceSn, 1)
            supportFragmentManager
               .beginTransaction()
               .remove(mainFragment)
               .commitAllowingStateLoss()
            startLogin()
         }

         override fun onCancel() {
            // Declining stores no flag, so the policy is shown again on the next launch.
            finish()
         }
      }
      supportFragmentManager
         .beginTransaction()
         .replace(R.id.fragment_container, mainFragment)
         .commitAllowingStateLoss()
   }

   @SuppressLint("CheckResult")
   private fun loadErrorCodes() {
      // On success the description map is held by ErrorHandler and saved to prefs; failures, after
      // the 404 fallback, only reach ErrorLogConsumer, which logs them.
      ApiClient.getConfigApi()
         .getConfig(SweeperUtils.getUsSuffix())
         .onErrorResumeNext(FallbackErrorMapper)
         .subscribeOn(Schedulers.io())
         .observeOn(AndroidSchedulers.mainThread())
         .subscribe(Consumer { map ->
            ErrorHandler.setErrorDescs(map)
            PrefsHelper.saveErrorList(this@HuaweiMainActivity, map)
         }, ErrorLogConsumer)
   }

   /**
    * The negative button remembers the declined version so showUpgradeDialog skips it; the
    * positive button opens the upgrade page and resets the value to "", so any later version is
    * offered again. Other buttons are ignored.
    */
   private class FirmwareUpgradeListener(private val version: String?) : DialogInterface.OnClickListener {
      override fun onClick(dialog: DialogInterface?, which: Int) {
         when (which) {
            DialogInterface.BUTTON_NEGATIVE -> SweeperApplication.sDeclinedVersion = version
            DialogInterface.BUTTON_POSITIVE -> {
               DeviceApi.openDeviceUpgradePage()
               SweeperApplication.sDeclinedVersion = ""
            }
         }
      }
   }

   // On HTTP 404 the config is requested again with the fallback suffix
   private object FallbackErrorMapper : Function<Throwable, Observable<Map<Int, String>>> {
      /**
       * The fallback request is not guarded again: its own errors reach the subscriber's error
       * consumer, and any other error is passed on unchanged.
       */
      override fun apply(throwable: Throwable): Observable<Map<Int, String>> {
         Logger.error("onErrorResumeNext(throwable=$throwable)")
         if (throwable is HttpException) {
            Logger.error("http code = " + throwable.code())
            if (throwable.code() == 404) {
               return ApiClient.getConfigApi().getConfig(SweeperUtils.DEFAULT_SUFFIX)
            }
         }
         return Observable.error(throwable)
      }
   }

   private object ErrorLogConsumer : Consumer<Throwable> {
      /**
       * Only logs; descriptions already loaded into ErrorHandler or prefs stay as they were.
       */
      override fun accept(throwable: Throwable) {
         Logger.error("accept(throwable=$throwable)")
      }
   }
   private fun checkFirmwareUpdate() {
      // Runs only when DeviceApi.isOwner; hostData holds the deviceId copied in onCreate.
      if (DeviceApi.isOwner) {
         val hostData = DeviceApi.hostData
         DeviceApi.getFirmwareUpdateInfo(hostData, object : b_2 {
            override fun a(errCode: Int, errMsg: String?, data: String?) {
               Logger.error ("onSuccess(errorCode=$errCode, errMsg=$errMsg, response=$data)")
               // Only codes 1000, 1001 and 1002 lead to the dialog; others are logged only. A
               // missing "version" key or bad JSON throws, and the catch skips the dialog without
               // a message.
               if (errCode == 1000 || errCode == 1001 || errCode == 1002) {
                  try {
                     val json = JSONObject(data)
                     // updateIntroduction is optional and defaults to "", giving an empty
                     // release-notes line.
                     val updateIntroduction = if (json.has("updateIntroduction")) json.getString("updateIntroduction") else ""
                     showUpgradeDialog(json.getString("version"), updateIntroduction)
                  } catch (e: Exception) {
                  }
               }
            }

            override fun b(errCode: Int, errMsg: String?, data: String?) {
               Logger.error ("onFailure(errorCode=$errCode, errMsg=$errMsg, response=$data)")
            }
         })
      }
   }

   private fun showUpgradeDialog(version: String?, introduction: String?) {
      // No dialog is shown while sDeclinedVersion equals this version, which means the user already
      // declined it.
      if (SweeperApplication.sDeclinedVersion != version) {
         // For version "1.2" and introduction "fixes" the message reads new_version text, ":1.2",
         // a blank line, then release_notes text and ":fixes".
         val newVersion = getString(R.string.new_version)
         val releaseNotes = getString(R.string.release_notes)

         AlertDialogFragment.Builder()
            .withMessage("$newVersion:$version\n\n$releaseNotes:$introduction")
            .withTitle(getString(R.string.system_update))
            .withConfirmText(getString(R.string.upgrade))
            .withCancelText(getString(R.string.continue_to_use_the_old_version))
            .withClickListener(FirmwareUpgradeListener(version))
            .build()
            .show(supportFragmentManager, "show_firmware_upgrade_dialog")
      }
   }
   override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
      super.onActivityResult(requestCode, resultCode, data)
      // Every attached fragment gets every result, whatever its requestCode.
      if (supportFragmentManager.fragments.size > 0) {
         for (fragment in supportFragmentManager.fragments) {
            fragment.onActivityResult(requestCode, resultCode, data)
         }
      }
   }
   /**
    * Created during construction on the main thread, so its messages are handled there.
    */
   var handler: Handler = @SuppressLint("HandlerLeak") object : Handler() {
      override fun handleMessage(msg: Message) {
         super.handleMessage(msg)
         // Shows the toast through applicationContext because the activity finishes right after.
         if (mLoadingViewHolder?.isLoading!!) {
            ToastUtil.show(
               applicationContext,
               getString(R.string.error_network_request_timeout),
               Toast.LENGTH_LONG
            )
            finish()
         }
      }
   }
   /**
    * Updates the resources configuration in place, so strings fetched afterwards, such as the
    * toasts and dialog texts, use this locale.
    */
   private fun applyLocale(locale: Locale) {
      val configuration = resources.configuration
      val dm = resources.displayMetrics
      configuration.locale = locale
      resources.updateConfiguration(configuration, dm)
   }
}

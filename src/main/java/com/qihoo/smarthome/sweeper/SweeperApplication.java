/*
 * Application entry point that, in the main process only, sets up logging, the database,
 * networking, push messaging and activity tracking in a fixed order during onCreate. It keeps
 * itself in a static field for global access. Through the network library's cookie jar it adds the
 * user's credential cookies to each HTTPS request, built from the cached user info. It turns some
 * request error codes into log lines and intents.
 */
package com.qihoo.smarthome.sweeper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.common.log.FileLogger;
import com.qihoo.common.log.Logger;
import com.qihoo.common.log.OperatorInfo;
import com.qihoo.common.widget.ToastUtil;
import com.qihoo.http.AppConfig;
import com.qihoo.pushsdk.cx.PushClientAgent;
import com.qihoo.pushsdk.cx.PushConfig;
import com.qihoo.pushsdk.cx.keepalive.PushKeepaliveManager;
import com.qihoo.smarthome.sweeper.common.SweeperUtils;
import com.qihoo.smarthome.sweeper.common.UploadHelper;
import com.qihoo.smarthome.sweeper.db.DatabaseManager;
import com.qihoo.smarthome.sweeper.entity.UserInfo;
import com.qihoo.smarthome.sweeper.huawei.HuaweiLoginManager;
import com.qihoo.smarthome.sweeper.net.entity.ErrorInfo;
import com.qihoo.smarthome.sweeper.net.request.RequestConfig;
import com.qihoo.smarthome.sweeper.net.request.RequestErrorDispatcher;
import com.qihoo.smarthome.sweeper.push.ErrorHandler;
import com.qihoo.smarthome.sweeper.push.PushDelegate;
import com.qihoo.smarthome.sweeper.user.PrefsHelper;
import com.qihoo.smarthome.sweeper.user.UserInfoRepository;
import com.support.env.AppEnv;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class SweeperApplication extends Application{

    /**
     * Set in onCreate only after the side-process check, so getInstance and getAppContext return
     * null in a side process and before onCreate runs.
     */
    private static SweeperApplication sInstance;

    public static String sDeclinedVersion = "";

    /**
     * Handed to RequestConfig as the plugin name in initNetwork; nothing here changes it.
     */
    private String mPluginName = "huawei_plugin";

    /**
     * Read from preferences once at startup, so a later change to the stored preference only takes
     * effect at the next process start; it also drives the push SDK's file logging.
     */
    public boolean mFileLogEnabled;
    /**
     * Activities that have been created and not yet destroyed, in creation order; only the
     * lifecycle callbacks below add or remove entries.
     */
    private List<Activity> mActivities = new ArrayList<>();
    public static SweeperApplication getInstance() {
        return sInstance;
    }

    public static Context getAppContext() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.error("SweeperApplication.onCreate()");

        // 此进程不做其余初始化
        if (AppEnv.isSideProcess(this))
            return;

        AppEnv.install(this);

        HuaweiLoginManager.INSTANCE.setAppId("YOUR_HUAWEI_APP_ID");
        
        ToastUtil.init(this);
        // Passes this explicitly: sInstance is still null, and PrefsHelper's fallback for a null
        // context reads it.
        mFileLogEnabled = PrefsHelper.isLogToFile(this);
        // From here on getInstance and getAppContext return this object, so no earlier step may
        // rely on them.
        sInstance= this;
        // The logger contexts must be set before getLogDir is used for the upload path and the
        // push SDK's log path.
        FileLogger.getInstance().setContext(this);
        Logger.setContext(this);
        Logger.setLogcatOverride(BuildFlags.DEBUG);
        // File logging is on when DEBUG is forced or the user preference is set; with DEBUG false
        // it follows the preference alone.
        Logger.setFileLogEnabled(BuildFlags.DEBUG || mFileLogEnabled);
        DatabaseManager.getInstance().init(this);
        // On first run no list has been saved, so null is passed here.
        ErrorHandler.setErrorDescs(PrefsHelper.getErrorList(this));
        initNetwork();
        // The upload directory is a subdirectory named upload inside the file logger's log
        // directory.
        UploadHelper.startUpload(new File(FileLogger.getInstance().getLogDir(this),"upload").toString());
        initPushSdk();
        // Application.onCreate runs before any activity is created, so registering here lets the
        // list see every activity of this process.
        registerActivityCallbacks();
    }

    private void initPushSdk() {
        Logger.error("initPushSDK()");
        // Logcat logging follows DEBUG only, while file logging follows the stored preference
        // only.
        PushClientAgent.init(
            this,
            new PushConfig()
                .setLogcatLog(BuildFlags.DEBUG)
                .setFileLog(mFileLogEnabled)
                .setFileLogPath(FileLogger.getInstance().getLogDir(this))
                .setHeartBeatTimeOut(30 * 1000)
                .setBootKeepLive(true)
                );
        // The listener is set only after init, and both keepalive flags are static fields written
        // after init.
        setPushListener(PushDelegate.getInstance(this));
        PushKeepaliveManager.JOB_ENABLE = false;
        PushKeepaliveManager.ACCOUNT_ENABLE = false;
    }

    /**
     * 通过反射来设置消息监听器，失败时直接调用PushClientAgent.setPushListener()
     * @param listener
     */
    public void setPushListener(PushDelegate listener) {
        Logger.error("setPushListener(delegate=" + listener + ")");
        try {
            // Looks up the private static field that holds the listener on PushClientAgent.
            Field field = PushClientAgent.class.getDeclaredField("sPushListener");
            Logger.error("setPushListener -> field: " + field);
            field.setAccessible(true);
            // The target argument is null because the field is static; the value is written
            // straight into the field.
            field.set(null, listener);
            Logger.error("setPushListener -> field.set(null, " + listener + ")");
        } catch (Exception e) {
            Logger.error("setPushListener error: " + e.toString());
            PushClientAgent.setPushListener(listener);
            e.printStackTrace();
        }
    }

    private void registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Paired with the removal in onActivityDestroyed, so the list holds only live
                // activities.
                mActivities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                mActivities.remove(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }
        });
    }



    /**
     * 初始化通用网络库
     */
    private void initNetwork() {

        // 设置调试环境
        AppConfig.debugMode = BuildFlags.DEBUG;

        // 全局参数，用户相关的参数从UserInfo中读取
        AppConfig.cookieJar = new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                List<Cookie> cookies = new ArrayList<>();
                // Credentials are attached only when url.isHttps() is true. Otherwise an empty list is
                // returned.
                if(url.isHttps()){
                    try {
                        // getUserInfo cannot return null here, because readUserInfo always builds
                        // an object.
                        UserInfo userInfo = UserInfoRepository.getInstance(getApplicationContext()).getUserInfo();
                        Logger.error("userInfo=" + userInfo);
                        // Each cookie is added only when its value is non-empty. q and t are
                        // URL-decoded (for example x%3Dy becomes x=y), qid is sent as stored, and
                        // the session id is URL-encoded as sid (a b becomes a+b).
                        if (!TextUtils.isEmpty(userInfo.getQ()))
                            cookies.add(buildCookie("q", URLDecoder.decode(userInfo.getQ(),"utf-8"), url.host()));
                        if (!TextUtils.isEmpty(userInfo.getT()))
                            cookies.add(buildCookie("t", URLDecoder.decode(userInfo.getT(),"utf-8"), url.host()));
                        if (!TextUtils.isEmpty(userInfo.getQid()))
                            cookies.add(buildCookie("qid", userInfo.getQid(), url.host()));
                        if (!TextUtils.isEmpty(userInfo.getSessionId()))
                            cookies.add(buildCookie("sid", URLEncoder.encode(userInfo.getSessionId(),"utf-8"), url.host()));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                return cookies;
            }
        };

        // Fills the shared request settings with the app version name, the plugin name and the
        // mobile country code from operator info.
        RequestConfig.getInstance().setAppVersion(SweeperUtils.getAppVersionName(this));
        RequestConfig.getInstance().setPluginName(mPluginName);
        RequestConfig.getInstance().setMcc(OperatorInfo.getInstance(this).getMcc());

        // Errors then flow from RequestErrorDispatcher through ErrorListener to handleErrorInfo.
        RequestErrorDispatcher.getInstance().setErrorListener(ErrorListener.create(this));

    }

    /**
     * 处理错误
     */
    void handleErrorInfo(ErrorInfo errorInfo){
        // A null error is ignored.
        if (errorInfo != null) {
            // -9 is only logged. 102 and 103 are each logged and then pass a new Intent, with an
            // action that differs per code, to the call shown. Any other code does nothing.
            switch (errorInfo.getErrorCode()) {
                case -9: // WAP网络错误
                    Logger.error("WAP网络错误");
                    break;
                case 102: // SID过期
                    Logger.error("SID过期");
                    com.qihoo360.replugin.loader.b.a_2.a(com.qihoo360.replugin.loader.b.a_2.a(getApplicationContext()),
                            new Intent("com.qihoo.smarthome.sid.overdue"));
                    break;
                case 103: { // QT参数错误
                    Logger.error("QT参数错误");
                    com.qihoo360.replugin.loader.b.a_2.a(com.qihoo360.replugin.loader.b.a_2.a(getApplicationContext()),
                            new Intent("com.qihoo.smarthome.unauthorized"));
                }break;
                default:
                    break;
            }
        }
    }

    /**
     * Only name, value and domain are set. Every caller here passes url.host() as the domain.
     */
    private static Cookie buildCookie(String key, String value, String domain){
        return new Cookie.Builder()
                .name(key)
                .value(value)
                .domain(domain)
                .build();
    }

}

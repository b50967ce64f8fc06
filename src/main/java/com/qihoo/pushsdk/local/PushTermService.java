/*
 * Keeps a local connection to the remote push service alive and relays register and unregister
 * requests to it. Binding with packageName, appId and registerId extras creates a LocalConnection,
 * saves the ids to shared preferences, binds the remote service, and returns a Messenger whose
 * handler forwards what 0 as register and what 1 as unregister. Starting the service with a "cmd"
 * extra runs a cross-process command. A start without one rebinds from the saved ids unless the
 * unregister flag is set. Removing the task schedules a restart one second later, and destroying
 * the service unbinds and ends its process.
 */
package com.qihoo.pushsdk.local;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.text.TextUtils;

import com.qihoo.pushsdk.config.StackConfig;
import com.qihoo.pushsdk.keepalive.KeepaliveManager;
import com.qihoo.pushsdk.utils.AndroidUtils;
import com.qihoo.pushsdk.utils.LogUtils;
import com.qihoo.pushsdk.utils.SharePerferenceUtils;

public class PushTermService extends Service {

    private static final String TAG = "PushTermServices";

    /**
     * Null until a bindRemoteService call gets complete ids; isBound decides whether a start or
     * bind has to reconnect.
     */
    private LocalConnection mConnection;//内部服务链接

    private SharePerferenceUtils mSpUtils;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.initFileLog(getApplicationContext());
        mSpUtils = SharePerferenceUtils.getInstance(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent ,int flags ,int startId) {
        LogUtils.d(TAG ,"onStartCommand");
        // Command path: ToggleFileLog reads args[0] with Boolean.valueOf, which gives true only
        // for "true", ignoring case.
        if (intent != null && intent.hasExtra("cmd")) { //跨进程命令
            PushTermAgent.CrossProcessCmd cmd = (PushTermAgent.CrossProcessCmd) intent.getSerializableExtra("cmd");
            String[] args = intent.getStringArrayExtra("args");
            switch (cmd) {
                case ToggleFileLog:
                    LogUtils.setFileLog(Boolean.valueOf(args[0]));
                    break;
                default:
                    break;
            }
        } else {
            //判断是否存在内部链接,不存在则再启动远程服务
            if ((mConnection == null || !mConnection.isBound()) && !mSpUtils.getIsUnRegister()) {
                String appId = mSpUtils.getAppId();
                String registerId = mSpUtils.getRegisterId();
                String productName = mSpUtils.getProductName();
                StackConfig stackConfig = StackConfig.getInstance();
                if (!TextUtils.isEmpty(productName)) {
                    stackConfig.setProductName(productName);
                }
                bindRemoteService(appId, registerId, stackConfig);
            }
            if (mSpUtils.getIsUnRegister()) {//已反注册时,本地就不重新绑定远程了
                LogUtils.d(TAG ,"onStartCommand getIsUnRegister:true");
            }
        }
        // Sticky: after the system kills the service it recreates it with a null intent, which
        // takes the rebind branch above.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.d(TAG ,"onBind");
        // On the first bind, or after the connection is lost, the remote service is bound from the
        // intent extras, and the service also starts itself so it keeps running as a started
        // service after clients unbind.
        if (mConnection == null || !mConnection.isBound()) {
            bindRemoteService(intent);//绑定远程进行守护服务
            Notification notification = new Notification();
            notification.flags |= Notification.FLAG_NO_CLEAR;
            startForeground(0 ,notification);

            //同时以startService方式启动自身
            this.startService(new Intent(this, PushTermService.class));

        }
        // Every client gets the same Messenger, so all requests go through the handler below.
        return mLocalMessenger.getBinder();
    }


    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        LogUtils.d(TAG ,"onTaskRemoved");
        // Runs when the app's task is removed; the alarm set here restarts the service through
        // onStartCommand.
        startByAlermMananger();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        LogUtils.d(TAG ,"PushTermService onDestroy");

        super.onDestroy();
        // The connection is unbound before the process is killed; killing the process ends every
        // component running in it, not only this service.
        if (mConnection != null && mConnection.isBound()) {
            unbindService(mConnection);
        }
        mConnection = null;
        stopForeground(true);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 本地Service与远程Service交互管理
     */
    private Messenger mLocalMessenger = new Messenger(new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The bundle needs the app's class loader to unmarshal the StackConfig parcelable;
            // missing string keys default to "", and stackConfig may be null.
            msg.getData().setClassLoader(getClass().getClassLoader());
            String packageName = msg.getData().getString("packageName" ,"");
            String appId = msg.getData().getString("appId" ,"");
            String registerId = msg.getData().getString("registerId" ,"");
            StackConfig stackConfig = msg.getData().getParcelable("stackConfig");
            switch (msg.what) {
                // Register: the keepalive manager gets the new parameters and the ids are
                // persisted even without a connection, so a later sticky restart can bind with
                // them.
                case 0://注册
                    LogUtils.d(TAG ,"PushTermService handleMessage receive MSG_CLIENT_REGISTER");
                    PushInitParam pushInitParam = new PushInitParam(appId ,registerId ,stackConfig);
                    KeepaliveManager.getInstance(getApplicationContext()).updatePushInitParam(pushInitParam);
                    saveConfig(getApplicationContext() ,appId ,registerId ,stackConfig);
                    if (mConnection != null) {
                        LogUtils.d(TAG ,String.format("mConnection.register packageName:%s,appId:%s,registerId;%s" ,packageName ,appId ,registerId));
                        mConnection.register(msg);
                    } else {
                        LogUtils.d(TAG ,"mConnection is null");
                    }
                    break;
                // Unregister: the persisted flag stops onStartCommand from rebinding; it is set
                // only when a connection exists to forward the request to.
                case 1://反注册
                    LogUtils.d(TAG ,"PushTermService handleMessage receive MSG_CLIENT_UNREGISTER");
                    if (mConnection != null) {
                        LogUtils.d(TAG ,String.format("mConnection.unregister packageName:%s,appId:%s,registerId;%s" ,packageName ,appId ,registerId));
                        mSpUtils.setIsUnRegisger(true);
                        mConnection.unRegister(msg);
                    } else {
                        LogUtils.d(TAG ,"mConnection is null");
                    }
                    break;
                default:
                    break;
            }
        }
    });

    /**
     * 绑定远程服务
     */
    private static void bindRemote(Context context ,ServiceConnection connection ,boolean checkRunningService ,StackConfig stackConfig) {
        // Binds by action, limited to one package; when checkRunningService is true it prefers the
        // package already hosting a running RemoteService. Both callers in this class pass false,
        // so binding always targets this app's own package.
        LogUtils.d(TAG ,"Bind remote service");
        Intent intent = new Intent("com.qihoo.pushsdk.service.action.remote");
        intent.putExtra("StackConfig" ,stackConfig);
        if (checkRunningService) {//检查是否有running Service,是的话使用runningService的进程中的远程服务
            String packageName = AndroidUtils.getPackageNameForRunningService(context ,"com.qihoo.pushsdk.remote.RemoteService");
            if (!com.qihoo.pushsdk.utils.TextUtils.isEmpty(packageName)) {// bind the running service
                intent.setPackage(packageName);
                context.bindService(intent ,connection ,BIND_AUTO_CREATE);
            } else {
                intent.setPackage(context.getPackageName());
                context.bindService(intent ,connection ,BIND_AUTO_CREATE);
            }
        } else {
            intent.setPackage(context.getPackageName());
            context.bindService(intent ,connection ,BIND_AUTO_CREATE);
        }
    }

    /**
     * 重新bind远程服务
     */
    private void bindRemoteService(Intent intent) {
        // Any missing id leaves mConnection unchanged and binds nothing; the ids are saved before
        // binding so that restarts can reuse them.
        if (mConnection == null || !mConnection.isBound()) {
            String packageName = intent.getStringExtra("packageName");
            String appId = intent.getStringExtra("appId");
            String registerId = intent.getStringExtra("registerId");
            if (com.qihoo.pushsdk.utils.TextUtils.isEmpty(packageName) || com.qihoo.pushsdk.utils.TextUtils.isEmpty(appId) || com.qihoo.pushsdk.utils.TextUtils.isEmpty(registerId)) {
                LogUtils.e(TAG ,"packageName or appId or registerId is null!!!");
                return;
            }
            StackConfig stackConfig = intent.getParcelableExtra("StackConfig");
            mConnection = new LocalConnection(getApplicationContext() ,packageName ,appId ,registerId ,stackConfig);
            saveConfig(getApplicationContext() ,appId ,registerId ,stackConfig);
            bindRemote(this ,mConnection ,false ,stackConfig);
        }
    }

    /**
     * 重新bind远程服务
     */
    private void bindRemoteService(String appId ,String registerId ,StackConfig stackConfig) {
        // The ids come from shared preferences, so they are not saved again; the service's own
        // package name is used.
        if (mConnection == null || !mConnection.isBound()) {
            if (com.qihoo.pushsdk.utils.TextUtils.isEmpty(this.getPackageName()) || com.qihoo.pushsdk.utils.TextUtils.isEmpty(appId) || com.qihoo.pushsdk.utils.TextUtils.isEmpty(registerId)) {
                LogUtils.e(TAG ,"packageName or appId or registerId is null!!!");
                return;
            }
            mConnection = new LocalConnection(getApplicationContext() ,this.getPackageName() ,appId ,registerId ,stackConfig);
            bindRemote(this ,mConnection ,false ,stackConfig);
        }
    }

    /**
     * 保存推送配置相关属性
     */
    private static void saveConfig(Context context ,String appId ,String registerId ,StackConfig stackConfig) {
        SharePerferenceUtils spUtil = SharePerferenceUtils.getInstance(context.getApplicationContext());
        spUtil.setAppId(appId);
        spUtil.setRegisterId(registerId);
        // Without a config the stored product name is left as it was.
        if (stackConfig != null) {
            spUtil.setProductName(stackConfig.getProductName());
        }
    }

    private void startByAlermMananger() {
        Intent intent = new Intent(getApplicationContext() ,this.getClass());
        intent.setPackage(getPackageName());
        // Request code 1 with FLAG_ONE_SHOT makes the pending intent usable once; the intent has
        // no "cmd" extra, so onStartCommand takes the rebind branch.
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext() ,1 ,intent ,PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        //设置在1秒后开启服务
        alarmManager.set(AlarmManager.ELAPSED_REALTIME ,SystemClock.elapsedRealtime() + 1000 ,pendingIntent);
    }

}

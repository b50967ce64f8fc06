/*
 * Long-running service that hosts the push connection: every start intent goes to
 * PushClientHolder.handleCommand, and screen on/off broadcasts trigger a connection check.
 * Settings arrive through public static fields that PushClientHolder writes. The live instance is
 * kept in a static so stopService and InnerService can reach it. With foreground keepalive on, it
 * shows a notification directly on Android O and later, or through InnerService on older versions.
 * onDestroy starts the service again unless PushClientHolder reports a stop.
 */
package com.qihoo.pushsdk.cx;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.qihoo.pushsdk.utils.AppContext;
import com.qihoo.pushsdk.utils.LogUtils;

public class PushService extends Service{
	private static PushService instance;
	public static String sNotificationChannelName = "Message Service";
	public static String sNotificationMsg = "Message service is running.";
	public static boolean forgroundKeepalive = false;
    public static int sNotificationIconResId = 0;
	public static Intent sNotificationPendingIntent = null;

	/**
	 * Shared by the service and InnerService, so both post under the same notification id.
	 */
	private static final int sForgroundNotificationId = 124;
	public static String TAG = "PushService";


	/**
	 * If the plain start throws, it retries as a foreground service only when keepalive is on and
	 * the platform is O or later. Otherwise, or if that also throws, the command goes to
	 * PushRemoteReciver, which runs the same handleCommand.
	 */
	public static void startService(Context context, String action, Bundle bundle) {
		
    	Intent intent =new Intent(context, PushService.class);
		if(null!=action) {
			intent.setAction(action);
		}
    	if(bundle!=null)
        	intent.putExtras(bundle);

		try{
			context.startService(intent);
		}catch(Exception e){
			LogUtils.e(TAG,"startService"+e.toString());
			try {
				if (forgroundKeepalive && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					context.startForegroundService(intent);
				} else {
					PushRemoteReciver.sendBroadcatToThis(context,action,bundle);
				}
			} catch (Exception ee) {
				LogUtils.e(TAG,"startForegroundService "+ee.toString());
				PushRemoteReciver.sendBroadcatToThis(context,action,bundle);
			}
		}
    }

	public static void stopService(){
		// Does nothing when no instance is alive.
		if(null != instance) {
			instance.stopSelf();
		}
	}

    @Override
    public void onCreate() {
        LogUtils.d(TAG, "onCreate");
        super.onCreate();
        instance = this;
        // This may be a process of its own, where the app's init does not run.
        AppContext.setContext(getApplicationContext());

        if(forgroundKeepalive) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForeground(sForgroundNotificationId, buildForegroundNotification());
            } else {
                // Below O the foreground step goes through InnerService, whose onStartCommand
                // calls setForegroud with this instance.
                startService(new Intent(this, InnerService.class));
            }
        }

        // Screen on and screen off each lead to PushClientHolder.checkConn through the same
        // receiver.
        registerReceiver(mScreenReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        registerReceiver(mScreenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.d(TAG, "onStartCommand");
        PushClientHolder.handleCommand(this, intent);

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        LogUtils.d(TAG, "onDestroy，sStoped：" + PushClientHolder.isStoped());
        instance = null;
        try {
            // Guarded because unregistering a receiver that is not registered throws
            // IllegalArgumentException.
            unregisterReceiver(mScreenReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Unless a stop command set the flag, the service is started again at once.
        if(!PushClientHolder.isStoped()) {
            PushService.startService(this,null,null);
        }
        super.onDestroy();
    }
   
    /**
     * Below JELLY_BEAN_MR2 the service goes foreground alone and InnerService, if given, is
     * stopped. From JELLY_BEAN_MR2 on it happens only when InnerService is given: both go
     * foreground with the same id, then InnerService stops itself. A null service does nothing.
     */
    public void setForegroud(Service service,Service innerService){
    	Notification notification = buildForegroundNotification();
    	if(service != null ){
    		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
    			service.startForeground(sForgroundNotificationId, notification);
    			if(innerService != null) {
    				innerService.stopSelf();
    			}
    		}else if(innerService != null) {
    			service.startForeground(sForgroundNotificationId, notification);
    			innerService.startForeground(sForgroundNotificationId, notification);
    			innerService.stopSelf();
    		}
    	}
    }

    private BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
				   public void onReceive(Context context, Intent intent) {
					   PushClientHolder.checkConn();
				   }
    };

    private Notification buildForegroundNotification() {
        // Stays null below O, where no notification channel is needed.
        String id = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            id = getPackageName() + "ForegroundService";
            // IMPORTANCE_NONE makes the channel's notifications not show in the shade.
            NotificationChannel channel=new NotificationChannel(id,sNotificationChannelName,NotificationManager.IMPORTANCE_NONE);
            NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }
        if(sNotificationPendingIntent == null) {
            // With no app-supplied intent an empty Intent is used, so getActivity always has one;
            // FLAG_UPDATE_CURRENT updates an existing matching PendingIntent.
            sNotificationPendingIntent = new Intent();
        }
        Notification notification= new NotificationCompat.Builder(this, id)
                .setSmallIcon(sNotificationIconResId)
                .setWhen(System.currentTimeMillis())
                .setContentText(sNotificationMsg)
                .setContentIntent(PendingIntent.getActivity(this, 0, sNotificationPendingIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
        return notification;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static class InnerService extends Service {

        @Nullable
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onCreate() {
            LogUtils.d(TAG, "InnerService onCreate");
            super.onCreate();
        }

        @Override
        public void onDestroy() {
            LogUtils.d(TAG, "InnerService onDestroy");
            super.onDestroy();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // Without a live PushService instance this start only does the default handling.
            if(instance != null) {
                instance.setForegroud(instance, this);
            }
            return super.onStartCommand(intent, flags, startId);
        }
    }
}

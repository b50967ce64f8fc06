/*
 * Runs a push connection check through PushClientAgent on any broadcast it receives, whatever its
 * action, and logs the action. Any Exception is printed and not rethrown.
 */
package com.qihoo.pushsdk.cx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo.pushsdk.utils.LogUtils;

public class PushWakeUpReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try{
			LogUtils.i("PushWakeUpReceiver", "PushWakeUpReceiver ");
			PushClientAgent.checkConn(context);
			if(null != intent) {
				LogUtils.i("PushWakeUpReceiver", "PushWakeUpReceiver action:" + intent.getAction());
			}

		}catch(Exception e){
			e.printStackTrace();
		}
	}
}

package com.qihoo.pushsdk.cx.keepalive;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.qihoo.pushsdk.utils.LogUtils;

/**
 * Keeps the push process coming back: a periodic job that checks the link (PushJobSerivce) and an
 * account of this app's authenticator type. Each is set up at init while its flag is on.
 */
public class PushKeepaliveManager {

    private static final String TAG = "PushKeepaliveManager";

    public static boolean JOB_ENABLE = true;
    public static boolean ACCOUNT_ENABLE = true;

    public static void start(Context context) {
        if (JOB_ENABLE) {
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (scheduler != null) {
                scheduler.schedule(new JobInfo.Builder(PushJobSerivce.PERIODIC_JOB_ID,
                        new ComponentName(context, PushJobSerivce.class))
                        .setPeriodic(PushJobSerivce.PERIODIC_TIME)
                        .build());
            }
        }
        if (ACCOUNT_ENABLE) {
            try {
                String name = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
                AccountManager.get(context).addAccountExplicitly(
                        new Account(name, context.getPackageName() + ".account"), null, null);
            } catch (Exception e) {
                LogUtils.e(TAG, "keep-alive account", e);
            }
        }
    }
}

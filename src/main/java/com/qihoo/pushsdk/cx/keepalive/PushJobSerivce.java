/*
 * Runs as a JobScheduler job service that, for any job it is started with, asks PushClientAgent to
 * check the push connection on the calling thread and then reports the job as already finished.
 */
package com.qihoo.pushsdk.cx.keepalive;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import com.qihoo.pushsdk.cx.PushClientAgent;
import com.qihoo.pushsdk.utils.AppContext;
import com.qihoo.pushsdk.utils.LogUtils;
import com.qihoo.pushsdk.utils.SharePerferenceUtils;

/**
 * Job service used to keep the push connection alive
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class PushJobSerivce extends JobService {

    public static final int PERIODIC_JOB_ID = 1;
    public static final int CHARGING_JOB_ID = 2;
    public static final int IDLE_JOB_ID = 3;
    public static final int UNMETERED_NETWORK_JOB_ID = 4;

    public static final long PERIODIC_TIME = 120000;
    public static final long DELAY_TIME = 120000;
    
    private static final String TAG = "PushJobSerivce";

    private SharePerferenceUtils mSpUtils;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stores the application context before any job runs, since onCreate always precedes
        // onStartJob for a new service instance.
        AppContext.setContext(getApplicationContext());
    }

    @Override
    public boolean onStartJob(JobParameters params) {

        LogUtils.d(TAG, "onStartJob jobId:"+params.getJobId()+" discri:"+params.describeContents());
        workJob(params);
        // Returning false tells the scheduler the work completed inside this call, so no later
        // jobFinished call is expected.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        LogUtils.d(TAG, "onStopJob");
        // Returning false asks the scheduler not to retry a job that was stopped early.
        return false;
    }

    private void workJob(JobParameters params) {

        LogUtils.d(TAG, "workJob");
        PushClientAgent.checkConn(this);
    }
}

package com.qihoo.common.log;

import android.app.Activity;

public class ActivityStatusBarUtil {

    /** colorRes is a colour resource id. */
    public static void setStatusBarColor(Activity activity, int colorRes) {
        DialogStatusBarUtil.setStatusBarColor(activity.getWindow(), activity.getResources().getColor(colorRes));
    }

    /** dark = dark icons, for a light status bar. */
    public static void setStatusBarDarkMode(Activity activity, boolean dark) {
        DialogStatusBarUtil.setStatusBarDarkMode(activity.getWindow(), dark);
    }
}

/*
 * Shows toasts from any caller, falling back to the application context stored by init when the
 * caller passes null. When neither context exists, no toast is shown and no error is raised. The
 * showText, showToast and four-argument show overloads only forward to the core methods, and
 * showAtGravity places the toast at the given gravity with zero offset.
 */
package com.qihoo.common.widget;

import android.content.Context;
import android.widget.Toast;

/** Toasts; a null context falls back to the application context given to init. */
public class ToastUtil {
    private static Context appContext;

    public static void init(Context context) {
        // Storing the application context keeps this static field from holding an activity.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void show(Context context, CharSequence text, int duration) {
        Context c = context != null ? context : appContext;
        if (c != null) {
            Toast.makeText(c, text, duration).show();
        }
    }

    public static void show(Context context, int resId, int duration) {
        Context c = context != null ? context : appContext;
        if (c != null) {
            // The text is resolved through c, so a null caller context still finds the resource
            // through appContext.
            show(c, c.getText(resId), duration);
        }
    }

    public static void showText(Context context, CharSequence text, int duration) {
        show(context, text, duration);
    }

    public static void showToast(Context context, int resId, int duration) {
        show(context, resId, duration);
    }

    public static void show(Context context, int resId, int duration, int gravity) {
        showAtGravity(context, resId, duration, gravity);
    }

    public static void showAtGravity(Context context, int resId, int duration, int gravity) {
        Context c = context != null ? context : appContext;
        if (c != null) {
            Toast toast = Toast.makeText(c, resId, duration);
            toast.setGravity(gravity, 0, 0);
            toast.show();
        }
    }
}

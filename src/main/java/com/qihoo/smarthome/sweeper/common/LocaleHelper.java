package com.qihoo.smarthome.sweeper.common;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

/** The app's display locale, as read from a context (the phone's default until then). */
public class LocaleHelper {
    private static Locale locale = Locale.getDefault();

    public static void init(Context context) {
        applyLocale(context);
    }

    /** Takes the locale of the context's configuration. */
    public static void applyLocale(Context context) {
        if (context != null) {
            locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? context.getResources().getConfiguration().getLocales().get(0)
                    : context.getResources().getConfiguration().locale;
        }
    }

    /** e.g. "zh_CN". */
    public static String getLanguage() {
        return locale.toString();
    }

    /** e.g. "zh-CN". */
    public static String getLocale() {
        return locale.getCountry().isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + locale.getCountry();
    }
}

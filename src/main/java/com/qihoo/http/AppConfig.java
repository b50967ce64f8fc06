package com.qihoo.http;

import okhttp3.CookieJar;

/** Settings of the app's HTTP clients, set once at start. */
public class AppConfig {
    /** Logs requests and replies. */
    public static boolean debugMode;
    /** Supplies the cookies of every API request; null = none. */
    public static CookieJar cookieJar;
}

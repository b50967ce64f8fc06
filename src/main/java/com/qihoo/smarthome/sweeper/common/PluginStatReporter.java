/*
 * Forwards page-start, page-end and counter stats to a class that is resolved at call time through
 * the class loader from a_2.a(), calling its static methods by reflection. Each of the three
 * methods runs the same steps: log, fetch the loader, and skip everything if the loader is null.
 * It then loads the class, looks up the method by name and parameter types, and invokes it with a
 * null receiver. Any failure is logged and swallowed, so stat calls never throw to their callers.
 */
package com.qihoo.smarthome.sweeper.common;

import com.qihoo.common.log.Logger;

import java.lang.reflect.Method;

public class PluginStatReporter {
    /**
     * This name is resolved again on every call and nothing is cached, so each report repeats both
     * the class and the method lookup.
     */
    private static String targetClassName = "com.qihoo.smarthome.app.features.rtick.Rtick";

    /**
     * Stat page start, invoked on the host's stat class by reflection
     */
    public static void onPageStart(String s) {
        Logger.error("onPageStart(s=" + s + ")");
        ClassLoader classLoader = com.qihoo360.replugin.a_2.a();
        Logger.error("onPageStart -> classLoader=" + classLoader);
        if (null != classLoader) {
            try {
                Class<?> targetClass = classLoader.loadClass(targetClassName);
                Method onPageStartMethod = targetClass.getMethod("onPageStart", new Class[]{String.class});
                onPageStartMethod.invoke(null, s);
            } catch (Exception e) {
                Logger.error("onPageStart -> e=" + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Stat page end, invoked on the host's stat class by reflection
     */
    public static void onPageEnd(String s) {
        Logger.error("onPageEnd(s=" + s + ")");
        ClassLoader classLoader = com.qihoo360.replugin.a_2.a();
        Logger.error("onPageEnd -> classLoader=" + classLoader);
        if (null != classLoader) {
            try {
                Class<?> targetClass = classLoader.loadClass(targetClassName);
                Method onPageEndMethod = targetClass.getMethod("onPageEnd", new Class[]{String.class});
                onPageEndMethod.invoke(null, s);
            } catch (Exception e) {
                Logger.error("onPageEnd -> e=" + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Stat number
     */
    public static void addStatNumber(String s, int itemCount) {
        Logger.error("addStatNumber(stat=" + s + ")");
        ClassLoader classLoader = com.qihoo360.replugin.a_2.a();
        Logger.error("addStatNumber -> classLoader=" + classLoader);
        if (null != classLoader) {
            try {
                Class<?> targetClass = classLoader.loadClass(targetClassName);
                // The parameter type is int.class, not Integer.class, so the target must declare a
                // primitive int parameter; invoke unboxes the autoboxed itemCount back to int.
                Method addStatNumberMethod = targetClass.getMethod("addStatNumber", new Class[]{String.class, int.class});
                addStatNumberMethod.invoke(null, s, itemCount);
            } catch (Exception e) {
                Logger.error("addStatNumber -> e=" + e);
                e.printStackTrace();
            }
        }
    }
}

/*
 * Two fixed Boolean switches; SweeperApplication reads DEBUG to set logcat, file logging and
 * network debug mode.
 */
package com.qihoo.smarthome.sweeper;

public final class BuildFlags {
    public static final Boolean RELEASE = true;
    // true ： 强制DEBUG，会打开文件、log日志
    public static final Boolean DEBUG = false;


}

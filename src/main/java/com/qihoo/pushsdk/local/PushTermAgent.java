package com.qihoo.pushsdk.local;

/**
 * Commands sent to a push process (extra "cmd", with "args").
 */
public class PushTermAgent {

    public enum CrossProcessCmd {
        ToggleForegroundService,
        ToggleFileLog,
        ChangeDispatcherHost
    }
}

/*
 * Callbacks for controller and OTA events; each has an empty default body, so subclasses override
 * only those they need.
 */
package com.qihoo.smarthome.sweeper.state;

public abstract class SweeperListener {

    /** 扫地机信息变化。 */
    public void onChanged() {};

    /** 命令执行超时。 */
    public void onCmdTimeout(String cmd, String sn) {};

    /** 指令结果通知。 */
    public void onCmdResult(String cmd, String result, String taskId) {};

    /** 重置通知。 */
    public void onReset() {};

    public void onDeviceReport(String cmd, String data) {};

}

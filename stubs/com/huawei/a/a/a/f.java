// Stand-in for the host app SDK's binder base of the plug-in's remote-control service (shortened name): the host
// calls a(json, callback) on the binder the service returns.
package com.huawei.a.a.a;

import android.os.Binder;

import com.qihoo.common.log.Logger;

public class f extends Binder {
    public void a(String paramJson, e callback) {
        Logger.debug("host call: " + paramJson);
    }
}

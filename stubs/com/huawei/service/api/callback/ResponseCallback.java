// Stand-in for the host app SDK's result callback under its readable name; it is the SDK's b_2, so either can be
// passed to the SDK.
package com.huawei.service.api.callback;

import com.huawei.a.a.a.b_2;

public abstract class ResponseCallback implements b_2 {
    public abstract void onSuccess(int code, String msg, String data);

    public abstract void onFailure(int code, String msg, String data);

    @Override
    public final void a(int code, String msg, String data) {
        onSuccess(code, msg, data);
    }

    @Override
    public final void b(int code, String msg, String data) {
        onFailure(code, msg, data);
    }
}

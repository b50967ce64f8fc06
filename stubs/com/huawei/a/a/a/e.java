// Stand-in for the host app SDK's callback of a host-to-plug-in call (shortened name): a = error, b = success.
package com.huawei.a.a.a;

public interface e {
    void a(int code, String msg, String data);

    void b(int code, String msg, String data);
}

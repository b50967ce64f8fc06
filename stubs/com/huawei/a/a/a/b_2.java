// Stand-in for the host app SDK's result callback (shortened name): a = success, b = failure, each with a code, a
// message and a data string.
package com.huawei.a.a.a;

public interface b_2 {
    void a(int code, String msg, String data);

    void b(int code, String msg, String data);
}

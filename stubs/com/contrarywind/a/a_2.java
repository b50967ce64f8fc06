// Stand-in for the wheel picker library's adapter (shortened name): a() = item count, a(index) = item.
package com.contrarywind.a;

public interface a_2 {
    int a();

    Object a(int index);
}

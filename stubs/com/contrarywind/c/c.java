// Stand-in for the wheel picker library's scroll-state listener (shortened name): a(true) while the wheel is dragged
// or flung, a(false) when it stops.
package com.contrarywind.c;

public interface c {
    void a(boolean moving);
}

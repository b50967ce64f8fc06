// Stand-in for the host app's usage statistics class, which the plug-in reaches by reflection through the host class
// loader: it counts page visits and stat numbers per signed-in user.
package com.qihoo.smarthome.app.features.rtick;

import com.qihoo.common.log.Logger;
import com.qihoo.smarthome.stub.host.HostAccount;

import java.util.HashMap;
import java.util.Map;

public class Rtick {
    /** "qid/stat id" → summed numbers; "qid/page" → visits. */
    public static final Map<String, Integer> stats = new HashMap<>();
    public static final Map<String, Integer> pageVisits = new HashMap<>();
    private static final Map<String, Long> openPages = new HashMap<>();

    public static synchronized void onPageStart(String page) {
        openPages.put(page, System.currentTimeMillis());
        pageVisits.merge(HostAccount.qid + "/" + page, 1, Integer::sum);
    }

    public static synchronized void onPageEnd(String page) {
        Long start = openPages.remove(page);
        Logger.debug("Rtick page " + page + " shown for " + (start == null ? 0 : System.currentTimeMillis() - start) + " ms");
    }

    public static synchronized void addStatNumber(String stat, int number) {
        stats.merge(HostAccount.qid + "/" + stat, number, Integer::sum);
    }
}

/*
 * Resolves host names for OkHttp. A name with a non-empty entry in hostOverrides resolves that
 * address string through InetAddress.getByName; any other name goes to the system resolver, and
 * the lookup time is logged.
 */
package com.qihoo.smarthome.sweeper.net;

import android.os.SystemClock;
import android.text.TextUtils;

import com.qihoo.common.log.Logger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import okhttp3.Dns;

public class HostResolver implements Dns {

    private HashMap<String, String> hostOverrides = new HashMap<>();


    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        Logger.error("lookup(hostname=" + hostname + ")");
        String ip = hostOverrides.get(hostname);
        Logger.error("ip=" + ip);
        List addresses;

        addresses = new ArrayList<>();
        long startTime = 0;
        // A failed system lookup is logged and yields an empty list instead of an
        // UnknownHostException; an override can still throw from getByName.
        if (TextUtils.isEmpty(ip)) {
            try {
                startTime = SystemClock.elapsedRealtime();
                addresses = Dns.SYSTEM.lookup(hostname);
                Logger.debug("Spend time>>" + hostname + ":" + (SystemClock.elapsedRealtime() - startTime));
            } catch (UnknownHostException e) {
                Logger.error("SYSTEM.lookup(" + hostname + ") UnknownHostException");
            }
        } else {
            addresses=Arrays.asList(InetAddress.getByName(ip));
        }
        Logger.error("ipList=" + addresses);
        return addresses;
    }
}

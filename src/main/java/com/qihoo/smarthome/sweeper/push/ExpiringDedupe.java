/*
 * Reports whether a string key was seen recently, within a time window and a size cap. isRecent
 * both checks and records. The list keeps entries in arrival order for eviction, and the set gives
 * fast lookup, so both must change together.
 */
package com.qihoo.smarthome.sweeper.push;

import android.os.SystemClock;

import com.qihoo.common.log.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ExpiringDedupe {

    private int maxAgeMs;
    private int maxCount;
    private List<TimedEntry> entries = new ArrayList<>();
    private Set<String> keys = new HashSet<>();

    /**
     * @param maxAgeSec 最长时间, 秒
     * @param maxCount 最大个数
     */
    public ExpiringDedupe(int maxAgeSec, int maxCount) {
        // Seconds are converted with int arithmetic, so values above about 2.1 million seconds
        // overflow.
        maxAgeMs = maxAgeSec * 1000;
        this.maxCount = maxCount;
    }

    /**
     * A repeated key returns true without refreshing its time, so its window runs from its first
     * sighting; a new key is recorded, old entries are trimmed, and false is returned.
     */
    public boolean isRecent(String key) {
        if (keys.contains(key)) {
            return true;
        }

        TimedEntry timedEntry = new TimedEntry(SystemClock.elapsedRealtime(), key);
        entries.add(timedEntry);
        keys.add(timedEntry.key);
        evictExpired();
        return false;
    }

    private void evictExpired() {
        long now = SystemClock.elapsedRealtime();
        Iterator<TimedEntry> iterator = entries.iterator();
        while (iterator.hasNext()) {
            TimedEntry next = iterator.next();
            // Entries are in ascending time order, so the scan stops at the first one still inside
            // the window.
            if (now - next.time <= maxAgeMs) {
                break;
            }
            iterator.remove();
            keys.remove(next.key);
            Logger.error(
                    "删除过期的数据, 删除后个数:" + entries.size() + "," + keys.size());
        }

        // Each call adds at most one key, so removing a single oldest entry keeps the size at
        // maxCount or below. Example: with maxCount 3, a fourth new key evicts the first.
        if (entries.size() > maxCount) { // 超过最大个数时, 删除最前面的
            TimedEntry remove = entries.remove(0);
            keys.remove(remove.key);
            Logger.error(
                    "超过了最大个数删除, 删除后个数:" + entries.size() + "," + keys.size());
        }
    }

    static class TimedEntry {

        public TimedEntry(long time, String key) {
            this.time = time;
            this.key = key;
        }

        public long time;
        public String key;
    }


}

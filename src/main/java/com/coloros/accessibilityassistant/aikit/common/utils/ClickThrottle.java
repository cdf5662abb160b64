/*
 * Debounces clicks with static timestamps, one global and one per key in a HashMap. A call within
 * the interval of the last accepted call returns true and leaves the timestamp unchanged, so the
 * window is measured from the last accepted click.
 */
package com.coloros.accessibilityassistant.aikit.common.utils;

import java.util.HashMap;
import java.util.Map;

public abstract class ClickThrottle {
    private static final Map<String, Long> lastKeyTimes = new HashMap<>();
    private static long time = 0L;

    public static boolean isRapidClick() {
        return isWithinInterval(500L);
    }

    public static boolean isRepeatedKey(String key) {
        return isWithinIntervalForKey(500L, key);
    }

    public static boolean isWithinInterval(long interval) {
        long currentTimeMillis = System.currentTimeMillis();
        // Math.abs also rejects a call when the wall clock moved backwards by less than the
        // interval.
        if (Math.abs(currentTimeMillis - time) < interval) {
            return true;
        }
        time = currentTimeMillis;
        return false;
    }

    public static boolean isWithinIntervalForKey(long interval, String key) {
        long currentTimeMillis = System.currentTimeMillis();
        Long lastTime = lastKeyTimes.get(key);
        // The first call for a key is always accepted and records its time.
        if (lastTime == null) {
            lastKeyTimes.put(key, Long.valueOf(currentTimeMillis));
            return false;
        }
        long abs = Math.abs(currentTimeMillis - lastTime.longValue());
        if (abs < interval) {
            return true;
        }
        lastKeyTimes.put(key, Long.valueOf(currentTimeMillis));
        return false;
    }
}

/*
 * Static throttles over the wall clock. isBlocked and isBlockedFor share one timestamp, and the
 * keyed variants use a map of timestamps per string key; both default to 500 ms.
 */
package com.coloros.accessibilityassistant.utils;

import java.util.HashMap;
import java.util.Map;

public abstract class ClickThrottle {
    private static long lastTime = 0;
    /**
     * Maps each key to the time of its last accepted call.
     */
    private static final Map clickTimes = new HashMap();

    public static boolean isBlocked() {
        return isBlockedFor(500L);
    }

    public static boolean isBlockedFor(long interval) {
        long currentTimeMillis = System.currentTimeMillis();
        if (Math.abs(currentTimeMillis - lastTime) < interval) {
            return true;
        }
        lastTime = currentTimeMillis;
        return false;
    }

    // Same as isBlockedFor, but tracked separately for each key.
    public static boolean isKeyBlockedFor(long interval, String str) {
        long currentTimeMillis = System.currentTimeMillis();
        Map map = clickTimes;
        Long l = (Long) map.get(str);
        // A key seen for the first time is never blocked.
        if (l == null) {
            map.put(str, Long.valueOf(currentTimeMillis));
        } else if (Math.abs(currentTimeMillis - l.longValue()) < interval) {
            return true;
        }
        map.put(str, Long.valueOf(currentTimeMillis));
        return false;
    }

    public static boolean isKeyBlocked(String str) {
        return isKeyBlockedFor(500L, str);
    }
}

/*
 * Static throttle with a 500 ms default: isBlockedFor returns true within interval ms of the last
 * unblocked call, using one timestamp shared by all callers.
 */
package com.coloros.accessibilityassistant.utils;

public abstract class SimpleThrottle {
    private static long lastTime = 0;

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
}

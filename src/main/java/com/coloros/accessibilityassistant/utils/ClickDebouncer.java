/*
 * Per-instance debounce: isBlockedFor accepts a call only once interval ms have passed since the
 * last accepted one.
 */
package com.coloros.accessibilityassistant.utils;

public class ClickDebouncer {
    private long lastTime = 0;

    public boolean isBlockedFor(long interval) {
        long currentTimeMillis = System.currentTimeMillis();
        if (Math.abs(currentTimeMillis - this.lastTime) < interval) {
            return true;
        }
        // Blocked calls leave lastTime unchanged.
        this.lastTime = currentTimeMillis;
        return false;
    }

    public boolean isBlocked() {
        return isBlockedFor(2000L);
    }
}

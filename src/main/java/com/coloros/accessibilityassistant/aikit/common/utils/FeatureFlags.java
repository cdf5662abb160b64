/*
 * Debug and logging switches; isDebugEnabled and isLoggable both return true with no condition.
 */
package com.coloros.accessibilityassistant.aikit.common.utils;

public final class FeatureFlags {
    public static final FeatureFlags INSTANCE = new FeatureFlags();
    private static final String TAG = INSTANCE.getClass().getSimpleName();

    private FeatureFlags() {
    }

    public static final boolean isDebugEnabled() {
        return true;
    }

    public static final boolean isLoggable() {
        return true;
    }
}

/*
 * Filters repeated clicks with one shared timestamp. isFastClick returns true when it is called
 * under 300 ms after the previous call, and every call, rejected or not, restarts that window.
 */
package com.coloros.accessibilityassistant.aikit.common.utils;

import android.os.SystemClock;

public final class CallTypeHelper {
    public static final CallTypeHelper INSTANCE = new CallTypeHelper();
    private static long lastClickTime = 0;

    private CallTypeHelper() {
    }

    public static final boolean isFastClick() {
        boolean isInvalidClick = SystemClock.uptimeMillis() - lastClickTime < 300;
        lastClickTime = SystemClock.uptimeMillis();
        LogUtils.d("MultiClickFilter", "isInvalidClick = " + isInvalidClick);
        return isInvalidClick;
    }
}

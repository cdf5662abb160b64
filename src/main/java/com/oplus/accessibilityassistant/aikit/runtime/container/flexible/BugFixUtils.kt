package com.oplus.accessibilityassistant.aikit.runtime.container.flexible

import android.os.SystemClock

/**
 * An outside touch on the flexible window can resize the window the service runs in, which the
 * system reports as a configuration change. The touch is marked here, and a configuration change
 * that follows it closely is taken for that window change rather than a real one.
 */
object BugFixUtils {
    private const val WINDOW_CHANGE_TIMEOUT = 500L

    @Volatile
    private var windowChangeTime = 0L

    fun markWindowChange() {
        windowChangeTime = SystemClock.elapsedRealtime()
    }

    /** True when a mark was set within the last 500 ms; the mark is used up either way. */
    fun checkIsWindowChange(): Boolean {
        val markTime = windowChangeTime
        windowChangeTime = 0L
        return markTime != 0L && SystemClock.elapsedRealtime() - markTime <= WINDOW_CHANGE_TIMEOUT
    }
}

package com.coloros.accessibilityassistant.utils

import java.util.concurrent.TimeUnit

/**
 * Posts work to the pool, the work thread and the main thread. Callers use it as an object.
 */
object ThreadUtils {
    // on worker thread delayed
    fun executeOnPool(delayMs: Long = 0, runnable: Runnable) {
        // A delay of 0 or less runs the task as soon as a pool thread is free.
        if (delayMs > 0) {
            ThreadResources.getScheduler().schedule(runnable, delayMs, TimeUnit.MILLISECONDS)
        } else {
            ThreadResources.getScheduler().execute(runnable)
        }
    }

    fun executeDelayed(delayMs: Long = 0, runnable: Runnable) = executeOnPool(delayMs, runnable)

    // on main thread
    fun postToMain(runnable: Runnable) {
        ThreadResources.getMainHandler().post(runnable)
    }

    // on main thread delayed
    fun postToMainDelayed(delayMs: Long = 0, runnable: Runnable) {
        if (delayMs > 0) {
            ThreadResources.getMainHandler().postDelayed(runnable, delayMs)
        } else {
            ThreadResources.getMainHandler().post(runnable)
        }
    }

    /**
     * Only removes pending posts of this exact Runnable instance. A task already running is
     * unaffected.
     */
    fun removeFromMain(runnable: Runnable) = ThreadResources.getMainHandler().removeCallbacks(runnable)

    // on main thread delayed
    fun replaceOnMain(delayMs: Long = 0, runnable: Runnable) {
        // Removing first keeps at most one pending copy. Two calls 100 ms apart with a 300 ms delay
        // run once, 300 ms after the second call.
        if (delayMs > 0) {
            ThreadResources.getMainHandler().removeCallbacks(runnable)
            ThreadResources.getMainHandler().postDelayed(runnable, delayMs)
        } else {
            ThreadResources.getMainHandler().removeCallbacks(runnable)
            ThreadResources.getMainHandler().post(runnable)
        }
    }
}

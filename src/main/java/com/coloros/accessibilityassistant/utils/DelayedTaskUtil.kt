package com.coloros.accessibilityassistant.utils

/**
 * The summary and record work managers' task posting: work off the caller's thread goes to the
 * pool, work on the main thread goes to the main handler. All of it runs through [ThreadUtils].
 */
object DelayedTaskUtil {

    /** Runs the task on a pool thread. */
    fun execute(runnable: Runnable) {
        ThreadUtils.executeOnPool(runnable = runnable)
    }

    /** Runs the task on a pool thread once delayMs has passed. */
    fun schedule(delayMs: Long, runnable: Runnable) {
        ThreadUtils.executeOnPool(delayMs, runnable)
    }

    /** Posts the task to the main thread. */
    fun post(runnable: Runnable) {
        ThreadUtils.postToMain(runnable)
    }

    /** Posts the task to the main thread, delayMs later (at once for 0). */
    fun postDelayed(delayMs: Long = 0, runnable: Runnable) {
        ThreadUtils.postToMainDelayed(delayMs, runnable)
    }
}

package com.coloros.accessibilityassistant.utils

/**
 * [ThreadUtils] under the names the summary work managers use: execute and schedule on the pool,
 * post and postDelayed on the main thread.
 */
object DelayedTaskUtil {
    fun execute(runnable: Runnable) = ThreadUtils.executeOnPool(0, runnable)

    fun schedule(delayMs: Long, runnable: Runnable) = ThreadUtils.executeOnPool(delayMs, runnable)

    fun post(runnable: Runnable) = ThreadUtils.postToMain(runnable)

    fun postDelayed(delayMs: Long = 0, runnable: Runnable) = ThreadUtils.postToMainDelayed(delayMs, runnable)
}

/*
 * Hands tasks to three shared runners from BackgroundExecutors: handler, scheduledExecutor and
 * mainHandler. ThreadHelper repeats the same calls as members for callers that name the object.
 */
package com.coloros.accessibilityassistant.aikit.common.utils

import java.util.concurrent.TimeUnit

/**
 * 使用Background Handler thread 发送消息
 *
 * @param delayTime 延迟等待时间
 * @param runnable  运行的任务
 */
fun postDelayedRunnable(
    delayTime: Long = 0, runnable: Runnable
) {
    // The delay is passed through unchecked, unlike in the two functions below.
    BackgroundExecutors.handler
        .postDelayed(runnable, delayTime)
}

/**
 * 使用Executors所管理的线程运行耗时任务
 *
 * @param delayTime 延迟等待时间
 * @param runnable  运行的任务
 */
fun runOnBackground(
    delayTime: Long = 0, runnable: () -> Unit
) {
    // Only a positive delay is scheduled; zero or a negative delay runs the task as soon as the
    // executor can take it.
    if (delayTime > 0) {
        BackgroundExecutors.scheduledExecutor
            .schedule(Runnable { runnable.invoke() }, delayTime, TimeUnit.MILLISECONDS)
    } else {
        BackgroundExecutors.scheduledExecutor.execute { runnable.invoke() }
    }
}

/**
 * 在主线程运行任务
 *
 * @param delayTime 延迟等待时间
 * @param runnable  运行的任务
 */
fun runOnMain(
    delayTime: Long = 0, runnable: () -> Unit
) {
    if (delayTime > 0) {
        BackgroundExecutors.mainHandler
            .postDelayed({ runnable.invoke() }, delayTime)
    } else {
        BackgroundExecutors.mainHandler.post { runnable.invoke() }
    }
}

/**
 * The functions above for callers that name them on ThreadHelper.
 */
object ThreadHelper {
    fun runOnBackground(delayTime: Long = 0, runnable: () -> Unit) =
        com.coloros.accessibilityassistant.aikit.common.utils.runOnBackground(delayTime, runnable)

    fun runOnBackground(runnable: () -> Unit) = runOnBackground(0, runnable)

    fun runOnMain(delayTime: Long = 0, runnable: () -> Unit) =
        com.coloros.accessibilityassistant.aikit.common.utils.runOnMain(delayTime, runnable)

    /**
     * Despite the name, the task runs through mainHandler, the same path as runOnMain.
     */
    fun runDelayed(delayTime: Long, runnable: () -> Unit) = runOnMain(delayTime, runnable)

    fun postDelayedRunnable(delayTime: Long = 0, runnable: Runnable) =
        com.coloros.accessibilityassistant.aikit.common.utils.postDelayedRunnable(delayTime, runnable)

    /**
     * The lambda is wrapped as a Runnable and goes to BackgroundExecutors.handler, not to the
     * scheduled executor.
     */
    fun postBackgroundDelayed(delayTime: Long = 0, runnable: () -> Unit) = postDelayedRunnable(delayTime, Runnable(runnable))
}

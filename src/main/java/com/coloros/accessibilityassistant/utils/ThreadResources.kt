/*
 * Holds shared thread resources: a main-thread handler, one background HandlerThread started on
 * first use, a handler on its looper, and a scheduled pool sized to the processor count plus one.
 * getWorkHandler creates that thread through getHandlerThread.
 */
package com.coloros.accessibilityassistant.utils

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Process
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

object ThreadResources {
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Kotlin's lazy is synchronized by default, so concurrent first calls start only one thread.
     */
    private val handlerThreadLazy = lazy {
        val handlerThread = HandlerThread("Subtitle_HandlerThread", Process.THREAD_PRIORITY_BACKGROUND)
        handlerThread.start()
        handlerThread
    }
    fun getHandlerThread(): HandlerThread {
        return handlerThreadLazy.value
    }
    private val handlerLazy = lazy {
        Handler(getHandlerThread().looper)
    }

    private val scheduler: ScheduledExecutorService = Executors.newScheduledThreadPool(
        Runtime.getRuntime().availableProcessors() + 1
    )

    fun getMainHandler(): Handler = mainHandler
    fun getWorkHandler(): Handler = handlerLazy.value
    fun getScheduler(): ScheduledExecutorService = scheduler
}

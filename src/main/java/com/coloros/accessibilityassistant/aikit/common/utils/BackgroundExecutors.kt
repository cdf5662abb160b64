/*
 * Holds shared execution resources for background work: one handler thread with its handler, both
 * created only on first access, a handler bound to the main looper, and a scheduled thread pool
 * sized to the CPU core count plus one.
 */
package com.coloros.accessibilityassistant.aikit.common.utils

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Process
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

/**
 * 管理应用的后台操作。使用 [HandlerThread] 来管理工作线程。
 */
internal object BackgroundExecutors {

    private val handlerThreadLazy = lazy {
        HandlerThread("Translate_HandlerThread", Process.THREAD_PRIORITY_FOREGROUND).apply { start() }
    }

    /**
     * Reading handlerThread here creates and starts that thread first, so its looper exists before
     * this Handler binds to it.
     */
    private val handlerLazy = lazy {
        Handler(handlerThread.looper)
    }

    /**
     * [HandlerThread] 实例由惰性委托初始化，
     * 当我们第一次访问 [handlerThread] 或 [handler] 时，
     * [HandlerThread] 会被实例化。
     */
    val handlerThread: HandlerThread by handlerThreadLazy

    /**
     * [Handler] 使用 [handlerThread] 的 [android.os.Looper] 实例化。
     */
    val handler: Handler by handlerLazy

    // 主线程Handler
    val mainHandler: Handler = Handler(Looper.getMainLooper())

    // 定时线程池（CPU核心数+1）
    val scheduledExecutor: ScheduledExecutorService = Executors.newScheduledThreadPool(
        Runtime.getRuntime().availableProcessors() + 1
    )
}

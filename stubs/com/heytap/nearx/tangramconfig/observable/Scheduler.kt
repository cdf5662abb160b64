/*
 * Stand-in for the cloud-config SDK class com.heytap.nearx.tangramconfig.observable.Scheduler:
 * where work runs; io() is a shared pool of background threads.
 */
package com.heytap.nearx.tangramconfig.observable

import java.util.concurrent.Executor
import java.util.concurrent.Executors

class Scheduler(private val executor: Executor) {
    fun execute(task: Runnable) = executor.execute(task)

    companion object {
        private val IO by lazy { Scheduler(Executors.newCachedThreadPool()) }

        @JvmStatic
        fun io(): Scheduler = IO
    }
}

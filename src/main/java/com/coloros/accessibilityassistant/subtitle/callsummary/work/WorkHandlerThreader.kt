package com.coloros.accessibilityassistant.subtitle.callsummary.work

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * 识别结束的等待门：摘要开始前等识别把结果交完
 *
 * One-shot: once countDown has been called, every await returns at once.
 */
class WorkHandlerThreader {
    private val latch = CountDownLatch(1)

    fun countDown() {
        latch.countDown()
    }

    /**
     * Waits at most timeoutSeconds; true when released, false when the wait timed out.
     */
    fun await(timeoutSeconds: Long): Boolean {
        return latch.await(timeoutSeconds, TimeUnit.SECONDS)
    }
}

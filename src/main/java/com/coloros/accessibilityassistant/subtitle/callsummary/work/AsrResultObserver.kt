/*
 * Lets one thread block until speech recognition reports that it has finished. asrFinish counts
 * down a shared one-shot latch on a background thread, and waitAsrFinish waits on that latch for
 * up to a timeout and then discards it; because either method creates the latch, they work in
 * either order.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.work

import com.coloros.accessibilityassistant.aikit.common.utils.runOnBackground
import com.coloros.accessibilityassistant.utils.AppLog
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Description  : 识别结果观察者
 */
class AsrResultObserver {
    companion object {
        private const val TAG = "AsrResultObserver"
    }
    /**
     * Guards creation, countdown and clearing of countDownLatch so both methods see the same
     * latch.
     */
    private val lock = Any()
    private var countDownLatch: CountDownLatch? = null


    fun asrFinish() {
        AppLog.info(TAG, "asrFinish mCountDownLatch:$countDownLatch")
        runOnBackground {
            try {
                synchronized(lock) {
                    if (countDownLatch == null) {
                        // A finish that arrives before any wait leaves an already-released latch,
                        // so the later wait returns at once.
                        countDownLatch = CountDownLatch(1)
                    }
                    countDownLatch?.countDown()
                }
            } catch (e: Throwable) {
                AppLog.error(TAG, "asrFinish mCountDownLatch:$countDownLatch error:${e.message}")
            }
        }
    }

    fun waitAsrFinish(timeout: Long = 15L) {
        AppLog.info(TAG, "waitAsrFinish mCountDownLatch:$countDownLatch")
        try {
            val latch = synchronized(lock) {
                if (countDownLatch == null) {
                    countDownLatch = CountDownLatch(1)
                }
                countDownLatch
            }
            // Returns after timeout seconds (15 by default) even without asrFinish.
            latch?.await(timeout, TimeUnit.SECONDS)
            synchronized(lock) {
                // The identity check leaves in place any latch that replaced this one.
                if (countDownLatch === latch) {
                    countDownLatch = null
                }
            }
        } catch (e: Throwable) {
            AppLog.error(TAG, "waitAsrFinish error mCountDownLatch:$countDownLatch")
        }
    }
}

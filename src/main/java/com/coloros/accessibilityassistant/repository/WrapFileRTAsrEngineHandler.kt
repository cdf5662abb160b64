/*
 * Wraps an optional FileAsrEngineHandler and forwards file ASR lifecycle calls to it: init,
 * upload, listener registration, stop, retry and release. Each of those forwards catches any
 * exception and logs it, so a failing engine never throws to the caller. Summary-count calls are
 * forwarded without that guard. The nested callback parses a JSON count reply into an Int and
 * hands it to setWaitTime once. After waitTimeOut it arms an 8-second main-thread fallback that
 * hands over -1 if no reply came first.
 */
package com.coloros.accessibilityassistant.repository

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.coloros.accessibilityassistant.subtitle.recordsummary.entity.ConsumeCountDto
import com.coloros.accessibilityassistant.utils.AppLogger
import com.coloros.accessibilityassistant.utils.JsonUtils
import com.coloros.translate.engine.remote.FileAsrEngineHandler
import com.google.gson.reflect.TypeToken
import java.util.concurrent.atomic.AtomicBoolean

class WrapFileRTAsrEngineHandler {

    companion object {
        const val TAG: String = "WrapFileRTAsrEngineHandler"
    }

    private var engineHandler: FileAsrEngineHandler? = null

    /**
     * A null engine turns every method of this wrapper into a logged no-op.
     */
    constructor(engineHandler: FileAsrEngineHandler?) {
        this.engineHandler = engineHandler
    }

    fun init(initParams: Bundle) {
        runCatching {
            AppLogger.d(TAG, "init()")
            engineHandler?.init(initParams)
        }.onFailure {
            AppLogger.e(TAG, "init error")
        }
    }

    fun stopAsr(asrUUID: String) {
        runCatching {
            AppLogger.d(TAG, "stopAsr()")
            engineHandler?.stopAsr(asrUUID)
        }.onFailure {
            AppLogger.e(TAG, "stopAsr error")
        }
    }

    fun uploadAudioFile(fileInfo: Bundle) {
        runCatching {
            AppLogger.d(TAG, "uploadAudioFile()")
            engineHandler?.uploadAudioFile(fileInfo)
        }.onFailure {
            AppLogger.e(TAG, "uploadAudioFile error")
        }
    }

    fun registerFileAsrListener(tag: String, rtasrListener: FileAsrEngineHandler.FileAsrEngineListener) {
        runCatching {
            AppLogger.d(TAG, "registerFileAsrListener() rtasrListener:$rtasrListener")
            engineHandler?.registerFileAsrListener(tag, rtasrListener)
        }.onFailure {
            AppLogger.e(TAG, "unRegisterFileAsrListener error")
        }
    }

    fun unRegisterFileAsrListener(tag: String) {
        runCatching {
            AppLogger.d(TAG, "unRegisterFileAsrListener()")
            engineHandler?.unRegisterFileAsrListener(tag)
        }.onFailure {
            AppLogger.e(TAG, "unRegisterFileAsrListener error")
        }
    }

    fun release(asrUUID: String) {
        runCatching {
            AppLogger.d(TAG, "release()")
            engineHandler?.release(asrUUID)
        }.onFailure {
            AppLogger.e(TAG, "release error")
        }
    }

    fun retry(asrUUID: String) {
        runCatching {
            AppLogger.d(TAG, "retry()")
            engineHandler?.retry(asrUUID)
        }.onFailure {
            AppLogger.e(TAG, "retry error")
        }
    }

    /**
     * Not wrapped in runCatching, so an exception from the engine reaches the caller.
     */
    fun consumeSummaryCount(uniqueId: String) {
        AppLogger.i(TAG, "consumeSummaryCount(), engineHandler = $engineHandler")
        engineHandler?.consumeSummaryCount(uniqueId)
    }

    fun querySummaryCount(uniqueId: String, block: DisposeSummaryCountCallBack) {
        AppLogger.i(TAG, "querySummaryCount(), engineHandler = $engineHandler")
        engineHandler?.querySummaryCount(uniqueId, block)
    }

    /**
     * Subclasses receive the result by overriding setWaitTime. The count and the timeout both
     * arrive on the main looper's handler or on the engine's callback thread, so shared state is
     * atomic.
     */
    open class DisposeSummaryCountCallBack() : FileAsrEngineHandler.SummaryCountListener() {
        private val mainHandler = Handler(Looper.getMainLooper())
        /**
         * True once a count has been delivered. This blocks later replies or the timeout from
         * delivering a second value.
         */
        private var disposed: AtomicBoolean = AtomicBoolean(false)

        companion object {
            // In milliseconds, because it is passed to postDelayed.
            const val OVER_TIME_MAX = 8000L
        }

        // Reports -1 when no count arrived before the timeout
        private val overTimeRunnable = Runnable {
            AppLogger.d(TAG, "callBack(), overTimeRunnable")
            if (!disposed.get()) {
                notifyCount(-1)
            }
        }

        override fun onSummaryCount(summary: String?) {
            val type = object : TypeToken<ConsumeCountDto>() {}.type
            var consumeCountDto =
                summary?.let { JsonUtils.fromJson<ConsumeCountDto>(it, type) }

            // A null summary, or a null parse result, yields -1, the same value the timeout
            // reports.
            var count = consumeCountDto?.toConsumeCount() ?: -1
            AppLogger.d(TAG, "onSummaryCount(), data = $summary")
            notifyCount(count)
        }

        override fun waitTimeOut() {
            AppLogger.d(TAG, "waitTimeout()")
            // Clears the delivered flag so the next reply or timeout can deliver. Removing the
            // runnable before posting keeps only one pending timer.
            dispose(false)
            mainHandler.removeCallbacks(overTimeRunnable)
            mainHandler.postDelayed(overTimeRunnable, OVER_TIME_MAX)
        }

        private fun notifyCount(count: Int) {
            AppLogger.d(TAG, "notify(), count = $count")
            // The first of the reply and the timeout to flip false to true wins. For example, a
            // reply at 3 s sets the flag and cancels the timer, so the 8 s timer never fires.
            if (!disposed.compareAndSet(false, true)) {
                return
            }
            mainHandler.removeCallbacks(overTimeRunnable)
            setWaitTime(count.toLong())
        }

        /**
         * dispose(true) suppresses any pending delivery, and dispose(false) allows one again.
         */
        fun dispose(disposed: Boolean) {
            AppLogger.d(TAG, "dispose()")
            this.disposed.set(disposed)
        }

        /**
         * The base version throws, so any subclass that can receive a count must override it.
         */
        open fun setWaitTime(second: Long) {
            throw NullPointerException()
        }

    }
}

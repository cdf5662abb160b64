/*
 * Holds one shared set of subtitle session flags and sends close-event reports through
 * SummaryDataTrackReporter. A background handler thread starts on first use and sends a close
 * report 2000 ms after scheduleDelayedHide. Each new schedule replaces the pending one, and
 * resetForUid cancels it only when the given uid equals activeUid. reset clears the flags and
 * session id but leaves activeUid and any pending report alone.
 */
package com.coloros.accessibilityassistant.subtitle

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import com.coloros.accessibilityassistant.subtitle.callsummary.SummaryDataTrackReporter
import java.util.UUID

/**
 * 记录字幕相关的实时状态，并负责 2000ms 延时上报关闭
 */
class SubtitleState {

    companion object {
        @get:JvmName("instanceValue")
        private val instance: SubtitleState by lazy { SubtitleState() }

        fun getInstance(): SubtitleState = instance
    }

    // 本次字幕会话标识，按需创建
    private var sessionId: String? = null

    /** 字幕组件是否已启动 */
    var isStarted: Boolean = false
        private set

    /** 是否处于静音状态 */
    var isMuted: Boolean = false

    /** 当前是否存在进行中的通话 */
    var isCallConnected: Boolean = false

    /** 是否已就绪 */
    var isReady: Boolean = false

    /** 最近一次的 callId */
    var lastCallId: String? = null

    /** 当前是否有正在展示的摘要 */
    var isSummaryShown: Boolean = false

    /** 是否启用，默认 true */
    var isEnabled: Boolean = true

    /**
     * An empty value means no uid is tracked; resetForUid("") also matches it and cancels the
     * pending report.
     */
    var activeUid: String = ""
    private val handler: Handler by lazy {
        val thread = HandlerThread("DelayCheckFluid")
        thread.start()
        // If the thread has no looper, this falls back to the main looper, so the delayed report
        // would then run on the main thread.
        Handler(thread.looper ?: Looper.getMainLooper())
    }
    private val hideTask = Runnable { SummaryDataTrackReporter.reportEventCloseSmartVoice(false, true) }

    /**
     * 仅当 [uid] 仍是当前 uid 时，取消延时任务并清空当前 uid
     */
    fun resetForUid(uid: String) {
        if (activeUid != uid) return
        handler.removeCallbacks(hideTask)
        activeUid = ""
    }

    /**
     * 重置全部状态
     */
    fun reset() {
        sessionId = null
        isStarted = false
        isMuted = false
        isCallConnected = false
        isEnabled = true
        isReady = false
        lastCallId = null
        isSummaryShown = false
    }

    /**
     * 获取当前字幕会话ID，没有则按需生成新的。
     * @param create true 没有时生成新的；false 只读（仅返回已有 id，可能为 null）
     */
    fun getSessionId(create: Boolean = true): String? {
        if (create && sessionId == null) {
            // A millisecond timestamp joined to a random UUID; the id then stays fixed until reset
            // sets it back to null.
            sessionId = System.currentTimeMillis().toString() + "_" + UUID.randomUUID()
        }
        return sessionId
    }

    /**
     * 上报当前状态：通话中且已就绪时为 true，否则为 false
     */
    fun reportCallState() {
        // The report is true only when both flags are set; for example, a connected call that is
        // not ready reports false.
        val open = isCallConnected && isReady
        SummaryDataTrackReporter.reportEventCloseSmartVoice(open, false)
    }

    fun scheduleDelayedHide() {
        // Removing first leaves at most one pending report, so repeated calls restart the 2000 ms
        // countdown instead of stacking reports.
        handler.removeCallbacks(hideTask)
        handler.postDelayed(hideTask, 2000)
    }
}

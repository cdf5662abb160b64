package com.coloros.accessibilityassistant.subtitle.recordsummary.work

import android.os.Handler
import android.os.Looper
import com.coloros.accessibilityassistant.utils.AppLog

/**
 * Timeouts of the file ASR query phase: the whole query after the upload (onQueryOver) and the gap
 * between two offline heartbeats (onHeartOver). Each fires at most once until the next start.
 */
class AsrQueryManager(private val listener: QueryListener) {

    interface QueryListener {
        fun onQueryOver()
        fun onHeartOver()
    }

    companion object {
        private const val TAG = "AsrQueryManager"
        private const val QUERY_TIMEOUT = 30 * 60 * 1000L
        private const val HEART_TIMEOUT = 2 * 60 * 1000L
    }

    private val handler = Handler(Looper.getMainLooper())
    private val queryOver = Runnable { listener.onQueryOver() }
    private val heartOver = Runnable { listener.onHeartOver() }

    /** The file is uploaded: the query phase and its overall timeout begin. */
    fun onUploaded() {
        handler.removeCallbacks(queryOver)
        handler.postDelayed(queryOver, QUERY_TIMEOUT)
    }

    /** A heartbeat (or the start) for [id]: the heartbeat timeout starts again. */
    fun startQuery(id: String) {
        AppLog.debug(TAG, "startQuery $id")
        handler.removeCallbacks(heartOver)
        handler.postDelayed(heartOver, HEART_TIMEOUT)
    }

    fun reset() {
        handler.removeCallbacks(queryOver)
        handler.removeCallbacks(heartOver)
    }

    fun stop() = reset()
}

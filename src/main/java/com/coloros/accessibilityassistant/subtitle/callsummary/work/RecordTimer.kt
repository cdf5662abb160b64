/*
 * Times one recording on the elapsed-time clock, which keeps counting through sleep and ignores
 * wall-clock changes. start() sets the origin, and stop() and updateVoiceTime() each measure from
 * it. Before any start() both durations stay 0.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.work

import android.os.SystemClock

/**
 * 录音计时：录音时长（开始到停止）和最后一次收到声音时距开始的时长，单位毫秒
 */
class RecordTimer {
    private var startElapsed = 0L
    private var recordTime = 0L
    private var voiceTime = 0L

    /**
     * A new start clears both durations.
     */
    fun start() {
        startElapsed = SystemClock.elapsedRealtime()
        recordTime = 0L
        voiceTime = 0L
    }

    /**
     * The record time stays 0 until the recording stops.
     */
    fun stop() {
        if (startElapsed > 0L) {
            recordTime = SystemClock.elapsedRealtime() - startElapsed
        }
    }

    fun updateVoiceTime() {
        // Each call overwrites the value, so it ends as the offset of the last voice.
        if (startElapsed > 0L) {
            voiceTime = SystemClock.elapsedRealtime() - startElapsed
        }
    }

    fun getRecordTime(): Long = recordTime

    fun getVoiceTime(): Long = voiceTime
}

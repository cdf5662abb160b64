package com.coloros.accessibilityassistant.subtitle.recordsummary

import com.coloros.accessibilityassistant.subtitle.callsummary.CallSummaryCallback

/**
 * 录音摘要流程的回调：在通话摘要回调之上，加上识别服务的连接状态、上传与识别进度、
 * 剩余摘要次数和便签信息。
 */
interface RecordSummaryCallback : CallSummaryCallback {

    /**
     * 识别服务连接成功；返回 true 表示录音已开始
     */
    fun onConnectSuccess(connected: Boolean, asrError: Boolean, errorCode: Int): Boolean

    fun onConnectFailed(connected: Boolean, asrError: Boolean, errorCode: Int)

    fun onBinderDied(connected: Boolean, asrError: Boolean, errorCode: Int)

    fun onStartError(connected: Boolean, asrError: Boolean, errorCode: Int)

    /**
     * 录音文件不存在，无法上传识别
     */
    fun onMp3Missing()

    /**
     * 进度进入 [start, end] 区间
     */
    fun updateProgress(start: Int, end: Int)

    /**
     * 查询到的剩余摘要次数
     */
    fun onSummaryCount(count: Long)

    fun setNoteId(noteId: String?)

    fun setLaveCount(count: Long)

    // A recording has no live call; the record job reports whether its source has ended.
    fun isCallEnded(): Boolean = false
}

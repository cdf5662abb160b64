package com.coloros.accessibilityassistant.subtitle.callsummary

import android.net.Uri
import androidx.annotation.Keep
import com.coloros.accessibilityassistant.summary.BaseSummaryInfo

/**
 * 通话摘要信息数据类。
 */
@Keep
data class CallSummaryInfo(
    override val callId: String,
    override var callName: String,
    /** 通话者电话号码 */
    val callNumber: String,
    override var callState: Int,
    /** true：来电通话；false：拨出通话 */
    val incoming: Boolean,
    /** 联系人头像 */
    val callIcon: Uri?,
    /** 本机头像 */
    val ownerCallIcon: Uri?,
    /** 通话唯一标识 */
    override val callUuid: String?,
    override var callType: Int = 0,
    override var callPackageName: String?,
    override var isMultiplePeopleMode: Boolean = false,
    /** 进程标识 */
    val pid: Int,
    val fromEar: Boolean = false,
    /** 语言 */
    var language: String?,
    /** 是否强制混音 */
    var isForceMixAudio: Boolean = false
    ): BaseSummaryInfo(
    callId,
    callName,
    callState,
    callUuid,
    callType,
    callPackageName,
    isMultiplePeopleMode
) {
    /**
     * 单人模式下展示的联系人姓名，否则返回空字符串。
     */
    val singleModeName: String
        get() = if (!isCallType && !isMultiplePeopleMode) callName else ""
}

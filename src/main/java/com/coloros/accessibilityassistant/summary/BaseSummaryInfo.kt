package com.coloros.accessibilityassistant.summary

import androidx.annotation.Keep

import com.coloros.accessibilityassistant.AudioStreamClassifier

/**
 * 摘要基础数据类。
 *
 * @param callId 通话唯一标识
 * @param callName 联系人名称
 * @param callState 通话状态
 * @param callUuid 通话UUID
 * @param callType 通话类型
 * @param callPackageName 通话来源包名
 * @param isMultiplePeopleMode 是否多人模式
 */
@Keep
open class BaseSummaryInfo(
    open val callId: String,
    open var callName: String,
    open var callState: Int,
    open val callUuid: String?,
    open var callType: Int,
    open var callPackageName: String?,
    open var isMultiplePeopleMode: Boolean
) {
    /** 是否通话类型。 */
    val isCallType: Boolean
        get() = AudioStreamClassifier.isVoiceCallStream(callType)

    /** 是否全局类型。 */
    val isGlobalType: Boolean
        get() = AudioStreamClassifier.isMediaOrAlarmStream(callType)

    /** 是否视频类型。 */
    val isVideoType: Boolean
        get() = AudioStreamClassifier.isDtmfOrTtsStream(callType)
}

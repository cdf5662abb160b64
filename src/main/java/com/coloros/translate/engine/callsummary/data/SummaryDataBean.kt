package com.coloros.translate.engine.callsummary.data

import android.net.Uri

import androidx.annotation.Keep

@Keep
data class SummaryDataBean(
    var requestId: String = "", // 请求 id
    var summaryMessage: String? = null, // summary 结果数据
    var summaryFinishData: SSEFinishData? = null,
    var themeInfo: ThemeInfo? = null, // 主题数据
    var likeStatus: String? = null, // 点赞
    var summaryLanguage: String? = null, // 摘要语言
    var summaryErrorCode: Int? = null, // 摘要错误码
    var asrErrorCode: Int? = null, // 语音识别错误码
    var combinationErrorCode: Int? = null, // 联合错误码
    var isSummaryFinish: Boolean = false, // 摘要结束标志
    var extraInfo: SummaryExtraInfo? = null,
) {
    /**
     * Only contactName, the duration and start time, appName and callPackage can be read outside
     * this class. The other fields are private.
     */
    data class SummaryExtraInfo(
        private val callType: Int, // 来电摘要的类型或语音转文字的录音类型
        val contactName: String?, // 联系人名字
        private val contactNumber: String?, // 联系人号码
        private val thirdSingleName: String?,
        val audioDurationMill: Long?, // 音频时长毫秒数
        val startTimeMill: Long?, // 开始时间毫秒数
        private val mp3UriString: String?,
        private val txtUrlString: Uri?,
        val appName: String?, // App 名字
        val callPackage: String?, // 通话应用包名
    )

    /**
     * Values for callType run from 0 to 9, one for each kind of source.
     */
    companion object {
        // 电话
        const val TYPE_CALL = 0

        // 通话录音
        const val TYPE_RECORD_CALL = 1

        // QQ 录音
        const val TYPE_RECORD_QQ = 2

        // WX 录音
        const val TYPE_RECORD_WX = 3

        // QQ 语音转文字
        const val TYPE_SPEECH_TO_TEXT_QQ = 4

        // Wechat 语音转文字
        const val TYPE_SPEECH_TO_TEXT_WX = 5

        // Mic 录音
        const val TYPE_RECORD_MIC = 6

        // Meet 语音转文字
        const val TYPE_SPEECH_TO_TEXT_MEET = 7

        // 其他视频录屏内容
        const val TYPE_SPEECH_TO_TEXT_VIDEO = 8

        // 其他所有类型音频
        const val TYPE_SPEECH_TO_TEXT_OTHER_AUDIO = 9
    }
}

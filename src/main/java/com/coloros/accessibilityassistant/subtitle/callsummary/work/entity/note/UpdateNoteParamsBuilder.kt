/*
 * Builds the string-keyed Bundles sent to the note side when a note is created and when its
 * summary finishes, plus a helper that adds timing report fields to an existing Bundle. Both
 * builders fill the same core keys from the call ID, the contact, the CacheAsrStatus and the ASR
 * UUID. The create Bundle also carries the voice file, the start time and the combination flag,
 * while the finish Bundle carries the transcript file path instead. The object keeps no state, so
 * its methods can be called in any order.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.note

import android.os.Bundle

import androidx.annotation.Keep

import com.coloros.accessibilityassistant.subtitle.callsummary.util.SettingUtils
import com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.asr.CacheAsrStatus
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.GsonUtil

@Keep
object UpdateNoteParamsBuilder {
    private const val TAG = "UpdateNoteParamsBuilder"
    /**
     * Writes into the caller's Bundle rather than returning a new one. Bundle.putString replaces
     * an earlier value under the same key, so a second call keeps the later timings.
     * recordDuration is stored under audio_duration.
     */
    fun appendReportSummaryDetailExtra(
        bundle: Bundle,
        firstScreenTime: String,
        summaryProcessTime: String,
        recordDuration: String
    ) {
        bundle.putString("first_screen_time", firstScreenTime)
        bundle.putString("summary_process_time", summaryProcessTime)
        bundle.putString("audio_duration", recordDuration)
    }

    /**
     * 创建 Note 时传递到笔记的 Bundle 参数。
     *
     * @param callId 语音识别的唯一标识
     * @param voiceFile 笔记语音文件路径
     * @param status 语音识别状态
     * @param supportCombination 是否支持声音合笔记
     * @param startTime 语音开始时间
     */
    fun createOnCreateParams(
        callId: String,
        voiceFile: String,
        status: CacheAsrStatus,
        supportCombination: Boolean,
        startTime: Long,
        contactName: String,
        contactNumber: String,
        speechType: Int = 0, // 通话类型
        recordInfo: String? = null,
        asrUnionId: String? = null,
        isRetryMode: Boolean = false,
        globalAppInfo: String? = null,
    ): Bundle {
        // Each call fills and returns a fresh Bundle, so Bundles from separate calls share
        // nothing.
        val bundle = Bundle().apply {
            // 填充日志 ID
            putString("speech_log_id", callId)
            // 填充通话类型
            putInt("speech_type", speechType)

            // 填充联系人头像
            putString("contact_cover", null)
            // contact_cover above is always stored as null; the number and name pass through
            // unchanged, empty strings included.
            putString("contact_number", contactNumber)
            putString("contact_name", contactName)

            // 填充语音异常状态
            putInt(
                "speech_abnormal_status",
                status.getFormatSaveNoteErrorCode()
            )

            // 填充语音条数
            putInt("speech_count", status.length)

            // 填充语音是否较短
            putBoolean("speech_short", status.asrShort)

            // 填充笔记语音文件路径
            putString("voice_file", voiceFile)

            // 填充语音开始时间
            putLong("speech_start_time", startTime)

            // 填充模式类型，注意这里为0表示支持AI Unit，为1表示不支持AI Unit
            val modelType =
                if (SettingUtils.isUnitSupported()) 0 else 1
            // isUnitSupported() is read anew on every call, so a change in that setting shows up
            // in the next Bundle built.
            putInt("model_type", modelType)
            // 填充是否支持声音合笔记
            putBoolean(
                "support_combination",
                supportCombination
            )

            // 填充是否为重试模式
            putBoolean("isRetryMode", isRetryMode)
            // 填充音频附加信息
            putString("audio_extra", recordInfo)
            // recordInfo, globalAppInfo and asrUnionId may be null; putString then stores the key
            // with a null value instead of leaving it out.
            putString("app_extra", globalAppInfo)

            // The whole status is logged as JSON, while the finish builder logs it through
            // toString().
            AppLog.i(
                TAG,
                "createOnCreateParams status:"
                    + GsonUtil.toJson(status)
            )

            // 填充 ASR UUID
            putString("asrUUId", asrUnionId)
        }
        return bundle
    }

    /**
     * 总结完成时传递到笔记的 Bundle 参数。
     *
     * @param callId 语音识别的唯一标识
     * @param txtFileUri 转写文件路径，可为 null
     * @param status 语音识别状态
     * @param speechType 语音类型，默认为0
     */
    fun createSummaryFinishParams(
        callId: String,
        txtFileUri: String? = null,
        status: CacheAsrStatus,
        contactName: String,
        contactNumber: String,
        speechType: Int = 0, // 通话类型
        recordInfo: String? = null,
        asrUnionId: String? = null,
        isRetryMode: Boolean = false,
        globalAppInfo: String? = null,
    ): Bundle {
        // Shares the log ID, type, contact, status, retry, model, audio_extra, asrUUId and
        // app_extra keys with createOnCreateParams. It sends voice_lrc_file in place of voice_file
        // and leaves out the start time and the combination flag.
        val bundle = Bundle().apply {
            // 填充日志 ID
            putString("speech_log_id", callId)
            // 填充通话类型
            putInt("speech_type", speechType)

            // 填充联系人头像
            putString("contact_cover", null)
            putString("contact_number", contactNumber)
            putString("contact_name", contactName)

            // 填充语音异常状态
            putInt(
                "speech_abnormal_status",
                status.getFormatSaveNoteErrorCode()
            )

            // 填充语音条数
            putInt("speech_count", status.length)

            // 填充语音是否较短
            putBoolean("speech_short", status.asrShort)

            // 填充是否为重试模式
            putBoolean("isRetryMode", isRetryMode)


            // 填充笔记语音_转写文件路径
            putString("voice_lrc_file", txtFileUri)

            // 填充模式类型，注意这里为0表示支持AI Unit，为1表示不支持AI Unit
            val modelType =
                if (SettingUtils.isUnitSupported()) 0 else 1

            // Same rule as in createOnCreateParams: 0 when the unit is supported, otherwise 1,
            // evaluated per call.
            putInt("model_type", modelType)

            AppLog.i(
                TAG,
                "createSummaryFinishParams status:$status"
            )

            // 填充音频附加信息
            putString("audio_extra", recordInfo)

            // 填充 ASR UUID
            putString("asrUUId", asrUnionId)

            // Key order inside the Bundle carries no meaning, so app_extra may come last here and
            // earlier in the create Bundle.
            putString("app_extra", globalAppInfo)
        }
        return bundle
    }

}

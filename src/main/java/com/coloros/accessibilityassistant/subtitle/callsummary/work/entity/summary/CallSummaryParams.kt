/*
 * Holds the parameters of one summary request: identifiers, the dialog lines, an extra JSON object
 * and several flags. configSummaryType maps an audio stream type onto one of the four SUMMARY_TYPE
 * codes and stores it in summaryType, which stays 0 (the call type) until that method runs.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.summary

import androidx.annotation.Keep

import com.coloros.accessibilityassistant.AudioStreamClassifier
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.translate.engine.callsummary.data.CallDialogInfo
import com.google.gson.JsonObject

@Keep
class CallSummaryParams {

    companion object {
        private const val TAG = "CallSummaryParams"
        const val SUMMARY_TYPE_CALL = 0         //通话纪要
        const val SUMMARY_TYPE_RECORD = 1       //录音摘要
        const val SUMMARY_TYPE_THREE_PARTY = 2  //三方通话摘要
        const val SUMMARY_TYPE_VIDEO = 3        //视频摘要
    }
    var startId: Int = 0
    var callId: String? = null
    var summaryType: Int = 0
    var dialog: List<CallDialogInfo>? = null
    var extend: JsonObject? = null
    var nerFinish = false
    var isEntityex = false
    var isAbstract = false
    var timeStamp: Long? = null
    var recordId: String? = null
    var speakerName: String? = null

    /**
     * Stream 0 is checked first, before the AudioStreamClassifier checks. Any stream that matches none of
     * the checks counts as a three-party summary.
     */
    fun configSummaryType(streamType: Int) {
        summaryType = when {
            streamType == 0 -> SUMMARY_TYPE_CALL
            AudioStreamClassifier.isSystemStream(streamType) -> SUMMARY_TYPE_RECORD
            AudioStreamClassifier.isDtmfOrTtsStream(streamType) -> SUMMARY_TYPE_VIDEO
            else -> SUMMARY_TYPE_THREE_PARTY
        }
        // Only the length of speakerName and the speakerType of the first dialog entry are logged;
        // a null speakerName or an empty or null dialog logs null.
        AppLog.d(
            TAG, "summaryType:$summaryType speakName:${speakerName?.length} speakType:${
                dialog?.firstOrNull()?.speakerType
            }")
    }
}

/*
 * Holds one call's ASR results grouped into segments and flattens them into lists. getAllData
 * walks the segments in order and keeps only FINAL entries with non-empty text. One list collects
 * those entries unchanged. The other gets either the entry itself or, when it has sub-sentences,
 * one new CallAsrInfo per sentence. Each new one copies the parent's fields, and
 * Sentence.toCallAsrInfo then overrides its text, timing and word positions.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.asr

import androidx.annotation.Keep

import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.VersionUtils

import java.util.ArrayList
import java.util.Locale

@Keep
class CallAsrDto {
    companion object {
        const val TAG = "CallAsrDto"
    }

    var callId: String = ""

    var segments: List<CallAsrSegmentData> = ArrayList()

    @Keep
    class CallAsrSegmentData {
        var segmentId: Int = 0 // 用于描述该片段的 ID
        var segment: List<CallAsrInfo?> = ArrayList()
    }

    /**
     * Returns (per-sentence list, original FINAL list); with no segments both lists are empty.
     * Null entries inside a segment are dropped by the filter.
     */
    fun getAllData(): kotlin.Pair<List<CallAsrInfo>, List<CallAsrInfo>> {
        var listData = ArrayList<CallAsrInfo>()
        var allListData = ArrayList<CallAsrInfo>()

        segments.forEachIndexed { _, data ->
            val segmentData = data.segment
            segmentData.filter { it != null && it.msgType == CallAsrInfo.FINAL && (it.chatWords ?: "").isNotEmpty() }
                .forEach {
                    if (it == null) return@forEach
                    allListData.add(it)
                    if (it.sentences.isNullOrEmpty()) {
                        AppLog.debug(TAG, "no sub sentence")
                        listData.add(it)
                    } else {
                        it.sentences?.forEach { data ->
                            var info = CallAsrInfo()
                            info.timestamp = it.timestamp
                            info.segmentId = it.segmentId
                            info.callId = it.callId
                            info.peerId = it.peerId
                            info.msgType = it.msgType
                            info.chatWords = it.chatWords
                            info.seqNumber = it.seqNumber
                            info.dataOffset = it.dataOffset
                            info.isNewData = it.isNewData
                            info.action = it.action
                            info.sessionId = it.sessionId
                            info.languageCode = it.languageCode

                            // The fallback fires only when the parent had no language and the
                            // feature check returns true; otherwise an empty code stays empty.
                            if (info.languageCode.isNullOrEmpty() && VersionUtils.isFeatureDisabled()) {
                                // languageCode 缺失时采用系统语言兜底
                                val languageCode = Locale.getDefault().language
                                AppLog.debug(TAG, "languageCode is null, and use system language")
                                info.languageCode = languageCode
                            }
                            AppLog.debug(TAG, "languageCode : ${info.languageCode}")


                            // This must run after the copies above, because it adds startOffset to
                            // the parent timestamp already set on info.
                            data.toCallAsrInfo(info)
                            listData.add(info)
                        }
                    }
                }
        }
        return Pair(listData, allListData)
    }

}

/*
 * Holds a transcription response and turns its two sentence lists into CallAsrInfo records.
 * getAllData reads both sentences and originalText from data. It keeps only FINAL entries with
 * non-empty text and fills each record through RecordAsrSentence.toCallAsrInfo before fixing
 * peerId and localRoleName. getAllData does not look at code, so callers check isSuccess
 * separately before using the result.
 */
package com.coloros.accessibilityassistant.subtitle.recordsummary.entity

import androidx.annotation.Keep
import com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.asr.AsrWord
import com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.asr.CallAsrInfo
import com.coloros.accessibilityassistant.utils.AppLog

/**
 * 转写返回结果Dto
 *
 */
@Keep
class RecordAsrDto {

    companion object {
        private const val TAG = "RecordAsrDto"
    }

    var code: Int = 0

    var message: String? = ""

    var data: RecordAsrData? = null

    fun isSuccess(): Boolean {
        return code == 0
    }

    /**
     * The pair's first part is always the converted sentences; the second is the converted
     * original text, or the sentences again when no original text survives filtering. Null data
     * gives empty lists.
     */
    fun getAllData(callId: String): Pair<MutableList<CallAsrInfo>, MutableList<CallAsrInfo>> {
        val sentences = mutableListOf<CallAsrInfo>()
        val originText = mutableListOf<CallAsrInfo>()
        this.data?.let {
            it.originalText.filter {
                sentence -> sentence.msgType == CallAsrInfo.FINAL && sentence.text.isNullOrEmpty().not()
            }.forEach { sentence ->
                originText.add(
                    CallAsrInfo().apply {
                        // callId is set before the copy and peerId after it, so peerId ends as -1
                        // and replaces the value parsed from roleId; moving it above the copy
                        // would let roleId win.
                        this.callId = callId
                        sentence.toCallAsrInfo(this)
                        peerId = -1
                        localRoleName = ""
                    }
                )
            }
        }
        this.data?.let {
            it.sentences.filter {
                sentence -> sentence.msgType == CallAsrInfo.FINAL && sentence.text.isNullOrEmpty().not()
            }.forEach { sentence ->
                sentences.add(
                    CallAsrInfo().apply {
                        this.callId = callId
                        sentence.toCallAsrInfo(this)
                        peerId = -1
                        localRoleName = ""
                    }
                )
            }
        }
        // Here both halves of the pair are the same list object, so changing one also changes the
        // other.
        if (originText.isEmpty()) {
            AppLog.debug(TAG, "has asrText")
            return sentences to sentences
        }
        AppLog.debug(TAG, "has originText")
        return sentences to originText
    }

    @Keep
    class RecordAsrData {
        var sentences: MutableList<RecordAsrSentence> = mutableListOf()
        var originalText: MutableList<RecordAsrSentence> = mutableListOf()
    }

    @Keep
    class RecordAsrSentence {
        var roleId: String? = null
        var startOffset: Long = 0
        var endOffset: Long = 0
        var msgType = CallAsrInfo.FINAL
        var text: String? = ""
        var wordsPosList: MutableList<AsrWord> = mutableListOf()
        var languageCode: String? = ""

        fun toCallAsrInfo(callAsrInfo: CallAsrInfo) {
            // A null or non-numeric roleId becomes 0, e.g. "2" gives 2 and "a" gives 0.
            callAsrInfo.peerId = this.roleId?.toIntOrNull() ?: 0
            callAsrInfo.msgType = msgType
            callAsrInfo.chatWords = this.text
            callAsrInfo.seqNumber = this.startOffset
            callAsrInfo.chatWords = this.text
            callAsrInfo.timestamp = this.startOffset
            // Integer division truncates the offset span, and the +1 makes every sentence count at
            // least one frame; equal start and end offsets give 1.
            callAsrInfo.dataOffset = ((endOffset - startOffset) / CallAsrInfo.FRAME_TIME_40MS).toInt() + 1
            callAsrInfo.wordsPosList = wordsPosList
            callAsrInfo.languageCode = this.languageCode ?: ""
        }
    }
}

/*
 * Converts one global ASR result (GlobalAsrDto) into CallAsrInfo entries for a given call.
 * transform checks the call id, works out a sequence index, then builds an optional smooth-text
 * entry and a required original-text entry. Both builders use fillCallAsrInfo, which uses
 * buildWordList to copy word positions. Every entry comes out as a FINAL message with an empty
 * localRoleName.
 */
package com.coloros.accessibilityassistant.subtitle.globalsummary

import com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.asr.AsrWord
import com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.asr.CallAsrInfo
import com.coloros.accessibilityassistant.utils.AppLog

object GlobalAsrDataTransform {

    private const val TAG = "GlobalAsrDataTransform"

    /**
     * Returns (smooth, original), or (copy of original, original) when smooth text is off or
     * empty. Returns null when the DTO's callId is non-empty and does not contain rCallId, or when
     * neither text nor originalText has content. Example: msgId "5" and indexPeerId 3 give index
     * 8. A msgId that is not a number counts as 0, so it gives index 3.
     */
    fun GlobalAsrDto.transform(
        rCallId: String,
        languageCode: String,
        handleSmoothText: Boolean
    ): Pair<CallAsrInfo, CallAsrInfo>? {
        AppLog.debug(
            TAG,
            "transformData callId :" + callId + " languageCode:" + languageCode,
        )
        if (callId.isEmpty() || callId.contains(rCallId)) {
            var index = msgId.toIntOrNull() ?: 0
            index += indexPeerId
            AppLog.debug(TAG, "transformData index :$index")
            AppLog.debug(TAG, "transformData sentenceEnd :" + (GlobalAsrDto.ASR_TYPE_INTERMEDIATE == type))

            var optimized: CallAsrInfo? = null
            // The smooth-text entry is built only on request; if it is requested but smoothText is
            // empty, optimized stays null and the fallback below is used.
            if (handleSmoothText) {
                optimized = buildSmoothTextInfo(this, index, languageCode, rCallId)
            }
            val original = buildTextInfo(this, index, languageCode, rCallId) ?: return null
            if (optimized == null) {
                // Without smooth text, use a copy of the original so both entries stay independent
                return Pair(original.clone(), original)
            }
            return Pair(optimized, original)
        } else {
            AppLog.info(TAG, "transformData not real callId reject")
            return null
        }
    }

    /**
     * Build smooth-text info from smoothText, only valid when text is not empty
     */
    private fun buildSmoothTextInfo(
        dto: GlobalAsrDto,
        index: Int,
        languageCode: String,
        realCallId: String
    ): CallAsrInfo? {
        // The empty check comes first so that a sentence with a null or empty text is rejected
        // before any object is built.
        if (dto.smoothText?.text?.isNotEmpty() != true) return null
        val sentence = dto.smoothText ?: return null
        val smoothText = CallAsrInfo()
        smoothText.callId = realCallId
        fillCallAsrInfo(
            sentence = sentence,
            index = index,
            info = smoothText,
            peerId = dto.peerId,
            languageCode = languageCode,
            chatWords = sentence.text ?: ""
        )
        smoothText.localRoleName = ""
        return smoothText
    }

    /**
     * Build original text info; prefer text, fallback to originalText
     */
    private fun buildTextInfo(
        dto: GlobalAsrDto,
        index: Int,
        languageCode: String,
        realCallId: String
    ): CallAsrInfo? {
        // text wins over originalText; originalText is read only when text is null or has an empty
        // string.
        if (dto.text?.text?.isNotEmpty() == true) {
            dto.text?.let { sentence ->
                val callAsrInfo = CallAsrInfo()
                callAsrInfo.callId = realCallId
                fillCallAsrInfo(
                    sentence = sentence,
                    index = index,
                    info = callAsrInfo,
                    peerId = dto.peerId,
                    languageCode = languageCode,
                    chatWords = sentence.text ?: ""
                )
                callAsrInfo.localRoleName = ""
                return callAsrInfo
            }
        }

        if (dto.originalText?.text?.isNotEmpty() == true) {
            dto.originalText?.let { sentence ->
                val callAsrInfo = CallAsrInfo()
                callAsrInfo.callId = realCallId
                fillCallAsrInfo(
                    sentence = sentence,
                    index = index,
                    info = callAsrInfo,
                    peerId = dto.peerId,
                    languageCode = languageCode,
                    chatWords = sentence.text ?: ""
                )
                callAsrInfo.localRoleName = ""
                return callAsrInfo
            }
        }
        return null
    }

    private fun fillCallAsrInfo(
        sentence: GlobalAsrDto.Sentence,
        index: Int,
        info: CallAsrInfo,
        peerId: Int,
        languageCode: String,
        chatWords: String
    ) {
        info.peerId = peerId
        info.msgType = CallAsrInfo.FINAL
        info.chatWords = chatWords
        // seqNumber and timestamp both scale the index by 40, so index 8 gives 320 for each;
        // entries keep the order of their indexes.
        info.seqNumber = index * 40L
        info.timestamp = index * 40L
        // Frame count of the sentence span, plus one, so a sentence whose start and end offsets
        // are equal still counts as 1.
        info.dataOffset = ((sentence.endOffset - sentence.startOffset) / CallAsrInfo.FRAME_TIME_40MS + 1L).toInt()
        info.wordsPosList = buildWordList(sentence)
        info.languageCode = languageCode
    }

    /**
     * Copies only words that have non-empty text; a null wordsPosList gives an empty list, never
     * null.
     */
    private fun buildWordList(sentence: GlobalAsrDto.Sentence): ArrayList<AsrWord> {
        val wordList = ArrayList<AsrWord>()
        sentence.wordsPosList?.forEach { words ->
            if (!words.text.isNullOrEmpty()) {
                wordList.add(AsrWord().apply {
                    text = words.text ?: ""
                    start = words.start
                    end = words.end
                })
            }
        }
        return wordList
    }
}

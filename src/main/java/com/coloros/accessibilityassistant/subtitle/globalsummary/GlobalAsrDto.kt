/*
 * Holds one ASR sentence and turns it into a SubtitleItem. transformAsrResult picks the original,
 * smoothed or translated Sentence by isOrigin, and builds an index from msgId plus the speaker
 * side. Text goes through getSavedAsrContent, which masks listed words with stars when
 * SubtitlePrefDb.isSubtitleAvailable() is true.
 */
package com.coloros.accessibilityassistant.subtitle.globalsummary

import androidx.annotation.Keep

import com.coloros.accessibilityassistant.repository.SubtitleItem
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.translate.engine.info.AsrResult

import java.util.ArrayList

/**
 * 全局速记ASR数据转换Dto
 * msgId，speaker 用于构造SubtitleItem
 */
@Keep
class GlobalAsrDto {
    var text: Sentence? = null
    var smoothText: Sentence? = null
    var originalText: Sentence? = null
    var msgId: String = ""
    var speaker: String = ""
    var language: String = ""
    var callId: String = ""
    var startOffset: Int = 0
    var endOffset: Int = 0
    var type: String = ASR_TYPE_INTERMEDIATE

    @Keep
    class Sentence {
        var text: String? = null
        var endOffset: Long = 0
        var startOffset: Long = 0
        var wordsPosList: ArrayList<WordPosDto>? = null
    }
    @Keep
    class WordPosDto {
        var end = 0
        var text: String? = null
        var start = 0
    }

    /**
     * An unknown speaker falls back to 0 here, so it adds nothing to the index; peerId uses -1
     * instead.
     */
    val indexPeerId:Int get() = when {
        speaker.contains("ourSide") -> 0
        speaker.contains("otherSide") -> 1
        else -> 0
    }

    val peerId get() = when {
        speaker.contains("ourSide") -> 0
        speaker.contains("otherSide") -> 1
        else -> -1
    }

    /**
     * @param isOrigin:true-利用原文构造asrResult，false-利用译文构造asrResult
     */
    fun transformAsrResult(isOrigin: Boolean): SubtitleItem {
        // A non-numeric msgId gives 0. For example, msgId "1200" with an otherSide speaker gives
        // index 1201.
        val startTimeFrame = msgId.toIntOrNull() ?: 0
        val index = startTimeFrame + indexPeerId
        // sentenceEnd is true only for the INTERMEDIATE type, which passes 1 to AsrResult; FINAL,
        // VAD_FINAL or any other type passes 2.
        val sentenceEnd = type == ASR_TYPE_INTERMEDIATE
        val asrResult = AsrResult("", index, if (sentenceEnd) 1 else 2)
        val subtitleItem = SubtitleItem(asrResult)
        subtitleItem.asrDto = this
        subtitleItem.sessionId = "${peerId}"
        AppLog.debug(TAG, "transformAsrResult sentenceEnd :$sentenceEnd startTimeFrame:$index, isOrigin = $isOrigin")
        val sentence = if (isOrigin) {
            originalText
        } else {
            text
        }
        // A smoothed sentence is used only when isOrigin is true and its text is non-empty;
        // otherwise translation comes from the same sentence as text.
        val originSentence = if (isOrigin && smoothText?.text.isNullOrEmpty().not()) {
            smoothText
        }  else {
            sentence
        }

        subtitleItem.timestamp = index.toLong()
        subtitleItem.text = sentence?.text.orEmpty()
        subtitleItem.translation = getSavedAsrContent(originSentence)
        // sourceLanguage uses the same smoothed test, but otherwise falls back to originalText
        // even when isOrigin is false.
        val originSmoothSentence = if (isOrigin && smoothText?.text.isNullOrEmpty().not()) {
            smoothText
        }  else {
            originalText
        }
        subtitleItem.sourceLanguage = getSavedAsrContent(originSmoothSentence)
        subtitleItem.enabled = isOrigin
        return subtitleItem
    }

    private fun getSavedAsrContent(sentence: Sentence?): String {
        var text = sentence?.text
        // Masking needs both subtitle availability and a word-position list; otherwise the raw
        // text, or "" for null, is returned.
        if (SubtitlePrefDb.isSubtitleAvailable() && sentence != null && sentence.wordsPosList != null) {
            sentence.wordsPosList?.forEach {
                runCatching {
                    // Positions are inclusive, hence end + 1. For example, start 2 and end 4 on
                    // "abcdefg" read "cde", and a match yields "ab***fg". An out-of-range pair
                    // throws, gets logged, and only that word is skipped.
                    val word = text?.substring(it.start, it.end + 1)
                    AppLog.debug(TAG, "word $word")
                    if (word == it.text) {
                        // The run of stars matches the word's length, so the text length and the
                        // positions of later words stay valid.
                        text = text?.replaceRange(it.start, it.end + 1, getStarNum(word?.length ?: 0))
                        AppLog.debug(TAG, "getSavedAsrContent replace success")
                    } else {
                        AppLog.debug(TAG, "getSavedAsrContent replace fail")
                    }
                }.onFailure {
                    AppLog.error(TAG, "getSavedAsrContent error:${it.message}")
                }
            }
        }
        return text ?: ""
    }

    private fun getStarNum(num: Int): String {
        var stars = ""
        for (i in 0 until num) {
            stars += "*"
        }
        return stars
    }

    companion object {
        const val TAG = "GlobalAsrDto"
        const val ASR_TYPE_INTERMEDIATE = "INTERMEDIATE"
        const val ASR_TYPE_FINAL = "FINAL"
        const val ASR_TYPE_VAD_FINAL = "VAD_FINAL"
    }
}

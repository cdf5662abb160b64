/*
 * Converts between a time-keyed map of CallAsrInfo entries and the compact sentence list saved
 * with a note. formatNoteTxt and formatNoteTxtGlobal run the same steps: store the start time in
 * s, empty l, then add one Sentence per map entry in ascending key order, optionally moving the
 * role type and name into ok and on. transformRetryMap goes the other way. It rebuilds a TreeMap
 * keyed by each sentence's start time and marks every entry as retry mode.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.note

import androidx.annotation.Keep

import com.coloros.accessibilityassistant.AudioStreamClassifier
import com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.asr.AsrWord
import com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.asr.CallAsrInfo

import java.util.ArrayList
import java.util.TreeMap

/**
 * 保存笔记时的数据
 */
@Keep
class FormatSaveNoteDataBean {

    var l: ArrayList<Sentence> = ArrayList()
    var s: Long = 0L

    @Keep
    class PicInfo {
        var n: String = ""
        var i: String? = null
    }

    @Keep
    class Sentence {
        companion object {
            const val ROLE_TYPE_NO = -1
            const val ROLE_TYPE_CALL_ME = 0
            const val ROLE_TYPE_CALL_OTHER = 1
            const val ROLE_TYPE_UNKNOWN = -2 // 未知角色
        }

        // 角色类型 (0:本机； 1：对端)
        var k: Int = 0
        // 角色名字
        var n: String = ""
        // 文本内容
        var c: String = ""
        // 开始时间
        var s: Long = 0L
        // 结束时间
        var e: Long = 0L
        var m: Int = 0
        // 图片信息
        var p: ArrayList<PicInfo> = ArrayList()

        // 语种
        var lan: String? = ""

        // 清除角色前保存的原角色类型与名字
        var ok: Int = ROLE_TYPE_UNKNOWN
        var on: String = ""
    }

    companion object {
        const val TAG = "FormatSaveNoteDataBean"
    }

    /**
     * Calling this again replaces earlier content, since l is cleared first. The TreeMap yields
     * entries sorted by key, so l follows that order; the keys themselves are not copied.
     */
    fun formatNoteTxt(
        startTime: Long, map: TreeMap<Long, CallAsrInfo>, memoryDecomposeActions: Boolean, languageCode: String?
    ) {
        val startTimeMillis = startTime
        this.s = startTimeMillis
        l.clear()
        for ((key, value) in map.entries) {
            val sentence = Sentence()
            value.toSentence(sentence, languageCode)
            if (memoryDecomposeActions){
                // The copy must come before the clearing. For example, k = 1, n = "B" ends as k =
                // -1 (ROLE_TYPE_NO), n = "", ok = 1, on = "B".
                sentence.ok = sentence.k
                sentence.on = sentence.n
                sentence.k = Sentence.ROLE_TYPE_NO
                sentence.n = ""
            }
            l.add(sentence)
        }
    }

    /**
     * Runs the same steps as formatNoteTxt, with the same clearing, ordering and role handling.
     */
    fun formatNoteTxtGlobal(
        startTime: Long, map: TreeMap<Long, CallAsrInfo>, memoryDecomposeActions: Boolean, languageCode: String?
    ) {
        val startTimeMillis = startTime
        this.s = startTimeMillis
        l.clear()
        for ((key, value) in map.entries) {
            val sentence = Sentence()
            value.toSentence(sentence, languageCode)
            if (memoryDecomposeActions){
                sentence.ok = sentence.k
                sentence.on = sentence.n
                sentence.k = Sentence.ROLE_TYPE_NO
                sentence.n = ""
            }

            l.add(sentence)
        }
    }

    /**
     * 重试模式下，将句子列表转换为以开始时间为 key 的 chatMap，
     * 有些字段是复用的
     */
    fun transformRetryMap(asrUuid: String, noteType: Int): TreeMap<Long, CallAsrInfo> {
        // Keys are start times, so sentences sharing a start time collapse into one entry, and the
        // later one in l replaces the earlier.
        val chatMap = TreeMap<Long, CallAsrInfo>()
        for (sentence in l) {
            val key = sentence.s
            val callAsrInfo = CallAsrInfo()
            // Branches are tested top-down and the first match wins; a noteType matching none of
            // the checks counts as a normal call.
            callAsrInfo.localSupportSummaryType = when {
                AudioStreamClassifier.isDtmfOrTtsStream(noteType) -> CallAsrInfo.ASR_SOURCE_TYPE_VIDEO
                AudioStreamClassifier.isMicOrVoipStream(noteType) || AudioStreamClassifier.isRingOrMusicStream(noteType) -> CallAsrInfo.ASR_SOURCE_TYPE_THIRD_CALL
                AudioStreamClassifier.isSystemStream(noteType) -> CallAsrInfo.ASR_SOURCE_TYPE_RECORD
                else -> CallAsrInfo.ASR_SOURCE_TYPE_CALL
            }
            callAsrInfo.callId = asrUuid
            // The role type is copied as stored, so sentences whose role was cleared while
            // formatting come back with peerId -1, not the saved ok value.
            callAsrInfo.peerId = sentence.k
            callAsrInfo.msgType = CallAsrInfo.FINAL
            callAsrInfo.chatWords = sentence.c
            callAsrInfo.seqNumber = sentence.s

            callAsrInfo.timestamp = sentence.s
            // Uses the same frame formula as RecordAsrSentence: the span divided by
            // FRAME_TIME_40MS with integer division, plus 1.
            callAsrInfo.dataOffset = ((sentence.e - sentence.s) / CallAsrInfo.FRAME_TIME_40MS).toInt() + 1

            // Word positions start empty, since a saved sentence holds no per-word data.
            callAsrInfo.wordsPosList = ArrayList<AsrWord>()
            callAsrInfo.localRoleName = sentence.n // 角色名
            callAsrInfo.languageCode = sentence.lan // 语种
            callAsrInfo.isRetryMode = true
            chatMap[key] = callAsrInfo
        }
        return chatMap
    }
}

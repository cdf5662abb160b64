/*
 * Models a recording's lrc content, with a sentence list plus nested flag and picture entries.
 * transformMap converts the sentence list into CallAsrInfo records in a TreeMap keyed by each
 * sentence's s, so iteration runs in ascending s order.
 */
package com.coloros.accessibilityassistant.subtitle.recordsummary.entity

import androidx.annotation.Keep
import com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.asr.CallAsrInfo
import java.util.ArrayList
import java.util.TreeMap

/**
 * 录音lrc文件数据对象
 */
@Keep
class RecordLrcData {
    // 反射使用，不能混淆
    var s = 0L

    var t: Int = 1

    var l: ArrayList<RecordSentence> = arrayListOf()

    var f: ArrayList<FlagInfo> = arrayListOf()

    var p: ArrayList<PicInfo> = arrayListOf()

    @Keep
    class FlagInfo {
        var n: String = ""
        var s = 0L
    }

    @Keep
    class PicInfo {
        var n: String = ""
        var s = 0L
        var p: String? = null
    }

    @Keep
    class RecordSentence {
        var s = 0L
        var e = 0L
        var k: Int = -1
        var n: String = ""
        var c: String = ""
        var p: ArrayList<PicInfo> = arrayListOf()
        var f: ArrayList<FlagInfo> = arrayListOf()
    }

    /**
     * Sentences with equal s collapse to one entry, and the later one in l wins. Each record takes
     * asrUuid as callId, k as peerId, c as chatWords, n as localRoleName, and keeps a reference to
     * its source sentence.
     */
    fun transformMap(asrUuid: String): TreeMap<Long, CallAsrInfo> {
        val treeMap = TreeMap<Long, CallAsrInfo>()
        l.forEach { sCopy ->
            treeMap[sCopy.s] = CallAsrInfo().apply {
                localSupportSummaryType = CallAsrInfo.ASR_SOURCE_TYPE_RECORD
                callId = asrUuid
                peerId = sCopy.k
                msgType = CallAsrInfo.FINAL
                chatWords = sCopy.c
                seqNumber = sCopy.s
                timestamp = sCopy.s
                // Same truncating formula as for transcription sentences; e equal to s gives 1.
                dataOffset = ((sCopy.e - sCopy.s) / CallAsrInfo.FRAME_TIME_40MS).toInt() + 1
                wordsPosList = mutableListOf()
                localRoleName = sCopy.n
                localRecordSentence = sCopy
            }
        }
        return treeMap
    }
}

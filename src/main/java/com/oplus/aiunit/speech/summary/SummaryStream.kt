/*
 * Turns dialog turns or plain text lines into newline-terminated chunks in dataPool, which
 * getDialogContent reads back by a one-based inclusive range. Each dialog piece gets a speaker
 * prefix unless the type is video. Turns of 512 characters or more are split at punctuation.
 * Consecutive pieces from the same speaker are merged while the merged chunk stays under
 * maxMergeLength. dataPool only grows, so positions count across every batch enqueued.
 */
package com.oplus.aiunit.speech.summary

import com.google.gson.Gson
import com.oplus.aiunit.core.utils.AILog

class SummaryStream() {

    companion object {
        private const val TAG = "CallSummaryStream"
    }

    /**
     * A merge needs both the new prefixed piece and the merged chunk to be shorter than this.
     */
    val maxMergeLength = 256
    val maxSplitLength = 512

    /**
     * Overwritten with the request's callId on each dialog enqueue.
     */
    var callId: String = ""
    var dialogContent: String = ""
    var innerSummary: String = ""

    var dataPool: ArrayDeque<String> = ArrayDeque()

    var processStartId = 1
    var checkTokenStartId = 1

    /**
     * Empty input is ignored. Otherwise Gson parses the request, throwing on malformed JSON, and
     * the object overload does the work.
     */
    fun enqueueDialogItems(type: Int, jsonSource: String) {
        if (jsonSource.isEmpty())
            return
        val gson = Gson()
        val dialogData = gson.fromJson(jsonSource, CallSummaryRequest::class.java);
        enqueueDialogItems(type, dialogData)
    }

    fun enqueueDialogItems(type: Int, callSummaryRequest: CallSummaryRequest) {
        this.callId = callSummaryRequest.callId
        // callSummaryRequest.startId 从一开始计数
        val startId = callSummaryRequest.startId
        // callSummaryRequest.dialog 从零开始计数
        val dialogItems = callSummaryRequest.dialog
        // 但是 dataPool从零开始计数
        if (dialogItems != null) {
            AILog.i(TAG, "dialogItems size: ${dialogItems.count()}")
            // Starts as null on each call, so a batch's first piece becomes a new chunk instead of
            // merging with the previous batch, unless speakerType is itself null.
            var previousSpeakerType: String? = null
            // startId 1 begins at dialog[0] and startId 3 at dialog[2]; startId must be at least
            // 1.
            for (i in startId - 1 until dialogItems.count()) {
                val item = dialogItems[i]
                val itemSplits: MutableList<String> = mutableListOf()
                val id = item.id
                val content = item.content
                val speaker = item.speaker
                val speakerType = item.speakerType
                // -1 表示未拆分，无需在原文中定位
                var findStartPos: Int
                // The regex matches ASCII and full-width commas, periods, exclamation and question
                // marks. split drops these marks, so findStartPos is used to cut each piece back
                // out of the original text.
                if (content.length >= maxSplitLength) {
                    val parts = Regex("[,.!?，。！？]").split(content)
                    itemSplits.addAll(parts)
                    findStartPos = 0
                } else {
                    itemSplits.add(content)
                    findStartPos = -1
                }
                itemSplits.forEach { splitItem ->
                    if (splitItem.isEmpty()) // 去掉空项
                        return@forEach
                    var realSplitContent: String = splitItem // 添加分隔符
                    if (findStartPos != -1) {
                        // Each piece is searched from the end of the previous one, and the cut
                        // takes one more character to restore its mark. For "ab,cd." the pieces
                        // "ab", "cd" and "" give "ab," (0 to 3) and "cd." (3 to 6), and the empty
                        // piece is skipped. The clamp covers a last piece with no trailing mark.
                        val foundPos = content.indexOf(realSplitContent, findStartPos)
                        findStartPos = foundPos + splitItem.length + 1
                        if (findStartPos > content.length) {
                            findStartPos = content.length
                        }
                        realSplitContent = content.substring(foundPos, findStartPos)
                    }
                    // Video chunks carry no label. "otherSide" gets the 对方 prefix, and any other
                    // speakerType, including empty, gets 我.
                    val prefix = if (type == CallSummaryDetector.TYPE_SUMMARY_VIDEO) {
                        ""
                    } else {
                        if (speakerType == "otherSide") {
                            "对方："
                        } else {
                            "我："
                        }
                    }
                    val item = "$prefix${realSplitContent}\n"
                    // When the same speaker continues, the piece is appended to the last chunk
                    // without its prefix, so the label appears once per chunk. For example,
                    // "我：ok\n" (5 chars) plus "fine," gives "我：okfine,\n" (11 chars).
                    if (previousSpeakerType == speakerType) {
                        if (item.length < maxMergeLength) {

                            // last() relies on an earlier piece of this call having been added.
                            val lastItem = dataPool.last()
                            val lastPart = lastItem.dropLast(1)
                            val mergeItem = "${realSplitContent}\n"
                            val chunk = lastPart + mergeItem // 去掉上一项末尾的换行后拼接

                            if (chunk.length < maxMergeLength) {
                                // 不超过最大长度，合并到上一项
                                dataPool.removeLast()
                                dataPool.add(chunk)
                                AILog.i(TAG, "Merge dialog id: ${id - 1} and $id")
                            } else {
                                dataPool.add(item)
                            }
                        } else {
                            dataPool.add(item)
                        }
                    } else {
                        dataPool.add(item)
                    }
                    previousSpeakerType = speakerType
                }
            }
            AILog.d(TAG, "dataPool size: ${dataPool.size}")
        }
    }

    /**
     * Each non-empty line becomes its own chunk with its newline put back. There is no prefix and
     * no merging, and blank lines take no slot.
     */
    fun enqueueContentItems(jsonSource: String) {
        if (jsonSource.isEmpty())
            return
        val contentItems = jsonSource.split("\n")
        for (item in contentItems) {
            if (item.isNotEmpty()) {
                dataPool.add(item + "\n")
            }
        }
    }

    /**
     * start and end are one-based and inclusive, so start 2 and end 3 return dataPool[1] +
     * dataPool[2]. start > end returns empty. start below 1 or end above dataPool.size throws
     * IndexOutOfBoundsException.
     */
    fun getDialogContent(start: Int, end: Int): String {
        if (start > end) {
            return ""
        }
        var content = ""
        // 从零数到n -> 0 until n
        for (i in start - 1 until end) {
            content += dataPool[i]
        }
        return content
    }
}

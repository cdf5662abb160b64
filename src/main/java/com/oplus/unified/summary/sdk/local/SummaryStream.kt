/*
 * Buffers call dialog as speaker-prefixed text chunks and returns ranges of them for summarizing.
 * enqueueDialogItems parses a JSON request, splits long utterances at punctuation, prefixes each
 * part and merges same-speaker parts into the last chunk while it stays short. getDialogContent
 * concatenates chunks by 1-based position. Both share dataPool, which only grows here. Both log
 * and swallow any exception.
 */
package com.oplus.unified.summary.sdk.local

import com.google.gson.Gson
import com.oplus.aiunit.core.utils.AILog

import kotlin.math.max
import kotlin.math.min

class SummaryStream {

    companion object {
        private const val TAG = "CallSummaryStream"
    }

    var callId = ""
    var dialogContent = ""
    var innerSummary = ""
    /**
     * Chunks in arrival order, each ending in a newline.
     */
    var dataPool: ArrayDeque<String> = ArrayDeque()
    /**
     * A merged chunk must stay under maxMergeLength; content of at least maxSplitLength characters
     * is split at punctuation.
     */
    val maxMergeLength = 256
    val maxSplitLength = 512

    var processStartId: Int = 1
    var checkTokenStartId = 1

    /**
     * Returns chunks dialogStartId through dialogEndId inclusive, clamped to the pool. For start
     * 2, end 4 and a pool of 3, the loop runs indices 1 and 2. A start below 1 counts as 1, and an
     * empty or inverted range gives "".
     */
    fun getDialogContent(dialogStartId: Int, dialogEndId: Int): String {
        return try {
            var dialogContent = ""
            if (dataPool.isEmpty()) return ""
            // 对于i-1, i-2...是从1开始，需要转为从0开始
            val start = max((dialogStartId - 1), 0)
            val end = min(dialogEndId, dataPool.size)
            if (start >= end) return ""
            for (i in start until end) {
                dialogContent += dataPool[i]
            }
            dialogContent
        } catch (e: Exception) {
            AILog.e(TAG, "Error in getDialogContent: ${e.message}")
            ""
        }
    }


    /**
     * callId is overwritten by each request, and prevRole starts empty on every call, so a call's
     * first part can merge into the existing last chunk only if its role is also empty.
     */
    fun enqueueDialogItems(type: Int, jsonSource: String) {
        try {
            if (jsonSource.isEmpty()) return
            if (jsonSource.isNotEmpty()) {
                val callSummaryFromNpu = Gson().fromJson(jsonSource, CallSummaryRequest::class.java)
                if (callSummaryFromNpu != null) {
                    callId = callSummaryFromNpu.callId
                    val startId = callSummaryFromNpu.startId
                    AILog.d(TAG, "[enqueueDialogItems] callId=$callId, startId=$startId")
                    val dialogItems = callSummaryFromNpu.dialog
                    if (dialogItems != null) {
                        AILog.i(TAG, "dialogItems size: ${dialogItems.size}")
                        //遍历添加对话生存对话数据池
                        var prevRole = ""
                        // Items whose id is below startId are skipped. startId 1 starts at the
                        // first item.
                        for (i in dialogItems.indices) {
                            val item = dialogItems[i]
                            val id = item.id
                            if (id < startId) continue
                            val content = item.content
                            val speaker = item.speaker
                            val role = item.speakerType

                            // 对content进行分段
                            val parts = if (content.length >= maxSplitLength) {
                                content.split(Regex("[,.!?，。！？]"))
                            } else {
                                listOf(content)
                            }
                            // 找到每个短句在content中的位置
                            var startIndex: Int = if (content.length >= maxSplitLength) 0 else -1
                            for (part in parts) {
                                if (part.isEmpty()) continue

                                var partContent = part
                                if (startIndex != -1) {
                                    // 找到这段话在content中的具体内容
                                    val partStart = content.indexOf(part, startIndex)
                                    startIndex = partStart + part.length + 1
                                    if (startIndex > content.length) {
                                        startIndex = content.length
                                    }
                                    partContent = content.substring(partStart, startIndex)
                                }

                                // 按speakerType补全对方/我
                                val newItem = when (type) {
                                    LocalSummaryType.TYPE_SUMMARY_VIDEO -> {
                                        partContent + "\n"
                                    }

                                    else -> if (role == "otherSide") "对方：" + partContent + "\n" else "我：" + partContent + "\n"
                                }

                                // Merging needs the same role as the previous part and a short new
                                // item, and the merged text must also stay under maxMergeLength.
                                val canMerge = prevRole == role && newItem.length < maxMergeLength
                                // 合并句子
                                if (canMerge && dataPool.isNotEmpty()) {
                                    val partContent = partContent + "\n"
                                    // Drops the last chunk's trailing newline and appends the
                                    // unprefixed part directly, so "P: hi\n" plus "there" becomes
                                    // "P: hithere\n".
                                    val lastItem = dataPool.last().dropLast(1)
                                    val mergedItem = lastItem + partContent
                                    if (mergedItem.length < maxMergeLength) {
                                        dataPool.removeLast()
                                        dataPool.addLast(mergedItem)
                                        AILog.i(TAG, "Merge dialog id: ${id - 1} and $id")
                                    } else {
                                        dataPool.addLast("$newItem")
                                    }
                                } else { // 不满足合并条件直接加入
                                    dataPool.addLast("$newItem")
                                }

                                // Updated after every part, merged or not, so later parts of the
                                // same item compare against this role.
                                prevRole = role
                            }
                        }
                        AILog.d(TAG, "dataPool size: ${dataPool.size}")
                    }
                }
            }
        } catch (e: Exception) {
            // Only logged; chunks added before the failure stay in dataPool.
            AILog.e(TAG, "[enqueueDialogItems] e=${e.message}")
        }
    }
}

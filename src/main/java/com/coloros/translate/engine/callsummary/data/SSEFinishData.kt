/*
 * Holds the final result of a summary stream: status code, message, finish reason, timestamp, last
 * summary and optional entities. toNoteEntityData copies those entities into a separate
 * EntitiesData holder.
 */
package com.coloros.translate.engine.callsummary.data

import androidx.annotation.Keep

/**
 * description: 用于保存执行摘要原文
 */
@Keep
data class SSEFinishData(
    val code: Int,

    val data: FinishData,

    /**
     * 结束原因
     */
    val finish_reason: String,

    var last_summary: String?,

    val message: String,

    var summaryEntities: List<Entity>?,

    val timeStamp: String) {

    /**
     * 判断内容是否 14k+
     */
    fun isOver14kSize(): Boolean {
        // Only an exact "length" finish reason returns true.
        return finish_reason == "length"
    }


    /**
     * 转化为实体类
     */
    fun toNoteEntityData(): EntitiesData {
        val noteEntitiesData = EntitiesData()
        // Null or empty entities leave the holder's list null, not empty.
        if (!summaryEntities.isNullOrEmpty()) {
            noteEntitiesData.entities = ArrayList()
            summaryEntities?.let {
                noteEntitiesData.entities?.addAll(it)
            }
        }
        return noteEntitiesData
    }

    @Keep
    class EntitiesData {
        var entities: ArrayList<Entity>? = null
    }
}

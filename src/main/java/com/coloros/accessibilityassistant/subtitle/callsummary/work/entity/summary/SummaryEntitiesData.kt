/*
 * Holds a summary result for a call and converts its entity list into an EntitiesData holder for
 * note use.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.summary

import androidx.annotation.Keep

@Keep
class SummaryEntitiesData {
    var callId: String? = null
    var finish_reason: String? = null // 为"length"时结果超出最大长度被截断
    var last_summary: String? = null
    var summaryEntities: List<SummaryEntities>? = null

    /**
     * True only when finish_reason equals "length" exactly.
     */
    fun isOver14kSize(): Boolean {
        return finish_reason == "length"
    }

    /**
     * When summaryEntities is null or empty, entities stays null; otherwise a new list holds the
     * same element objects.
     */
    fun toNoteEntityData(): EntitiesData{
        val entitiesDataNew = EntitiesData()
        if (summaryEntities.isNullOrEmpty().not()){
            entitiesDataNew.entities = ArrayList()
            summaryEntities?.let { entitiesDataNew.entities?.addAll(it) }
        }
        return entitiesDataNew
    }

    @Keep
    class SummaryEntities {
        var id: String? = null
        var name: String? = null
        var type: String? = null
        var value: String? = null
        var summaryindex: Long? = null
        var index_start: Int = 0
        var index_end: Int = 0
        var turnId: Int = 0
        var valueType: String? = null
        var timestamp: String? = null
    }

    @Keep
    class EntitiesData {
        var entities: ArrayList<SummaryEntities>? = null
    }
}

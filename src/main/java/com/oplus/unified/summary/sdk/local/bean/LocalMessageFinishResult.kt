/*
 * Gson model of the closing result of a local summary request, holding a status code and message,
 * a finish reason, the call id, the last summary text and the entities found in it.
 */
package com.oplus.unified.summary.sdk.local.bean

import com.google.gson.annotations.SerializedName

/**
 * Properties are declared non-null, but Gson fills fields by reflection, so a key missing from the
 * JSON can still leave one null.
 */
internal data class LocalMessageFinishResult(
    @SerializedName("code")
    val code: Int,
    @SerializedName("message")
    val message: String,
    @SerializedName("finish_reason")
    val finishReason: String,
    @SerializedName("callId")
    val callId: String,
    @SerializedName("summaryEntities")
    val summaryEntities: List<SummaryEntity>,
    @SerializedName("last_summary")
    val lastSummary: String
) {
    /**
     * One entity from the summary; the JSON keys index_start and index_end map to indexStart and
     * indexEnd.
     */
    data class SummaryEntity(
        @SerializedName("type")
        val type: String,
        @SerializedName("name")
        val name: String,
        @SerializedName("turnId")
        val turnId: Int,
        @SerializedName("id")
        val id: String,
        @SerializedName("timestamp")
        val timestamp: String,
        @SerializedName("index_start")
        val indexStart: Int,
        @SerializedName("index_end")
        val indexEnd: Int,
        @SerializedName("summaryIndex")
        val summaryIndex: Int
    )
}

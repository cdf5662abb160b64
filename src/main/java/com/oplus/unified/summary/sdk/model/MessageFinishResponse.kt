/*
 * Maps a finish message's JSON onto Kotlin objects through Gson. Each @SerializedName binds a
 * property to its wire key, including snake_case keys such as finish_reason and last_summary.
 * Summary entities and the nested data/extend object decode into their own nested classes.
 */
package com.oplus.unified.summary.sdk.model

import com.google.gson.annotations.SerializedName

class MessageFinishResponse(
    @SerializedName("finish_reason") val finishReason: Int,
    @SerializedName("summaryEntities") val summaryEntities: List<SummaryEntity>,
    @SerializedName("last_summary") val lastSummary: String,
    @SerializedName("timeStamp") val timeStamp: String,
    @SerializedName("code") val code: Int,
    @SerializedName("message") val message: String,
    @SerializedName("recordId") val recordId: String,
    @SerializedName("data") val data: ResponseData
) {
    /**
     * turnId, the index bounds and the timestamp are nullable, so an entity without them still
     * maps.
     */
    data class SummaryEntity(
        @SerializedName("name") val name: String,
        @SerializedName("turnId") val turnId: Int?,
        @SerializedName("index_start") val indexStart: Int?,
        @SerializedName("index_end") val indexEnd: Int?,
        @SerializedName("timestamp") val timestamp: Long?,
        @SerializedName("type") val type: String,
        @SerializedName("summaryindex") val summaryIndex: Int
    )

    /**
     * Wraps only the extend object, which names the parsing service interface and carries the
     * summary type as a string rather than an Int.
     */
    data class ResponseData(
        @SerializedName("extend") val extend: ExtendData
    ) {
        data class ExtendData(
            @SerializedName("parse_service_interface") val parseServiceInterface: String,
            @SerializedName("summary_type") val summaryType: String
        )
    }
}

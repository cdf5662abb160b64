/*
 * Describes the JSON result of a semantic parse, read through Gson field names: the query text
 * plus a list of entities. Each entity may carry an exact time, a date or a festival as a
 * DateObject. The toString overrides turn the parsed structure into readable text for logging.
 */
package com.oplus.note.semantic.ssa.base

import com.google.gson.annotations.SerializedName

/**
 * A semantic which need parse.
 * [query]The semantic query.
 */
class SemanticBean {

    @SerializedName("query")
    var query: String? = null

    @SerializedName("entities")
    var entities: List<Entities>? = null

    /**
     * Any of the three fields stays null when the JSON entity lacks that key.
     */
    class Entities {
        @SerializedName("exact_time")
        var exactTime: DateObject? = null

        @SerializedName("date")
        var date: DateObject? = null

        @SerializedName("festival")
        var festival: DateObject? = null

        override fun toString(): String =
            "Entities(date=$date, exactTime=$exactTime" +
                " ,festival = $festival)"
    }

    /**
     * Concatenates each entity's text with no separator; a null or empty entity list yields an
     * empty string.
     */
    override fun toString(): String {
        val sb: StringBuilder = StringBuilder("")

        entities?.forEach {
            sb.append(it.toString())
        }
        return sb.toString()
    }

    /**
     * Carries two position pairs, one byte-based and one plain, alongside the timex, type and
     * value strings of the match.
     */
    data class DateObject(
        @SerializedName("byte_length")
        var byteLength: Int,
        @SerializedName("byte_offset")
        var byteOffset: Int,
        @SerializedName("length")
        var length: Int,
        @SerializedName("offset")
        var offset: Int,

        @SerializedName("timex")
        var timex: String? = "",
        @SerializedName("type")
        var type: String? = "",
        @SerializedName("value")
        var value: String? = "",
        @SerializedName("value_ori")
        var valueOri: String? = "",
    ) {
        override fun toString(): String {
            return "DateObject{" +
                "byte_length=$byteLength" +
                ", byte_offset=$byteOffset" +
                ", length=$length" +
                ", offset=$offset" +
                ", timex='$timex'" +
                ", type='$type'" +
                ", value='$value'" +
                ", value_ori='$valueOri'" +
                "}"
        }
    }
}

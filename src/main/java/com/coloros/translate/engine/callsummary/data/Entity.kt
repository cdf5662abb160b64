/*
 * Parcelable, Gson-mapped entity taken from a call summary: its text span, name, summary index,
 * source turn, type and an optional schedule time. Identity depends only on name and type, so
 * equals and hashCode ignore positions, turn and times. The order of writes to the parcel must
 * match EntityCreator's order of reads field by field. CREATOR exposes that creator to the Android
 * Parcelable machinery.
 */
package com.coloros.translate.engine.callsummary.data

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
data class Entity (
    @SerializedName("index_end")
    @Expose
    val endIndex: Int,
    @SerializedName("index_start")
    @Expose
    val startIndex: Int,
    @SerializedName("name")
    @Expose
    var name: String,
    @SerializedName("summaryindex")
    @Expose
    val summaryindex: Int,
    @SerializedName("timestamp")
    @Expose
    val timestamp: String,
    @SerializedName("turnId")
    @Expose
    val turnId: Int,
    @SerializedName("type")
    @Expose
    var type: String?,
    @SerializedName("scheduleTime")
    @Expose
    var scheduleTime: String?
) : Parcelable {
    /**
     * Only these nine type strings are jumpable; a null or unknown type is not.
     */
    fun entityJumpable(): Boolean = (type == SCHEDULE ||
            type == ADDRESS ||
            type == EXPRESS ||
            type == PHONE ||
            type == EMAIL ||
            type == WEB ||
            type == NO_TIME_SCHEDULE ||
            type == TIME ||
            type == EXPORT_ADDRESS)


    /**
     * Entities with the same name and type are equal even when indexes, turn or scheduleTime
     * differ.
     */
    override fun equals(other: Any?): Boolean = if (other is Entity) {
        ((other.name == name) && (other.type == type))
    } else {
        false
    }

    /**
     * Name hash times 31 plus type hash; a null type gives 0 whatever the name, which still agrees
     * with equals since equal entities share both fields.
     */
    override fun hashCode(): Int = name.hashCode().let { hash->
        type?.hashCode()?.let{ typeHash-> hash * HASH_CODE + typeHash } ?: 0
    }

    override fun toString(): String = "Entity(endIndex=$endIndex, startIndex=$startIndex, name=$name, summaryindex=$summaryindex, timestamp=$timestamp, turnId=$turnId, type=$type, scheduleTime=$scheduleTime)"

    /**
     * This field order is the parcel format; reordering it without changing createFromParcel makes
     * reads return wrong values.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.run {
            writeInt(endIndex)
            writeInt(startIndex)
            writeString(name)
            writeInt(summaryindex)
            writeString(timestamp)
            writeInt(turnId)
            writeString(type)
            writeString(scheduleTime)
        }
    }

    override fun describeContents(): Int = 0

    // 自定义 Parcelable.Creator
    class EntityCreator : Parcelable.Creator<Entity> {
        /**
         * Reads fields in the order writeToParcel wrote them; name and timestamp are asserted
         * non-null, so a null in either throws.
         */
        override fun createFromParcel(parcel: Parcel): Entity = Entity(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readString(),
            parcel.readString())

        override fun newArray(size: Int): Array<Entity?> = arrayOfNulls(size)
    }

    companion object {
        private const val HASH_CODE = 31
        const val PHONE = "phone_number"
        const val EXPRESS = "express_delivery"
        // 有时间日期 - 时间
        const val SCHEDULE = "时间"
        const val TIME = "Time"
        const val ADDRESS = "地址"
        const val EXPORT_ADDRESS = "Address"
        // 无时间日期 - 年月日
        const val NO_TIME_SCHEDULE = "年月日"
        const val EMAIL = "email"
        const val WEB = "url"
        @JvmField
        val CREATOR: Parcelable.Creator<Entity> = EntityCreator()
    }

}

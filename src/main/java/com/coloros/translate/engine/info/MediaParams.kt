/*
 * Carries three integer media settings (type, sample rate and channel) through a Parcel, and
 * compares instances by all three values.
 */
package com.coloros.translate.engine.info

import android.os.Parcel
import android.os.Parcelable

class MediaParams(
    private var mediaType: Int,
    private var sampleRate: Int,
    private var channel: Int
) : Parcelable {

    // 构造函数（由序列化构造）
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
    )

    /**
     * Writes the fields in the same order the Parcel constructor reads them. Changing either order
     * would swap fields on the receiving side.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(mediaType)
        dest.writeInt(sampleRate)
        dest.writeInt(channel)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MediaParams) return false

        if (mediaType != other.mediaType) return false
        if (sampleRate != other.sampleRate) return false
        if (channel != other.channel) return false

        return true
    }

    /**
     * Equal objects hash alike because equals and hashCode use the same three fields. Each step
     * multiplies the running result by 31 before adding the next field.
     */
    override fun hashCode(): Int {
        var result = mediaType.hashCode()
        result = 31 * result + sampleRate.hashCode()
        result = 31 * result + channel.hashCode()
        return result
    }

    override fun toString(): String {
        return "MediaParams(mMediaType=$mediaType, sampleRate=$sampleRate, channel=$channel)"
    }

    // 创建一个伴生对象，实现Parcelable.Creator接口， 然后重写 createFromParcel 和 newArray 方法。
    // 伴生对象类似于Java中的 static ，表示静态实例，在整个类中仅有一份。
    companion object CREATOR : Parcelable.Creator<MediaParams> {
        /**
         * Called through the CREATOR object when unparceling. It reads the three ints in write
         * order.
         */
        override fun createFromParcel(parcel: Parcel): MediaParams {
            return MediaParams(parcel)
        }

        override fun newArray(size: Int): Array<MediaParams?> {
            return arrayOfNulls(size)
        }
    }
}

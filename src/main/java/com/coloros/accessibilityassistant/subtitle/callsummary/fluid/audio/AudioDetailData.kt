/*
 * Parcelable pair of a recording app's package name and its silenced flag, sent as a list in a
 * broadcast extra.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.fluid.audio

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class AudioDetailData(val packageName: String, val isClientSilenced: Boolean) : Parcelable {
    /**
     * Reads in the order writeToParcel writes. A null string becomes empty, and any non-zero byte
     * means silenced.
     */
    constructor(parcel: Parcel) : this(parcel.readString() ?: "", parcel.readByte() != 0.toByte())

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flag: Int) {
        parcel.writeString(packageName)
        parcel.writeByte(if (isClientSilenced) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<AudioDetailData> {
        override fun createFromParcel(parcel: Parcel): AudioDetailData = AudioDetailData(parcel)

        override fun newArray(size: Int): Array<AudioDetailData?> = arrayOfNulls(size)
    }
}

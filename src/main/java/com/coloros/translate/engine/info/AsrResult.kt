/*
 * Parcelable holder for one speech recognition result, sent across processes as a string followed
 * by two ints.
 */
package com.coloros.translate.engine.info

import android.os.Parcel
import android.os.Parcelable

/**
 * 1.voiceResult:识别结果，string
 * 2.index：结果序号
 * 3.sliceType：识别结果的类型
 */
data class AsrResult(
    @JvmField var voiceResult: String = "",
    @JvmField var index: Int = 0,
    @JvmField var sliceType: Int = 0x00) : Parcelable {
    companion object CREATOR : Parcelable.Creator<AsrResult> {
        /**
         * Reads in the same order writeToParcel writes: string, then index, then sliceType. A null
         * string becomes empty.
         */
        override fun createFromParcel(parcel: Parcel): AsrResult {
            val voiceResult = parcel.readString() ?: ""
            val index = parcel.readInt()
            val sliceType = parcel.readInt()
            return AsrResult(voiceResult, index, sliceType)
        }

        override fun newArray(size: Int): Array<AsrResult?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(voiceResult)
            writeInt(index)
            writeInt(sliceType)
        }
    }

    /**
     * Zero, because the parcel carries no file descriptors or other special objects.
     */
    override fun describeContents(): Int {
        return 0
    }
}

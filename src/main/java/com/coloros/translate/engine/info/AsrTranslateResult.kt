/*
 * Parcelable holder for one translation result with its index and type, written and read as a
 * string followed by two ints.
 */
package com.coloros.translate.engine.info

import android.os.Parcel
import android.os.Parcelable

data class AsrTranslateResult(
    @JvmField var translateResult: String = "",
    @JvmField var index: Int = 0,
    @JvmField var type: Int = 0) :
    Parcelable {
    companion object CREATOR : Parcelable.Creator<AsrTranslateResult> {
        /**
         * Field order must match writeToParcel. A null string read back becomes empty, so
         * translateResult is never null.
         */
        override fun createFromParcel(parcel: Parcel): AsrTranslateResult {
            val translateResult = parcel.readString() ?: ""
            val index = parcel.readInt()
            val type = parcel.readInt()
            return AsrTranslateResult(translateResult, index, type)
        }

        /**
         * Used to allocate arrays when unparcelling; every slot starts as null.
         */
        override fun newArray(size: Int): Array<AsrTranslateResult?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(translateResult)
            writeInt(index)
            writeInt(type)
        }
    }

    override fun describeContents(): Int {
        return 0
    }
}

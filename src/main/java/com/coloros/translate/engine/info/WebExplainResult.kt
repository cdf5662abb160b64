/*
 * A Parcelable pair of a key and its list of meanings. The secondary constructor reads back
 * exactly what writeToParcel wrote: first the key string, then the string list.
 */
package com.coloros.translate.engine.info

import android.os.Parcel
import android.os.Parcelable

data class WebExplainResult(
    private val key: String,
    private val means: MutableList<String>
) : Parcelable {
    /**
     * readStringList fills the newly created list in place. A null key is replaced by an empty
     * string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        mutableListOf<String>().apply {
            parcel.readStringList(this)
        }
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(key)
        dest.writeStringList(means)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WebExplainResult> {
        override fun createFromParcel(parcel: Parcel): WebExplainResult {
            return WebExplainResult(parcel)
        }

        override fun newArray(size: Int): Array<WebExplainResult?> {
            return arrayOfNulls(size)
        }
    }
}

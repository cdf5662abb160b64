/*
 * Parcelable holder of a dialog's title, body and two button labels. writeToParcel writes the four
 * strings in field order and ParcelCreator reads them back in that same order, so both sides must
 * change together. A null string read from the parcel fails the non-null assertion.
 */
package com.coloros.accessibilityassistant.aikit.summary.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class DialogContents(
    val title: String,
    val content: String,
    val confirmText: String,
    val cancelText: String,
) : Parcelable {
    override fun writeToParcel(out: Parcel, p1: Int) {
        out.writeString(title)
        out.writeString(content)
        out.writeString(confirmText)
        out.writeString(cancelText)
    }

    override fun describeContents(): Int {
        return 0
    }

    class ParcelCreator : Parcelable.Creator<DialogContents> {
        override fun createFromParcel(parcel: Parcel): DialogContents {
            return DialogContents(parcel.readString()!!, parcel.readString()!!,
                parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(p0: Int): Array<DialogContents?> {
            return arrayOfNulls(p0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DialogContents> = ParcelCreator()
    }
}

package com.coloros.translate.engine.info

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

/**
 * The recognition settings a client hands to an RTASR engine (setConfig): the session timeout in
 * ms, the source and target language, the language count, and the extras bundle the engines read
 * their "asr_param_*" keys from.
 */
data class AsrParams(
    var timeout: Int = 0,
    var languageFrom: String = "",
    var languageTo: String = "",
    var languageLength: Int = 0,
    var domain: String = "",
    var userId: String = "",
) : Parcelable {
    var extras: Bundle = Bundle()

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(timeout)
        dest.writeString(languageFrom)
        dest.writeString(languageTo)
        dest.writeInt(languageLength)
        dest.writeString(domain)
        dest.writeString(userId)
        dest.writeBundle(extras)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<AsrParams> {
        override fun createFromParcel(parcel: Parcel): AsrParams {
            val params = AsrParams(
                parcel.readInt(),
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readInt(),
                parcel.readString() ?: "",
                parcel.readString() ?: "",
            )
            params.extras = parcel.readBundle(AsrParams::class.java.classLoader) ?: Bundle()
            return params
        }

        override fun newArray(size: Int): Array<AsrParams?> = arrayOfNulls(size)
    }
}

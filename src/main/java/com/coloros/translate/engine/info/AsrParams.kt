package com.coloros.translate.engine.info

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

/**
 * The recognition settings a client hands to an RTASR engine (setConfig): the silence timeout in
 * ms, the source and target language, the recording mode, and the extras bundle the engines read
 * their "asr_param_*" keys from.
 */
data class AsrParams(
    @JvmField var timeout: Int = 0,
    @JvmField var sourceLanguage: String = "",
    @JvmField var targetLanguage: String = "",
    @JvmField var mode: Int = 0,
    @JvmField var domain: String = "",
    @JvmField var userId: String = "",
) : Parcelable {
    @JvmField
    var extras: Bundle = Bundle()

    var languageFrom: String
        get() = sourceLanguage
        set(value) {
            sourceLanguage = value
        }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(timeout)
        dest.writeString(sourceLanguage)
        dest.writeString(targetLanguage)
        dest.writeInt(mode)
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

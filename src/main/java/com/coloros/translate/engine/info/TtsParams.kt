/*
 * Holds text-to-speech settings (voice, language, volume, pitch and speech rates, audio format,
 * sample rate, auto-play) and carries them through an Android Parcel so they can pass between
 * processes. writeToParcel and CREATOR.createFromParcel must handle the fields in the same order
 * and with the same types. Otherwise every later field is misread.
 */
package com.coloros.translate.engine.info

import android.os.Parcel
import android.os.Parcelable

data class TtsParams(
    var voice: String = "xiaoyun",
    var language: String = "",
    var volume: Int = 50,
    var pitchRate: Int = 0,
    var speechRate: Int = 0,
    var format: String = "pcm",
    var rate: Int = 16000,
    var isAutoPlay: Boolean = true
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(voice)
        dest.writeString(language)
        dest.writeInt(volume)
        dest.writeInt(pitchRate)
        dest.writeInt(speechRate)
        dest.writeString(format)
        dest.writeInt(rate)
        // The flag is written as an int: true becomes 1. It is read back by comparing with 1, so
        // any other int comes back as false.
        dest.writeInt(if (isAutoPlay) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TtsParams> {
        override fun createFromParcel(parcel: Parcel): TtsParams {
            // A null string in the parcel becomes an empty string, not the constructor default, so
            // a missing voice does not come back as "xiaoyun".
            return TtsParams(
                voice = parcel.readString()?:"",
                language = parcel.readString()?:"",
                volume = parcel.readInt(),
                pitchRate = parcel.readInt(),
                speechRate = parcel.readInt(),
                format = parcel.readString()?:"",
                rate = parcel.readInt(),
                isAutoPlay = parcel.readInt() == 1
            )
        }

        override fun newArray(size: Int): Array<TtsParams?> {
            return arrayOfNulls(size)
        }
    }
}

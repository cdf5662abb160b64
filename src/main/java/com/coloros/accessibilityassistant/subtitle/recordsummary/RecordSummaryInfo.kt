/*
 * Describes one recording to be summarized: mp3 and lrc paths, ids, name, time, duration, md5,
 * duid and file details. parseBundle overwrites every field from a Bundle, using defaults for
 * missing keys. The getters then derive a log id, a random ASR id, a JSON media payload and the
 * unique id from those fields.
 */
package com.coloros.accessibilityassistant.subtitle.recordsummary

import android.os.Bundle

import androidx.annotation.Keep

import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.JsonUtils

import java.util.UUID

@Keep
class RecordSummaryInfo {

    var mp3File: String = ""
    var lrcFile: String = ""
    var callId: String? = null
    var mediaId: String? = ""
    /**
     * parseBundle uses the same default 6 when the type key is absent.
     */
    var type: Int = 6
    var audioName: String = ""//录音名称
    var audioTime: Long = 0L//录音生成时间
    var audioDuration = 0L//音频时长
    var md5: String = ""
    var duid: String = ""
    var filePath: String? = ""
    var fileName: String = ""

    @Keep
    data class MediaFile(
        var mediaId: String,
        var fileName: String,
        var filePath: String,
        var md5: String
    )

    companion object {
        private const val TAG = "RecordSummaryInfo"
        private const val KEY_MP3_FILE = "mp3_file"
        private const val KEY_LRC_FILE = "lrc_file"
        private const val KEY_CALL_ID = "callId"
        private const val KEY_MEDIA_ID = "mediaId"
        private const val KEY_TYPE = "type"
        private const val KEY_AUDIO_NAME = "audioName"
        private const val KEY_AUDIO_TIME = "audioTime"
        private const val KEY_AUDIO_DURATION = "audioDuration"
        private const val KEY_MD5 = "md5"
        private const val KEY_DUID = "duid"
        private const val KEY_FILEPATH = "filePath"
        private const val KEY_FILENAME = "fileName"
    }

    fun getRealNoteType(): Int {
        AppLog.debug(TAG, "getRealNoteType:$type")
        return type
    }

    fun parseBundle(bundle: Bundle) {
        mp3File = bundle.getString(KEY_MP3_FILE, "")
        lrcFile = bundle.getString(KEY_LRC_FILE, "")
        // Bundle.getString with a default returns "" for a missing or null value, so after
        // parseBundle callId is never null.
        callId = bundle.getString(KEY_CALL_ID, "")
        mediaId = bundle.getString(KEY_MEDIA_ID, "")
        type = bundle.getInt(KEY_TYPE, 6)
        audioName = bundle.getString(KEY_AUDIO_NAME,"")
        // A missing time key falls back to the moment of parsing.
        audioTime = bundle.getLong(KEY_AUDIO_TIME,System.currentTimeMillis())
        audioDuration = bundle.getLong(KEY_AUDIO_DURATION,0L)
        md5 = bundle.getString(KEY_MD5,"")
        duid = bundle.getString(KEY_DUID,"")
        fileName = bundle.getString(KEY_FILENAME,"")
        filePath = bundle.getString(KEY_FILEPATH,"")
        AppLog.debug(TAG, "parseBundle:$callId")
    }

    /**
     * Each call returns a new random UUID, so two calls never match.
     */
    fun getAsrUUID(): String {
        return UUID.randomUUID().toString()
    }

    fun getRequestLogId(): String {
        // Example: callId null and mediaId "m1" gives "m1". After parseBundle callId is non-null,
        // so it is returned even when empty.
        return callId ?: mediaId ?: UUID.randomUUID().toString()
    }

    /**
     * Null mediaId and filePath become "" before being written as JSON.
     */
    fun toMediaFile(): String {
        return JsonUtils.toJson(MediaFile(mediaId ?: "", fileName, filePath ?: "", md5))
    }

    fun getUniqueId(): String{
        return duid
    }
}

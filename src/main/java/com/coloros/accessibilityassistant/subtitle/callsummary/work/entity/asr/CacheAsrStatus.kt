/*
 * Carries an ASR error code plus short-audio details; getFormatSaveNoteErrorCode logs the whole
 * object, then passes errorCode to ErrorCodeHelper.formatErrorCode with an empty second argument.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.asr

import androidx.annotation.Keep

import com.coloros.accessibilityassistant.utils.AppLog

import errorcode.ErrorCodeHelper

@Keep
class CacheAsrStatus {

    var errorCode: Int = 0 //asr返回的错误码

    var length: Int = 0 //短语音 asr去快速结束录音时间

    var asrShort: Boolean = true //语音是否是短音频

    fun getFormatSaveNoteErrorCode(): Int {
        AppLog.info("CacheAsrStatus", "getFormatSaveNoteErrorCode:$this")
        return ErrorCodeHelper.formatErrorCode(errorCode, "")
    }
}

package com.coloros.translate.engine.asr.asrclient

import app.util2.AsrErrorCode
import app.util2.LogUtils
import com.coloros.translate.engine.asr.callrecord.CallRecordListener
import com.coloros.translate.engine.info.AsrResult
import com.oplus.aiunit.realtime_asr.client.RealTimeASRClient
import com.oplus.aiunit.realtime_asr.result.AsrAckMessage
import org.json.JSONObject

/**
 * Turns the realtime ASR messages of a global recording into the engine's results: each message
 * becomes one AsrResult whose voiceResult is the JSON the subtitle pool reads (GlobalAsrDto:
 * msgId, speaker "ourSide"/"otherSide"/"videoSide", language, callId, type, originalText, text =
 * the translation), and the unit's task statuses become AsrErrorCode statuses.
 */
class AsrGlobalParser(private val listener: CallRecordListener) {
    @Volatile
    private var released = false

    fun onResult(message: AsrAckMessage) {
        if (released) {
            return
        }
        val json = JSONObject()
            // The timestamp orders the sentences; sides heard in one frame share it.
            .put("msgId", message.timestamp)
            .put("speaker", speakerName(message.speaker))
            .put("language", message.languageFrom ?: "")
            .put("callId", message.callId)
            .put("type", message.msgType)
            .put("originalText", JSONObject().put("text", message.text))
            .put("text", JSONObject().put("text", message.translation))
        val final = message.msgType == AsrAckMessage.MSG_TYPE_FINAL || message.msgType == AsrAckMessage.MSG_TYPE_VAD_FINAL
        val sliceType = if (final) 2 else 1
        listener.onRtasrResult(AsrResult(json.toString(), message.seqNum.toInt(), sliceType))
    }

    /** OUR_SIDE gives "ourSide", OTHER_SIDE "otherSide", VIDEO_SIDE "videoSide". */
    private fun speakerName(speaker: String): String {
        val parts = speaker.lowercase().split('_')
        return parts.first() + parts.drop(1).joinToString("") { it.replaceFirstChar(Char::uppercaseChar) }
    }

    /** A task status other than completion (the client handles completion itself). */
    fun reportStatus(code: Int, message: String?) {
        if (released) {
            return
        }
        val status = when (code) {
            RealTimeASRClient.RealTimeASRStatus.STATUS_INIT_SUCCESS.code -> AsrErrorCode.ASR_INIT_SUCCESS
            RealTimeASRClient.RealTimeASRStatus.STATUS_INIT_FAIL.code -> AsrErrorCode.ASR_INIT_ERROR
            else -> AsrErrorCode.ASR_ERROR_OTHER
        }
        LogUtils.debug(TAG, "reportStatus, code = $code, status = $status")
        listener.onStatus(status.code, message ?: status.message)
    }

    fun reset() {
        released = true
    }

    companion object {
        private const val TAG = "AsrGlobalParser"
    }
}

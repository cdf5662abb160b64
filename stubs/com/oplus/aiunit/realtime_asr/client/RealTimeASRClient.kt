package com.oplus.aiunit.realtime_asr.client

import android.content.Context
import com.oplus.aiunit.core.AIConnector
import com.oplus.aiunit.core.base.FrameDetector
import com.oplus.aiunit.core.base.FrameInputSlot
import com.oplus.aiunit.core.base.FrameOutputSlot
import com.oplus.aiunit.core.base.TextWorks
import com.oplus.aiunit.core.protocol.common.ErrorCode
import com.oplus.aiunit.realtime_asr.callback.TranslateConfigCallback
import com.oplus.aiunit.realtime_asr.request.TranslateConfigRequest
import com.oplus.aiunit.realtime_asr.result.AsrAckMessage
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for the AI Unit realtime ASR SDK's client ("realtime_asr"): per-speaker recognition of
 * call or video audio with translation. What it hears in a frame is TextWorks.hear of the frame;
 * each heard frame is one sentence closed by the voice detector (a VAD_FINAL AsrAckMessage),
 * translated with TextWorks.translate (and smoothed when smoothing is on). Statuses arrive as taskComplete codes. Callbacks come on the calling thread.
 */
class RealTimeASRClient(context: Context, private var smoothSwitch: Boolean) :
    AIConnector<FrameInputSlot, FrameOutputSlot>(
        context, FrameDetector<FrameInputSlot, FrameOutputSlot>(context, "realtime_asr"), "RealTimeASRClient"
    ) {

    enum class Speaker { OUR_SIDE, OTHER_SIDE, VIDEO_SIDE }

    enum class RealTimeASRStatus(val code: Int) {
        STATUS_ASR_COMPLETE_SUCCESS(0),
        STATUS_INIT_SUCCESS(1),
        STATUS_INIT_FAIL(2),
        STATUS_RESULT_DATA(3)
    }

    interface AudioTextCallback {
        fun onResult(message: AsrAckMessage)
        fun taskComplete(code: Int)
    }

    private var callback: AudioTextCallback? = null
    private var callId: String? = null
    private var languageFrom: String? = null
    private var languageTo: String? = null
    private val speaking = mutableSetOf<Speaker>()

    fun setAudioTextCallback(callback: AudioTextCallback?) {
        this.callback = callback
    }

    /** Opens the session; reports STATUS_INIT_SUCCESS, or STATUS_INIT_FAIL when not served. */
    fun initAsr(callId: String, languageFrom: String?, languageTo: String?, extras: Map<String, Any>?, smooth: Boolean) {
        if (start() != ErrorCode.kErrorNone.value()) {
            callback?.taskComplete(RealTimeASRStatus.STATUS_INIT_FAIL.code)
            return
        }
        this.callId = callId
        this.languageFrom = languageFrom
        this.languageTo = languageTo
        smoothSwitch = smooth
        synchronized(speaking) { speaking.clear() }
        callback?.taskComplete(RealTimeASRStatus.STATUS_INIT_SUCCESS.code)
    }

    fun startAsr(callId: String, speaker: Speaker) {
        if (callId == this.callId) {
            synchronized(speaking) { speaking.add(speaker) }
        }
    }

    /** Ends one speaker; the last one ending completes the task. */
    fun endAsr(callId: String, speaker: Speaker) {
        if (callId != this.callId) {
            return
        }
        val done = synchronized(speaking) { speaking.remove(speaker) && speaking.isEmpty() }
        if (done) {
            callback?.taskComplete(RealTimeASRStatus.STATUS_ASR_COMPLETE_SUCCESS.code)
        }
    }

    fun processUpAudioFrame(callId: String, seqNum: Long, timestamp: String, data: ByteArray?, sliceDuration: Int) {
        hear(callId, Speaker.OUR_SIDE, seqNum, timestamp, data)
    }

    fun processDownAudioFrame(
        callId: String, seqNum: Long, timestamp: String, data: ByteArray?, sliceDuration: Int, speaker: Speaker
    ) {
        hear(callId, speaker, seqNum, timestamp, data)
    }

    private fun hear(callId: String, speaker: Speaker, seqNum: Long, timestamp: String, data: ByteArray?) {
        if (callId != this.callId || synchronized(speaking) { speaker !in speaking }) {
            return
        }
        val heard = TextWorks.hear(data) ?: return
        val text = if (smoothSwitch) TextWorks.smooth(heard) else heard
        callback?.onResult(
            AsrAckMessage(
                callId, speaker.name, seqNum, timestamp, AsrAckMessage.MSG_TYPE_VAD_FINAL, text,
                languageFrom, languageTo, TextWorks.translate(text, languageFrom, languageTo)
            )
        )
    }

    /** Nothing is held back for a retry: each frame is answered when fed. */
    fun retryOnFailure(extras: Map<String, Any>?) {
        callback?.taskComplete(RealTimeASRStatus.STATUS_RESULT_DATA.code)
    }

    fun abandon(callId: String) {
        if (callId == this.callId) {
            synchronized(speaking) { speaking.clear() }
        }
    }

    fun aiRelease(callId: String) {
        if (callId == this.callId || callId.isEmpty()) {
            this.callId = null
            synchronized(speaking) { speaking.clear() }
        }
    }

    fun stopAndClear() {
        aiRelease("")
        destroy()
    }

    /** The configs: languages heard (asr), language pairs translated (mt), and no voices (tts). */
    fun getTranslationConfig(request: TranslateConfigRequest, callback: TranslateConfigCallback) {
        val languages = listOf("zh", "en")
        val asr = JSONObject().put("requestId", request.requestId).put("languages", JSONArray(languages))
        val pairs = JSONArray()
        languages.forEach { from -> languages.filter { it != from }.forEach { pairs.put("$from-$it") } }
        val mt = JSONObject().put("requestId", request.requestId).put("pairs", pairs)
        val tts = JSONObject().put("requestId", request.requestId).put("voices", JSONArray())
        callback.onSuccess(asr.toString(), mt.toString(), tts.toString())
    }
}

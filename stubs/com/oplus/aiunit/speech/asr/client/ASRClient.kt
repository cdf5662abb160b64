package com.oplus.aiunit.speech.asr.client

import android.content.Context
import android.os.Bundle
import com.oplus.aiunit.core.AIConnector
import com.oplus.aiunit.core.base.FrameDetector
import com.oplus.aiunit.core.base.FrameInputSlot
import com.oplus.aiunit.core.base.FrameOutputSlot
import com.oplus.aiunit.core.base.TextWorks
import com.oplus.aiunit.core.protocol.common.ErrorCode
import com.oplus.aiunit.speech.asr.callback.RequestCallback
import com.oplus.aiunit.speech.asr.data.RetryAudioFileInfo
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * Stand-in for the AI Unit speech SDK's recognition client (com.oplus.aiunit.speech.asr.client.ASRClient):
 * streaming call recognition (sendPCMData, results through ASRExternalCallback) and file recognition
 * (sendFileData, results through FileASRExternalCallback). What it hears is TextWorks.hear of the
 * audio fed; each heard chunk is one FINAL sentence of a {callId, segments} result. Callbacks come
 * on the calling thread.
 */
class ASRClient(
    context: Context,
    callType: Int,
    forceCloud: Boolean,
    detectName: String
) : AIConnector<FrameInputSlot, FrameOutputSlot>(
    context, FrameDetector<FrameInputSlot, FrameOutputSlot>(context, detectName), TAG
) {
    interface ASRExternalCallback {
        fun onResult(code: Int, data: String?, isCache: Boolean)
        fun onHistory(code: Int, data: String?, isCache: Boolean)
        fun taskComplete(code: Int)
        fun dropOfflineData()
    }

    interface FileASRExternalCallback {
        fun onFileDealStatus(code: String, result: String, rid: String?)
        fun onFileHeart(rid: String?)
        fun onFileResult(result: String, rid: String?)
        fun onRemainCount(remainCount: String)
    }

    private var asrCallback: ASRExternalCallback? = null
    private var fileCallback: FileASRExternalCallback? = null
    private var callId: String? = null
    private var language: String? = null
    private val heard = mutableListOf<JSONObject>()
    private var fileId: String? = null
    private var lastFileResult: String? = null

    fun setAsrExternalCallback(callback: ASRExternalCallback?) {
        asrCallback = callback
    }

    fun setFileASRExternalCallback(callback: FileASRExternalCallback?) {
        fileCallback = callback
    }

    /** Opens a recognition session for callId; false when the capability is not served. */
    fun initAsr(
        excludeSensitive: Boolean,
        callId: String,
        requestDuration: Int,
        queryDuration: Int,
        isOffline: Boolean,
        endTimeout: Int
    ): Boolean {
        if (start() != ErrorCode.kErrorNone.value()) {
            return false
        }
        this.callId = callId
        synchronized(heard) { heard.clear() }
        return true
    }

    fun setLanguage(language: String?, extras: Bundle?) {
        this.language = language
    }

    private fun sentence(text: String, peerId: Int, seq: Long, timestamp: Long): JSONObject =
        JSONObject()
            .put("callId", callId.orEmpty())
            .put("asrMsgId", "$callId-$peerId-$seq")
            .put("peerId", peerId)
            .put("msgType", "FINAL")
            .put("chatWords", text)
            .put("seqNumber", seq)
            .put("timestamp", timestamp)
            .put("segmentId", seq)
            .put("sessionId", "$callId-$peerId-$seq")
            .put("languageCode", language.orEmpty())

    private fun result(id: String, sentences: List<JSONObject>): String {
        val segments = JSONArray()
        sentences.forEach { segments.put(JSONObject().put("segmentId", it.optInt("segmentId")).put("segment", JSONArray().put(it))) }
        val data = JSONObject().put("callId", id).put("segments", segments).toString()
        return JSONObject().put("code", 0).put("message", "success").put("data", data).toString()
    }

    /** One chunk of call audio from channel channelId; what is heard in it is reported at once. */
    fun sendPCMData(data: ByteArray?, channelId: String, index: Long, timestamp: Long) {
        val id = callId ?: return
        val text = TextWorks.hear(data) ?: return
        val sentence = sentence(text, channelId.toIntOrNull() ?: 0, index, timestamp)
        synchronized(heard) { heard.add(sentence) }
        asrCallback?.onResult(0, result(id, listOf(sentence)), false)
    }

    /** Results are reported as they are heard, so nothing is ever cached. */
    fun currentHasCache(): Boolean = false

    /** Reports everything heard in the session again, as history. */
    fun retry(callId: String): Boolean {
        if (callId != this.callId) {
            return false
        }
        val all = synchronized(heard) { heard.toList() }
        asrCallback?.onHistory(0, result(callId, all), true)
        return true
    }

    fun stopAsr(callId: String) {
        if (callId == this.callId) {
            asrCallback?.taskComplete(0)
        }
    }

    fun abandon(callId: String) {
        if (callId == this.callId) {
            synchronized(heard) { heard.clear() }
        }
    }

    fun aiRelease(callId: String) {
        if (callId == this.callId || callId.isEmpty()) {
            this.callId = null
            fileId = null
        }
    }

    fun stopAndClear() {
        callId = null
        fileId = null
        synchronized(heard) { heard.clear() }
        destroy()
    }

    /** The recognition config: the request's id and type, and the languages heard. */
    fun getTranslationConfig(feature: Bundle?, callback: RequestCallback) {
        val config = JSONObject()
            .put("requestId", feature?.getString("requestId").orEmpty())
            .put("type", feature?.getString("type").orEmpty())
            .put("languages", JSONArray().put("zh").put("en"))
        callback.onSuccess(config.toString())
    }

    /** Opens a file recognition for the device duid; false when the capability is not served. */
    fun fileInit(duid: String): Boolean {
        if (start() != ErrorCode.kErrorNone.value()) {
            return false
        }
        fileId = duid
        return true
    }

    /** Recognizes every readable audio file the bundle names; the files' text is one result. */
    fun sendFileData(file: Bundle) {
        val paths = file.keySet().mapNotNull { file.get(it) as? String }.filter { File(it).isFile }
        recognizeFiles(paths, file.getString("callId") ?: file.getString("recordId") ?: fileId.orEmpty())
    }

    fun callFileRetry(info: RetryAudioFileInfo) {
        language = info.languageType
        recognizeFiles(listOf(info.upFilePath, info.downFilePath).filter { File(it).isFile }, info.recordId ?: info.duid)
    }

    private fun recognizeFiles(paths: List<String>, rid: String) {
        val callback = fileCallback ?: return
        if (paths.isEmpty()) {
            callback.onFileDealStatus("AI_PHONE_READ_FILE_UPLOAD_FAIL", "no readable audio file", rid)
            return
        }
        callback.onFileDealStatus("AI_PHONE_READ_FILE_UPLOAD_SUCCESS", paths.size.toString(), rid)
        val previous = callId
        callId = rid
        val sentences = paths.mapIndexedNotNull { peer, path ->
            val bytes = File(path).readBytes()
            // A WAV file's 44-byte header is not audio.
            val audio = if (bytes.size > 44 && String(bytes, 0, 4, Charsets.US_ASCII) == "RIFF") {
                bytes.copyOfRange(44, bytes.size)
            } else {
                bytes
            }
            TextWorks.hear(audio)?.let { sentence(it, peer, peer.toLong(), 0L) }
        }
        callId = previous
        if (sentences.isEmpty()) {
            callback.onFileDealStatus("THIS_LANGUAGE_EMPTY_TEXT", "nothing heard", rid)
            return
        }
        val result = JSONObject(result(rid, sentences)).getString("data")
        lastFileResult = result
        callback.onFileResult(result, rid)
        callback.onFileDealStatus("AI_PHONE_READ_FILE_QUERY_COMPLETE", sentences.size.toString(), rid)
    }

    fun fileRetry() {
        val result = lastFileResult ?: return
        fileCallback?.onFileResult(result, fileId)
    }

    fun stopFileData() {
        fileCallback?.onFileDealStatus("AI_PHONE_READ_SUMMARY_STOP", "", fileId)
    }

    /** The summary quota left for the device: QUOTA less what doConsumeCount used today. */
    fun getRemainCount(duid: String) {
        val data = JSONObject().put("quota", QUOTA).put("currentCount", used(duid))
        fileCallback?.onRemainCount(JSONObject().put("code", 0).put("message", "success").put("data", data).toString())
    }

    fun doConsumeCount(duid: String) {
        prefs().edit().putInt(countKey(duid), used(duid) + 1).apply()
    }

    private fun prefs() = context.applicationContext.getSharedPreferences("aiunit_stand_in", Context.MODE_PRIVATE)

    private fun countKey(duid: String) = "summary_count_${duid}_${System.currentTimeMillis() / DAY_MS}"

    private fun used(duid: String) = prefs().getInt(countKey(duid), 0)

    companion object {
        private const val TAG = "ASRClient"
        /** Summaries a device may run a day. */
        const val QUOTA = 20
        private const val DAY_MS = 24 * 60 * 60 * 1000L
    }
}

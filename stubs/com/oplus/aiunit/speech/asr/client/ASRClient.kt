package com.oplus.aiunit.speech.asr.client

import android.content.Context
import android.net.Uri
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
 * audio fed; each heard chunk of a call is one FINAL sentence of a {callId, segments} result, each
 * heard file one FINAL sentence of a {code, data: {sentences}} result. Callbacks come on the calling
 * thread.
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

    /**
     * Recognizes every readable audio the bundle names, as a file path or a content uri granted to
     * the AI Unit; the audios' text is one result.
     */
    fun sendFileData(file: Bundle) {
        val audios = file.keySet().mapNotNull { file.get(it) as? String }.mapNotNull { read(it) }
        recognizeFiles(audios, file.getString("callId") ?: file.getString("recordId") ?: fileId.orEmpty())
    }

    fun callFileRetry(info: RetryAudioFileInfo) {
        language = info.languageType
        recognizeFiles(listOf(info.upFilePath, info.downFilePath).mapNotNull { read(it) }, info.recordId ?: info.duid)
    }

    /** What [path] holds: a readable file's bytes, or what a content uri opens to; else null. */
    private fun read(path: String?): ByteArray? = when {
        path == null -> null
        path.startsWith("content://") ->
            runCatching { context.contentResolver.openInputStream(Uri.parse(path))?.use { it.readBytes() } }.getOrNull()
        File(path).isFile -> File(path).readBytes()
        else -> null
    }

    private fun recognizeFiles(audios: List<ByteArray>, rid: String) {
        val callback = fileCallback ?: return
        if (audios.isEmpty()) {
            callback.onFileDealStatus("AI_PHONE_READ_FILE_UPLOAD_FAIL", "no readable audio file", rid)
            return
        }
        callback.onFileDealStatus("AI_PHONE_READ_FILE_UPLOAD_SUCCESS", audios.size.toString(), rid)
        val sentences = audios.mapIndexedNotNull { peer, bytes ->
            // A WAV file's 44-byte header is not audio.
            val audio = if (bytes.size > 44 && String(bytes, 0, 4, Charsets.US_ASCII) == "RIFF") {
                bytes.copyOfRange(44, bytes.size)
            } else {
                bytes
            }
            TextWorks.hear(audio)?.let {
                JSONObject().put("roleId", peer.toString()).put("msgType", "FINAL").put("text", it)
                    .put("startOffset", 0L).put("endOffset", audio.size.toLong())
            }
        }
        if (sentences.isEmpty()) {
            callback.onFileDealStatus("THIS_LANGUAGE_EMPTY_TEXT", "nothing heard", rid)
            return
        }
        // A file's result: the sentences of each audio, its peer as their role.
        val result = JSONObject().put("code", 0).put("message", "success")
            .put("data", JSONObject().put("sentences", JSONArray(sentences))).toString()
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

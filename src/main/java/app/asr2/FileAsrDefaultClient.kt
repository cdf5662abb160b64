/*
 * Wraps one ASRClient for file-based speech recognition. Callers register listeners per rid, call
 * init with a parameter Bundle, then upload or retry an audio file. The client's external
 * callbacks come back through FileAsrParser into onFileAsrResult and onStatus here. Those two
 * methods hand work to AsrTaskRunner and fan out to every registered listener, so each listener
 * sees every result and status whatever rid it registered with. Summary-count queries use a
 * separate single listener slot. release drops the ASRClient and clears the once-per-session
 * report flags; the client is built only in the constructor, so later calls find it null and do
 * nothing.
 */
package app.asr2

import android.content.Context
import android.os.Bundle
import app.obralix.ObraLix
import app.util2.AsrConfig
import app.util2.AsrErrorCode
import app.util2.AsrTaskRunner
import app.util2.LogUtils
import com.coloros.translate.engine.IFileAsrListener
import com.coloros.translate.engine.ISummaryCountListener
import com.oplus.aiunit.core.data.DetectName
import com.oplus.aiunit.core.utils.AILog
import com.oplus.aiunit.speech.asr.client.ASRClient
import com.oplus.aiunit.speech.asr.data.RetryAudioFileInfo
import com.oplus.aiunit.toolkits.AISettings
import java.util.concurrent.ConcurrentHashMap

/**
 * Acts as its own AsrCallback, so FileAsrParser feeds parsed events straight back into this
 * instance.
 */
class FileAsrDefaultClient(private val context: Context) : FileAsrClient, AsrCallback {
    private var asrClient: ASRClient? = null
    /**
     * Read once at construction; it decides the peer id order in getPeerIds and is passed along
     * with each first-response report.
     */
    private val isPeerSwapped = AsrConfig.isPeerSwapped()

    /**
     * Listeners are registered from caller threads while AsrTaskRunner tasks iterate the values,
     * which ConcurrentHashMap allows. A second registration with the same rid replaces the first.
     */
    private val listeners = ConcurrentHashMap<String, IFileAsrListener>()
    /**
     * Single slot: each querySummaryCount replaces it, and onRemainCount reports only to the
     * latest one, or to nobody while it is null.
     */
    private var summaryCountListener: ISummaryCountListener? = null

    /**
     * Keys already reported by reportOnce; cleared in release so the next session reports its
     * first event again.
     */
    private val initFlags = mutableMapOf<String, Boolean>()

    init {
        // Built once here; the external callback set below is the only path by which file results,
        // statuses and remain counts reach this class.
        asrClient = ASRClient(context, 1, true, DetectName.AUDIO_ASR).apply {
            setFileASRExternalCallback(object : ASRClient.FileASRExternalCallback {
                override fun onFileDealStatus(code: String, result: String, rid: String?) {
                    LogUtils.debug("FileAsrDefaultClient", "onFileDealStatus callback: code = $code")
                    // Raw status names are mapped to AsrErrorCode in FileAsrParser, which then
                    // calls onStatus on this instance.
                    FileAsrParser.parseStatus(code, result, rid, this@FileAsrDefaultClient)
                }

                override fun onFileHeart(rid: String?) {
                    LogUtils.debug("FileAsrDefaultClient", "onFileHeart callback")
                    // Heartbeats skip the parser and reach listeners as an ASR_OFFLINE_HEART_BEAT
                    // status carrying the callback's rid.
                    val errorCode = AsrErrorCode.ASR_OFFLINE_HEART_BEAT
                    onStatus(errorCode.code, errorCode.message, rid)
                }

                override fun onFileResult(result: String, rid: String?) {
                    LogUtils.debug("FileAsrDefaultClient", "onFileResult, result = ${result.length}")
                    // The result JSON is passed through unchanged.
                    FileAsrParser.notifyResult(result, this@FileAsrDefaultClient)
                }

                override fun onRemainCount(remainCount: String) {
                    LogUtils.debug("FileAsrDefaultClient", "onRemainCount: ${remainCount.length}")
                    // Dropped when querySummaryCount has not stored a listener yet.
                    summaryCountListener?.onSummaryCount(remainCount)
                }
            })
        }
    }

    /**
     * Example: with isPeerSwapped true, up is "1" and down is "0"; otherwise up is "0" and down is
     * "1".
     */
    private fun getPeerIds(): Pair<String, String> {
        return if (isPeerSwapped) {
            "1" to "0"
        } else {
            "0" to "1"
        }
    }

    private fun reportOnce(key: String, eventName: String, value: String?) {
        // A missing key counts as not yet reported. Example: the first onFileAsrResult stores
        // "firstResponseFromResult" = true and tracks it; later results skip tracking until
        // release clears the map.
        val first = initFlags[key] != true
        if (first) {
            initFlags[key] = true
            // The fourth argument is true when the value was null or empty, so an empty first
            // result is tracked as such.
            ObraLix.trackAsrInvoke(
                1,
                "",
                eventName,
                value.isNullOrEmpty(),
                isPeerSwapped
            )
        }
    }

    override fun init(bundle: Bundle?) {
        var polish = false
        var callId = ""
        var requestDuration = 60 * 1000
        var queryDuration = 2000
        // With no bundle endTimeout stays 2000; a bundle that lacks asr_param_end_timeout yields
        // 7000 instead.
        var endTimeout = 2000
        var offlineVersion = false

        if (bundle != null) {
            polish = bundle.getBoolean("asr_param_exclude_sensitive", false)
            callId = bundle.getString("asr_param_call_id", "")
            requestDuration = bundle.getInt("asr_param_request_duration", 60 * 1000)
            queryDuration = bundle.getInt("asr_param_query_duration", 2000)
            endTimeout = bundle.getInt("asr_param_end_timeout", 7000)
            offlineVersion = bundle.getBoolean("asr_param_offline_version", false)
        }
        LogUtils.debug("FileAsrDefaultClient", "init asr")

        // Null when release has already dropped the client; the check below treats that the same
        // as a failed init.
        val isInitAsr = asrClient?.initAsr(
            polish,
            callId,
            requestDuration,
            queryDuration,
            offlineVersion,
            endTimeout
        )
        // Init is tracked whether or not it succeeded, and before any failure status is sent.
        ObraLix.trackAsrInit(
            callId,
            requestDuration,
            queryDuration,
            offlineVersion,
            polish,
            0L,
            isInitAsr == true
        )
        // Failure reaches listeners through onStatus with a null rid, which they receive as
        // "recorderId"; only listeners registered before init see it.
        if (isInitAsr != true) {
            val errorCode = AsrErrorCode.ASR_INIT_ERROR
            onStatus(errorCode.code, errorCode.message, null)
        }
    }

    override fun registerListener(rid: String?, callback: IFileAsrListener?) {
        // Null or empty rids and null callbacks are ignored without any status.
        if (rid.isNullOrEmpty() || callback == null) {
            return
        }
        listeners[rid] = callback
    }

    override fun unregisterListener(rid: String?) {
        if (rid.isNullOrEmpty()) {
            return
        }
        listeners.remove(rid)
    }

    override fun onFileAsrResult(s: String) {
        // Any exception, including one thrown by a listener, is caught and logged; it also ends
        // delivery of that result to the remaining listeners.
        AsrTaskRunner.execute {
            runCatching {
                LogUtils.debug("FileAsrDefaultClient", "onFileAsrResult, result = ${s.length}")
                reportOnce("firstResponseFromResult", "asr_result", s)
                listeners.values.forEach {
                    it.onFileAsrResult(s)
                }
            }.onFailure {
                LogUtils.error("FileAsrDefaultClient", "onFileAsrResult error: $it")
            }
        }
    }

    override fun onStatus(code: Int, message: String?, rid: String?) {
        AsrTaskRunner.execute {
            runCatching {
                LogUtils.debug(
                    "FileAsrDefaultClient",
                    "file status onStatus, code = $code, msg = $message, mapSize = ${listeners.size}"
                )
                // Every status is tracked through trackAsrError, progress and heartbeat codes
                // included.
                ObraLix.trackAsrError(context, 1, "", code, message)
                listeners.values.forEach {
                    // A null rid is replaced by the literal "recorderId" before listeners see it.
                    it.onStatus(code, message, rid ?: "recorderId")
                }
            }.onFailure {
                LogUtils.error("FileAsrDefaultClient", "onStatus error: $it")
            }
        }
    }

    override fun querySummaryCount(duid: String, callback: ISummaryCountListener?) {
        LogUtils.debug("FileAsrDefaultClient", "querySummaryCount file asr")
        // Stored before the request so a count arriving through onRemainCount finds it.
        summaryCountListener = callback
        asrClient?.getRemainCount(duid)
        ObraLix.trackAsrInfo(context, 1, "query_count", "")
    }

    override fun consumeSummaryCount(duid: String) {
        LogUtils.debug("FileAsrDefaultClient", "consumeSummaryCount file asr")
        asrClient?.doConsumeCount(duid)
        ObraLix.trackAsrInfo(context, 1, "consume_count", "")
    }

    override fun release(rid: String?) {
        LogUtils.debug("FileAsrDefaultClient", "release file asr, callId: $rid")
        // A null rid is passed to the client as an empty string.
        asrClient?.aiRelease(rid ?: "")
        // Not recreated anywhere: afterwards every asrClient call is skipped, and init,
        // uploadAudioFile and retryAudioFile report ASR_INIT_ERROR.
        asrClient = null
        initFlags.clear()
        ObraLix.trackAsrInfo(context, 1, "destroy", rid)
    }

    override fun stop(rid: String?) {
        LogUtils.debug("FileAsrDefaultClient", "stop file asr, callid: $rid")
        // The rid is only logged, not passed to the client.
        asrClient?.stopFileData()
        ObraLix.trackAsrInfo(context, 1, "stop", "")
    }

    override fun retry(rid: String?) {
        LogUtils.debug("FileAsrDefaultClient", "retry file asr, callId: $rid")
        asrClient?.fileRetry()
    }

    override fun uploadAudioFile(file: Bundle?) {
        // Null or empty bundles get ASR_PARAM_INVALID and nothing is sent.
        if (file == null || file.isEmpty) {
            val invalidParamError = AsrErrorCode.ASR_PARAM_INVALID
            onStatus(invalidParamError.code, invalidParamError.message, null)
            return
        }
        LogUtils.debug("FileAsrDefaultClient", "first do file init")
        val duid = file.getString("dUId")
        // fileInit must return true before any data is sent; false or a released client ends with
        // ASR_INIT_ERROR.
        if (asrClient?.fileInit(duid.toString()) != true) {
            val initErrorCode = AsrErrorCode.ASR_INIT_ERROR
            onStatus(initErrorCode.code, initErrorCode.message, null)
            return
        }
        LogUtils.debug("FileAsrDefaultClient", "send file data")
        ObraLix.trackAsrInfo(context, 1, "upload_file", "")
        // The peer ids are written into the caller's bundle, and that same Bundle object is then
        // sent.
        val (peerIdUp, peerIdDown) = getPeerIds()
        file.putString("peerIdUp", peerIdUp)
        file.putString("peerIdDown", peerIdDown)
        asrClient?.sendFileData(file)
    }

    override fun retryAudioFile(file: Bundle?) {
        if (file == null || file.isEmpty) {
            LogUtils.debug("FileAsrDefaultClient", "retryAudioFile file == null")
            val invalidParamError = AsrErrorCode.ASR_PARAM_INVALID
            onStatus(invalidParamError.code, invalidParamError.message, null)
            return
        }
        LogUtils.debug("FileAsrDefaultClient", "retryAudioFile file init")
        val duid = file.getString("dUId")
        if (asrClient?.fileInit(duid.toString()) != true) {
            val errorCode = AsrErrorCode.ASR_INIT_ERROR
            onStatus(errorCode.code, errorCode.message, null)
            return
        }
        // filePathUp, filePathDown, dUId and languageType must be present, since the !! below
        // throws if any is absent. Missing queryTime and heartTime read as 0, and a missing
        // isSmooth reads as false.
        val filePathUp = file.getString("filePathUp")
        val filePathDown = file.getString("filePathDown")
        val queryTime = file.getLong("queryTime")
        val heartTime = file.getLong("heartTime")
        val isSmooth = file.getBoolean("isSmooth")
        val languageType = file.getString("languageType")
        val retryAudioFileInfo = RetryAudioFileInfo(
            filePathUp!!,
            filePathDown!!,
            isSmooth,
            duid!!,
            queryTime,
            heartTime,
            languageType!!,
            null
        )
        asrClient?.callFileRetry(retryAudioFileInfo)
    }

    companion object {
        fun isAsrSupported(context: Context): Boolean {
            return try {
                // AILog is initialised before any AISettings query.
                AILog.init(context, LogUtils.isDebuggable())
                val isRecordSummarySupport = AISettings.isRecordSummarySupported(context)
                LogUtils.debug("FileAsrDefaultClient", "isRecordSummarySupport: $isRecordSummarySupport")
                val packageName = Bundle()
                packageName.putBoolean("ai::key::filter_local_llm", true)
                packageName.putBoolean("ai::key::filter_attach_local_llm", true)
                val detectData = AISettings.getDetectData(context, DetectName.AUDIO_ASR, packageName)
                if (!detectData.isSupport) {
                    LogUtils.error("FileAsrDefaultClient", "asr not support, reason is $detectData")
                }
                // Both checks must pass. For example, a supported AUDIO_ASR detection with record
                // summary unsupported still returns false.
                val isSupport = isRecordSummarySupport && detectData.isSupport
                ObraLix.trackAiUnitSupport(1, isSupport, detectData.state)
                isSupport
            } catch (th: Throwable) {
                LogUtils.error("FileAsrDefaultClient", "isSupportAsr error: $th")
                ObraLix.trackAsrError(
                    context,
                    1,
                    null,
                    AsrErrorCode.ASR_ERROR_OTHER.code,
                    "file isSupportAsr error"
                )
                false
            }
        }
    }
}

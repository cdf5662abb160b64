/*
 * Runs call-recording speech recognition: it checks the call id, starts a call audio recorder
 * whose chunks are both written to audio files and fed to a CallRecordAsr helper, and reports
 * status through a shared AsrResultListener. Work is split across three AsrTaskRunner tasks named
 * "asr", "recorder" and "save_file", and each field is touched from the tasks named for it.
 * startRecord creates the recorder, which then posts the file setup, so early audio chunks can
 * arrive before any writer exists. stop and destroy tear down in the order recognition, recorder,
 * then files.
 */
package com.coloros.translate.engine.asr

import android.content.Context
import android.os.Bundle
import appcontext.AppContextHolder
import app.obralix.ObraLix
import app.util2.AsrErrorCode
import app.util2.AsrTaskRunner
import app.util2.LogUtils
import com.coloros.translate.engine.IRtasrListener
import com.coloros.translate.engine.IRtasrResultListener
import com.coloros.translate.engine.asr.audiofile.AudioFileFactory
import com.coloros.translate.engine.asr.audiofile.AudioFileMp3SimpleHelper
import com.coloros.translate.engine.asr.audiofile.AudioFileSaver
import com.coloros.translate.engine.asr.callrecord.CallRecordAsr
import java.io.IOException
import kotlin.math.ceil

class LongRtAsrWithCallRecorderWrapper(context: Context) : AsrWrapper(context), RecorderCallback {
    private var recorder: CallAudioRecorder? = null
    private var tmpAudioWriter: AudioFileMp3SimpleHelper? = null
    private var encoder: AudioFileSaver? = null
    private var asrHelper: CallRecordAsr? = null
    /**
     * Set by the first audio chunk so that only one chunk per recording is logged and tracked, and
     * cleared in releaseRecorder so the next recording tracks it again.
     */
    private var hasVoiceData = false

    /**
     * Volatile because it is read from the task-runner callbacks as well as the caller's thread,
     * and all status, volume and result events go through it.
     */
    @Volatile
    private var listenerProxy: AsrResultListener? = AsrResultListener()

    override fun startRecord() {
        ObraLix.trackAsrInfo(mContext, LONG_RT_ASR_KEY, "start_record")
        // Both checks fail fast through the listener and return before super.startRecord, so
        // nothing is started without a non-empty call id.
        val asrParams = asrParams?.extras
        if (null == asrParams) {
            LogUtils.error(TAG, "before startRecord, you must setConfig and asrParam")
            listenerProxy?.onStatus(AsrErrorCode.ASR_ERROR_OTHER.code, "asr param cannot be null")
            return
        }
        val callId = asrParams.getString(KEY_CALL_ID, "")!!
        if (callId.isEmpty()) {
            LogUtils.error(TAG, "before startRecord, you must set callId")
            listenerProxy?.onStatus(AsrErrorCode.ASR_ERROR_OTHER.code, "callId cannot be null")
            return
        }
        super.startRecord()
        // The support check runs on the "asr" task; when it fails, the recorder below is still
        // started and audio is still saved, but no helper is created, so later asrHelper calls do
        // nothing.
        AsrTaskRunner.post("asr") {
            if (!CallRecordAsr.isSupportAsr(mContext)) {
                val code = AsrErrorCode.ASR_NOT_SUPPORT
                listenerProxy?.onStatus(code.code, code.message)
            } else {
                initAsrHelper(callId)
            }
        }
        AsrTaskRunner.post("recorder") {
            saveFile(callId)
        }
    }

    /**
     * Creates and starts the recorder only once per recording, and only then posts the file setup,
     * so the recorder's buffer size, sample rate and channel count are available to initEncoders.
     */
    private fun saveFile(callId: String?) {
        if (null == recorder) {
            val newRecorder = CallAudioRecorder.create()
            newRecorder.setCallback(this)
            newRecorder.prepare()
            newRecorder.startRecording()
            recorder = newRecorder
        }
        AsrTaskRunner.post("save_file") {
            if (!callId.isNullOrEmpty()) {
                val packageName = asrParams?.extras?.getString(KEY_SHARE_AUDIO_PACKAGE_NAME, "") ?: ""
                createAudioFile(callId, packageName)
                initEncoders(callId, packageName)
            }
        }
    }

    /**
     * Reuses an existing helper but calls start on every invocation; the source language is
     * applied after start and only when it is non-empty.
     */
    private fun initAsrHelper(callId: String) {
        val forceCloud = asrParams?.extras?.getBoolean(KEY_ASR_PARAM_FORCE_CLOUD, false) ?: false
        LogUtils.warn(TAG, "initAsrHelper forceCloud : $forceCloud")
        if (null == asrHelper) {
            val helper = CallRecordAsr(mContext, LONG_RT_ASR_KEY, forceCloud)
            helper.setListener(listenerProxy)
            asrHelper = helper
        }
        LogUtils.info(TAG, "initAsrHelper asrHelper : $asrHelper")
        asrHelper?.start(callId, asrParams?.extras)
        LogUtils.info(
            TAG,
            "initAsrHelper mAsrParams : $asrParams, languageFrom : ${asrParams?.languageFrom}"
        )
        asrParams?.languageFrom?.let {
            if (it.isNotEmpty()) {
                asrHelper?.changeLanguage(it)
            }
        }
    }

    override fun pauseRecord() {
        AsrTaskRunner.post("recorder") {
            recorder?.pause()
            ObraLix.trackAsrInfo(mContext, LONG_RT_ASR_KEY, "pause_record")
        }
    }

    override fun resumeRecord() {
        AsrTaskRunner.post("recorder") {
            recorder?.resume()
            ObraLix.trackAsrInfo(mContext, LONG_RT_ASR_KEY, "resume_record")
        }
    }

    /**
     * Stops recognition first, then releases the recorder so no more chunks arrive, then closes
     * the files, each posted with postAndWait on its own task.
     */
    override fun stop() {
        AsrTaskRunner.postAndWait("asr", true) {
            asrHelper?.stop()
        }
        AsrTaskRunner.postAndWait("recorder", true) {
            releaseRecorder()
        }
        AsrTaskRunner.postAndWait("save_file", true) {
            closeTmpFile()
        }
        ObraLix.trackAsrInfo(mContext, LONG_RT_ASR_KEY, "stop")
    }

    override fun destroy() {
        // Unlike the other two steps this one is posted without postAndWait, and it also drops the
        // helper so a later startRecord builds a new one.
        AsrTaskRunner.post("asr") {
            asrHelper?.destroy()
            asrHelper = null
        }
        AsrTaskRunner.postAndWait("recorder", true) {
            releaseRecorder()
        }
        AsrTaskRunner.postAndWait("save_file", true) {
            closeTmpFile()
        }
        ObraLix.trackAsrInfo(mContext, LONG_RT_ASR_KEY, "destroy")
    }

    /**
     * Audio enters only through the recorder's onAudioData callback, so bytes pushed from outside
     * are ignored.
     */
    override fun sendAudioBytes(audioData: ByteArray?) = Unit

    override fun changeLanguage(language: String?) {
        AsrTaskRunner.post("asr") {
            LogUtils.debug(TAG, "changeLanguage language : $language, asrHelper : $asrHelper")
            asrHelper?.changeLanguage(language)
        }
    }

    override fun setNotSaveToRecorder() {
        LogUtils.debug(TAG, "setNotSaveToRecorder")
    }

    override fun registerRtasrListener(
        packageName: String?,
        listener: IRtasrListener?
    ) {
        listenerProxy?.registerRtasrListener(packageName, listener)
    }

    override fun unRegisterRtasrListener(packageName: String?) {
        // A null or empty package name is ignored rather than passed to the listener.
        packageName?.let {
            if (it.isNotEmpty()) {
                listenerProxy?.unRegisterRtasrListener(packageName)
            }
        }
    }

    override fun abandon(callId: String?) {
        AsrTaskRunner.postAndWait("asr", true) {
            asrHelper?.abandon(callId)
        }
    }

    override fun retry(callId: String?) {
        AsrTaskRunner.post("asr") {
            asrHelper?.retry(callId)
        }
    }

    override fun getConfigInfo(callback: IRtasrResultListener?) {
        AsrTaskRunner.post("asr") {
            asrHelper?.getConfigInfo(callback)
        }
    }

    /**
     * Returns ASR_TYPE_NONE (-1) while no helper exists, e.g. after destroy or when recognition is
     * not supported.
     */
    override fun getRunningType(): Int = asrHelper?.getRunningType() ?: ASR_TYPE_NONE

    override fun getTmpPath(): String {
        return AudioFileFactory.getTempDir(AppContextHolder.getApplicationContext())
    }

    /**
     * The grantPermission method shares this call's audio file with the package named in args;
     * every other method is handed to the helper. Any throwable is logged and turned into a null
     * result.
     */
    override fun invokeMethod(method: String?, arg: String?, args: Bundle?): Bundle? {
        var result: Bundle? = null
        try {
            if (GRANT_PERMISSION == method) {
                val packageName = args?.getString(KEY_SHARE_AUDIO_PACKAGE_NAME, "")
                var res = false
                // With null args no Bundle is built and the result stays null; with args but an
                // empty call id the Bundle carries shareResult false.
                if (null != args) {
                    val callId =
                        args.getString(KEY_CALL_ID, "")
                    if (!callId.isNullOrEmpty()) {
                        val file = Mp3RecordUtils.getAudioFile(mContext, callId, LONG_RT_ASR_KEY)
                        res = Mp3RecordUtils.shareFileByUri(
                            mContext,
                            file,
                            packageName!!,
                            "invokeMethod",
                            LONG_RT_ASR_KEY
                        )
                    }
                    result = Bundle()
                    result?.putBoolean("shareResult", res)
                }
            } else {
                result = asrHelper?.invokeMethod(method, arg, args)
            }
            LogUtils.debug(TAG, "invokeMethod = $method, result = $result")
            return result
        } catch (e: Throwable) {
            LogUtils.error(TAG, "invokeMethod = $method, error: $e")
            return null
        }
    }

    override fun onAudioData(audioData: ByteArray?, extraData: ByteArray?) {
        if (!hasVoiceData) {
            hasVoiceData = true
            LogUtils.debug(TAG, "onVoiceData, size = ${audioData?.size}")
            ObraLix.trackAsrInfo(mContext, LONG_RT_ASR_KEY, "on_voice_data")
        }
        // If the file setup has not run yet, tmpAudioWriter and encoder are null and the safe
        // calls skip this chunk for the files, while the same chunk still goes to recognition
        // below.
        AsrTaskRunner.post("save_file") {
            try {
                audioData?.let { tmpAudioWriter?.encode(it) }
                val audio = splitAudio(audioData)
                encoder?.write(audio?.first, audio?.second)
            } catch (e: Throwable) {
                LogUtils.error(TAG, "onVoiceData encode error: $e")
                reportEncodeError(e)
            }
        }
        AsrTaskRunner.post("asr") {
            asrHelper?.write(audioData, extraData)
        }
    }

    override fun onStart() {
        LogUtils.debug(TAG, "AudioRecorder onPre")
    }

    override fun onStop() {
        LogUtils.debug(TAG, "AudioRecorder onPost")
    }

    override fun onVoiceVolume(volume: Double) {
        listenerProxy?.onVoiceVolume(volume)
    }

    /**
     * The file is shared by URI with the given package as soon as it is created, and whether it
     * exists is tracked along with the call id.
     */
    private fun createAudioFile(callId: String, packageName: String) {
        val file = Mp3RecordUtils.getAudioFile(mContext, callId, LONG_RT_ASR_KEY)
        tmpAudioWriter = AudioFileMp3SimpleHelper()
        tmpAudioWriter!!.init(recorder, file)
        val res = tmpAudioWriter?.file?.exists()
        ObraLix.trackAsrInfo(mContext, LONG_RT_ASR_KEY, "create_audio_file", callId, "add file $res")
        Mp3RecordUtils.shareFileByUri(mContext, file, packageName, "initRecorder", LONG_RT_ASR_KEY)
    }

    /**
     * Each setting falls back to 0 when the recorder is null. Two temporary AAC files named from
     * the call id are requested from the same cache directory.
     */
    private fun initEncoders(callId: String, packageName: String) {
        encoder = AudioFileFactory.createRawFile(ENCODE_TYPE_AAC)
        encoder?.let {
            val encoderExtras = Bundle()
            encoderExtras.putInt("param_buffer_size", recorder?.bufferSize ?: 0)
            encoderExtras.putInt("param_sample_rate", recorder?.sampleRate ?: 0)
            encoderExtras.putInt("param_channel_count", recorder?.channelCount ?: 0)
            it.configure(encoderExtras)
        }
        val cacheDir = AudioFileFactory.getTempDir(AppContextHolder.getApplicationContext())
        encoder?.getTempFile(cacheDir, "$callId-tmp1.aac")
        encoder?.getTempFile(cacheDir, "$callId-tmp2.aac")
    }

    private fun reportEncodeError(e: Throwable) {
        // The "no space" match ignores case and only applies to IOException; anything else is
        // reported as a generic encode error that carries the exception text.
        if (e is IOException && e.message?.contains("no space", true) == true) {
            listenerProxy?.onStatus(
                AsrErrorCode.ASR_ENCODE_IO_NO_SPACE.code,
                AsrErrorCode.ASR_ENCODE_IO_NO_SPACE.message
            )
        } else {
            listenerProxy?.onStatus(
                AsrErrorCode.ASR_ENCODE_EXCEPTION.code,
                "${AsrErrorCode.ASR_ENCODE_EXCEPTION}, origin = $e"
            )
        }
    }

    /**
     * Deinterleaves 16-bit frames: even frames go to [first], odd frames to [second].
     */
    private fun copyChannels(source: ByteArray, first: ByteArray, second: ByteArray, count: Int) {
        // Example with an 8-byte source and count 4: i=0 copies bytes 0-1 to first[0..1], i=1
        // bytes 2-3 to second[0..1], i=2 bytes 4-5 to first[2..3], i=3 bytes 6-7 to second[2..3].
        for (i in 0 until count) {
            if (i % 2 == 0) {
                System.arraycopy(source, i * 2, first, i, 2)
            } else {
                System.arraycopy(source, i * 2, second, i - 1, 2)
            }
        }
    }

    /**
     * Each output array holds half the input, rounded up; e.g. 3200 bytes give two 1600-byte
     * arrays. A null input returns null, so the encoder receives null for both parts.
     */
    private fun splitAudio(bytes: ByteArray?): Pair<ByteArray, ByteArray>? {
        if (bytes == null) {
            LogUtils.debug(TAG, "do not need split audio")
            return null
        }
        val size = ceil(bytes.size / 2f).toInt()
        val fistByte = ByteArray(size)
        val secondByte = ByteArray(size)
        copyChannels(bytes, fistByte, secondByte, size)
        return Pair(fistByte, secondByte)
    }

    private fun releaseRecorder() {
        LogUtils.debug(TAG, "releaseRecorder")
        recorder?.release()
        recorder = null
        hasVoiceData = false
    }

    private fun closeTmpFile() {
        // The path is read before release because the writer reference is cleared right after, and
        // it is needed for the file-size tracking at the end.
        val path = tmpAudioWriter?.filePath
        tmpAudioWriter?.release()
        tmpAudioWriter = null
        encoder?.destroy()
        encoder = null
        val callId = asrParams?.extras?.getString(KEY_CALL_ID, "")
        ObraLix.trackAudioFileSize(LONG_RT_ASR_KEY, callId ?: "", path, "call_end")
    }

    override fun saveTmpAudioFile(data: Bundle?) {
        super.saveTmpAudioFile(data)
    }

    companion object {
        private const val TAG = "LongRtAsrWithCallRecorderWrapper"
        private const val LONG_RT_ASR_KEY = 0
        private const val ASR_TYPE_NONE = -1
        private const val KEY_CALL_ID = "asr_param_call_id"
        private const val KEY_SHARE_AUDIO_PACKAGE_NAME = "asr_param_share_audio_package_name"
        private const val KEY_ASR_PARAM_FORCE_CLOUD = "asr_param_force_cloud"
        private const val GRANT_PERMISSION = "grantPermission"
        private const val ENCODE_TYPE_AAC = "aac"
    }
}

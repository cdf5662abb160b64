/*
 * Runs long real-time speech recognition on audio taken from a shared recorder, and sends each
 * captured chunk both to audio file savers and to a recognition client. Work is posted to named
 * task runners ("recorder", "asr", "save_file", "change_file"). startRecord checks the parameters
 * and asks AudioRecorderManager for a recorder; onAudioRecorderCreated adopts that recorder, and
 * onAudioData then hands out its buffers. Requests that arrive while no recorder exists are handed
 * to asrHelper under the names "asr" or "saveFile-<name>", and the stop paths cancel them by those
 * names.
 */
package com.coloros.translate.engine.asr

import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import app.obralix.ObraLix
import app.audio.AudioRecorderBase
import audio.AudioRecorderManager
import app.audio.RecordTypeUtils
import app.audio.VoiceDataHandler
import app.util2.AsrErrorCode
import app.util2.AsrTaskRunner
import app.util2.LogUtils
import com.coloros.translate.engine.IRtasrListener
import com.coloros.translate.engine.IRtasrResultListener
import com.coloros.translate.engine.ISaveAuidoFileCallback
import com.coloros.translate.engine.asr.asrclient.AsrClient
import com.coloros.translate.engine.asr.asrclient.AsrClientFactory
import com.coloros.translate.engine.asr.audiofile.AudioFileFactory
import com.coloros.translate.engine.asr.audiofile.AudioFileSaver
import com.coloros.translate.engine.asr.audiofile.FileContentAppendHelper
import com.coloros.translate.engine.asr.callrecord.CallRecordListener
import appcontext.AppContextHolder
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * Gets recorder events through its two callback interfaces; asrHelper is built with this instance,
 * so recorder creation results come back here.
 */
class LongRtAsrWithGlobalRecorderWrapper(context: Context) : AsrWrapper(context),
    RecorderCallback, AudioRecorderManager.Listener  {

    companion object {

        private const val TAG = "LongRtAsrWithGlobalRecorderWrapper"

        private const val NAME_TEMP_FILE = "temAudioFileHelper"

        private const val THREAD_RECORDER = "recorder"

        private const val THREAD_ASR = "asr"

        private const val THREAD_SAVE_FILE = "save_file"

        private const val THREAD_CHANGE_FILE = "change_file"
    }

    /**
     * Set by checkBasicParam from the extras on each startRecord, or filled from the startAsr
     * bundle when still empty; it is the default base for file names and is passed to the client
     * and to tracking.
     */
    @Volatile
    private var callId: String? = null

    /**
     * Gate for sending audio to asrClient; only tasks on the "asr" runner write it: true in
     * startAsr, false in stopAsr.
     */
    private var needAsr = false

    /**
     * Created on demand by initAsrClient and reused across stopAsr/startAsr; only destroy sets it
     * back to null.
     */
    @Volatile
    private var asrClient: AsrClient? = null

    /**
     * Makes the first-chunk notification in onAudioData fire once per recorder; releaseRecorder
     * resets it.
     */
    @Volatile
    private var voiceStarted = false

    /**
     * Set only by onAudioRecorderCreated when empty and cleared by releaseRecorder; whether it is
     * set decides if save and recognition requests run now or wait in asrHelper.
     */
    @Volatile
    private var recorder: AudioRecorderBase? = null

    /**
     * One saver per audio type key ("mp3" and so on) plus the NAME_TEMP_FILE entry; every entry
     * receives every buffer, and a second save with the same type reuses the existing saver.
     */
    private var audioFileHelpers = ConcurrentHashMap<String, AudioFileSaver>()

    /**
     * Status codes passed as the first argument here: -1 for parameter errors, 1 for recorder
     * creation, 2 for client creation, 3 for encoder creation.
     */
    @Volatile
    private var listener: AsrResultListener = AsrResultListener()

    /**
     * Built on first use of asrHelper, with this wrapper as its listener.
     */
    private val asrHelperLazy = lazy { AudioRecorderManager(this) }

    private val asrHelper by asrHelperLazy

    /**
     * Holds the recorder type, the multi-instance flag and the buffer size, and turns raw
     * left/right buffers into the pair written to files and to the client.
     */
    private val recorderFactoryLazy = lazy { VoiceDataHandler() }

    private val recorderFactory by recorderFactoryLazy

    private fun hasRecorder(): Boolean {
        return recorder != null
    }

    // Only the mp3 and opus encoders need the recorder's audio format
    private fun buildEncodeBundle(type: String?): Bundle? {
        // Any other type, for example "wav", gets null; if no recorder exists yet, all three
        // values are 0.
        return if (type == "mp3" || type == "opus") {
            Bundle().apply {
                putInt("param_buffer_size", recorder?.bufferSize ?: 0)
                putInt("param_sample_rate", recorder?.sampleRate ?: 0)
                putInt("param_channel_count", recorder?.channelCount ?: 0)
            }
        } else {
            null
        }
    }

    /**
     * Needs asrParams.extras and a non-empty call id; on failure it reports status -1 and returns
     * false so startRecord stops early. On success it leaves callId overwritten with the value
     * from the extras.
     */
    private fun checkBasicParam(): Boolean {
        if (asrParams?.extras == null) {
            LogUtils.error(
                TAG,
                "checkBasicParam, before startRecord, you must setConfig and asrParam"
            )
            listener.onResultStatus(
                -1,
                AsrErrorCode.ASR_ERROR_OTHER.code,
                "asr param cannot be null"
            )
            return false
        }
        callId = asrParams?.extras?.getString("asr_param_call_id", null)
        if (callId.isNullOrEmpty()) {
            LogUtils.error(
                TAG,
                "checkBasicParam, before startRecord, you must set callId"
            )
            listener.onResultStatus(
                -1,
                AsrErrorCode.ASR_ERROR_OTHER.code,
                "callId cannot be null"
            )
            return false
        }
        return true
    }

    /**
     * Creates the client only once; if the factory returns null it reports status 2 and asrClient
     * stays null, so the start below is skipped and later audio writes are dropped.
     */
    private fun initAsrClient(bundle: Bundle?) {
        LogUtils.info(TAG, "initAsrClientIfNecessary")
        if (asrClient == null) {
            val isForceCloud = bundle?.getBoolean("asr_param_force_cloud", false) ?: false
            asrClient =
                AsrClientFactory.createClient(mContext, 1, isForceCloud)
                    ?.apply {
                        setListener(listener)
                    } ?: run {
                    listener.onResultStatus(
                        2,
                        AsrErrorCode.ASR_NOT_SUPPORT.code,
                        AsrErrorCode.ASR_NOT_SUPPORT.message
                    )
                    null
                }
        }
        // Covers startAsr being called without a successful startRecord, in which case the bundle
        // supplies the call id.
        if (callId.isNullOrEmpty()) {
            callId = bundle?.getString("asr_param_call_id")
            LogUtils.info(TAG, "initAsrClientIfNecessary, newCallId = $callId")
        }
        // start runs on every call, even with an existing client, and receives an empty id when no
        // call id is known.
        asrClient?.start(callId ?: "", bundle)
    }

    /**
     * Type defaults to "mp3" and the file name to the call id with that type's postfix; the path
     * may stay null and is passed to getTempFile as is.
     */
    private fun initAudioFileHelper(bundle: Bundle?) {
        val audioType = bundle?.getString("asr_param_file_type1", null)
            ?: "mp3"
        val path = bundle?.getString("asr_param_file_path", null)
        val fileName = bundle?.getString("asr_param_file_name", null)
            ?: AudioFileFactory.appendPostfix(callId, audioType)
        val sharePackageName = bundle?.getString("asr_param_share_audio_package_name", null)
        LogUtils.debug(TAG, "initAudioFileHelper, audioType = $audioType, fileName = $fileName")
        // If the factory returns nothing, status 3 is reported and the map has no entry, so the
        // getTempFile step below does nothing.
        if (audioFileHelpers[audioType] == null) {
            AudioFileFactory.createAacOrWavFile(audioType)?.run {
                configure(buildEncodeBundle(audioType))
                audioFileHelpers[audioType] = this
            } ?: run {
                listener.onResultStatus(
                    3,
                    AsrErrorCode.ASR_ENCODE_EXCEPTION.code,
                    AsrErrorCode.ASR_ENCODE_EXCEPTION.message
                )
            }
        }
        audioFileHelpers[audioType]?.getTempFile(path, fileName)?.run {
            ObraLix.trackAsrInfo(
                mContext,
                3,
                "create_audio_file",
                callId,
                "add file ${this.exists()}"
            )
            // The new file is shared with another package only when the bundle names one.
            if (!sharePackageName.isNullOrEmpty()) {
                Mp3RecordUtils.shareFileByUri(
                    mContext,
                    this,
                    sharePackageName,
                    "initAudioFileHelper",
                    3
                )
            }
        }
    }

    /**
     * Same flow as initAudioFileHelper, but builds a raw saver kept under NAME_TEMP_FILE, and its
     * file is always created in the temp directory from AudioFileFactory.
     */
    private fun initTempAudioFileHelper(bundle: Bundle?) {
        val audioType = bundle?.getString("asr_param_file_type1", null)
            ?: "mp3"
        val path = bundle?.getString("asr_param_file_path", null)
            ?: AudioFileFactory.getTempDir(AppContextHolder.getApplicationContext())
        val fileName = bundle?.getString("asr_param_file_name", null)
            ?: AudioFileFactory.appendPostfix(callId, audioType)

        LogUtils.debug(TAG, "initAudioFileHelper, audioType = $audioType, fileName = $fileName")
        val index = bundle?.getString("asr_param_file_index")
        if (audioFileHelpers[NAME_TEMP_FILE] == null) {
            AudioFileFactory.createRawFile(audioType)?.run {
                configure(buildEncodeBundle(audioType))
                audioFileHelpers[NAME_TEMP_FILE] = this
            } ?: run {
                listener.onResultStatus(
                    3,
                    AsrErrorCode.ASR_ENCODE_EXCEPTION.code,
                    AsrErrorCode.ASR_ENCODE_EXCEPTION.message
                )
            }
        }
        val tempDir = AudioFileFactory.getTempDir(AppContextHolder.getApplicationContext())
        audioFileHelpers[NAME_TEMP_FILE]?.getTempFile(tempDir, fileName)?.run {
            ObraLix.trackAsrInfo(
                mContext,
                3,
                "create_audio_file",
                callId,
                "add file ${this.exists()}"
            )
        }
    }

    /**
     * With no recorder, the record type is taken from the argument, then from the extras, then
     * from RecordTypeUtils; the new recorder arrives later through onAudioRecorderCreated. An
     * existing recorder is resumed instead.
     */
    private fun startAudioRecorder(recordType: String?) {
        if (recorder == null) {
            LogUtils.debug(TAG, "startAudioRecorder init $recordType")
            var recordTypeStr = recordType
            if (recordTypeStr.isNullOrEmpty()) {
                recordTypeStr = asrParams?.extras?.getString("asr_param_record_type", null)
                    ?: RecordTypeUtils.getRecordTypes()
            }
            // -1 when the extras lack a caller pid.
            val recordUid = asrParams?.extras?.getInt("asr_param_call_pid", -1) ?: -1
            val recordBlackList: ArrayList<Int>? =
                asrParams?.extras?.getIntegerArrayList("asr_param_record_blacklist")
            recorderFactory.setEnabled(
                asrParams?.extras?.getBoolean(
                    "asr_param_multi_instance",
                    false
                ) ?: false
            )
            recorderFactory.setRecorderType(recordTypeStr)
            val recordTypeWrapped = recorderFactory.wrapRecordType(recordTypeStr)
            asrHelper.createRecorder(recordTypeWrapped, recordUid, recordBlackList)
            LogUtils.debug(
                TAG,
                "startAudioRecorder end，recordTypeStr = $recordTypeStr, recordUid = $recordUid"
            )
        } else {
            LogUtils.debug(TAG, "startAudioRecorder, recorder = $recorder")
            recorder?.resume()
        }
    }

    /**
     * The path is read before finish so the size tracked is that of the finished file; savers stay
     * in the map until destroy clears it.
     */
    private fun stopAudioFileHelpers() {
        LogUtils.info(TAG, "stopAudioFileInner")
        audioFileHelpers.forEach {
            val filePath = it.value.getPath(null, null)
            it.value.finish()
            ObraLix.trackAudioFileSize(
                3,
                callId ?: "",
                filePath
            )
        }
        // Drops any save request still waiting for a recorder.
        asrHelper.cancelTasksWithPrefix("saveFile-")
    }

    /**
     * The temp saver is only finished; every other saver is re-initialised with the given path,
     * name and destroy flag (destroy defaults to true), and its waiting save task for that name is
     * cancelled.
     */
    private fun stopAudioFileWithParams(bundle: Bundle) {
        LogUtils.info(TAG, "stopAudioFileInner with params")
        val audioType = bundle.getString("asr_param_file_type1", null)
        val path = bundle.getString("asr_param_file_path", null)
        val fileName = bundle.getString("asr_param_file_name", null)
        val destroy = bundle.getBoolean("audio_param_destroy", true)
        audioFileHelpers.forEach {
            if (it.key == NAME_TEMP_FILE) {
                LogUtils.info(TAG, "temp file help stop here")
                it.value.finish()
            } else {
                val filePath = it.value.getPath(path, fileName)
                it.value.init(path, fileName, destroy)
                asrHelper.cancelTask("saveFile-$fileName")
                ObraLix.trackAudioFileSize(
                    3,
                    callId ?: "",
                    filePath
                )
            }
        }
    }

    override fun abandon(key: String) {
        AsrTaskRunner.postExclusive(THREAD_ASR, true) {
            asrClient?.abandon(key)
        }
    }

    /**
     * Runs on the save thread; it needs both path and file name, and writes nothing when
     * getAppendContentBytes returns null. Its first argument tells whether the app name is blank.
     */
    override fun appendCallNameToFileEnd(bundle: Bundle?) {
        AsrTaskRunner.post(THREAD_SAVE_FILE) {
            val path = bundle?.getString("asr_param_file_path", null)
            val fileName = bundle?.getString("asr_param_file_name", null)
            if (path.isNullOrBlank() || fileName.isNullOrBlank()) {
                LogUtils.info(TAG, "appendCallNamToFile return by file name null")
                return@post
            }
            val callName = bundle?.getString("audio_param_call_name", null)
            val callAppName = bundle?.getString("audio_param_call_app_name", null)
            LogUtils.info(
                TAG,
                "appendCallNamToFile callName=$callName, appName=$callAppName"
            )
            FileContentAppendHelper.getAppendContentBytes(
                callAppName.isNullOrBlank(),
                callAppName,
                callName
            )?.run {
                FileContentAppendHelper.writeBytesToFileEnd(path, fileName, this)
            }
        }
    }

    /**
     * Renames on its own runner. An absent path or name key becomes the text "null" inside the
     * joined path.
     */
    override fun changeAudioFile(bundle: Bundle?) {
        AsrTaskRunner.post(THREAD_CHANGE_FILE) {
            val oldPath = bundle?.getString("asr_param_file_path")
            val oldName = bundle?.getString("asr_param_file_name")
            val newPath = bundle?.getString("asr_param_file_path_new")
            val newName = bundle?.getString("asr_param_file_name_new")
            val newMimeType = bundle?.getString("mimeType")
            LogUtils.info(
                TAG,
                "changeAudioFile, old = $oldName, new = $newName, mimeType = $newMimeType"
            )
            val oldFilePath = oldPath + File.separator + oldName
            val newFilePath = newPath + File.separator + newName
            // rename
            Mp3RecordUtils.renameFile(oldFilePath, newFilePath)
            // The media scan runs only when a MIME type is given.
            newMimeType?.run {
                MediaScannerConnection.scanFile(
                    mContext, arrayOf("$newPath${File.separator}$newName"),
                    arrayOf(this)
                ) { _: String, _: Uri ->
                    LogUtils.debug(
                        TAG,
                        "changeAudioFile, scanFile success"
                    )
                }
            }
        }
    }

    /**
     * Only updates the stored type on the caller's thread; a running recorder is not recreated.
     */
    override fun changeRecorderType(recordType: String?) {
        recorderFactory.setRecorderType(recordType)
    }

    /**
     * Releases the recorder first, then on the save thread finishes, destroys and forgets every
     * saver and deletes expired files, and finally destroys the client on the asr runner.
     */
    override fun destroy() {
        ObraLix.trackAsrInfo(
            mContext,
            3,
            "destroy"
        )
        releaseRecorder()
        AsrTaskRunner.postExclusive(THREAD_SAVE_FILE, true) {
            stopAudioFileHelpers()
            audioFileHelpers.forEach { it.value.destroy() }
            audioFileHelpers.clear()
            Mp3RecordUtils.deleteExpiredAudioFiles(
                mContext,
                3
            )
        }
        AsrTaskRunner.postExclusive(THREAD_ASR, true) {
            asrClient?.destroy()
            asrClient = null
        }
    }

    /**
     * Applies on the caller's thread to the savers that exist at this moment only.
     */
    override fun setNotSaveToRecorder() {
        LogUtils.info(TAG, "setNotSaveToRecorder")
        audioFileHelpers.forEach { it.value.setNotSaveToRecord() }
    }

    /**
     * With a recorder the saver is set up at once; otherwise the task waits in asrHelper as
     * "saveFile-<name>" (a missing name gives "saveFile-null"), which stopAudioFileHelpers can
     * cancel. The task itself posts back to the save thread, whoever runs it.
     */
    override fun saveAudioFile(bundle: Bundle?) {
        AsrTaskRunner.post(THREAD_SAVE_FILE) {
            val name = bundle?.getString("asr_param_file_name")
            LogUtils.info(TAG, "saveAudioFile, name = $name")
            val saveTask = { AsrTaskRunner.post(THREAD_SAVE_FILE) { initAudioFileHelper(bundle) } }
            if (hasRecorder()) {
                saveTask()
            } else {
                asrHelper.postTask("saveFile-$name", saveTask)
            }
        }
    }

    /**
     * Returns before the work is done; the callback signals completion after
     * stopAudioFileWithParams has finished on the save thread.
     */
    override fun saveAudioFileSync(params: Bundle, callback: ISaveAuidoFileCallback?) {
        AsrTaskRunner.post(THREAD_SAVE_FILE) {
            stopAudioFileWithParams(params)
            callback?.onSuccess()
        }
    }

    override fun saveTmpAudioFile(bundle: Bundle?) {
        AsrTaskRunner.post(THREAD_SAVE_FILE) {
            val name = bundle?.getString("asr_param_file_name")
            LogUtils.info(TAG, "saveAudioFile, name = $name")
            val saveTask =
                { AsrTaskRunner.post(THREAD_SAVE_FILE) { initTempAudioFileHelper(bundle) } }
            if (hasRecorder()) {
                saveTask()
            } else {
                asrHelper.postTask("saveFile-$name", saveTask)
            }
        }
    }

    /**
     * Audio comes only from the recorder, so bytes pushed in from outside are ignored.
     */
    override fun sendAudioBytes(buffer: ByteArray?) {
        // do nothing
    }

    /**
     * needAsr is set before the client exists, so writes start passing as soon as initAsrClient
     * has run.
     */
    override fun startAsr(bundle: Bundle?) {
        AsrTaskRunner.post(THREAD_ASR) {
            LogUtils.info(TAG, "startAsr")
            val recordType = bundle?.getString("asr_param_record_type")
            needAsr = true
            val startTask =
                { initAsrClient(bundle) }
            if (hasRecorder()) {
                LogUtils.info(TAG, "startAsr, recorder has ready")
                startTask()
            } else {
                LogUtils.info(TAG, "startAsr, recorder not ready")
                // An empty call id means startRecord has not started a recorder, so one is started
                // here, and the "asr" task is queued before creation is requested. Otherwise
                // startRecord has already asked for a recorder, and queuing is enough.
                if (callId.isNullOrEmpty()) {
                    AsrTaskRunner.post(THREAD_RECORDER) {
                        asrHelper.postTask("asr", startTask)
                        startAudioRecorder(recordType)
                    }
                } else {
                    asrHelper.postTask("asr", startTask)
                }
            }
        }
    }

    override fun startRecord() {
        LogUtils.info(TAG, "startRecord")
        ObraLix.trackAsrInfo(
            mContext,
            3,
            "start_record"
        )
        // The parameter check runs on the caller's thread, so a failure returns before the base
        // class or the recorder thread is touched.
        if (!checkBasicParam()) {
            return
        }
        super.startRecord()
        AsrTaskRunner.post(THREAD_RECORDER) {
            startAudioRecorder(null)
        }
    }

    /**
     * Stops recognition, then the recorder, then the files, each on its own runner.
     */
    override fun stop() {
        stopAsr()
        releaseRecorder()
        stopAudioFile()
    }

    /**
     * Clearing needAsr first makes the asr-thread writes already queued by onAudioData skip the
     * client; a pending "asr" start is cancelled, and the client is stopped but kept for reuse.
     */
    override fun stopAsr() {
        AsrTaskRunner.postExclusive(THREAD_ASR, true) {
            LogUtils.info(TAG, "stopAsr")
            needAsr = false
            asrHelper.cancelTask("asr")
            asrClient?.stop()
        }
    }

    override fun stopAudioFile() {
        AsrTaskRunner.post(THREAD_SAVE_FILE) {
            stopAudioFileHelpers()
        }
    }

    override fun stopRecord() {
        releaseRecorder()
    }

    /**
     * Resets voiceStarted so the next recorder again triggers the first-voice notification.
     */
    private fun releaseRecorder() {
        AsrTaskRunner.postExclusive(THREAD_RECORDER, true) {
            LogUtils.debug(TAG, "releaseRecorder")
            asrHelper.release()
            recorder?.release()
            recorder = null
            voiceStarted = false
        }
    }

    override fun getConfigInfo(listener: IRtasrResultListener?) {
        asrClient?.getConfigInfo(listener)
    }

    /**
     * -1 when there is no client or it is not a CallRecordListener.
     */
    override fun getRunningType(): Int {
        return (asrClient as? CallRecordListener)?.runningType ?: -1
    }

    override fun getTmpPath(): String {
        return AudioFileFactory.getTempDir(AppContextHolder.getApplicationContext())
    }

    /**
     * Only the first chunk after a recorder start triggers onVoiceData, and only with the left
     * buffer.
     */
    override fun onAudioData(leftData: ByteArray?, rightData: ByteArray?) {
        if (!voiceStarted) {
            voiceStarted = true
            listener.onVoiceData(leftData)
            ObraLix.trackAsrInfo(
                mContext,
                3,
                "on_voice_data"
            )
            LogUtils.debug(
                TAG,
                "onVoiceVoipData, leftData.size = ${leftData?.size}, rightData.size = ${rightData?.size}"
            )
        }
        // Filtered once, so the files and the client receive the same pair; files are written
        // whatever needAsr is, while the client gets data only after startAsr.
        val fixedBuffer = recorderFactory.filterBuffers(leftData, rightData)
        AsrTaskRunner.post(THREAD_SAVE_FILE) {
            audioFileHelpers.values.forEach {
                it.write(fixedBuffer.first, fixedBuffer.second)
            }
        }
        LogUtils.debug(TAG, "startRecognize needAsr = $needAsr, asrHelper==null=${asrClient == null}")
        AsrTaskRunner.post(THREAD_ASR) {
            if (needAsr) {
                asrClient?.write(fixedBuffer.first, fixedBuffer.second)
            }
        }
    }

    /**
     * A null recorder reports status 1. Only the first recorder is adopted and any later one is
     * ignored; recorder is assigned last, so hasRecorder turns true only after start and after the
     * buffer size is stored.
     */
    override fun onAudioRecorderCreated(r: AudioRecorderBase?) {
        if (r == null) {
            LogUtils.error(TAG, "onAudioRecorderCreated null")
            listener.onResultStatus(
                1,
                AsrErrorCode.ASR_CREATE_RECORDER_ERROR.code,
                AsrErrorCode.ASR_CREATE_RECORDER_ERROR.message
            )
            return
        }
        if (recorder == null) {
            r.setCallback(this)
            r.prepare()
            r.start()
            recorderFactory.setRecorderSize(r.bufferSize)
            recorder = r
        }
    }

    override fun onStart() {
        LogUtils.debug(TAG, "AudioRecorder onPre")
    }

    override fun onVoiceVolume(volume: Double) {
        listener.onVoiceVolume(volume)
    }

    override fun onStop() {
        LogUtils.debug(TAG, "AudioRecorder onPost")
    }

    /**
     * Does nothing when no recorder exists.
     */
    override fun pauseRecord() {
        AsrTaskRunner.post(THREAD_RECORDER) {
            recorder?.pause()
        }
    }

    override fun registerRtasrListener(key: String?, listener: IRtasrListener?) {
        this.listener.registerRtasrListener(key, listener)
    }

    override fun resumeRecord() {
        AsrTaskRunner.post(THREAD_RECORDER) {
            recorder?.resume()
        }
    }

    override fun retry(key: String) {
        AsrTaskRunner.post(THREAD_ASR) {
            asrClient?.retry(key)
        }
    }

    /**
     * "grantPermission" is handled here by sharing the saved file; every other name goes to the
     * client and gives null when there is no client. Any Throwable is logged and turned into null.
     */
    override fun invokeMethod(name: String?, methodName: String?, params: Bundle?): Bundle? {
        return try {
            val result = if (name == "grantPermission") {
                params?.run {
                    val fileCallId = getString("asr_param_call_id", "")
                    val audioType = getString("asr_param_file_type1", "mp3")
                    val fileInfo: Pair<String?, String?>
                    // A call id finds the file by name alone, for example id "abc" with type "mp3"
                    // gives a null path and the name from appendPostfix("abc", "mp3"); without
                    // one, the explicit path and name are used.
                    if (fileCallId.isNotEmpty()) {
                        fileInfo = Pair(null, AudioFileFactory.appendPostfix(fileCallId, audioType))
                    } else {
                        val path = getString("asr_param_file_path", null)
                        val fileName = getString("asr_param_file_name", "")
                        fileInfo = Pair(path, fileName)
                    }
                    LogUtils.error(
                        TAG,
                        "invokeMethod: fileInfo = $fileInfo, audioFileHelper = $audioFileHelpers"
                    )
                    var success = false
                    // Only the saver of the requested type is searched; if it or the file is
                    // missing, shareResult stays false.
                    audioFileHelpers[audioType]?.getRecordFile(fileInfo.first, fileInfo.second)
                        ?.run {
                            val sharePackage =
                                getString("asr_param_share_audio_package_name", "")
                            success = Mp3RecordUtils.shareFileByUri(
                                mContext, this, sharePackage,
                                "invokeMethod",
                                3
                            )
                        }
                    Bundle().apply {
                        putBoolean("shareResult", success)
                    }
                }
            } else {
                asrClient?.invokeMethod(name, methodName, params)
            }
            LogUtils.debug(
                TAG,
                "invokeMethod = $name, result = $result"
            )
            result
        } catch (e: Throwable) {
            LogUtils.error(
                TAG,
                "invokeMethod = $name, error: $e"
            )
            null
        }
    }

    override fun unRegisterRtasrListener(key: String?) {
        // A null or empty key is ignored.
        if (!key.isNullOrEmpty()) {
            listener.unRegisterRtasrListener(key)
        }
    }
}

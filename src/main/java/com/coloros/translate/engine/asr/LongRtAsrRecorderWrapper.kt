/*
 * Runs call-audio speech recognition by pairing a screen-side audio recorder with a CallRecordAsr
 * engine. startRecord checks the call id in asrParams.extras and then starts both parts. Recorder
 * callbacks come back through AecAudioListener, and onAudioPair feeds each left/right pair into
 * the call recorder. Results and status go out through one shared AsrResultListener that callers
 * join via registerRtasrListener. stop and destroy free the screen recorder, but only destroy
 * drops the call recorder.
 */
package com.coloros.translate.engine.asr

import android.content.Context
import android.os.Bundle
import app.obralix.ObraLix
import com.coloros.translate.engine.IRtasrListener
import com.coloros.translate.engine.asr.callrecord.CallRecordAsr
import app.util2.AsrErrorCode
import app.util2.LogUtils

/**
 * 长语音电话录音识别包装类
 *
 * @param context 上下文
 */
class LongRtAsrRecorderWrapper(context: Context) : BaseLongRtAsrWrapper(context),
    AecAudioListener {

    /**
     * One listener serves both the validation errors raised here and the call recorder's output,
     * so every registered IRtasrListener gets both.
     */
    private val rtasrListener: AsrResultListener = AsrResultListener()

    private var mScreenRecorder: VoipAudioRecorder? = null

    private var mCallRecorder: CallRecordAsr? = null

    /**
     * Set on the first audio pair of a session so that pair is logged and tracked only once, and
     * cleared in releaseRecorder so the next session reports again.
     */
    private var gotVoiceData = false

    /**
     * State in the companion is static, so every wrapper instance shares the pid that the last
     * startRecord read.
     */
    companion object {
        private const val TAG = "LongRtAsrWithThirdCallRecorderWrapper"

        // 通话进程PID
        private var mCallPid: Int = -1
    }

    /**
     * Steps run in order: extras and a non-empty call id must be present before super.startRecord
     * runs, and each failed check reports through rtasrListener and returns.
     */
    override fun startRecord() {
        ObraLix.trackAsrInfo(mContext, 2, "start_record")
        val bundle = asrParams?.extras
        if (bundle == null) {
            LogUtils.warn(TAG, "before startRecord, you must setConfig and asrParam")
            rtasrListener.onStatus(
                AsrErrorCode.ASR_ERROR_OTHER.code, "asr param cannot be null"
            )
            return
        }

        val callId = bundle.getString("asr_param_call_id", "")
        // A missing pid stays -1 and is passed as-is to VoipAudioRecorder.getInstance.
        mCallPid = bundle.getInt("asr_param_call_pid", -1)
        if (callId!!.isEmpty()) {
            LogUtils.warn(TAG, "before startRecord, you must set callId")
            rtasrListener.onStatus(AsrErrorCode.ASR_ERROR_OTHER.code, "callId cannot be null")
            return
        }
        super.startRecord()
        // Unsupported devices still get screen recording below, but mCallRecorder stays null, so
        // audio pairs go nowhere.
        if (!CallRecordAsr.isSupportAsr(mContext)) {
            rtasrListener.onStatus(
                AsrErrorCode.ASR_NOT_SUPPORT.code, AsrErrorCode.ASR_NOT_SUPPORT.message
            )
        } else {
            startCallRecorder(callId)
        }
        startScreenRecording(callId)
    }

    /**
     * 启动通话录音识别
     */
    private fun startCallRecorder(callId: String) {
        val asrParam = asrParams
        var forceCloud = false
        if (asrParam != null) {
            val bundle = asrParam.extras
            if (bundle != null) {
                forceCloud = bundle.getBoolean("asr_param_force_cloud", false)
            }
        }
        LogUtils.warn(TAG, "forceCloud:$forceCloud")
        // An existing call recorder is reused, which keeps the forceCloud value from its first
        // creation even if later extras change it.
        if (mCallRecorder == null) {
            mCallRecorder = CallRecordAsr(mContext, 2, forceCloud)
            mCallRecorder?.setListener(rtasrListener)
        }
        val asrParams = asrParams
        mCallRecorder?.start(callId, asrParams?.extras)
    }

    /**
     * 初始化并启动录音
     */
    private fun startScreenRecording(callId: String) {
        LogUtils.debug(TAG, "initRecorder()")
        this.callId = callId
        // Only the first start prepares the recorder, sets the output file and begins recording,
        // while a repeat start with a live recorder calls startRecognizer instead.
        if (mScreenRecorder == null) {
            mScreenRecorder = VoipAudioRecorder.getInstance(mContext, mCallPid)
            mScreenRecorder?.setVoiceListener(this)
            mScreenRecorder?.prepare()
            LogUtils.debug(TAG, "initRecorder() startRecord, mScreenRecorder")

            // 设置录制的输出文件
            val currentCallId = this.callId
            if (currentCallId != null) {
                // An empty id returns here before startRecording, although startRecord already
                // rejects empty ids.
                if (currentCallId.isEmpty()) {
                    return
                }
                val file =
                    Mp3RecordUtils.getAudioFile(
                        mContext, currentCallId, 2
                    )
                mScreenRecorder?.setOutputFile(file)

                // 将录音文件URI共享给指定应用
                val bundle = asrParams?.extras
                val callAppPackage =
                    bundle?.getString("asr_param_share_audio_package_name", "") ?: ""
                // The target package defaults to "" when the extra or the bundle is absent.
                Mp3RecordUtils.shareFileByUri(
                    mContext, file, callAppPackage, "initRecorder", 2
                )

                // 删除其他录音文件
                Mp3RecordUtils.deleteOtherAudioFile(
                    mContext, this.callId, 2
                )
            }

            mScreenRecorder?.startRecording()
        } else {
            LogUtils.debug(TAG, "startRecord(), mScreenRecorder != null")
            // This branch skips output-file and sharing setup because the earlier start already
            // did it.
            startRecognizer()
        }
    }

    /**
     * 释放录音类资源
     */
    private fun releaseRecorder() {
        LogUtils.debug(TAG, "releaseRecorder")
        mScreenRecorder?.release()
        mScreenRecorder = null
        // Clearing the id and the voice flag lets the next startScreenRecording treat the session
        // as new.
        callId = null
        gotVoiceData = false
    }

    /**
     * Set in startScreenRecording from the id that startRecord checked, and cleared on release.
     */
    private var callId: String? = null

    override fun registerRtasrListener(
        id: String?, listener: IRtasrListener?
    ) {
        rtasrListener.registerRtasrListener(id, listener)
    }

    /**
     * Audio arrives through onAudioPair from the screen recorder, so pushed bytes are ignored.
     */
    override fun sendAudioBytes(bytes: ByteArray?) {
        // do nothing
    }

    override fun retry(callId: String?) {
        mCallRecorder?.retry(callId)
    }

    override fun abandon(callId: String?) {
        mCallRecorder?.abandon(callId)
    }

    /**
     * The call recorder is stopped but kept, so a later startRecord reuses it through
     * startCallRecorder.
     */
    override fun stop() {
        mCallRecorder?.stop()
        releaseRecorder()
        ObraLix.trackAsrInfo(mContext, 2, "stop")
    }

    /**
     * Unlike stop, this nulls the call recorder, so the next start builds a new CallRecordAsr with
     * fresh forceCloud.
     */
    override fun destroy() {
        mCallRecorder?.destroy()
        mCallRecorder = null
        releaseRecorder()
        ObraLix.trackAsrInfo(mContext, 2, "destroy")
    }

    override fun resumeRecord() {
        mScreenRecorder?.resumeRecording()
        ObraLix.trackAsrInfo(mContext, 2, "resume_record")
    }

    override fun pauseRecord() {
        mScreenRecorder?.pauseRecording()
        ObraLix.trackAsrInfo(mContext, 2, "pause_record")
    }

    override fun unRegisterRtasrListener(id: String?) {
        // Null or empty ids are ignored, so nothing reaches the listener registry for them.
        if (!id.isNullOrEmpty()) {
            rtasrListener.unRegisterRtasrListener(id)
        }
    }

    override fun invokeMethod(key: String?, value: String?, params: Bundle?): Bundle? {
        try {
            var result = params
            // For "grantPermission", the audio file for the given call id is shared again and a
            // Bundle holding shareResult is returned. With null params, null is returned.
            if ("grantPermission" == key) {
                if (params != null) {
                    val callId = params.getString("asr_param_call_id", "")
                    val callAppPackage =
                        params.getString("asr_param_share_audio_package_name", "")
                    // Stays false when the call id is empty, so the reply still carries
                    // shareResult=false.
                    var shareResult = false
                    if (!callId.isNullOrEmpty()) {
                        val file =
                            Mp3RecordUtils.getAudioFile(
                                mContext, callId, 2
                            )
                        shareResult = Mp3RecordUtils.shareFileByUri(
                            mContext,
                            file,
                            callAppPackage!!,
                            "invokeMethod",
                            2
                        )
                    }
                    val newBundle = Bundle()
                    newBundle.putBoolean("shareResult", shareResult)
                    result = newBundle
                }
            } else {
                // Any other key goes to the call recorder, and the result is null when none
                // exists.
                result = mCallRecorder?.invokeMethod(key, value, params)
            }
            LogUtils.debug(TAG, "invokeMethod = ${key}, result = $result")
            return result
        } catch (e: Throwable) {
            LogUtils.error(TAG, "invokeMethod = ${key}, error: $e")
        }
        return null
    }

    override fun onAudioPair(
        left: ByteArray?, right: ByteArray?
    ) {
        if (!gotVoiceData) {
            LogUtils.debug(
                TAG, "onVoiceVoipData, leftData.size = ${left?.size},rightData.size = ${right?.size}"
            )
            ObraLix.trackAsrInfo(mContext, 2, "on_voice_data")
            gotVoiceData = true
        }
        // The pair goes straight to the call recorder, so when that is null, as after an
        // unsupported check, the audio is dropped.
        mCallRecorder?.write(left, right)
    }

    override fun onAudioData(
        data: ByteArray?, copy: ByteArray?
    ) {
        LogUtils.debug(TAG, "onVoiceData")
    }

    override fun onStart() {
        LogUtils.debug(TAG, "AudioRecorder onPre")
    }

    override fun onStop() {
        LogUtils.debug(TAG, "AudioRecorder onPre")
    }

    override fun onVoiceVolume(volume: Double) {
        rtasrListener.onVoiceVolume(volume)
    }

    override fun getRunningType(): Int {
        // -1 means no call recorder exists, for example before the first start or after destroy.
        return mCallRecorder?.runningType ?: -1
    }
}

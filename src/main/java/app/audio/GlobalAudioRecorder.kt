/*
 * Builds the dual recorder. The voip side comes from AudioRecordFactory.create with the record
 * type, uid and mixBlackList. The mic side is a VOICE_COMMUNICATION AudioRecord with twice the
 * minimum buffer size. The init block sets bufferSize and calls configure before building either
 * recorder. It then sets state to INITIALIZING only when the voip recorder exists, and to ERROR
 * otherwise. Instances are made only through create, which fixes the sample rate, channel and
 * format arguments.
 */
package app.audio

import android.media.AudioRecord
import android.media.MediaRecorder
import app.util2.LogUtils
import com.coloros.translate.engine.asr.AudioRecordFactory

/**
 * 全局音频录制器
 * 分别录制通话音频和麦克风音频
 */
class GlobalAudioRecorder private constructor(
    sampleRate: Int,
    channelConfig: Int,
    audioFormat: Int,
    recordTypeStr: String?,
    recordUid: Int,
    mixBlackList: ArrayList<String>,
) : BaseDoubleAudioRecorder() {
    init {
        LogUtils.debug(TAG, "constructor, sampleRate = $sampleRate, channelConfig = $channelConfig, audioFormat = $audioFormat, recordTypeStr = $recordTypeStr, recordUid = $recordUid")
        // The platform minimum for these parameters. It is also the chunk size that every read
        // loop uses.
        bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat)
        configure(sampleRate, channelConfig, audioFormat)
        setVoipRecorder(
            AudioRecordFactory.create(
                sampleRate,
                channelConfig,
                audioFormat,
                recordTypeStr,
                recordUid,
                mixBlackList
            )
        )
        setMicRecorder(
            AudioRecord(
                MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                sampleRate,
                channelConfig,
                audioFormat,
                bufferSize * 2
            )
        )
        // Only the voip recorder decides the state here; the mic recorder is not checked.
        runCatching {
            if (getVoipRecorder() != null) {
                state = State.INITIALIZING
                LogUtils.info(TAG, "updateRecord successful")
            } else {
                LogUtils.info(TAG, "error occurred while setAudioRecorder = null")
                state = State.ERROR
            }
        }.onFailure { throwable ->
            LogUtils.error(TAG, "setAudioRecorder initializing error: $throwable")
            state = State.ERROR
        }
    }

    companion object {
        private const val TAG = "GlobalAudioRecorder"

        fun create(
            recordTypeStr: String?,
            recordUid: Int,
            mixBlackList: ArrayList<String>,
        ): GlobalAudioRecorder {
            // Selects the third entry of the list returned by getSampleRates.
            val sampleRateIndex = 2
            return GlobalAudioRecorder(
                getSampleRates().get(sampleRateIndex),
                16,
                2,
                recordTypeStr,
                recordUid,
                mixBlackList
            )
        }
    }
}

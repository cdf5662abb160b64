/*
 * Base for recorders that capture two AudioRecord streams at once, a main one and a voip one, and
 * hand each 40 ms pair to an AecAudioListener and to the subclass's onAudioData. A subclass sets
 * both recorders, calls configure to size a period and initRecordListener to get a notification
 * every period on the ThreadUtils handler. With state at INITIALIZING it then calls prepare to
 * allocate buffers, and startRecording moves READY to RECORDING. Each notification reads one
 * period from both recorders, but only RECORDING forwards it, so PAUSE drains and drops audio.
 * prepare, startRecording and stopRecording set ERROR when called in the wrong state.
 */
package com.coloros.translate.engine.asr;

import android.media.AudioFormat;
import android.media.AudioRecord;

import app.util2.LogUtils;
import app.util2.ThreadUtils;

public abstract class BaseThirdAudioRecorder {

    public int sliceDuration = 0;
    protected AecAudioListener voiceListener;
    protected AudioRecord recorder = null;
    protected AudioRecord voipRecorder = null;
    /**
     * Starts null; prepare acts only after a subclass has set INITIALIZING.
     */
    protected RecorderState state;
    /**
     * Frames per 40 ms, set by configure and used for both the notification period and the buffer
     * sizes, so configure must run before initRecordListener and prepare.
     */
    protected int periodFrames;
    protected short sampleBits;
    protected short channelCount;
    protected int minBufferSize;

    private final static String TAG = "BaseThirdAudioRecorder";
    /**
     * Per-period buffers allocated by prepare and refilled on every notification; listeners get
     * the same arrays each time and must copy data they keep past the callback.
     */
    private byte[] recordBuffer;
    private byte[] voipBuffer;

    public enum RecorderState {
        INITIALIZING,       // 初始化中
        READY,              // 准备完成
        RECORDING,          // 录制中
        PAUSE,              // 暂停
        ERROR,              // 出错
        STOPPED             // 停止
    }

    protected abstract void onAudioData(byte[] voipData, byte[] recordData);

    /**
     * calculate volume
     * @param audio audio data
     * @param length data length
     * @return volume value
     */
    private double calculateVolume(byte[] audio, int length) {
        double volume = 0;
        // Walks little-endian 16-bit samples two bytes at a time, so length is expected to be
        // even.
        for (int i = 0; i < length; i += 2) {
            int v1 = audio[i] & 0xFF;
            int v2 = audio[i + 1] & 0xFF;
            int temp = v1 + (v2 << 8);// 小端
            // Negative samples are folded to a magnitude: -1000 is stored as 0xFC18 = 64536 and
            // becomes 65535 - 64536 = 999.
            if (temp >= 0x8000) {
                temp = 0xffff - temp;
            }
            volume += Math.abs(temp);
        }
        // Divides by the whole array length, not the length argument, and again by 2, then maps to
        // 10·log10(1 + x). Example: 1280 bytes of samples all 1000 give 640000 / 1280 / 2 = 250,
        // about 24.0.
        volume = volume / audio.length / 2.0;
        volume = Math.log10(1.0 + volume) * 10;
        return volume;
    }

    /**
     * Is recording active
     *
     * @return Recording status
     */
    private boolean isActive() {
        if (state == RecorderState.RECORDING || state == RecorderState.PAUSE) {
            return true;
        }
        return false;
    }

    /**
     * Release Audio Records
     */
    private void releaseRecorders() {
        if (recorder != null) {
            // The position listener is detached first, so periodic notifications stop before the
            // recorder is released.
            recorder.setRecordPositionUpdateListener(null);
            recorder.release();
            recorder = null;
        }
        if (voipRecorder != null) {
            voipRecorder.release();
            voipRecorder = null;
        }
    }

    /**
     * Computes the recording properties.
     *
     * @param sampleRate    sample rate
     * @param channelConfig AudioFormat.CHANNEL_IN_STEREO or AudioFormat.CHANNEL_IN_MONO
     * @param audioFormat   AudioFormat.ENCODING_PCM_16BIT
     * @return buffer size of 40 ms
     */
    protected int configure(int sampleRate, int channelConfig, int audioFormat) {
        // Any encoding other than 16-bit PCM counts as 8-bit, and any channel setting other than
        // mono counts as two channels.
        if (audioFormat == AudioFormat.ENCODING_PCM_16BIT) {
            sampleBits = 16;
        } else {
            sampleBits = 8;
        }
        if (channelConfig == AudioFormat.CHANNEL_IN_MONO) {
            channelCount = 1;
        } else {
            channelCount = 2;
        }
        // 40ms的字节
        periodFrames = sampleRate * 40 / 1000;
        // At 16000 Hz mono 16-bit, periodFrames is 640 and this returns 2560. That is twice the
        // 1280-byte buffer prepare allocates per period.
        return periodFrames * 2 * sampleBits * channelCount / 8;
    }

    /**
     * Stops recording audio.
     */
    protected void stopRecording() {
        LogUtils.debug(TAG, "stop state = " + state);
        // Both recorders must exist and be RECORDING or PAUSE; otherwise state becomes ERROR and
        // nothing is stopped, which is what release runs into when called from READY or STOPPED.
        if (recorder == null || voipRecorder == null || !isActive()) {
            LogUtils.error(TAG, "audioRecorder:" + recorder + "state:" + state);
            state = RecorderState.ERROR;
            return;
        }
        recorder.stop();
        voipRecorder.stop();
        if (voiceListener != null) {
            voiceListener.onStop();
        }
        state = RecorderState.STOPPED;
    }

    /**
     * Pauses recording audio.
     */
    public void pauseRecording() {
        if (state == RecorderState.RECORDING) {
            LogUtils.debug(TAG, "pause");
            state = RecorderState.PAUSE;
        }
    }

    /**
     * Prepares the recorder for recording. If the recorder is not in the INITIALIZING state
     * or is not initialized, the state is set to ERROR.
     */
    public void prepare() {
        if (state == RecorderState.INITIALIZING) {
            if (recorder == null || voipRecorder == null || recorder.getState() != AudioRecord.STATE_INITIALIZED
                    || voipRecorder.getState() != AudioRecord.STATE_INITIALIZED) {
                LogUtils.debug(TAG, "prepare() method called on uninitialized recorder");
                state = RecorderState.ERROR;
                return;
            }
            // One period per buffer: at 16000 Hz stereo 16-bit that is 640 × 16 / 8 × 2 = 2560
            // bytes.
            recordBuffer = new byte[periodFrames * sampleBits / 8 * channelCount];
            voipBuffer = new byte[periodFrames * sampleBits / 8 * channelCount];
            state = RecorderState.READY;
        } else {
            LogUtils.debug(TAG, "prepare() method called on illegal mState State:" + state);
            // From any other state the recorders are released before ERROR is set, so a second
            // prepare leaves a recorder that startRecording refuses.
            release();
            state = RecorderState.ERROR;
        }
    }

    /**
     * Releases the resources associated with this class, error state might occur
     */
    public void release() {
        LogUtils.debug(TAG, "release state = " + state);
        try {
            // Because stopRecording runs first, release leaves STOPPED after an active session and
            // ERROR otherwise; exceptions from either step are logged, not thrown.
            stopRecording();
            releaseRecorders();
        } catch (Exception e) {
            LogUtils.error(TAG, "release() uncompressed " + e.getMessage());
        }
    }

    /**
     * Resumes recording audio.
     */
    public void resumeRecording() {
        if (state == RecorderState.PAUSE) {
            LogUtils.debug(TAG, "resume");
            state = RecorderState.RECORDING;
        }
    }

    /**
     * Sets audio recorder.
     *
     * @param audioRecord the audio recorder
     */
    protected void setRecorder(AudioRecord audioRecord) {
        this.recorder = audioRecord;
    }


    protected void setVoipRecorder(AudioRecord voipAudioRecord) {
        this.voipRecorder = voipAudioRecord;
    }

    /**
     * Initial audio recording listener.
     */
    protected void initRecordListener() throws Exception {
        // Throws and sets ERROR when either recorder is missing or the main one is not
        // initialized; the notification is registered only on the main recorder, which drives the
        // reads of both.
        if (recorder == null || voipRecorder == null || recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            state = RecorderState.ERROR;
            throw new Exception("AudioRecord initialization failed");
        }
        recorder.setRecordPositionUpdateListener(recordListener, ThreadUtils.getHandler());
        recorder.setPositionNotificationPeriod(periodFrames);
    }

    /**
     * Notification listener.
     */
    private AudioRecord.OnRecordPositionUpdateListener recordListener = new AudioRecord.OnRecordPositionUpdateListener() {
        @Override
        public void onMarkerReached(AudioRecord recorder) {
            LogUtils.debug(TAG, "onMarkerReached");
        }

        @Override
        public void onPeriodicNotification(AudioRecord recorder) {
            try {
                if (BaseThirdAudioRecorder.this.recorder == null || voipRecorder == null) {
                    LogUtils.warn(TAG, "onPeriodicNotification, mAudioRecorder or mVoipRecorder is null");
                    return;
                }
                // Both recorders are read even when not RECORDING, so paused audio is consumed and
                // discarded instead of piling up.
                int readBytes = BaseThirdAudioRecorder.this.recorder.read(recordBuffer, 0, recordBuffer.length);
                int voipReadBytes = voipRecorder.read(voipBuffer, 0, voipBuffer.length);
                if (state == RecorderState.RECORDING) {
                    // Forwarding needs a positive read from both recorders; volume comes from the
                    // voip buffer, and the pair is passed as voip then record, the same order
                    // onAudioData receives.
                    if (voiceListener != null && readBytes > 0 && voipReadBytes > 0) {
                        voiceListener.onAudioPair(voipBuffer, recordBuffer);
                        double volume = calculateVolume(voipBuffer, voipBuffer.length);
                        voiceListener.onVoiceVolume(volume);
                        onAudioData(voipBuffer, recordBuffer);
                    }
                }
            } catch (Exception e) {
                LogUtils.error(TAG, "onPeriodicNotification():" + e.getMessage());
            }
        }
    };

    /**
     * Sets AecAudioListener.
     *
     * @param listener the callback for recorded audio data and volume
     */
    public void setVoiceListener(AecAudioListener listener) {
        this.voiceListener = listener;
    }

    /**
     * Starts recording audio.
     */
    public void startRecording() {
        LogUtils.debug(TAG, "start state = " + state);
        if (state != RecorderState.READY) {
            LogUtils.error(TAG, "start() called on illegal mState mState =" + state);
            state = RecorderState.ERROR;
            return;
        }

        if (voiceListener != null) {
            // onStart fires before the recorders are checked, so a listener can see a start
            // followed by ERROR.
            voiceListener.onStart();
        }
        if (recorder == null || voipRecorder == null) {
            state = RecorderState.ERROR;
            LogUtils.debug(TAG, "mAudioRecorder is null");
            return;
        }
        try {
            // The main recorder starts before the voip one, and one period read from each right
            // after starting is never forwarded; a short read is only logged and does not stop the
            // start.
            recorder.startRecording();
            int size = recorder.read(recordBuffer, 0, recordBuffer.length);
            if (size <= 0) {
                LogUtils.debug(TAG, "read buffer is null");
            }
            voipRecorder.startRecording();
            size = voipRecorder.read(voipBuffer, 0, voipBuffer.length);
            if (size <= 0) {
                LogUtils.debug(TAG, "readVoip buffer is null");
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "start() called on illegal mState mState =" + state);
            state = RecorderState.ERROR;
            return;
        }
        // RECORDING is set only after both recorders started without throwing.
        state = RecorderState.RECORDING;
    }
}

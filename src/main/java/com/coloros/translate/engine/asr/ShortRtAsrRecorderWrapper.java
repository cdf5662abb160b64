/*
 * Feeds microphone audio into short real-time recognition. startRecord checks the network, runs
 * the base start, then creates, prepares and starts a MicAudioRecorder with this object as its
 * listener. The recorder's start, audio, stop and volume callbacks map onto the base class's
 * recognizer start, sendToWs, recognizer stop and volume notification. Pause, resume, stop and
 * destroy reach the recorder only when one exists.
 */
package com.coloros.translate.engine.asr;

import android.content.Context;

import app.device.NetworkChecker;
import app.util2.AsrErrorCode;
import app.util2.LogUtils;

/**
 * 使用麦克风录音的短语音实时识别包装
 */
public class ShortRtAsrRecorderWrapper extends BaseShortRtAsrWrapper implements RecorderCallback {

    private MicAudioRecorder micRecorder;

    ShortRtAsrRecorderWrapper(Context context) {
        super(context);
    }

    @Override
    public void onStart() {
        LogUtils.debug("ShortRtAsrWithRecorderWrapper", "AudioRecorder onPre");
        startSpeechRecognizer();
    }

    @Override
    public void onAudioData(byte[] audio, byte[] originalAudio) {
        sendToWs(audio);
    }

    @Override
    public void onStop() {
        LogUtils.debug("ShortRtAsrWithRecorderWrapper", "AudioRecorder onPost");
        stopSpeechRecognizer();
    }

    @Override
    public void destroy() {
        timer.release();
        if (micRecorder != null) {
            micRecorder.release();
        }
        releaseAll();
    }

    @Override
    public void onVoiceVolume(double volume) {
        notifyVoiceVolume(volume);
    }

    /**
     * 暂停
     */
    @Override
    public void pauseRecord() {
        super.pauseRecord();
        if (micRecorder != null) {
            micRecorder.pause();
        }
    }

    /**
     * 恢复
     */
    @Override
    public void resumeRecord() {
        super.resumeRecord();
        if (micRecorder != null) {
            micRecorder.resume();
        }
    }

    @Override
    public void startRecord() {
        // With no network, the listener, if set, gets NO_NETWORK and nothing starts, not even the
        // base start.
        if (!NetworkChecker.isNetworkAvailable(context)) {
            if (listener != null) {
                listener.onStatus(AsrErrorCode.NO_NETWORK.getCode(), AsrErrorCode.NO_NETWORK.getMessage());
            }
            return;
        }
        super.startRecord();
        // The config check comes after super.startRecord, so the base start has already run when
        // this returns early.
        if (this.config == null) {
            LogUtils.error("ShortRtAsrWithRecorderWrapper", "before startRecord, you must setConfig");
            return;
        }

        // A repeated startRecord while a recorder exists only logs and does not restart it.
        if (micRecorder == null) {
            micRecorder = MicAudioRecorder.create();
            micRecorder.setVoiceListener(this);
            micRecorder.prepare();
            micRecorder.startRecording();
        } else {
            LogUtils.debug("ShortRtAsrWithRecorderWrapper", "startRecord, mMicRecorder != null");
        }
    }

    @Override
    public void stop() {
        // Release then clear, so the next startRecord builds a fresh recorder. destroy releases
        // the recorder but leaves the field set.
        if (micRecorder != null) {
            micRecorder.release();
            micRecorder = null;
        } else {
            LogUtils.debug("ShortRtAsrWithRecorderWrapper", "stop, mMicRecorder is null");
        }
    }
}

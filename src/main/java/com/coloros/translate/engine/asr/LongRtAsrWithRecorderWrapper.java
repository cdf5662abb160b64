/*
 * Captures microphone audio and streams it into the base wrapper's realtime recognizer.
 * startRecord creates a MicAudioRecorder with this object as its callback. Its onStart starts the
 * recognizer, each onAudioData pushes a PCM chunk and onStop stops it, while volume readings go to
 * the listener. stop releases only the recorder, and destroy also releases the handler and the
 * recognizer.
 */
package com.coloros.translate.engine.asr;

import android.content.Context;

import app.device.NetworkChecker;
import app.util2.AsrErrorCode;
import app.util2.LogUtils;

public class LongRtAsrWithRecorderWrapper extends BaseLongRtAsrWrapper implements RecorderCallback {
    /**
     * Null until startRecord, and set back to null by stop and destroy, so the next startRecord
     * builds a fresh recorder.
     */
    private MicAudioRecorder micRecorder;

    LongRtAsrWithRecorderWrapper(Context context) {
        super(context);
    }

    @Override
    public void onStart() {
        startRecognizer();
    }

    @Override
    public void onAudioData(byte[] data, byte[] extra) {
        pushAudio(data);
    }

    @Override
    public void onStop() {
        stopRecognizer();
    }

    @Override
    public void destroy() {
        // The handler is released before the recorder and the recognizer, so no timeout can fire
        // during teardown.
        if (handler != null) {
            handler.release();
            handler = null;
        }
        if (micRecorder != null) {
            micRecorder.release();
            micRecorder = null;
        }
        releaseRecognizer();
    }

    @Override
    public void onVoiceVolume(double volume) {
        if (listener != null) {
            listener.onVoiceVolume(volume);
        }
    }

    @Override
    public void pauseRecord() {
        if (micRecorder != null) {
            micRecorder.pause();
        }
    }

    @Override
    public void resumeRecord() {
        if (micRecorder != null) {
            micRecorder.resume();
        }
    }

    /**
     * Without network it reports NO_NETWORK and starts nothing. The first call creates the
     * microphone recorder, and the recognizer starts through onStart. Later calls, with a
     * recorder present, restart the recognizer directly.
     */
    @Override
    public void startRecord() {
        if (!NetworkChecker.isAvailable(context)) {
            if (listener != null) {
                listener.onStatus(AsrErrorCode.NO_NETWORK.getCode(), AsrErrorCode.NO_NETWORK.getMessage());
            }
            return;
        }
        super.startRecord();
        if (config == null) {
            LogUtils.error("LongRtAsrWithRecorderWrapper", "before startRecord, you must setConfig");
            return;
        }
        if (micRecorder == null) {
            micRecorder = MicAudioRecorder.create();
            micRecorder.setCallback(this);
            micRecorder.prepare();
            micRecorder.start();
        } else {
            startRecognizer();
        }
    }

    @Override
    public void stop() {
        if (micRecorder != null) {
            micRecorder.release();
            micRecorder = null;
        } else {
            LogUtils.debug("LongRtAsrWithRecorderWrapper", "stop, mMicRecorder is null");
        }
    }
}

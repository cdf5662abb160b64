/*
 * A recognizer-only wrapper with no recorder of its own. The recognizer starts in the constructor
 * and audio arrives through sendAudioBytes. The record controls only log, stop stops the
 * recognizer, and destroy releases both the recognizer and the handler.
 */
package com.coloros.translate.engine.asr;

import android.content.Context;

import app.util2.LogUtils;

public class LongRtAsrWrapper extends BaseLongRtAsrWrapper {
    LongRtAsrWrapper(Context context) {
        super(context);
        startRecognizer();
    }

    @Override
    public void destroy() {
        releaseRecognizer();
        if (handler != null) {
            handler.release();
        }
    }

    @Override
    public void pauseRecord() {
        LogUtils.debug("LongRtAsrWrapper", "pauseRecord");
    }

    @Override
    public void resumeRecord() {
        LogUtils.debug("LongRtAsrWrapper", "resumeRecord");
    }

    @Override
    public void startRecord() {
        LogUtils.debug("LongRtAsrWrapper", "startRecord");
    }

    @Override
    public void stop() {
        stopRecognizer();
    }
}

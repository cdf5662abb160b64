/*
 * Short-session real-time recognition wrapper whose record controls only log, leaving capture and
 * recognition to the base class, while stop ends the recognizer and destroy frees everything.
 */
package com.coloros.translate.engine.asr;

import android.content.Context;

import app.util2.LogUtils;

/**
 * 短时录音实时识别
 */
public class ShortRtAsrWrapper extends BaseShortRtAsrWrapper {

    ShortRtAsrWrapper(Context context) {
        super(context);
    }

    @Override
    public void destroy() {
        // Order: release the timer thread, release the listener, then the base resources.
        timer.release();

        //资源释放
        if (listener != null) {
            listener.release();
        }

        releaseAll();
    }

    /**
     * Nothing is paused here; the call only logs, as resumeRecord and startRecord do.
     */
    @Override
    public void pauseRecord() {
        LogUtils.debug("ShortRtAsrWrapper", "pauseRecord");
    }

    @Override
    public void resumeRecord() {
        LogUtils.debug("ShortRtAsrWrapper", "resumeRecord");
    }

    @Override
    public void startRecord() {
        LogUtils.debug("ShortRtAsrWrapper", "startRecord");
    }

    @Override
    public void stop() {
        stopSpeechRecognizer();
    }
}

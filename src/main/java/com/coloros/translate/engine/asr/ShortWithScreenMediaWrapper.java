/*
 * Runs short real-time recognition on audio from one source chosen by config.mode: mode 3 uses a
 * FileAudioRecorder, mode 5 the VoiceCallAudioRecorder instance, and any other mode the
 * microphone. startRecord creates and starts the recorder for that mode with this object as its
 * callback. The recorder's callbacks then start the recognizer, pass each buffer to sendToWs and
 * the voice-data listeners, report volume, and stop the recognizer. A config must be set before
 * startRecord, pauseRecord or resumeRecord do any recorder work. stop drops all recorders and
 * resets the start and stop guards, and destroy also releases the timer and the base resources.
 */
package com.coloros.translate.engine.asr;

import android.content.Context;

import app.device.NetworkChecker;
import app.util2.AsrErrorCode;
import app.util2.LogUtils;

/**
 * 短时录音实时识别, 支持录屏播放的声音
 */
public class ShortWithScreenMediaWrapper extends BaseShortRtAsrWrapper implements
    RecorderCallback {
    /**
     * Only the recorder for the mode in use is created; each stays null until startRecord and is
     * set back to null by stop.
     */
    private MicAudioRecorder micRecorder;
    private FileAudioRecorder screenRecorder;
    private VoiceCallAudioRecorder voiceCallRecorder;

    /**
     * These guard onStart and onStop so the recognizer is started and stopped at most once per
     * session; stop clears both.
     */
    private boolean micStarted = false;
    private boolean screenStarted = false;

    ShortWithScreenMediaWrapper(Context context) {
        super(context);
    }

    /**
     * 释放语音通话录音资源，这个函数会在stop中与停止一起使用
     */
    private void releaseVoiceCallRecorder() {
        if (voiceCallRecorder != null) {
            voiceCallRecorder.release();
            voiceCallRecorder = null;
        } else {
            LogUtils.debug("ShortWithScreenMediaWrapper", "releaseVoiceCallRecorder, mMicRecorder is null");
        }
    }

    /**
     * 释放所有资源，这个函数会在destroy中与停止一起使用
     */
    private void stopAndReleaseAll() {
        // The recorders are dropped by stop before releaseAll frees the base resources.
        timer.release();
        stop();
        releaseAll();
    }

    /**
     * 释放录音资源，这个函数会在stop中与停止一起使用
     */
    private void releaseMicRecorder() {
        if (micRecorder != null) {
            micRecorder.release();
            micRecorder = null;
        } else {
            LogUtils.debug("ShortWithScreenMediaWrapper", "releaseMicRecorder, mMicRecorder is null");
        }
    }

    /**
     * 释放录屏资源，这个函数会在stop中与停止一起使用，也就是stop之后，不再使用的就释放资源了
     */
    private void releaseScreenRecorder() {
        if (screenRecorder != null) {
            // Exceptions from release are only logged, so the field is still cleared and stop
            // still goes on to release the other recorders.
            try {
                screenRecorder.release();
            } catch (Exception e) {
                LogUtils.error("ShortWithScreenMediaWrapper", "releaseScreenRecorder, mScreenRecorder is null");
            }
            screenRecorder = null;
        } else {
            LogUtils.debug("ShortWithScreenMediaWrapper", "releaseScreenRecorder, mScreenRecorder is null");
        }
    }

    @Override
    public void onStart() {
        // Repeated start callbacks in one session do not start the recognizer again.
        if (!micStarted) {
            //开启语音识别
            startSpeechRecognizer();
            micStarted = true;
        }
    }

    /**
     * Only the first buffer is forwarded; extra is ignored.
     */
    @Override
    public void onAudioData(byte[] audioData, byte[] extra) {
        // Each buffer goes to sendToWs first, then to the voice-data listeners.
        sendToWs(audioData);

        notifyVoiceData(audioData);
    }

    @Override
    public void onStop() {
        // Only the first stop callback after a stop() stops the recognizer; later ones are ignored
        // until stop clears the flag.
        if (!screenStarted) {
            //停止语音识别
            stopSpeechRecognizer();
            screenStarted = true;
        }
    }

    @Override
    public void destroy() {
        stopAndReleaseAll();
    }

    @Override
    public void onVoiceVolume(double voiceVolume) {
        notifyVoiceVolume(voiceVolume);
    }

    @Override
    public void pauseRecord() {
        super.pauseRecord();

        // super.pauseRecord has already run even when no config is set; only the recorder work is
        // skipped.
        if (config == null) {
            LogUtils.error("ShortWithScreenMediaWrapper", "before pauseRecord, you must setConfig");
            return;
        }

        // Only the recorder that matches the current mode is paused.
        if (config.mode == 3) {
            if (screenRecorder != null) {
                screenRecorder.pause();
            }
        } else if (config.mode == 5) { //语音通话模式
            if (voiceCallRecorder != null) {
                voiceCallRecorder.pause();
            }
        } else {
            if (micRecorder != null) {
                micRecorder.pause();
            }
        }
    }

    @Override
    public void resumeRecord() {
        super.resumeRecord();
        if (config == null) {
            LogUtils.error("ShortWithScreenMediaWrapper", "before resumeRecord, you must setConfig");
            return;
        }

        if (config.mode == 3) {
            if (screenRecorder != null) {
                screenRecorder.resume();
            }
        } else if (config.mode == 5) { //语音通话模式
            if (voiceCallRecorder != null) {
                voiceCallRecorder.resume();
            }
        } else {
            if (micRecorder != null) {
                micRecorder.resume();
            }
        }
    }

    @Override
    public void startRecord() {
        //网络未连接，返回错误码
        if (!NetworkChecker.isConnected(context.getApplicationContext())) {
            // With no network the listener, if set, gets NO_NETWORK and nothing is recorded; this
            // check runs before the config check.
            if (listener != null) {
                listener.onStatus(AsrErrorCode.NO_NETWORK.getCode(),
                        AsrErrorCode.NO_NETWORK.getMessage());
            }
            return;
        }

        if (config == null) {
            LogUtils.error("ShortWithScreenMediaWrapper", "before startRecord, you must setConfig");
            return;
        }

        if (config.mode == 3) { //支持播放声音都识别
            // A later startRecord while the recorder exists resumes it instead of creating
            // another.
            if (screenRecorder == null) {
                LogUtils.debug("ShortWithScreenMediaWrapper", "startRecord(), mScreenRecorder == null");
                //屏幕回传数据
                screenRecorder = FileAudioRecorder.create("voipmediaunknowngamealarm", -1);
                //设置语音输入监听
                screenRecorder.setVoiceListener(this);
                screenRecorder.stopRecording();
                //开启录音
                screenRecorder.startRecording();
            } else {
                LogUtils.debug("ShortWithScreenMediaWrapper", "startRecord(), mScreenRecorder != null");
                screenRecorder.resume();
            }
        } else if (config.mode == 5) { //语音通话模式
            // This recorder comes from getInstance rather than being built here, and stop only
            // drops this wrapper's reference after releasing it.
            if (voiceCallRecorder == null) {
                //语音通话回传数据
                voiceCallRecorder = VoiceCallAudioRecorder.getInstance();
                //设置语音输入监听
                voiceCallRecorder.setVoiceListener(this);
                voiceCallRecorder.stopRecording();
                //开启录音
                voiceCallRecorder.startRecording();
            } else {
                LogUtils.debug("ShortWithScreenMediaWrapper", "startRecord, mVoiceCallRecorder != null");
                voiceCallRecorder.resume();
            }
        } else {
            if (micRecorder == null) {
                //麦克风回传数据
                micRecorder = MicAudioRecorder.create();
                //设置语音输入监听
                micRecorder.setVoiceListener(this);
                micRecorder.stopRecording();
                //开启录音
                micRecorder.startRecording();
            } else {
                LogUtils.debug("ShortWithScreenMediaWrapper", "startRecord, mRecorder != null");
                micRecorder.resume();
            }
        }
    }

    /**
     * Releases every recorder whatever the mode; each release method only logs when its recorder
     * is already null.
     */
    @Override
    public void stop() {
        // The flags are cleared first so onStart and onStop act again in the next session.
        micStarted = false;
        screenStarted = false;
        //释放录屏资源
        releaseScreenRecorder();
        //释放录音资源
        releaseMicRecorder();
        //释放语音通话资源
        releaseVoiceCallRecorder();
    }
}

/*
 * Wraps a streaming speech-recognition connection and turns its JSON messages into numbered
 * recognition and translation results. The constructor links a RealtimeSpeechRecognizer to a
 * WsMessageListener, which holds the wrapper only weakly. startSpeechRecognizer opens the
 * connection with the configured language pair. stopSpeechRecognizer sends an empty audio chunk
 * and has closeTask stop the connection 500 ms later. While results arrive, a silence timer on the
 * RecognizerHandler is re-armed, and if config.timeout passes without one, SILENCE_TIMEOUT is
 * reported as a status.
 */
package com.coloros.translate.engine.asr;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;

import app.util2.AsrErrorCode;
import app.util2.LogUtils;

import com.coloros.translate.engine.IRtasrListener;
import com.coloros.translate.engine.info.AsrResult;
import com.coloros.translate.engine.info.AsrTranslateResult;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 流式asr包装类
 *
 */
public abstract class BaseShortRtAsrWrapper extends AsrWrapper {
    private static final String TAG = "BaseShortRtAsrWrapper";

    protected RecognizerHandler timer;
    protected WsMessageListener listener;
    private final RealtimeSpeechRecognizer wsConnect;
    /**
     * Shared zero-length chunk that sendSilence pushes through sendAudioBytes when recognition
     * stops; the same array serves every stop.
     */
    private final byte[] emptyBytes = new byte[0];
    /**
     * Index put on each result and translation; it grows by one only when a message marks the end
     * of a slice, so the partial and final results of one utterance share a number.
     */
    private int sliceCount = 0;

    BaseShortRtAsrWrapper(final Context context) {
        super(context);
        timer = new RecognizerHandler(context);
        listener = new WsMessageListener(this);
        wsConnect = new RealtimeSpeechRecognizer(context, listener);
        listener.setWsConnect(wsConnect);
    }

    /**
     * Fires when config.timeout ms pass without a recognition result and reports
     * SILENCE_TIMEOUT as a status. It does nothing once the timer thread has terminated.
     */
    private final Runnable sliceTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (timer.getThreadState() == Thread.State.TERMINATED) {
                return;
            }
            LogUtils.debug(TAG, "slice time out");
            AsrResultListener resultListener = listener;
            if (resultListener != null) {
                AsrErrorCode stopReason = AsrErrorCode.SILENCE_TIMEOUT;
                resultListener.onStatus(stopReason.getCode(), stopReason.getMessage());
            }
        }
    };

    /**
     * Removes a pending silence timeout; skipped once the handler has been released, as is the
     * posting in startSlice.
     */
    private void cancelSliceTimeout() {
        if (timer != null && !timer.getHandler().released) {
            timer.getHandler().removeCallbacks(sliceTimeoutTask);
        }
    }

    /**
     * Re-arms the silence timer: the pending timeout is removed first, so config.timeout is always
     * measured from the latest result. With no config nothing is scheduled.
     */
    private void startSlice() {
        if (config != null) {
            LogUtils.debug(TAG, "start slice:" + config.timeout);
            cancelSliceTimeout();
            if (!timer.getHandler().released) {
                timer.getHandler().postDelayed(sliceTimeoutTask, config.timeout);
            }
        }
    }

    /**
     * 发送空的音频数据
     */
    private void sendSilence() {
        sendAudioBytes(emptyBytes);
    }

    /**
     * 停止wsconnect
     */
    private void stopWsConnect() {
        LogUtils.debug(TAG, "stopWsConnect");
        if (wsConnect != null) {
            wsConnect.stop();
        }
    }


    private void closeWsConnectTask() {
        if (timer.getThreadState() == Thread.State.TERMINATED) {
            return;
        }
        LogUtils.debug(TAG, "this is close ws runnable, need close WsConnect.");
        stopWsConnect();
    }

    /**
     * Posted by stopSpeechRecognizer with a 500 ms delay and removed again by
     * startSpeechRecognizer, so a start within that window keeps the connection from being
     * stopped.
     */
    private Runnable closeTask = () -> closeWsConnectTask();

    @Override
    public void pauseRecord() {
        // Pausing only cancels the silence timeout; audio sending is not blocked here, and
        // resumeRecord re-arms the timer.
        cancelSliceTimeout();
    }



    /**
     * 通知录音音量
     *
     * @param value 音量值
     */
    void notifyVoiceVolume(double value) {
        if (listener != null) {
            listener.onVoiceVolume(value);
        }
    }

    /**
     * 通知录音返回结果
     *
     * @param data 音频数据
     */
    void notifyVoiceData(byte[] data) {
        if (listener != null) {
            try {
                listener.onVoiceData(data);
            } catch (RemoteException e) {
                LogUtils.debug(TAG, "onWrapperVoiceData() " + e.getMessage());
            }
        }
    }

    @Override
    public void registerRtasrListener(String pkgName, IRtasrListener callback) {
        listener.registerRtasrListener(pkgName, callback);
    }

    @Override
    public void resumeRecord() {
        startSlice();
    }

    /**
     * 释放wsconnct，listener等资源
     */
    void releaseAll() {
        if (wsConnect != null) {
            wsConnect.release();
        }
        if (listener != null) {
            listener.release();
        }
    }

    @Override
    public void sendAudioBytes(byte[] data) {
        if (data != null) {
            sendToWs(data);
        }
    }

    void sendToWs(byte[] data) {
        if (wsConnect != null) {
            wsConnect.sendAudio(data);
        }
    }

    @Override
    public void unRegisterRtasrListener(String pkgName) {
        listener.unRegisterRtasrListener(pkgName);
    }

    void startSpeechRecognizer() {
        // Requires setConfig first; without it nothing is opened and the listener's onStart is not
        // called.
        if (config == null) {
            LogUtils.error(TAG, "you must setConfig");
            return;
        }
        LogUtils.debug(TAG, "startSpeechRecognizer , " + config.sourceLanguage);
        if (wsConnect != null) {
            wsConnect.setParams(new Pair<>(config.sourceLanguage, config.targetLanguage));
            wsConnect.start();
        }
        if (listener != null) {
            listener.onStart();
        }
        if (timer != null && !timer.getHandler().released) {
            timer.getHandler().removeCallbacks(closeTask);
        }
    }

    void stopSpeechRecognizer() {
        LogUtils.debug(TAG, "stopSpeechRecognizer");
        // Order matters: the empty chunk goes out first, then the timeout is cancelled so no
        // SILENCE_TIMEOUT follows a deliberate stop, and the connection is stopped only 500 ms
        // later through closeTask.
        sendSilence();
        cancelSliceTimeout();
        if (listener != null) {
            listener.onStop();
        }
        // Once the handler thread has terminated, no close is scheduled, so the connection is not
        // stopped from here.
        if (timer != null && timer.getThreadState() == Thread.State.TERMINATED) {
            return;
        }
        if (timer != null && !timer.getHandler().released) {
            timer.getHandler().postDelayed(closeTask, 500);
        }
    }

    /**
     * asr返回结果回调
     *
     */
    static class WsMessageListener extends AbstractRtAsrWrapperListener {
        private RealtimeSpeechRecognizer wsConnect;
        /**
         * Weak reference, so the listener does not keep the wrapper reachable; the referent is
         * cast back to BaseShortRtAsrWrapper on each use.
         */
        private WeakReference wrapperRef;

        WsMessageListener(BaseShortRtAsrWrapper wrapper) {
            wrapperRef = new WeakReference(wrapper);
        }

        private synchronized void setWsConnect(RealtimeSpeechRecognizer wsConnect) {
            this.wsConnect = wsConnect;
        }

        /**
         * Called for every message with non-empty recognition text and when the socket opens; each
         * call restarts the wrapper's silence timer, or does nothing if the wrapper is gone.
         */
        @Override
        public void onReceiveResult() {
            BaseShortRtAsrWrapper wrapper = (BaseShortRtAsrWrapper) wrapperRef.get();
            if (wrapper != null) {
                wrapper.startSlice();
            }

        }

        @Override
        public void onWsMessage(String message) {
            try {
                // Messages whose code is not "0" are logged and dropped; unparsable JSON or a
                // missing key throws and ends in the catch below.
                JSONObject json = new JSONObject(message);
                String code = json.getString("code");
                if (!"0".equals(code)) {
                    LogUtils.warn(TAG, "onWsMessage code is not 0:" + code);
                    return;
                }
                JSONObject data = json.getJSONObject("data");
                String voiceData = data.getJSONObject("asr").getString("asr");
                String transData = data.getJSONObject("translate").getString("dst");
                int isend = data.getInt("isEndWithTrans");
                // isEndWithTrans is inverted: 0 means the slice is finished. Example:
                // isEndWithTrans 0 gives isend 1, sliceType 2 and, after delivery, sliceCount 3
                // becomes 4; any other value gives sliceType 1 and keeps the index.
                if (isend == 0) {
                    isend = 1;
                } else {
                    isend = 0;
                }
                // Empty recognition text stops here, before onReceiveResult, so it neither re-arms
                // the silence timer nor delivers a translation.
                if (TextUtils.isEmpty(voiceData)) {
                    return;
                }
                AsrResult result = new AsrResult();
                result.voiceResult = voiceData;
                if (isend != 0) {
                    result.sliceType = 2;
                } else {
                    result.sliceType = 1;
                }
                result.index = ((BaseShortRtAsrWrapper) wrapperRef.get()).sliceCount;
                onReceiveResult();
                onRtasrResult(result);
                // A translation goes out only when dst is non-empty, and it carries the same index
                // as the recognition result because sliceCount is raised only after both.
                if (!transData.isEmpty()) {
                    AsrTranslateResult transResult = new AsrTranslateResult();
                    transResult.type = 2;
                    transResult.index = ((BaseShortRtAsrWrapper) wrapperRef.get()).sliceCount;
                    transResult.translateResult = transData;
                    onTranslateResult(transResult);
                }

                if (isend != 0) {
                    BaseShortRtAsrWrapper wrapper = ((BaseShortRtAsrWrapper) wrapperRef.get());
                    wrapper.sliceCount = wrapper.sliceCount + 1;
                }

            } catch (Exception e) {
                LogUtils.error(TAG, "onMessageWs parse result error:" + e.getMessage());
            }
        }

        @Override
        public void onWsStart() {
            // Opening the socket starts the silence timer, so config.timeout also covers the wait
            // for the first result.
            onReceiveResult();
        }

        @Override
        public void onWsStatus(int status, String message) {
            onStatus(status, message);
        }

        @Override
        public void onWsStop() {
            LogUtils.debug(TAG, "onWsStop");
        }
    }
}

package com.coloros.translate.engine;

import com.coloros.translate.engine.info.AsrResult;
import com.coloros.translate.engine.info.AsrTranslateResult;

interface IRtasrListener {
    void onStart();
    void onStop();
    void onStatus(int status, String message);
    void onRtasrResult(in AsrResult result);
    void onTranslateResult(in AsrTranslateResult result);
    void onResultStatus(int action, int code, String message);
    void onRetryAsrResult(String result);
    void onVoiceVolume(double volume);
    void onVoiceData(in byte[] data);
    void setRunningType(int runningType);
}

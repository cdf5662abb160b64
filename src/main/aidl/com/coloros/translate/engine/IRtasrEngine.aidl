package com.coloros.translate.engine;

import android.os.Bundle;
import com.coloros.translate.engine.IRtasrListener;
import com.coloros.translate.engine.IRtasrResultListener;
import com.coloros.translate.engine.ISaveAuidoFileCallback;
import com.coloros.translate.engine.info.AsrParams;

/** A real-time speech recognition engine (short / long / call / global recording). */
interface IRtasrEngine {
    void abandon(String callId);
    void appendCallNameToFileEnd(in Bundle bundle);
    void changeAudioFile(in Bundle bundle);
    void changeLanguage(String language);
    void changeRecorderType(String recordType);
    void destroy();
    void getConfigInfo(IRtasrResultListener listener);
    int getRunningType();
    String getTmpPath();
    Bundle invokeMethod(String method, String arg, in Bundle bundle);
    void pauseRecord();
    void registerRtasrListener(String key, IRtasrListener listener);
    void resumeRecord();
    void retry(String callId);
    void saveAudioFile(in Bundle bundle);
    void saveAudioFileSync(in Bundle bundle, ISaveAuidoFileCallback callback);
    void saveTmpAudioFile(in Bundle bundle);
    void sendAudioBytes(in byte[] data);
    void setConfig(in AsrParams params);
    void setNotSaveToRecorder();
    void startAsr(in Bundle bundle);
    void startRecord();
    void stop();
    void stopAsr();
    void stopAudioFile();
    void stopRecord();
    void unRegisterRtasrListener(String key);
}

/*
 * RealtimeSpeechRecognizer drives this client as setListener, start with a call id and params
 * Bundle, write with a null extra, stop, then destroy.
 */
package com.coloros.translate.engine.asr.asrclient;

import android.os.Bundle;

import com.coloros.translate.engine.IRtasrResultListener;
import com.coloros.translate.engine.asr.AsrResultListener;

public interface AsrClient {
    void abandon(String callId);

    void destroy();

    void getConfigInfo(IRtasrResultListener listener);

    Bundle invokeMethod(String method, String arg, Bundle extras);

    void retry(String callId);

    void setListener(AsrResultListener listener);

    void start(String callId, Bundle params);

    void stop();

    void write(byte[] data, byte[] extra);
}

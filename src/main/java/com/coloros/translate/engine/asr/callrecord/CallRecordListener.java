/*
 * Receives call-record ASR results and status codes with messages, and reports a running type.
 */
package com.coloros.translate.engine.asr.callrecord;

import com.coloros.translate.engine.info.AsrResult;

public interface CallRecordListener {
    int getRunningType();
    void onRtasrResult(AsrResult result);
    void onStatus(int status, String message);
}

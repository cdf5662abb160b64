package com.oplus.summary;

import android.os.Bundle;
import com.oplus.summary.IGlobalRecordListener;

// The global recording of GlobalRecordServiceProxy.
interface IGlobalRecordBinder {
    void registerRecordListener(IGlobalRecordListener listener);
    void unRegisterRecordListener(IGlobalRecordListener listener);
    void retryRecord();
    void startRecord(in Bundle start);
    void startRecordSecretly(in Bundle start);
    void stopRecord(in Bundle data);
    void stopRecordSecretly(in Bundle data);
    void resumeRecordSecretly(String callId, in Bundle data);
    boolean isGlobalRecordRunning(boolean checkAll, String callId);
    boolean isGlobalRecordSaving(boolean checkAll, String callId);
}

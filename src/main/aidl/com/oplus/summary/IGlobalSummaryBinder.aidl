package com.oplus.summary;

import android.content.res.Configuration;
import android.os.Bundle;
import com.oplus.summary.IGlobalSummaryListener;

// The global (voice) summary of GlobalSummaryServiceProxy.
interface IGlobalSummaryBinder {
    void registerCallSummaryListener(IGlobalSummaryListener listener);
    void unRegisterCallSummaryListener(IGlobalSummaryListener listener);
    void startCallSummary(in Bundle startInfo);
    void stopCallSummary(in Bundle stopInfo);
    boolean isGlobalSummaryRunning(boolean isAll, String callId);
    boolean isGlobalSummarySaving(boolean isAll, String callId);
    boolean isOnlyAsrRunning(String callId);
    void startSummarySecretly(in Bundle startInfo);
    void stopSummarySecretly(in Bundle stopInfo);
    void resumeSummarySecretly(String callId, in Bundle data);
    void onConfigurationChange(in Configuration newConfig);
}

package com.oplus.callsummary;

import android.os.Bundle;
import com.oplus.callsummary.ICallSummaryListener;

// The binder of CallSummaryService (and ThirdSummaryService): start, follow and stop the summary
// of a call.
interface ICallSummaryServiceBinder {
    void startCallSummary(in Bundle info);
    void updateCallState(int state);
    void stopCallSummary();
    void stopAICallSummary(boolean isStopPlay);
    void pauseCallSummary();
    void resumeCallSummary();
    void registerCallSummaryListener(ICallSummaryListener callback);
    void unRegisterCallSummaryListener(ICallSummaryListener callback);
    void changeLanguage(String language);
    void stopPlay();
}

package com.oplus.summary;

import android.os.Bundle;
import com.oplus.summary.IRetrySummaryListener;

// The retry summary binder of RetrySummaryService (ISummaryBinderPool code "retry").
interface IRetrySummaryBinder {
    void startRetrySummary(in Bundle extra);
    void stopRetrySummary();
    void registerSummaryListener(IRetrySummaryListener listener);
    void unRegisterSummaryListener(IRetrySummaryListener listener);
    int getApiVersion();
}

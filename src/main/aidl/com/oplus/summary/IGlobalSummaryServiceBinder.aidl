package com.oplus.summary;

import android.os.Bundle;
import com.oplus.summary.IGlobalSummaryListener;

// The earphone summary binder (ISummaryBinderPool code "earphone").
interface IGlobalSummaryServiceBinder {
    void startGlobalSummary(in Bundle bundle);
    void stopGlobalSummary();
    void resumeGlobalSummary();
    void pauseGlobalSummary();
    void registerGlobalSummaryListener(IGlobalSummaryListener listener);
    void unRegisterGlobalSummaryListener(IGlobalSummaryListener listener);
    Bundle getSummaryStatus();
    int getApiVersion();
}

package com.oplus.summary;

import android.os.Bundle;
import com.oplus.summary.IRecordSummaryListener;

// The record summary binder of SummaryService (ISummaryBinderPool code "record").
interface IRecordSummaryServiceBinder {
    void startRecordSummary(in Bundle extra);
    void stopRecordSummary();
    Bundle querySummaryStatus();
    void registerRecordSummaryListener(IRecordSummaryListener listener);
    void unRegisterRecordSummaryListener(IRecordSummaryListener listener);
    boolean checkUserAgreement();
    int getApiVersion();
}

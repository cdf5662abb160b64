package com.oplus.summary;

import com.oplus.summary.ISummaryBinderPoolCallback;

// What the summary services (EarPhoneSummaryService, SummaryService, RetrySummaryService) return
// on bind: the binder for a code ("earphone", "record", "retry"), or null.
interface ISummaryBinderPool {
    IBinder queryBinder(String packageName, String binderCode, ISummaryBinderPoolCallback callback);
}

package com.coloros.translate.engine;

import com.coloros.translate.engine.IEntityCombineListener;
import com.coloros.translate.engine.ISummaryLanguageListener;
import com.coloros.translate.engine.ISummaryListener;

interface ICallSummaryEngine {
    void callEnd();
    void destroy();
    void destroyWithId(String callId);
    void getEntityCombination(String jsonStr, IEntityCombineListener listener);
    int getRunningType();
    void getSummaryLanguage(String tag, ISummaryLanguageListener listener);
    void registerCallSummaryListener(String tag, ISummaryListener listener);
    void setSummaryData(String originData);
    void startSummary(String originData);
    void stop(String callId);
    boolean supportEntityCombine();
    void unRegisterCallSummaryListener(String tag);
}

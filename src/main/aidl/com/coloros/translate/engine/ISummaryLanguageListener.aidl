package com.coloros.translate.engine;

interface ISummaryLanguageListener {
    void onSuccess(String languages);
    void onError(int code, String msg);
}

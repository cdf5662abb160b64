package com.coloros.translate.engine;

interface ISummaryListener {
    void onStart();
    void onStop();
    void onSummaryResult(String event, String jsonStr);
    void onStatus(int code, String msg);
}

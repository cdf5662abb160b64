package com.coloros.translate.engine;

interface ISummaryListener {
    void onStart();
    void onStop();
    void onStatus(int code, String message);
    void onSummaryResult(String event, String jsonStr);
}

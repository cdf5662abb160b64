package com.coloros.translate.engine;

interface IEntityCombineListener {
    void onSummaryResult(String data);
    void onStatus(int code, String message);
}

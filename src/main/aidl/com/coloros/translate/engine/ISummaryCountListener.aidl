package com.coloros.translate.engine;

interface ISummaryCountListener {
    void onSummaryCount(String summaryCount);
}

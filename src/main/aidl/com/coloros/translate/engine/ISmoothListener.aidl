package com.coloros.translate.engine;

interface ISmoothListener {
    void onSmoothResult(String result);
    void onStatus(int status, String message);
}

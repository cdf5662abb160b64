package com.coloros.translate.engine;

interface ITtsListener {
    void onStart();
    void onStop();
    void onStatus(int status, String message);
    void onTtsResult(in byte[] audio);
    void onTtsEndWord();
}

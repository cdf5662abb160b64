package com.coloros.translate.engine;

interface IFileAsrListener {
    void onFileAsrResult(String result);
    void onStatus(int code, String message, String recordId);
}

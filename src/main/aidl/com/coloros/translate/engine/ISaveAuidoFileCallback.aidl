package com.coloros.translate.engine;

interface ISaveAuidoFileCallback {
    void onSuccess();
}

package com.coloros.translate.engine;

interface IMixAudioListener {
    void onPlayComplete(String uid, int playType);
}

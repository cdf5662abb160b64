package com.coloros.translate.engine;

import com.coloros.translate.engine.IMixAudioListener;

/** Mixes a prompt tone into a call's audio. */
interface IMixAudioEngine {
    void mixPromptAudio(String uid, boolean loop, int playType, IMixAudioListener listener);
    void stopMixPromptAudio(String uid);
}

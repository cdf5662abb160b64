package com.oplus.aiunit.realtime_asr.callback;

/**
 * Stand-in for the AI Unit realtime ASR SDK's config callback: the recognition (asr), translation
 * (mt) and speech (tts) configs as JSON, or an error.
 */
public interface TranslateConfigCallback {
    void onError(int code, String message);

    void onSuccess(String asr, String mt, String tts);
}

package com.oplus.aiunit.speech.asr.callback;

/**
 * Stand-in for the AI Unit speech SDK's config request callback: the config JSON or an error.
 */
public interface RequestCallback {
    void onError(int code, String msg);

    void onSuccess(String jsonString);
}
